/*
 * Feeds alarm add and remove events into the shared AlarmStatistics hourly counters, each counted
 * under the hour of the alarm's insert time and its perceived severity. add first makes sure the
 * alarm has an insert time: it takes it from the ALM_INSERT_TIME attribute or stamps the current
 * server time into both the attribute map and the alarm, so a later remove of the same alarm
 * resolves to the same hour. Both methods skip the same excluded alarms. getTime falls back to the
 * current time when the stored string is empty or not in yyyy-MM-dd HH:mm:ss form.
 */
package com.talrivex.agent.statistic;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMAttributes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.slf4j.Logger;

public class AgentStatistics {
	private static Logger mstlog=LogsMgr.MST_LOG;
	
	/**
	 * The insert time is only filled when missing; an alarm that already has one keeps it, so a
	 * repeated add counts in the original hour.
	 */
	public static void add(NMAlarm alarm,AlarmStatistics.StatistType type){
		//系统自身监控的告警以及网元类型为3201的告警不进行统计
		if("系统自身监控".equals(alarm.getNmsname()) || alarm.getNeType() == 3201){
			return;
		}
		//把ALM_INSERT_TIME的值放入到NMAlarm的almInsertTime中
		if(alarm.getAlmInsertTime() == null || "".equals(alarm.getAlmInsertTime())){
			// Any failure reading the attribute map, such as a null monitored-attributes object,
			// or casting a non-String value drops into the catch, which stamps the server time
			// instead.
			try{
				Object almInsertTime=alarm.getMonitoredAttributes().getAttributes().get("ALM_INSERT_TIME");
				if(almInsertTime==null){//不包含该字段，取服务器时间
					Date sysTime=new Date();
					//把系统时间放入到NMAlarm的almInsertTime中
					setAlarmInsertTime(alarm,sysTime);
				}else{
					alarm.setAlmInsertTime((String)almInsertTime);
				}
			}catch(Exception e){
				Date sysTime=new Date();
				//把系统时间放入到NMAlarm的almInsertTime中
				setAlarmInsertTime(alarm,sysTime);
			}
		}
		//加入到统计管理中
		AlarmStatistics.getInstance().add(AlarmStatistics.getHour(getTime(alarm.getAlmInsertTime())),type,alarm.getPerceivedSeverity().getSeverity());
	}
	/**
	 * 
	 * <p>Description: 从统计管理中删除告警</p>
	 * @param alarm
	 * @param type
	 *
	 */
	public static void remove(NMAlarm alarm,AlarmStatistics.StatistType type){
		// Uses the same exclusion as add, so an excluded alarm is neither added nor removed and
		// the counts stay balanced.
		if("系统自身监控".equals(alarm.getNmsname()) || alarm.getNeType() == 3201){
			return;
		}
		//直接从放入到统计管理的小时容器中删除
		AlarmStatistics.getInstance().remove(AlarmStatistics.getHour(getTime(alarm.getAlmInsertTime())),type,alarm.getPerceivedSeverity().getSeverity());
	}
	// 时间要求是yyyy-MM-dd HH:mm:ss格式的
	private static long getTime(String ymdHmsDate) {
		// SimpleDateFormat is not thread-safe, so a fresh one per call avoids sharing it between
		// callers of this static method.
		SimpleDateFormat sdfYmdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date almInsertTime = new Date();
		
		if(ymdHmsDate != null && !"".equals(ymdHmsDate)){
			try {
				almInsertTime = sdfYmdHms.parse(ymdHmsDate);
			} catch (Exception e) {
				//解析异常时，直接使用系统当前时间
				mstlog.error("告警统计异常：扩展字段 ALM_INSERT_TIME 配置的日期值异常:[" + ymdHmsDate + "],（要求为yyyy-MM-dd HH:mm:ss格式）," + 
			                 "替换为系统当前时间", e);
			}
		}
		return almInsertTime.getTime();
	}
	/**
	 * Missing attribute containers are created before writing, so the formatted time lands in both
	 * the ALM_INSERT_TIME attribute and the alarm field and later reads of either agree.
	 */
	private static void setAlarmInsertTime(NMAlarm alarm,Date insertTime){
		if(alarm.getMonitoredAttributes() == null){
			alarm.setMonitoredAttributes(new NMAttributes());
			alarm.getMonitoredAttributes().setAttributes(new Hashtable<String, Object>());
		}else if(alarm.getMonitoredAttributes().getAttributes() == null){
			alarm.getMonitoredAttributes().setAttributes(new Hashtable<String, Object>());
		}
		SimpleDateFormat sdfYmdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String almInsertTime = sdfYmdHms.format(insertTime);
		alarm.getMonitoredAttributes().getAttributes().put("ALM_INSERT_TIME", almInsertTime);
		alarm.setAlmInsertTime(almInsertTime);
	}
}
