/*
 * Pairs an alarm with the time it was received and a lifetime in seconds, so AlarmFilter can tell
 * when an entry has expired.
 */
package com.talrivex.agent.filter;

import com.talrivex.common.alarm.NMAlarm;

import java.util.Date;

public class AlarmRelateObject {
    public AlarmRelateObject() {
    }

    public AlarmRelateObject(com.talrivex.common.alarm.NMAlarm alm,
                             java.util.Date rcvTime, long lifeCycle) {
        this.alm = alm;
        this.rcvTime = rcvTime;
        this.lifeCycle = lifeCycle;
    }

    public void setAlm(com.talrivex.common.alarm.NMAlarm alm) {
        this.alm = alm;
    }

    public com.talrivex.common.alarm.NMAlarm getAlm() {
        return alm;
    }

    public void setRcvTime(java.util.Date rcvTime) {
        this.rcvTime = rcvTime;
    }

    public java.util.Date getRcvTime() {
        return rcvTime;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    /**
     * Compares elapsed milliseconds with lifeCycle·1000: with 600, an entry is dead after 600000
     * ms. With 0 it is dead at once. rcvTime must be set, because the no-argument constructor
     * leaves it null.
     */
    public boolean isDead() {
        Date nowTime = new Date();
        if (nowTime.getTime() - rcvTime.getTime() >= lifeCycle * 1000) {
            return true;
        }
        else {
            return false;
        }
    }

    private com.talrivex.common.alarm.NMAlarm alm = null;
    private java.util.Date rcvTime = null;
    /**
     * Lifetime in seconds; isDead() converts it to milliseconds.
     */
    private long lifeCycle = 0;

}
