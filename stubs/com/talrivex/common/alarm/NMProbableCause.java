// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: an alarm's probable-cause code.
package com.talrivex.common.alarm;

public class NMProbableCause {

    private final short probableCause;

    public NMProbableCause(short probableCause) {
        this.probableCause = probableCause;
    }

    public NMProbableCause(NMProbableCause other) {
        this.probableCause = other.probableCause;
    }

    public short getProbableCause() {
        return probableCause;
    }

    @Override
    public String toString() {
        return String.valueOf(probableCause);
    }
}
