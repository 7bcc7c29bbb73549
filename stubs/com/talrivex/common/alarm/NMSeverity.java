// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: an alarm's severity code (5 = clear).
package com.talrivex.common.alarm;

public class NMSeverity {

    private final byte severity;

    public NMSeverity(byte severity) {
        this.severity = severity;
    }

    public NMSeverity(NMSeverity other) {
        this.severity = other.severity;
    }

    public byte getSeverity() {
        return severity;
    }

    @Override
    public String toString() {
        return String.valueOf(severity);
    }
}
