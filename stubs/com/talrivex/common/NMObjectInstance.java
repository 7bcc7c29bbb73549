// Stand-in for the maker's common alarm-model library (com.talrivex.common), not served by any
// registry: the callers only use it as a field type (no member is called).
package com.talrivex.common;

public class NMObjectInstance {
}
