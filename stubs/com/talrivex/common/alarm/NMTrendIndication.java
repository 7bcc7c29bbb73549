// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: the trend indication code NMAlarm.getTrendIndication() gives.
package com.talrivex.common.alarm;

public class NMTrendIndication {

    private final byte indication;

    public NMTrendIndication(byte indication) {
        this.indication = indication;
    }

    public byte getIndication() {
        return indication;
    }
}
