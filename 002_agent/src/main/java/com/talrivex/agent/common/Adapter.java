/*
 * Holds one adapter's configuration and receive-time state, and decides when to raise or clear the
 * alarm that the adapter has stopped receiving. The modifyAdapterUpdateTime overloads that take
 * arguments move both timestamps when an incoming alarm belongs to this adapter. The no-argument
 * overload moves only expLastUpdateTime. The two isNeedSend checks compare these timestamps
 * against the threshold in minutes.
 */
package com.talrivex.agent.common;

import com.talrivex.agent.monitor.selfAlarm.OTAlarm;
import com.talrivex.agent.monitor.selfAlarm.ProcessAlarm;
import com.talrivex.agent.statistic.OTAlarmStatistic;
import com.talrivex.agent.statistic.OTAlarmStatisticMgr;
import com.talrivex.common.SynAlarmInterface;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 
 * 保存NMS的信息
 *
 */
public class Adapter {

	private String adapterName = null;

	private LinkedList devTypeList = null;

	//适配器类型
	private int adapterType = 0;

	/**
	 * lastUpdateTime marks the last alarm received for this adapter and drives the clear check.
	 * expLastUpdateTime also moves when no alarm arrived and drives the fault check. Both start at
	 * construction time.
	 */
	private long lastUpdateTime = new Date().getTime();
	private long expLastUpdateTime = new Date().getTime();
	private SynAlarmInterface synAdapter = null;

	private int threshold = 0;
	private ProcessAlarm processAlarm = null;
	private OTAlarm otAlarm = null; 
	
	private OTAlarmStatistic otaStatistic;
	
	/**
	 * 构造函数
	 * @param adapterName 适配器名称
	 * @param threshold 阀值
	 * @param devType
	 */
	public Adapter(String adapterName, int threshold, int devType) {
		this.adapterName = adapterName;
		
		this.otaStatistic = OTAlarmStatisticMgr.getInstn()
			.getOTAlarmStatistic(adapterName);
		
		this.threshold = threshold;

		processAlarm = new ProcessAlarm(adapterName, threshold, devType);
		otAlarm = new OTAlarm(adapterName, devType);
	}
	
	/**
	 * 获得流程告警对象
	 * @return ProcessAlarm
	 */
	public ProcessAlarm getProcessAlarm() {
		return processAlarm;
	}
	
	/**
	 * 获得OT监控对象
	 * @return OTAlarm
	 */
	public OTAlarm getOTAlarm() {
		return this.otAlarm;
	}
	
	/**
	 * 获得适配器对应的OT告警统计对象
	 * @return OTAlarmStatistic
	 */
	public OTAlarmStatistic getOTAStatistic() {
		return this.otaStatistic;
	}
	
	/**
	 * 获取SynAlarmInterface的引用
	 * 
	 * @return
	 */
	public synchronized SynAlarmInterface getSynAdapter() {
		return synAdapter;
	}

	public void setSynAdapter(SynAlarmInterface synAdapter) {
		this.synAdapter = synAdapter;
	}
	
	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
		// Keeps the process alarm's threshold in step with this one.
		if (processAlarm != null) {
			this.processAlarm.setSpecificProblems(threshold);
		}
	}

	/**
	 * 根据适配器互斥配置构造设备类型向量
	 * 
	 * @param devTypes
	 */
	public void setDevTypes(String devTypes) {

		// Each entry is trimmed, so "101, 102" yields "101" and "102"; int device types are later
		// compared as strings against these entries.
		StringTokenizer st = new StringTokenizer(devTypes, ",");
		devTypeList = new LinkedList();

		while (st.hasMoreTokens()) {
			devTypeList.add(st.nextToken().trim());
		}
	}

	public List getDevTypes() {
		return this.devTypeList;
	}
	
	public int getAdapterType() {
		return this.adapterType;
	}

	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}
	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public String getAdapterName() {
		return adapterName;
	}

	public boolean isDevTypeInAdapter(String devType) {
		boolean rt = false;
		// Before setDevTypes is called the list is null and the result is false.
		if (devTypeList != null) {
			int dtlSize = devTypeList.size();
			for (int i = 0; i < dtlSize; ++i) {
				if (((String) devTypeList.get(i)).equals(devType)) {
					rt = true;
				}
			}
		}
		return rt;
	}

	/**
	 * 根据告警更新最后接收时间
	 * 
	 * @param nmsName
	 *            告警接口系统名称
	 * @param devType
	 */
	public void modifyAdapterUpdateTime(String nmsName, int devType) {
		//接收的告警类型为适配器的配置的设备类型则更新
		if (devTypeList != null && devTypeList.contains(devType + "")
				&& !"\u7cfb\u7edf\u81ea\u8eab\u76d1\u63a7".equals(nmsName)) {
			// Both times are refreshed when the device type is one of this adapter's types, or
			// when the source name equals the adapter name. In either case, a source name equal to
			// the fixed literal in the condition is excluded.
			lastUpdateTime = new Date().getTime();
			expLastUpdateTime = lastUpdateTime;
		} else if (nmsName != null && nmsName.trim().equals(this.adapterName)
				&& !"\u7cfb\u7edf\u81ea\u8eab\u76d1\u63a7".equals(nmsName)) {
			lastUpdateTime = new Date().getTime();
			expLastUpdateTime = lastUpdateTime;
		}

	}

	/**
	 * 根据告警更新最后接收时间
	 * 
	 * @param adapterName
	 * @param devType
	 * @param nmsName
	 *            告警接口系统名称
	 */
	public void modifyAdapterUpdateTime(String adapterName, int devType,
			String nmsName) {
		// Only alarms reported under this adapter's name count. Unlike the two-argument overload,
		// matching by source name is skipped when devType is 3201.
		if (adapterName.equals(this.adapterName)) {
			//接收的告警类型为适配器的配置的设备类型则更新
			if (devTypeList != null && devTypeList.contains(devType + "")
					&& !"\u7cfb\u7edf\u81ea\u8eab\u76d1\u63a7".equals(nmsName)) {
				lastUpdateTime = new Date().getTime();
				expLastUpdateTime = lastUpdateTime;
			} else if (devType != 3201 && nmsName != null
					&& nmsName.trim().equals(this.adapterName)
					&& !"\u7cfb\u7edf\u81ea\u8eab\u76d1\u63a7".equals(nmsName)) {
				lastUpdateTime = new Date().getTime();
				expLastUpdateTime = lastUpdateTime;
			}
		}
	}

	public void setLastUpdateTime(long time) {
		this.lastUpdateTime = time;
		this.expLastUpdateTime = lastUpdateTime;
	}

	/**
	 * 未接收告警，更新expLastUpdateTime
	 */
	public void modifyAdapterUpdateTime() {
		// Moving only expLastUpdateTime delays the next fault decision by a full threshold period
		// without making the clear check true.
		this.expLastUpdateTime = new Date().getTime();
	}

	/**
	 * 比较是否生成适配器接收告警发生故障告警
	 * 
	 * @return rt 比较生成适配器接收告警发生故障告警
	 */
	public boolean isNeedSendAdapterCollectExceptionAlarm() {
		boolean rt = false;

		// True once threshold minutes have passed since expLastUpdateTime. With threshold 5 the
		// limit is 300000 ms; with threshold 0 it is always true.
		if ((new Date().getTime() - expLastUpdateTime) >= (threshold * 60 * 1000)) {
			rt = true;
		}
		return rt;
	}

	/**
	 * 比较是否生成适配器接收告警恢复故障告警
	 * 
	 * @return rt 比较是否生成适配器接收告警恢复故障告警
	 */
	public boolean isNeedSendAdapterCollectExceptionClearAlarm() {

		boolean rt = false;
		// True while the last real receipt is within threshold minutes; with threshold 0 it is
		// never true.
		if ((new Date().getTime() - lastUpdateTime) < (threshold * 60 * 1000)) {
			rt = true;
		}

		return rt;
	}

}
