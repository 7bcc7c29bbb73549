/*
 * String codes carried in the TYPE attribute, and the DEAL_TYPE for end of sync, of messages built
 * by ProtocolDeal.
 */
package com.talrivex.agent.socket.support;

/**
 * Values are sent exactly as written, so spelling and case must match the other side: HEARTBEAT is
 * all capitals, getAgentSyncCmd starts lower-case, and CLEAR_ALARM sends "DelAlarm".
 */
public class ProtocolType {
	// 登录
	public static final String LOGIN = "Login";

	// 登录确认
	public static final String VERIFY_RESULT = "VerifyResult";

	// 添加告警
	public static final String ADD_ALARM = "AddAlarm";

	// 恢复告警
	public static final String CLEAR_ALARM = "DelAlarm";

	// 修改告警
	public static final String MODIFY_ALARM = "ModifyAlarm";

	// 确认告警
	public static final String CONFIRM_ALARM = "ConfirmAlarm";

	// 告警处理结果
	public static final String DEAL_ALARM_RESULT = "DealAlarmResult";

	// 跨域添加告警
	public static final String ADD_REMOTE_ALARM = "AddRemoteAlarm";

	// 获取pcid
	public static final String GET_ALARM_PCID = "GetAlarmPcID";

	// 统计规则
	public static final String STTC_RULE_MATCH = "StatisticRuleMatch";

	// 获用户设置的命令;
	public static final String GET_AGENT_SYNC_CMD = "getAgentSyncCmd";

	// 设置同步结果;
	public static final String SEND_SYNC_ALARM_RESULT = "sendSyncAlarmResult";
	// 同步告警
	public static final String SYNC_AGENT_ALARM = "SyncAgentAlarm";

	// 同步规则
	public static final String SYNC_AGENT_RULE = "SyncAgentRule";
	
	// 同步网元mapping
	public static final String SYNC_AGENT_NE_MAP = "SyncAgentNeMap";

	// 执行SQL
	public static final String EXECUTE_SQL = "ExecuteSql";
	
	// 同步结束协议
	public static final String END_SYNC = "EndSync";

	// 心跳
	public static final String HEARTBEAT = "HEARTBEAT";
}
