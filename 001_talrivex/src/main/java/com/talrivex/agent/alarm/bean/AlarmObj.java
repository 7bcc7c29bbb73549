/*
 * Pairs a standard alarm with its fault (ProblemCause) and carries the fault state, a fault id for
 * updates, an insert flag, extra text, an additional-info map and a creation timestamp. Identity
 * comes from the fault alone. equals and hashCode both build the same Agent.getAlarmKey string
 * from the fault's object instance, probable cause, specific problems and nms name. Two objects
 * with different alarms but matching fault keys are therefore equal. An object without a fault
 * equals only itself.
 */
package com.talrivex.agent.alarm.bean;

import com.talrivex.agent.Agent;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;

import java.util.Map;

/**
 * 
 * 告警+故障
 */
public class AlarmObj {
	/**
	 * 标准告警
	 */
	private NMAlarm nmalarm = null;
	/**
	 * 是否需要插入告警
	 */
	private boolean isNeedInsertAlarm;
	/**
	 * 标准故障
	 */
	private ProblemCause pc = null;
	/**
	 * 告警+故障状态
	 */
	private int pcState;
	/**
	 * 用于需要更新故障时指定故障id
	 */
	private String moiId;

	/**
	 * 创建该对象的时间
	 */
	long lifeCycle = System.currentTimeMillis();
	/**
	 * Raw map of extra attributes; set and read only through the accessors below.
	 */
	private Map addInfoMap;

	/**
	 * 是否需要插入告警
	 */
	public boolean isNeedInsertAlarm() {
		return isNeedInsertAlarm;
	}

	public void setNeedInsertAlarm(boolean isNeedInsertAlarm) {
		this.isNeedInsertAlarm = isNeedInsertAlarm;
	}

	public NMAlarm getNmalarm() {
		return nmalarm;
	}

	public void setNmalarm(NMAlarm nmalarm) {
		this.nmalarm = nmalarm;
	}

	public ProblemCause getPc() {
		return pc;
	}

	public void setPc(ProblemCause pc) {
		this.pc = pc;
	}

	public int getPcState() {
		return pcState;
	}

	public void setPcState(int pcState) {
		this.pcState = pcState;
	}

	public String getMoiId() {
		return moiId;
	}

	public void setMoiId(String moiId) {
		this.moiId = moiId;
	}

	private String otherInfo;

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}

	public long getLifeCycle() {
		return lifeCycle;
	}

	public Map getAddInfoMap() {
		return addInfoMap;
	}

	/**
	 * Overwrites the creation timestamp that was captured at construction, in milliseconds.
	 */
	public void setLifeCycle(long lifeCycle) {
		this.lifeCycle = lifeCycle;
	}

	public void setAddInfoMap(Map addInfoMap) {
		this.addInfoMap = addInfoMap;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final AlarmObj other = (AlarmObj) obj;
		// If either side has no fault, execution falls through to false, so only the same-instance
		// check above can match such objects.
		if (pc != null && other.pc != null) {
			String curMD5 = Agent.getAlarmKey(
					pc.getNMObjectInstance().toString(), pc
							.getproblemCause().getProbableCause(), pc
							.getspecificProblems(), pc.getNmsname());
			String oldMD5 = Agent.getAlarmKey(other.pc
					.getNMObjectInstance().toString(), other.pc
					.getproblemCause().getProbableCause(), other.pc
					.getspecificProblems(), other.pc.getNmsname());
			if (curMD5.equals(oldMD5)) {
				return true;
			}
		}
		return false;

	}

	@Override
	public int hashCode() {
		// Without a fault, equals matches only this instance, so the identity hash stays
		// consistent with it. Setting or changing pc changes the hash, so pc must not change while
		// the object sits in a hash-based collection.
		if (pc == null)
			return System.identityHashCode(this);
		// Same key as equals, so equal objects share a hash code.
		return Agent.getAlarmKey(pc.getNMObjectInstance().toString(), pc
				.getproblemCause().getProbableCause(), pc
				.getspecificProblems(), pc.getNmsname()).hashCode();
	}

}
