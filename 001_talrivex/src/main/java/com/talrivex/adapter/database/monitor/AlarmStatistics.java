package com.talrivex.adapter.database.monitor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;

import com.talrivex.adapter.common.LogsMgr;

/**
 * Alarm counts per hour, per StatistType and per severity. The latest allowSendPeriodNum hours are
 * kept (3 until set); an hour pushed out is written to the statistics log (MST_LOG).
 */
public class AlarmStatistics {

    /** Counter kinds. */
    public enum StatistType {
        alarmArrived, alarmFilter, alarmShield, alarmRepeak, alarmNotExist, alarmDelay, alarmMonent,
        clearWaitForNew, dispensedAlarm, undispenseAlarm, alarmSendNormal, alarmSendModify,
        alarmSendError, alarmSendFault, otAlarm, ottAlarm
    }

    private static final Logger log = LogsMgr.MST_LOG;
    private static final AlarmStatistics instance = new AlarmStatistics();

    /** hour -> type -> severity -> count */
    private final TreeMap<Integer, Map<StatistType, TreeMap<Integer, Integer>>> hours = new TreeMap<>();
    private int allowSendPeriodNum = 3;

    AlarmStatistics() {
    }

    public static AlarmStatistics getInstance() {
        return instance;
    }

    /** Hours since 1970 (UTC) of a time in ms: the key of its hour. */
    public static int getHour(long timeMillis) {
        return (int) (timeMillis / 3600000L);
    }

    public synchronized void setAllowSendPeriodNum(int allowSendPeriodNum) {
        this.allowSendPeriodNum = Math.max(1, allowSendPeriodNum);
        evict();
    }

    /** Counts one alarm of the current hour. */
    public void add(StatistType type, byte severity) {
        add(getHour(System.currentTimeMillis()), type, (int) severity);
    }

    public void add(int hour, StatistType type, byte severity) {
        add(hour, type, (int) severity);
    }

    public synchronized void add(int hour, StatistType type, int severity) {
        hours.computeIfAbsent(hour, h -> new EnumMap<>(StatistType.class))
                .computeIfAbsent(type, t -> new TreeMap<>()).merge(severity, 1, Integer::sum);
        evict();
    }

    /** Takes back one count; nothing happens when the hour is no longer kept or the count is 0. */
    public synchronized void remove(int hour, StatistType type, byte severity) {
        Map<StatistType, TreeMap<Integer, Integer>> types = hours.get(hour);
        TreeMap<Integer, Integer> sev = types == null ? null : types.get(type);
        if (sev != null) {
            sev.computeIfPresent((int) severity, (k, n) -> n > 1 ? n - 1 : null);
        }
    }

    /** Count of one hour, type and severity (0 when none). */
    synchronized int count(int hour, StatistType type, int severity) {
        Map<StatistType, TreeMap<Integer, Integer>> types = hours.get(hour);
        TreeMap<Integer, Integer> sev = types == null ? null : types.get(type);
        return sev == null ? 0 : sev.getOrDefault(severity, 0);
    }

    private void evict() {
        while (hours.size() > allowSendPeriodNum) {
            Map.Entry<Integer, Map<StatistType, TreeMap<Integer, Integer>>> e = hours.pollFirstEntry();
            log.info("告警统计 " + new SimpleDateFormat("yyyy-MM-dd HH:00").format(new Date(e.getKey() * 3600000L))
                    + " {类型={级别=个数}}: " + e.getValue());
        }
    }
}
