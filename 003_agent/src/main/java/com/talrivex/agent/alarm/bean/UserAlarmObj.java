/*
 * Extends the alarm holder with per-alarm sync bookkeeping: a list of related data, three success
 * flags and a resend counter. Every member is a plain field accessor, with no logic linking them.
 */
package com.talrivex.agent.alarm.bean;

import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class UserAlarmObj extends AlarmObj{
	 // The fields are package-private, so classes in this package can read and write them without
	 // going through the accessors.
	 List relateDataList;   //告警对应的一组VpnId
	 boolean isInsertAlarmOK; //告警同步是否成功
	 boolean isInsertPcOK;	//问题原因同步是否成功
	 boolean isInsertNTBaseAlarmOK; //同步kn_base是否成功
	 
	 // Nothing here increments it, so the count changes only through setReSendNum.
	 int reSendNum = 0; //重发次数：用于告警库操作重发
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
	
}
