/*
 * Receives notification events for one adapter and turns alarm events into queued NMAlarm objects.
 * onEvent parses the XML record into an InmsClassEvent, and only alarms go on to onAlarm. onAlarm
 * first waits for the first domain sync when auto-domain is on, then pretreatment fills in the id,
 * domain and insert time. It then blocks while the queue is full, refreshes the adapter's update
 * time, applies the optional filter, and appends to emsAlarmList. That list is shared with
 * consumers that fetch it through getEmsAlarmList, and every access here holds the list's own
 * monitor.
 */
package com.talrivex.agent.alarm.collect;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.alarm.send.UserAlarmDeal;
import com.talrivex.agent.alarm.send.mutidomain.MutiDomainAlarmDeal;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.filter.AlarmFilter;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.monitor.DelayMonitor;
import com.talrivex.agent.statistic.AgentStatistics;
import com.talrivex.agent.sync.SyncDomainid;
import com.talrivex.common.InmsEvent;
import com.talrivex.common.InmsEventListener;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMAttributes;
import com.talrivex.utility.corba.ORBComm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;
import org.omg.CORBA.ORB;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.PortableServer.POAHelper;
import org.slf4j.Logger;

public class NotifyEventListener implements InmsEventListener {
	/**
	 * Created in the constructor for this adapter name; the alarm path in this class does not call
	 * it.
	 */
	private EventDeal eventdeal;

	private UserAlarmDeal uAlarmDeal = null;
	private MutiDomainAlarmDeal mAlarmDeal = null;

	private AdapterManager adapterManager;
	
	private static Logger acllog = LogsMgr.ACL_LOG;
	private static Logger ddnlog = LogsMgr.DDN_LOG;
	
	private AlarmFilter alarmFilter = null;

	public List<NMAlarm> emsAlarmList;
	private String adapterName;
	/**
	 * The 2000 default is always replaced in the constructor by the configured limit.
	 */
	private int maxEmsAlarmNum =2000;

	/**
	 * Decremented once for each alarm that arrives without an id, so generated ids run -1, -2, -3
	 * and so on and are never reused.
	 */
	private long agentAlmId =0;

	public NotifyEventListener(String adpName){
		agentAlmId =0;
		// Starts the capacity at the limit plus 100, so the list has room for the overshoot
		// allowed by onAlarm's wait; a limit of 2000 gives an initial capacity of 2100.
		emsAlarmList = new ArrayList<NMAlarm>(AgentConfig.getInstn().getMaxEmsAlarmNum()+100);
		alarmFilter = new AlarmFilter(AgentConfig.getInstn().getSettime()); 
		maxEmsAlarmNum = AgentConfig.getInstn().getMaxEmsAlarmNum();
		acllog.info("maxEmsAlarmNum="+maxEmsAlarmNum);
		adapterName = adpName;
		eventdeal = new EventDeal(adapterName);
	}

	public EventDeal getIed() {
		return eventdeal;
	}



	/**
	 * A parse failure is logged and the event dropped; type 1 goes to onAlarm, while type 3 and
	 * every other type are ignored.
	 */
	public void onEvent(InmsEvent event) {
		InmsClassEvent classevt=null;
	  	try{
		    classevt = dealInmsEvent(event);
	    } catch(Exception e) {
		    acllog.error("com.talrivex.agent.util.NMTools.dealInmsEvent :",e);
	    }

	    if(classevt == null){
	    	return;
	    }

	    if(classevt.geteventType() ==1){
	    	onAlarm(classevt.getAlarmInstance());
	    }else if(classevt.geteventType() ==3){
	    }

	}
	

	/**
	 * Pretreatment runs before any early return, so even alarms that are filtered out use up a
	 * generated id and are reported to DelayMonitor.
	 */
	public void onAlarm(NMAlarm alm){
		checkSyncNeDomainMap();
		
		pretreatment(alm);
		
		// wait until the queue has room again
		int len = emsAlarmListSize();
		// The test is strict, so an alarm is still added at exactly maxEmsAlarmNum and the list
		// can hold one more than the limit. An interrupt is logged, the interrupt status is kept and
		// waiting ends.
		while(len>maxEmsAlarmNum){
			acllog.info("the size of emsAlarmList exceed "+maxEmsAlarmNum+",now sleep,do not insert");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				acllog.error("线程休眠异常",e);
				Thread.currentThread().interrupt();
				break;
			}
			len = emsAlarmListSize();
		}

		// Runs before the filter, so a filtered alarm still counts as activity for the adapter; if
		// adapterManager was never set, the failure is only logged.
		try{
			adapterManager.modifyAdapterUpdateTime(adapterName, alm.getNeType(), alm.getNmsname());
		}catch(Exception e){
			acllog.error("adapterManager modifyAdapterUpdateTime :"+alm.getNmsname()+":",e);
		}
		
		if(AgentConfig.getInstn().isFilter() && !alarmFilter.isNeedSendToAgent(alm)){
			acllog.info("alarm is Filtered!");
			return;
		}
		
		// Counted as arrived only after passing the filter.
		AgentStatistics.add(alm,AlarmStatistics.StatistType.alarmArrived);	
		synchronized (emsAlarmList) {
			emsAlarmList.add(alm);
            acllog.info(adapterName+" ："+
            	"从监听器接收到到 1 条告警[AgentAlmId="+alm.getAgentAlmId()+
            	"]，插入[厂家告警表 emsAlarmList].采集时间:["+alm.getAlmInsertTime()+"]");
		}

	}
	
	private int emsAlarmListSize(){
		synchronized (emsAlarmList) {
			return emsAlarmList.size();
		}
	}
	
	/**
	 * Every value it settles is written both into the attribute map and into the matching NMAlarm
	 * field, so the two stay in agreement.
	 */
	private void pretreatment(NMAlarm nmAlarm){
		constructMA(nmAlarm);

		// alarms without an id get a locally generated negative one
		Object AgentAlmId = nmAlarm.getMonitoredAttributes().getAttributes().get("AGENT_ALM_ID");
		if(AgentAlmId == null){
			agentAlmId --;
			AgentAlmId = agentAlmId;
			nmAlarm.getMonitoredAttributes().getAttributes().put("AGENT_ALM_ID",AgentAlmId);
		}
		// AGENT_ALM_ID must hold a Long; any other type throws ClassCastException out through
		// onAlarm, which does not catch it.
		nmAlarm.setAgentAlmId((Long) AgentAlmId);
		DelayMonitor.getInstn().setMinAutoId((Long) AgentAlmId);
		
		


		if(AgentConfig.getInstn().isAutoDistingDomain()){
			distingDomain(nmAlarm,(Long)AgentAlmId);
		}else{
			nmAlarm.getMonitoredAttributes().getAttributes().put("DD_DOMAINID",AgentConfig.getInstn().getDomainid());
			nmAlarm.setDomainid(AgentConfig.getInstn().getDomainid());
		}
		
		// A missing insert time becomes the current local time, such as "yyyy-MM-dd HH:mm:ss"
		// filled with today's values; an existing value must already be a String.
		Object almInsertTime = nmAlarm.getMonitoredAttributes().getAttributes().get("ALM_INSERT_TIME");
		if(almInsertTime == null){
			SimpleDateFormat sdfYmdHms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			almInsertTime = sdfYmdHms.format(new Date());
			nmAlarm.getMonitoredAttributes().getAttributes().put("ALM_INSERT_TIME",almInsertTime);
		}
		nmAlarm.setAlmInsertTime((String) almInsertTime);

	}
	
	
	/**
	 * Polls every 500 ms until the first sync has finished. Unlike the queue wait in onAlarm, an
	 * interrupt here is only logged and the wait continues.
	 */
	private void checkSyncNeDomainMap(){
		if(AgentConfig.getInstn().isAutoDistingDomain() && 
				!SyncDomainid.getInstn().isSyncOnce()){
			acllog.info("等待第一次同步统一网元表完成...");
			while(!SyncDomainid.getInstn().isSyncOnce()){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					acllog.error("线程休眠异常",e);
				}
			}
			acllog.info("第一次同步告警规则完成.开始执行告警采集.");
		}		
	}
	
	
	/**
	 * Makes sure a non-null Hashtable exists, so the get and put calls in pretreatment and
	 * distingDomain cannot hit a null map.
	 */
	private void constructMA(NMAlarm alarm){
		if(alarm.getMonitoredAttributes()==null){
			alarm.setMonitoredAttributes(new NMAttributes());
			alarm.getMonitoredAttributes().setAttributes(new Hashtable<>());	
        } else if(alarm.getMonitoredAttributes().getAttributes()==null){
        	alarm.getMonitoredAttributes().setAttributes(new Hashtable<>());	
        }		
	}

	
	/**
	 * Picks the domain in this order: a non-empty DD_DOMAINID already on the alarm, then a lookup
	 * of DD_NE_NAME in a copy of the synced NE-to-domain map, then the configured default. For
	 * example, an empty DD_DOMAINID and a name that is not in the map fall through to the default
	 * and log a warning. The chosen domain is always added to the Agent's domain set.
	 */
	private void distingDomain(NMAlarm alarm,Long AgentAlmId){
		String domainid = (String) alarm.getMonitoredAttributes().getAttributes().get("DD_DOMAINID");
		if(domainid == null || "".equals(domainid)){
			String neName = (String) alarm.getMonitoredAttributes().getAttributes().get("DD_NE_NAME");
			domainid = (String) SyncDomainid.getInstn().getNeDomainidMapClone().get(neName);
			if(domainid==null || "".equals(domainid)){
				domainid = AgentConfig.getInstn().getDomainid();
				ddnlog.warn("[AgentAlmId="+AgentAlmId+"]自动分域失败."+
						"在统一网元表找不到网元 ["+neName+"] 对应的数据域."+
						"使用默认域 ["+domainid+"]");
			}else{
				ddnlog.info("[AgentAlmId="+AgentAlmId+"]自动分域成功."+"在统一网元表找到网元 ["+neName+"] 对应的数据域 "+" ["+domainid+"]");
			}
			alarm.getMonitoredAttributes().getAttributes().put("DD_DOMAINID",domainid);
		}else{
			ddnlog.info("[AgentAlmId="+AgentAlmId+"]已设定数据域 "+" ["+domainid+"], 无需自动分域.");
		}
		alarm.setDomainid(domainid);
		
		Agent.getInstn().addDomainidSet(domainid);
	}
	
	
	/**
	 * Exceptions reported to the listener are ignored.
	 */
	public void onException(Exception e) {
		

	}

	@Deprecated
	public EventChannel getEventChannel(String url,int chanid) throws Exception{
        ORB orb = ORBComm.getORB();
        org.omg.CORBA.Object obj = orb.resolve_initial_references("RootPOA");
        POAHelper.narrow(obj);

        org.omg.CORBA.Object notify_obj = orb.string_to_object( url );
        EventChannelFactory ef = EventChannelFactoryHelper.narrow( notify_obj );
  	    
        return (EventChannel) ef.get_event_channel(chanid);
	}
	
    /**
     * Looks at the record's sType attribute. "alarm" builds an NMAlarm from the child element
     * named alarm, "config" gives a Config_Class event with no payload, and any other value
     * returns null. A missing sType throws NullPointerException, which onEvent catches.
     */
    protected InmsClassEvent dealInmsEvent(InmsEvent event) {

    	InmsClassEvent icevent = null;
        Element eleEvent = event.getEleRecord();
        if (eleEvent.getAttributeValue("sType").equals("alarm")) {
            Element almele = eleEvent.getChild("alarm");
            icevent = new InmsClassEvent(InmsClassEvent.InmsClassEventType.Alarm_Class);
	        icevent.setAlarmInstance(   new NMAlarm(almele)   );
         } else if (eleEvent.getAttributeValue("sType").equals("config")) {
        	 icevent = new InmsClassEvent(InmsClassEvent.InmsClassEventType.Config_Class);
	     }
        return icevent;
    }

	/**
	 * Returns the live list that onAlarm fills; consumers must synchronize on this same object to
	 * stay consistent with onAlarm.
	 */
	public List<NMAlarm> getEmsAlarmList() {
		return emsAlarmList;
	}

	public void setEmsAlarmList(List<NMAlarm> emsAlarmList) {
		this.emsAlarmList = emsAlarmList;
	}

	public EventDeal getEventdeal() {
		return eventdeal;
	}

	public void setEventdeal(EventDeal eventdeal) {
		this.eventdeal = eventdeal;
	}

	public UserAlarmDeal getUAlarmDeal() {
		return uAlarmDeal;
	}

	public void setUAlarmDeal(UserAlarmDeal alarmDeal) {
		uAlarmDeal = alarmDeal;
	}

	public String getAdapterName() {
		return adapterName;
	}

	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	public AdapterManager getAdapterManager() {
		return adapterManager;
	}

	public MutiDomainAlarmDeal getMAlarmDeal() {
		return mAlarmDeal;
	}

	public void setAdapterManager(AdapterManager adapterManager) {
		this.adapterManager = adapterManager;
	}

	public void setMAlarmDeal(MutiDomainAlarmDeal mAlarmDeal) {
		this.mAlarmDeal = mAlarmDeal;
	}


    
}
