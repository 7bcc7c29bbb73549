/*
 * Carries one classified incoming event: a short type code that matches a constant in the nested
 * InmsClassEventType, plus an optional alarm, managed object and element list that are filled
 * through plain setters. NotifyEventListener creates it while parsing an event and reads the type
 * and alarm back out.
 */
package com.talrivex.agent.alarm.collect;

import com.talrivex.common.NMObjectInstance;
import com.talrivex.common.alarm.NMAlarm;

public class InmsClassEvent {

	protected short eventType;
	protected java.util.LinkedList EleList;
	protected NMAlarm AlarmInstance;
	protected NMObjectInstance MobjectInstance;

	/**
	 * Starts with type 0, the Unknown code, and every reference field left null until a setter
	 * fills it.
	 */
	public InmsClassEvent() {
		this((short) 0);
	}

	public InmsClassEvent(short eType) {
		eventType = eType;
	}


	public void seteventType(short eType) {
		eventType = eType;
	}

	public short geteventType() {
		return eventType;
	}

	public java.util.LinkedList getEleList() {
		return EleList;
	}
	public void setEleList(java.util.LinkedList elelist) {
		EleList = elelist;
	}

	public NMAlarm getAlarmInstance() {
		return AlarmInstance;
	}
	public void setAlarmInstance(NMAlarm alarm) {
		AlarmInstance = alarm;
	}

	public NMObjectInstance getMobjectInstance() {
		return MobjectInstance;
	}
	public void setMobjectInstance(NMObjectInstance moInstance) {
		MobjectInstance = moInstance;
	}

	/**
	 * NotifyEventListener tests the type against the literals 1 and 3 rather than these names, so
	 * these values must not change.
	 */
	public class InmsClassEventType {
		public  static final short Unknown 			= 0;
		public  static final short Alarm_Class 		= 1;
		public  static final short Traffic_Class 		= 2;
		public  static final short Config_Class 		= 3;
	}
}
