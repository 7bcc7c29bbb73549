/*
 * Builds the request and response messages the agent sends to the server and parses the server's
 * replies. Each builder fills a map of attribute names to values, passes it with the template from
 * XMLDeal.getXML() to XMLDeal.setAttributeValues, and ends the text with addTerminator. Most
 * builders are static; the instance ones use the emsName and domainid set in the constructor, or
 * the alarm object passed in. Replies go the other way through XMLDeal.getRoot: verifyLogin checks
 * a login answer, and parseDealResult turns any other reply into a DealResult.
 */
package com.talrivex.agent.socket.support;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.agent.alarm.bean.MutiDomainAlarm;
import com.talrivex.agent.alarm.bean.SocketAlarm;
import com.talrivex.agent.config.AgentConfig;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.slf4j.Logger;

public class ProtocolDeal {
	/**
	 * Shared by every instance for login failures and charset errors.
	 */
	private static Logger skolog = LogsMgr.SKO_LOG;
	/**
	 * Both default to empty, so an instance built with the no-argument constructor sends empty
	 * USER_NAME and PASSWORD from getVerifyXML().
	 */
	private String emsName = "";
	private String domainid = "";

	public ProtocolDeal() {

	}
	
	public ProtocolDeal(String emsName, String domainid) {
		this.emsName = emsName;
		this.domainid = domainid;
	}

	// 远程登录
	public String getVerifyXML() {
		// The domain id from the constructor goes into the PASSWORD attribute and the EMS name
		// into USER_NAME.
		String xml = XMLDeal.getXML();
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.LOGIN);
		map.put("USER_NAME", emsName);
		map.put("PASSWORD", domainid);
		xml = addTerminator(XMLDeal.setAttributeValues(xml, map));
		return xml;
	}
	
	// 远程登录
	public String getVerifyXML(String sEmsName, String sDomainid) {
		// Same message as getVerifyXML(), but with the credentials passed in rather than those
		// held by this instance.
		String xml = XMLDeal.getXML();
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.LOGIN);
		map.put("USER_NAME", sEmsName);
		map.put("PASSWORD", sDomainid);
		xml = addTerminator(XMLDeal.setAttributeValues(xml, map));
		return xml;
	}

	// 同步网元映射表
	public static String getSyncNeMapXML() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.SYNC_AGENT_NE_MAP);
		// The EMS name comes from the shared AgentConfig instance, not from this object.
		map.put("EMS_NAME", AgentConfig.getInstn().getNmsnames());
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), map));
	}

	// 执行SQL
	public static String getExecuteSqlXML(boolean isQuery, String sql) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.EXECUTE_SQL);
		// Encodes the flag as a string: "1" asks for a query result, "0" for a plain statement.
		map.put("I_RESULT_TYPE", (isQuery ? "1" : "0"));
		map.put("S_EXEC_SQL", sql);
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), map));
	}

	// 同步规则
	public static String getSyncAgentRuleXML(String domainid, String devType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.SYNC_AGENT_RULE);
		map.put("DEVTYPE", devType);
		map.put("DOMAINID", domainid);
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), map));
	}

	// 同步指定网元当前积压的数据
	public static String getSyncLocalAlarmXML(String emsName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.SYNC_AGENT_ALARM);
		map.put("EMS_NAME", emsName);
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), map));
	}

	// 同步开始/结束协议
	public static String getResponseXML(String type, String host, int port) {
		Map<String, String> responseMap = new HashMap<String, String>();
		responseMap.put("TYPE", ProtocolType.DEAL_ALARM_RESULT);
		responseMap.put("DEAL_TYPE", type);
		// 处理结果：0为成功
		responseMap.put("RESULT_FLAG", "0");
		// 处理结果描述;
		responseMap.put("ERROR_DES", "");
		responseMap.put("SERVER_ID", host + ":" + port);
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), responseMap));
	}

	// 同步结束协议
	public static String getEndXML(String host, int port) {
		// Gives the same message as getResponseXML(ProtocolType.END_SYNC, host, port).
		Map<String, String> endMap = new HashMap<String, String>();
		endMap.put("TYPE", ProtocolType.DEAL_ALARM_RESULT);
		endMap.put("DEAL_TYPE", ProtocolType.END_SYNC);
		endMap.put("RESULT_FLAG", "0");
		endMap.put("ERROR_DES", "");
		endMap.put("SERVER_ID", host + ":" + port);
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), endMap));
	}

	/**
	 * 心跳协议
	 */
	public String getHeartInfo() {
		String xml = XMLDeal.getXML();
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.HEARTBEAT);
		xml = addTerminator(XMLDeal.setAttributeValues(xml, map));
		return xml;
	}

	public boolean verifyLogin(String result) {
		Element e = XMLDeal.getRoot(result);
		// Succeeds only when RESULT_FLAG is exactly the text "true"; a missing attribute or any
		// other value, including "0", counts as failure.
		boolean res = (e.getAttributeValue("RESULT_FLAG") != null) ? "true".equals(e.getAttributeValue("RESULT_FLAG")) : false;
		if (!res) {
			String errer = e.getAttributeValue("ERROR_DES");
			skolog.info(errer);
		}
		return res;
	}
	
	//获用户设置的要同步的命令;
	public static String getUserCommandXML(String ems) {    
		Map<String, String> endMap = new HashMap<String, String>();
		endMap.put("TYPE", ProtocolType.GET_AGENT_SYNC_CMD);
		endMap.put("EMS_NAME", ems);
		// Always asks for these two commands as one comma-separated value.
		endMap.put("REQUEST_NAME", "getAllEMSActiveAlarms,getAllMEActiveAlarms");
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), endMap));
	}
	
    //设置同步结果
	public static String getDealSyncResult(int status, String id, String detail) {
		Map<String, String> endMap = new HashMap<String, String>();
		endMap.put("TYPE", ProtocolType.SEND_SYNC_ALARM_RESULT);
		endMap.put("REQUEST_ID", id);
		// Caps the request state at 3: status 2 gives "2", status 5 gives "3".
		endMap.put("REQUEST_STATE", ""+(status >= 3 ? 3 : status));
		// The return state is empty below 3 and 3 minus status from 3 up: status 3 gives "0",
		// status 5 gives "-2".
		endMap.put("RETURN_STATE", String.valueOf(status >= 3 ? (3-status) : ""));
		endMap.put("RETURN_DETAIL", detail);
		// Statuses 0 and 1 carry no timestamp; status 2 stamps ACCEPT_TIME, and 3 or more stamp
		// FINISH_TIME with the local time.
		if (status > 1) {
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			endMap.put(status == 2 ? "ACCEPT_TIME" : "FINISH_TIME", now);
		}
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), endMap));
	}

	
	// 同步单条告警
	public String getAddAlarmXML(SocketAlarm sAlarm) {
		String xml = XMLDeal.getXML();
		xml = addTerminator(XMLDeal.setAttributeValues(xml, sAlarm.getAddAlarmMap()));
		try {
			// The text is encoded and decoded as Params.charset.
			// If that charset is unsupported, the message is sent unconverted.
			xml = new String(xml.getBytes(Params.charset), Params.charset);
		} catch (UnsupportedEncodingException e) {
			skolog.error("UnsupportedEncodingException", e);
		}
		return xml;
	}

	// 清除单条告警
	public String getClearAlarmXML(SocketAlarm sAlarm) {
		// Unlike the add message, this one skips the Params.charset round trip.
		String xml = XMLDeal.getXML();
		xml = addTerminator(XMLDeal.setAttributeValues(xml, sAlarm.getCleanAlarmMap()));
		return xml;
	}

	// 修改单条告警
	public String getModifyAlarmXML(SocketAlarm sAlarm) {
		String xml = XMLDeal.getXML();
		xml = addTerminator(XMLDeal.setAttributeValues(xml, sAlarm.getModifyAlarmMap()));
		return xml;
	}

	// 确认单条告警
	public String getConfirmAlarmXML(SocketAlarm sAlarm) {
		String xml = XMLDeal.getXML();
		xml = addTerminator(XMLDeal.setAttributeValues(xml, sAlarm.getConfirmAlarmMap()));
		return xml;
	}

	// 获取告警pcid
	public static String getAlarmSeqXML(String eachGetNum) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.GET_ALARM_PCID);
		// The count is passed as text, so the caller decides its formatting.
		map.put("I_CACHE", eachGetNum);
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), map));
	}

	public static String getRuleSttcXML(String ruleId, String domainid, String sttcTime, int sttcVal) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("TYPE", ProtocolType.STTC_RULE_MATCH);
		map.put("I_RULE_ID", ruleId);
		map.put("I_DATA_DOMAIN_ID", domainid);
		map.put("D_ANALYSIS_TIME", sttcTime);
		// The alarm count is sent as a decimal string.
		map.put("I_ALARM_NUM", String.valueOf(sttcVal));
		return addTerminator(XMLDeal.setAttributeValues(XMLDeal.getXML(), map));
	}

	// 跨域：同步单条告警
	public String getAddRemoteAlarmXML(MutiDomainAlarm mAlarm) {
		String xml = XMLDeal.getXML();
		xml = addTerminator(XMLDeal.setAttributeValues(xml, mAlarm.getAddRemoteAlarmMap()));
		try {
			// Same charset round trip as getAddAlarmXML; if the charset is unsupported, the
			// message goes out unconverted.
			xml = new String(xml.getBytes(Params.charset), Params.charset);
		} catch (UnsupportedEncodingException e) {
			skolog.error("UnsupportedEncodingException", e);
		}
		return xml;
	}

	// 跨域：清除单条告警
	public String getClearRemoteAlarmXML(MutiDomainAlarm mAlarm) {
		String xml = XMLDeal.getXML();
		xml = addTerminator(XMLDeal.setAttributeValues(xml, mAlarm.getCleanAlarmMap()));
		return xml;
	}

	// 跨域：修改单条告警
	public String getModifyRemoteAlarmXML(MutiDomainAlarm mAlarm) {
		String xml = XMLDeal.getXML();
		xml = addTerminator(XMLDeal.setAttributeValues(xml, mAlarm.getModifyAlarmMap()));
		return xml;
	}

	// 跨域：确认单条告警
	public String getConfirmRemoteAlarmXML(MutiDomainAlarm mAlarm) {
		String xml = XMLDeal.getXML();
		xml = addTerminator(XMLDeal.setAttributeValues(xml, mAlarm.getConfirmAlarmMap()));
		return xml;
	}

	public static DealResult parseDealResult(String result, String type) {
		DealResult dealResult = new DealResult();
		// No reply text is read as a lost connection. The caller's type is kept, PC_ID, SERVER_ID
		// and content stay unset, and getResult then yields false.
		if (null == result || "".equals(result)) {
			// 说明agent连接服务器失败
			dealResult.setDEAL_TYPE(type);
			dealResult.setERROR_DES(SocketStates.DISCONNECT.DES);
			dealResult.setRESULT_FLAG(SocketStates.DISCONNECT.ID);
		} else {
			Element e = XMLDeal.getRoot(result);
			dealResult.setDEAL_TYPE(e.getAttributeValue("DEAL_TYPE"));
			dealResult.setERROR_DES(e.getAttributeValue("ERROR_DES"));
			// The reply's ID attribute becomes PC_ID.
			dealResult.setPC_ID(e.getAttributeValue("ID"));
			dealResult.setRESULT_FLAG(e.getAttributeValue("RESULT_FLAG"));
			dealResult.setSERVER_ID(e.getAttributeValue("SERVER_ID"));
			// The list of CONTENT children from JDOM is stored as the content list itself.
			dealResult.setContentList(e.getChildren("CONTENT"));
		}
		return dealResult;
	}

	// 给报文添加结束符
	public static String addTerminator(String xml) {
		// Every message built here ends with one NUL character, the message end marker.
		return xml + '\0';
	}

}
