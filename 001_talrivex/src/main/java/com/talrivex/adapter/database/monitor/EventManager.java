package com.talrivex.adapter.database.monitor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.catt.event.core.IfEvent;

/**
 * Self-monitoring events of the agent, one per module and cause (or module and component when no
 * cause is given), written to ./log/event.log. An event is raised by reportEvent and ends by
 * clearEvent, or by the thread of start() once it was not raised again for a clear period.
 */
public class EventManager {

    private static final Logger log = LoggerFactory.getLogger("agent.event");
    private static final EventManager instance = new EventManager();

    /** key -> time of the last raise (ms) */
    private final Map<String, Long> events = new LinkedHashMap<>();
    private volatile long clearPeriod = 1800000;
    private volatile Thread thread;

    EventManager() {
    }

    public static EventManager getInstn() {
        return instance;
    }

    /** Raises the event of each cause; with no cause, the event of module and component. */
    public void reportEvent(String module, String component, Throwable t, IfEvent... causes) {
        String msg = component + ": " + (t == null ? "" : t.getMessage());
        long now = System.currentTimeMillis();
        synchronized (events) {
            if (causes == null || causes.length == 0) {
                raise(module + "/" + component, msg, now);
            } else {
                for (IfEvent cause : causes) {
                    raise(module + "/" + cause, msg, now);
                }
            }
        }
    }

    private void raise(String key, String msg, long now) {
        if (events.put(key, now) == null) {
            log.warn("产生事件[" + key + "] " + msg);
        } else {
            log.debug("事件[" + key + "]再次发生 " + msg);
        }
    }

    public void clearEvent(String module, IfEvent... causes) {
        synchronized (events) {
            for (IfEvent cause : causes) {
                String key = module + "/" + cause;
                if (events.remove(key) != null) {
                    log.info("清除事件[" + key + "]");
                }
            }
        }
    }

    /** Events not raised again within this many ms are cleared by the thread of start(). */
    public void setClearPeriod(long clearPeriod) {
        this.clearPeriod = clearPeriod;
    }

    /** Starts the clearing thread (once). */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread("EventManager") {
            public void run() {
                while (thread == this) {
                    try {
                        Thread.sleep(Math.max(1000, clearPeriod));
                    } catch (InterruptedException e) {
                        continue;
                    }
                    clearExpired(System.currentTimeMillis() - clearPeriod);
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** Clears every event last raised before the given time (ms). */
    void clearExpired(long before) {
        synchronized (events) {
            for (Iterator<Map.Entry<String, Long>> it = events.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Long> e = it.next();
                if (e.getValue() < before) {
                    it.remove();
                    log.info("事件[" + e.getKey() + "]在" + clearPeriod + "ms内未再发生，清除");
                }
            }
        }
    }

    boolean isRaised(String key) {
        synchronized (events) {
            return events.containsKey(key);
        }
    }

    public synchronized void setStop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
