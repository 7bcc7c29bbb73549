package com.talrivex.adapter.common.conf;

import com.talrivex.utility.xml.XMLProperties;

/**
 * Settings of the user (target) database, read once from the main configuration: each key from
 * /Database/User, else /Database/Default, else the default. Units in the file are those of the
 * 001 readers (alarmQueueMaxWaitTime minutes, exFailQueueInterval and reSendTimeLimit seconds);
 * the getters return milliseconds.
 */
public class DatabaseConfig {

    private static DatabaseConfig userInstance;

    private final int alarmQueueMaxWaitTime;
    private final long exFailQueueInterval;
    private final int reSendNumTca;
    private final long reSendTimeLimit;
    private final boolean encrypt;
    private final boolean useFtp;

    private DatabaseConfig(XMLProperties xmlp) {
        alarmQueueMaxWaitTime = (int) (num(xmlp, "alarmQueueMaxWaitTime", 2) * 60000);
        exFailQueueInterval = num(xmlp, "exFailQueueInterval", 120) * 1000;
        reSendNumTca = (int) num(xmlp, "reSendNumTca", 3);
        reSendTimeLimit = num(xmlp, "reSendTimeLimit", 3600) * 1000;
        encrypt = xmlp != null && "true".equals(xmlp.getProperty("/encrypt/enable"));
        useFtp = xmlp != null && "true".equals(xmlp.getProperty("/encrypt/useFtp"));
    }

    public static synchronized DatabaseConfig getUserInstn() {
        if (userInstance == null) {
            userInstance = new DatabaseConfig(ConfigXml.getInstn().getXmlp());
        }
        return userInstance;
    }

    private static long num(XMLProperties xmlp, String key, long def) {
        for (String section : new String[] {"/Database/User/", "/Database/Default/"}) {
            String v = xmlp == null ? null : xmlp.getProperty(section + key);
            if (v != null && v.trim().matches("\\d+")) {
                return Long.parseLong(v.trim());
            }
        }
        return def;
    }

    /** Longest idle wait of a send thread, ms. */
    public int getAlarmQueueMaxWaitTime() {
        return alarmQueueMaxWaitTime;
    }

    /** Pause between retries of the failed-alarm queue, ms. */
    public long getExFailQueueInterval() {
        return exFailQueueInterval;
    }

    /** Retries before a failed alarm is dropped; 0 = limited by time instead. */
    public int getReSendNumTca() {
        return reSendNumTca;
    }

    /** How long a failed alarm is retried when reSendNumTca is 0, ms. */
    public long getReSendTimeLimit() {
        return reSendTimeLimit;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean isUseFtp() {
        return useFtp;
    }
}
