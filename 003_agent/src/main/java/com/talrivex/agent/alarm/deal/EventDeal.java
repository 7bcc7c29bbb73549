/*
 * Turns raw network alarms into problem-cause records, correlates them with a cache of open
 * alarms, applies filter, shield and other relation rules, and queues the results for an INMS
 * consumer, a user consumer, or both. dealAlarm(NMAlarm) is the entry point: it unescapes text,
 * may rename the network element, then either queues the alarm for multi-domain conversion or runs
 * the correlation path. After every call it flushes deferred alarms, over-period compressed
 * repeats and parked clear alarms. The open-alarm cache, the defer list and the shared rule map
 * are each locked on the object itself while read or changed, and isNeedDealAlarm reports when the
 * output queues are too full to take more.
 */
package com.talrivex.agent.alarm.deal;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.jms.JmsLogger;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.adapter.database.monitor.AlarmStatistics.StatistType;
import com.talrivex.adapter.database.monitor.EventManager;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.bean.AlarmObjList;
import com.talrivex.agent.alarm.bean.DelayAlarm;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.bean.InmsAlarmObj;
import com.talrivex.agent.alarm.bean.PCState;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.common.AlarmIdentity;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.monitor.DelayMonitor;
import com.talrivex.agent.rule.RelateData;
import com.talrivex.agent.rule.CircuitStatusRelateShieldAttribute;
import com.talrivex.agent.rule.CompareUtil;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.agent.statistic.RuleStatistic;
import com.talrivex.agent.sync.SyncNeMap;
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
import com.talrivex.utility.Md5;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.Statement;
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
 * One instance serves one adapter, named by adapterName; the caches and output queues are public
 * fields and are also exposed through getters and setters.
 */
public class EventDeal {
	
	private static Logger logger = LogsMgr.ADL_LOG;
	
	/**
	 * Relation rules taken from Agent, keyed by rule id; every read in this class holds this map's
	 * monitor.
	 */
	private HashMap ruleMap;
	
	private Md5 md5 = new Md5();

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private List appointCompressList = null;
	/**
	 * Regular expressions for fuzzy compression: an alarm whose specific problem matches one of
	 * them is merged with a cached alarm of the same device and other info whose text matches the
	 * same pattern. Filled by initCompressList.
	 */
	private List dimMatchCompressList = null;
	
	private boolean onlyClearAlarmIsNeedInsertIntoDb = false;
	private boolean onlyClearAlarmIsNeedSendToRelate = false;
	private boolean isJudgeSameAlarmInDatabase = false;
	
	private CompareUtil compare = new CompareUtil();

	private com.talrivex.agent.sync.rule.CompareUtil syncCompare = new com.talrivex.agent.sync.rule.CompareUtil();
	
	private long pcShieldRulePeriod = 600000;
	private long pcShieldRuleUpdateTime = new Date().getTime();
	
	/**
	 * Scratch holder for the last rule looked up; matchRelateRule, isAlarmShouldShield and the
	 * rule steps of dealAlarm all overwrite it, so its value only holds right after the assignment
	 * that set it.
	 */
	private RelateConditionSet rcs;
	
	/**
	 * When true, a clear alarm that finds no open alarm is parked in reSendClearAlarmMap, with the
	 * time it was parked in ms as the value, and run through dealAlarm once more after
	 * reSendClearAlarmDelayTime ms; the second pass no longer parks it.
	 */
	private boolean isResendClearAlarm = false;
	//清除告警延时重发时间，默认10分钟
	private long reSendClearAlarmDelayTime = 1000*60*10;
	//key=clerAlarm
	private Map<NMAlarm, Long> reSendClearAlarmMap = new HashMap<NMAlarm,Long>();
	
	private CircuitStatusRelateShieldAttribute csrsa;
	
	private boolean isNeedToSendAlarm = true;

	//按T_NE_MAP更新告警中的网元名称
	private boolean updateAlarmMoiName = false;

	/**
	 * Enables holding repeats in the cache: a repeat arriving within compressRepearAlarmPeriod
	 * minutes of the cached alarm's last insert time is not sent but kept, and
	 * constructOverPeriodAlarmObj sends it later.
	 */
	private boolean isCompressRepeatAlarm = false;
	//重复告警压缩周期（分钟）
	private long compressRepearAlarmPeriod = 10;
	
	private boolean isExecManClearPcSyn = false;
	
	public List manClearPcList;
	
	private int debugEventDeal = 0;
	//处理的告警个数
	private long dealAlmNum = 0;
	private long dealAlmNumTca = 10000;
	//具体问题与附加信息之间的分隔符
    private static final String OTHERBEGIN = "@#~BEGIN";
    
    
    /**
     * Cache of open alarms, one DealAlarmObj per correlated alarm, found by alarm key or by fuzzy
     * pattern; entries leave on a clear or when maxDealAlarmNum forces out the oldest. Guarded by
     * locking the list itself.
     */
    public List dealAlarmObjList;
    /**
     * Output queue for the INMS consumer (appType 1 or 3); insertIntoInmsAlarmList appends under
     * the list's lock.
     */
    public List inmsAlarmObjList;
    /**
     * Bounded output queue for the user consumer (appType 2 or 3); producers block in
     * insertIntoUserAlarmList until it accepts entries.
     */
    public AlarmObjList userAlarmObjList;
    /**
     * Raw alarms for multi-domain conversion (appType 4), queued without correlation or rules.
     */
    public List mutiDomianAlarmObjList;
    
    public String adapterName;
    
    /**
     * 应用类型：
     * 1：INMS应用,本机
     * 2：用户程序
     * 3: INMS应用,非本机
     * 4: 多域告警转换应用
     */
    private int appType = 1;
    
    //最大处理告警数
    private int maxInmsAlarmNum = 1000;
    /**
     * Passed as the capacity of userAlarmObjList and used by isNeedDealAlarm as that queue's size
     * threshold.
     */
    private int maxUserAlarmNum = 1000;
    
    /**
     * Cap on cached open alarms; InsertInToDealAlarm evicts from the head of the list to stay
     * under it.
     */
    private int maxDealAlarmNum = 16000;
    //连续未处理告警次数
    private int noDealAlarmNum = 0;

    //延时告警
    private List deferAlarmList = new ArrayList();
    
	/**
	 * Leaves the caches, the INMS and multi-domain queues and the rule map null; only the defer
	 * list and the resend map are created.
	 */
	public EventDeal(){
	}
	
	/**
	 * Reads settings from Agent.xmlp under /Agent, and an absent key keeps the field default. A
	 * bad appType is swallowed and stays 1, while a non-numeric period or maximum count makes
	 * parseInt or parseLong throw out of the constructor.
	 */
	public EventDeal(String adpName){
		try {
			String tmp = Agent.xmlp.getProperty("/Agent/appType");
			if(tmp!=null)
				this.appType = Integer.parseInt(tmp);
		} catch (Exception ex) {
		}
		adapterName = adpName;
		dealAlarmObjList = new LinkedList();
		manClearPcList = new LinkedList();
		inmsAlarmObjList = new LinkedList();
		mutiDomianAlarmObjList = new LinkedList();
		ruleMap = Agent.getRuleMap();	
		manClearPcList = Agent.getManClearPcList();
		//告警压缩功能开启
		String tmp = Agent.xmlp.getProperty("/Agent/isCompressRepeatAlarm");
		if(tmp!=null && tmp.toLowerCase().equals("true")){
			isCompressRepeatAlarm = true;
		}		
		logger.info("isCompressRepeatAlarm:"+isCompressRepeatAlarm);
		//重复告警压缩周期
		tmp = Agent.xmlp.getProperty("/Agent/compressRepearAlarmPeriod");
		if(tmp!=null){
			compressRepearAlarmPeriod = Long.parseLong(tmp);
		}
		logger.info("compressRepearAlarmPeriod:"+compressRepearAlarmPeriod);
		
		tmp = Agent.xmlp.getProperty("/Agent/maxInmsAlarmNum");
		if(tmp!=null){
			maxInmsAlarmNum = Integer.parseInt(tmp);
		}
		logger.info("maxInmsAlarmNum:"+maxInmsAlarmNum);
		
		tmp = Agent.xmlp.getProperty("/Agent/maxUserAlarmNum");
		if(tmp!=null){
			maxUserAlarmNum = Integer.parseInt(tmp);
		}
		logger.info("maxUserAlarmNum:"+maxUserAlarmNum);
		// Built only after maxUserAlarmNum is read, so the queue gets the configured capacity.
		userAlarmObjList = new AlarmObjList(maxUserAlarmNum);
		
		tmp = Agent.xmlp.getProperty("/Agent/maxDealAlarmNum");
		if(tmp!=null){
			maxDealAlarmNum = Integer.parseInt(tmp);
		}
		logger.info("maxDealAlarmNum:"+maxDealAlarmNum);

        String updateAlarmNeName = Agent.xmlp.getProperty("/Agent/updateAlarmNeName");
        if( (updateAlarmNeName != null) && updateAlarmNeName.equalsIgnoreCase("true")){
            updateAlarmMoiName = true;
        }
        logger.info("updateAlarmMoiName:" + updateAlarmMoiName);
		
		initCompressList();
		//清除告警延时重发开关
		tmp = Agent.xmlp.getProperty("/Agent/resendClearAlarm");
		// The delay is configured in seconds, e.g. 300 gives 300000 ms. A missing or non-numeric
		// value makes parseLong throw NumberFormatException and falls back to ten minutes; when
		// the switch is off the delay is not read.
		if("true".equals(tmp)){
			isResendClearAlarm = true;
			tmp = Agent.xmlp.getProperty("/Agent/reSendClearAlarmDelayTime");
			try{
				reSendClearAlarmDelayTime=Long.parseLong(tmp)*1000;
			}catch(NumberFormatException e){
				reSendClearAlarmDelayTime=1000*60*10;
			}
		}
	}
	
	/**
	 * Rebuilds both compression lists, seeds the fuzzy list with one built-in pattern, then
	 * appends each non-blank pattern found under Agent/dimmatchcompress in the GB2312-encoded
	 * config file. A read or parse failure is logged and leaves the built-in pattern in place.
	 */
	private void initCompressList(){
		this.appointCompressList = new LinkedList();
		this.dimMatchCompressList = new LinkedList();
		this.dimMatchCompressList.add("在\\d+分钟内没有收到告警数据");
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(Agent.configfile), "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();
			Element agentelement = rootelement.getChild("Agent");	
			Element dmelement = agentelement.getChild("dimmatchcompress");
			if(dmelement!=null){
				List tmpList = dmelement.getChildren("pattern");
				for(int i = 0 ; tmpList!=null && i < tmpList.size() ; i++){
					Element ele = (Element)tmpList.get(i);
					if(ele != null && !ele.getTextTrim().equals("")){
						this.dimMatchCompressList.add(ele.getTextTrim());
					}
				}
			}
		} catch (Exception e) {
			logger.error("init dimmatchcompress fail:",e);
		} finally {
			if(reader != null){
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 按模糊匹配模式在缓存中查找同一设备、同一附加信息的告警
	 * @param srcSpecificProblems
	 * @param moiId
	 * @return 匹配到的缓存告警，未匹配到返回null
	 */
	private DealAlarmObj getPcIdByPattern(String srcSpecificProblems, String moiId){
		// The text is split at OTHERBEGIN into specific problem and other info; dealAlarm always
		// passes text rewritten to contain the separator. Patterns are tried in list order, and
		// for each one the cache is scanned from the head.
		int midSize = this.dimMatchCompressList.size();
		if(midSize == 0){
			return null;
		}
		//压缩告警 默认id=0
		long pc_id = 0;
		DealAlarmObj dealAlmObj = null;
		//处理压缩的告警信息
        int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
        // Example: "Link down@#~BEGINslot 3" splits into "Link down" and "slot 3".
        String otherInfo = srcSpecificProblems.substring(otherBeginPos+OTHERBEGIN.length());
        String specificProblems = srcSpecificProblems.substring(0,otherBeginPos);
		Iterator it = dimMatchCompressList.iterator();
		while(it.hasNext()){
			String pattern = (String)it.next();
			RE re = new RE(pattern);
			// Both the new and the cached text must match the same pattern; a cached alarm also
			// needs an equal moiId and other info, and text matching a different pattern is not
			// merged.
			if(re.match(specificProblems)){
				int loopDAO = 0;
				Iterator itDA0 = this.dealAlarmObjList.iterator();				
				while(itDA0.hasNext()){
					dealAlmObj = (DealAlarmObj)itDA0.next();
 					//判断设备告警唯一标识和OtherInfo
					if(moiId.equals(dealAlmObj.getMoiId()) && otherInfo.equals(dealAlmObj.getOtherInfo())){
						//处理需要压缩告警原始specificProblems
						String dproblems = dealAlmObj.getPc().getspecificProblems();
						dproblems = Agent.getSPbFromOriSpb(dproblems);
						if(re.match(dproblems)){
							pc_id = dealAlmObj.getPcId();
							// The position is stored so dealAlarm can remove this entry by index;
							// it stays valid because the caller still holds the list's lock and
							// does not change the list before removing it.
							dealAlmObj.setIndex(loopDAO);
							break;
						}
					}
					loopDAO++;
				}
			}
			re = null;
			// The pattern loop stops at the first match whose cached pc id is positive.
			if(pc_id > 0){//匹配到告警 跳出循环
				break;
			}
		}
		// dealAlmObj holds the last entry scanned even when nothing matched, so the pc id, not the
		// variable, decides the result.
		if(pc_id == 0){//未找到与内容符合的告警压缩id
			return null;
		}else{
			return dealAlmObj;
		}
	}
	
	/**
	 * 
	 * @param nmalarm
	 * @param pcState - 初始值为-1
	 *                  if pc是insert的，那么此值就为1
	 *                  if pc是update的，那么此值就为2
	 *                  if pc是ack的，那么此值就为3
	 *                  if pc是clear的，那么此值就为4
	 */
	public void dealAlarm(NMAlarm nmalarm, PCState pcState){
	  
		// The pc starts with a fresh id from Agent as both pc id and alarm id; a cache hit later
		// swaps in the cached pc id while the current alarm id stays new.
		ProblemCause pc = new ProblemCause();
		long alarmid = Agent.getAlarmID();
		long pcid = alarmid;
		AlarmObj almObj = null;
		RelateData relateData = null;
		// pcState reports the outcome to the caller: it stays -1 for alarms that are shielded,
		// held by compression, parked, or dropped with nothing to clear or acknowledge; otherwise
		// 1 insert, 2 update, 3 ack or 4 clear.
		pcState.setValue(-1);
		isNeedToSendAlarm = true;
		Map addInfoMap = null;
		List relateList = null;
		boolean isEmsSn =false;
		boolean isCleanNoRelay = false;
		// needDelete is cleared only when a clear alarm is parked, so its source alarm is kept for
		// the resend pass; isCleanNoRelay marks a clear that found nothing to clear.
		boolean needDelete=true;
		logger.info("\r\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\r\n");
		logger.info("\r Receive Alarm:"+nmalarm);
		
		logger.info("Alarmid:" + alarmid);

		//构建PC对象
		constructPc(nmalarm,alarmid,pc);
		// 告警所属数据域的同步规则，首次到达时统计命中（补发的清除告警不计）
		List<RelateRuleData> domainRelateList = this.matchDomainRelateRule(pc);
		if(!reSendClearAlarmMap.containsKey(nmalarm)){
			RuleStatistic.getInstn().sttc(domainRelateList);
		}
		// Severity 5 is what this method treats as a clear throughout.
		byte curServerity = nmalarm.getPerceivedSeverity().getSeverity();				
		String srcSpecificProblems = nmalarm.getSpecificProblems();
		// The key is built from the raw specific problems, before the text is rewritten below,
		// matching how the keys stored in the cache were built.
		String alarmKey = Agent.getAlarmKey(nmalarm.getManageredObjectInstance().toString(),
				nmalarm.getProbableCause().getProbableCause(), srcSpecificProblems,
				nmalarm.getNmsname());
        String specificProblems = Agent.getSPbFromOriSpb(srcSpecificProblems);
        String otherInfo = Agent.getOtherInfoFromOriSpb(srcSpecificProblems);
        // The text is rewritten as problem + OTHERBEGIN + other info, the form getPcIdByPattern
        // splits on and the cached pcs carry.
        nmalarm.setSpecificProblems(specificProblems + OTHERBEGIN + otherInfo);
        pc.setspecificProblems(nmalarm.getSpecificProblems());
		
		// For alarms Agent.isEmsSn accepts, rule matching waits until after cache correlation,
		// because a clear then takes its text, object, event type and EMS name from the cached pc.
		isEmsSn = Agent.isEmsSn(otherInfo);

		if(!isEmsSn){
			//判断是否满足告警过滤/屏蔽规则
			relateList = this.matchRelateRule(pc);
			relateData = new RelateData();
			// A filter match is only logged and counted; processing continues and the relate list
			// still carries the filter entry to the consumers.
			if(this.isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER,relateData)){
				logger.info("This alarm has been filter,because it is accord to pc filter rule! RelateId="+relateData.getRelateId());
				AlarmStatistics.getInstance().add(StatistType.alarmFilter,pc.getperceivedSverity().getSeverity());
			}else if(this.isMatchRelateRule(relateList, RelateConditionSet.ALARM_SHIELD,relateData)){
				logger.info("This alarm has been shielded,because it is accord to pc shield rule! RelateId="+relateData.getRelateId());
				//屏蔽
				NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
				AlarmStatistics.getInstance().add(StatistType.alarmShield,pc.getperceivedSverity().getSeverity());
				return;
			}
			RelateRuleData domainRelateData = new RelateRuleData();
			// Domain sync rules use the type codes 43 and 32 and act like the branches above: 43
			// only logs and counts, 32 deletes the source alarm and returns.
			if(isMatchRelateRule(domainRelateList, 43, domainRelateData)){
				logger.info("This alarm has been filter,because it is accord to domain filter rule! RelateId="+domainRelateData.getRuleId());
				AlarmStatistics.getInstance().add(StatistType.alarmFilter,pc.getperceivedSverity().getSeverity());
			}else if(isMatchRelateRule(domainRelateList, 32, domainRelateData)){
				logger.info("This alarm has been shielded,because it is accord to domain shield rule! RelateId="+domainRelateData.getRuleId());
				NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
				AlarmStatistics.getInstance().add(StatistType.alarmShield,pc.getperceivedSverity().getSeverity());
				return;
			}
		}else{
			logger.info("This alarm is user EMS_SN.");
		}
			
		
		// moiId is Agent.getMd5 of the object instance and EMS name; fuzzy matching compares it,
		// while exact matching compares the alarm key.
		String moiId = Agent.getMd5(pc.getNMObjectInstance().toString(),
				pc.getNmsname());

		//在缓存中查找alarmKey相同的告警
		boolean isFound = false;
		// Lookup, update, fuzzy matching and insertion all happen inside one hold of the cache
		// lock.
		synchronized(this.dealAlarmObjList){
			int dealAlarmObjLen = dealAlarmObjList.size();
			Iterator itDA0 = this.dealAlarmObjList.iterator();
			// Only the first entry with an equal key is handled; the break at the end of the loop
			// body ends the scan after it.
			while(itDA0.hasNext()){
				DealAlarmObj dealAlmObj = (DealAlarmObj)itDA0.next();
				String dealAlarmKey = dealAlmObj.getAlarmKey();
				if(!alarmKey.equals(dealAlarmKey)){
				   continue;
				}else{
					isFound = true;
				}
				//满足条件的PC只有一个，然后跳出这个循环
				pcid = dealAlmObj.getPcId();
				pc.setpcId(pcid);
				//如果为清除的报警，则将缓存中的pc置为已经清除的
				if(curServerity == 5){
					clearRelatePc(nmalarm,pc,pcState,dealAlmObj);
					dealAlarmObjList.remove(dealAlmObj);
					if(isEmsSn){
						//更新ems_sn清除告警的告警信息
						pc.setspecificProblems(dealAlmObj.getPc().getspecificProblems());
						
						pc.setNMObjectInstance(dealAlmObj.getPc().getNMObjectInstance());
						pc.setEventType(dealAlmObj.getPc().getEventType());
						pc.setNmsname(dealAlmObj.getPc().getNmsname());
					}
					dealAlmObj = null;
				}else if(pc.getAcked()){
					ackRelatePc(nmalarm, pc, pcState, dealAlmObj);
				}else{
					//满足更新条件，将缓存里的PC更新
					boolean pcIsNull = updateRelatePc(nmalarm, pc, pcState, dealAlmObj);
					//如果为重复告警压缩
					if(pcIsNull){
						pc = null;
						AlarmStatistics.getInstance().add(StatistType.alarmRepeak,nmalarm.getPerceivedSeverity().getSeverity());
					}
				}
				break;
			}  //枚举查询结束
			
		  //ems_sn 告警关联后再应用关联规则
		  if(isEmsSn && pc!=null){
				relateList = this.matchRelateRule(pc);
				relateData = new RelateData();
				if(this.isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER,relateData)){
					logger.info("This alarm has been filter,because it is accord to pc filter rule! RelateId="+relateData.getRelateId());
					AlarmStatistics.getInstance().add(StatistType.alarmFilter,pc.getperceivedSverity().getSeverity());
				}else if(this.isMatchRelateRule(relateList, RelateConditionSet.ALARM_SHIELD,relateData)){
					logger.info("This alarm has been shielded,because it is accord to pc shield rule! RelateId="+relateData.getRelateId());
					//屏蔽
					NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
					return;
				}
			}
			// 开启模式匹配，则对模式告警进行处理
			if(dealAlarmObjLen>0 && !isFound && !isEmsSn){//只有缓存内有告警对象且按alarmKey未匹配到时才按照模式匹配进行压缩告警
		    	 //按照模式匹配获取告警原始特征信息
				 DealAlarmObj dealAlmObj = getPcIdByPattern(pc.getspecificProblems().trim(), moiId);
		    	//模式匹配的压缩告警
			     if(dealAlmObj!=null){
		    		 isFound = true;
		    		 logger.debug("This alarm  has been matched by dimmatching condition!");
		    		 //更新当前pc的pcid
		    		 pc.setpcId(dealAlmObj.getPcId());
			    	 //如果为清除的报警，则更新PC为已经清除的
			    	if(curServerity == 5){
			    		clearMidRelatePc(nmalarm, pc, pcState, dealAlmObj);
			    		// Removal by index uses the position getPcIdByPattern stored; the list has
			    		// not changed since, as the lock is still held.
			    		dealAlarmObjList.remove(dealAlmObj.getIndex());
			    		dealAlmObj = null;
			    	}else{
			    	    //满足更新条件，将PC更新
			    	   	updateMidRelatePc(nmalarm, pc, pcState, dealAlmObj, alarmKey);
			    	}
			     }
			}
			
			// dealAlarmObjLen is the size taken before any removal, so with an empty cache the
			// not-found path is taken directly.
			if(dealAlarmObjLen==0 || !isFound){
				if(curServerity == 5){
					// An alarm already parked reaches here on its resend pass and is then handled
					// as a clear with nothing to clear instead of being parked again.
					boolean isResendAlarm = reSendClearAlarmMap.containsKey(nmalarm);
					if(isResendClearAlarm && !isResendAlarm){
						logger.info("清除告警关联不上产生告警，将延时上报,alarmkey:"+alarmKey);
						// Parks the alarm with the current time; reSendClearAlarm runs it again
						// once reSendClearAlarmDelayTime has passed.
						reSendClearAlarmMap.put(nmalarm, new Date().getTime());
						needDelete = false;
					}else{
						//清除告警查询没有相关告警,直接删除告警
						logger.info("this is clear alarm, no relate alarm,alarmkey:"+alarmKey);
						AlarmStatistics.getInstance().add(StatistType.alarmNotExist,curServerity);
						isCleanNoRelay = true;
					}
					pc = null;
				}else if(pc.getAcked()){
				    logger.info("this is ack alarm, do not process");
					AlarmStatistics.getInstance().add(StatistType.alarmNotExist,pc.getperceivedSverity().getSeverity());
					//ack告警查询没有相关告警,直接删除告警
					pc = null;
				}else{
					//先更新缓存再发送
					DealAlarmObj dealAlmObj = new DealAlarmObj();
					dealAlmObj.setPc(pc);
					dealAlmObj.setAlarmKey(alarmKey);
					dealAlmObj.setMoiId(moiId);
					dealAlmObj.setOtherInfo(otherInfo);
					dealAlmObj.setPcId(pc.getpcId());
					
					pcState.setValue(1);
					//更新缓存
					InsertInToDealAlarm(dealAlmObj);
				}
			}
		
		}
		//end synchronized
		
	  if(pc!=null && !this.isMatchRelateRule(relateList,RelateConditionSet.ALARM_SHIELD)){
			
		//告警计数抑制规则
	    if (this.isMatchRelateRule(relateList,RelateConditionSet.ALARM_COUNT_RESTRAIN,relateData)){
			    synchronized(ruleMap){
			    	rcs = (RelateConditionSet)ruleMap.get(relateData.getRelateId());
				}
	    	// Count restraint reuses getDelayMSec as a count threshold: with a value of 3,
	    	// occurrences with compress count 1 to 3 are deleted without backup and the fourth is
	    	// sent.
	    	if(rcs!=null && pc.getCompressCount()<=rcs.getDelayMSec()){
	    		logger.info("This alarm has been restrain ,because it is accord to alarm count restrain rule! RelateId="+relateData.getRelateId());
		    	NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
		    	return;
	    	}
		}
		
		    //延时生成的告警发送
		if(this.isMatchRelateRule(relateList,RelateConditionSet.DEFER_ALARM,relateData)){
				//延时生成规则
			logger.info("This alarm "+pc.getcurAlarmId()+" has match defer alarm rule. RelateId="+relateData.getRelateId());
			// The deferred entry gets a cloned pc, so later changes to the cached pc do not reach
			// it.
			almObj = new AlarmObj();
			almObj.setPc(this.clonePc(pc));
			almObj.setNmalarm(nmalarm);
			almObj.setPcState(pcState.value());			
			synchronized(ruleMap){
					rcs=(RelateConditionSet)ruleMap.get(relateData.getRelateId());
			}
			// The rule's value becomes the life cycle, which dealOverPeriodDeferAlarm counts in
			// seconds.
			almObj.setLifeCycle(rcs.getDelayMSec());
			boolean needsend = true;
			synchronized(deferAlarmList){
				// A clear (state 4) removes any deferred alarm with the same pc id, drops its
				// delay record and adds a DEFER_ALARM_CLEAR entry plus the original NE and collect
				// times; the clear itself is sent even when nothing was deferred.
				if(pcState.value() == 4 ){
					Iterator objIt = deferAlarmList.iterator();
					while(objIt.hasNext()){
						AlarmObj tmpObj = (AlarmObj)objIt.next();
						if(tmpObj.getPc().getpcId() == pc.getpcId() ){
							objIt.remove();
							DelayMonitor.getInstn().removeDelayRecord(tmpObj.getNmalarm().getAgentAlmId());
							needsend = true;
							RelateData rt = new RelateData();
							rt.setRelateId("-1");
							rt.setRelateState(RelateConditionSet.DEFER_ALARM_CLEAR);
							relateList.add(rt);
							addInfoMap = new HashMap();
							addInfoMap.put("NE_ALARM_TIME",tmpObj.getNmalarm().getEventTime());
							addInfoMap.put("ALARM_COLLECT_TIME",tmpObj.getPc().getInsertTime());
						}
					}
				}else{
					// An alarm with a delay record (kept across restarts) waits only the rest of
					// its delay; otherwise a record is started. Records are in ms, lifeCycle in s.
					DelayAlarm da = DelayMonitor.getInstn().getDelayRecord(nmalarm.getAgentAlmId());
					if (da != null) {
						// Example: a record with 45000 ms left gives a life cycle of 45 s counted
						// from this pc's insert time, which is now.
						almObj.setLifeCycle(da.getRestDelayTime() / 1000);
						da.setCollectTime(pc.getInsertTime().getTime()).setBeMatched(true);
					} else {
						da = new DelayAlarm();
						da.setAutoId(nmalarm.getAgentAlmId()).setCollectTime(
								pc.getInsertTime().getTime()).setRestDelayTime(almObj.getLifeCycle() * 1000)
								.setBeMatched(true);
						DelayMonitor.getInstn().addDelayRecord(da);
					}
					// Every non-clear alarm matching the rule is held here and the method returns
					// below; dealOverPeriodDeferAlarm sends it later.
					deferAlarmList.add(almObj);
					needsend = false;
				}
			}
			if(!needsend){
				logger.info("This alarm :"+pc.getcurAlarmId()+" has not send. ");
				return;
			}
		}
		//告警升降级规则配置
		if (Agent.xmlp.getProperty("/Agent/isLevelManage")!=null && "true".equals(Agent.xmlp.getProperty("/Agent/isLevelManage")) 
        	    && this.isMatchRelateRule(relateList,RelateConditionSet.LEVEL_ALARM, relateData) && curServerity != 5){
			logger.info("This alarm "+pc.getcurAlarmId()+" has match alarm level upgrade rule. RelateId="+relateData.getRelateId());
			    synchronized(ruleMap){
				    rcs = (RelateConditionSet)ruleMap.get(relateData.getRelateId());
			    }
			// Level rules replace the perceived severity with the rule's up severity; they apply
			// only when isLevelManage is "true" and never to clears.
			pc.setperceivedSverity(new NMSeverity((byte)rcs.getUpServerity()));
		}

		 //应用类型：
		 //1：INMS应用,本机；
		 //2：用户应用;
		 //3: INMS应用,非本机,双队列;
		if(appType == 1){
			// Each queue gets its own cloned pc, so with appType 3 the two consumers do not share
			// one object; appType values other than 1, 2 and 3 queue nothing here and leave the
			// source alarm in place.
			InmsAlarmObj iAlmObj = new InmsAlarmObj();
			iAlmObj.setRelateDataList(relateList);
			iAlmObj.setPc(this.clonePc(pc));
			iAlmObj.setNmalarm(nmalarm);
			iAlmObj.setPcState(pcState.value());
			iAlmObj.setAddInfoMap(addInfoMap);
			insertIntoInmsAlarmList(iAlmObj);
		}else if(appType == 2){
			UserAlarmObj uAlmObj = new UserAlarmObj();
			uAlmObj.setRelateDataList(relateList);
			uAlmObj.setPc(this.clonePc(pc));
			uAlmObj.setNmalarm(nmalarm);
			uAlmObj.setPcState(pcState.value());
			uAlmObj.setAddInfoMap(addInfoMap);
			insertIntoUserAlarmList(uAlmObj);
		}else if(appType == 3){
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
	  }else{
	    // A non-null pc here means relateList holds a shield entry; relateList is assigned on
	    // every path that keeps pc non-null, so the shield check never sees a null list.
	    if (pc!=null){
	    	AlarmStatistics.getInstance().add(StatistType.alarmShield,pc.getperceivedSverity().getSeverity());
	    	//屏蔽
	    	NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
	    }else if(needDelete)
	    	if(isCleanNoRelay){
	    		// A clear with nothing to clear is deleted with NO_RELY_ALARM and reported;
	    		// compressed repeats and unmatched acks fall to the plain delete below.
	    		NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.NO_RELY_ALARM);
	    		JmsLogger.report(nmalarm, NMEnum.NO_RELY_ALARM);
	    	}else{
	    		NMAlarm.deleteSrcAlarm(nmalarm, NMEnum.DO_NOT_BACKUP);
	    	}
	  }	
	}
	  
	/**
	 * Copies the pc field by field, creating new dates, severities, event type, cause and object
	 * instances, so a queued copy and the cached pc do not share those objects. The last update,
	 * occur and insert times are cloned without a null check and must be set.
	 */
	private ProblemCause clonePc(ProblemCause pc){
		ProblemCause retPc = new ProblemCause();
		retPc.setpcId(pc.getpcId());
		retPc.setcurAlarmId(pc.getcurAlarmId());
		retPc.setlastUpdateTime((Date)pc.getlastUpdateTime().clone());
		if(pc.getEventType()!=null)
		    retPc.setEventType(new NMEventType(pc.getEventType().getType()));
		retPc.setneType(pc.getneType());
		retPc.setMocid(pc.getMocid());
		retPc.setManageredObjectClass(pc.getManageredObjectClass());
		if(pc.getproblemCause()!=null)
		    retPc.setproblemCause(new NMProbableCause(pc.getproblemCause().getProbableCause()));
		retPc.setspecificProblems(pc.getspecificProblems());
		if(pc.getperceivedSverity()!=null)
		    retPc.setperceivedSverity(new NMSeverity(pc.getperceivedSverity().getSeverity()));
		retPc.setNMObjectInstance(new NMObjectInstance(pc.getNMObjectInstance().toString()));
		retPc.setLogicMoc(pc.getLogicMoc());
		if(pc.getLogicMoi()!=null)
		    retPc.setLogicMoi(new NMObjectInstance(pc.getLogicMoi().toString()));
		retPc.setstate(pc.getstate());		
		retPc.setNmsname(pc.getNmsname());
		retPc.setShortname(pc.getShortname());
		if(pc.getOrigSeverity()!=null)
		    retPc.setOrigSeverity(new NMSeverity(pc.getOrigSeverity().getSeverity()));
		if(pc.getInmsSeverity()!=null)
		    retPc.setInmsSeverity(new NMSeverity(pc.getInmsSeverity().getSeverity()));
		retPc.setOccurTime((Date)pc.getOccurTime().clone());
		retPc.setSubEventType(pc.getSubEventType());
		retPc.setCompressCount(pc.getCompressCount());	
		retPc.setDomainid(pc.getDomainid());
		retPc.setAcked(pc.getAcked());
		retPc.setInsertTime((Date)pc.getInsertTime().clone());		
		if(pc.getdischargedTime()!=null)
		    retPc.setdischargedTime((Date)pc.getdischargedTime().clone());		
		if(pc.getownedTime()!=null)
		    retPc.setownedTime((Date)pc.getownedTime().clone());
		retPc.setownedBy(pc.getownedBy());
		if(pc.getOwner()!=null)
		    retPc.setOwner(new String(pc.getOwner()));		
		return retPc;		
	}
	
	
	/**
	 * 通过解析NMAlarm构造PC
	 * @param nmalarm - 告警信息
	 * @param alarmId - 告警id
	 * @param pc  - 待填充的PC
	 */
	private void constructPc(NMAlarm nmalarm, long alarmId, ProblemCause pc){
	    // Missing or negative values on the alarm itself are normalised first: no cause becomes 0,
	    // no specific problems becomes the text "null", a negative severity becomes 0, and a
	    // negative original severity takes the perceived one.
	    if(nmalarm.getProbableCause() == null)
		  nmalarm.setProbableCause(new NMProbableCause((short)0));
	    if(nmalarm.getSpecificProblems() == null)
	    	  nmalarm.setSpecificProblems("null");
	  	if(nmalarm.getPerceivedSeverity().getSeverity() < 0)
	    	  nmalarm.setPerceivedSeverity(new NMSeverity((byte)0));
	  	if(nmalarm.getShortname()==null)
	    	  nmalarm.setShortname("");
	  	if(nmalarm.getOrigSeverity()!=null && nmalarm.getOrigSeverity().getSeverity()<0)
	    	  nmalarm.setOrigSeverity(nmalarm.getPerceivedSeverity());
		// pc id and current alarm id both start as the new id; the compress count starts at 1 and
		// the occur time equals the event time.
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
		pc.setstate((byte)1);
		pc.setNmsname(nmalarm.getNmsname());
		pc.setShortname(nmalarm.getShortname());
		pc.setOrigSeverity(nmalarm.getOrigSeverity());
		pc.setInmsSeverity(nmalarm.getPerceivedSeverity());
		pc.setOccurTime(pc.getlastUpdateTime());
		pc.setSubEventType(nmalarm.getSubEventType());
		pc.setCompressCount(1);
		pc.setAcked(nmalarm.getIsAcked());
		pc.setInsertTime(new Date());
		pc.setDomainid(nmalarm.getDomainid());
		// Alarms without a domain take the agent's configured domain, which decides the domain
		// sync rules matchDomainRelateRule applies.
		if (pc.getDomainid() == null) {
			pc.setDomainid(AgentConfig.getInstn().getDomainid());
		}
	}
	
	/**
	 * Rebuilds a pc from a stored row, rejoining specific problem and other info with OTHERBEGIN
	 * and doubling single quotes. Any failure is logged and leaves the pc partly filled, with no
	 * signal to the caller.
	 */
	public static void constructPc(ResultSet rs, ProblemCause pc) {
		try {
			pc.setpcId(rs.getLong("Pc_Id"));
			pc.setcurAlarmId(rs.getLong("Current_Alarm_Id"));
			pc.setlastUpdateTime(new Date(rs.getTimestamp("Last_Update_Time").getTime()));
			pc.setEventType(new NMEventType(rs.getShort("Event_Type")));
			pc.setneType(rs.getInt("Ne_Type"));
			pc.setMocid(rs.getInt("nMocId"));
			pc.setManageredObjectClass(rs.getString("cMocSourceName"));
			pc.setproblemCause(new NMProbableCause(rs.getShort("Probable_Cause")));

			// Example: Specific_Problems "Link down" and Other_Info "slot 3" give "Link
			// down@#~BEGINslot 3"; a null Other_Info gives the suffix "@#~BEGINnull", and text
			// already holding the separator is not prefixed again.
			String otherInfo = rs.getString("Other_Info");
			if(otherInfo==null)
				otherInfo = OTHERBEGIN + "null";
			else{
				otherInfo = otherInfo.replaceAll("'","''");
				int otherBeginPos = otherInfo.indexOf(OTHERBEGIN);
				if(otherBeginPos==-1)
					otherInfo = OTHERBEGIN + otherInfo;
			}
			
			// String.valueOf turns a null Specific_Problems into the text "null".
			pc.setspecificProblems(String.valueOf(rs.getString("Specific_Problems")).replaceAll("'","''") + otherInfo);
			pc.setperceivedSverity(new NMSeverity(rs.getByte("Perceived_Severity")));
			pc.setNMObjectInstance(new NMObjectInstance(rs.getString("cMoiName").replaceAll("'","''")));
			pc.setstate((byte)1);
			pc.setNmsname(rs.getString("Source_Nms_Name"));
			pc.setShortname(rs.getString("cMoiShortName")==null ? "" : rs.getString("cMoiShortName").replaceAll("'","''"));
			// Original and INMS severity are both taken from the stored perceived severity.
			pc.setOrigSeverity(new NMSeverity(rs.getByte("Perceived_Severity")));
			pc.setInmsSeverity(new NMSeverity(rs.getByte("Perceived_Severity")));
			pc.setOccurTime(pc.getlastUpdateTime());
			pc.setSubEventType((short) rs.getByte("nSubTypeId"));
			pc.setCompressCount(rs.getInt("nCompressCount"));
			pc.setAcked(rs.getBoolean("Acked"));
			
			pc.setInsertTime(new Date());
		}catch (Exception ex) {
			logger.error("constructPc from localdb error:",ex);
		}
	}
	
	/**
	 * Builds a pc from one alarm row synced over the socket (attributes I_PC_ID, I_ALARM_ID, ...).
	 * Returns false when a required attribute is missing or malformed.
	 */
    public static boolean constructPc(Element content, ProblemCause pc) {
        boolean isSucc = false;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String tmp = null;
			// pc id
			pc.setpcId(Long.parseLong(content.getAttributeValue("I_PC_ID")));
			// alarm id
			pc.setcurAlarmId(Long.parseLong(content
					.getAttributeValue("I_ALARM_ID")));
			// last update time
			tmp = content.getAttributeValue("D_UPDATE_TIME");
			// Date attributes are optional: an absent or empty value leaves the field unset, while
			// a value in another format throws ParseException and the method returns false.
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
				// Only the event type has its own recovery: a bad value is reported through
				// EventManager and replaced by 0 while the rest of the row is still parsed.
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
				logger.warn("同步告警的 S_EVENT_TYPE 字段失败 ,忽略该字段."
						+ e.getMessage());
				pc.setEventType(new NMEventType((short) 0));
			}
			// ne type
			tmp = content.getAttributeValue("I_DEV_TYPE");
			// Absent numeric attributes default to 0, but a non-numeric value throws and fails the
			// whole row.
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
			pc.setManageredObjectClass("");
			// problem cause
			pc.setproblemCause(new NMProbableCause(Short.parseShort("0")));
			// specific problems
			// 加上原始告警字段
			tmp = content.getAttributeValue("S_ALARM_UNIQUE");
			// Same join as the database variant, S_PROB_CAUSE + separator + S_ALARM_UNIQUE with
			// quotes doubled; S_PROB_CAUSE is required, as a missing value throws and the method
			// returns false.
			if (tmp == null) {
				tmp = "@#~BEGIN" + "null";
			} else {
				tmp = tmp.replaceAll("'", "''");
				// 避免重复添加特殊字段
				int otherBeginPos = tmp.indexOf("@#~BEGIN");
				if (otherBeginPos == -1) {
					// 加上特殊字段前缀
					tmp = "@#~BEGIN" + tmp;
				}
			}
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
			// The object name also becomes the short name; both get single quotes doubled.
			pc.setNMObjectInstance(new NMObjectInstance(
					tmp == null ? "" : tmp.replaceAll("'", "''")));
			// state
			pc.setstate((byte) 1);
			// nmsname
			pc.setNmsname(content.getAttributeValue("S_VD_EMS_NAME"));
			// shortname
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
			// A flag of "1" or "true" in any case gives true.
			pc.setAcked("1".equals(tmp) || Boolean.parseBoolean(tmp));

			pc.setInsertTime(new Date());
			// The key is rebuilt with AlarmIdentity from the parts of the joined text and the
			// agent's own domain id, not a domain read from the row.
			pc.setAlarmKey(AlarmIdentity.getAlarmKey(pc
					.getNMObjectInstance().toString(), pc
					.getproblemCause().getProbableCause(), pc
					.getRealSpecificProblems(), pc
					.getSpOtherInfo(), pc
					.getEmssn(), pc.getNmsname(),AgentConfig
					.getInstn().getDomainid()));
			isSucc = true;
		} catch (Exception ex) {
			logger.error("constructPc from localdb error:", ex);
			isSucc = false;
		}
        return isSucc;
    }

	/**
	 * 对超过压缩周期的重复压缩告警进行恢复，下发给应用
	 */
	public void constructOverPeriodAlarmObj(){
		
		  // Cut-off time: with a 10-minute period, entries whose last insert is more than 600000
		  // ms old qualify. Each compressed repeat refreshes the insert time, so the period counts
		  // from the latest repeat.
		  long tmpdate = new Date().getTime()-compressRepearAlarmPeriod*60000;
		
		  Statement stmt = null;
		  ResultSet rs = null;
		  synchronized(this.dealAlarmObjList){
		  int dealAlarmObjLen = dealAlarmObjList.size();
		  Iterator itDA0 = this.dealAlarmObjList.iterator();
		  while(itDA0.hasNext()){
		  	 DealAlarmObj dealAlarmObj = (DealAlarmObj)itDA0.next();
		  	 // Only entries held back by compression (state 8) are considered.
		  	 if(dealAlarmObj.getPcState() == 8 && tmpdate>dealAlarmObj.getPc().getInsertTime().getTime()){
		  		// The state returns to 0 before the rules are checked, so a shielded entry is also
		  		// released from compression but is not sent.
		  		dealAlarmObj.setPcState(0);
		  		dealAlarmObj.getPc().setstate((byte)0);
		  		List relateList = this.matchRelateRule(dealAlarmObj.getPc());
		  		RelateData relateData = new RelateData();
			    // matchRelateRule keeps at most one filter-or-shield entry, so this sends the
			    // alarm unless that entry is a shield.
			    if ((this.isMatchRelateRule(relateList,RelateConditionSet.ALARM_FILTER,relateData)) ||!this.isMatchRelateRule(relateList,RelateConditionSet.ALARM_SHIELD,relateData)){
				   
				     if(appType == 1 || appType == 3){
						    InmsAlarmObj iAlmObj = new InmsAlarmObj();
						  //  浅克隆会使ProblemCause在内存中相互关联
						    iAlmObj.setPc(this.clonePc(dealAlarmObj.getPc()));
						    iAlmObj.setNmalarm(dealAlarmObj.getNmalarm());
						    iAlmObj.setRelateDataList(relateList);
						    // The held alarm goes out as an update (2) carrying the alarm id of
						    // the last repeat, which updateRelatePc stored on the cached pc.
						    iAlmObj.setPcState(2);
						    insertIntoInmsAlarmList(iAlmObj);
					 }
					 if(appType == 2 || appType == 3){
						    UserAlarmObj uAlmObj = new UserAlarmObj();
						    uAlmObj.setPc(this.clonePc(dealAlarmObj.getPc()));
						    uAlmObj.setNmalarm(dealAlarmObj.getNmalarm());
						    uAlmObj.setRelateDataList(relateList);
						    uAlmObj.setPcState(2);
						    logger.info(uAlmObj.toString());
						    insertIntoUserAlarmList(uAlmObj);
					}
					//告警下发后释放挂起的原始告警，告警id保留
					dealAlarmObj.setNmalarm(null);
			    }else{
				//告警屏蔽
			    logger.info("This alarm has been shielded,because it is accord to pc shield rule!");
			    }
		  	 }
		  }
	    }
	}
	
	
	/**
	 * 过期缓存数据处理
	 */
	public void dealOverPeriodDeferAlarm(){
		synchronized(this.deferAlarmList){
			Iterator it = deferAlarmList.iterator();
			while(it.hasNext()){
				AlarmObj almObj = (AlarmObj)it.next();
				// Age is whole seconds since the pc's insert time, minus the life cycle: for a
				// life cycle of 60, an alarm 61.5 s old gives 61 - 60 = 1 and is sent, one 60.9 s
				// old gives 0 and waits.
				if(((new Date().getTime() - almObj.getPc().getInsertTime().getTime()) / 1000 - almObj.getLifeCycle()) >0){
					logger.info("reSend defer alarm:"+almObj.getPc().getcurAlarmId());
					// Rules are matched again at send time, so the queued relate list reflects the
					// rules in force then, not when the alarm was deferred.
					List relateList = this.matchRelateRule(almObj.getPc());
					if(appType == 1 || appType == 3){
						InmsAlarmObj iAlmObj = new InmsAlarmObj();
						iAlmObj.setPc(this.clonePc(almObj.getPc()));
						iAlmObj.setNmalarm(almObj.getNmalarm());
						iAlmObj.setRelateDataList(relateList);
						iAlmObj.setPcState(almObj.getPcState());
						insertIntoInmsAlarmList(iAlmObj);
					}
					if(appType == 2 || appType == 3){
						UserAlarmObj uAlmObj = new UserAlarmObj();
						uAlmObj.setPc(this.clonePc(almObj.getPc()));
						uAlmObj.setNmalarm(almObj.getNmalarm());
						uAlmObj.setRelateDataList(relateList);
						uAlmObj.setPcState(almObj.getPcState());
						insertIntoUserAlarmList(uAlmObj);
					}
					// Removal goes through the iterator, which lets the scan continue over the
					// rest of the list.
					it.remove();
					// The delay record is removed once the alarm has been queued.
					DelayMonitor.getInstn().removeDelayRecord(almObj.getNmalarm().getAgentAlmId());
				}
			}
		}
	}
	
	
	//特殊转义字符处理
	public void convertNMAlarmKeyChar(NMAlarm nmalarm){
		// Decodes the five XML entities in the specific problems, additional text, object instance
		// and string monitored attributes; &amp; is done last, so one level is decoded: "&amp;lt;"
		// becomes "&lt;", not "<".
		String str = nmalarm.getSpecificProblems();
		if(str!=null){
			str = str.replaceAll("&quot;","\"");
			str = str.replaceAll("&apos;","'");
			str = str.replaceAll("&gt;",">");
			str = str.replaceAll("&lt;","<");
			str = str.replaceAll("&amp;","&");
		}
		nmalarm.setSpecificProblems(str);
		
		
		str = nmalarm.getAdditionalText();
		if(str!=null){
			str = str.replaceAll("&quot;","\"");
			str = str.replaceAll("&apos;","'");
			str = str.replaceAll("&gt;",">");
			str = str.replaceAll("&lt;","<");
			str = str.replaceAll("&amp;","&");
			
		}
		nmalarm.setAdditionalText(str);
		
		// The object instance is expected to be non-null and is replaced by a new instance built
		// from the decoded string.
		str = nmalarm.getManageredObjectInstance().toString();
		str = str.replaceAll("&quot;","\"");
		str = str.replaceAll("&apos;","'");
		str = str.replaceAll("&gt;",">");
		str = str.replaceAll("&lt;","<");
		str = str.replaceAll("&amp;","&");
		
		nmalarm.setManageredObjectInstance(new NMObjectInstance(str));
		
		if(nmalarm.getMonitoredAttributes()!=null){			
		    Hashtable table = nmalarm.getMonitoredAttributes().getAttributes();		    
		    if(table!=null){
		    	Enumeration enumer = table.keys();
		    	while(enumer.hasMoreElements()){
		    		Object key = enumer.nextElement();
		    		Object value = table.get(key);
		    		if(value instanceof String){
		    			String tmpstr = (String)value;
		    			
		    			tmpstr = tmpstr.replaceAll("&quot;","\"");
		    			tmpstr = tmpstr.replaceAll("&apos;","'");
		    			tmpstr = tmpstr.replaceAll("&gt;",">");
		    			tmpstr = tmpstr.replaceAll("&lt;","<");
		    			tmpstr = tmpstr.replaceAll("&amp;","&");
		    			// Putting a value under an existing key does not change the key set, so
		    			// the Hashtable enumeration continues over the same keys.
		    			table.put(key, tmpstr);
		    		}
		    	}		    				    	
		    }
		}
		
		// Short name and notification identifier get single quotes doubled; a null becomes the
		// text "null".
		if (nmalarm.getShortname()!=null)
		{
			 nmalarm.setShortname(nmalarm.getShortname().replaceAll("'","''"));
		}
		else
			 nmalarm.setShortname("null");
	
		if (nmalarm.getNotificationIdentitier()!=null)
		{
		     nmalarm.setNotificationIdentitier(nmalarm.getNotificationIdentitier().replaceAll("'","''"));
		}
		else
			 nmalarm.setNotificationIdentitier("null");
	
	}
	
	/**
	 * 处理接收到的告警，并处理过期的延时告警、超周期的重复压缩告警和待重发的清除告警
	 *@param nmalarm 告警
	 *@see com.talrivex.common.alarm.NMAlarm
	 */	
	public void dealAlarm(NMAlarm nmalarm){
		// A null alarm skips processing but still runs the three flush passes below, so the method
		// can also be called as a periodic tick.
		if(nmalarm != null){
			//对告警关键字处理特殊字符转义
			convertNMAlarmKeyChar(nmalarm);

            //更新网元名称
            this.updateNMalarmOfNeName(nmalarm);
			// Multi-domain conversion bypasses correlation, rules and the cache entirely.
			if(appType == 4){
				//多域告警转换应用
				AlarmObj almObj = new AlarmObj();
				almObj.setNmalarm(nmalarm);
				insertIntoMutilAlarmList(almObj);
				return;
			}
			
			PCState state = new PCState();
			if(debugEventDeal!=0)
				logger.debug("localdb tPc total num = "+dealAlarmObjList.size());
		    this.dealAlarm(nmalarm, state);
		}
		// Deferred alarms, over-period compressed repeats and parked clears are flushed in that
		// order after every call.
		dealOverPeriodDeferAlarm();
		if(isCompressRepeatAlarm)
			constructOverPeriodAlarmObj();
		if (isResendClearAlarm){
			reSendClearAlarm();
		}
	}
	
	/**
	 * 补发延时的清除告警
	 */
	private void reSendClearAlarm(){
		if(!isResendClearAlarm){
			return ;
		}
		if(reSendClearAlarmMap.size()==0){
			return ;
		}
		
		// Iterates over a copy because each resent entry is removed from reSendClearAlarmMap
		// inside the loop, which iteration over the map itself would not allow.
		Map<NMAlarm, Long> tempMap = new HashMap<NMAlarm,Long>();
		tempMap.putAll(reSendClearAlarmMap);
		
		//遍历map,重发清除告警
		for(NMAlarm alarm : tempMap.keySet()){
			// Example: with the default 600000 ms, a clear parked at time T is resent on the first
			// call after T + 600000; that pass no longer parks it, so it clears an open alarm or
			// is reported as having nothing to clear.
			if(new Date().getTime()-tempMap.get(alarm)>reSendClearAlarmDelayTime){
				this.dealAlarm(alarm,new PCState());
				reSendClearAlarmMap.remove(alarm);
			}
		}
	}
	
	/**
	 * Returns the first rule of any type whose condition matches, in rule-map iteration order, and
	 * sets relate state 0 when none does; it also overwrites the shared rcs field.
	 */
	private boolean isAlarmShouldShield(ProblemCause pc, RelateData relateData){
		    synchronized(ruleMap){
		    	Iterator it = this.ruleMap.values().iterator();
		    	while (it.hasNext()){
		    		rcs = (RelateConditionSet)it.next();
		    		if (compare.checkRelateCondition(rcs, pc)){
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
	 * Collects every matching rule, except that filter and shield share one slot: only the first
	 * matching rule of either kind in rule-map iteration order is kept, so when both match, that
	 * order decides which one is recorded.
	 */
	private List matchRelateRule(ProblemCause pc){
		List relateList = new ArrayList();
		boolean filterOrShield = false;
		    synchronized(ruleMap){
		    	Iterator it = ruleMap.values().iterator();
		    	while (it.hasNext()){
		    		rcs = (RelateConditionSet)it.next();
		    		if (this.compare.checkRelateCondition(this.rcs, pc))
		    		{
		    			RelateData relateData = new RelateData();
			            if ((rcs.getRelateType() == RelateConditionSet.ALARM_FILTER) || (rcs.getRelateType() == RelateConditionSet.ALARM_SHIELD))
			            {
			            	//过滤和屏蔽规则只记录第一条
			            	if (!filterOrShield)
			            	{
			            		relateData.setRelateId(rcs.getId());
			                  	relateData.setRelateState(rcs.getRelateType());
			            		relateList.add(relateData);
			            		filterOrShield = true;
			            	}
			           }else{
			             	relateData.setRelateId(rcs.getId());
			            	relateData.setRelateState(rcs.getRelateType());
			            	relateList.add(relateData);
			           }
			    }
		    }
		}
	 	
		return relateList;
	}
	
	/**
	 * Returns true when any entry has the given relate state; the list must not be null.
	 */
	public static boolean isMatchRelateRule(List relateList,int relateType){
		for (int i=0;i<relateList.size();i++){
			RelateData rt = (RelateData)relateList.get(i);
			if (rt.getRelateState()==relateType)
				return true;
		}
		return false;
	}
	
	/**
	 * Like the two-argument form, but also copies the first matching entry's id and state into
	 * relateData.
	 */
	public static boolean isMatchRelateRule(List relateList,int relateType, RelateData relateData){
		for (int i=0;i<relateList.size();i++){
			RelateData rt = (RelateData)relateList.get(i);
			if (rt.getRelateState()==relateType){
				relateData.setRelateId(rt.getRelateId());
				relateData.setRelateState(rt.getRelateState());
				return true;
			}
		}
		return false;
	}
		
	private boolean isNeedShieldByCiruitRelateShieldRule(ProblemCause pc){
		if (csrsa.getRuleList().contains(pc.getNMObjectInstance().getRdn()))
			return true;
		else
			return false;
	}
	
	/**
	 * 清除告警，更新关联的PC
	 * @param nmalarm
	 * @param pc
	 * @param pcState
	 * @param dealAlarmObj
	 */
	public void clearRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState,DealAlarmObj dealAlarmObj){
		
		ProblemCause dealPc = dealAlarmObj.getPc();
		logger.debug("This alarm is clear alarm,PcId=" + pc.getpcId());
		// Event time fix-ups: a negative time becomes now; a time before the cached last update
		// becomes that update plus 10 s, e.g. cached 12:00:00 and clear at 11:59:50 gives
		// 12:00:10, so the discharge time is not earlier than the last update.
		if(nmalarm.getEventTime()!=null && nmalarm.getEventTime().getTime()<0){
			nmalarm.setEventTime(new Date());
		}else if(nmalarm.getEventTime()!=null && nmalarm.getEventTime().getTime()<dealPc.getlastUpdateTime().getTime()){
			nmalarm.setEventTime(new Date(dealPc.getlastUpdateTime().getTime()+10000));		
		}
		
		// Severities, count and times come from the cached pc, so the outgoing clear carries the
		// alarm's history rather than the clear's own values.
		pc.setOrigSeverity(new NMSeverity(dealPc.getOrigSeverity()));
		pc.setInmsSeverity(new NMSeverity(dealPc.getInmsSeverity()));
		pc.setCompressCount(dealPc.getCompressCount());	
		pc.setOccurTime(dealPc.getOccurTime());
		pc.setlastUpdateTime(dealPc.getlastUpdateTime());		
		pc.setdischargedTime(nmalarm.getEventTime());
		pc.setClearPerson("专业网管");
		pc.setstate((byte)2);
		pcState.setValue(4);
	}
	
	/**
	 * 确认告警，更新关联的PC
	 * @param nmalarm
	 * @param pc
	 * @param pcState
	 * @param dealAlarmObj
	 */
	public void ackRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState,DealAlarmObj dealAlarmObj){
		
		ProblemCause dealPc = dealAlarmObj.getPc();
		logger.debug("This alarm is acked alarm!");		
		
		// The outgoing pc takes the cached occur and update times and is marked owned, with the
		// ack's event time as owned time.
		pc.setOccurTime(dealPc.getOccurTime());
		pc.setlastUpdateTime(dealPc.getlastUpdateTime());
		
		pc.setAcked(true);
		
		pc.setIsOwned(true);
		pc.setOwner("专业网管");
		pc.setownedTime(nmalarm.getEventTime());
		
		pcState.setValue(3);
	}
	
	/**
	 * 更新PC，更新缓存中的pc对象
	 * @param nmalarm
	 * @param pc
	 * @param pcState
	 * @param dealAlarmObj
	 * @return true if compress
	 */
	public boolean updateRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState,DealAlarmObj dealAlarmObj){		
		
		ProblemCause dealPc = dealAlarmObj.getPc();
		// Example with a 10-minute period: a repeat 4 minutes after the cached insert is held
		// (state 8) with this alarm attached; one 12 minutes after is sent as an update with the
		// compress count raised by one.
		if(isCompressRepeatAlarm && ((new Date().getTime() - dealPc.getInsertTime().getTime()) < (compressRepearAlarmPeriod*60000))){//压缩周期内的重复告警只在缓存中压缩
			dealPc.setstate((byte)8);
			dealPc.setInsertTime(new Date());
			dealPc.setcurAlarmId(pc.getcurAlarmId());
			dealAlarmObj.setPcState(8);
			logger.debug("repeat alarm compress "+" = "+dealPc.getpcId());
			dealAlarmObj.setNmalarm(nmalarm);
			// Setting the parameter to null only drives the return value; the caller's pc is
			// untouched, and dealAlarm nulls its own when true comes back.
			pc=null;			
			isNeedToSendAlarm = false;
		}else{
		
			pc.setOccurTime(dealPc.getOccurTime());
			
			// Both the outgoing and the cached counts advance together, e.g. a cached 3 gives 4 on
			// both.
			pc.setCompressCount(dealPc.getCompressCount() + 1);
			dealPc.setCompressCount(pc.getCompressCount());
			
			dealPc.setlastUpdateTime(pc.getlastUpdateTime());
			dealPc.setstate((byte)2);
			dealPc.setcurAlarmId(pc.getcurAlarmId());
			//告警更新时间更新到缓存中，以便跟踪缓存状态
			dealPc.setInsertTime(new Date());
			
			logger.debug("update = "+pc.getpcId());
			pcState.setValue(2);	
			
			//过期重复压缩告警更新为未压缩并且挂起告警释放
			if(dealAlarmObj.getPcState() == 8){
				dealAlarmObj.setPcState(0);
				dealAlarmObj.setNmalarm(null);
			}
		}
		if(pc==null)
			return true;
		else
			return false;
		
	}

	/**
	 * Fuzzy-match counterpart of clearRelatePc with the same event-time fix-ups; it also accepts a
	 * cached pc without original or INMS severity.
	 */
	public void clearMidRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState,DealAlarmObj dealAlarmObj){
		
		ProblemCause dealPc = dealAlarmObj.getPc();
		logger.debug("This alarm is clear alarm");		
		if(nmalarm.getEventTime()!=null && nmalarm.getEventTime().getTime()<0){
			nmalarm.setEventTime(new Date());
		}else if(nmalarm.getEventTime()!=null && nmalarm.getEventTime().getTime()<dealPc.getlastUpdateTime().getTime()){
			nmalarm.setEventTime(new Date(dealPc.getlastUpdateTime().getTime()+10000));		
		}
		
		if(dealPc.getOrigSeverity()!=null)
		    pc.setOrigSeverity(new NMSeverity(dealPc.getOrigSeverity()));
		if(dealPc.getInmsSeverity()!=null)
		    pc.setInmsSeverity(new NMSeverity(dealPc.getInmsSeverity()));
		pc.setCompressCount(dealPc.getCompressCount());	
		pc.setOccurTime(dealPc.getOccurTime());
		pc.setlastUpdateTime(dealPc.getlastUpdateTime());		
		pc.setdischargedTime(nmalarm.getEventTime());
		pc.setClearPerson("专业网管");
		pc.setstate((byte)2);
		pcState.setValue(4);
		
		
		logger.debug("mid clear = "+pc.getpcId());
	}
	
	/**
	 * Same counting and release steps as the update branch of updateRelatePc, but it never
	 * compresses, and it replaces the cached text and key with this alarm's, so the entry then
	 * follows the latest variant.
	 */
	public void updateMidRelatePc(NMAlarm nmalarm, ProblemCause pc, PCState pcState,DealAlarmObj dealAlarmObj,String alarmKey){
		
		ProblemCause dealPc = dealAlarmObj.getPc();
		pc.setOccurTime(dealPc.getOccurTime());
		pc.setCompressCount(dealPc.getCompressCount() + 1);
		dealPc.setCompressCount(pc.getCompressCount());
		
		
		dealPc.setlastUpdateTime(pc.getlastUpdateTime());
		dealPc.setstate((byte)2);
		dealPc.setcurAlarmId(pc.getcurAlarmId());
		//告警更新时间更新到缓存中，以便跟踪缓存状态
		dealPc.setInsertTime(new Date());

		
		pcState.setValue(2);
		
		// The cached text gets single quotes doubled, as constructPc does for stored rows.
		String srcSpecificProblems =pc.getspecificProblems();
		dealPc.setspecificProblems(srcSpecificProblems.replaceAll("'","''"));
 		
		//将正在压缩的告警状态(8)转回0，并释放挂起的告警
		if(dealAlarmObj.getPcState() == 8){
			dealAlarmObj.setPcState(0);
			dealAlarmObj.setNmalarm(null);
		}
		dealAlarmObj.setAlarmKey(alarmKey);
		
		logger.debug("mid update = "+pc.getpcId());
	}

	/**
	 * 插入InmsAlarmObj
	 * @param iAlmObj
	 */
	public void insertIntoInmsAlarmList(InmsAlarmObj iAlmObj){
		synchronized(inmsAlarmObjList){
			inmsAlarmObjList.add(iAlmObj);
			logger.info("the size of "+ adapterName+" inmsAlarmObjList size is"+inmsAlarmObjList.size());
		}
	}
	
	/**
	 * 插入 多域转换类型
	 * @param almObj
	 */
	public void insertIntoMutilAlarmList(AlarmObj almObj){
		synchronized(mutiDomianAlarmObjList){
			mutiDomianAlarmObjList.add(almObj);
			logger.info("the size of "+ adapterName+" mutiDomianAlarmObjList size is"+mutiDomianAlarmObjList.size());
		}
	}
	/**
	 * 插入UserAlarmList
	 * @param uAlmObj
	 */
	public void insertIntoUserAlarmList(UserAlarmObj uAlmObj){
		AlarmObjList alarmObjList = userAlarmObjList;
		// Waits on the input lock until the list accepts entries, checking again after every
		// wake-up. An interrupt ends the wait and keeps the interrupt status; the entry is still
		// added.
		synchronized(alarmObjList.getInLock()){
			while(!alarmObjList.isNeedInList()){
				try{
					alarmObjList.getInLock().wait();
				}catch(InterruptedException ex){
					Thread.currentThread().interrupt();
					break;
				}
			}
			synchronized(alarmObjList.getAlarmList()){
				alarmObjList.getAlarmList().add(uAlmObj);
			}
		}
		// Consumers waiting on the output lock are woken after the entry is added, outside the
		// input lock.
		synchronized(alarmObjList.getOutLock()){
			alarmObjList.getOutLock().notifyAll();
		}
	}
	
	/**
	 * 加入处理对象，如果超过最大max数，则删除前面的数据
	 * @param dAlmObj
	 */
	public void InsertInToDealAlarm(DealAlarmObj dAlmObj){
		// 检测dealAlarmObjList的大小，删除过多的元素
		if(dealAlarmObjList.size() >= this.maxDealAlarmNum){
			logger.warn("the size of " + this.adapterName + " dealAlarmObjList exceed "+this.maxDealAlarmNum+",now delete the first element of dealAlarmObjList!");
			JmsLogger.report("当前告警超过门限值："+this.maxDealAlarmNum+"将丢弃多余部分", NMEnum.OTHER_EXCEPTION);
			// Example with the default cap 16000: a full list of 16000 loses its oldest entry and
			// the new one brings it back to 16000. Callers in this class hold the list's lock
			// while inserting.
			while (dealAlarmObjList.size() >= this.maxDealAlarmNum){
				dealAlarmObjList.remove(0);
			}
		}
		dealAlarmObjList.add(dAlmObj);
	}
	

	public void updateNMalarmOfNeName(NMAlarm nmalarm){
        // Runs only when updateAlarmNeName is "true"; oldNeName is used only for the failure log.
        if (this.updateAlarmMoiName) {
            String oldNeName = nmalarm.getManageredObjectInstance().getRdn().replaceAll("'",
                    "''");
            if (pointNmalarm(nmalarm)) {
                logger.info("\r update Alarm's moiName:" + nmalarm);
            } else {
                logger.debug("替换旧网元名称[" + oldNeName + "]失败,在T_NE_MAP中找不到相关数据");
            }
        }
	}

	/**
	 * 用 SyncNeMap 同步的网元映射表替换告警的网元名称
	 */
	private boolean pointNmalarm(NMAlarm nmAlarm) {
		// Renames the NE in the alarm's RDN map in place from SyncNeMap arrays: a non-empty index
		// 0 becomes the new NE name, with index 2 minus "Ems=" as the new first RDN value;
		// otherwise a non-empty index 1 becomes the NE name and the first RDN entry is removed.
		Map<String, String[]> neMap = SyncNeMap.getInstance().getNeMap();
		boolean result = false;  
		if (nmAlarm == null) {
			return result;
		}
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
				// The NE key is the last RDN key ending in "ne" in any case; the first key is the
				// first in the map's iteration order.
				if (key.toLowerCase().endsWith("ne")) {
					neOldKey = key;
					neOldName = value;
				}
				value = null;
				key = null;
			}
			
			String neType =SpUtils.getADDD(nmAlarm.getSpecificProblems());
			String[] neNewName = null;
			// The lookup tries the old NE name plus the value SpUtils.getADDD returns for the
			// specific problems, then the old NE name alone.
			neNewName = neMap.get(neOldName + neType);
			neNewName = neNewName != null ? neNewName : neMap.get(neOldName); 
			if (neNewName != null) {
				if (neNewName[0] != null && !"".equals(neNewName[0])) {
					RDNmap.put(neOldKey, neNewName[0]);
					logger.info("替换网元名称 成功！");	
					if (neNewName[2] != null && !"".equals(neNewName[2])) {
						neNewName[2]=neNewName[2].replaceAll("Ems=","");
						RDNmap.put(firstKey, neNewName[2]);
						logger.info("替换EMS层 成功！");	
					} else {
						logger.info("网元名称为[" + neOldName + "]、"
								+ "网元类型为[" + neType
								+ " ]的数据异常，替换失败.");	
					}
					// true is returned whenever the NE value is replaced, even when index 2 is
					// empty and the first RDN entry stays as it was.
					result = true;
				} else if (neNewName[1] != null && !"".equals(neNewName[1])) {
					RDNmap.put(neOldKey, neNewName[1]);
					RDNmap.remove(firstKey);
					logger.info("替换网元名称、删除EMS层 成功！");
					result = true;
				} else {
					logger.debug("网元名称为[" + neOldName + "]、"
							+ "网元类型为[" + neType
							+ " ]的数据存在协议异常，未能替换旧网元名称.");
				}
			} else {
				logger.debug("在T_NE_MAP中找不到旧网元名称为[" + neOldName + "]、" + "网元类型为[" + neType
						+ " ]的数据，未能替换旧网元名称.");	
			}
		}else{
			logger.debug("网元名称为[" + nmAlarm.getManageredObjectInstance().getRdn().replaceAll("'", "''") + "]的数据存在异常，未能替换旧网元名称.");	
		}
		return result;
	}


	/**
	 * 原始告警匹配所属数据域的同步规则（SyncRelateRule）
	 * 
	 * @param pc
	 */
	private List<RelateRuleData> matchDomainRelateRule(ProblemCause pc) {
		// Rules come from the synced map for the pc's domain id; a domain without rules yields an
		// empty list.
		List<RelateRuleData> relateList = new ArrayList<RelateRuleData>();
		boolean filterOrShield = false;// 是否存在过滤或屏蔽
		int fosPriority = 100;// 默认为100
		RelateRuleData fosRelateData = new RelateRuleData();
		Map<String, Map<String, com.talrivex.agent.sync.rule.RelateConditionSet>> syncRuleMap = SyncRelateRule.getInstn().getRuleMapClone();
		synchronized (syncRuleMap) {
			Map<String, com.talrivex.agent.sync.rule.RelateConditionSet> domainRuleMap = syncRuleMap.get(pc
					.getDomainid());
			if (domainRuleMap == null) {
				return relateList;
			}
			Iterator<com.talrivex.agent.sync.rule.RelateConditionSet> it = domainRuleMap.values()
					.iterator();
			RelateRuleData relateData = null;
			com.talrivex.agent.sync.rule.RelateConditionSet rcs = null;
			while (it.hasNext()) {
				rcs = it.next();
				// Every other matching rule is kept; among filter (43) and shield (32) rules only
				// the one with the lowest priority in 1 to 99 is kept, e.g. priorities 5 and 3
				// keep the 3.
				if (true == syncCompare.checkRelateCondition(rcs, pc)) {
					relateData = new RelateRuleData();
					// 含有过滤或者屏蔽规则，只保留优先级最高的一条
					if ((rcs.getRelateType() == 43)
							|| (rcs.getRelateType() == 32)) {
						filterOrShield = true;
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
			// The single filter-or-shield entry is appended last, whenever any such rule matched.
			if (filterOrShield) {
				relateList.add(fosRelateData);
			}
			return relateList;
		}
	}
	
	/**
	 * Same lookup as the public overloads, for domain rule entries, also copying the domain id.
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
	 * 判断待发送队列是否已满，未满时才需要处理告警
	 */
	public boolean isNeedDealAlarm(){
		// Backpressure: returns false while either output queue is above its maximum.
		// noDealAlarmNum counts consecutive refusals; the refusal seen at a count of 0 and every
		// tenth after it is logged, past 1000 a warning is logged and the count restarts, and one
		// accepted call resets it.
		if(inmsAlarmObjList.size() > maxInmsAlarmNum){
			if(noDealAlarmNum%10 == 0){
				logger.info("the size of "+ adapterName+"'s inmsAlarmObjList exceed "+maxInmsAlarmNum+",and needn't deal alarm.");
			}
			noDealAlarmNum++;
			if(noDealAlarmNum>1000){
				logger.warn(adapterName+" 连续"+noDealAlarmNum+"次没有处理告警！");
				noDealAlarmNum=0;
			}
			return false;
		}
		if(userAlarmObjList.getAlarmList().size() > maxUserAlarmNum){
			if(noDealAlarmNum%10 == 0){
				logger.info("the size of "+ adapterName+"'s userAlarmObjList exceed "+maxUserAlarmNum+",and needn't deal alarm.");
			}
			noDealAlarmNum++;
			if(noDealAlarmNum>1000){
				logger.warn(adapterName+" 连续"+noDealAlarmNum+"次没有处理告警！");
				noDealAlarmNum=0;
			}
			return false;
		}
		noDealAlarmNum=0;
		return true;
	}
	
	public static void main(String[] args){
	}


	public List getDealAlarmObjList() {
		return dealAlarmObjList;
	}


	/**
	 * Locks in this class are taken on the list object, so a replacement list is only guarded by
	 * locks taken on it afterwards.
	 */
	public void setDealAlarmObjList(List dealAlarmObjList) {
		this.dealAlarmObjList = dealAlarmObjList;
	}


	public List getInmsAlarmObjList() {
		return inmsAlarmObjList;
	}


	public void setInmsAlarmObjList(List inmsAlarmObjList) {
		this.inmsAlarmObjList = inmsAlarmObjList;
	}


	public AlarmObjList getUserAlarmObjList() {
		return userAlarmObjList;
	}
	
	public List getMutiDomianAlarmObjList(){
		return mutiDomianAlarmObjList;
	}


	public void setUserAlarmObjList(AlarmObjList userAlarmObjList) {
		this.userAlarmObjList = userAlarmObjList;
	}

	public void setMutiDomianAlarmObjList(List mutiDomianAlarmObjList)
	{
		this.mutiDomianAlarmObjList = mutiDomianAlarmObjList;
	}
	
	

	/**
	 * @return the number of alarms waiting in dealAlarmObjList.
	 */
	public int getDaoListSize() {
		return dealAlarmObjList.size();
	}
}
