// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: an alarm's event type code.
package com.talrivex.common.alarm;

public class NMEventType {

    private final short type;

    public NMEventType(short type) {
        this.type = type;
    }

    public NMEventType(NMEventType other) {
        this.type = other.type;
    }

    public short getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.valueOf(type);
    }
}
