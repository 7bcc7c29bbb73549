/*
 * Bounded alarm queue: a LinkedList capped at maxNum, default 1000, plus two lock objects that
 * callers synchronize on for enqueue and dequeue; the list itself is never locked here.
 */
package com.talrivex.agent.alarm.bean;

import java.util.LinkedList;
import java.util.List;

/**
 * 告警对象辅助对象（队列容器）
 */
public class AlarmObjList {

	//告警对象列表
	private List alarmList = new LinkedList();

	//告警队列允许最大值
	private int maxNum = 1000;


	//不允许同时入队列的队列锁
	private byte[] inLock = new byte[0];
	
	//不允许同时出队列的队列锁
	private byte[] outLock = new byte[0];


	
	public AlarmObjList( ) {}

	public AlarmObjList(int maxNum) {
		this.maxNum = maxNum;
	}

	/**
	 * Reports full once size reaches maxNum, e.g. 1000 entries with the default cap gives false.
	 */
	public boolean isNeedInList() {

		if ((alarmList.size() >= maxNum)) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isNeedOutList() {

		if (alarmList.size() > 0) {
			return true;
		} else {
			return false;
		}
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

	
	
	
	
	
}
