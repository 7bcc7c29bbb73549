/*
 * Extends the alarm-plus-fault pair with a fault id, an alarm key, a cache index and a mapping
 * timestamp, for alarms awaiting processing.
 */
package com.talrivex.agent.alarm.bean;

import java.util.List;

/**
 * 
 * 待处理的告警+故障
 */
public class DealAlarmObj extends AlarmObj {

	/**
	 * 网元对应的故障唯一id
	 */
	private long pcId;
	/**
	 * 当前告警对应的key，此key在当前算法下必须唯一
	 */
	private String alarmKey;
	/**
	 * 当是为最老告警插入指定位置时用来记录最老告警在当前缓存内的下标，方便移除用
	 */
	private int index;
	/**
	 * 映射网元到的时间
	 */
	private long insertTime;

	public long getPcId() {
		return pcId;
	}

	public void setPcId(long pcId) {
		this.pcId = pcId;
	}

	public String getAlarmKey() {
		return alarmKey;
	}

	public void setAlarmKey(String alarmKey) {
		this.alarmKey = alarmKey;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	/**
	 * Has an empty body, so the list is left unchanged.
	 */
	public static void insertAlarmKeyAscend(DealAlarmObj alarmObj, List aList) {
	}

	/**
	 * Returns -1 for every key and list.
	 */
	public static int getObjbyAlarmKey(String alarmKey, List sList) {
		return -1;
	}

}
