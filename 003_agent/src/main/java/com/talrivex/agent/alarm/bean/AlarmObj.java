package com.talrivex.agent.alarm.bean;

import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;

import java.util.Map;

/**
   用来保存发送的告警通知、告警以及问题原因当前的情况。
*/
@SuppressWarnings({"unchecked", "rawtypes"})
public class AlarmObj {
	
	// Null until setNmalarm is called; each getter returns whatever was last set.
	private NMAlarm nmalarm = null;
	// Defaults to false until set.
	private boolean isNeedInsertAlarm;
	
	/*problemCause*/
	private ProblemCause pc = null;
	// Defaults to 0 until setPcState is called.
	private int pcState;
	
	private String moiId;
	private String otherInfo;
	/*生存期*/
	long lifeCycle = System.currentTimeMillis();
	// Raw map, so the key and value types are not checked; the unchecked and rawtypes warnings are
	// suppressed on the class for this.
	private Map addInfoMap;
	
	/**
	 * @return the isNeedInsertAlarm
	 */
	public boolean isNeedInsertAlarm() {
		return isNeedInsertAlarm;
	}
	/**
	 * @param isNeedInsertAlarm the isNeedInsertAlarm to set
	 */
	public void setNeedInsertAlarm(boolean isNeedInsertAlarm) {
		this.isNeedInsertAlarm = isNeedInsertAlarm;
	}
	/**
	 * @return the nmalarm
	 */
	public NMAlarm getNmalarm() {
		return nmalarm;
	}
	/**
	 * @param nmalarm the nmalarm to set
	 */
	public void setNmalarm(NMAlarm nmalarm) {
		this.nmalarm = nmalarm;
	}
	/**
	 * @return the pc
	 */
	public ProblemCause getPc() {
		return pc;
	}
	/**
	 * @param pc the pc to set
	 */
	public void setPc(ProblemCause pc) {
		this.pc = pc;
	}
	/**
	 * @return the pcState
	 */
	public int getPcState() {
		return pcState;
	}
	/**
	 * @param pcState the pcState to set
	 */
	public void setPcState(int pcState) {
		this.pcState = pcState;
	}
	/**
	 * @return the moiId
	 */
	public String getMoiId() {
		return moiId;
	}
	/**
	 * @param moiId the moiId to set
	 */
	public void setMoiId(String moiId) {
		this.moiId = moiId;
	}
	/**
	 * @return the otherInfo
	 */
	public String getOtherInfo() {
		return otherInfo;
	}
	/**
	 * @param otherInfo the otherInfo to set
	 */
	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}
	public long getLifeCycle() {
		return lifeCycle;
	}
	public Map getAddInfoMap() {
		return addInfoMap;
	}
	public void setLifeCycle(long lifeCycle) {
		this.lifeCycle = lifeCycle;
	}
	public void setAddInfoMap(Map addInfoMap) {
		this.addInfoMap = addInfoMap;
	}
}
