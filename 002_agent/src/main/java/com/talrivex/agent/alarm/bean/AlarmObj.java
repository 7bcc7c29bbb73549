/*
 * Holds one alarm's data for the agent: the NMAlarm, its ProblemCause with a state code, instance
 * id, extra info, first and last exception times, a lifecycle stamp and a database-insert flag.
 * Equality and hashing both come from one key string built by AlarmIdentity.getAlarmKey from the
 * ProblemCause, so hash-based collections treat alarms with the same key as one entry. The rest is
 * plain getters and setters with no checks.
 */
package com.talrivex.agent.alarm.bean;

import com.talrivex.agent.common.AlarmIdentity;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;

import java.util.Map;

public class AlarmObj {

	
	private NMAlarm nmalarm = null;
	
	/**
	 * 此告警是否插入数据库
	 */
	private boolean isNeedInsertAlarm;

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
	
	
	/**
	* pc,用于析构告警id
	*/
	private ProblemCause pc = null;
	
	
	
	public ProblemCause getPc() {
		return pc;
	}

	public void setPc(ProblemCause pc) {
		this.pc = pc;
	}

	private int pcState;

	public int getPcState() {
		return pcState;
	}

	public void setPcState(int pcState) {
		this.pcState = pcState;
	}
	

	/**
	 * 此告警 实例机器登录标识
	 */
	private String moiId;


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
	
	/**
	 * 存活周期标识
	 */
	long lifeCycle = System.currentTimeMillis();


	/**
	 * lifeCycle starts as the construction time in milliseconds and changes only through
	 * setLifeCycle.
	 */
	public long getLifeCycle() {
		return lifeCycle;
	}

	
	

	public void setLifeCycle(long lifeCycle) {
		this.lifeCycle = lifeCycle;
	}

	
	
// 此告警的末次异常时间	
	private long lastExceptionTime;


	public long getLastExceptionTime() {
		return lastExceptionTime;
	}

	public void setLastExceptionTime(long lastExceptionTime) {
		this.lastExceptionTime = lastExceptionTime;
	}

//	此告警的首次异常时间
	private long bgnExceptionTime;
	

	
	public long getBgnExceptionTime() {
		return bgnExceptionTime;
	}

	public void setBgnExceptionTime(long bgnExceptionTime) {
		this.bgnExceptionTime = bgnExceptionTime;
	}

//	此告警的额外信息
	private Map addInfoMap;

	/**
	 * The stored map is returned as is, so changes made by a caller show up in this object.
	 */
	public Map getAddInfoMap() {
		return addInfoMap;
	}

	public void setAddInfoMap(Map addInfoMap) {
		this.addInfoMap = addInfoMap;
	}

	@Override
	public boolean equals(Object obj) {
		// This identity check comes first, so an object whose pc is null still equals itself.
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AlarmObj other = (AlarmObj) obj;
		// Both sides need a ProblemCause; if either pc is null the objects are unequal even when
		// every other field matches.
		if (pc != null && other.pc != null) {
			// The key combines the object instance's string form, probable cause, real specific
			// problems, extra info, emssn, nmsname and domainid, so pc's object instance and
			// problem cause must be non-null or a NullPointerException is thrown.
			String curMD5 = AlarmIdentity.getAlarmKey(pc.getNMObjectInstance()
					.toString(), pc.getproblemCause().getProbableCause(), pc
					.getRealSpecificProblems(), pc
					.getSpOtherInfo(), pc.getEmssn(), pc.getNmsname(),pc.getDomainid());
			String oldMD5 = AlarmIdentity.getAlarmKey(other.pc
					.getNMObjectInstance().toString(), other.pc
					.getproblemCause().getProbableCause(), other.pc
					.getRealSpecificProblems(), other.pc
					.getSpOtherInfo(), other.pc.getEmssn(), other.pc.getNmsname(),other.pc.getDomainid());
			// Only the derived keys are compared; fields outside pc, such as the times or moiId,
			// never affect equality.
			if (curMD5.equals(oldMD5)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Objects without pc are equal only to themselves, so the identity hash keeps hashCode
		// consistent with equals.
		if (pc == null) {
			return System.identityHashCode(this);
		}
		// Same key as equals, so equal alarms share a hash code.
		String curMD5 = AlarmIdentity.getAlarmKey(pc.getNMObjectInstance()
				.toString(), pc.getproblemCause().getProbableCause(), pc
				.getRealSpecificProblems(), pc
				.getSpOtherInfo(), pc.getEmssn(), pc.getNmsname(),pc.getDomainid());
		return curMD5.hashCode();
	}



	
	
	
	
	
}
