/*
 * Adds a related-data list and two flags to the alarm-plus-fault pair, recording whether the alarm
 * insert and the fault insert succeeded. Both flags start false.
 */
package com.talrivex.agent.alarm.bean;

import java.util.List;

/**
 * 
 * 告警+故障
 */
public class InmsAlarmObj extends AlarmObj {
	List relateDataList;
	boolean isInsertAlarmOK;
	boolean isInsertPcOK;

	public List getRelateDataList() {
		return relateDataList;
	}

	public void setRelateDataList(List relateDataList) {
		this.relateDataList = relateDataList;
	}

	public boolean isInsertAlarmOK() {
		return isInsertAlarmOK;
	}

	public void setInsertAlarmOK(boolean isInsertAlarmOK) {
		this.isInsertAlarmOK = isInsertAlarmOK;
	}

	public boolean isInsertPcOK() {
		return isInsertPcOK;
	}

	public void setInsertPcOK(boolean isInsertPcOK) {
		this.isInsertPcOK = isInsertPcOK;
	}

}
