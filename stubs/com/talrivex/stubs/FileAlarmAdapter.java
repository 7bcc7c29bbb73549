// Stand-in for the maker's alarm adapters (EMS / database collectors), not served by any registry:
// an EventSource that reads alarms from an XML file. In config.xml:
//   <Adapter enabled="true" javaClass="com.talrivex.stubs.FileAlarmAdapter" name="EMS1"
//            type="OPERATE" devtypes="3201" threshold="60"><alarmFile>alarms.xml</alarmFile></Adapter>
// The file (path relative to the working directory) has any root element holding <alarm> elements
// in NMAlarm's XML form. After startHandle() a thread checks the file every second; when it has
// changed, the alarms not delivered yet (by position) go to the listener's onAlarm. A file with
// fewer alarms than delivered counts as new and is delivered from the start. A bad <alarm> is
// logged and skipped. As SynAlarmInterface (needed for type OPERATE, code 3) it sends again the
// alarms whose eventTime is in [start, end] (epoch ms, end <= 0 = no limit); synNeAlarm also needs
// ne to be the DN or one of its RDN values.
package com.talrivex.stubs;

import com.talrivex.common.EventSource;
import com.talrivex.common.InmsEventListener;
import com.talrivex.common.SynAlarmInterface;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMObjectInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class FileAlarmAdapter implements EventSource, SynAlarmInterface, Runnable {

    private static final Logger logger = LoggerFactory.getLogger(FileAlarmAdapter.class);

    private String name;
    private File file;
    private volatile InmsEventListener listener;
    private volatile Thread thread;

    @Override
    public void initHandle(Element adapterElement) {
        name = adapterElement.getAttributeValue("name");
        String path = adapterElement.getChildTextTrim("alarmFile");
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("Adapter " + name + ": no <alarmFile>");
        }
        file = new File(path);
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public void setEventListener(InmsEventListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void startHandle() {
        if (thread == null) {
            thread = new Thread(this, "FileAlarmAdapter-" + name);
            thread.setDaemon(true);
            thread.start();
        }
    }

    @Override
    public synchronized void stopHandle() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    @Override
    public void run() {
        int delivered = 0;
        long lastModified = -1;
        long lastLength = -1;
        while (thread == Thread.currentThread()) {
            InmsEventListener l = listener;
            if (l != null && file.exists() && (file.lastModified() != lastModified || file.length() != lastLength)) {
                lastModified = file.lastModified();
                lastLength = file.length();
                try {
                    List<Element> alarms = read();
                    if (alarms.size() < delivered) {
                        delivered = 0;
                    }
                    for (; delivered < alarms.size(); delivered++) {
                        NMAlarm alarm = parse(alarms.get(delivered), delivered);
                        if (alarm != null) {
                            l.onAlarm(alarm);
                        }
                    }
                } catch (Exception ex) {
                    logger.error("adapter " + name + ": can't read " + file, ex);
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                // stopHandle() ends the loop
            }
        }
    }

    @Override
    public String synEmsAlarm(long startTime, long endTime) {
        return resend(startTime, endTime, null);
    }

    @Override
    public String synNeAlarm(long startTime, long endTime, String neName) {
        return resend(startTime, endTime, neName);
    }

    private String resend(long startTime, long endTime, String neName) {
        InmsEventListener l = listener;
        if (l == null) {
            return "Error:adapter " + name + " has no listener";
        }
        List<Element> alarms;
        try {
            alarms = read();
        } catch (Exception ex) {
            return "Error:can't read " + file + ": " + ex;
        }
        int sent = 0;
        for (int i = 0; i < alarms.size(); i++) {
            NMAlarm alarm = parse(alarms.get(i), i);
            Date t = alarm == null ? null : alarm.getEventTime();
            if (t == null || t.getTime() < startTime || (endTime > 0 && t.getTime() > endTime)) {
                continue;
            }
            NMObjectInstance moi = alarm.getManageredObjectInstance();
            if (neName != null && (moi == null || !(neName.equals(moi.toString())
                    || (moi.getRDN() != null && moi.getRDN().containsValue(neName))))) {
                continue;
            }
            l.onAlarm(alarm);
            sent++;
        }
        return "sent " + sent + " alarm(s) again from " + file;
    }

    private List<Element> read() throws Exception {
        return new ArrayList<Element>(new SAXBuilder().build(file).getRootElement().getChildren("alarm"));
    }

    private NMAlarm parse(Element e, int index) {
        try {
            return new NMAlarm(e);
        } catch (RuntimeException ex) {
            logger.warn("adapter " + name + ": alarm " + (index + 1) + " of " + file + " skipped: " + ex);
            return null;
        }
    }
}
