/*
 * Defines source-alarm state codes twice: as int constants and as shared PCState instances that
 * wrap the same numbers. A new PCState without an argument holds -1.
 */
package com.talrivex.agent.alarm.bean;

/**
 * 
 * PC告警
 * 当前PC对应的源告警的状态
 */
public class PCState {
	/**
	 * 告警状态，-1为初始化，1新告警，2更新告警，3确认告警，4清除告警，8告警重复压缩
	 */
	public final static int _STATE_NO_DEAL = -1;
	public final static int _STATE_NEW = 1;
	public final static int _STATE_UPDATE = 2;
	public final static int _STATE_ACKED = 3;
	public final static int _STATE_CLEAR = 4;
	public final static int _STATE_REPEATE_COMPRESS = 8;
	// 未处理
	public final static PCState STATE_NO_DEAL = new PCState(-1);
	// 新告警
	public final static PCState STATE_NEW = new PCState(1);
	// 更新告警
	public final static PCState STATE_UPDATE = new PCState(2);
	// 确认告警
	public final static PCState STATE_ACKED = new PCState(3);
	// 清除
	public final static PCState STATE_CLEAR = new PCState(4);
	// 告警重复压缩
	public final static PCState STATE_REPEATE_COMPRESS = new PCState(8);

	public PCState() {

	}

	public PCState(int state) {
		this.state = state;
	}

	/**
	 * equals is not overridden, so compare states by value(): new PCState(4) is not equals to
	 * STATE_CLEAR.
	 */
	private int state = -1;

	public int value() {
		return state;
	}

	public void setValue(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// Renders the bare number, for example "4" for STATE_CLEAR.
		return state + "";
	}
}
