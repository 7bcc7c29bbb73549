// Stand-in for the maker's datakeeper library (com.talrivex.datakeeper), not served by any
// registry: a daemon thread that calls the named no-argument method of its target (the config
// reader's "reload") once a minute, so passwords rewritten in the file reach the program.
package com.talrivex.datakeeper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataKeeperThread extends Thread {

    private static final Logger log = LoggerFactory.getLogger(DataKeeperThread.class);
    private static final long PERIOD_MS = 60_000L;

    private Object target;
    private String method;

    public DataKeeperThread() {
        super("DataKeeper");
        setDaemon(true);
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
            try {
                target.getClass().getMethod(method).invoke(target);
            } catch (Exception e) {
                log.error("calling " + method + " failed", e);
            }
        }
    }
}
