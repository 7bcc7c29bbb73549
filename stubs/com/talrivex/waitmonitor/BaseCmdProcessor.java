// Stand-in for the maker's wait-monitor library (com.talrivex.waitmonitor), not served by any
// registry: a daemon thread that writes what is registered with the wait-monitor to the log
// "com.talrivex.waitmonitor" once a minute: each thread and whether it is alive, each container
// and its size, each value-object count.
package com.talrivex.waitmonitor;

import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.talrivex.waitmonitor.manager.ContainerMgr;
import com.talrivex.waitmonitor.manager.ThreadMgr;
import com.talrivex.waitmonitor.manager.ValueObjMgr;

public class BaseCmdProcessor extends Thread {

    private static final Logger log = LoggerFactory.getLogger("com.talrivex.waitmonitor");
    private static final long PERIOD_MS = 60_000L;

    public BaseCmdProcessor() {
        super("WaitMonitor-Status");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
            for (Thread t : ThreadMgr.getInstance().getThreads()) {
                log.info("thread {} alive={}", t.getName(), t.isAlive());
            }
            for (Map.Entry<String, Object> e : ContainerMgr.getInstance().getContainers().entrySet()) {
                log.info("container {} size={}", e.getKey(), size(e.getValue()));
            }
            ValueObjMgr.getInstance().getAmounts().forEach((k, v) -> log.info("objects {} count={}", k, v));
        }
    }

    private static String size(Object c) {
        if (c instanceof Collection) {
            return String.valueOf(((Collection<?>) c).size());
        }
        return c instanceof Map ? String.valueOf(((Map<?, ?>) c).size()) : "?";
    }
}
