/*
 * Background thread that waits three seconds and then loops until stopRun is called. On each pass
 * adbsync refreshes the relation rules into the shared ruleMap and loads the ids of manually
 * cleared points into the shared manClearPcList. manClearCurAlarm then removes matching alarms
 * from every listener's pending list and empties manClearPcList. The thread then sleeps for the
 * configured period.
 */
package com.talrivex.agent.util;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

/**
 按配置的间隔轮询：同步关联规则，并查询人工清除的点，将其告警从当前告警缓存中删除
 */
public class DealManClear_Relate extends Thread {
    private static Logger logger = LogsMgr.SNR_LOG;
    /**
     * run holds the lock on ruleMap and on manClearPcList while adbsync fills them and while they
     * are used.
     */
    HashMap ruleMap;
    List manClearPcList;
    Almdbsync adbsync;
    private volatile boolean runFlag;

    //人工清除点匹配间隔（秒）
    private int manClearPcPeriod = 3;

    public DealManClear_Relate(HashMap ruleMap, List manClearPcList, Almdbsync adbsync) {
        this.ruleMap = ruleMap;
        this.manClearPcList = manClearPcList;
        this.adbsync = adbsync;

        //取得人工清除点匹配间隔
        String tmp = Agent.xmlp.getProperty("/Agent/manClearPcPeriod");
        // A missing property keeps the default of 3 seconds; a non-numeric value makes parseInt
        // throw out of the constructor.
        if (tmp != null)
            manClearPcPeriod = Integer.parseInt(tmp);

        logger.info("manClearPcPeriod:" + manClearPcPeriod);
    }

    /**
     * Leaves every field null, so run fails at its first synchronized block and ends through the
     * outer catch.
     */
    public DealManClear_Relate() {
    }

    /**
     * The loop sees the volatile flag only after the current pass and its sleep finish.
     */
    public synchronized void stopRun() {
        runFlag = false;
    }

    /**
     * 人工清除的点的处理
     */
    public void manClearCurAlarm() {
        // Entries are cast to Long, so the list must hold only Long ids.
        if (manClearPcList.size() > 0) {
            Object obj;
            long pcId;
            long manClearPcId;

            NotifyEventListener notifyEventListener;
            DealAlarmObj alarmObj;
            Iterator mit;
            Iterator dit;
            List dlist;

            Iterator lit = Agent.getListenerList().iterator();
            while (lit.hasNext()) {
                notifyEventListener = (NotifyEventListener) lit.next();
                dlist = notifyEventListener.getEventdeal().getDealAlarmObjList();

                // Each listener's list is locked while alarms are removed through its iterator.
                synchronized (dlist) {
                    dit = dlist.iterator();
                    while (dit.hasNext()) {
                        alarmObj = (DealAlarmObj) dit.next();
                        pcId = alarmObj.getPcId();

                        mit = manClearPcList.iterator();
                        while (mit.hasNext()) {
                            obj = mit.next();
                            manClearPcId = ((Long) obj).longValue();

                            // On a match, both the alarm and the id are removed. An id can
                            // therefore clear at most one alarm across all listeners. Example: ids
                            // [5, 7] and alarms on points 7 and 7 remove only the first alarm on
                            // point 7.
                            if (pcId == manClearPcId) {
                                logger.info("Syn Man Clear Pc:" + manClearPcId);
                                
                                dit.remove();
                                mit.remove();
                                break;

                            }
                        }
                    }
                }
            }

            // Ids that matched no alarm are dropped too, so each batch is used only once.
            manClearPcList.clear();
        }
    }

    public void run() {
        try {
            // Set at the start of run, so a stopRun call made before start is overwritten.
            runFlag = true;
            try {
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            
            while (runFlag) {
                try {
                    //取得配置规则
                    synchronized (ruleMap) {
                        adbsync.queryRelateCondition(ruleMap);
                    }
                    //同步人工清除的点的告警
                    synchronized (manClearPcList) {
                        adbsync.manClearPcSyn();
                        // Runs under the manClearPcList lock taken above, so the sync and the
                        // matching see the same batch.
                        manClearCurAlarm();
                    }
                } catch (Exception e) {
                    logger.error("DealManClear_Relate Error:", e);
                }

                try {
                    // The period is in seconds; the default of 3 gives a 3000 ms sleep.
                    Thread.sleep(manClearPcPeriod * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            logger.error("DealManClear_Relate Exception:", ex);
            System.err.println("DealManClear_Relate Exception:" + ex.getMessage());
        } catch (Throwable th) {
            logger.error("DealManClear_Relate Throwable:", th);
            System.err.println("DealManClear_Relate Throwable:" + th.getMessage());
        }
    }
}
