/*
 * Processes incoming network-management alarms for one adapter: each alarm is normalised, turned
 * into a ProblemCause, matched against per-domain relate rules, and reconciled with the in-memory
 * current-alarm list (dealAlarmObjList), first by exact alarm key and then by configured regex
 * patterns. The reconciliation yields a new, updated, compressed, acknowledged or cleared state,
 * and filter, shield, count-restrain, severity-upgrade and defer rules then decide whether a
 * cloned copy is queued in userAlarmObjList for another thread to send. Every public dealAlarm
 * call also runs housekeeping: expired deferred alarms, compressed repeats whose period has
 * passed, delayed re-processing of unmatched clears, and aging of dropped clears. The lists,
 * ruleMap and the user queue are guarded by synchronized blocks on the objects themselves, and
 * daoListSize is a hand-kept count that must change with every add to or removal from
 * dealAlarmObjList.
 */
package com.talrivex.agent.alarm.deal;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.adapter.common.simplog.SimpleLogBean;
import com.talrivex.adapter.common.simplog.SimpleLogState;
import com.talrivex.adapter.database.jms.JmsLogger;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.adapter.database.monitor.EventManager;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.bean.AlarmObjList;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.bean.DelayAlarm;
import com.talrivex.agent.alarm.bean.PCState;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.common.AlarmIdentity;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.monitor.DelayMonitor;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.statistic.AgentStatistics;
import com.talrivex.agent.statistic.RuleStatistic;
import com.talrivex.agent.sync.SyncNeMap;
import com.talrivex.agent.sync.rule.CompareUtil;
import com.talrivex.agent.sync.rule.RelateConditionSet;
import com.talrivex.agent.sync.rule.RelateRuleData;
import com.talrivex.agent.sync.rule.SyncRelateRule;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMEnum;
import com.talrivex.common.alarm.NMEventType;
import com.talrivex.common.alarm.NMObjectInstance;
import com.talrivex.common.alarm.NMProbableCause;
import com.talrivex.common.alarm.NMSeverity;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.common.tags.SpUtils;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.regexp.RE;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

/**
 * 
 * 事件处理
 * 
 */
public class EventDeal {
	/**
	 * Receives the detailed processing trace: received alarm, key fields, rule matches and list
	 * changes.
	 */
	private static Logger adllog = LogsMgr.ADL_LOG;

	/**
	 * Receives one SimpleLogBean line per processing stage; several paths log two stages (adapter
	 * stage, then send stage) for the same alarm.
	 */
	private static Logger saalog = LogsMgr.SAA_LOG;

	/**
	 * Rules by domain id, then by rule id, taken from SyncRelateRule at construction; every read
	 * in this class synchronizes on this map.
	 */
	private Map<String, Map<String, RelateConditionSet>> ruleMap;

	/**
	 * Regex patterns used by getPcIdByPattern; initCompressList fills it with one built-in pattern
	 * followed by any patterns found in the configuration file.
	 */
	private List<String> dimMatchCompressList = null;

	private CompareUtil compare = new CompareUtil();
	//告警压缩标志
	private boolean isCompressRepeatAlarm = false;
	//清除告警发现无对应活动告警，是否重新上报标志
	private boolean isResendClearAlarm = false;
	//延时重新上报清除告警时间
	private long reSendClearAlarmDelayTime = 600000;
	//延时重新上报清除告警容器
	private Map<NMAlarm, Long> reSendClearAlarmMap;
	//删除优化时丢弃的清除告警容器
	private Map<NMAlarm, Long> deferClearAlarmMap;

	/**
	 * Compression window in milliseconds: a repeat of a stored alarm whose insert time lies within
	 * this window is absorbed instead of sent, when compression is enabled.
	 */
	private long compressRepearAlarmPeriod = 60000;
	//待处理的告警队列
	public List<DealAlarmObj> dealAlarmObjList;
	/**
	 * Mirrors the size of dealAlarmObjList and is kept by hand at each add and remove;
	 * InsertInToDealAlarm uses it for the overflow check instead of calling size().
	 */
	private int daoListSize = 0;
	//待上报的用户告警队列
	private AlarmObjList userAlarmObjList;
	//多域告警队列
	private List<AlarmObj> mutiDomianAlarmObjList;

	private String adapterName;

	/**
	 * Adapter type from configuration: 4 routes alarms to the multi-domain queue, 2 and 3 queue
	 * processed alarms for users, and 1 only logs an error where a send would occur.
	 */
	private int appType = 1;

	/**
	 * Threshold on the user queue length that isNeedDealAlarm checks before processing is allowed.
	 */
	private int maxUserAlarmNum = 1000;

	/**
	 * Upper bound on dealAlarmObjList; InsertInToDealAlarm evicts the oldest entries to stay
	 * within it.
	 */
	private int maxDealAlarmNum = 16000;

	/**
	 * Number of consecutive refusals by isNeedDealAlarm; it throttles the info log and triggers
	 * the periodic warning.
	 */
	private int noDealAlarmNum = 0;

	/**
	 * Copies of alarms held back by a defer rule; each stays here until its life cycle expires or
	 * a clear for the same pc id arrives.
	 */
	private List<DealAlarmObj> deferAlarmList;

	/**
	 * Age in milliseconds after which deleteDeferClearAlarm drops entries from deferClearAlarmMap.
	 */
	private long delDeferClearAlarmDelayTime = 300000;
	
	/**
	 * Time of the last deferred-alarm scan; dealOverPeriodDeferAlarm skips its work until the
	 * configured period has passed since this value.
	 */
	private long lastDealDelayAlarmTime;
	
	/**
	 * Reads every limit and switch from AgentConfig once, so configuration changes made later do
	 * not affect this instance.
	 */
	public EventDeal(String adpName) {
        appType = Integer.parseInt(AgentConfig.getInstn().getAppType());// 获取适配器类型
        daoListSize = 0;
        adapterName =adpName;
        dealAlarmObjList = new LinkedList<DealAlarmObj>();
		// The queue is created with the configured maximum user alarm count.
		userAlarmObjList = new AlarmObjList(AgentConfig.getInstn().getMaxUserAlarmNum());
		mutiDomianAlarmObjList = new LinkedList<AlarmObj>();
		ruleMap = SyncRelateRule.getInstn().getRuleMapClone();
		isCompressRepeatAlarm = AgentConfig.getInstn().isCompressRepeatAlarm();
		compressRepearAlarmPeriod = AgentConfig.getInstn().getCompressRepearAlarmPeriod();
		maxUserAlarmNum = AgentConfig.getInstn().getMaxUserAlarmNum();
		maxDealAlarmNum = AgentConfig.getInstn().getMaxDealAlarmNum();
		// Runs before initWaitMoi so that the list reference registered there is the filled list
		// rather than null.
		initCompressList();
		isResendClearAlarm = AgentConfig.getInstn().isResendClearAlarm();
		reSendClearAlarmDelayTime = AgentConfig.getInstn().getReSendClearAlarmDelayTime();
		reSendClearAlarmMap = new HashMap<NMAlarm, Long>(128);
		deferClearAlarmMap = new HashMap<NMAlarm, Long>(256);
		deferAlarmList = new LinkedList<DealAlarmObj>();
		delDeferClearAlarmDelayTime = AgentConfig.getInstn().getDelDeferClearAlarmDelayTime();
		// Starting the clock here means the first deferred-alarm scan happens only after one full
		// configured period.
		lastDealDelayAlarmTime = System.currentTimeMillis();
		initWaitMoi();
	}
	/**
	 * Registers the shared containers with WaitMoiManager under a name and a kind label; finalize
	 * removes registrations by the same name and label pairs.
	 */
	protected void initWaitMoi() {
		WaitMoiManager.addContainer(this, "dimMatchCompressList", "列表", dimMatchCompressList);
		WaitMoiManager.addContainer(this, "dealAlarmObjList", "列表", dealAlarmObjList);
		WaitMoiManager.addContainer(this, "mutiDomianAlarmObjList", "列表", mutiDomianAlarmObjList);
		WaitMoiManager.addContainer(this, "deferAlarmList", "列表", deferAlarmList);
		WaitMoiManager.addContainer(this, "ruleMap", "哈希表", ruleMap);
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Runs only if the garbage collector finalizes this object, so registrations stay in place
		// for as long as the instance is alive.
		super.finalize();
		WaitMoiManager.removeContainer(this, "appointCompressList", "列表");
		WaitMoiManager.removeContainer(this, "manClearPcList", "列表");
		WaitMoiManager.removeContainer(this, "dimMatchCompressList", "列表");
		WaitMoiManager.removeContainer(this, "dealAlarmObjList", "列表");
		WaitMoiManager.removeContainer(this, "mutiDomianAlarmObjList", "列表");
		WaitMoiManager.removeContainer(this, "deferAlarmList", "列表");
		WaitMoiManager.removeContainer(this, "ruleMap", "哈希表");
	}
	
    /**
     * 根据软参数maxUserNum判断当前队列userAlarmObjList的大小是否超过指定上限
     * 
     * @return 是否需要处理当前告警
     */
    public boolean isNeedDealAlarm() {
        // Example: with maxUserAlarmNum 1000, a queue of 1001 entries refuses processing; the info
        // line is written when the counter is 0, 10, 20 and so on, before incrementing.
        if (userAlarmObjList.getAlarmList().size() > maxUserAlarmNum) {
            if (noDealAlarmNum % 10 == 0) {
                adllog.info("the size of " + adapterName + "'s userAlarmObjList exceed " + maxUserAlarmNum
                                + ",and needn't deal alarm.");
            }
            noDealAlarmNum++;
            // After more than 1000 refusals in a row a warning is logged and the counter restarts
            // at zero, so the warning repeats about every thousand refusals.
            if (noDealAlarmNum > 1000) {
                adllog.warn(adapterName + " 连续" + noDealAlarmNum + "次没有处理告警！");
                noDealAlarmNum = 0;
            }
            return false;
        }
        // Any accepted call ends the refusal streak.
        noDealAlarmNum = 0;
        return true;
    }

	/**
	 * 向dealAlarmObjList中插入告警对象
	 * 
	 * @param dAlmObj
	 */
	public void InsertInToDealAlarm(DealAlarmObj dAlmObj) {
		// Overflow evicts from the head, which holds the oldest insertions, until the count drops
		// below the limit. Example: limit 16000 and count 16000 removes one entry (15999), then
		// the new alarm brings it back to 16000.
		if (daoListSize >= maxDealAlarmNum) {
			adllog.warn(new StringBuilder("适配器[").append(this.adapterName)
					.append("]的当前告警队列[dealAlarmObjList]").append("数量越最大上限[")
					.append(maxDealAlarmNum).append("]").toString());
			JmsLogger.report("当前告警超过门限值：" + maxDealAlarmNum
					+ "将丢弃多余部分", NMEnum.OTHER_EXCEPTION);
			while (daoListSize >= maxDealAlarmNum) {
				DealAlarmObj tmpAlm = dealAlarmObjList.remove(0);
				daoListSize--;
				// Entries without an NMAlarm are logged by pc id, as alarms loaded from backend
				// sync; other entries are logged by AgentAlmId.
				if (tmpAlm == null || tmpAlm.getNmalarm() == null) {
					adllog.warn(new StringBuilder("从后台同步的告警 [pc_id=")
							.append(tmpAlm.getPc().getpcId()).append("]")
							.append("因 [当前告警表dealAlarmObjList] 溢出，又从Agent内存中删除了.")
							.toString());
					continue;
				}
				adllog.warn(new StringBuilder("告警 [AgentAlmId=")
						.append(tmpAlm.getPc().getAgentAlmId()).append("]")
						.append("因 [当前告警表dealAlarmObjList] 溢出而从Agent内存中删除.")
						.toString());
			}
		}

		// A null argument still performs the overflow trimming above but adds nothing.
		if (dAlmObj != null) {
			if (dAlmObj.getNmalarm() != null) {
				adllog.info(new StringBuilder("[AgentAlmId=")
						.append(dAlmObj.getPc().getAgentAlmId()).append("]")
						.append("是新增告警，").append("插入 [当前告警表dealAlarmObjList]")
						.toString());
			} else {
				adllog.info(new StringBuilder("[pc_id=").append(
						dAlmObj.getPc().getpcId()).append("]").append(
						"是从后台同步的当前告警，").append("插入 [当前告警表dealAlarmObjList]")
						.toString());
			}
			// No lock is taken here; dealAlarm calls this method while it holds the
			// dealAlarmObjList monitor.
			dealAlarmObjList.add(dAlmObj);
			daoListSize++;
		}
	}
	
	/**
	 * Returns true on the first entry whose rule type equals relateType, without reporting which
	 * rule matched; an empty list gives false.
	 */
	public static boolean isMatchRelateRule(List<RelateRuleData> relateList,
			int relateType) {
		int rlSize = relateList.size();
		for (int i = 0; i < rlSize; i++) {
			RelateRuleData rt = (RelateRuleData) relateList.get(i);
			if (rt.getRuleType() == relateType) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 开始处理告警数据(非多管理域数据同步产生)
	 */
	public void dealAlarm(NMAlarm nmalarm) {
		// A null alarm skips processing but still runs all the housekeeping below, so calling with
		// null works as a timer tick.
		if (nmalarm != null) {
			adllog.info("\r\n Receive Alarm:" + nmalarm);
			// 1、转换告警中关键字符
			convertNMAlarmKeyChar(nmalarm);
			updateNMalarmOfNeName(nmalarm);
			// Multi-domain adapters bypass rule matching, the current list and the housekeeping
			// steps entirely.
			if (appType == 4) {// 多域告警适配器
				// 将告警插入多域告警队列，等待发送
				AlarmObj almObj = new AlarmObj();
				almObj.setNmalarm(nmalarm);
				insertIntoMutilAlarmList(almObj);
				return;
			}
			// 处理告警
			PCState state = new PCState();
			// 开始处理
			dealAlarm(nmalarm, state, true);
		}
		
		// 处理过期的延时告警
		dealOverPeriodDeferAlarm();
		
		// 处理压缩告警
		if (isCompressRepeatAlarm) {
			// Compressed repeats exist only when compression is enabled, so the flush runs under
			// the same switch.
			constructOverPeriodAlarmObj();
		}
		// 清除告警关联不上产生的告警重新上报
		reSendClearAlarm();
		// 删除优化时丢弃的清除告警容器
		deleteDeferClearAlarm();
	}

	/**
	 * Drops dropped-clear records whose age is at least delDeferClearAlarmDelayTime. Example: with
	 * 300000 ms, a record stored at time t goes on the first call at or after t+300000.
	 */
	private void deleteDeferClearAlarm() {
		long curTime = new Date().getTime();
		NMAlarm nmAlarm = null;
		Iterator<NMAlarm> nmaIts = deferClearAlarmMap.keySet().iterator();
		while (nmaIts.hasNext()) {
			nmAlarm = nmaIts.next();
			if (curTime - deferClearAlarmMap.get(nmAlarm) >= delDeferClearAlarmDelayTime) {
				adllog
						.debug("删除瞬\u543f的清除告警 [AgentAlmId="
								+ nmAlarm.getAgentAlmId() + "]");
				// Removing through the iterator avoids a ConcurrentModificationException on the
				// HashMap.
				nmaIts.remove();
			}
		}

	}

	/**
	 * Re-processes parked clears whose wait exceeds reSendClearAlarmDelayTime (strictly greater).
	 * Because the entry is still in the map while the private dealAlarm runs, a clear that still
	 * finds no active alarm takes the discard branch instead of being parked again.
	 */
	private void reSendClearAlarm() {
		if (isResendClearAlarm) {
			if (reSendClearAlarmMap.size() == 0) {
				return;
			}
			NMAlarm alarm = null;
			Iterator<NMAlarm> nmaIts = reSendClearAlarmMap.keySet().iterator();
			while (nmaIts.hasNext()) {
				alarm = nmaIts.next();
				if (new Date().getTime() - reSendClearAlarmMap.get(alarm) > reSendClearAlarmDelayTime) {
					adllog.info(".................................");
					adllog
							.info("重新上报关联不上产生的清除告警 [AgentAlmId="
									+ alarm.getAgentAlmId() + "]");
					// isFirst false keeps rule statistics from counting this alarm a second time.
					dealAlarm(alarm, new PCState(), false);
					AgentStatistics.remove(alarm,
							AlarmStatistics.StatistType.clearWaitForNew);
					// Removal comes after re-processing; the private dealAlarm does not modify
					// this map on the path taken, so the iterator stays valid.
					nmaIts.remove();
				}
			}
		}
	}

	 /**
     * 利用传进来的kv对构造ProblemCause对象
     * 
     * @param content
     *            传进来需要构造ProblemCause对象的kv对
     * @param pc
     *            待填充的ProblemCause对象
     * @return 是否构造成功的标志
     */
    public static boolean constructPc(Element content, ProblemCause pc) {
        boolean isSucc = false;
		try {
			// A new formatter per call; SimpleDateFormat keeps internal state and is not
			// thread-safe, and this method is static.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String tmp = null;
			// pc id
			pc.setpcId(Long.parseLong(content.getAttributeValue("I_PC_ID")));
			// alarm id
			pc.setcurAlarmId(Long.parseLong(content
					.getAttributeValue("I_ALARM_ID")));
			// last update time
			tmp = content.getAttributeValue("D_UPDATE_TIME");
			if (tmp != null && !"".equals(tmp)) {
				pc.setlastUpdateTime(sdf.parse(tmp));
			}
			// ems time
			tmp = content.getAttributeValue("D_EMS_ALARM_TIME");
			if (tmp != null && !"".equals(tmp)) {
				pc.setEmsTime(sdf.parse(tmp));
			}
			// ne time
			tmp = content.getAttributeValue("D_NE_ALARM_TIME");
			if (tmp != null && !"".equals(tmp)) {
				pc.setNeTime(sdf.parse(tmp));
			}
								
			// event type
			try {
				tmp = content.getAttributeValue("S_EVENT_TYPE");
				if (tmp == null || "".equals(tmp)) {
					tmp = "0";
				}
				pc.setEventType(new NMEventType(Short.parseShort(tmp)));
			} catch (Exception e) {
				EventManager
						.getInstn()
						.reportEvent(
								"适配",
								"alarm_adapter",
								new Exception(
										"Sync Alarm Warn By Protocol Error", e));
				adllog.warn("同步告警的 S_EVENT_TYPE 字段失败 ,忽略该字段."
						+ e.getMessage());
				pc.setEventType(new NMEventType((short) 0));
			}
			// ne type
			tmp = content.getAttributeValue("I_DEV_TYPE");
			if (tmp == null || "".equals(tmp)) {
				tmp = "0";
			}
			pc.setneType(Integer.parseInt(tmp));
			// manageredObjectClass
			tmp = content.getAttributeValue("I_OBJECT_TYPE");
			if (tmp == null || "".equals(tmp)) {
				tmp = "0";
			}
			pc.setMocid(Integer.parseInt(tmp));
			// Alarms rebuilt from this source always carry probable cause 0 and an empty managed
			// object class.
			pc.setManageredObjectClass("");
			// problem cause
			pc.setproblemCause(new NMProbableCause(Short.parseShort("0")));
			// specific problems
			// 加上原始告警字段
			tmp = content.getAttributeValue("S_ALARM_UNIQUE");
			// Specific problems become S_PROB_CAUSE plus the marker plus the unique text, and the
			// marker is added only when absent. Example: "Link down" and "x" give "Link
			// down@#~BEGINx"; a missing S_ALARM_UNIQUE gives "Link down@#~BEGINnull".
			if (tmp == null) {
				tmp = "@#~BEGIN" + "null";
			} else {
				// Single quotes are doubled, the usual SQL string-literal escaping.
				tmp = tmp.replaceAll("'", "''");
				// 避免重复添加特殊字段
				int otherBeginPos = tmp.indexOf("@#~BEGIN");
				if (otherBeginPos == -1) {
					// 加上特殊字段前缀
					tmp = "@#~BEGIN" + tmp;
				}
			}
			// A missing S_PROB_CAUSE throws a NullPointerException here, so the method returns
			// false.
			pc
					.setspecificProblems(((String) content
							.getAttributeValue("S_PROB_CAUSE")).replaceAll(
							"'", "''")
							+ tmp);
			// perceivedSverity
			tmp = content.getAttributeValue("I_ALARM_LEVEL");
			if (tmp == null || "".equals(tmp)) {
				tmp = "0";
			}
			pc.setperceivedSverity(new NMSeverity(Byte.parseByte(tmp)));
			// manageredObjectInstance
			tmp = content.getAttributeValue("S_OBJECT_NAME");
			pc.setNMObjectInstance(new NMObjectInstance(
					tmp == null ? "" : tmp.replaceAll("'", "''")));
			// state
			pc.setstate((byte) 1);
			// nmsname
			pc.setNmsname(content.getAttributeValue("S_VD_EMS_NAME"));
			// shortname
			tmp = content.getAttributeValue("S_OBJECT_NAME");
			pc.setShortname(tmp == null ? "" : tmp.replaceAll("'", "''"));
			// origSeverity
			pc.setOrigSeverity(new NMSeverity(pc.getperceivedSverity().getSeverity()));
			// inmsSeverity
			pc.setInmsSeverity(pc.getOrigSeverity());
			// occurTime
			pc.setOccurTime(pc.getlastUpdateTime());
			// subEventType
			pc.setSubEventType((short) Byte.parseByte("0"));

			tmp = content.getAttributeValue("I_COMPRESS_COUNT");
			if (tmp == null || "".equals(tmp)) {
				tmp = "0";
			}
			pc.setCompressCount(Integer.parseInt(tmp));

			tmp = content.getAttributeValue("I_CONFIRM_FLAG");
			if (tmp == null || "".equals(tmp)) {
				tmp = "0";
			}
			// The flag is true for "1", or for "true" in any case.
			pc.setAcked("1".equals(tmp) || Boolean.parseBoolean(tmp));

			pc.setInsertTime(new Date());
			// Builds the same kind of key that dealAlarm computes for incoming alarms, using the
			// configured domain id; key equality is how a later alarm finds this entry in the
			// current list.
			pc.setAlarmKey(AlarmIdentity.getAlarmKey(pc
					.getNMObjectInstance().toString(), pc
					.getproblemCause().getProbableCause(), pc
					.getRealSpecificProblems(), pc
					.getSpOtherInfo(), pc
					.getEmssn(), pc.getNmsname(),AgentConfig
					.getInstn().getDomainid()));
			isSucc = true;
		} catch (Exception ex) {
			adllog.error("constructPc from localdb error:", ex);
			isSucc = false;
		}
        return isSucc;
    }

    /**
     * 利用传进来的ResultSet构造ProblemCause对象
     * 
     * @param rs
     *            传进来需要构造ProblemCause对象的ResultSet对象
     * @param pc
     *            待填充的ProblemCause对象
     * @return 是否构造成功的标志
     */
    public static boolean constructPc(ResultSet rs, ProblemCause pc) {
        boolean isSucc = false;
		try {
			// pc id
			pc.setpcId(rs.getLong("Pc_Id"));
			// alarm id
			pc.setcurAlarmId(rs.getLong("Current_Alarm_Id"));
			// last update time
			if (rs.getTimestamp("Last_Update_Time") != null) {
				pc.setlastUpdateTime(new Date(rs.getTimestamp("Last_Update_Time")
						.getTime()));
			}
			// ems time
			if (rs.getTimestamp("Ems_Alarm_Time") != null) {
				pc.setEmsTime(new Date(rs.getTimestamp("Ems_Alarm_Time").getTime()));
			}

			// ne time
			if (rs.getTimestamp("Ne_Alarm_Time") != null) {
				pc.setNeTime(new Date(rs.getTimestamp("Ne_Alarm_Time").getTime()));
			}

			// event type
			try {
				pc.setEventType(new NMEventType(rs.getShort("Event_Type")));
			} catch (Exception e) {
				EventManager
						.getInstn()
						.reportEvent(
								"适配",
								"alarm_adapter",
								new Exception(
										"Sync Alarm Warn By Protocol Error", e));
				adllog.warn("同步告警的 Event_Type 字段失败 ,忽略该字段."
						+ e.getMessage());
				pc.setEventType(new NMEventType((short) 0));
			}
			// ne type
			pc.setneType(rs.getInt("Ne_Type"));
			// manageredObjectClass
			pc.setMocid(rs.getInt("nMocId"));
			pc.setManageredObjectClass(rs.getString("cMocSourceName"));

			// problem cause
			pc.setproblemCause(new NMProbableCause(rs
					.getShort("Probable_Cause")));
			// specific problems
			// 加上原始告警字段
			String otherInfo = rs.getString("Other_Info");
			// A null Other_Info becomes marker plus "null", so the marker is always present for
			// later splitting.
			if (otherInfo == null) {
				otherInfo = "@#~BEGIN" + "null";
			} else {
				// 避免重复添加特殊字段
				int otherBeginPos = otherInfo.indexOf("@#~BEGIN");
				if (otherBeginPos == -1) {
					// 加上特殊字段前缀
					otherInfo = "@#~BEGIN" + otherInfo;
				}
			}
			// Here quote doubling is applied to the whole concatenation, including the marker
			// part, after joining.
			pc.setspecificProblems((rs.getString("Specific_Problems") + otherInfo).replaceAll("'", "''"));
			// perceivedSverity
			pc.setperceivedSverity(new NMSeverity(rs
					.getByte("Perceived_Severity")));
			// manageredObjectInstance
			pc.setNMObjectInstance(new NMObjectInstance(rs
					.getString("cMoiName") == null ? "" : rs.getString(
					"cMoiName").replaceAll("'", "''")));
			// state
			pc.setstate((byte) 1);
			// nmsname
			pc.setNmsname(rs.getString("Source_Nms_Name"));
			// shortname
			pc.setShortname(rs.getString("cMoiShortName") == null ? "" : rs.getString(
					"cMoiShortName").replaceAll("'", "''"));
			// origSeverity
			pc.setOrigSeverity(new NMSeverity(rs
					.getByte("Perceived_Severity")));
			// inmsSeverity
			pc.setInmsSeverity(new NMSeverity(rs
					.getByte("Perceived_Severity")));
			// occurTime
			pc.setOccurTime(pc.getlastUpdateTime());
			// subEventType
			pc.setSubEventType((short) rs.getByte("nSubTypeId"));

			pc.setCompressCount(rs.getInt("nCompressCount"));

			pc.setAcked(rs.getBoolean("Acked"));

	        pc.setInsertTime(new Date());
			pc.setAlarmKey(AlarmIdentity.getAlarmKey(pc
					.getNMObjectInstance().toString(), pc
					.getproblemCause().getProbableCause(), pc
					.getRealSpecificProblems(), pc
					.getSpOtherInfo(), pc
					.getEmssn(), pc.getNmsname(),AgentConfig
					.getInstn().getDomainid()));
			isSucc = true;
		} catch (Exception ex) {
			adllog.error("constructPc from localdb error:", ex);
			isSucc = false;
		}
	    return isSucc;
	}
    /**
	 * 初始化匹配的压缩
	 */
	private void initCompressList() {
		dimMatchCompressList = new LinkedList<String>();
		dimMatchCompressList.add("在\\d+分钟内没有收到告警数据");
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(
					Params.confXml), Params.charset);
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();
			Element agentelement = rootelement.getChild("Agent");
			// A missing Agent element throws a NullPointerException, which the catch below turns
			// into a log entry.
			Element dmelement = agentelement.getChild("dimmatchcompress");
			if (dmelement != null) {
				List tmpList = dmelement.getChildren("pattern");
				int tlSize = tmpList.size();
				for (int i = 0; tmpList != null && i < tlSize; i++) {
					Element ele = (Element) tmpList.get(i);
					if (ele != null && !ele.getTextTrim().equals("")) {
						dimMatchCompressList.add(ele.getTextTrim());
					}
				}
			}
		} catch (Exception e) {
			adllog.error("init dimmatchcompress fail:", e);
		} finally {
			// The reader is closed in finally so the file handle is released even when parsing
			// fails.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					adllog.warn("close config reader fail:", e);
				}
			}
		}
	}

	/**
	 * 根据模式匹配获取对应的当前告警
	 * 
	 * @param srcSpecificProblems
	 * @param moiId
	 */
	private DealAlarmObj getPcIdByPattern(String srcSpecificProblems, String moiId) {
		int midSize = dimMatchCompressList.size();
		if (midSize == 0) {
			return null;
		}
		long pc_id = 0;
		DealAlarmObj dealAlmObj = null;
		String pattern = null;
		Iterator<String> it = dimMatchCompressList.iterator();

		int otherBeginPos = srcSpecificProblems.indexOf("@#~BEGIN");
		String otherInfo = srcSpecificProblems.substring(otherBeginPos
				+ "@#~BEGIN".length());
		String specificProblems = srcSpecificProblems.substring(0,
				otherBeginPos);

		while (it.hasNext()) {
			pattern = it.next();
			RE re = new RE(pattern);
			// A pattern is considered only when it matches the incoming text; then a stored alarm
			// qualifies only if it has the same moiId, the same other info, and readable text
			// matching the same pattern.
			if (re.match(specificProblems)) {
				int loopDAO = 0;
				Iterator<DealAlarmObj> itDA0 = dealAlarmObjList.iterator();
				while (itDA0.hasNext()) {
					dealAlmObj = itDA0.next();
					if (moiId.equals(dealAlmObj.getMoiId())
							&& otherInfo.equals(dealAlmObj.getOtherInfo())) {
						String dproblems = dealAlmObj.getPc()
								.getspecificProblems();
						dproblems = SpUtils.getReadSpFromOrgSp(dproblems);
						if (re.match(dproblems)) {
							pc_id = dealAlmObj.getPcId();
							// The position is kept so the caller can remove by index; it stays
							// valid because the caller holds the dealAlarmObjList monitor
							// throughout.
							dealAlmObj.setIndex(loopDAO);
							break;
						}
					}
					loopDAO++;
				}
			}
			re = null;
			if (pc_id > 0) {
				break;
			}
		}
		// A pc id of 0 counts as no match.
		if (pc_id == 0) {
			return null;
		}
		return dealAlmObj;
	}
	
	/**
	 * 处理告警数据，分别处理新告警、重发告警、清除告警等相关动作
	 * 
	 */
	@SuppressWarnings("unused")
	private void dealAlarm(NMAlarm nmalarm, PCState pcState,
			boolean isFirst) {
		SimpleLogBean slb = new SimpleLogBean();
		ProblemCause pc = new ProblemCause();
		Long agentAlmId = nmalarm.getAgentAlmId();
		String domainid = (String) nmalarm.getDomainid();
		// A fresh alarm id doubles as the pc id for a new alarm; a key or pattern match replaces
		// it with the stored entry's pc id.
		long alarmid = Agent.getInstn().getAlarmID();
		long pcid = alarmid;
		pcState.setValue(-1);
		// alarm转换成告警对象
		if (false == constructPc(nmalarm, pc, alarmid)) {
			adllog.error("构造告警的PC对象失败，无法处理该告警。pc_id=" + alarmid + ",AgentAlmId="
					+ agentAlmId);
			slb.setAlmStage(SimpleLogState.ADPT_N_DATA_ERR);
			slb.setExpInfo("构造告警的PC对象失败，放弃处理");
			slb.setLogInfo(nmalarm);
			saalog.info(slb.toString());
			return;
		}
		slb.setLogInfo(pc);
		slb.setIsModifyAlm("N");
		slb.setAlmStage(SimpleLogState.ADPT_Y_NO_MATCH);

	
		RelateRuleData relateData = null;
		RelateConditionSet rcs = null;
		Map<String, RelateConditionSet> domainRuleMap = null;
		// Rules are matched on the freshly built pc, before any fields are copied from a stored
		// entry, and the same list is used for every later rule check.
		List<RelateRuleData> relateList = matchRelateRule(pc);
		if (isFirst) {
			// 告警规则匹配统计
			RuleStatistic.getInstn().sttc(relateList);
		}

		Map addInfoMap = null;// 增加的文本字段映射表
		boolean isEmsSn = false;
		boolean isCleanNoRelay = false;// 清除告警没有关联产生的告警
		boolean needDelete = true;// 是否需要删除源告警
		
		byte curServerity = nmalarm.getPerceivedSeverity().getSeverity();
		// The key is computed from the normalised NMAlarm, overwriting any key constructPc copied,
		// and is stored on both objects so the list lookup and the queued copies agree.
		String alarmKey = AlarmIdentity.getAlarmKey(nmalarm.getManageredObjectInstance().toString(),nmalarm.getProbableCause().getProbableCause(),
				nmalarm.getRealSpecificProblems(),nmalarm.getSpOtherInfo(),
				nmalarm.getEmssn(),nmalarm.getNmsname(),nmalarm.getDomainid());
		nmalarm.setAlarmKey(alarmKey);
		pc.setAlarmKey(alarmKey);
		adllog.info("AgentAlmId=" + agentAlmId);
		adllog.info("Alarmid=" + alarmid);
		adllog.info("AlarmKey=" + alarmKey + " :");
		adllog.info("\t{");
		adllog.info("\t\tManageredObjectInstance="
				+ nmalarm.getManageredObjectInstance().toString());
		adllog.info("\t\tProbableCause="
				+ nmalarm.getProbableCause().getProbableCause());
		adllog.info("\t\tSpecificProblems=" + nmalarm.getSpecificProblems());
		adllog.info("\t\tNmalarm=" + nmalarm.getNmsname());
		adllog.info("\t\tdomainid=" + domainid);
		adllog.info("\t}");
		// An EMS serial number counts only when it is non-empty and not the text "null" in any
		// case.
		if (nmalarm.getEmssn() != null && !"".equals(nmalarm.getEmssn()) && !"null".equalsIgnoreCase(nmalarm.getEmssn())) {
			isEmsSn = true;
		}

		// 判断该告警是否符合过滤规则
		if (!isEmsSn) {
			relateData = new RelateRuleData();
			if (isMatchRelateRule(relateList, 43, relateData)) {
				adllog.info(new StringBuilder("[AgentAlmId=").append(
						agentAlmId).append("] ").append(
						"This alarm has been filter,because it is accord to pc filter rule! RelateId=")
						.append(relateData.getRuleId()).toString());
				AgentStatistics.add(nmalarm,
						AlarmStatistics.StatistType.alarmFilter);
				slb.setAlmStage(SimpleLogState.ADPT_Y_FILTER);
			}
			// 判断该告警是否符合屏蔽规则，如果符合屏蔽删除该告警
			else if (isMatchRelateRule(relateList, 32, relateData)) {
				adllog.info(new StringBuilder("[AgentAlmId=").append(
						agentAlmId).append("] ").append(
						"This alarm has been shielded,because it is accord to pc shield rule! RelateId=")
						.append(relateData.getRuleId()).toString());
				AgentStatistics.add(nmalarm,
						AlarmStatistics.StatistType.alarmShield);
				// A shielded alarm is deleted at the source without backup and never touches the
				// current list.
				NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
				slb.setAlmStage(SimpleLogState.ADPT_Y_SHIELD);
				saalog.info(slb.toString());
				slb.setAlmStage(SimpleLogState.SEND_Y_SHIELD);
				saalog.info(slb.toString());
				return;
			}
		} else {
			adllog
					.info(new StringBuilder("[AgentAlmId=").append(
							agentAlmId).append("] ").append(
							"This alarm is user EMS_SN.").toString());
		}

		// 告警状态刷新
		String moiId = AlarmIdentity.getMd5(pc.getNMObjectInstance().toString(),pc.getNmsname(),pc.getDomainid());
		boolean isFound = false;

		// Lookup, update, removal and insertion all happen under this monitor, which
		// constructOverPeriodAlarmObj also takes.
		synchronized (dealAlarmObjList) {
			// 判断该告警是否已经存在于告警表，表示该告警是重发告警；如果不存在，表示该告警是新上告警
			Iterator<DealAlarmObj> itDA0 = dealAlarmObjList.iterator();
			while (itDA0.hasNext()) {
				DealAlarmObj dealAlmObj = itDA0.next();
				String dealAlarmKey=dealAlmObj.getAlarmKey();

				// 当前告警表中是否有相同的alarmKey
				if (alarmKey.equals(dealAlarmKey)) {
					isFound = true;

					pc.setpcId(pcid = dealAlmObj.getPcId());
					slb.setPcId(String.valueOf(pcid));

					if (curServerity == 5) {
						// 清除告警处理
						clearRelatePc(nmalarm, pc, pcState, dealAlmObj);
						//事件同步告警消除时，重新设置pc信息
						if (isEmsSn) {
							// For EMS-SN clears, the outgoing pc takes text, object, event type
							// and NMS name from the stored alarm.
							pc.setspecificProblems(dealAlmObj.getPc().getspecificProblems());
							pc.setNMObjectInstance(dealAlmObj.getPc().getNMObjectInstance());
							pc.setEventType(dealAlmObj.getPc().getEventType());
							pc.setNmsname(dealAlmObj.getPc().getNmsname());
						}
						// Removing through the iterator keeps the loop valid; daoListSize must
						// drop with it.
						itDA0.remove();
						daoListSize--;
						dealAlmObj = null;
					} else if (pc.getAcked()) {
						// 确认告警处理
						ackRelatePc(nmalarm, pc, pcState, dealAlmObj);
					} else {// 其他状态
						boolean pcIsNull = updateRelatePc(nmalarm, pc, pcState,
								dealAlmObj);
						slb.setIsModifyAlm("Y");
						if (pcIsNull) { // 告警被压缩
							// A compressed repeat sends nothing now; the stored entry keeps this
							// NMAlarm until constructOverPeriodAlarmObj flushes it, and the final
							// branch deletes the source record because needDelete is still true.
							pc = null;
							// 增加统计:重发告警个数
							AgentStatistics.add(nmalarm,
									AlarmStatistics.StatistType.alarmRepeak);
							slb.setAlmStage(SimpleLogState.ADPT_Y_CMPRESS);
							saalog.info(slb.toString());
							slb.setAlmStage(SimpleLogState.SEND_Y_CMPRESS);
							saalog.info(slb.toString());
						}
					}
					// 跳出循环
					break;
				}
			}

			// For EMS-SN alarms, filter and shield are checked only after the lookup, so a
			// matching clear has already removed its entry before a shield rule returns.
			if (isEmsSn) {
				// 判断该告警是否符合过滤规则
				if (pc != null) {
					relateData = new RelateRuleData();
					if (isMatchRelateRule(relateList, 43, relateData)) {
						adllog.info(new StringBuilder(
								"[AgentAlmId=").append(agentAlmId).append("] ")
								.append(
										"This alarm has been filter,because it is accord to pc filter rule! RelateId=")
								.append(relateData.getRuleId()).toString());
						AgentStatistics.add(nmalarm,
								AlarmStatistics.StatistType.alarmFilter);
						slb.setAlmStage(SimpleLogState.ADPT_Y_FILTER);
					}
					// 判断该告警是否符合屏蔽规则，如果符合屏蔽删除该告警
					else if (isMatchRelateRule(relateList, 32, relateData)) {
						adllog.info(new StringBuilder(
								"[AgentAlmId=").append(agentAlmId).append("] ")
								.append(
										"This alarm has been shielded,because it is accord to pc shield rule! RelateId=")
								.append(relateData.getRuleId()).toString());
						AgentStatistics.add(nmalarm,
								AlarmStatistics.StatistType.alarmShield);
						NMAlarm
								.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
						slb.setAlmStage(SimpleLogState.ADPT_Y_SHIELD);
						saalog.info(slb.toString());
						slb.setAlmStage(SimpleLogState.SEND_Y_SHIELD);
						saalog.info(slb.toString());
						return;
					}
				}
			}

			// Only non-EMS-SN alarms without a key match try the regex patterns.
			if (!isFound && !isEmsSn) {
				DealAlarmObj dealAlmObj = getPcIdByPattern(pc
						.getspecificProblems().trim(), moiId);
				// 将模式匹配的清除告警转换成普通告警
				if (dealAlmObj != null) {
					isFound = true;
					adllog.debug(new StringBuilder("[AgentAlmId=").append(
							agentAlmId).append("] ").append(
							"This alarm has been matched by dimmatching condition!")
							.toString());
					pc.setpcId(dealAlmObj.getPcId());
					// 告警清除更新
					if (curServerity == 5) {
						clearMidRelatePc(nmalarm, pc, pcState, dealAlmObj);
						// Removes by the index getPcIdByPattern recorded; this is valid because
						// the list has not changed since, under the same lock.
						dealAlarmObjList.remove(dealAlmObj.getIndex());
						daoListSize--;
						dealAlmObj = null;
					} else {
						// The stored entry adopts the new alarm key, so later alarms with the same
						// key match exactly.
						updateMidRelatePc(nmalarm, pc, pcState, dealAlmObj,
								alarmKey);
					}
				}
			}

			if (pc != null) {
				adllog.info("pc_id=" + pc.getpcId() + ",alarmKey=" + alarmKey);
			}

			if (false == isFound) {// 当前告警表不存在相同的alarmKey，即该告警为新告警
				// A clear with no active alarm is parked for a delayed retry when resend is
				// enabled and it is not already parked; needDelete false then keeps the source
				// record. Otherwise it is marked no-relay and later moved to backup.
				if (curServerity == 5) {// 如果新告警为清除时，说明该清除告警没有关联清除的产生的告警
					boolean isResendAlarm = reSendClearAlarmMap
							.containsKey(nmalarm);
					if (isResendClearAlarm && !isResendAlarm) {
						adllog.info("[AgentAlmId=" + agentAlmId
								+ "] 清除告警关联不上产生告警，将延时上报,alarmkey:" + alarmKey);
						reSendClearAlarmMap.put(nmalarm,
								new Date().getTime());
						needDelete=false;
						AgentStatistics.add(nmalarm,
								AlarmStatistics.StatistType.clearWaitForNew);
					} else {// 无关联产生的清除告警-直接放弃该告警
						adllog.info(new StringBuilder("[AgentAlmId=")
								.append(agentAlmId).append("] ").append(
										"this is clear alarm, no relate alarm,alarmkey:")
								.append(alarmKey).toString());
						AgentStatistics.add(nmalarm,
								AlarmStatistics.StatistType.alarmNotExist);
						isCleanNoRelay = true;
						slb.setAlmStage(SimpleLogState.ADPT_N_NO_RELAY);
						slb.setExpInfo("已迁移清除告警到备份表");
						saalog.info(slb.toString());
					}
					pc = null;
				} else if (pc.getAcked()) {
					// ack 告警 do nothing
					adllog.info(new StringBuilder("[AgentAlmId=").append(
							agentAlmId).append("] ").append(
							"this is ack alarm, do not process").toString());
							AgentStatistics.add(nmalarm,
									AlarmStatistics.StatistType.alarmNotExist);
					pc = null;
				} else {// 其他状态
					// 维护告警表的告警
					DealAlarmObj dealAlmObj = new DealAlarmObj();
					dealAlmObj.setPc(pc);
					dealAlmObj.setNmalarm(nmalarm);
					dealAlmObj.setAlarmKey(alarmKey);
					dealAlmObj.setMoiId(moiId);
					dealAlmObj.setOtherInfo(nmalarm.getSpOtherInfo());
					dealAlmObj.setPcId(pc.getpcId());

					pcState.setValue(1);
					dealAlmObj.setPcState(pcState.value());
					InsertInToDealAlarm(dealAlmObj);
				}
			}
		}

		// Reached with pc non-null for new, updated, acknowledged or key-matched clear alarms; a
		// shield rule here leads to the else branch.
		if (pc != null && !isMatchRelateRule(relateList, 32)) {// 原始告警没有被屏蔽，
			// 或者抑制，判断这次的告警是否需要发送
			if (isMatchRelateRule(relateList, 34, relateData)) {// 告警次数抑制规则
				synchronized (ruleMap) {
					rcs = null;
					domainRuleMap = ruleMap.get(pc.getDomainid());
					if (domainRuleMap != null) {
						rcs = domainRuleMap.get(relateData.getRuleId());
					}
				}
				if (rcs != null && (pc.getCompressCount() <= rcs.getDelayMSec())) {
					// 存在且抑制次数小于delaysec的话，丢弃该原始告警
					adllog.info(new StringBuilder("[AgentAlmId=").append(
							agentAlmId).append("] ").append(
							"This alarm has been restrain ,because it is accord to alarm count restrain rule! RelateId=")
							.append(relateData.getRuleId()).toString());

					NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
					slb.setAlmStage(SimpleLogState.ADPT_Y_EX_COUNT);
					saalog.info(slb.toString());
					slb.setAlmStage(SimpleLogState.SEND_Y_EX_COUNT);
					saalog.info(slb.toString());
					return;
				}
			}
			// 告警级别升级规则
			if (isMatchRelateRule(relateList, 42, relateData) && (curServerity != 5)) {
				adllog.info(new StringBuilder("[AgentAlmId=").append(
						agentAlmId).append("] ").append("This alarm ")
						.append(pc.getcurAlarmId()).append(
								" has match alarm level upgrade rule. RelateId=")
						.append(relateData.getRuleId()).toString());
				// 根据规则调整告警等级
				synchronized (ruleMap) {
					rcs = null;
					domainRuleMap = ruleMap.get(pc.getDomainid());
					if (domainRuleMap != null) {
						rcs = domainRuleMap.get(relateData.getRuleId());
					}
				}
				pc.setperceivedSverity(new NMSeverity((byte) rcs.getUpServerity()));
				slb.setAlmStage(SimpleLogState.ADPT_Y_LEVEL);
			}

			// 瞬偿延迟告警
			boolean isMonent = false;
			DealAlarmObj monentAlarm = null;// 与清除告警匹配上的延时告警
			boolean needsend = true;// 预置该告警是需要发送的标志
			// 瞬偿延迟规则
			if (isMatchRelateRule(relateList, 36, relateData)) {
				synchronized (deferAlarmList) {
					// 如果不是clear告警
					if (pcState.value() != 4) {// pcstate is not clear
						DealAlarmObj dAlmObj = new DealAlarmObj();
						dAlmObj.setPc(clonePc(pc));
						dAlmObj.setNmalarm(nmalarm);
						dAlmObj.setAlarmKey(alarmKey);
						dAlmObj.setMoiId(moiId);
						dAlmObj.setOtherInfo(nmalarm.getSpOtherInfo());
						dAlmObj.setPcId(pc.getpcId());
						dAlmObj.setPcState(pcState.value());
						DelayAlarm da = DelayMonitor.getInstn().getDelayRecord(agentAlmId);
						synchronized (ruleMap) {
							rcs = null;
							domainRuleMap = ruleMap.get(pc.getDomainid());
							if (domainRuleMap != null) {
								rcs = domainRuleMap.get(relateData.getRuleId());
								// Life cycle is the rule's seconds times 1000, replaced by the
								// remaining time from an existing DelayMonitor record for this
								// AgentAlmId. Example: 30 seconds gives 30000 ms, counted from the
								// pc insert time.
								dAlmObj.setLifeCycle(rcs.getDelayMSec() * 1000);// 转换成ms
								if (da != null) {
									dAlmObj.setLifeCycle(da.getRestDelayTime());
									da.setCollectTime(pc.getInsertTime().getTime()).setBeMatched(true);
								} else {
									da = new DelayAlarm();
									da.setAutoId(agentAlmId).setCollectTime(
											pc.getInsertTime().getTime()).setRestDelayTime(dAlmObj.getLifeCycle())
											.setBeMatched(true);
									DelayMonitor.getInstn().addDelayRecord(da);
								}
							}
						}
						// The deferred copy is a clone, so later updates to the stored entry do
						// not alter what is eventually sent.
						deferAlarmList.add(dAlmObj);
						// 该告警暂不需要发送
						needsend = false;
						adllog.info(new StringBuilder("[AgentAlmId=").append(agentAlmId).append("] ").append(
								"This alarm ").append(pc.getcurAlarmId()).append(
								" has match defer alarm rule. RelateId=").append(relateData.getRuleId()).append(
								", delayTime=").append(dAlmObj.getLifeCycle()).append("ms").toString());
						AgentStatistics.add(nmalarm, AlarmStatistics.StatistType.alarmDelay);
						slb.setAlmStage(SimpleLogState.ADPT_Y_DELAY);
					} else {// is clear
						// 从deferAlarmList中查找相同pc的延时告警
						Iterator<DealAlarmObj> objIt = deferAlarmList
								.iterator();
						DealAlarmObj monentAlm = null;
						search: while (objIt.hasNext()) {
							monentAlm = (DealAlarmObj) objIt.next();
							// Only deferred copies in state 1 (new) pair with the clear; updated
							// copies are not matched.
							if (monentAlm.getPc().getpcId() == pc.getpcId()
									&& monentAlm.getPcState() == 1) {
								monentAlarm = monentAlm;
								objIt.remove();
								// 瞬偿告警从当前告警表中删除
								synchronized (dealAlarmObjList) {
									// The count drops only if the deferred object itself was found
									// and removed.
									if (dealAlarmObjList.remove(monentAlm)) {
										daoListSize--;
									}
								}
								// Records the absorbed clear with its time; deleteDeferClearAlarm
								// ages these records out.
								deferClearAlarmMap.put(nmalarm,new Date().getTime()); 
								needsend = true;
								isMonent = true;
								AgentStatistics.add(monentAlm.getNmalarm(),
										AlarmStatistics.StatistType.alarmMonent);
								AgentStatistics.add(nmalarm,
										AlarmStatistics.StatistType.alarmMonent);
								AgentStatistics.remove(monentAlm.getNmalarm(),
										AlarmStatistics.StatistType.alarmDelay);//延迟告警在此已瞬偿，于是previous需回退
								slb.setAlmStage(SimpleLogState.ADPT_Y_MOMENT);
								saalog.info(slb.toString());
								slb.setAlmStage(SimpleLogState.SEND_Y_MOMENT);
								break search;
							}
						}// end while loop
					} // end else
				}
			}// end defer search
			// A held-back alarm returns without deleting its source record.
			if (!needsend) {
				adllog.info(new StringBuilder("[AgentAlmId=").append(
						agentAlmId).append("] ").append("This alarm :")
						.append(pc.getcurAlarmId()).append(" has not send. ")
						.toString());
				saalog.info(slb.toString());
				return;
			}
			saalog.info(slb.toString());
			// 将告警消息插入待上报用户告警队列
			if (appType == 1) {
				// 该上报方式已移除
				adllog.error("inmsAlarm has been remove!");
			} else if (appType == 2 || appType == 3) {
				// For a momentary alarm, the queued item is the deferred original with state 1 and
				// CLEAR_TYPE "4" added, not the clear itself.
				if (isMonent) {
					SimpleDateFormat sim = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					addInfoMap = new HashMap<String, String>();
					addInfoMap.put("CLEAR_TYPE", "4");
					UserAlarmObj uAlmObj = new UserAlarmObj();
					uAlmObj.setRelateDataList(relateList);
					uAlmObj.setPc(clonePc(monentAlarm.getPc()));
					uAlmObj.setNmalarm(monentAlarm.getNmalarm());
					uAlmObj.setPcState(1);
					uAlmObj.setAddInfoMap(addInfoMap);
					uAlmObj.setAlarmKey(monentAlarm.getAlarmKey());
					insertIntoUserAlarmList(uAlmObj);
				} else {
					// 封装存储pc信息
					UserAlarmObj uAlmObj = new UserAlarmObj();
					uAlmObj.setRelateDataList(relateList);
					// The pc is cloned because a new alarm's pc is also held by its list entry,
					// which later updates modify in place.
					uAlmObj.setPc(clonePc(pc));
					uAlmObj.setNmalarm(nmalarm);
					uAlmObj.setPcState(pcState.value());
					uAlmObj.setAddInfoMap(addInfoMap);
					uAlmObj.setAlarmKey(alarmKey);
					insertIntoUserAlarmList(uAlmObj);
				}
			}
		} else {
			// pc non-null here means a shield rule matched: the source is deleted without backup.
			if (pc != null) {
				// 告警被屏蔽，删除源告警
				AgentStatistics.add(nmalarm, AlarmStatistics.StatistType.alarmShield);
				NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
				slb.setAlmStage(SimpleLogState.ADPT_Y_SHIELD);
				saalog.info(slb.toString());
				slb.setAlmStage(SimpleLogState.SEND_Y_SHIELD);
				saalog.info(slb.toString());
			} else if (needDelete) {// 删除源告警
				// A clear with no related alarm is deleted with NO_RELY_ALARM and also reported
				// through JmsLogger.
				if (isCleanNoRelay) {// 清除告警没关联到产生的告警时转移该清除告警到备份表中。
					NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.NO_RELY_ALARM);
					JmsLogger.report(nmalarm, NMEnum.NO_RELY_ALARM);
				} else {
					NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
				}
			}
		}
	}

	/**
	 * 克隆告警PC
	 * @param pc
	 * @return pc
	 */
    private ProblemCause clonePc(ProblemCause pc) {
        ProblemCause retPc = new ProblemCause();
        retPc.setpcId(pc.getpcId());
        retPc.setcurAlarmId(pc.getcurAlarmId());
        retPc.setAgentAlmId(pc.getAgentAlmId());
        retPc.setAlarmKey(pc.getAlarmKey());
        retPc.setlastUpdateTime((Date) pc.getlastUpdateTime().clone());
		if (pc.getEmsTime() == null) {
			retPc.setEmsTime(new Date());
		} else {
			retPc.setEmsTime((Date) pc.getEmsTime().clone());
		}
		if (pc.getNeTime() == null) {
			retPc.setNeTime(new Date());
		} else {
			retPc.setNeTime((Date) pc.getNeTime().clone());
		}
        if (pc.getEventType() != null) {
            retPc.setEventType(new NMEventType(pc.getEventType().getType()));
        }
        retPc.setneType(pc.getneType());
        retPc.setMocid(pc.getMocid());
        retPc.setManageredObjectClass(pc.getManageredObjectClass());
        if (pc.getproblemCause() != null) {
            retPc.setproblemCause(new NMProbableCause(pc.getproblemCause()
                            .getProbableCause()));
        }
        retPc.setspecificProblems(pc.getspecificProblems());
        if (pc.getperceivedSverity() != null) {
            retPc.setperceivedSverity(new NMSeverity(pc.getperceivedSverity()
                    .getSeverity()));
        }
        retPc.setNMObjectInstance(new NMObjectInstance(pc
                .getNMObjectInstance().toString()));
        retPc.setLogicMoc(pc.getLogicMoc());
        if (pc.getLogicMoi() != null) {
            retPc.setLogicMoi(new NMObjectInstance(pc.getLogicMoi().toString()));
        }
        retPc.setstate(pc.getstate());
        retPc.setNmsname(pc.getNmsname());
        retPc.setShortname(pc.getShortname());
        if (pc.getOrigSeverity() != null) {
            retPc.setOrigSeverity(new NMSeverity(
                            pc.getOrigSeverity().getSeverity()));
        }
        if (pc.getInmsSeverity() != null) {
            retPc.setInmsSeverity(new NMSeverity(pc.getInmsSeverity().getSeverity()));
        }
        retPc.setOccurTime((Date) pc.getOccurTime().clone());
        retPc.setSubEventType(pc.getSubEventType());
        retPc.setCompressCount(pc.getCompressCount());
        retPc.setAcked(pc.getAcked());
        retPc.setInsertTime((Date) pc.getInsertTime().clone());
        retPc.setAlmInsertTime(pc.getAlmInsertTime());
        if (pc.getdischargedTime() != null) {
            retPc.setdischargedTime((Date) pc.getdischargedTime().clone());
        }
        if (pc.getownedTime() != null) {
            retPc.setownedTime((Date) pc.getownedTime().clone());
        }
        retPc.setownedBy(pc.getownedBy());
        if (pc.getOwner() != null) {
            retPc.setOwner(new String(pc.getOwner()));
        }
        retPc.setDomainid(pc.getDomainid());
        return retPc;
    }
	/**
	 * 从nmalarm构造pc
	 * 
	 * @param nmalarm
	 * @param pc
	 * @param alarmId
	 * @return 是否构造成功的标志
	 */
	private boolean constructPc(NMAlarm nmalarm, ProblemCause pc, long alarmId) {
		boolean isSucc = false;
		try {

			// 告警原因
			if (nmalarm.getProbableCause() == null) {
				nmalarm.setProbableCause(new NMProbableCause((short) 0));
			}
			
			// 告警title
			if (nmalarm.getSpecificProblems() == null) {
				nmalarm.setSpecificProblems("null");
			}

			// 避免重复添加特殊字段
			int otherBeginPos = nmalarm.getSpecificProblems().indexOf("@#~BEGIN");
			if (otherBeginPos == -1) {
				nmalarm.setSpecificProblems(nmalarm.getSpecificProblems()
						+ "@#~BEGIN" + "null");// 如原始告警字段为空则填null,使得期头期尾有内容
			}
			if (nmalarm.getPerceivedSeverity().getSeverity() < 0) {// 异常值修改为0
				nmalarm.setPerceivedSeverity(new NMSeverity((byte) 0));
			}
			if (nmalarm.getShortname() == null) {
				nmalarm.setShortname("");
			}
			// A negative original severity takes the perceived severity, which the line above has
			// already raised to at least 0.
			if (nmalarm.getOrigSeverity() != null && nmalarm.getOrigSeverity().getSeverity() < 0) {
				nmalarm.setOrigSeverity(nmalarm.getPerceivedSeverity());
			}
			// pc id
			pc.setpcId(alarmId);
			// alarm id
			pc.setcurAlarmId(alarmId);
			pc.setAgentAlmId(nmalarm.getAgentAlmId());
			// last update time
			pc.setlastUpdateTime(nmalarm.getEventTime());
			// ems time
			pc.setEmsTime(nmalarm.getEmsTime());
			// ne time
			pc.setNeTime(nmalarm.getNeTime());
			// event type
			pc.setEventType(nmalarm.getEventType());
			// ne type
			pc.setneType(nmalarm.getNeType());
			// manageredObjectClass
			pc.setMocid(nmalarm.getMocid());
			pc.setManageredObjectClass(nmalarm.getManageredObjectClass());
			// problem cause
			pc.setproblemCause(nmalarm.getProbableCause());
			// specific problems
			pc.setspecificProblems(nmalarm.getSpecificProblems());
			// perceivedSverity
			pc.setperceivedSverity(nmalarm.getPerceivedSeverity());
			// manageredObjectInstance
			pc.setNMObjectInstance(nmalarm.getManageredObjectInstance());
			// LogicMoc
			pc.setLogicMoc(nmalarm.getLogicMoc());
			// LogicMoi
			pc.setLogicMoi(nmalarm.getLogicMoi());
			// state
			pc.setstate((byte) 1);
			// nmsname
			pc.setNmsname(nmalarm.getNmsname());
			// shortname
			pc.setShortname(nmalarm.getShortname());
			// origSeverity
			pc.setOrigSeverity(nmalarm.getOrigSeverity());
			// inmsSeverity
			pc.setInmsSeverity(nmalarm.getPerceivedSeverity());
			// occurTime
			pc.setOccurTime(pc.getlastUpdateTime());
			// subEventType
			pc.setSubEventType(nmalarm.getSubEventType());

			// Every incoming alarm starts at compress count 1; updates add to it.
			pc.setCompressCount(1);

			pc.setAcked(nmalarm.getIsAcked());

			pc.setInsertTime(new Date());
			pc.setAlmInsertTime(nmalarm.getAlmInsertTime());
			// dealAlarm overwrites the key on both objects right after this call.
			pc.setAlarmKey(nmalarm.getAlarmKey());
			pc.setDomainid(nmalarm.getDomainid());
			// Falls back to the configured domain id, so rule lookups by domain always have a
			// value.
			if (pc.getDomainid() == null) {
				pc.setDomainid(AgentConfig.getInstn()
						.getDomainid());
			}
			isSucc = true;
		} catch (Exception ex) {
			adllog.error("constructPc error:", ex);
			isSucc = false;
		}
		return isSucc;
	}

	// 处理压缩周期已过的重复告警
	private void constructOverPeriodAlarmObj() {
		long tmpdate = new Date().getTime() - compressRepearAlarmPeriod;
		synchronized (dealAlarmObjList) {
			Iterator<DealAlarmObj> itDA0 = dealAlarmObjList.iterator();
			DealAlarmObj dealAlarmObj;
			while (itDA0.hasNext()) {
				dealAlarmObj = itDA0.next();
				if (dealAlarmObj.getPcState() == 8
						&& dealAlarmObj.getPc().getInsertTime().getTime() < tmpdate) {
					dealAlarmObj.setPcState(0);
					dealAlarmObj.getPc().setstate((byte) 0);// 将重复的告警改成无变化状态后上报
					// Rules are matched again at flush time, so rule changes in ruleMap since
					// compression apply here.
					List<RelateRuleData> relateList = matchRelateRule(dealAlarmObj.getPc());
					RelateRuleData relateData = new RelateRuleData();
					if (isMatchRelateRule(relateList, 43, relateData)
							|| !isMatchRelateRule(relateList, 32, relateData)) {
						// 将当前告警发送
						if (appType == 1) {
							// 该上报方式已移除
							adllog.error("inmsAlarm has been remove!");
						} else if (appType == 2 || appType == 3) {
							// 封装存储pc信息
							UserAlarmObj uAlmObj = new UserAlarmObj();
							uAlmObj.setPc(clonePc(dealAlarmObj.getPc()));
							uAlmObj.setNmalarm(dealAlarmObj.getNmalarm());
							uAlmObj.setRelateDataList(relateList);
							uAlmObj.setPcState(2);
							uAlmObj.setAlarmKey(dealAlarmObj.getAlarmKey());
							insertIntoUserAlarmList(uAlmObj);
						}
						// Drops the absorbed NMAlarm reference once the repeat has been handled.
						dealAlarmObj.setNmalarm(null);
					} else {
						adllog.info("This alarm has been shielded,because it is accord to pc shield rule!");
					}
				}
			}
		}
	}
	
	//处理延时告警
	private void dealOverPeriodDeferAlarm() {
		long curTime = System.currentTimeMillis();
		if (curTime - lastDealDelayAlarmTime < 
				AgentConfig.getInstn().getDealDelayAlarmPeriod()) {
			return;
		}
		lastDealDelayAlarmTime = curTime;
		
		synchronized (deferAlarmList) {
			Iterator<DealAlarmObj> it = deferAlarmList.iterator();
			DealAlarmObj dAlmObj = null;
			while (it.hasNext()) {
				dAlmObj = (DealAlarmObj) it.next();
				// Expiry is measured from the pc insert time against the entry's life cycle;
				// expired entries are sent with their stored state and the delay statistic is
				// reversed.
				if (curTime - dAlmObj.getPc().getInsertTime().getTime() > dAlmObj.getLifeCycle()) {
					adllog.info("reSend defer alarm:" + "alarmid=" + dAlmObj.getPc().getcurAlarmId() + ", AgentAlmId=" + dAlmObj.getPc().getAgentAlmId());
					List<RelateRuleData> relateList = matchRelateRule(dAlmObj.getPc());
					if (appType == 1) {
						// 该上报方式已移除
						adllog.error("inmsAlarm has been remove!");
					} else if (appType == 2 || appType == 3) {
						// 封装存储pc信息
						UserAlarmObj uAlmObj = new UserAlarmObj();
						uAlmObj.setPc(clonePc(dAlmObj.getPc()));
						uAlmObj.setNmalarm(dAlmObj.getNmalarm());
						uAlmObj.setRelateDataList(relateList);
						uAlmObj.setPcState(dAlmObj.getPcState());
						uAlmObj.setAlarmKey(dAlmObj.getAlarmKey());
						insertIntoUserAlarmList(uAlmObj);
					}
					AgentStatistics.remove(dAlmObj.getNmalarm(), AlarmStatistics.StatistType.alarmDelay);
					it.remove();
				}
			}
		}
	}

	/**
	 * Decodes five XML entities in the text fields, the object instance and string attribute
	 * values. "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
	 */
	private void convertNMAlarmKeyChar(NMAlarm nmalarm) {
		// The object instance must be non-null on entry. Null specific problems are left null, and
		// their default is applied later, in constructPc. Additional text may be null and is then
		// stored as null again.
		String str = nmalarm.getSpecificProblems();
		if (str != null) {
			str = str.replaceAll("&quot;", "\"");
			str = str.replaceAll("&apos;", "'");
			str = str.replaceAll("&gt;", ">");
			str = str.replaceAll("&lt;", "<");
			str = str.replaceAll("&amp;", "&");
		}
		nmalarm.setSpecificProblems(str);
		str = nmalarm.getAdditionalText();
		if (str != null) {
			str = str.replaceAll("&quot;", "\"");
			str = str.replaceAll("&apos;", "'");
			str = str.replaceAll("&gt;", ">");
			str = str.replaceAll("&lt;", "<");
			str = str.replaceAll("&amp;", "&");
		}
		nmalarm.setAdditionalText(str);
		str = nmalarm.getManageredObjectInstance().toString();
		str = str.replaceAll("&quot;", "\"");
		str = str.replaceAll("&apos;", "'");
		str = str.replaceAll("&gt;", ">");
		str = str.replaceAll("&lt;", "<");
		str = str.replaceAll("&amp;", "&");
		// Wraps the decoded text in a new NMObjectInstance; the alarm key and moiId are later
		// built from it.
		nmalarm.setManageredObjectInstance(new NMObjectInstance(str));
		if (nmalarm.getMonitoredAttributes() != null) {
			Hashtable table = nmalarm.getMonitoredAttributes()
					.getAttributes();
			if (table != null) {
				Enumeration enumer = table.keys();
				while (enumer.hasMoreElements()) {
					Object key = enumer.nextElement();
					Object value = (Object) table.get(key);
					if (value instanceof String) {
						String tmpstr = (String) value;
						tmpstr = tmpstr.replaceAll("&quot;", "\"");
						tmpstr = tmpstr.replaceAll("&apos;", "'");
						tmpstr = tmpstr.replaceAll("&gt;", ">");
						tmpstr = tmpstr.replaceAll("&lt;", "<");
						tmpstr = tmpstr.replaceAll("&amp;", "&");
						// Replacing the value of an existing key does not change the key set being
						// enumerated.
						table.put(key, tmpstr);
					}
				}
			}
		}
		// Shortname and notification identifier get doubled quotes, and a null value becomes the
		// text "null".
		if (nmalarm.getShortname() != null) {
			nmalarm.setShortname(nmalarm.getShortname().replaceAll("'",
					"''"));
		} else {
			nmalarm.setShortname("null");
		}
		if (nmalarm.getNotificationIdentitier() != null) {
			nmalarm.setNotificationIdentitier(nmalarm
					.getNotificationIdentitier()
					.replaceAll("'", "''"));
		} else {
			nmalarm.setNotificationIdentitier("null");
		}
	}

	/**
	 * 原始告警匹配相关告警
	 * 
	 * @param pc
	 */
	private List<RelateRuleData> matchRelateRule(ProblemCause pc) {
		List<RelateRuleData> relateList = new ArrayList<RelateRuleData>();
		boolean filterOrShield = false;// 是否存在过滤或屏蔽
		int fosPriority = 100;// 默认为100
		RelateRuleData fosRelateData = new RelateRuleData();
		synchronized (ruleMap) {
			Map<String, RelateConditionSet> domainRuleMap = ruleMap.get(pc
					.getDomainid());
			// A domain with no rules yields an empty list, so no rule applies to the alarm.
			if (domainRuleMap == null) {
				return relateList;
			}
			Iterator<RelateConditionSet> it = domainRuleMap.values()
					.iterator();
			RelateRuleData relateData = null;
			RelateConditionSet rcs = null;
			while (it.hasNext()) {
				rcs = it.next();
				if (true == compare.checkRelateCondition(rcs, pc)) {
					relateData = new RelateRuleData();
					// 含有过滤或者屏蔽规则，只保留优先级最高的一条
					if ((rcs.getRelateType() == 43)
							|| (rcs.getRelateType() == 32)) {
						filterOrShield = true;
						// If every matching filter or shield rule has priority 0 or at least 100,
						// the appended entry keeps its freshly constructed values.
						if (rcs.getNPriority() > 0
								&& rcs.getNPriority() < fosPriority) {
							fosRelateData.setRuleId(rcs.getId());
							fosRelateData.setRuleType(rcs.getRelateType());
							fosRelateData.setRuleDomainid(pc.getDomainid());
							fosPriority = rcs.getNPriority();
						}
					} else {
						relateData.setRuleId(rcs.getId());
						relateData.setRuleType(rcs.getRelateType());
						relateData.setRuleDomainid(pc.getDomainid());
						relateList.add(relateData);
					}
				}
			}
			if (filterOrShield) {
				relateList.add(fosRelateData);
			}
			return relateList;
		}
	}
	
	/**
	 * Like the public two-argument form, but also copies the first matching entry's id, type and
	 * domain into relateData_out; on a miss the output keeps its previous values.
	 */
	private static boolean isMatchRelateRule(List<RelateRuleData> relateList,
			int relateType, RelateRuleData relateData_out) {
		int size = relateList.size();
		for (int i = 0; i < size; i++) {
			RelateRuleData rt = (RelateRuleData) relateList.get(i);
			if (rt.getRuleType() == relateType) {
				relateData_out.setRuleId(rt.getRuleId());
				relateData_out.setRuleType(rt.getRuleType());
				relateData_out.setRuleDomainid(rt.getRuleDomainid());
				return true;
			}
		}
		return false;
	}

	/**
	 * 清除告警关联更新活动告警
	 * 
	 * @param nmalarm
	 * @param pc
	 * @param pcState
	 * @param dealAlarmObj
	 */
	private void clearRelatePc(NMAlarm nmalarm, ProblemCause pc,
			PCState pcState,DealAlarmObj dealAlarmObj) {
		ProblemCause dealPc = dealAlarmObj.getPc();
		
		adllog.info("This alarm is clear alarm,PcId=" + pc.getpcId());

		// 清除告警EventTime设置
		if (nmalarm.getEventTime() != null&& nmalarm.getEventTime().getTime() < 0) {
			nmalarm.setEventTime(new Date());
		} else if (nmalarm.getEventTime() != null
				&& nmalarm.getEventTime().getTime() < dealPc.getlastUpdateTime()
						.getTime()) {
			// 如果清除时间小于活动告警表的更新时间，将清除时间设置为活动告警表的更新时间+10s
			nmalarm.setEventTime(new Date(dealPc.getlastUpdateTime()
					.getTime() + 10000));
		}

		pc.setOrigSeverity(new NMSeverity(dealPc.getOrigSeverity()));
		pc.setInmsSeverity(new NMSeverity(dealPc.getInmsSeverity()));
		pc.setCompressCount(dealPc.getCompressCount());
		pc.setOccurTime(dealPc.getOccurTime());
		pc.setlastUpdateTime(dealPc.getlastUpdateTime());
		pc.setdischargedTime(nmalarm.getEventTime());
		pc.setClearPerson("专业网管");// 自动
		pc.setstate((byte) 2);
		pcState.setValue(4);
	}

	/**
	 * 告警确认，更新当前告警表
	 * 
	 * @param nmalarm
	 * @param pc
	 * @param pcState
	 * @param dealAlarmObj
	 */
	private void ackRelatePc(NMAlarm nmalarm, ProblemCause pc,
			PCState pcState,DealAlarmObj dealAlarmObj) {
		ProblemCause dealPc = dealAlarmObj.getPc();
		adllog.debug("This alarm is acked alarm!");
		pc.setOccurTime(dealPc.getOccurTime());
		pc.setlastUpdateTime(dealPc.getlastUpdateTime());
		pc.setAcked(true);
		pc.setIsOwned(true);
		pc.setOwner("专业网管");
		pc.setownedTime(nmalarm.getEventTime());
		pcState.setValue(3);
	}

	/**
	 * 更新当前告警表
	 * 
	 * @param curNmAlarm
	 * @param curPc
	 * @param curPcState
	 * @param orgDealAlarmObj
	 * @return 告警是否被压缩
	 */
	private boolean updateRelatePc(NMAlarm curNmAlarm, ProblemCause curPc,
			PCState curPcState, DealAlarmObj orgDealAlarmObj) {
		ProblemCause orgDealPc = orgDealAlarmObj.getPc();
		// 检测是否需要压缩告警
		long tmpdate = new Date().getTime() - compressRepearAlarmPeriod;

		if (isCompressRepeatAlarm
				&& orgDealPc.getInsertTime().getTime() > tmpdate) {
			// 在库中的原告警中改变重复告警标志
			orgDealPc.setstate((byte) 8);
			orgDealPc.setInsertTime(new Date());
			orgDealPc.setcurAlarmId(curPc.getcurAlarmId());
			orgDealAlarmObj.setPcState(8);
			// 得到重复告警本身
			adllog.debug("repeat alarm compress  = " + orgDealPc.getpcId());
			orgDealAlarmObj.setNmalarm(curNmAlarm);
			if (orgDealPc.getAlmInsertTime() == null) {
				orgDealPc.setAlmInsertTime(curPc.getAlmInsertTime());
			}
			if (orgDealPc.getEmsTime() == null) {
				orgDealPc.setEmsTime(curPc.getEmsTime());
			}
			if (orgDealPc.getNeTime() == null) {
				orgDealPc.setNeTime(curPc.getNeTime());
			}
			if (orgDealPc.getDomainid() == null) {
				orgDealPc.setDomainid(curPc.getDomainid());
			}
			// Only the local reference is cleared; the caller learns of compression through the
			// return value.
			curPc = null;
		} else {
			curPc.setOccurTime(orgDealPc.getOccurTime());
			curPc.setCompressCount(orgDealPc.getCompressCount() + 1);
			orgDealPc.setCompressCount(curPc.getCompressCount());
			orgDealPc.setlastUpdateTime(curPc.getlastUpdateTime());
			orgDealPc.setcurAlarmId(curPc.getcurAlarmId());
			orgDealPc.setInsertTime(new Date());
			adllog.debug("update = " + curPc.getpcId());
			// 告警已升级
			curPcState.setValue(2);
			if (orgDealAlarmObj.getPcState() == 8) {// 如果处理状态为重复告警
				// 转成修改状态，删除重复告警和引用
				orgDealAlarmObj.setPcState(0);
				orgDealAlarmObj.setNmalarm(null);
			}

		}
		if (curPc == null) {
			return true;
		}
		return false;
	}

	/**
	 * 清除告警的中间告警关联，删除当前表中的告警
	 * 
	 * @param nmalarm
	 * @param pc
	 * @param pcState
	 * @param dealAlarmObj
	 */
	private void clearMidRelatePc(NMAlarm nmalarm, ProblemCause pc,
			PCState pcState,DealAlarmObj dealAlarmObj) {
		ProblemCause dealPc = dealAlarmObj.getPc();	
		// 清除告警
		adllog.debug("This alarm is clear alarm");
		// 清除告警EventTime设置
		if (nmalarm.getEventTime() != null && nmalarm.getEventTime().getTime() < 0) {
			nmalarm.setEventTime(new Date());
		} else if (nmalarm.getEventTime() != null
				&& nmalarm.getEventTime().getTime() < dealPc.getlastUpdateTime()
						.getTime()) {
			// 如果清除时间小于活动告警表的更新时间，将清除时间设置为活动告警表的更新时间+10s
			nmalarm.setEventTime(new Date(dealPc.getlastUpdateTime()
					.getTime() + 10000));
		}
		if (dealPc.getOrigSeverity() != null) {
			pc.setOrigSeverity(new NMSeverity(dealPc.getOrigSeverity()));
		}
		if (dealPc.getInmsSeverity() != null) {
			pc.setInmsSeverity(new NMSeverity(dealPc.getInmsSeverity()));
		}
		pc.setCompressCount(dealPc.getCompressCount());
		pc.setOccurTime(dealPc.getOccurTime());
		pc.setlastUpdateTime(dealPc.getlastUpdateTime());
		pc.setdischargedTime(nmalarm.getEventTime());
		pc.setClearPerson("专业网管");// 自动
		pc.setstate((byte) 2);
		pcState.setValue(4);
		adllog.debug("mid clear = " + pc.getpcId());
	}

	/**
	 * 更新当前告警表中模糊匹配到的告警
	 * 
	 * @param nmalarm
	 * @param pc
	 * @param pcState
	 * @param dealAlarmObj
	 * @param alarmKey
	 */
	private void updateMidRelatePc(NMAlarm nmalarm, ProblemCause pc,
			PCState pcState,DealAlarmObj dealAlarmObj,String alarmKey) {
		ProblemCause dealPc = dealAlarmObj.getPc();
		pc.setOccurTime(dealPc.getOccurTime());
		pc.setCompressCount(dealPc.getCompressCount() + 1);
		dealPc.setCompressCount(pc.getCompressCount());
		dealPc.setlastUpdateTime(pc.getlastUpdateTime());
		dealPc.setstate((byte) 2);
		dealPc.setcurAlarmId(pc.getcurAlarmId());
		dealPc.setInsertTime(new Date());
		pcState.setValue(2);

		String srcSpecificProblems = pc.getspecificProblems();
		dealPc
				.setspecificProblems(srcSpecificProblems
						.replaceAll("'", "''"));

		if (dealAlarmObj.getPcState() == 8) {// 如果处理状态为重复告警
			// 转成修改状态，删除重复告警和引用
			dealAlarmObj.setPcState(0);
			dealAlarmObj.setNmalarm(null);
		}
		dealAlarmObj.setAlarmKey(alarmKey);
		adllog.debug("mid update = " + pc.getpcId());
	}

	/**
	 * 把告警实例插入包含多管理域的待上报告警list
	 * 
	 * @param almObj
	 */
	private void insertIntoMutilAlarmList(AlarmObj almObj) {
		// Unbounded: unlike InsertInToDealAlarm, nothing limits this queue's length here.
		synchronized (mutiDomianAlarmObjList) {
			mutiDomianAlarmObjList.add(almObj);
			adllog.info("the size of " + this.adapterName
					+ " mutiDomianAlarmObjList size is"
					+ mutiDomianAlarmObjList.size());
		}
	}

	/**
	 * 告警经Agent处理完成后，待上报
	 * 
	 * @param uAlmObj
	 */
	private void insertIntoUserAlarmList(UserAlarmObj uAlmObj) {
		//注意，线程间通信时，写入时线程的锁顺序必须保证一致，不然就容易出现死锁!
		//否则可能出现获得了某一锁不放，自己进入wait，要获得的锁却永远不会出现的情况
		synchronized (userAlarmObjList.getInLock()) {
			// Blocks the caller on the in-lock while the queue says it should not take more; a
			// consumer must notify that lock to release it.
			while (!userAlarmObjList.isNeedInList()) {
				try {
					userAlarmObjList.getInLock().wait();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					// An interrupted wait restores the interrupt flag and still inserts the alarm.
					break;
				}
			}
			synchronized (userAlarmObjList.getAlarmList()) {
				adllog.info(new StringBuilder("告警  [AgentAlmId=").append(
						uAlmObj.getPc().getAgentAlmId()).append("] ")
						.append("处理完毕，").append(
								"插入 [待分发队列userAlarmObjList] ").append(
								"等待分发到上报线程。").toString());
				userAlarmObjList.getAlarmList().add(uAlmObj);
				AgentStatistics.add(uAlmObj.getNmalarm(),
						AlarmStatistics.StatistType.undispenseAlarm);
			}
		}
		// The out-lock is taken only after the in-lock is released, then waiting consumers are
		// woken.
		synchronized (userAlarmObjList.getOutLock()) {
			userAlarmObjList.getOutLock().notifyAll();
		}
	}

	/**
	 * 发送上报告警前，更新告警信息中的网元名称为网管CC对外提供外的名称
	 * 
	 * @param nmalarm
	 */
	public void updateNMalarmOfNeName(NMAlarm nmalarm) {
		// Runs only when NE name updating is enabled; the log shows the RDN text before and after
		// when a replacement happens.
		if (!AgentConfig.getInstn().isUpdateAlarmNeName()) {
			return;
		}
		String oldNeName = nmalarm.getManageredObjectInstance().getRdn().replaceAll("'", "''");
		if(pointNmalarm(nmalarm)){
			String newNeName = nmalarm.getManageredObjectInstance().getRdn().replaceAll("'", "''");
			adllog.info("\r update Alarm's moiName:"
					+ oldNeName + "->" + newNeName);	
		}else{
			adllog.debug("未能替换旧网元名称[" + oldNeName + "],在T_NE_MAP中找不到相关数据");
		}
	}
	
	/**
	 * Rewrites the RDN from the NE map. The first RDN entry is taken as the EMS level and the last
	 * key ending in "ne", ignoring case, as the NE entry. The lookup uses NE value plus NE type
	 * first, then NE value alone. Returns true when a replacement was made.
	 */
	private boolean pointNmalarm(NMAlarm nmAlarm) {
		Map<String, String[]> neMap = SyncNeMap.getInstance().getNeMap();
		boolean result = false;  
		if (nmAlarm == null) {
			return result;
		}
		// An empty NE map makes the method return false at once.
		if (neMap.size() == 0) {
			return result;
		}
		String firstKey = null;
		String firstValue = null;
		boolean first = true;
		String neOldKey=null;
		String neOldName = null;
		if (nmAlarm.getManageredObjectInstance() != null
				&& nmAlarm.getManageredObjectInstance().getRDN() != null) {
			Map RDNmap = nmAlarm.getManageredObjectInstance().getRDN();
			Iterator<Map.Entry<String, String>> rdnEntrys = RDNmap.entrySet().iterator(); 
			String key = null;
			String value = null;
			while (rdnEntrys.hasNext()) {
				Map.Entry<String, String> entry = rdnEntrys.next(); 
				key = entry.getKey();
				value = entry.getValue();
				if (first) {
					firstKey = key;
					firstValue = value;
					first = false;
				}
				if (key.toLowerCase().endsWith("ne")) {
					neOldKey = key;
					neOldName = value;
				}
				value = null;
				key = null;
			}
			
			String neType =SpUtils.getADDD(nmAlarm.getSpecificProblems());
			String[] neNewName = null;
			neNewName = neMap.get(neOldName + neType);
			neNewName = neNewName != null ? neNewName : neMap.get(neOldName); 
			if (neNewName != null) {
				// Element 0 sets the new NE name, and element 2 with "Ems=" stripped sets the EMS
				// level. Example: {"N2", "", "Ems=E2"} turns ne=N1 into N2 and the first entry
				// into E2.
				if (neNewName[0] != null && !"".equals(neNewName[0])) {
					RDNmap.put(neOldKey, neNewName[0]);
					adllog.info("替换网元名称 成功！");	
					if (neNewName[2] != null && !"".equals(neNewName[2])) {
						neNewName[2]=neNewName[2].replaceAll("Ems=","");
						RDNmap.put(firstKey, neNewName[2]);
						adllog.info("替换EMS层 成功！");	
					} else {
						adllog.info("网元名称为[" + neOldName + "]、"
								+ "网元类型为[" + neType
								+ " ]的数据异常，替换失败.");	
					}
					result = true;
				} else if (neNewName[1] != null && !"".equals(neNewName[1])) {
					RDNmap.put(neOldKey, neNewName[1]);
					RDNmap.remove(firstKey);
					adllog.info("替换网元名称、删除EMS层 成功！");
					result = true;
				} else {
					adllog.debug("网元名称为[" + neOldName + "]、"
							+ "网元类型为[" + neType
							+ " ]的数据存在协议异常，未能替换旧网元名称.");
				}
			} else {
				adllog.debug("在T_NE_MAP中找不到旧网元名称为[" + neOldName + "]、" + "网元类型为[" + neType
						+ " ]的数据，未能替换旧网元名称.");	
			}
		}else{
			adllog.debug("网元名称为[" + nmAlarm.getManageredObjectInstance().getRdn().replaceAll("'", "''") + "]的数据存在异常，未能替换旧网元名称.");	
		}
		return result;
	}
	
	/**
	 * @return Returns the dealAlarmObjList.
	 */
	public List<DealAlarmObj> getDealAlarmObjList() {
		return dealAlarmObjList;
	}

	/**
	 * 获取当前线程的userAlarmObjList队列
	 * 
	 * @return userAlarmObjList
	 */
	public AlarmObjList getUserAlarmObjList() {
		return userAlarmObjList;
	}

	/**
	 * 获取多域告警同步队列
	 * 
	 * @return mutiDomianAlarmObjList
	 */
	public List<AlarmObj> getMutiDomianAlarmObjList() {
		return mutiDomianAlarmObjList;
	}
	/**
	 * @return Returns the daoListSize.
	 */
	public int getDaoListSize() {
		return daoListSize;
	}

	/**
	 * @param daoListSize
	 *            The daoListSize to set.
	 */
	public void setDaoListSize(int daoListSize) {
		this.daoListSize = daoListSize;
	}
}
