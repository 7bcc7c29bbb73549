/*
 * Tracks, for one adapter name, runs of consecutive OT alarms and of normal alarms and turns a
 * long enough run into a pending send state. Each OT alarm also bumps the hourly otAlarm counter
 * and resets the normal run; after otAlarmThreshold consecutive OT alarms the flag becomes
 * WAIT_FOR_SEND_NEW, and the mirror run of normal alarms sets WAIT_FOR_SEND_CLEAR. Counters and
 * flag change under a private lock, and after setNotNeedStatistic both add methods do nothing.
 */
package com.talrivex.agent.statistic;

import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.agent.config.AgentConfig;

public class OTAlarmStatistic {
	private String nmsname;//api名
	private volatile boolean isNeedStatistic;
	private volatile int otAlarmCnt;//连续合法OT告警数
	private volatile int normalAlarmCnt;//普通告警数
	private int otAlarmThreshold;//合法OT阀值
	/**
	 * A one-byte array used only as the monitor guarding the counters, the flag and the statistic
	 * switch.
	 */
	private byte[] lock;
	private int sendOTAFlag;
	
	public final static int MONITORING=0;//状态：监视中
	public final static int WAIT_FOR_SEND_NEW=1;//状态：待发通信恢复告警(要求新增OT)
	public final static int WAIT_FOR_SEND_CLEAR=2;//状态：待发通信恢复告警(要求清除OT)
	
	
	public OTAlarmStatistic(String nmsname) {
		super();
		this.nmsname = nmsname;
		this.isNeedStatistic=true;
		otAlarmCnt=0;
		normalAlarmCnt=0;
		otAlarmThreshold=AgentConfig.getInstn().getMaxOTAThreshold();
		lock = new byte[1];
		this.sendOTAFlag = MONITORING;
	}
	public void addOTA(byte alarmLevel){
		if(!isNeedStatistic){
			return;
		}
		synchronized(lock)
		{
			AlarmStatistics.getInstance().add(AlarmStatistics.getHour(System.currentTimeMillis()),AlarmStatistics.StatistType.otAlarm,alarmLevel);
			otAlarmCnt++;
			normalAlarmCnt=0;
			// With a threshold of 3, three OT alarms in a row set the flag and restart the count;
			// a normal alarm in between resets it to 0.
			if(otAlarmCnt>=otAlarmThreshold){
				otAlarmCnt = 0;
				sendOTAFlag = WAIT_FOR_SEND_NEW;
			}
		}
	}
	public void addNormalAlarm(){
		if(!isNeedStatistic){
			return;
		}
		synchronized(lock)
		{
			normalAlarmCnt++;
			otAlarmCnt=0;
			if(normalAlarmCnt>=otAlarmThreshold){
				normalAlarmCnt = 0;
				sendOTAFlag = WAIT_FOR_SEND_CLEAR;
			}
		}
	}
	public String getNmsname() {
		return nmsname;
	}
	public int getOTAlarmCnt()
	{
		return otAlarmCnt;
	}
	public void setNotNeedStatistic(){
		synchronized(lock)
		{
			this.isNeedStatistic=false;
		}
	}
	public boolean isNeedStatistic() {
		return isNeedStatistic;
	}
	public int getSendOTAFlag() {
		return sendOTAFlag;
	}
	public void setSendOTAFlag(int sendOTAFlag) {
		synchronized(lock)
		{
			this.sendOTAFlag = sendOTAFlag;
		}
	}
}
