/*
 * Watches the alarm forwarding worker threads every 30 seconds and takes back the alarms of any
 * thread that stops making progress. refreshMonitor installs the current DealThread array and
 * seeds one ThreadInfo per slot with the head alarm and size of that thread's normal queue. run
 * then takes the dispenser's lock and calls inspect for each slot. inspect counts the scans in a
 * row in which the queue neither shrinks nor grows and keeps the same head. A stalled thread's
 * normal and fail queues are pushed back to the front of the shared alarm list, and waiting
 * senders are woken. The loop runs until setStop, and leaving run ends the JVM with status 1.
 */
package com.talrivex.agent.monitor;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.alarm.bean.AlarmObjList;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.alarm.send.DealUserAlarm;
import com.talrivex.agent.config.UserThreadConfig;

import java.util.Queue;

import org.slf4j.Logger;

/**
 * Description:
 * 用于监控告警上报线程的工作状态
 * 如果监控到某个线程多次扫描内无法正常转发告警，则判断此线程为死锁状态
 * 挂起此转发线程，并进行资源释放操作，将此线程队列里未转发的告警转存入待转发告警队列，以重新申请新的转发线程来处理该告警
 */

/**
 * 告警上报监控线程
 */
public class UserAlarmMonitor extends Thread {
    private static Logger adslog = LogsMgr.ADS_LOG;
    private static Logger maslog = LogsMgr.MAS_LOG;

    /**
     * Starts true, is set false when run begins, and is read once per loop pass, so setStop takes
     * effect only after the current sleep and scan.
     */
    private volatile boolean isStop;
    /**
     * Slots line up by index with threadInfo; refreshMonitor replaces the whole array.
     */
    private DealUserAlarm.DealThread[] tempThread = new DealUserAlarm.DealThread[0];
    private ThreadInfo[] threadInfo = new ThreadInfo[0];
    private AlarmObjList alarmObjList;
    private DealUserAlarm.DispenseThread dispense;

    /**
     * Progress snapshot for one worker. alarm and size hold the head and length of its normal
     * queue at the last change. count is the number of scans in a row since then that saw the same
     * head and size.
     */
    public class ThreadInfo {
        int count = 0;
        UserAlarmObj alarm = new UserAlarmObj();
        int size;

        public ThreadInfo() {
            count = 0;
        }
    }

    /**
     * 构造函数
     * @param aobjlist 经过处理后的告警集合
     * @param dispense 告警处理线程资源管理类
     */
    public UserAlarmMonitor(AlarmObjList aobjlist, DealUserAlarm.DispenseThread dispense) {
        this.alarmObjList = aobjlist;
        this.dispense = dispense;
        this.isStop = true;
    }

    @Override
    public void run() {
        maslog.info("启动告警上报监控线程...");

        isStop = false;

        try {
            while (isStop == false)// 未从外部停止监控线程时就循环监控
            {
                try {
                    maslog.info("sleep 30 second");
                    // The gap between two scans is 30 000 ms; an interrupt only cuts the wait
                    // short, and the scan still runs.
                    sleep(30000);// 监控线程两次扫描的时间间隔
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                int deadNum = 0;

                synchronized (dispense.getAdtLock())// 对监控线程锁住线程资源队列
                {
                    // The bound is getMaxThreadNum, not the array length, so both arrays must hold
                    // at least that many slots.
                    for (int i = 0; i < dispense.getMaxThreadNum(); i++) {
                        if (threadInfo[i] != null && tempThread[i] != null) {
                            inspect(threadInfo[i], tempThread[i].getNormalQueue());
                            // A thread is reclaimed when it has shown no progress for
                            // getMaxFreeNum scans, or at once if its deal flag is already false.
                            // For example, with a limit of 3, a queue that stays at 5 alarms with
                            // the same head for three further scans gives count 3.
                            if (threadInfo[i].count >= dispense.getMaxFreeNum() || tempThread[i].isDealFlag() == false) {
                                DealUserAlarm.DealThread dt = tempThread[i];
                                // The flag is cleared before the queues are copied out.
                                dt.setDealFlag(false);

                                synchronized (alarmObjList.getInLock()) {
                                    // The wait for isNeedInList happens only when more than one
                                    // thread slot exists. Interrupts are swallowed and the wait
                                    // resumes.
                                    if (tempThread.length > 1) {
                                        while (alarmObjList.isNeedInList() == false) {
                                            try {
                                                alarmObjList.getInLock().wait();// 监控线程等待待处理队列可用
                                            } catch (InterruptedException ex) {
                                            }
                                        }
                                    }

                                    synchronized (alarmObjList.getAlarmList()) {
                                        // Both inserts go at index 0, and the fail queue goes in
                                        // second, so its alarms end up ahead of the normal-queue
                                        // alarms, and both are ahead of anything already waiting.
                                        alarmObjList.getAlarmList().addAll(0, dt.getNormalQueue());// 将线程queue中的告警转存到上报队列
                                        alarmObjList.getAlarmList().addAll(0, dt.getFailQueue());

                                        adslog.warn("上报线程 [" + dt.getName() + "] 吊死，回收告警量:" + dt.getAlarmSize());
                                    }
                                }

                                synchronized (alarmObjList.getOutLock()) {
                                    // Wakes threads blocked on the out lock so the reclaimed
                                    // alarms get picked up.
                                    alarmObjList.getOutLock().notifyAll();// 通知上报线程
                                }

                                deadNum++;// 死锁线程计数
                            }
                        }
                    }

                    if (deadNum > 0) {
                        maslog.info("alarm dead num : " + deadNum);
                        // The thread pool is refreshed only once per scan, after every slot has
                        // been checked.
                        dispense.refreshDealThread();
                    }

                    if (UserThreadConfig.getInstn().isUseHashTabel()) {
                        dispense.arrangeAlarmKeyTables();
                    }

                    // This runs on every scan, whether or not a dead thread was found.
                    dispense.delCurThreadNum();// 减少线程计数
                    // 监控日志打印，所有线程状态输出
                    for (int i = 0; i < dispense.getMaxThreadNum(); i++) {
                        if (tempThread[i] != null) {
                            maslog.info((tempThread[i].getName() + " deal alarm num:" + tempThread[i].getAlarmSize()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception or error ends the loop and falls through to the finally block.
            maslog.info("告警上报监控线程异常.", e);
        } catch (Throwable e) {
            maslog.info("告警上报监控线程异常.", e);
        } finally {
            maslog.info("告警上报监控线程退出.程序停止运行！");
            // The process also exits here after a normal setStop.
            System.exit(1);
        }
    }

    /**
     * 监控线程二次扫描告警处理线程
     * @param threadInfo
     * @param oldQ
     */
    private void inspect(ThreadInfo threadInfo, Queue<UserAlarmObj> oldQ) {
        // Decision order: an empty queue resets the count. A size that differs from the last scan
        // records the new head and size and resets the count. An equal size with an equal head
        // adds one. An equal size with a different head leaves the count unchanged.
        int tempno = oldQ.size();
        maslog.info("normalQueue's size:" + tempno);
        if (tempno == 0) {
            threadInfo.count = 0;
            return;
        }

        if (threadInfo.size != tempno)// 如果线程当前告警量与上一次扫描不一致，设置实时参数
        {
            threadInfo.alarm = oldQ.peek();
            threadInfo.size = tempno;
            threadInfo.count = 0;
        } else {
            try {
                // The stored alarm is null when refreshMonitor peeked an empty queue. The equals
                // call then throws NullPointerException, which is ignored, so the count stays as
                // it was.
                if (threadInfo.alarm.equals(oldQ.peek()))// 与上一次扫描进行比较，如果告警一致，判定线程无响应
                {
                    threadInfo.count++;
                }
            } catch (NullPointerException ne) {
            }
        }
    }

    /**
     * 更新扫描列表，适用与每次按照Alarm的HashTable分发缓存队列情况下
     * @param dList
     */
    public void refreshMonitor(DealUserAlarm.DealThread[] dList) {
        maslog.info("refresh monitor thread list!");

        synchronized (tempThread) {
            tempThread = dList;
        }

        // Building fresh snapshots sets every count back to 0 after each refresh.
        threadInfo = new ThreadInfo[dispense.getMaxThreadNum()];// 重新生成一个新的线程信息队列
        for (int i = 0; i < dispense.getMaxThreadNum(); i++) {
            threadInfo[i] = new ThreadInfo();// 线程信息结体实例化

            // Empty slots get a blank alarm and size 0, so a later non-empty queue in that slot
            // shows up as a size change.
            if (tempThread[i] == null) {
                threadInfo[i].alarm = new UserAlarmObj();
                threadInfo[i].size = 0;
            } else {
                threadInfo[i].alarm = tempThread[i].getNormalQueue().peek();
                // The stored size comes from getNormalAlarmNum, while inspect compares it with the
                // queue's size().
                threadInfo[i].size = tempThread[i].getNormalAlarmNum();
            }

        }

        maslog.info("monitor thread num :" + dispense.getCurThreadNum());
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * Only requests a stop; the loop exits after its current pass, and run then calls System.exit.
     */
    public void setStop() {
        this.isStop = true;
    }
}
