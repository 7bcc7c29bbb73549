/*
 * Record of one delayed alarm; every setter returns this for chaining, and the String overloads
 * parse values read back from a file, keeping the previous value when parsing fails.
 * reflashDelayTime lowers the remaining delay by the time elapsed since collection, but only once
 * the alarm is matched.
 */
package com.talrivex.agent.alarm.bean;

import com.talrivex.adapter.common.LogsMgr;

import org.slf4j.Logger;

/**
 * 表示一条延时告警详细信息的对象
 */
public class DelayAlarm {
	private static Logger mdalog = LogsMgr.MDA_LOG;
	
	/**
	 * A value of -1 means no id has been assigned yet; the boxed setter also accepts null.
	 */
	private Long autoId = -1L;
	private long collectTime = System.currentTimeMillis();//该条记录被收集进外存的时间(毫秒)
	private long restDelayTime = -1;
	private long writeTime = -1;
	private boolean isRead = false;
	private boolean beMatched = false;

	/**
	 * 返回按此次运行的时间差刷新后对象自身的restDelayTime
	 * @return long 此次刷新时返回对象自身的restDelayTime
	 */
	public long reflashDelayTime() {
		// Uses the current clock; the overload taking curTime lets a caller refresh many alarms
		// against one shared timestamp.
		long curTime = System.currentTimeMillis();
		return reflashDelayTime(curTime);
	}
	
	/**
	 * 返回按此次运行的时间差刷新后对象自身的restDelayTime
	 * @param curTime long 当前时间的long表示
	 * @return long 此次刷新时返回对象自身的restDelayTime
	 */
	public long reflashDelayTime(long curTime) {
		// Example: collectTime 1000, restDelayTime 5000, curTime 3000 gives 3000. collectTime is
		// not moved forward here, so each call subtracts the whole span since collection again,
		// and two calls with curTime 3000 give 1000.
		if (beMatched) {//只刷新已匹配的告警
			restDelayTime -= (curTime - collectTime); //结果可能为负, 此处不置0
		}
		return restDelayTime;
	}

	public Long getAutoId() {
		return autoId;
	}

	public long getCollectTime() {
		return collectTime;
	}

	public long getRestDelayTime() {
		return restDelayTime;
	}

	public long getWriteTime() {
		return writeTime;
	}

	public boolean isRead() {
		return isRead;
	}

	public boolean isBeMatched() {
		return beMatched;
	}

	public DelayAlarm setAutoId(Long autoId) {
		this.autoId = autoId;
		return this;
	}

	public DelayAlarm setCollectTime(long collectTime) {
		this.collectTime = collectTime;
		return this;
	}

	public DelayAlarm setRestDelayTime(String restDelayTime) {
		try {
			// Call setAutoId before this so that the warning logged on bad input names the right
			// record.
			this.restDelayTime = Long.parseLong(restDelayTime);
		} catch (NumberFormatException e) {
			mdalog.warn("数值非法,无法把[restDelayTime=" + restDelayTime + "]" +
					"转换为long类型, 外存文件[" + "^delayAlarm_\\d+.txt$" +
					"]可能被篡改, [autoId=" + autoId + "]对应的告警延时时间重置.", e);
			//因为restDelayTime已被初始化, 所以不用重置
		}
		return this;
	}

	public DelayAlarm setRestDelayTime(long restDelayTime) {
		this.restDelayTime = restDelayTime;
		return this;
	}

	public DelayAlarm setWriteTime(String writeTime) {
		try {
			// A bad value leaves writeTime at its earlier value, which is -1 unless it was set
			// before.
			this.writeTime = Long.parseLong(writeTime);
		} catch (NumberFormatException e) {
			mdalog.warn("数值非法,无法把[writeTime=" + writeTime + "]" +
					"转换为long类型, 外存文件[" + "^delayAlarm_\\d+.txt$" +
					"]可能被篡改, [autoId=" + autoId + "]若是垃圾记录则可能无法被清除.", e);
			//因为writeTime已被初始化, 所以不用重置
		}
		return this;
	}

	public DelayAlarm setWriteTime(long writeTime) {
		this.writeTime = writeTime;
		return this;
	}

	public DelayAlarm setRead(boolean isRead) {
		this.isRead = isRead;
		return this;
	}

	public DelayAlarm setBeMatched(boolean beMatched) {
		this.beMatched = beMatched;
		return this;
	}

}
