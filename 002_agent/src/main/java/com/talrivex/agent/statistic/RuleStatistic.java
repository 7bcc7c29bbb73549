/*
 * Counts rule hits per rule id in a singleton thread and reports the counts once per clock hour.
 * Callers pass matched rules to sttc, which updates the live count map under that map's monitor.
 * The run loop wakes every minute; when the hour string changes it moves the counts into a
 * snapshot map, empties the live map and logs each rule's count, optionally also sending it over a
 * socket. getInstn starts the thread on first use, and setRun(false) ends the loop after the
 * current sleep and clears all maps.
 */
package com.talrivex.agent.statistic;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.ProtocolDeal;
import com.talrivex.agent.sync.rule.RelateRuleData;
import com.talrivex.agent.sync.rule.RuleType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/*序号 发送周期(分钟) 发送时间(准点后) 下一次发送开始时间-下一次发送时间
 * 1  60             0                  00：00：00～01：00：00
 * 2  60             0                  01：00：00～02：00：00
 * */
public class RuleStatistic extends Thread {
	private Logger srslog=LogsMgr.SRS_LOG;
	private Logger othlog=LogsMgr.OTH_LOG; 
	private Map<String,RelateRuleData>ruleDataMap=new HashMap<String,RelateRuleData>(32);
	private Map<String,Integer>ruleSttcMap=new HashMap<String,Integer>(32);
	private Map<String,Integer>ruleSttcMapClone=new HashMap<String,Integer>(32);
	/**
	 * Minutes and seconds are fixed at zero, so times in the same hour format equal; 10:59 and
	 * 11:00 give different strings, which triggers a report.
	 */
	private SimpleDateFormat sdfymdH=new SimpleDateFormat("yyyy-MM-dd HH:00:00");
	private volatile boolean isRun=false;
	private static RuleStatistic instance=null;
	
	private RuleStatistic(){
		isRun=true;
	}
	/**
	 * Creating the instance also starts the thread, so the first call begins the hourly cycle.
	 */
	public static RuleStatistic getInstn(){
		if(instance==null){
			synchronized(RuleStatistic.class){
				if(instance==null){
					instance=new RuleStatistic();
					instance.start();
				}
			}
		}
		return instance;
	}
	public void run(){
		othlog.info("[规则命中统计线程]启动.");
		String lastSttcTime=sdfymdH.format(new Date());
		String curSttcTime=lastSttcTime;
		while(isRun){
			try{
				Thread.sleep(60000);//休息一分钟再发送统计数据
				curSttcTime=sdfymdH.format(new Date());
				othlog.info("[规则命中统计线程]运行中...");
				//如果时间已经变更，就发送统计数据
				if(false==curSttcTime.equals(lastSttcTime)){
					// The swap runs under the same monitor sttc uses, so hits arriving while
					// reporting go into the fresh live map and are neither lost nor counted twice.
					synchronized(ruleSttcMap){
						ruleSttcMapClone.clear();
						ruleSttcMapClone.putAll(ruleSttcMap);
						ruleSttcMap.clear();
					}
					lastSttcTime=curSttcTime;
					// The time passed is the new hour, so counts gathered during the previous hour
					// are labelled with the hour that has just begun.
					reportSttc(curSttcTime);
				}
			}catch(InterruptedException ie){
				othlog.error("线程休眠异常",ie);
			}catch(Exception e){
				othlog.error("[规则命中统计线程]异常",e);
			}
		}
		ruleSttcMap.clear();
		ruleSttcMapClone.clear();
		ruleDataMap.clear();
		othlog.info("[规则命中统计线程]退出.");
	}
	/**
	 * The whole list is counted under the lock, so a snapshot never holds half a list; a null list
	 * or null entries are ignored.
	 */
	public void sttc(List<RelateRuleData> relateRuleDataList){
		synchronized(ruleSttcMap){
			if(relateRuleDataList!=null){
				for(RelateRuleData rrd:relateRuleDataList){
					sttc(rrd);
				}
			}
		}
	}
	private void sttc(RelateRuleData relateRuleData){
		if(relateRuleData==null){
			return;
		}
		// The latest data for an id replaces earlier data and is what the report prints; entries
		// stay in ruleDataMap across hours until the thread exits.
		ruleDataMap.put(relateRuleData.getRuleId(), relateRuleData);
		Integer cnt=ruleSttcMap.get(relateRuleData.getRuleId());
		if(cnt==null){
			cnt=1;
		}else{
			cnt=cnt.intValue()+1;
		}
		ruleSttcMap.put(relateRuleData.getRuleId(), cnt);
	}
	/**
	 * Ids without rule data are skipped. A socket wrapper is fetched once per report only when
	 * configured, each rule is sent as XML labelled "StatisticRuleMatch", and the connection is
	 * closed after the loop.
	 */
	private void reportSttc(String sttcTime){
		StringBuilder sb = new StringBuilder();
		String ruleId = null;
		RelateRuleData rrd=null;
		Integer sttcVal=null;
		SocketInterfaceWrap sif=null;
		if(AgentConfig.getInstn().isSendRuleSttcToSocket()){
			sif=SocketInterfaceWrap.getDefaultTempSocketIf();
		}
		for(Iterator<String> ruleIdIt=ruleSttcMapClone.keySet().iterator();ruleIdIt.hasNext();){
			ruleId=ruleIdIt.next();
			// ruleDataMap is written by sttc under the ruleSttcMap monitor, so this read takes the
			// same lock.
			synchronized(ruleSttcMap){
				rrd=ruleDataMap.get(ruleId);
			}
			sttcVal=ruleSttcMapClone.get(ruleId);
			if(rrd==null || sttcVal==null){
				continue;
			}
			sb.setLength(0);
			sb.append(" [").append(RuleType.getRuleTypeName(rrd.getRuleType())).append("]");//规则类型说明
			sb.append(" [").append(ruleId).append("]");//规则标识
			sb.append(" [").append(rrd.getRuleDomainid()).append("]");//规则域id
			sb.append(" [").append(sttcTime).append("]");//日志时间
			sb.append(" [").append(sttcVal).append("]");//命中次数
			srslog.info(sb.toString());
			if(sif!=null){
				sif.sendRuleSttc(ProtocolDeal.getRuleSttcXML(ruleId, rrd.getRuleDomainid(), sttcTime, sttcVal), "StatisticRuleMatch");
			}
		}
		if(sif!=null){
			sif.disConection();
		}
	}
	public boolean isRun() {
		return isRun;
	}
	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}
}
