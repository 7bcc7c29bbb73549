/*
 * Turns incoming NMAlarm notifications into ProblemCause records and decides, per alarm, whether
 * it is new, a repeat, an acknowledgement or a clear of an alarm already held in the in-memory
 * active list dealAlarmObjList. Matching is first by the exact key from Agent.getAlarmKey and
 * then, for non-EMS_SN alarms, by the regex patterns in dimMatchCompressList on the same managed
 * object. Relate rules from the shared rule map can then filter, shield, count-restrain or defer
 * each alarm. Surviving alarms are cloned into the INMS list, the user list or both according to
 * appType; types 4 and 5 skip all of this and queue the raw alarm to the multi-domain list. The
 * public entry dealAlarm(NMAlarm) also runs three timed tasks on every call: releasing expired
 * deferred alarms, emitting compressed repeats whose period has run out, and replaying parked
 * clears.
 */
package com.talrivex.agent.alarm.deal;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.jms.JmsLogger;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.bean.AlarmObjList;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.bean.InmsAlarmObj;
import com.talrivex.agent.alarm.bean.PCState;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.rule.CircuitStatusRelateShieldAttribute;
import com.talrivex.agent.rule.CompareUtil;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.agent.rule.RelateData;
import com.talrivex.agent.sync.NePointManager;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMEnum;
import com.talrivex.common.alarm.NMEventType;
import com.talrivex.common.alarm.NMObjectInstance;
import com.talrivex.common.alarm.NMProbableCause;
import com.talrivex.common.alarm.NMSeverity;
import com.talrivex.common.alarm.ProblemCause;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.Statement;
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
 * Shared collections are guarded by locking the collection object itself (dealAlarmObjList,
 * ruleMap, deferAlarmList, inmsAlarmObjList, mutiDomianAlarmObjList), while the user list uses the
 * in and out locks of its AlarmObjList.
 */
public class EventDeal {

    /** 日志对象 */
    private static Logger logger = LogsMgr.ADL_LOG;
    /** 关联规则集合 */
    private HashMap                 ruleMap;

    /** 同一彼特实例同类告警指定压缩 */
    private List                    appointCompressList               = null;
    /** 维度匹配压缩 */
    private List                    dimMatchCompressList              = null;
    /** 是否只有清除告警才需要插入数据库 */
    private boolean                 onlyClearAlarmIsNeedInsertIntoDb  = false;
    /** 是否只有清除告警需要分发 */
    private boolean                 onlyClearAlarmIsNeedSendToRelate  = false;
    /** 是否需要从数据库查找相同告警 */
    private boolean                 isJudgeSameAlarmInDatabase        = false;
    /**
     * Evaluates one rule set's conditions against a ProblemCause for matchRelateRule and
     * isAlarmShouldShield.
     */
    private CompareUtil             compare                           = new CompareUtil();
    /** 附带PC状态的告警关联规则刷新时间 周期(ms) */
    private long                    pcShieldRulePeriod                = 600000;
    /** 附带PC状态的告警关联规则上次刷新时间 */
    private long                    pcShieldRuleUpdateTime            = (new Date()).getTime();
    /** 关联规则 */
    private RelateConditionSet      rcs;
    private CircuitStatusRelateShieldAttribute csrsa;
    /** 该告警是否需要发送出去 */
    private boolean                 isNeedToSendAlarm                 = true;
    /** 重复告警是否进行压缩 */
    private boolean                 isCompressRepeatAlarm             = false;
    /** 重复告警合并周期 */
    private long                    compressRepearAlarmPeriod         = 10;
    /** 是否支持是否执行告警过滤规则 */
    private boolean                 isExecManClearPcSyn               = false;
    /** 需要过滤掉的告警描述 */
    public List                   manClearPcList;
    /** 显示EventDeal处理告警字符串 */
    private int                     debugEventDeal                    = 0;
    private long                    dealAlmNum                        = 0;
    private long                    dealAlmNumTca                     = 10000;
    /**
     * Separator placed between the specific problem text and the other info, e.g. "link
     * down@#~BEGINx" splits into "link down" and "x"; dealAlarm builds this form and
     * getPcIdByPattern and constructPc(ResultSet) rely on it.
     */
    private static final String     OTHERBEGIN                        = "@#~BEGIN";
    /** 入库告警list */

    public List                    dealAlarmObjList;
    /**
     * Outbound queue for appType 1 and 3; isNeedDealAlarm reports when it grows past
     * maxInmsAlarmNum.
     */
    public List                    inmsAlarmObjList;
    /**
     * Outbound bounded queue for appType 2 and 3, built in the constructor with capacity
     * maxUserAlarmNum.
     */
    public AlarmObjList             userAlarmObjList;
    /**
     * Raw alarms for appType 4 and 5, queued without rule matching or state tracking.
     */
    public List                    mutiDomianAlarmObjList;
    public String                   adapterName;
    /**
     * 适配器类型 1 agent 2 EOMS DomainAgent 3 Domain+EOMS domainagent 4 为多域管理agent 5
     * 为多域管理Eoms agent
     */
    private int                     appType                           = 1;
    /** 发送至inms的list数量上限 */
    private int                     maxInmsAlarmNum                   = 1000;
    /** 发送至用户的list数量上限 */
    private int                     maxUserAlarmNum                   = 1000;
    private int             maxDealAlarmNum                   = 16000;
    /** 连续没有处理告警的次数 */
    private int                     noDealAlarmNum                    = 0;

    /**
     * Alarms held back by a DEFER_ALARM rule, each with a life cycle that dealOverPeriodDeferAlarm
     * compares against elapsed seconds.
     */
    private List deferAlarmList                = new ArrayList();
    /**是否更新告警中的网元名称*/
    private boolean updateAlarmMoiName = false;
    
    /**
     * Enables parking a clear that matches no active alarm and replaying it once after
     * reSendClearAlarmDelayTime.
     */
    private boolean isResendClearAlarm = false;
    /**
     * Milliseconds; configured in seconds and multiplied by 1000, so a config value of 600 gives
     * the default 600000.
     */
    private long reSendClearAlarmDelayTime = 600000;
    /**
     * Parked clear alarm mapped to the epoch millisecond it was parked; reSendClearAlarm replays
     * entries older than the delay and removes them.
     */
    private Map<NMAlarm, Long> reSendClearAlarmMap = new HashMap<NMAlarm, Long>();
    public EventDeal() {

    }

    /**
     * Reads all tunables from Agent.xmlp, builds the queues, loads the dimension patterns and
     * registers every collection with WaitMoiManager.
     */
    public EventDeal(String adpName) {
        // Any failure reading appType, including a non-numeric value, is swallowed and leaves
        // appType at 1.
        try{
            String tmp = Agent.xmlp.getProperty("/Agent/appType");
            if(tmp != null){
                this.appType = Integer.parseInt(tmp);
            }
        }catch(Exception e){ }

        adapterName = adpName;

        dealAlarmObjList = new LinkedList();
        manClearPcList = new LinkedList();
        inmsAlarmObjList = new LinkedList();
        mutiDomianAlarmObjList = new LinkedList();
        ruleMap = Agent.getRuleMap();
        // Replaces the list created just above with the shared list from Agent, so that shared
        // list is the one registered at the end.
        manClearPcList = Agent.getManClearPcList();

        String tmp = Agent.xmlp.getProperty("/Agent/isCompressRepeatAlarm");
        if( (tmp != null) && tmp.toLowerCase().equals("true")){
            isCompressRepeatAlarm = true;
        }
        logger.info("isCompressRepeatAlarm:" + isCompressRepeatAlarm);

        tmp = Agent.xmlp.getProperty("/Agent/compressRepearAlarmPeriod");
        // Unlike appType, the numeric settings from here on are not guarded: a non-numeric value
        // throws NumberFormatException out of the constructor.
        if( (tmp != null)){
            compressRepearAlarmPeriod = Long.parseLong(tmp);
        }
        logger.info("compressRepearAlarmPeriod:" + compressRepearAlarmPeriod);

        tmp = Agent.xmlp.getProperty("/Agent/maxInmsAlarmNum");
        if( (tmp != null)){
            maxInmsAlarmNum = Integer.parseInt(tmp);
        }
        logger.info("maxInmsAlarmNum:" + maxInmsAlarmNum);

        tmp = Agent.xmlp.getProperty("/Agent/maxUserAlarmNum");
        if( (tmp != null)){
            maxUserAlarmNum = Integer.parseInt(tmp);
        }
        logger.info("maxUserAlarmNum:" + maxUserAlarmNum);
        // Created only after maxUserAlarmNum is read, because the capacity is fixed at
        // construction.
        userAlarmObjList = new AlarmObjList(maxUserAlarmNum);

        tmp = Agent.xmlp.getProperty("/Agent/maxDealAlarmNum");
        if( (tmp != null)){
            maxDealAlarmNum = Integer.parseInt(tmp);
        }
        logger.info("maxDealAlarmNum:" + maxDealAlarmNum);

        String updateAlarmNeName = Agent.xmlp.getProperty("/Agent/updateAlarmNeName");
        if( (updateAlarmNeName != null) && updateAlarmNeName.equalsIgnoreCase("true")){
            updateAlarmMoiName = true;
        }
        logger.info("updateAlarmMoiName:" + updateAlarmMoiName);


        // Must run before the WaitMoiManager registrations below, because it assigns
        // appointCompressList and dimMatchCompressList and registering earlier would pass null
        // references.
        initCompressList();
        tmp = Agent.xmlp.getProperty("/Agent/resendClearAlarm");
        if("true".equals(tmp)) {
        	this.isResendClearAlarm = true;
        	// A missing delay makes parseLong(null) throw NumberFormatException, so both a missing
        	// and a malformed value fall back to 600000 ms.
        	tmp = Agent.xmlp.getProperty("/Agent/reSendClearAlarmDelayTime");
        	try {
        		this.reSendClearAlarmDelayTime = Long.parseLong(tmp)*1000;
        	} catch (NumberFormatException e) {
        		this.reSendClearAlarmDelayTime = 600000;
        	}
        }
        // Each name registered here is unregistered with the same name and type label in finalize.
        WaitMoiManager.addContainer(this, "appointCompressList", "列表", appointCompressList);
        WaitMoiManager.addContainer(this, "manClearPcList", "列表", manClearPcList);
        WaitMoiManager.addContainer(this, "dimMatchCompressList", "列表", dimMatchCompressList);
        WaitMoiManager.addContainer(this, "dealAlarmObjList", "列表", dealAlarmObjList);
        WaitMoiManager.addContainer(this, "inmsAlarmObjList", "列表", inmsAlarmObjList);
        WaitMoiManager.addContainer(this, "mutiDomianAlarmObjList", "列表", mutiDomianAlarmObjList);
        WaitMoiManager.addContainer(this, "deferAlarmList", "列表", deferAlarmList);
        WaitMoiManager.addContainer(this, "ruleMap", "哈希表", ruleMap);
    }

    /**
     * Unregisters the same eight containers the constructor registered, so WaitMoiManager no
     * longer refers to this instance's collections.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        WaitMoiManager.removeContainer(this, "appointCompressList", "列表");
        WaitMoiManager.removeContainer(this, "manClearPcList", "列表");
        WaitMoiManager.removeContainer(this, "dimMatchCompressList", "列表");
        WaitMoiManager.removeContainer(this, "dealAlarmObjList", "列表");
        WaitMoiManager.removeContainer(this, "inmsAlarmObjList", "列表");
        WaitMoiManager.removeContainer(this, "mutiDomianAlarmObjList", "列表");
        WaitMoiManager.removeContainer(this, "deferAlarmList", "列表");
        WaitMoiManager.removeContainer(this, "ruleMap", "哈希表");
    }

    /**
     * Parses Agent.configfile as GB2312 and appends each non-blank, trimmed pattern child of
     * Agent/dimmatchcompress to dimMatchCompressList. Any failure, including a missing Agent
     * element, is logged and leaves the built-in pattern in place.
     */
    private void initCompressList() {

        appointCompressList = new LinkedList();
        dimMatchCompressList = new LinkedList();
        // Built-in pattern matching any minute count, so messages differing only in that number,
        // such as 5 and 10 minutes, fall into one dimension.
        dimMatchCompressList.add("在\\d+分钟内没有收到告警数据");
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(Agent.configfile),
                                           "GB2312");
            SAXBuilder builder = new SAXBuilder();
            // 不解析外部实体
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(reader);
            Element rootelement = doc.getRootElement();
            Element agentelement = rootelement.getChild("Agent");

            Element dmelement = agentelement.getChild("dimmatchcompress");
            if (dmelement != null) {
                List tmpList = dmelement.getChildren("pattern");
                for (int i = 0; (tmpList != null) && (i < tmpList.size()); i++) {
                    Element ele = (Element) tmpList.get(i);
                    if ( (ele != null) && (!ele.getTextTrim().equals("")))
                        dimMatchCompressList.add(ele.getTextTrim());
                }
            }
        }
        catch (Exception e) {
            logger.error("init dimmatchcompress fail:", e);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 根据维度匹配，告警的PC匹配到一个DELSTR字段一致的PC
     * @param srcSpecificProblems String
     * @param moiId String
     * @return DealAlarmObj
     */
    private DealAlarmObj getPcIdByPattern(String srcSpecificProblems, String moiId) {

        // With no patterns there is nothing to match against, so it returns immediately.
        int midSize = dimMatchCompressList.size();

        if (midSize == 0)
            return null;

        long pc_id = 0;
        DealAlarmObj dealAlmObj = null;

        int tempAlmSize = dealAlarmObjList.size();

        // The caller passes the text rebuilt in dealAlarm, so OTHERBEGIN is present; e.g.
        // "A@#~BEGINB" yields base "A" and other info "B".
        int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
        String otherInfo = srcSpecificProblems.
                           substring(otherBeginPos + OTHERBEGIN.length());
        String specificProblems = srcSpecificProblems.substring(0,
                otherBeginPos);
        Iterator it = dimMatchCompressList.iterator();
        while (it.hasNext()) {
            String pattern = (String) it.next();
            // For each pattern matching the incoming base text, the first active alarm with the
            // same moiId and other info whose stored text also matches that same pattern is taken.
            RE re = new RE(pattern);
            if (re.match(specificProblems)) {
                int loopDAO = 0;
                Iterator itDA0 = dealAlarmObjList.iterator();
                while (itDA0.hasNext()) {
                    dealAlmObj = (DealAlarmObj) itDA0.next();
                    if ( (moiId.equals(dealAlmObj.getMoiId())) &&
                        (otherInfo.equals(dealAlmObj.getOtherInfo()))) {
                        String dproblems = dealAlmObj.getPc().
                                getspecificProblems();
                        // Stored text carries the OTHERBEGIN suffix, so it is reduced to its base
                        // part before matching, as was done for the incoming text.
                        dproblems = Agent.getSPbFromOriSpb(dproblems);
                        if (re.match(dproblems)) {
                            pc_id = dealAlmObj.getPcId();
                            // Records the list position so dealAlarm can remove this entry by
                            // index on a clear without scanning again.
                            dealAlmObj.setIndex(loopDAO);
                            break;
                        }
                    }
                    loopDAO += 1;
                }

            }
            re = null;
            // Stops at the first pattern that found a partner; later patterns are not tried.
            if (pc_id > 0)
                break;
        }
        // dealAlmObj still holds the last element scanned when nothing matched, so the result is
        // decided by pc_id rather than by dealAlmObj.
        if (pc_id == 0)
            return null;
        return dealAlmObj;
    }

    /**
     * Classifies one alarm against the active list and dispatches it. pcState ends as 1 for a new
     * alarm, 2 for an update, 3 for an ack, 4 for a clear, or stays -1 when nothing was recorded.
     * The alarm may instead be shielded, restrained, deferred or parked for a later clear replay.
     */
    public void dealAlarm(NMAlarm nmalarm, PCState pcState) {
        ProblemCause pc = new ProblemCause();
        // The new id serves as both PC id and current alarm id; it is replaced by the stored PC id
        // when the alarm matches an active entry.
        long alarmid = Agent.getAlarmID();
        long pcid = alarmid;
        RelateData relateData = null;
        pcState.setValue( -1);

        this.isNeedToSendAlarm = true;
        Map addInfoMap = null;
        List relateList = null;
        boolean isEmsSn = false;
        boolean isCleanNoRelay = false;
        boolean needDelete = true;
        constructPc(nmalarm, alarmid, pc);

        // Severity 5 is handled as a clear throughout this method.
        byte curServerity = nmalarm.getPerceivedSeverity().getSeverity();

        // /////////////////////////////GETTING ALARM KEY////////////////////////////
        String srcSpecificProblems = nmalarm.getSpecificProblems();
        // MANAGEMENT MOI ID AND ALARM TYPE
        String alarmKey = Agent.getAlarmKey(nmalarm.getManageredObjectInstance(). //moid
                                            toString(),
                                            nmalarm.
                                            getProbableCause().
                                            getProbableCause(), //alarmValue
                                            srcSpecificProblems, //specificProblems
                                            nmalarm.getNmsname());

        // SPECIFICPROBLEM
        String specificProblems = Agent.getSPbFromOriSpb(
                srcSpecificProblems);
        String otherInfo = Agent.getOtherInfoFromOriSpb(
                srcSpecificProblems);
        // Rewrites the alarm text to base, OTHERBEGIN, other info; the pc copy is what
        // getPcIdByPattern later splits.
        nmalarm.setSpecificProblems(specificProblems + OTHERBEGIN +
                                    otherInfo);
        pc.setspecificProblems(nmalarm.getSpecificProblems());
        isEmsSn = Agent.isEmsSn(otherInfo);
        // EMS_SN alarms skip rule matching here because a clear may take its identity fields from
        // the stored alarm first; their rules are matched after the lookup.
        if(!isEmsSn){
            relateList = matchRelateRule(pc);
            relateData = new RelateData();
            // A filter match is only logged and counted; processing continues and the filter entry
            // travels in relateList to the queues.
            if (this.isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER,
                                  relateData)) {
                logger.info("This alarm has been filter,because it is accord to pc filter rule! RelateId=" +
                            relateData.getRelateId());
                AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.
                                                  alarmFilter,
                                                  pc.getperceivedSverity().
                                                  getSeverity());
            } else if (this.isMatchRelateRule(relateList, RelateConditionSet.ALARM_SHIELD,
                                         relateData)) {
                logger.info("This alarm has been shielded,because it is accord to pc shield rule! RelateId=" +
                            relateData.getRelateId());
                AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.
                                                  alarmShield,
                                                  pc.
                                                  getperceivedSverity().
                                                  getSeverity());
                // A shielded alarm is deleted at source and nothing is recorded in the active
                // list.
                NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
                return;
            }
        }else{
            logger.info("This alarm is user EMS_SN.");
        }
        // Digest of the managed object and NMS name, used to pair alarms by dimension and stored
        // on new entries.
        String moiId = Agent.getMd5(pc.getNMObjectInstance().
                              toString(), pc.getNmsname());
        boolean isFound = false;

        // Lookup and every change to the active list happen under this lock, so a concurrent call
        // cannot see an alarm half classified.
        synchronized (this.dealAlarmObjList) {
            // Size taken before any removal; it decides below whether dimension matching is tried
            // and whether the alarm counts as unmatched.
            int dealAlarmObjLen = dealAlarmObjList.size();
            // /try to find equal alarm,if found,update
            Iterator itDA0 = dealAlarmObjList.iterator();
            // Only the first entry with an equal key is used; the loop breaks right after handling
            // it, which also makes the remove below safe during iteration.
            while (itDA0.hasNext()) {
                DealAlarmObj dealAlmObj = (DealAlarmObj) itDA0.next();
                String dealAlarmKey = dealAlmObj.getAlarmKey();

                if (!alarmKey.equals(dealAlarmKey))
                    continue;
                isFound = true;
                // Reusing the stored PC id ties this update, ack or clear to the record created by
                // the first alarm.
                pcid = dealAlmObj.getPcId();
                pc.setpcId(pcid);
                if (curServerity == 5) {
                    // /According to the alarm we received, change the pc item
                    clearRelatePc(nmalarm, pc, pcState, dealAlmObj);
                    dealAlarmObjList.remove(dealAlmObj);
                    // For EMS_SN clears the outgoing pc takes the stored alarm's text, object,
                    // event type and NMS name, so rules and consumers see the original alarm's
                    // identity.
                    if(isEmsSn){
                        pc.setspecificProblems(dealAlmObj.getPc().getspecificProblems());
                        pc.setNMObjectInstance(dealAlmObj.getPc().getNMObjectInstance());
                        pc.setEventType(dealAlmObj.getPc().getEventType());
                        pc.setNmsname(dealAlmObj.getPc().getNmsname());
                    }
                    dealAlmObj = null;
                    
                }
                // 确认告警
                else if (pc.getAcked()) {
                    ackRelatePc(nmalarm, pc, pcState, dealAlmObj);
                }
                else {
                    // True means the repeat was compressed into the stored entry; nothing is
                    // dispatched now and constructOverPeriodAlarmObj emits it later.
                    boolean pcIsNull = updateRelatePc(nmalarm, pc, pcState, dealAlmObj);
                    if(pcIsNull) {
                        pc = null;
                        AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmRepeak,
                                nmalarm.getPerceivedSeverity().getSeverity());
                        
                    }
                }
                break;
            }
            // Rule matching for EMS_SN alarms runs on the final pc; at this point a matching clear
            // has already removed its stored entry.
            if(isEmsSn && pc!=null){
                relateList = matchRelateRule(pc);
                relateData = new RelateData();
                if (this.isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER,
                                      relateData)) {
                    logger.info("This alarm has been filter,because it is accord to pc filter rule! RelateId=" +
                                relateData.getRelateId());
                    AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.
                                                      alarmFilter,
                            pc.getperceivedSverity().
                            getSeverity());
                } else if (this.isMatchRelateRule(relateList, RelateConditionSet.ALARM_SHIELD,
                                             relateData)) {
                    logger.info("This alarm has been shielded,because it is accord to pc shield rule! RelateId=" +
                                relateData.getRelateId());
                    AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.
                                                      alarmShield,
                            pc.
                            getperceivedSverity().
                            getSeverity());
                    NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
                    return;
                }
            }

            //////////////////////// 维度匹配 ///////////////////////////
            if ( (dealAlarmObjLen > 0) && (!isFound) && !isEmsSn) { 
                DealAlarmObj dealAlmObj = this.getPcIdByPattern(pc.
                        getspecificProblems().trim(), moiId);

                if (dealAlmObj != null) { //匹配到实例化告警
                    isFound = true;
                    logger.debug("This alarm  has been matched by dimmatching condition!");
                    pc.setpcId(dealAlmObj.getPcId());
                    if (curServerity == 5) { //清除
                        clearMidRelatePc(nmalarm, pc, pcState, dealAlmObj);
                        // Removes by the index getPcIdByPattern recorded; the list has not changed
                        // since that scan because the same lock is still held.
                        dealAlarmObjList.remove(dealAlmObj.getIndex());
                        dealAlmObj = null;
                    }
                    else {
                        // Also stores the new alarm key on the entry, so the next identical alarm
                        // matches exactly in the key loop.
                        updateMidRelatePc(nmalarm, pc, pcState,
                                          dealAlmObj, alarmKey);
                    }
                }
            }
            if ( (dealAlarmObjLen == 0) || (isFound == false)){
                // /if alarm is clear, record it and not insert into PC table
                if (curServerity == 5) {
                	// True only when this call is the replay from reSendClearAlarm, which passes
                	// the same NMAlarm object used as the map key.
                	boolean isResendAlarm = this.reSendClearAlarmMap.containsKey(nmalarm);
                	//如果不是从缓存中过来的，并且需要延时上报，则存入缓存
                	if(isResendClearAlarm && !isResendAlarm) {
                		logger.info("清除告警关联不上产生告警，将延时上报,alarmkey:" + alarmKey);
                		this.reSendClearAlarmMap.put(nmalarm, (new Date()).getTime());
                		// Keeping needDelete false leaves the source alarm in place while the
                		// clear waits in reSendClearAlarmMap.
                		needDelete = false;
                	}else {
                		logger.info("this is clear alarm, no relate alarm,alarmkey:" + alarmKey);
                        AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmNotExist,
                                								curServerity);
                        // Marks the clear as having no related alarm, so the source alarm is later
                        // deleted with NO_RELY_ALARM and reported through JmsLogger.
                        isCleanNoRelay = true;
                	}
                    pc = null;
                }
                else if (pc.getAcked()) {
                    logger.info("this is ack alarm, do not process");
                    AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmNotExist,
                                                      pc.getperceivedSverity().
                                                      getSeverity());
                    pc = null;
                }
                else {
                    // Unmatched non-clear, non-ack alarms become new active entries with pcState
                    // 1; insertion may evict the oldest entries.
                    DealAlarmObj dealAlmObj = new DealAlarmObj();
                    dealAlmObj.setPc(pc);
                    dealAlmObj.setAlarmKey(alarmKey);
                    dealAlmObj.setMoiId(moiId);
                    dealAlmObj.setOtherInfo(otherInfo);
                    dealAlmObj.setPcId(pc.getpcId());
                    pcState.setValue(1);
                    InsertInToDealAlarm(dealAlmObj);
                }
            }
        }

        // Dispatch needs a pc and no shield entry; a filter entry does not block it.
        if ( (pc != null) && (!isMatchRelateRule(relateList, RelateConditionSet.ALARM_SHIELD))) {
            if (isMatchRelateRule(relateList, RelateConditionSet.ALARM_COUNT_RESTRAIN,
                                  relateData)) {

                synchronized (this.ruleMap) {
                    rcs = (RelateConditionSet) ruleMap.get(relateData.getRelateId());
                }
                // Count restraint drops an alarm while its compress count is at most the rule's
                // delayMSec value: with 3, occurrences with counts 1 to 3 are dropped and the
                // fourth goes out. A rule no longer in the map does not restrain.
                if (rcs != null && pc.getCompressCount() <= rcs.getDelayMSec()) {

                    logger.info("This alarm has been restrain ,because it is accord to alarm count restrain rule! RelateId=" +
                                relateData.getRelateId());
                    NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
                    return;
                }
            }
            if (isMatchRelateRule(relateList, RelateConditionSet.DEFER_ALARM, relateData)) {
                logger.info("This alarm " + pc.getcurAlarmId() + " has match defer alarm rule. RelateId=" +
                        relateData.getRelateId());
                AlarmObj almObj = new AlarmObj();
                // The deferred entry holds a clone, so later changes to pc do not alter what is
                // resent.
                almObj.setPc(this.clonePc(pc));
                almObj.setNmalarm(nmalarm);
                almObj.setPcState(pcState.value());
                synchronized (this.ruleMap) {
                    rcs = (RelateConditionSet) ruleMap.get(relateData.getRelateId());
                }
                // dealOverPeriodDeferAlarm treats this value as seconds when it decides the entry
                // has expired.
                almObj.setLifeCycle(rcs.getDelayMSec());
                boolean needsend = true;
                synchronized (deferAlarmList) {
                    // A clear removes every deferred entry with the same PC id and is sent at
                    // once, tagged with DEFER_ALARM_CLEAR and the deferred alarm's event and
                    // collection times; a clear with no deferred entry is sent as usual.
                    if(pcState.value() == 4) { //从产生变为清除 则不用再等告警不发送
                        Iterator objIt = deferAlarmList.iterator();
                        while(objIt.hasNext()) {
                            AlarmObj tmpObj = (AlarmObj)objIt.next();
                            if(tmpObj.getPc().getpcId() == pc.getpcId()) {
                                objIt.remove();
                                needsend = true;
                                RelateData rt = new RelateData();
                                rt.setRelateId("-1");
                                rt.setRelateState(RelateConditionSet.DEFER_ALARM_CLEAR);
                                relateList.add(rt);
                                //增加告警产生时间和采集时间
                                addInfoMap = new HashMap<Object,Object>();
                                addInfoMap.put("NE_ALARM_TIME", tmpObj.getNmalarm().getEventTime());
                                addInfoMap.put("ALARM_COLLECT_TIME", tmpObj.getPc().getInsertTime());
                            }
                        }
                    } else {
                        // Any non-clear alarm matching the rule waits in deferAlarmList and leaves
                        // without being queued.
                        deferAlarmList.add(almObj);
                        needsend = false;
                    }
                }
                if(!needsend) {
                    logger.info("This alarm :" + pc.getcurAlarmId() + " has not send. ");
                    return;
                }
            }
            // Each queue gets its own clone, so for appType 3 the INMS and user consumers never
            // share one ProblemCause object.
            if(this.appType == 1) {
                InmsAlarmObj iAlmObj = new InmsAlarmObj();
                iAlmObj.setRelateDataList(relateList);
                iAlmObj.setPc(this.clonePc(pc));
                iAlmObj.setNmalarm(nmalarm);
                iAlmObj.setPcState(pcState.value());
                iAlmObj.setAddInfoMap(addInfoMap);
                insertIntoInmsAlarmList(iAlmObj);
            }else if(this.appType == 2){
                UserAlarmObj uAlmObj = new UserAlarmObj();
                uAlmObj.setRelateDataList(relateList);
                uAlmObj.setPc(this.clonePc(pc));
                uAlmObj.setNmalarm(nmalarm);
                uAlmObj.setPcState(pcState.value());
                uAlmObj.setAddInfoMap(addInfoMap);
                insertIntoUserAlarmList(uAlmObj);
            }else if(this.appType == 3){
                InmsAlarmObj iAlmObj = new InmsAlarmObj();
                iAlmObj.setRelateDataList(relateList);
                iAlmObj.setPc(this.clonePc(pc));
                iAlmObj.setNmalarm(nmalarm);
                iAlmObj.setPcState(pcState.value());
                iAlmObj.setAddInfoMap(addInfoMap);
                insertIntoInmsAlarmList(iAlmObj);
                UserAlarmObj uAlmObj = new UserAlarmObj();
                uAlmObj.setRelateDataList(relateList);
                uAlmObj.setPc(this.clonePc(pc));
                uAlmObj.setNmalarm(nmalarm);
                uAlmObj.setPcState(pcState.value());
                uAlmObj.setAddInfoMap(addInfoMap);
                insertIntoUserAlarmList(uAlmObj);
            }
        }else {
            // Reached when pc is null (compressed repeat, unmatched clear or ack) or a shield
            // entry is present; the source alarm is deleted unless a clear was parked.
            if(pc != null) {
                NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
                AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmShield,
                                                  pc.getperceivedSverity().
                                                  getSeverity());
            }
            else if (needDelete) {
				if (isCleanNoRelay) {
					NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.NO_RELY_ALARM);
					JmsLogger.report(nmalarm, NMEnum.NO_RELY_ALARM);
				} else {
					NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
				}
			}
        }
    }

    /**
     * Copies a ProblemCause field by field: dates are cloned and severity, event type, probable
     * cause and object instances are rebuilt from their values. Any field not set here, such as
     * the clear person written by clearRelatePc, keeps the new object's default in the copy.
     */
    private ProblemCause clonePc(ProblemCause pc) {
        ProblemCause retPc = new ProblemCause();
        retPc.setpcId(pc.getpcId());
        retPc.setcurAlarmId(pc.getcurAlarmId());
        if (pc.getlastUpdateTime() != null) {
            retPc.setlastUpdateTime( (Date) pc.getlastUpdateTime().clone());
        }
        if (pc.getEventType() != null) {
            retPc.setEventType(new NMEventType(pc.getEventType().getType()));
        }
        retPc.setneType(pc.getneType());
        retPc.setMocid(pc.getMocid());
        retPc.setManageredObjectClass(pc.getManageredObjectClass());

        if (pc.getproblemCause() != null) {
            retPc.setproblemCause(new NMProbableCause(pc.getproblemCause().
                    getProbableCause()));
        }

        retPc.setspecificProblems(pc.getspecificProblems());

        if (pc.getperceivedSverity() != null) {
            retPc.setperceivedSverity(new NMSeverity(pc.getperceivedSverity().
                    getSeverity()));
        }
        if (pc.getNMObjectInstance() != null) {
            retPc.setNMObjectInstance(new NMObjectInstance(pc.
                    getNMObjectInstance().toString()));
        }
        retPc.setLogicMoc(pc.getLogicMoc());
        if (pc.getLogicMoi() != null) {
            retPc.setLogicMoi(new NMObjectInstance(pc.getLogicMoi().toString()));
        }
        retPc.setstate(pc.getstate());
        retPc.setNmsname(pc.getNmsname());
        retPc.setShortname(pc.getShortname());
        if (pc.getOrigSeverity() != null) {
            retPc.setOrigSeverity(new NMSeverity(pc.getOrigSeverity().
                                                 getSeverity()));
        }
        if (pc.getInmsSeverity() != null) {
            retPc.setInmsSeverity(new NMSeverity(pc.getInmsSeverity().
                                                 getSeverity()));
        }
        if (pc.getOccurTime() != null) {
            retPc.setOccurTime( (Date) pc.getOccurTime().clone());
        }
        retPc.setSubEventType(pc.getSubEventType());
        retPc.setCompressCount(pc.getCompressCount());
        retPc.setAcked(pc.getAcked());
        if (pc.getInsertTime() != null) {
            retPc.setInsertTime( (Date) pc.getInsertTime().clone());
        }
        if (pc.getdischargedTime() != null) {
            retPc.setdischargedTime( (Date) pc.getdischargedTime().clone());
        }
        if (pc.getownedTime() != null) {
            retPc.setownedTime( (Date) pc.getownedTime().clone());
        }
        retPc.setownedBy(pc.getownedBy());
        if (pc.getOwner() != null) {
            retPc.setOwner(new String(pc.getOwner()));
        }
        return retPc;
    }

    /**
     * Fills pc from the alarm after normalizing the alarm in place: a null cause becomes 0, null
     * text becomes "null", a negative severity becomes 0, a null short name becomes "" and a
     * negative original severity is replaced by the perceived one. The perceived severity must be
     * non-null, since it is read without a check.
     */
    private void constructPc(NMAlarm nmalarm, long alarmId, ProblemCause pc) {


        if (nmalarm.getProbableCause() == null)
            nmalarm.setProbableCause(new NMProbableCause( (short) 0));

        if (nmalarm.getSpecificProblems() == null)
            nmalarm.setSpecificProblems("null");

        if (nmalarm.getPerceivedSeverity().getSeverity() < 0)
            nmalarm.setPerceivedSeverity(new NMSeverity( (byte) 0));
        if (nmalarm.getShortname() == null)
            nmalarm.setShortname("");
        if (nmalarm.getOrigSeverity() != null && (nmalarm.getOrigSeverity()).getSeverity() < 0)
            nmalarm.setOrigSeverity(nmalarm.getPerceivedSeverity());

        // A new PC starts with state 1, compress count 1, occurrence time equal to the event time
        // and insert time now; updateRelatePc and the compress window measure from that insert
        // time.
        pc.setpcId(alarmId);
        pc.setcurAlarmId(alarmId);
        pc.setlastUpdateTime(nmalarm.getEventTime());
        pc.setEventType(nmalarm.getEventType());
        pc.setneType(nmalarm.getNeType());
        pc.setMocid(nmalarm.getMocid());
        pc.setManageredObjectClass(nmalarm.getManageredObjectClass());
        pc.setproblemCause(nmalarm.getProbableCause());
        pc.setspecificProblems(nmalarm.getSpecificProblems());

        pc.setperceivedSverity(nmalarm.getPerceivedSeverity());
        pc.setNMObjectInstance(nmalarm.getManageredObjectInstance());
        pc.setLogicMoc(nmalarm.getLogicMoc());
        pc.setLogicMoi(nmalarm.getLogicMoi());
        pc.setstate( (byte) 1);
        pc.setNmsname(nmalarm.getNmsname());
        pc.setShortname(nmalarm.getShortname());
        pc.setOrigSeverity(nmalarm.getOrigSeverity());
        pc.setInmsSeverity(nmalarm.getPerceivedSeverity());
        pc.setOccurTime(pc.getlastUpdateTime());
        pc.setSubEventType(nmalarm.getSubEventType());
        pc.setCompressCount(1);
        pc.setAcked(nmalarm.getIsAcked());
        pc.setInsertTime(new Date());
    }

    /**
     * Builds a ProblemCause from the current row of a result set using the column names below; any
     * SQL or conversion error is logged and leaves pc partly filled.
     */
    public static void constructPc(ResultSet rs, ProblemCause pc) {
        try {
            pc.setpcId(rs.getLong("Pc_Id"));
            pc.setcurAlarmId(rs.getLong("Current_Alarm_Id"));
            pc.setlastUpdateTime(new Date(rs.getLong("Last_Update_Time")));
            pc.setEventType(new NMEventType(rs.getShort("Event_Type")));
            pc.setneType(rs.getInt("Ne_Type"));
            pc.setMocid(rs.getInt("nMocId"));
            pc.setManageredObjectClass(rs.getString("cMocSourceName"));
            pc.setproblemCause(new NMProbableCause(rs.getShort("Probable_Cause")));

            // A null column becomes "", so the null branch below is never taken and an empty value
            // becomes OTHERBEGIN alone.
            String otherInfo = rs.getString("Other_Info") == null ? "" :
                               rs.getString("Other_Info");
            if (otherInfo == null) {
                otherInfo = OTHERBEGIN + "null";
            } else {
                int otherBeginPos = otherInfo.indexOf(OTHERBEGIN);
                // Other info lacking the separator gets it prefixed, so "x" becomes "@#~BEGINx",
                // matching the form dealAlarm builds.
                if (otherBeginPos == -1) {
                    otherInfo = OTHERBEGIN + otherInfo;
                }
            }

            // A null Specific_Problems gives "" without the other info; otherwise the two are
            // joined and single quotes doubled, e.g. "it's" becomes "it''s".
            pc.setspecificProblems( (rs.getString("Specific_Problems") == null ? "" :
                                    rs.getString("Specific_Problems") + otherInfo).
                                   replaceAll("'", "''"));
            pc.setperceivedSverity(new NMSeverity(rs.getByte(
                    "Perceived_Severity")));
            pc.setNMObjectInstance(new NMObjectInstance(rs.
                    getString("cMoiName") == null ? "" :
                    rs.getString("cMoiName").replaceAll("'", "''")));
            pc.setstate( (byte) 1);
            pc.setNmsname(rs.getString("Source_Nms_Name"));
            pc.setShortname(rs.getString("cMoiShortName") == null ? "" :
                            rs.getString("cMoiShortName").replaceAll("'", "''"));
            // Original and INMS severity both come from the Perceived_Severity column.
            pc.setOrigSeverity(new NMSeverity(rs.getByte("Perceived_Severity")));
            pc.setInmsSeverity(new NMSeverity(rs.getByte("Perceived_Severity")));
            pc.setOccurTime(pc.getlastUpdateTime());
            pc.setSubEventType( (short) rs.getByte("nSubTypeId"));
            pc.setCompressCount(rs.getInt("nCompressCount"));
            pc.setAcked(rs.getBoolean("Acked"));
            pc.setInsertTime(new Date());
        }
        catch (Exception ex) {
            logger.error("constructPc from localdb error:", ex);
        }
    }

    /**
     * Emits compressed repeats whose window has passed. The cutoff is now minus the period; since
     * each compressed repeat refreshes the insert time, with a 10-minute period and repeats at
     * minutes 0, 4 and 9 the entry is emitted on the first call after minute 19.
     */
    public void constructOverPeriodAlarmObj() {
        long tmpdate = (new Date()).getTime() -
                       compressRepearAlarmPeriod * 60000;
        Statement stmt = null;
        ResultSet rs = null;
        synchronized (dealAlarmObjList) {
            int dealAlarmObjLen = dealAlarmObjList.size();
            Iterator itDA0 = dealAlarmObjList.iterator();
            while (itDA0.hasNext()) {
                DealAlarmObj dealAlarmObj = (DealAlarmObj) itDA0.next();
                // State 8 is what updateRelatePc sets when it compresses a repeat; only those
                // entries are considered.
                if ( (dealAlarmObj.getPcState() == 8) &&
                    (tmpdate > dealAlarmObj.getPc().getInsertTime().getTime())) {
                    // Leaving state 8 means a later repeat is compared against the old insert
                    // time, so it goes out as an ordinary update.
                    dealAlarmObj.setPcState(0);
                    dealAlarmObj.getPc().setstate( (byte) (0));

                    List relateList = matchRelateRule(dealAlarmObj.getPc());
                    RelateData relateData = new RelateData();
                    // matchRelateRule keeps at most one filter or shield entry, so this condition
                    // amounts to no shield entry being present.
                    if (this.
                        isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER,
                                          relateData)
                        || !this.isMatchRelateRule(relateList,
                            RelateConditionSet.ALARM_SHIELD,
                            relateData)) {

                        if(this.appType == 1 || this.appType == 3) {
                            InmsAlarmObj iAlmObj = new InmsAlarmObj();
                            iAlmObj.setPc(this.clonePc(dealAlarmObj.getPc()));
                            iAlmObj.setNmalarm(dealAlarmObj.getNmalarm());
                            iAlmObj.setRelateDataList(relateList);
                            // Emitted with pcState 2 and the last NMAlarm stored by
                            // updateRelatePc.
                            iAlmObj.setPcState(2);
                            insertIntoInmsAlarmList(iAlmObj);
                        }
                        if(this.appType == 2 || this.appType == 3){
                            UserAlarmObj uAlmObj = new UserAlarmObj();
                            uAlmObj.setPc(this.clonePc(dealAlarmObj.getPc()));
                            uAlmObj.setNmalarm(dealAlarmObj.getNmalarm());
                            uAlmObj.setRelateDataList(relateList);
                            uAlmObj.setPcState(2);
                            insertIntoUserAlarmList(uAlmObj);
                        }
                        
                        // Dropping the stored alarm releases it once emitted; a shielded entry
                        // keeps its stored alarm.
                        dealAlarmObj.setNmalarm(null);
                    }
                    else {
                        logger.info("This alarm has been shielded,because it is accord to pc shield rule!");
                    }


                }
            }
        }
    }

    /**
     * Resends deferred alarms whose life cycle has run out. Elapsed whole seconds since the pc's
     * insert time minus the life cycle must be positive: with a life cycle of 30, an entry
     * inserted 31.5 s ago gives 31 - 30 = 1 and is sent, one 30.9 s ago gives 0 and waits.
     */
    public void dealOverPeriodDeferAlarm() {
        synchronized(deferAlarmList) {
            Iterator it = this.deferAlarmList.iterator();
            while(it.hasNext()){
                AlarmObj almObj = (AlarmObj)it.next();
                long dt = new Date().getTime() - almObj.getPc().getInsertTime().getTime();
                long sld = dt / 1000 - almObj.getLifeCycle();
                if (sld > 0) {
                    logger.info("reSend defer alarm:" + almObj.getPc().getcurAlarmId());
                    // Rules are matched again, so the resent alarm carries the relate entries in
                    // force now, sent with the pcState recorded when it was deferred.
                    List relateList = matchRelateRule(almObj.getPc());
                    if(this.appType == 1 || this.appType == 3) {
                        InmsAlarmObj iAlmObj = new InmsAlarmObj();
                        iAlmObj.setPc(this.clonePc(almObj.getPc()));
                        iAlmObj.setNmalarm(almObj.getNmalarm());
                        iAlmObj.setRelateDataList(relateList);
                        iAlmObj.setPcState(almObj.getPcState());
                        insertIntoInmsAlarmList(iAlmObj);
                    }
                    if(this.appType == 2 || this.appType == 3){
                        UserAlarmObj uAlmObj = new UserAlarmObj();
                        uAlmObj.setPc(this.clonePc(almObj.getPc()));
                        uAlmObj.setNmalarm(almObj.getNmalarm());
                        uAlmObj.setRelateDataList(relateList);
                        uAlmObj.setPcState(almObj.getPcState());
                        insertIntoUserAlarmList(uAlmObj);
                    }
                    it.remove();
                }
            }
        }
    }
    /**
     * Decodes the five XML entities in the alarm's text fields and string attribute values, then
     * doubles single quotes in the short name and notification id or sets them to "null".
     */
    public void convertNMAlarmKeyChar(NMAlarm nmalarm) {
		// Null specific problems are left null; constructPc's "null" default is applied only
		// later, in dealAlarm(nmalarm, pcState).
		String str = nmalarm.getSpecificProblems();
		if (str != null) {
			str = str.replaceAll("&quot;", "\"");
			str = str.replaceAll("&apos;", "'");
			// Order matters. &amp; is decoded last, so the input "&amp;lt;" ends up as "&lt;".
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

		// The managed object instance is dereferenced without a check, so it must be non-null; it
		// is always replaced by a new instance built from the decoded text.
		str = nmalarm.getManageredObjectInstance().toString();
		str = str.replaceAll("&quot;", "\"");
		str = str.replaceAll("&apos;", "'");
		str = str.replaceAll("&gt;", ">");
		str = str.replaceAll("&lt;", "<");
		str = str.replaceAll("&amp;", "&");
		nmalarm.setManageredObjectInstance(new NMObjectInstance(str));

		if (nmalarm.getMonitoredAttributes() != null) {
			Hashtable table = nmalarm.getMonitoredAttributes().getAttributes();
			if (table != null) {
				Enumeration enumer = table.keys();
				while (enumer.hasMoreElements()) {
					Object key = enumer.nextElement();
					Object value = table.get(key);
					if (value instanceof String) {
						String tmpstr = (String) value;
						tmpstr = tmpstr.replaceAll("&quot;", "\"");
						tmpstr = tmpstr.replaceAll("&apos;", "'");
						tmpstr = tmpstr.replaceAll("&gt;", ">");
						tmpstr = tmpstr.replaceAll("&lt;", "<");
						tmpstr = tmpstr.replaceAll("&amp;", "&");

						// Only values of existing keys are replaced, which leaves the table's key
						// set unchanged during the enumeration.
						table.put(key, tmpstr);
					}
				}
			}
		}

		// 短名为NULL时置为"null"，否则转义单引号
		if (nmalarm.getShortname() != null) {
			nmalarm.setShortname(nmalarm.getShortname().replaceAll("'", "''"));
		} else {
			nmalarm.setShortname("null");
		}

		if (nmalarm.getNotificationIdentitier() != null) {
			nmalarm.setNotificationIdentitier(nmalarm.getNotificationIdentitier().replaceAll("'", "''"));
		} else {
			nmalarm.setNotificationIdentitier("null");
		}

	}

	/**
	 * Processes one alarm and then runs the timed tasks. A null alarm skips processing but still
	 * runs them, so it can serve as a periodic tick.
	 */
	public void dealAlarm(NMAlarm nmalarm) {
        if (nmalarm != null) {
            // Decoding comes first so the alarm key, rules and NE lookup all see the decoded text.
            convertNMAlarmKeyChar(nmalarm);
            logger.info("\r\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\r\n");
            logger.info("\r Receive Alarm:" + nmalarm);

            //更新网元名称
            this.updateNMalarmOfNeName(nmalarm);

            //多域EOMS
            if (this.appType == 4 || this.appType == 5) {
                AlarmObj almObj = new AlarmObj();
                almObj.setNmalarm(nmalarm);
                insertIntoMutilAlarmList(almObj);
                return;
            }
            PCState state = new PCState();
            if (this.debugEventDeal != 0) {
                logger.debug("localdb tPc total num = " +
                             dealAlarmObjList.size());
            }

            this.dealAlarm(nmalarm, state);
        }
        dealOverPeriodDeferAlarm();

        if (this.isCompressRepeatAlarm) {
            constructOverPeriodAlarmObj();
        }
        this.reSendClearAlarm();
    }

    /**
     * Replays each parked clear older than the delay through dealAlarm(nmalarm, PCState), which
     * skips the timed tasks and so does not recurse here. On replay the clear either clears an
     * alarm that has since arrived or is deleted as having no related alarm.
     */
    private void reSendClearAlarm() {
        if (this.isResendClearAlarm) {
            if (reSendClearAlarmMap.size() == 0)
                return;
            // Iterating a copy lets entries be removed from the original map inside the loop.
            Map<NMAlarm, Long> tempMap = new HashMap<NMAlarm, Long>();
            tempMap.putAll(reSendClearAlarmMap);
            for (NMAlarm alarm : tempMap.keySet()) {
                if (new Date().getTime()-tempMap.get(alarm)>reSendClearAlarmDelayTime) {
                    this.dealAlarm(alarm, new PCState());
                    reSendClearAlarmMap.remove(alarm);
                }
            }
        }
    }

    /**
     *
     * @param nmalarm
     * 功能说明：按照T_NE_MAP对照表更新告警中的网元名称，
     * 需将/Agent/updateAlarmNeName参数设为"true"
     */
    public void updateNMalarmOfNeName(NMAlarm nmalarm) {
        // Replaces the alarm's NE name through NePointManager only when /Agent/updateAlarmNeName
        // is true; the old name is read only for the log.
        if (this.updateAlarmMoiName) {
            try {
                String oldNeName = nmalarm.getManageredObjectInstance().getRdn().replaceAll("'",
                        "''");
                if (NePointManager.getInstance().pointNmalarm(nmalarm)) {
                    logger.info("\r update Alarm's moiName:" + nmalarm);
                } else {
                    logger.debug("替换旧网元名称[" + oldNeName + "]失败,在T_NE_MAP中找不到相关数据");
                }
            } catch (IOException e) {
                logger.error("网元数据指对失败！", e);
            }
        }
    }

    /**
     * Returns true for the first rule set whose conditions match, whatever its type, storing its
     * id and type in relateData; the order follows the map's iteration order. With no match the
     * relate state is set to 0.
     */
    private boolean isAlarmShouldShield(ProblemCause pc, RelateData relateData) {
        // 判断告警是否需要屏蔽
        synchronized (this.ruleMap) {
            Iterator it = ruleMap.values().iterator();
            while (it.hasNext()) {

                this.rcs = (RelateConditionSet) it.next();
                if (compare.checkRelateCondition(rcs, pc)) {
                    relateData.setRelateId(rcs.getId());
                    relateData.setRelateState(rcs.getRelateType());
                    return true;
                }
            }
        }
        relateData.setRelateState(0);
        return false;
    }

    /**
     * Collects one RelateData per matching rule of any type other than filter and shield. Of the
     * matching filter and shield rules only one is kept: the one with the lowest nPriority between
     * 1 and 99, the first seen winning ties. E.g. a filter at 5 and a shield at 2 leave only the
     * shield, so the alarm is shielded.
     */
    private List matchRelateRule(ProblemCause pc) {
        // 匹配告警的关联规则，过滤/屏蔽规则只保留优先级最高的一条

        List relateList = new ArrayList();
        boolean filterOrShield = false;
        int fosPriority = 100;
        RelateData fosRelateData = new RelateData();
        synchronized (this.ruleMap) {
            Iterator it = ruleMap.values().iterator();

            while (it.hasNext()) {
                this.rcs = (RelateConditionSet) it.next();
                if (compare.checkRelateCondition(rcs, pc)) {
                    RelateData relateData = new RelateData();
                    if (rcs.getRelateType() == RelateConditionSet.ALARM_FILTER ||
                        rcs.getRelateType() ==
                        RelateConditionSet.ALARM_SHIELD) {
                        filterOrShield = true;
                        if(rcs.getNPriority() > 0 && rcs.getNPriority() < fosPriority){
                            fosRelateData.setRelateId(rcs.getId());
                            fosRelateData.setRelateState(rcs.getRelateType());
                            fosPriority = rcs.getNPriority();
                        }
                    } else {
                        relateData.setRelateId(rcs.getId());
                        relateData.setRelateState(rcs.getRelateType());
                        relateList.add(relateData);
                    }

                }
            }
            // If filter or shield rules matched but none had a priority from 1 to 99, an entry
            // with RelateData's default id and state is still added.
            if (filterOrShield) {
                relateList.add(fosRelateData);
            }
        }
        return relateList;
    }

    /**
     * True when any entry has the given relate type; the list must be non-null.
     */
    public static boolean isMatchRelateRule(List relateList, int relateType) {
        for (int i = 0; i < relateList.size(); i++) {
            RelateData rt = (RelateData) relateList.get(i);
            if (rt.getRelateState() == relateType)
                return true;
        }
        return false;
    }

    /**
     * Like the two-argument form, and also copies the first matching entry's id and state into
     * relateData for the caller's logging and rule lookup.
     */
    public static boolean isMatchRelateRule(List relateList, int relateType,
                                            RelateData relateData) {
        for (int i = 0; i < relateList.size(); i++) {
            RelateData rt = (RelateData) relateList.get(i);
            if (rt.getRelateState() == relateType) {
                relateData.setRelateId(rt.getRelateId());
                relateData.setRelateState(rt.getRelateState());
                return true;
            }
        }
        return false;
    }

    /**
     * 线路rdn在通用表关联屏蔽中
     *
     * @param pc ProblemCause
     * @return boolean
     */
    private boolean isNeedShieldByCiruitRelateShieldRule(ProblemCause pc) {
        if (csrsa.getRuleList().contains(pc.getNMObjectInstance().getRdn()))
            return true;
        return false;
    }

    /**
     * Turns pc into the clear record for a stored alarm: it takes the stored levels, compress
     * count and times, marks state 2 and sets pcState to 4. The stored entry is removed by the
     * caller.
     */
    public void clearRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState, DealAlarmObj dealAlarmObj) {

        ProblemCause dealPc = dealAlarmObj.getPc();

        logger.debug("This alarm is clear alarm,PcId=" + pc.getpcId());

        // /set clear alarm fields

        if (nmalarm.getEventTime() != null &&
            (nmalarm.getEventTime()).getTime() < 0) {
            nmalarm.setEventTime(new Date());
        } else if (nmalarm.getEventTime() != null &&
                   ( (nmalarm.getEventTime()).getTime() <
                    dealPc.getlastUpdateTime().getTime())) {
            nmalarm.setEventTime(new Date( (dealPc.getlastUpdateTime().
                                            getTime() + 10000)));
        }
        // 沿用原告警的级别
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
        pc.setClearPerson("专业网管");
        pc.setstate( (byte) 2);
        pcState.setValue(4);
    }

    /**
     * Copies the stored alarm's current id and times into pc, marks it acked and owned with the
     * owner's event time, and sets pcState 3; the stored entry stays in the active list unchanged.
     */
    public void ackRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState, DealAlarmObj dealAlarmObj) {

        ProblemCause dealPc = dealAlarmObj.getPc();
        logger.debug("This alarm is acked alarm!");
        pc.setcurAlarmId(dealPc.getcurAlarmId());
        pc.setOccurTime(dealPc.getOccurTime());
        pc.setlastUpdateTime(dealPc.getlastUpdateTime());
        pc.setAcked(true);
        pc.setIsOwned(true);
        pc.setOwner("专业网管");
        pc.setownedTime(nmalarm.getEventTime());
        pcState.setValue(3);
    }

    /**
     * Returns true when the repeat is compressed into the stored entry and false when pc is filled
     * as an update with pcState 2.
     */
    public boolean updateRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState, DealAlarmObj dealAlarmObj) {
        ProblemCause dealPc = dealAlarmObj.getPc();
        // Compresses when enabled and the stored entry was inserted or refreshed less than the
        // period ago; refreshing the insert time here extends the window with every repeat.
        if (isCompressRepeatAlarm && ( (new Date()).getTime() -
                                       dealPc.getInsertTime().getTime() <
                                       this.compressRepearAlarmPeriod * 60000)) {
            dealPc.setstate( (byte) 8);
            dealPc.setInsertTime(new Date());
            // 更新当前告警ID
            dealPc.setcurAlarmId(pc.getcurAlarmId());
            dealAlarmObj.setPcState(8);
            logger.debug("repeat alarm compress  = " + dealPc.getpcId());
            // The latest alarm is kept so constructOverPeriodAlarmObj can emit it once the window
            // passes.
            dealAlarmObj.setNmalarm(nmalarm);

            pc = null;
            this.isNeedToSendAlarm = false;
        }
        else {
            pc.setOccurTime(dealPc.getOccurTime());
            // The count rises on both copies, e.g. a stored count of 3 gives 4 on the outgoing and
            // the stored pc.
            pc.setCompressCount(dealPc.getCompressCount() + 1);
            dealPc.setCompressCount(pc.getCompressCount());
            dealPc.setlastUpdateTime(pc.getlastUpdateTime());
            dealPc.setstate( (byte) 2);
            // 更新当前告警ID
            dealPc.setcurAlarmId(pc.getcurAlarmId());
            dealPc.setInsertTime(new Date());
            logger.debug("update = " + pc.getpcId());
            pcState.setValue(2);
            // A normal update supersedes a pending compressed emission, so state 8 and the stored
            // alarm are dropped.
            if(dealAlarmObj.getPcState() == 8) {
                dealAlarmObj.setPcState(0);
                dealAlarmObj.setNmalarm(null);
            }
        }

        // pc is a local copy of the argument, so setting it null above only drives this return
        // value.
        if (pc == null) {
            return true;
        }
        return false;
    }

    /**
     * Same clear handling as clearRelatePc, used when the match came from dimension patterns; the
     * caller removes the entry by its recorded index.
     */
    public void clearMidRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState, DealAlarmObj dealAlarmObj) {

        ProblemCause dealPc = dealAlarmObj.getPc();
        logger.debug("This alarm is clear alarm");

        if (nmalarm.getEventTime() != null &&
            (nmalarm.getEventTime()).getTime() < 0) {
            nmalarm.setEventTime(new Date());
        } else if (nmalarm.getEventTime() != null &&
                   ( (nmalarm.getEventTime()).getTime() <
                    dealPc.getlastUpdateTime().getTime())) {
            nmalarm.setEventTime(new Date( (dealPc.getlastUpdateTime().
                                            getTime() + 10000)));
        }
        // 沿用原告警的级别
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
        pc.setClearPerson("专业网管");
        pc.setstate( (byte) 2);
        pcState.setValue(4);
        logger.debug("mid clear = " + pc.getpcId());
    }

    /**
     * Updates a dimension-matched entry like the non-compressing branch of updateRelatePc, and
     * also stores the new text, with quotes doubled, and the new key, so the entry reflects the
     * latest variant and later identical alarms match it exactly.
     */
    public void updateMidRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState, DealAlarmObj dealAlarmObj,
                                  String alarmKey) {

        ProblemCause dealPc = dealAlarmObj.getPc();
        pc.setOccurTime(dealPc.getOccurTime());
        pc.setCompressCount(dealPc.getCompressCount() + 1);
        dealPc.setCompressCount(pc.getCompressCount());
        dealPc.setlastUpdateTime(pc.getlastUpdateTime());
        dealPc.setstate( (byte) 2);
        // 更新当前告警ID
        dealPc.setcurAlarmId(pc.getcurAlarmId());
        dealPc.setInsertTime(new Date());
        pcState.setValue(2);

        String srcSpecificProblems = pc.getspecificProblems();
        dealPc.setspecificProblems(srcSpecificProblems.replaceAll("'","''"));
        if(dealAlarmObj.getPcState() == 8) {
            dealAlarmObj.setPcState(0);
            dealAlarmObj.setNmalarm(null);
        }
        dealAlarmObj.setAlarmKey(alarmKey);

        logger.debug("mid update = " + pc.getpcId());

    }

    /**
     * Appends under the list's lock without a size limit; isNeedDealAlarm reports when the list
     * exceeds maxInmsAlarmNum.
     */
    public void insertIntoInmsAlarmList(InmsAlarmObj iAlmObj) {
        synchronized (this.inmsAlarmObjList) {
            inmsAlarmObjList.add(iAlmObj);
            logger.info("the size of " + adapterName + " inmsAlarmObjList size is" + inmsAlarmObjList.size());
        }
    }

    /**
     * Appends under the list's lock without a size limit or rule processing.
     */
    public void insertIntoMutilAlarmList(AlarmObj almObj) {
        synchronized (this.mutiDomianAlarmObjList) {
            mutiDomianAlarmObjList.add(almObj);
            logger.info("the size of " + adapterName +
                        " mutiDomianAlarmObjList size is" +
                        mutiDomianAlarmObjList.size());
        }
    }

    public void insertIntoUserAlarmList(UserAlarmObj uAlmObj) {
        synchronized (userAlarmObjList.getInLock()) {
            // This blocks the producer until the user list accepts more entries. An interrupt
            // ends the wait and keeps the interrupt status; the entry is still added. Locks are
            // taken in the order inLock, then alarmList.
            while (!userAlarmObjList.isNeedInList()) {
                try {
                    userAlarmObjList.getInLock().wait();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            synchronized (userAlarmObjList.getAlarmList()) {
                userAlarmObjList.getAlarmList().add(uAlmObj);
            }
        }
        // The out lock is taken after the in lock is released, waking all threads waiting on it
        // now that an entry was added.
        synchronized (userAlarmObjList.getOutLock()) {
            userAlarmObjList.getOutLock().notifyAll();
        }
    }

	/**
	 * Evicts from the head until the size is below maxDealAlarmNum, then appends, so the list
	 * never exceeds the limit: with a limit of 16000 and 16000 entries, one is removed and the new
	 * one brings it back to 16000. It takes no lock itself; dealAlarm calls it while holding the
	 * list's lock.
	 */
	public void InsertInToDealAlarm(DealAlarmObj dAlmObj) {
		if (dealAlarmObjList.size() >= maxDealAlarmNum) {
			logger.warn("the size of " + adapterName
					+ " userAlarmObjList exceed " + maxDealAlarmNum
					+ ",now delete the first element of userAlarmObjList!");
			JmsLogger.report("当前告警超过门限值："+maxDealAlarmNum+"将丢弃多余部分",
					NMEnum.OTHER_EXCEPTION);
			while (dealAlarmObjList.size() >= maxDealAlarmNum) {
				dealAlarmObjList.remove(0);
			}
		}
		dealAlarmObjList.add(dAlmObj);
	}

    /**
     * Refuses while either outbound list is strictly above its limit. The refusal is logged on
     * every tenth consecutive refusal (counts 0, 10, 20 and so on); once the count passes 1000 a
     * warning is logged and the count restarts at 0.
     */
    public boolean isNeedDealAlarm() {
        if (inmsAlarmObjList.size() > maxInmsAlarmNum) {
            if (noDealAlarmNum % 10 == 0) {
                logger.info("the size of " + adapterName +
                            "'s inmsAlarmObjList exceed " + maxInmsAlarmNum +
                            ",and needn't deal alarm.");
            }
            noDealAlarmNum++;
            if (noDealAlarmNum > 1000) {
                logger.warn(adapterName + " 连续" + noDealAlarmNum + "次没有处理告警！");
                noDealAlarmNum = 0;
            }
            return false;
        }
        if (userAlarmObjList.getAlarmList().size() > maxUserAlarmNum) {
            if (noDealAlarmNum % 10 == 0) {
                logger.info("the size of " + adapterName +
                            "'s userAlarmObjList exceed " + maxUserAlarmNum +
                            ",and needn't deal alarm.");
            }
            noDealAlarmNum++;
            if (noDealAlarmNum > 1000) {
                logger.warn(adapterName + " 连续" + noDealAlarmNum + "次没有处理告警！");
                noDealAlarmNum = 0;
            }
            return false;
        }
        // Any acceptance restarts the refusal count, so only consecutive refusals are counted.
        noDealAlarmNum = 0;
        return true;
    }

    /**
     * Logs every active entry's alarm key and PC string, or an empty value when an entry has no
     * PC.
     */
    void recordDealAlarmList() {
        logger.info("record current dealAlarmList message...");
        for (int i = 0; i < dealAlarmObjList.size(); i++) {
            DealAlarmObj obj = (DealAlarmObj) dealAlarmObjList.get(i);
            String key = obj.getAlarmKey();
            String value = obj.getPc() != null ? obj.getPc().toPcObjString().
                           toString() : "";
            logger.info("-----------------");
            logger.info("KEY:" + key);
            logger.info("VALUE:" + value);

        }
        logger.info("record current dealAlarmList message end!");
    }

    public static void main(String[] args) {
    }

    /**
     * 得到已处理过的告警列表
     * @return List
     */
    public List getDealAlarmObjList() {
        return this.dealAlarmObjList;
    }

    /**
     * 设置已处理过的告警列表
     * @param dealAlarmObjList List
     */
    public void setDealAlarmObjList(List dealAlarmObjList) {
        // Replaces the active list; WaitMoiManager keeps the list registered by the constructor.
        this.dealAlarmObjList = dealAlarmObjList;
    }

    public List getInmsAlarmObjList() {
        return inmsAlarmObjList;
    }

    public void setInmsAlarmObjList(List inmsAlarmObjList) {
        this.inmsAlarmObjList=inmsAlarmObjList;
    }

    public AlarmObjList getUserAlarmObjList() {
        return this.userAlarmObjList;
    }

    public List getMutiDomianAlarmObjList() {
        return this.mutiDomianAlarmObjList;
    }

    public void setUserAlarmObjList(AlarmObjList userAlarmObjList) {
        this.userAlarmObjList = userAlarmObjList;
    }

    public void setMutiDomianAlarmObjList(List mutiDomianAlarmObjList) {
        this.mutiDomianAlarmObjList = mutiDomianAlarmObjList;
    }
}
