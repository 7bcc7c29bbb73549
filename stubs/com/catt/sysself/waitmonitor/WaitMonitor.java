// Stand-in for the maker's sysself wait-monitor library (com.catt.sysself.waitmonitor), not served
// by any registry: keeps the program's registration and writes it and the start status to the log
// "com.talrivex.waitmonitor" (the library reported them to its monitoring server).
package com.catt.sysself.waitmonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitMonitor {

    private static final Logger log = LoggerFactory.getLogger("com.talrivex.waitmonitor");
    private static WaitMonitor instance;

    private final String appName;

    private WaitMonitor(String appName) {
        this.appName = appName;
    }

    /** Registers the program once; later calls return the first registration. */
    public static synchronized WaitMonitor getInstance(String conf, String appConf, String appName, String module) {
        if (instance == null) {
            instance = new WaitMonitor(appName);
            log.info("registered {} ({}), conf {} / {}", appName, module, conf, appConf);
        }
        return instance;
    }

    /** 1 = started, 0 = start failed. */
    public static synchronized void startStatus(int s) {
        String app = instance == null ? "?" : instance.appName;
        if (s == 1) {
            log.info("{} started", app);
        } else {
            log.error("{} failed to start (status {})", app, s);
        }
    }
}
