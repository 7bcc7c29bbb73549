// Stand-in for the maker's common alarm-model library (com.talrivex.common), not served by any
// registry: re-sync of a source's alarms for a time range (epoch ms). A result starting with
// "Error:" is a failure.
package com.talrivex.common;

public interface SynAlarmInterface {

    String synEmsAlarm(long startTime, long endTime);

    String synNeAlarm(long startTime, long endTime, String neName);
}
