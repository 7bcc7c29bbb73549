/*
 * Runs a background thread that drains queues of multi-domain alarms and passes each one to a
 * MutiDomainAlarmDeal. The constructor reads User, type, alarmLifeCycle and a comma-separated
 * AdapterNames list from a config element. It keeps the listeners whose adapter name is listed, or
 * all of them when none is named, and finds the NotifyManage in Agent.notifList that matches the
 * type and this agent's domain. It then gives each kept listener its own MutiDomainAlarmDeal built
 * on that NotifyManage. run() polls each listener's EventDeal queue until stopRun(), called from
 * another thread, waits for the queues to drain and clears runFlag.
 */
package com.talrivex.agent.alarm.send.mutidomain;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.slf4j.Logger;

public class DealMutiDomainAlarm extends Thread {
    /**
     * Adapter names in the order they appear in AdapterNames; it stays empty when that element
     * lists no names.
     */
    private ArrayList adapterNameList;

    /**
     * Notify type from the config; together with domainid it selects the NotifyManage.
     */
    private int type;

    private String domainid;

    private String dbNode;

    /**
     * Volatile so that the write in stopRun() on another thread is seen by the loop in run().
     */
    private volatile boolean runFlag;

    /**
     * Config value in seconds multiplied by 1000, so a value of 60 is stored as 60000 ms.
     */
    long alarmLifeCycle;

    public DealMutiDomainAlarm() {
    }

    private static Logger logger = LogsMgr.MDN_LOG;

    /**
     * Listeners whose queues run() drains, and the listeners whose MutiDomainAlarmDeal the
     * constructor sets.
     */
    private List listenerList;

    /**
     * Integer.parseInt and Long.parseLong throw NumberFormatException when type or alarmLifeCycle
     * is not numeric, so construction fails before any listener is changed.
     */
    public DealMutiDomainAlarm(List listenerLi, Element aelement) {

        adapterNameList = new ArrayList();

        dbNode = aelement.getChildTextTrim("User");

        type = Integer.parseInt(aelement.getChildTextTrim("type"));

        domainid = Agent.getDomainId();

        alarmLifeCycle = Long.parseLong(aelement
                .getChildTextTrim("alarmLifeCycle")) * 1000;

        String adapterNames = aelement.getChildTextTrim("AdapterNames");

        // 对得到的适配器名字进行解析
        StringTokenizer st = new StringTokenizer(adapterNames, ",");
        // StringTokenizer skips empty tokens but does not trim them, so "a,,b" gives a and b,
        // while "a, b" gives a and " b", and " b" matches no adapter.
        while (st.hasMoreTokens()) {
            String adp = st.nextToken();

            adapterNameList.add(adp);
        }

        // 取实际的listenerList
        listenerList = new ArrayList();
        int len = adapterNameList.size();
        int lisSize = listenerLi.size();
        // Listeners are collected in name order, so a listener whose name appears twice in the
        // list is added twice.
        for (int i = 0; i < len; i++) {
            String adp = (String) adapterNameList.get(i);

            for (int j = 0; j < lisSize; j++) {
                NotifyEventListener listener = (NotifyEventListener) listenerLi
                        .get(j);

                if (adp.equals(listener.getAdapterName())) {
                    listenerList.add(listener);
                }
            }
        }
        // 如果没有设置适配器名字，使用全部listener
        if (adapterNameList.size() == 0) {
            // With no names configured, the caller's own list object is used, not a copy, so later
            // changes to it show up here.
            listenerList = listenerLi;
        }

        len = listenerList.size();

        int notifLen = Agent.notifList.size();
        NotifyManage notif = null;
        // The first candidate with the same notify type and domain id is used; if none matches,
        // notif stays null and every deal object is built with null.
        for (int k = 0; k < notifLen; k++) {
            NotifyManage cand = (NotifyManage) Agent.notifList.get(k);

            if ((cand.getNotifyType() == type)
                    && (cand.getDomainId().equals(domainid))) {
                notif = cand;
                break;
            }
        }

        // Each listener gets a separate MutiDomainAlarmDeal instance, but all of them share the
        // same NotifyManage.
        for (int j = 0; j < len; j++) {
            NotifyEventListener listener = (NotifyEventListener) listenerList
                    .get(j);

            MutiDomainAlarmDeal mAlarmDeal = new MutiDomainAlarmDeal(notif);
            listener.setMAlarmDeal(mAlarmDeal);
        }

    }

    public void connectDB() {

        if (dbNode.equals("User")) {

        }

    }

    /**
     * Waits for pending alarms before stopping: with N queued in total it polls every 200 ms up to
     * 5·N times, so 20 alarms give at most 100 polls, about 20 s. It stops waiting early once
     * every queue is empty.
     */
    public synchronized void stopRun() {

        try {
            int userAlarmNum = 0;
            for (int i = 0; i < listenerList.size(); i++) {
                userAlarmNum = userAlarmNum
                        + ((NotifyEventListener) listenerList.get(i))
                                .getEventdeal().getMutiDomianAlarmObjList()
                                .size();
            }

            // The poll budget is fixed from the first count; later growth of the queues does not
            // extend it.
            int timeout = userAlarmNum;
            logger.info("MutiDomianAlarm total Num:" + userAlarmNum);

            for (int j = 0; ((userAlarmNum > 0) && (j < timeout * 5)); j++) {
                Thread.sleep(200);
                userAlarmNum = 0;
                for (int i = 0; i < listenerList.size(); i++) {
                    userAlarmNum = userAlarmNum
                            + ((NotifyEventListener) listenerList.get(i))
                                    .getEventdeal().getMutiDomianAlarmObjList()
                                    .size();
                }
            }

            if (userAlarmNum == 0) {
                logger.info("MutiDomianAlarmNum =0,ready for Stop");
            } else {
                logger.info("MutiDomianAlarmNum =" + userAlarmNum
                        + ",ready for Stop");
            }

            // Clearing the flag lets run() leave its loop after the current pass; the 300 ms pause
            // that follows is longer than the 150 ms sleep between passes.
            runFlag = false;

            Thread.sleep(300);

            // If the loop is still running after that pause, the thread is stopped forcibly. Any
            // exception in this method is only logged.
            if (this.isAlive()) {
                this.stop();
            }
        } catch (Exception ex) {
            logger.error("stopRun Execption:", ex);
        }
    }

    public void run() {
        try {
            AlarmObj alarmObj = null;

            runFlag = true;
            List mutiAlarmObjList;
            try {
                // Delays the first poll by 5 s after the thread starts.
                Thread.sleep(5000L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            while (runFlag) {

                int listenerLen = listenerList.size();
                for (Iterator listenerit = listenerList.iterator(); listenerit
                        .hasNext();) {

                    NotifyEventListener listener = (NotifyEventListener) listenerit
                            .next();

                    EventDeal eventdeal = listener.getEventdeal();

                    Iterator it = null;

                    mutiAlarmObjList = eventdeal.getMutiDomianAlarmObjList();

                    MutiDomainAlarmDeal mAlarmDeal = listener.getMAlarmDeal();

                    // With several listeners, each queue is limited to 10 alarms per pass so that
                    // one busy queue cannot hold up the others; a single listener drains its whole
                    // queue in one pass.
                    int onceDealNum = 10;
                    int curDealNum = 0;
                    if (listenerLen == 1)// 处理完整个队列
                    {
                        onceDealNum = 0x7FFFFFFF;// 2147483647
                    }

                    int iaoLen = mutiAlarmObjList.size();
                    // The size is read again after each alarm, so alarms added during the pass are
                    // also handled, within the batch limit.
                    while (iaoLen > 0 && curDealNum < onceDealNum) {

                        logger.debug("userAlarmObjList size=" + iaoLen);
                        // The queue head is taken and removed while holding the list's monitor, so
                        // this step is atomic with respect to other code that locks the same list.
                        synchronized (mutiAlarmObjList) {
                            curDealNum++;
                            it = mutiAlarmObjList.iterator();
                            if (it.hasNext()) {
                                alarmObj = (AlarmObj) it.next();

                                it.remove();
                            }
                        }

                        // An alarm that has no NMAlarm, or no monitored attributes, is removed
                        // from the queue without being passed to the deal object.
                        if (alarmObj.getNmalarm() != null) {
                            logger.debug("beagin dealMutlDomainAlarmObj:");
                            if (alarmObj.getNmalarm()
                                    .getMonitoredAttributes() != null) {
                                logger
                                        .debug("AlarmId="
                                                + alarmObj
                                                        .getNmalarm()
                                                        .getMonitoredAttributes()
                                                        .getAttributes().get(
                                                                "ALARM_ID"));
                                logger
                                        .debug("PC_ID="
                                                + alarmObj
                                                        .getNmalarm()
                                                        .getMonitoredAttributes()
                                                        .getAttributes().get(
                                                                "PC_ID"));
                                // The source alarm is deleted, with DO_NOT_BACKUP, only after
                                // dealAlarmObj returns. A RuntimeException skips the delete, is
                                // logged, and the loop moves on to the next alarm.
                                try {
                                    mAlarmDeal.dealAlarmObj(alarmObj);
                                    NMAlarm.deleteSrcAlarm(alarmObj.getNmalarm(),
                                            NMEnum.DO_NOT_BACKUP);
                                } catch (RuntimeException re) {
                                    logger.error("dealMutlDomainAlarmObj Exception:", re);
                                }
                            }
                        }

                        iaoLen = mutiAlarmObjList.size();
                    } // endwhile dealOnce userAlarmObjList ok

                }

                try {
                    // Pauses 150 ms between full passes over all listeners.
                    Thread.sleep(30 * 5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        catch (Exception ex) {
            // Any exception or error ends the thread for good; it is logged and also printed to
            // stderr.
            logger.error("DealMutiDomainAlarm Exception:", ex);
            System.err.println("DealMutiDomainAlarm Exception:" + ex);

        }

        catch (Throwable th) {
            logger.error("DealMutiDomainAlarm Throwable:", th);
            System.err.println("DealMutiDomainAlarm Throwable:" + th);

        }

    }
}
