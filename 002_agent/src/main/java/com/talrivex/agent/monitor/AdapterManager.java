/*
 * Keeps a process-wide registry of adapters in two static maps chosen by type code: 1 for alarm
 * adapters and 3 for operation adapters. Static synchronized methods add, remove and look up
 * adapters. As a thread, it waits 5 seconds, then on each pass walks a snapshot of the alarm
 * adapters. For each one it sends a collection-exception new or clear event to the listener
 * according to the adapter's flags, and flips those flags so new and clear alternate. It then
 * handles OTA new and clear events by their status flag and counts them in AlarmStatistics. run
 * needs the listener given to the one-argument constructor.
 */
package com.talrivex.agent.monitor;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.common.Adapter;
import com.talrivex.agent.common.AdapterType;
import com.talrivex.agent.statistic.OTAlarmStatistic;
import com.talrivex.common.InmsEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * 适配器管理
 * 
 * 功能:每隔10秒,去检查一次所有告警适配器的采集状态
 */
public class AdapterManager extends Thread {

    private static Logger msflog = LogsMgr.MSF_LOG;
    /**
     * Keys are adapter names; adding a second adapter with the same name replaces the first.
     */
    private static HashMap almAdapterMap = new HashMap(); // 所有告警适配器
    private static HashMap operAdapterMap = new HashMap(); // 所有操作执行适配器
    /**
     * Only run uses the listener.
     */
    private NotifyEventListener listener = null;

    /**
     * 默认构造方法
     */
    public AdapterManager() {
    }
    
    /**
     * 采集Listen
     * @param listener 采集Listen
     */
    public AdapterManager(NotifyEventListener listener) {
        this.listener = listener;
    }
    
    /**
     * 同步添加指定的数据采集adapter
     * @param adapter 数据采集adapter
     */
    public static synchronized void addAdapter(Adapter adapter) {
        // Adapters whose type is neither 1 nor 3 are not stored in either map.
        if (adapter.getAdapterType() == 1) {
            almAdapterMap.put(adapter.getAdapterName(), adapter);
        } else if (adapter.getAdapterType() == 3) {
            operAdapterMap.put(adapter.getAdapterName(), adapter);
        }
    }

    /**
     * 同步删除指定的数据采集adapter
     * @param adapterName 数据采集adapter名称
     * @param adapterType 数据采集adapter类型
     */
    public static synchronized void delelteAdapter(String adapterName, int adapterType) {
        // A type other than 1 or 3 removes nothing.
        if (adapterType == 1) {
            almAdapterMap.remove(adapterName);
        } else if (adapterType == 3) {
            operAdapterMap.remove(adapterName);
        }
    }

    /**
     * 同步获取指定的数据采集adapter
     * @param adapterName 数据采集adapter名称
     * @param adapterType 数据采集adapter类型
     * @return 数据采集适配器
     */
    public static synchronized Adapter getAdapter(String adapterName, int adapterType) {
        if (adapterType == 1) {
            return (Adapter) almAdapterMap.get(adapterName);
        } else if (adapterType == 3) {
            return (Adapter) operAdapterMap.get(adapterName);
        }
        return null;
    }

	/**
	 * The device type is compared as its decimal string. The first match in HashMap iteration
	 * order is returned, and that order is unspecified, so when several adapters cover one device
	 * type the result is not fixed. getAllAdapter returns all of them.
	 */
	public static synchronized Adapter getAdapter(int devType, int adapterType) {
		if (adapterType == AdapterType.ALARM) {
			Iterator it = almAdapterMap.values().iterator();
			while (it.hasNext()) {
				Adapter adapter = (Adapter) it.next();
				if (adapter.isDevTypeInAdapter(devType + "")) {
					return adapter;
				}
			}
		} else if (adapterType == AdapterType.OPERATE) {
			Iterator it = operAdapterMap.values().iterator();
			while (it.hasNext()) {
				Adapter adapter = (Adapter) it.next();
				if (adapter.isDevTypeInAdapter(devType + "")) {
					return adapter;
				}
			}
		}
		return null;
	}

    /**
     * 同步获取指定的告警采集adapter
     * @param adapterName 数据采集adapter名称
     * @return 数据采集适配器
     */
    public static synchronized Adapter getAlarmAdapter(String adapterName) {
        // This calls another static synchronized method while already holding the same class lock;
        // Java monitors are reentrant, so it does not block.
        return getAdapter(adapterName, 1);
    }
    
    /**
     * 同步获取所有的告警采集adapter
     * @return 所有的告警采集adapter
     */
    public static synchronized Adapter[] getAllAlarmAdapter() {
        // The array is sized and filled while the class lock is held, so it is a snapshot. Callers
        // can iterate it without the lock while other threads add or remove adapters.
        Adapter[] adapters = new Adapter[almAdapterMap.values().size()];
        Iterator it = almAdapterMap.values().iterator();
        int i = 0;
        while (it.hasNext()) {
            adapters[i++] = (Adapter) it.next();
        }
        return adapters;
    }

    /**
     * 同步获取指定适配器类型和指定设备类型对应的所有适配器
     * @param devType 设备类型
     * @param adapterType 适配器类型
     * @return 所有对应适配器
     */
    public static synchronized List getAllAdapter(int devType, int adapterType) {
        // Returns a new list, which is empty for an unknown adapter type or when no adapter
        // matches.
        List adapterList = new LinkedList();
        if (adapterType == 1) {
            Iterator it = almAdapterMap.values().iterator();
            while (it.hasNext()) {
                Adapter adapter = (Adapter) it.next();
                if (adapter.isDevTypeInAdapter(devType + "")) {
                    adapterList.add(adapter);
                }
            }
        } else if (adapterType == 3) {
            Iterator it = operAdapterMap.values().iterator();
            while (it.hasNext()) {
                Adapter adapter = (Adapter) it.next();
                if (adapter.isDevTypeInAdapter(devType + "")) {
                    adapterList.add(adapter);
                }
            }
        }
        return adapterList;
    }
    
    /**
     * 修改适配器更新时间
     * @param adapterName 适配器名称
     * @param devType 设备类型
     * @param nmsName 网管名称
     */
    public void modifyAdapterUpdateTime(String adapterName, int devType, String nmsName) {
        // The same arguments go to every registered alarm adapter, not only to the adapter with
        // the given name.
        Iterator it = Arrays.asList(getAllAlarmAdapter()).iterator();
        while (it.hasNext()) {
            Adapter adapter = (Adapter) it.next();
            adapter.modifyAdapterUpdateTime(adapterName, devType, nmsName);
        }
    }
    
    /**
     * 启动这个线程
     */
    @Override
    public void run() {
        try {
            // If this first sleep is interrupted, the interruption is only logged and the
            // monitoring loop starts at once.
            sleep(5 * 1000);// 休息5秒后开始工作
        } catch (InterruptedException e) {
            msflog.error("线程休眠异常", e);
        }

        try {
            while (true) {
                try {
                    // A fresh snapshot on each pass picks up adapters added or removed since the
                    // previous pass.
                    Iterator it = Arrays.asList(getAllAlarmAdapter()).iterator();
                    while (it.hasNext()) {
                        Adapter adapter = (Adapter) it.next();
                        // The new exception event is checked first; the clear path is only
                        // considered for an adapter that needs no new event in this pass.
                        if (adapter.isNeedSendAdapterCollectExceptionAlarm()) {// 设备采集异常的事件
                            InmsEvent inmsEvent = new InmsEvent(adapter.getProcessAlarm().getInmsNewAlarm()
                                    .toElement());
                            listener.onEvent(inmsEvent);
                            adapter.modifyAdapterUpdateTime();// 修改适配器更新时间
                            // After a new event, a clear is allowed and further new events are
                            // held back; the clear branch reverses both flags, so events alternate
                            // new, clear, new.
                            adapter.getProcessAlarm().setIsNeedSendClearAlarm(true);
                            adapter.getProcessAlarm().setIsNeedSendNewAlarm(false);
                        } else if (adapter.isNeedSendAdapterCollectExceptionClearAlarm()) {
                            // A clear is only sent if this flag shows the matching new event was
                            // sent earlier.
                            if (adapter.getProcessAlarm().isNeedSendClearAlarm()) {// 确保适配器采集设备状态异常的告警被发送过
                                InmsEvent inmsEvent = new InmsEvent(adapter.getProcessAlarm().getInmsClearAlarm()
                                        .toElement());
                                listener.onEvent(inmsEvent);
                                adapter.getProcessAlarm().setIsNeedSendClearAlarm(false);
                                adapter.getProcessAlarm().setIsNeedSendNewAlarm(true);
                            }
                        }
                        
                        // 处理OTA告警
                        if (!adapter.getOTAStatistic().isNeedStatistic()) {// 判断是否需要OTA统计
                            // Skips only the OTA part for this adapter; its collection-exception
                            // handling above has already run.
                            continue;
                        }
                        // Sending an OTA clear needs both the WAIT_FOR_SEND_CLEAR status and the
                        // clear-pending flag that the new-OTA branch sets. Either branch returns
                        // the status to MONITORING.
                        if (adapter.getOTAStatistic().getSendOTAFlag() == OTAlarmStatistic.WAIT_FOR_SEND_CLEAR
                                && adapter.getOTAlarm().isNeedSendClearOTAlarm()) {
                            InmsEvent clearOTAEvent = new InmsEvent(adapter.getOTAlarm().getClearOTAlarm()
                                    .toElement());
                            listener.onEvent(clearOTAEvent);
                            adapter.getOTAStatistic().setSendOTAFlag(OTAlarmStatistic.MONITORING);
                            adapter.getOTAlarm().setIsNeedSendClearOTAlarm(false);
                            // For the ottAlarm statistic of the current hour, the clear path
                            // passes 5 and the new path passes 1.
                            AlarmStatistics.getInstance().add(
                                    AlarmStatistics.getHour(System.currentTimeMillis()),
                                    AlarmStatistics.StatistType.ottAlarm, 5);
                        } else if (adapter.getOTAStatistic().getSendOTAFlag() == OTAlarmStatistic.WAIT_FOR_SEND_NEW) {
                            InmsEvent newOTAEvent = new InmsEvent(adapter.getOTAlarm().getNewOTAlarm()
                                    .toElement());
                            listener.onEvent(newOTAEvent);
                            adapter.getOTAStatistic().setSendOTAFlag(OTAlarmStatistic.MONITORING);
                            adapter.getOTAlarm().setIsNeedSendClearOTAlarm(true);
                            AlarmStatistics.getInstance().add(
                                    AlarmStatistics.getHour(System.currentTimeMillis()),
                                    AlarmStatistics.StatistType.ottAlarm, 1);
                        }
                    }
                    // An exception thrown during the pass skips this sleep; its handler below
                    // waits the same 10 seconds before the next pass.
                    sleep(10 * 1000);// 休息10秒后开始工作
                } catch (InterruptedException e) {
                    // An interrupted sleep is logged and the next pass begins without waiting.
                    msflog.error("线程休眠异常", e);
                } catch (Exception e) {
                    msflog.error("AdapterManager Exception", e);
                    try {
                        sleep(10 * 1000);
                    } catch (InterruptedException e1) {
                        msflog.error("线程休眠异常", e1);
                    }
                }
            }
        } catch (Exception ex) {
            // The outer handlers are reached only if something escapes the inner catches, such as
            // an Error thrown during a pass. After that, run returns and adapter monitoring stops.
            msflog.error("AdapterManager Exception", ex);
        } catch (Throwable th) {
            msflog.error("AdapterManager Throwable", th);
        }

    }
}
