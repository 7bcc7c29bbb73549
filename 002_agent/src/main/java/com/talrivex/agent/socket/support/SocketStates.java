/*
 * Result codes matched against a reply's RESULT_FLAG, each with a description and a success flag.
 */
package com.talrivex.agent.socket.support;

/**
 * 
 * AGENT ---> 结果状态+中文描述
 *
 */
public enum SocketStates {
	/**
	 * IDs are compared as strings; "0" matches the RESULT_FLAG written in responses.
	 */
	SUCCESS("上报成功", true, "0"),HAS_EXIST("告警已经存在于后台", true, "14002"),UNKNOW("未知的告警类型", false, "9998"),DISCONNECT("采集机连接服务器失败", false, "9999");
	public boolean ISSUCCESS;
	public String ID;
	public String DES;
	
	SocketStates(String des, boolean isSuccess, String id) {
		this.ISSUCCESS = isSuccess;
		this.ID = id;
		this.DES = des;
	}
}
