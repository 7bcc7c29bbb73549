/*
 * A single background thread, started by the first getInstn call. Every monitorPeriod milliseconds
 * it logs JVM heap usage and each listener's queue sizes. When heap use measured against the
 * maximum heap reaches the configured threshold, it ends the process. The period and threshold are
 * read from MonitorConfig once, in the constructor. However the loop ends, whether by setStop, an
 * interruption or an exception, the finally block calls System.exit(1), so ending this thread ends
 * the program. The deprecated stopProccess instead stops the collection, processing and report
 * threads in that order and exits with status 0.
 */
package com.talrivex.agent.monitor;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.deal.DealAlarm;
import com.talrivex.agent.alarm.send.DealUSerAlarm;
import com.talrivex.agent.alarm.send.DealUserAlarm;
import com.talrivex.agent.config.MonitorConfig;
import com.talrivex.common.EventSource;

import java.text.DecimalFormat;
import java.util.List;

import org.slf4j.Logger;

/**
 * 缓存监视器
 */
public class CacheMonitor extends Thread {
    
    /**
     * 日志处理
     */
    private static Logger mstlog = LogsMgr.MCC_LOG;
    
    private long monitorPeriod = 120000;//单位为毫秒。从MonitorConfig初始化读取.
    /**
     * A value of 0 or less disables the exit on high memory; the value is still printed in the
     * log.
     */
    private int cacheThreshold = -1;// 从MonitorConfig初始化读取.>0表示强制自杀
    /**
     * Set false only inside run, so isStop() reports true until the thread has actually started.
     */
    private volatile boolean isStop = true;
    
    /*
     * 提供单例模式
     */
    private static volatile CacheMonitor instance = null;
    
    /**
     * 默认构造方法
     */
    private CacheMonitor() {
        monitorPeriod = MonitorConfig.getInstn().getMonitorPeriod();
        cacheThreshold = MonitorConfig.getInstn().getCacheThreshold();
        isStop = true;
    }
    
    /**
     * 获取缓存监视器实例
     * @return 缓存监视器实例
     */
    public static CacheMonitor getInstn() {
        if (instance == null) {
            synchronized (CacheMonitor.class) {
                if (instance == null) {
                    // start is called while the class lock is held, so only one monitor thread is
                    // ever started.
                    instance = new CacheMonitor();
                    instance.start();
                }
            }
        }
        return instance;
    }

    /**
     * 以monitorPeriod为周期做内存和队列监视,线程结束时程序退出
     */
    @Override
    public void run() {
        mstlog.info("内存监控线程启动...");
        this.isStop = false;
        try {
            // The flag is checked only after a full sleep, so setStop can take up to monitorPeriod
            // milliseconds to take effect.
            while (!isStop) {
                /*
                 * 内存监控
                 */
                monitorCache();
                /*
                 * 队列监控
                 */
                monitorList();
                Thread.sleep(this.monitorPeriod);
                mstlog.info("内存监控线程休眠...");
            }
        } catch (InterruptedException e) {
            mstlog.error("线程休眠异常", e);
        } catch (Exception e) {
            mstlog.error("内存监控线程异常:", e);
        } catch (Throwable e) {
            mstlog.error("内存监控线程异常:", e);
        } finally {
            // Runs on every way out of the loop, including a normal stop, and always ends the JVM
            // with status 1.
            mstlog.info("内存监控线程退出.程序退出.");
            System.err.println("内存监控线程退出.程序退出.");
            System.exit(1);
        }
    }
    
    public void monitorList() {
        if (Agent.getInstn().getListenerList() == null) {
            return;
        }
        // The size is read once, but the list is fetched again from Agent for each index.
        int size = Agent.getInstn().getListenerList().size();
        NotifyEventListener listener = null;
        StringBuilder sb =null;
        for (int i = 0; i < size; i++) {
            listener = (NotifyEventListener) Agent.getInstn().getListenerList().get(i);
            sb = new StringBuilder();
            sb.append("\r\n+++++++++++++++++++++++++++++++++\r\n");
            sb.append("Ems :").append(listener.getAdapterName()).append("\r\n");
            // The three sizes are the collection queue, the processing queue and the distribution
            // queue of this listener.
            sb.append("采集队列大小 =").append(listener.getEmsAlarmList().size()).append("\r\n");
            sb.append("处理队列大小=").append(listener.getEventdeal().getDaoListSize()).append("\r\n");
            sb.append("分发队列大小=").append(
                    listener.getEventdeal().getUserAlarmObjList().getAlarmList().size()).append("\r\n");
            // The upload queue size always comes from the first thread in getVipThreadList,
            // whichever listener is being printed. appType 1 and 4 start no user threads: no line.
            if (Agent.getInstn().getVipThreadList() != null && !Agent.getInstn().getVipThreadList().isEmpty())
            sb.append("上报队列大小=").append(Agent.getInstn().getVipThreadList().get(0) instanceof DealUserAlarm
                    ? ((DealUserAlarm) Agent.getInstn().getVipThreadList().get(0)).getAlarmSize()
                    : ((DealUSerAlarm) Agent.getInstn().getVipThreadList().get(0)).getAlarmSize()).append("\r\n");
            sb.append("---------------------------------\r\n");
            mstlog.info(sb.toString());
        }
    }

    /**
     * 打印内存使用情况的函数
     */
    public void monitorCache() {
        // "#.00" prints two decimals and drops a leading zero, so 0.5 MB is logged as ".50".
        DecimalFormat df = new DecimalFormat("#.00");
        // 当前总内存-MB
        double defaultMemory = Runtime.getRuntime().totalMemory() / (1024d * 1024);
        // 剩余内存-MB
        double freeMemory = Runtime.getRuntime().freeMemory() / (1024d * 1024);
        // 已使用内存-MB
        double useMemory = defaultMemory - freeMemory;
        // 最大总内存-MB
        double maxMemory = Runtime.getRuntime().maxMemory() / (1024d * 1024);
        // 内存占用率
        double udPercent = (useMemory / defaultMemory) * 100;
        // Only umPercent, measured against the maximum heap, drives the level and the threshold;
        // udPercent is measured against the heap currently committed and is only logged. Example:
        // 300 MB used of a 1024 MB maximum gives 29.3%, which falls in the 25 to 50 band.
        double umPercent = (useMemory / maxMemory) * 100;

        String level = "";
        // Bands up to 25, 50, 75 and 100 percent; the last branch covers anything above 100.
        if (umPercent <= 25) {
            level = "安全";
        } else if (umPercent <= 50) {
            level = "正常";
        } else if (umPercent <= 75) {
            level = "警告";
        } else if (umPercent <= 100) {
            level = "危险";
        } else {
            level = "越限";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("\r\n+++++++++++++++++++++++++++++++++\r\n");
        sb.append("当前总内存： ").append(df.format(defaultMemory)).append(" MB\r\n");
        sb.append("已使用内存： ").append(df.format(useMemory)).append(" MB\r\n");
        sb.append("未使用内存： ").append(df.format(freeMemory)).append(" MB\r\n");
        sb.append("最大总内存： ").append(df.format(maxMemory)).append(" MB\r\n");
        sb.append("默认内存的占用率： ").append(df.format(udPercent)).append("%\r\n");
        sb.append("最大内存的占用率： ").append(df.format(umPercent)).append("%\r\n");
        sb.append("内存占用通知级别： ").append(level).append("\r\n");
        sb.append("最大内存占用阀值： ").append(cacheThreshold).append("%\r\n");
        sb.append("内存占用越限自杀： ").append(cacheThreshold > 0 ? "是" : "否").append("\r\n");
        sb.append("---------------------------------\r\n");
        mstlog.info(sb.toString());
        // Example: with a threshold of 90, a reading of 91.2% exits with status 1. The exit
        // happens inside monitorCache, so the queue report for that pass is never logged.
        if (cacheThreshold > 0 && umPercent >= cacheThreshold) {
            mstlog.info("\r\n最大内存占用越限,程序自杀！");
            System.err.println("最大内存占用越限,程序自杀！内存占用率：" + umPercent + "%");
            System.exit(1);
        }
    }

    public boolean isStop() {
        return this.isStop;
    }

    /**
     * Makes run leave its loop after the current sleep, and run's finally block then exits the
     * process.
     */
    public void setStop() {
        this.isStop = true;
    }

    @Deprecated
    public void stopProccess() {
        mstlog.info("开始停止Agent程序...");
        System.err.println("开始停止Agent程序...");
        int listSize = 0;
        int i = 0;
        mstlog.info("正在停止所有采集线程...");
        System.err.println("正在停止所有采集线程....");
        List<EventSource> nmalist = Agent.getInstn().getNmalist();
        if (nmalist != null) {
            listSize = nmalist.size();
            for (i = 0; i < listSize; i++) {
                EventSource est = (EventSource) nmalist.get(i);
                est.stopHandle();
            }
        }
        mstlog.info("正在停止所有处理线程...");
        System.err.println("正在停止所有处理线程...");

        List<DealAlarm> dealList = Agent.getInstn().getDealThreadList();
        if (dealList != null) {
            listSize = dealList.size();
            for (i = 0; i < listSize; i++) {
                DealAlarm dealAlarm = (DealAlarm) dealList.get(i);
                dealAlarm.stopRun();
            }
        }
        mstlog.info("正在停止所有上报线程...");
        System.err.println("正在停止所有上报线程...");
        List userList = Agent.getInstn().getVipThreadList();
        if (userList != null) {
            listSize = userList.size();
            for (i = 0; i < listSize; i++) {
                // Each report thread is stopped as a DealUserAlarm when it is one; otherwise it is
                // cast to DealUSerAlarm.
                if (userList.get(i) instanceof DealUserAlarm) {
                    ((DealUserAlarm) userList.get(i)).stopDealAlarm();
                    continue;
                }
                DealUSerAlarm uthread = (DealUSerAlarm) userList.get(i);
                uthread.stopDealAlarm();
            }
        }
        mstlog.info("所有核心线程已停止.Agent程序退出.");
        System.err.println("所有核心线程已停止.Agent程序退出.");
        // Exits with status 0, unlike the status 1 used when the run loop ends.
        System.exit(0);
    }

}
