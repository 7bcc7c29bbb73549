/*
 * Tracks whether one collection adapter is still receiving alarm traffic, and decides when a
 * silence alarm or its clear is due. Matching traffic moves lastUpdateTime and expLastUpdateTime
 * forward together. After an exception alarm is sent, only expLastUpdateTime moves. So the
 * exception test measures time since the last alarm or traffic, while the clear test measures time
 * since real traffic. Both tests compare against threshold minutes, and the owned ProcessAlarm
 * supplies the messages.
 */
package com.talrivex.agent.monitor;

import com.talrivex.common.SynAlarmInterface;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class Adapter {

	public Adapter() {

	}

	/**
	 * Only this constructor creates the ProcessAlarm; after the no-arg constructor,
	 * getProcessAlarm returns null.
	 */
	public Adapter(String adapterName, int threshold) {
		this.adapterName = adapterName;
		this.threshold = threshold;

		processAlarm = new ProcessAlarm(adapterName, threshold);

	}

	private String adapterName = null;
	private LinkedList devTypeList = null;
	private int adapterType = 0;

	/**
	 * Both stamps start at construction, so a fresh adapter gets no exception alarm until
	 * threshold minutes have passed.
	 */
	private long lastUpdateTime = (new Date()).getTime();
	private long expLastUpdateTime = (new Date()).getTime();

	private SynAlarmInterface synAdapter = null;
	private int threshold = 0;

	private ProcessAlarm processAlarm = null;

	public ProcessAlarm getProcessAlarm() {
		return processAlarm;
	}

	public synchronized SynAlarmInterface getSynAdapter() {
		return synAdapter;
	}

	public void setSynAdapter(SynAlarmInterface synAdapter) {
		this.synAdapter = synAdapter;
	}

	public int getThreshold() {
		return threshold;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
		// Keeps the prebuilt alarm text in step with the new minute count.
		if (processAlarm != null) {
			processAlarm.setSpecificProblems(threshold);
		}
	}

	// 设置设备类型，以逗号分隔。
	public void setDevTypes(String devTypes) {
		// Empty tokens are dropped and each token is trimmed, so "12, 34,," gives ["12","34"];
		// each call replaces the previous list.
		StringTokenizer st = new StringTokenizer(devTypes, ",");
		devTypeList = new LinkedList();
		while (st.hasMoreTokens()) {
			devTypeList.add(st.nextToken().trim());
		}
	}

	public List getDevTypes() {
		return devTypeList;
	}

	public int getAdapterType() {
		return adapterType;
	}

	public void setAdapterType(int adapterType) {
		this.adapterType = adapterType;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public String getAdapterName() {
		return adapterName;
	}

	public boolean isDevTypeInAdapter(String devType) {
		boolean rt = false;
		if (devTypeList != null) {
			for (int i = 0; i < devTypeList.size(); i++) {
				// The match is exact, so "12" does not match "012".
				if (((String) devTypeList.get(i)).equals(devType)) {
					rt = true;
				}
			}
		}
		return rt;
	}

	public void modifyAdapterUpdateTime(String nmsName, int devType) {

		// devType is turned into its decimal string to match the entries from setDevTypes. Failing
		// that, an nmsName equal to this adapter's name after trimming also counts as traffic.
		if (devTypeList != null && devTypeList.contains(devType + "")) {
			lastUpdateTime = (new Date()).getTime();
			expLastUpdateTime = lastUpdateTime;

		} else if (nmsName != null && nmsName.trim().equals(adapterName)) {
			lastUpdateTime = (new Date()).getTime();
			expLastUpdateTime = lastUpdateTime;
		}

	}

	public void modifyAdapterUpdateTime(String adapterName, int devType,
			String nmsName) {
		if (adapterName.equals(this.adapterName)) {
			if (devTypeList != null && devTypeList.contains(devType + "")) {
				lastUpdateTime = (new Date()).getTime();
				expLastUpdateTime = lastUpdateTime;

			} else if (devType != 3201) { // 跳过系统自身的告警
				// The parameter adapterName already equals this adapter's name here, so nmsName
				// must carry that same name.
				if (nmsName != null && nmsName.trim().equals(adapterName)) {
					lastUpdateTime = (new Date()).getTime();
					expLastUpdateTime = lastUpdateTime;
				}
			}
		}
	}

	public void setLastUpdateTime(long time) {
		lastUpdateTime = time;
		expLastUpdateTime = lastUpdateTime;
	}

	public void modifyAdapterUpdateTime() {

		// Leaves lastUpdateTime alone, so the clear test still waits for real traffic.
		expLastUpdateTime = (new Date()).getTime();
	}

	public boolean isNeedSendAdapterCollectExceptionAlarm() {
		boolean rt = false;
		// A threshold of 5 gives 300000 ms; with a threshold of 0 this is true on every call.
		if ((new Date()).getTime() - expLastUpdateTime >= threshold * 60 * 1000) {
			rt = true;
		}
		return rt;
	}

	public boolean isNeedSendAdapterCollectExceptionClearAlarm() {
		boolean rt = false;
		if ((new Date()).getTime() - lastUpdateTime < threshold * 60 * 1000) {
			rt = true;
		}
		return rt;
	}
}
