// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: an alarm's extra attributes (AGENT_ALM_ID, TN_DOMAIN_ID, CLIENT_LEVEL, ...) in a
// Hashtable, null until set.
package com.talrivex.common.alarm;

import java.util.Hashtable;

@SuppressWarnings("rawtypes")
public class NMAttributes {

    private Hashtable attributes;

    public Hashtable getAttributes() {
        return attributes;
    }

    public void setAttributes(Hashtable attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return attributes == null ? "" : attributes.toString();
    }
}
