// Stand-in for the maker's wait-monitor library (com.talrivex.waitmonitor), not served by any
// registry: formats events and writes them to the log "com.talrivex.waitmonitor" (the library
// sent them to its monitoring server).
package com.talrivex.waitmonitor;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgSender {

    private static final Logger log = LoggerFactory.getLogger("com.talrivex.waitmonitor");
    private static final MsgSender instance = new MsgSender();

    public static MsgSender getInstance() {
        return instance;
    }

    /** One line: time|thread name|event type|title|description|exception class. */
    public static String getEventInfo(String name, String title, int type, String desc, Throwable th) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return time + "|" + name + "|" + type + "|" + title + "|" + desc + "|"
                + (th == null ? "" : th.getClass().getName());
    }

    public void sendData(String msg) {
        log.warn("event: {}", msg);
    }
}
