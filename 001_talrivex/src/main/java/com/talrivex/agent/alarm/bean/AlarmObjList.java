/*
 * Holds a LinkedList of alarm objects capped by maxNum, which defaults to 1000. It also exposes
 * two empty byte arrays for producers and consumers to use as monitors. The class takes no locks
 * itself, so callers must synchronize around the checks and the list.
 */
package com.talrivex.agent.alarm.bean;

import java.util.LinkedList;
import java.util.List;

public class AlarmObjList {

	public AlarmObjList(){}
	public AlarmObjList(int maxNum){
	    this.maxNum = maxNum;	
	}
	
	/**
	 * Only constructs an instance and discards it.
	 */
	public static void main(String[] args) {
        new  AlarmObjList();
          
	}
	/**
	 * 
	 * @Description : 是否需要插入
	 * @return boolean
	 */
	public boolean isNeedInList(){
		// The cap is inclusive: with maxNum 1000, a list holding 1000 items reports no room.
		if(alarmList.size() >= maxNum) return false;
		return true;
	}
	
	/**
	 * 
	 * @Description : 是否需要取出处理
	 * @return boolean
	 */
	public boolean isNeedOutList(){
		if(alarmList.size() > 0) return true;
		return false;
	}
		
	public List getAlarmList() {
		return alarmList;
	}
	public byte[] getInLock() {
		return inLock;
	}
	public int getMaxNum() {
		return maxNum;
	}
	public byte[] getOutLock() {
		return outLock;
	}
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}
	/**
	 * 实际告警对象数据
	 */
	private List alarmList = new LinkedList();
	/**
	 * 最大可插入个数
	 */
	private int maxNum = 1000;
	/**
	 * 插入锁
	 */
	private byte[] inLock = new byte[0];
	/**
	 * 取出锁
	 */
	private byte[] outLock = new byte[0];
	
}
