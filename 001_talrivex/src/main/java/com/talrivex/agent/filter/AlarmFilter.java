/*
 * Suppresses repeated alarms with an in-memory list of recently accepted alarms, each wrapped in
 * an AlarmRelateObject with its own lifetime. A new alarm is rejected while a live entry has the
 * same managed object instance and the same specific problem. The exception is a clear (severity
 * 5) that follows a non-clear alarm; it replaces the old entry. Accepted alarms are added to the
 * list, and expired entries are removed while the list is scanned.
 */
package com.talrivex.agent.filter;

import com.talrivex.common.alarm.NMAlarm;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AlarmFilter {
    public AlarmFilter() {
        almRelateObjectList = new LinkedList();
    }

    public AlarmFilter(long almRelateObjectLifeCycle) {
        almRelateObjectList = new LinkedList();
        this.almRelateObjectLifeCycle = almRelateObjectLifeCycle;
    }

    public boolean isNeedSendToAgent(com.talrivex.common.alarm.NMAlarm alm) {
        boolean rt = true;
        AlarmRelateObject almRelateObject = null;

        // With an empty list there is nothing to compare against, so the alarm is recorded and
        // accepted.
        if (almRelateObjectList.size() == 0) {
            almRelateObject = new AlarmRelateObject(alm, new Date(),
                    almRelateObjectLifeCycle);
            almRelateObjectList.add(almRelateObject);
            return rt;
        }

        for (int i = 0; i < almRelateObjectList.size(); i++) {
            // The list is walked by index because entries are removed during the walk; the i--
            // keeps the next entry from being skipped.
            almRelateObject = (AlarmRelateObject) (AlarmRelateObject)
                              almRelateObjectList.
                              get(i);
            if (almRelateObject.isDead()) {
                almRelateObjectList.remove(i);
                i--;
                continue;
            }

            com.talrivex.common.alarm.NMAlarm relateAlm = almRelateObject.
                                                          getAlm();

            // A match needs equal toString() values of the managed object instance and equal
            // specific problems.
            if ( (alm.getManageredObjectInstance().toString().equals(relateAlm.getManageredObjectInstance().toString()))
                &&
                (alm.getSpecificProblems().equals(
                           relateAlm.getSpecificProblems()))) {
                // 5: 清除告警
                if (relateAlm.getPerceivedSeverity().getSeverity() != 5 &&
                    alm.getPerceivedSeverity().getSeverity() == 5) {
                    // Example: a major alarm on X is recorded, then a clear for X arrives. The old
                    // entry is removed and the clear is accepted and recorded. A second clear for
                    // X is then rejected while that entry lives.
                    almRelateObjectList.remove(i);
                    i--;
                }
                else {
                    // Scanning continues after a match, so expired entries later in the list are
                    // still removed.
                    rt = false;
                }
            }
        }
        if (rt) {
            almRelateObject = new AlarmRelateObject(alm, new Date(),
                    almRelateObjectLifeCycle);
            almRelateObjectList.add(almRelateObject);
        }
        return rt;
    };

    public void setAlmRelateObjectList(List almRelateObjectList) {
        // The given list is used directly, not copied.
        this.almRelateObjectList = almRelateObjectList;
    }

    public List getAlmRelateObjectList() {
        return almRelateObjectList;
    }

    public void setAlmRelateObjectLifeCycle(long almRelateObjectLifeCycle) {
        this.almRelateObjectLifeCycle = almRelateObjectLifeCycle;

    }

    public long getAlmRelateObjectLifeCycle() {
        return almRelateObjectLifeCycle;

    }

    private List almRelateObjectList = null;
    /**
     * Lifetime in seconds, 600 s by default, handed to every new entry.
     */
    private long almRelateObjectLifeCycle = 600;
}
