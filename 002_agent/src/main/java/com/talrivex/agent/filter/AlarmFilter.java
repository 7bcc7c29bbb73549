/*
 * Drops alarms that repeat within a time window. It keeps a list of recently accepted alarms, each
 * stored with its arrival time and lifetime. isNeedSendToAgent removes expired entries and decides
 * on the new alarm in the same pass. A new alarm is a repeat when a live entry has the same
 * managed object instance text and the same specific problem. The exception is a stored alarm
 * whose severity is not 5 followed by a new one with severity 5, which the code treats as a clear.
 * Accepted alarms are appended with the current time, and nothing here synchronizes access to the
 * list.
 */
package com.talrivex.agent.filter;

import com.talrivex.common.alarm.NMAlarm;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 本过滤器用于归并重复发Agent的告警
 * 属性: almRelateObjectList 和 almRelateObjectLifeCycle
 */
public class AlarmFilter {

    private List almRelateObjectList = null;
    /**
     * Default window of 600 seconds, so an accepted alarm blocks its repeats for ten minutes.
     */
    private long almRelateObjectLifeCycle = 600;// 单位为秒

    public AlarmFilter() {
        almRelateObjectList = new LinkedList();
    }

    /**
     * 用来归并重复发Agent的告警
     * 
     * @param almRelateObjectLifeCycle
     *            告警生存周期，单位为秒。
     */
    public AlarmFilter(long almRelateObjectLifeCycle) {

        almRelateObjectList = new LinkedList();
        this.almRelateObjectLifeCycle = almRelateObjectLifeCycle;
    }

    /**
     * 重复发Agent的告警<br>
     * 如果告警对象相同、具体问题相同，且不是由非清除告警变为清除告警，则是重复发Agent的告警
     * @param alm 告警
     * @return 是否需要发送给Agent
     */
    public boolean isNeedSendToAgent(NMAlarm alm) {
        // rt only changes from true to false when a match is found. The loop still runs to the
        // end, so every expired entry is pruned in the same call.
        boolean rt = true;
        int i;
        int arolSize; /** almRelateObjectList中的条数 */
        AlarmRelateObject almRelateObject = null;
        NMAlarm relateAlm = null;
        arolSize = almRelateObjectList.size();
        if (arolSize == 0) {
            almRelateObject = new AlarmRelateObject(alm, new Date(), almRelateObjectLifeCycle);
            almRelateObjectList.add(almRelateObject);
            return rt;
        } else {
            // 如果存在则isNeedSend=false
            for (i = 0; i < arolSize; i++) {
                // 获取下一个 告警关联对象
                almRelateObject = (AlarmRelateObject) almRelateObjectList.get(i);
                // 已过期的关联对象直接删除
                if (almRelateObject.isDead()) {
                    // Removing index i shifts the later entries one place left, so i and arolSize
                    // are both decremented to avoid skipping one. For example, with size 3,
                    // removing index 1 makes the old index 2 the new index 1, which is visited
                    // next.
                    almRelateObjectList.remove(i);
                    // 删除后,i和条数要递减
                    i--;
                    arolSize--;
                } else {
                    // 判断如果告警对象相同、具体问题相同，判断为重复告警
                    relateAlm = almRelateObject.getAlm();
                    // Example: a stored alarm of severity 2 and a new alarm of severity 5 on the
                    // same object and problem remove the stored entry, and the new one is accepted
                    // and stored. If both have severity 5, or both are 2, the new one is a repeat
                    // and rt becomes false.
                    if (alm.getManageredObjectInstance().toString().equals(
                            relateAlm.getManageredObjectInstance().toString())
                            && alm.getSpecificProblems().equals(relateAlm.getSpecificProblems())) {
                        // 如果原alm不是清除,新alm为清除,则容许重复
                        if (relateAlm.getPerceivedSeverity().getSeverity() != 5
                                && alm.getPerceivedSeverity().getSeverity() == 5) {
                            // 则删除原alm
                            almRelateObjectList.remove(i);
                            // 删除后,i和条数要递减
                            i--;
                            arolSize--;
                        } else {
                            rt = false;
                        }
                    }
                }
            }

            // 如果执行完了循环后，依然不存在，则isNeedSend=true
            if (rt) {
                // A repeat is not re-added and does not refresh the stored time. After the
                // lifetime of the first accepted copy has passed, the same alarm is sent again.
                almRelateObject = new AlarmRelateObject(alm, new Date(), almRelateObjectLifeCycle);
                almRelateObjectList.add(almRelateObject);
            }
            return rt;
        }
    }

    /**
     * Replaces the whole list; each element must be an AlarmRelateObject because isNeedSendToAgent
     * casts every entry to that type.
     */
    public void setAlmRelateObjectList(List almRelateObjectList) {
        this.almRelateObjectList = almRelateObjectList;
    }

    public List getAlmRelateObjectList() {
        return almRelateObjectList;
    }

    /**
     * Each entry copies the lifetime when it is created, so a new value only affects alarms
     * accepted after this call.
     */
    public void setAlmRelateObjectLifeCycle(long almRelateObjectLifeCycle) {
        this.almRelateObjectLifeCycle = almRelateObjectLifeCycle;
    }

    public long getAlmRelateObjectLifeCycle() {
        return almRelateObjectLifeCycle;
    }

}
