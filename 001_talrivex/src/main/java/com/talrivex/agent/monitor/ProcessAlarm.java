/*
 * Builds and holds the two NMAlarm messages that report an adapter as silent, a new alarm and its
 * clear, plus flags that record which of the two is due. Both share neType 3201, a managed-object
 * name made from the local host address and the adapter name, and a problem text that embeds the
 * threshold in minutes. The same two objects are reused and restamped on each get. isRelatePc
 * recognises a problem cause that matches this adapter's alarm.
 */
package com.talrivex.agent.monitor;

import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMEventType;
import com.talrivex.common.alarm.NMObjectInstance;
import com.talrivex.common.alarm.NMSeverity;
import com.talrivex.common.alarm.ProblemCause;

import java.net.InetAddress;
import java.util.Date;

public class ProcessAlarm {
	public ProcessAlarm(String adapterName, int threshold) {
		attrDevType = 3201;// 系统自身监控的设备类型为3201
		moiName = "/NetMonitor=TALRIVEX NM/HostAddr=";
		// If the local address can't be resolved, it is left out and the name goes straight on to
		// "/Thread=".
		try {
			moiName += InetAddress.getLocalHost().getHostAddress();
		} catch (Exception ex) {

		}

		// 告警产生的网管名称及上报的值
		moiName += "/Thread=" + adapterName;

		specificProblems = "在" + threshold
				+ "分钟内没有收到告警数据";
		mocName = "Thread";
		mocId = 2005;
		proposedRepairActions = "1、检查对方接口是否正常；2、检查网络情况是否正常；3、检查采集进程是否正常";
		// The fields above must be set first, since both init methods copy them into the alarms.
		initInmsProcessClearAlarm();
		initInmsProcessNewAlarm();
	}

	public NMAlarm getInmsNewAlarm() {
		// The same object is returned each call, so a caller keeping an earlier reference sees its
		// event time change.
		newAlarm.setEventTime(new Date());
		return newAlarm;
	}

	public NMAlarm getInmsClearAlarm() {
		clearAlarm.setEventTime(new Date());
		return clearAlarm;
	}

	private void initInmsProcessNewAlarm() {
		newAlarm = new NMAlarm();
		newAlarm.setNeType(attrDevType);
		NMObjectInstance nmoi = new NMObjectInstance();
		newAlarm.setManageredObjectClass(mocName);
		nmoi.setRDN(moiName);
		newAlarm.setManageredObjectInstance(nmoi);
		newAlarm.setMocid(mocId);
		newAlarm.setSpecificProblems(specificProblems);
		newAlarm.setEventTime(new Date());
		newAlarm.setEventType(new NMEventType((short) 1));
		NMSeverity nmsev = new NMSeverity((byte) 1);
		newAlarm.setPerceivedSeverity(nmsev);
		newAlarm.setOrigSeverity(nmsev);

		newAlarm.setAdditionalText(additionalText);
		newAlarm.setProposedRepairActions(proposedRepairActions);
		newAlarm.setNmsname("系统自身监控");

	}

	private void initInmsProcessClearAlarm() {
		clearAlarm = new NMAlarm();
		clearAlarm.setNeType(attrDevType);
		NMObjectInstance nmoi = new NMObjectInstance();
		clearAlarm.setManageredObjectClass(mocName);
		nmoi.setRDN(moiName);
		clearAlarm.setManageredObjectInstance(nmoi);
		clearAlarm.setMocid(mocId);
		clearAlarm.setSpecificProblems(specificProblems);
		clearAlarm.setEventTime(new Date());
		clearAlarm.setEventType(new NMEventType((short) 1));
		NMSeverity nmsev = new NMSeverity((byte) 5);
		// The clear alarm keeps original severity 1 from the new alarm, while its perceived
		// severity is 5.
		clearAlarm.setOrigSeverity(new NMSeverity((byte) 1));
		clearAlarm.setPerceivedSeverity(nmsev);
		clearAlarm.setAdditionalText(additionalText);
		clearAlarm.setProposedRepairActions(proposedRepairActions);
		clearAlarm.setNmsname("系统自身监控");

	}

	public void setIsNeedSendNewAlarm(boolean isNeedSendNewAlarm) {
		this.isNeedSendNewAlarm = isNeedSendNewAlarm;
	}

	public boolean isNeedSendNewAlarm() {
		return isNeedSendNewAlarm;
	}

	public void setIsNeedSendClearAlarm(boolean isNeedSendClearAlarm) {
		this.isNeedSendClearAlarm = isNeedSendClearAlarm;
	}

	public boolean isNeedSendClearAlarm() {
		return isNeedSendClearAlarm;
	}

	public boolean isRelatePc(ProblemCause pc) {
		// Returns true only when every check passes: neType 3201, text containing the fixed
		// phrase, object instance string equal to moiName, and nmsname equal to the fixed monitor
		// name. A null at any step gives false.
		if (pc == null) {
			return false;
		} else if (pc.getneType() != attrDevType) {
			return false;
		} else {
			String spc = pc.getspecificProblems();
			if ((spc != null)
					&& (spc.indexOf("分钟内没有收到告警数据") != -1)) {

				if (pc.getNMObjectInstance() == null) {
					return false;
				}
				if (!pc.getNMObjectInstance().toString().equals(moiName)) {
					return false;
				} else {
					// 进程自身告警的网管接入名称固定为"系统自身监控"
					if (pc.getNmsname() == null) {
						return false;
					}
					if (!pc.getNmsname().equals("系统自身监控")) {
						return false;
					}
					return true;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * 根据给定的时间间隔(分钟)修改告警内容中‘在xx分钟内没有收到告警数据’的描述
	 * 
	 * @param threshold
	 *            时间间隔
	 */
	public void setSpecificProblems(int threshold) {
		// For example, a threshold of 10 rewrites the text in both prebuilt alarms, so later sends
		// report 10 minutes.
		this.specificProblems = "在" + threshold
				+ "分钟内没有收到告警数据";
		if (newAlarm != null) {
			newAlarm.setSpecificProblems(specificProblems);
		}
		if (clearAlarm != null) {
			clearAlarm.setSpecificProblems(specificProblems);
		}
	}

	private int attrDevType = 0;
	private String moiName = "";
	private String mocName = "";
	private int mocId = 0;
	private String specificProblems = "";
	/**
	 * Both flags start true, so the manager's first pass over an adapter with fresh stamps sends a
	 * clear.
	 */
	private boolean isNeedSendNewAlarm = true;
	private boolean isNeedSendClearAlarm = true;
	private String additionalText = "";
	private String proposedRepairActions = "";

	private NMAlarm newAlarm = null;
	private NMAlarm clearAlarm = null;
}
