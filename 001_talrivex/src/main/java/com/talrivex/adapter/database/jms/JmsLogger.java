package com.talrivex.adapter.database.jms;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.talrivex.common.alarm.NMAlarm;

/**
 * Record of alarms the agent dropped or failed to handle, with the NMEnum code saying why, in
 * ./log/jms.log.
 */
public class JmsLogger {

    private static final Logger log = LoggerFactory.getLogger("agent.jms");

    /** Marks the start of a run in the record. */
    public static void init() {
        log.info("告警丢弃记录开始");
    }

    public static void report(NMAlarm alarm, int code) {
        log.info("code=" + code + " alarm=" + alarm);
    }

    public static void report(String text, int code) {
        log.info("code=" + code + " " + text);
    }
}
