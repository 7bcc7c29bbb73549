/*
 * Extends AlarmObj with state kept per alarm: a list of related data, the key the alarm is filed
 * under, three insert-success flags and resend controls. All fields are plain get/set pairs with
 * no checks.
 */
package com.talrivex.agent.alarm.bean;

import java.util.List;

public class UserAlarmObj extends AlarmObj{
	
	/**
	 * Not private, so other classes in the package can use these fields directly without the
	 * accessors.
	 */
	List relateDataList;
	boolean isInsertAlarmOK;
	boolean isInsertPcOK;
	boolean isInsertNTBaseAlarmOK;
	/**
	 * An instance starts with reSendNum at 0, reSend true and all three insert flags false.
	 */
	int reSendNum = 0;
	boolean reSend = true;
	private String alarmKey;
	
	public String getAlarmKey() {
		return alarmKey;
	}
	public void setAlarmKey(String alarmKey) {
		this.alarmKey = alarmKey;
	}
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
	public int getReSendNum() {
		return reSendNum;
	}
	public void setReSendNum(int reSendNum) {
		this.reSendNum = reSendNum;
	}
	public boolean isReSend() {
		return reSend;
	}
	public void setReSend(boolean reSend) {
		this.reSend = reSend;
	}
	
}
