/*
 * Adds related data, three insert-success flags and a resend counter to the alarm-plus-fault pair.
 * Success is derived from the flags rather than stored.
 */
package com.talrivex.agent.alarm.bean;

import java.util.List;

/**
 * 
 * 告警+故障
 */
public class UserAlarmObj extends AlarmObj {
	List relateDataList;
	boolean isInsertAlarmOK;
	boolean isInsertPcOK;
	boolean isInsertNTBaseAlarmOK;
	/**
	 * Starts at 0 and changes only through setReSendNum.
	 */
	int reSendNum = 0;
	boolean isOK = true;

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

	public boolean isInsertNTBaseAlarmOK() {
		return isInsertNTBaseAlarmOK;
	}

	public void setInsertNTBaseAlarmOK(boolean isInsertNTBaseAlarmOK) {
		this.isInsertNTBaseAlarmOK = isInsertNTBaseAlarmOK;
	}

	/**
	 * 得到重发次数
	 */
	public int getReSendNum() {
		return reSendNum;
	}

	public void setReSendNum(int reSendNum) {
		this.reSendNum = reSendNum;
	}

	/**
	 * For example, if the alarm and the fault were inserted but the base alarm was not, the result
	 * is false. The isOK field is not read here.
	 */
	public boolean isOK() {
		// 告警、基础告警、故障都插入成功才返回true
		return isInsertAlarmOK && isInsertNTBaseAlarmOK && isInsertPcOK;
	}
}
