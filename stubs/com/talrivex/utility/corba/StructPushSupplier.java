// Stand-in for the maker's utility library (com.talrivex.utility.corba), not served by any registry:
// the code only declares a field of this type (001 UserAlmdbsync) and never uses it.
package com.talrivex.utility.corba;

public class StructPushSupplier {
}
