// Stand-in for the maker's common alarm-model library (com.talrivex.common.alarm), not served by
// any registry: codes telling NMAlarm.deleteSrcAlarm and JmsLogger.report why an alarm is done.
package com.talrivex.common.alarm;

public final class NMEnum {

    /** Handled normally; the source record needs no backup. */
    public static final int DO_NOT_BACKUP = 0;
    /** A clear with no alarm to clear. */
    public static final int NO_RELY_ALARM = 1;
    /** Sending it failed for good. */
    public static final int DEAL_FAIL_ALARM = 2;
    /** Its data could not be used. */
    public static final int DATA_ERROR_ALARM = 3;
    /** Any other problem (text reports). */
    public static final int OTHER_EXCEPTION = 4;

    private NMEnum() {
    }
}
