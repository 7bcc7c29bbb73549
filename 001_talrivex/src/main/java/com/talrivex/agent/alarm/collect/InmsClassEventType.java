/*
 * Short codes for the event kinds that InmsClassEvent.eventType holds.
 */
package com.talrivex.agent.alarm.collect;

/**
 * 事件类型定义
 */
public class InmsClassEventType {

	public static final short Unknown = 0;
	public static final short Alarm_Class = 1;
	public static final short Traffic_Class = 2;
	public static final short Config_Class = 3;

}
