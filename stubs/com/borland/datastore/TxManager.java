// Stand-in for JDataStore's transaction manager (com.borland.datastore), not served by any
// registry: only handed to DataStore.setTxManager; the stand-in store has no transactions.
package com.borland.datastore;

public class TxManager {
}
