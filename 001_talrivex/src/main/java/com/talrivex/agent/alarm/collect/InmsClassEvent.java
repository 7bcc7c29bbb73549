/*
 * Carries one converted event: a short type code taken from InmsClassEventType, an element list,
 * an alarm and a managed-object instance. NotifyEventListener reads the type and the alarm.
 */
package com.talrivex.agent.alarm.collect;

import com.talrivex.common.NMObjectInstance;
import com.talrivex.common.alarm.NMAlarm;

import java.util.LinkedList;

public class InmsClassEvent {

	// Default constructor
	public InmsClassEvent() {
		// Type 0 matches InmsClassEventType.Unknown.
		this((short) 0);
	}

	public InmsClassEvent(short EventType) {
		eventType = EventType;
	}

	public void seteventType(short EventType) {
		eventType = EventType;
	}

	public short geteventType() {
		return eventType;
	}

	public LinkedList getEleList() {
		return EleList;
	}

	public void setEleList(LinkedList elelist) {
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

	protected short eventType;
	protected LinkedList EleList;
	protected NMAlarm AlarmInstance;
	protected NMObjectInstance MobjectInstance;

}
