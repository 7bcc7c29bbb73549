/*
 * Pairs an accepted alarm with the time it arrived and its lifetime in seconds, so AlarmFilter can
 * tell when the entry has expired.
 */
package com.talrivex.agent.filter;

import com.talrivex.common.alarm.NMAlarm;

import java.util.Date;

/**
 * 告警与网管关联对象
 */
public class AlarmRelateObject {

    private NMAlarm alm = null;
    private Date rcvTime = null;
    //单位为秒
    private long lifeCycle = 0;

    /**
     * Leaves rcvTime null; it must be set before isDead is called, because isDead reads its time.
     */
    public AlarmRelateObject() {
    }

    public AlarmRelateObject(NMAlarm alm, Date rcvTime, long lifeCycle) {
        this.alm = alm;
        this.rcvTime = rcvTime;
        this.lifeCycle = lifeCycle;
    }

    public void setAlm(NMAlarm alm) {
        this.alm = alm;
    }

    public NMAlarm getAlm() {
        return alm;
    }

    public void setRcvTime(Date rcvTime) {
        this.rcvTime = rcvTime;
    }

    public Date getRcvTime() {
        return rcvTime;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public boolean isDead() {
        Date nowTime = new Date();
        // The lifetime in seconds is converted to milliseconds and compared with the elapsed time.
        // With lifeCycle 600, the entry is dead once 600000 ms have passed, and the exact boundary
        // already counts as dead.
        if ((nowTime.getTime() - rcvTime.getTime()) >= (lifeCycle * 1000)) {
            return true;
        }
        return false;
    }

}
