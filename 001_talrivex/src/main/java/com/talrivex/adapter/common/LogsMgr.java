package com.talrivex.adapter.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.sift.AbstractDiscriminator;

/**
 * The program's named loggers, made when the class loads (the Agent loads it first). Each logger
 * is "agent.<code>" and writes to ./log/<code>.log through logback.xml on the classpath; every
 * ERROR also goes to ./log/error_all.log.
 */
public final class LogsMgr {

    public static final Logger ACL_LOG = get("acl");
    public static final Logger ADL_LOG = get("adl");
    public static final Logger ADS_LOG = get("ads");
    public static final Logger AER_LOG = get("aer");
    public static final Logger AMN_LOG = get("amn");
    public static final Logger ASD_LOG = get("asd");
    public static final Logger CBO_LOG = get("cbo");
    public static final Logger CCK_LOG = get("cck");
    public static final Logger DDN_LOG = get("ddn");
    public static final Logger MAD_LOG = get("mad");
    public static final Logger MAS_LOG = get("mas");
    public static final Logger MCC_LOG = get("mcc");
    public static final Logger MDA_LOG = get("mda");
    public static final Logger MDN_LOG = get("mdn");
    public static final Logger MSF_LOG = get("msf");
    public static final Logger MSK_LOG = get("msk");
    public static final Logger MST_LOG = get("mst");
    public static final Logger OTH_LOG = get("oth");
    public static final Logger SAA_LOG = get("saa");
    public static final Logger SAC_LOG = get("sac");
    public static final Logger SAD_LOG = get("sad");
    public static final Logger SKO_LOG = get("sko");
    public static final Logger SNM_LOG = get("snm");
    public static final Logger SNR_LOG = get("snr");
    public static final Logger SRS_LOG = get("srs");
    public static final Logger SSA_LOG = get("ssa");
    public static final Logger SSR_LOG = get("ssr");
    public static final Logger WMT_LOG = get("wmt");

    private LogsMgr() {
    }

    /** Logger "agent.<code>"; the adapter classes name their own loggers the same way. */
    private static Logger get(String code) {
        return LoggerFactory.getLogger("agent." + code);
    }

    /** Key of logback.xml's SiftingAppender: the logger name after "agent.", i.e. the file name. */
    public static class FileKey extends AbstractDiscriminator<ILoggingEvent> {
        public String getDiscriminatingValue(ILoggingEvent e) {
            String name = e.getLoggerName();
            return name.substring(name.lastIndexOf('.') + 1);
        }

        public String getKey() {
            return "logFile";
        }
    }
}
