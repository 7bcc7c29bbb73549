/*
 * Receives notification events and turns alarms into entries of a shared buffer for other threads
 * to drain. onEvent converts each event with NMTools.dealInmsEvent and passes only alarms to
 * onAlarm. onAlarm makes sure the alarm has an attribute table, gives it an id if it lacks one,
 * and can resolve its data domain. It then waits while the buffer is over its limit, refreshes the
 * adapter's update time, applies the optional filter, counts the alarm and appends it.
 * emsAlarmList is the state shared with the consumers, and it is locked on the list object itself.
 */
package com.talrivex.agent.alarm.collect;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.alarm.send.InmsAlarmDeal;
import com.talrivex.agent.alarm.send.UserAlarmDeal;
import com.talrivex.agent.alarm.send.mutidomain.MutiDomainAlarmDeal;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.filter.AlarmFilter;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.monitor.DelayMonitor;
import com.talrivex.agent.sync.SyncDomainid;
import com.talrivex.agent.util.NMTools;
import com.talrivex.common.InmsEvent;
import com.talrivex.common.InmsEventListener;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMAttributes;
import com.talrivex.utility.corba.ORBComm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.omg.CORBA.ORB;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.PortableServer.POAHelper;
import org.slf4j.Logger;

/**
 * acl监听程序
 */

@SuppressWarnings({"unchecked", "rawtypes"})
public class NotifyEventListener implements InmsEventListener {
	private EventDeal eventdeal;
	private InmsAlarmDeal iAlarmDeal = null;	//告警处理
	private UserAlarmDeal uAlarmDeal = null;	//告警处理
	private MutiDomainAlarmDeal mAlarmDeal = null;
	// Used only to stamp the adapter's update time. If it is never set, the call fails inside the
	// try block in onAlarm and is only logged.
	private AdapterManager adapterManager;

	private static Logger logger = LogsMgr.ACL_LOG;
	private static Logger ddnlog = LogsMgr.DDN_LOG;
	
	private AlarmFilter alarmFilter = null;
	// Every size read and add here synchronizes on this list object, so any other thread that
	// takes alarms out must lock the same object.
	public List emsAlarmList;
	private String adapterName;
	private String logAdpSize;
	// This default is replaced by /Agent/maxEmsAlarmNum when that property is present. A
	// non-numeric value makes the constructor throw NumberFormatException.
	private int maxEmsAlarmNum = 2000;

	// Decremented before each use, so the locally generated ids run -1, -2, -3 and so on.
	private long agentAlmId =0;
	
	public NotifyEventListener(){
	}
	
	public NotifyEventListener(String adpName){
		this.logAdpSize="the size of "+adpName+"is :";
		adapterName = adpName;
		emsAlarmList = new ArrayList();
		// The filter window comes from /Agent/settime when it is set; otherwise Agent.filtertime
		// is used.
		String tmp = Agent.xmlp.getProperty("/Agent/settime");
		if (tmp != null) {
			alarmFilter = new AlarmFilter(Integer.parseInt(tmp));
		}
		else {
			alarmFilter = new AlarmFilter(Agent.filtertime);
		}
		tmp = Agent.xmlp.getProperty("/Agent/maxEmsAlarmNum");
		if(tmp!=null){
			maxEmsAlarmNum = Integer.parseInt(tmp);
		}
		logger.info("maxEmsAlarmNum="+maxEmsAlarmNum);
		eventdeal = new EventDeal(adapterName);
	}
	
	public EventDeal getIed() {
		return eventdeal;
	}
	
	/**
	 * 处理收到的通知
	 */
	 @Override
	 public void onEvent(InmsEvent event){
		 // If conversion throws or returns null, the event is dropped after logging and nothing
		 // else runs.
		 InmsClassEvent classevt = null;
		try{
		classevt = NMTools.dealInmsEvent(event);
		}
		catch (Exception e) {
			logger.error("com.talrivex.agent.util.NMTools.dealInmsEvent :",e);
		}
		if(classevt == null){
			return;
		}
		// 1：告警
		if(classevt.geteventType() == 1){
			// Only event type 1 reaches onAlarm. Type 3 and every other type are ignored.
			onAlarm(classevt.getAlarmInstance());
		}
		else if (classevt.geteventType() == 3) {
		}
	}
	 
	 @Override
	 public void onAlarm(NMAlarm alm) {	
		// This must run first. With automatic domain detection on, it blocks until the first
		// NE-to-domain sync, so distingDomain sees a filled map.
		checkSyncNeDomainMap();
		// Guarantees a non-null attribute table, so the get and put calls below cannot hit a null
		// table.
		constructMA(alm);

		// alarms without an id get a locally generated negative one
		Object AgentAlmId = alm.getMonitoredAttributes().getAttributes().get("AGENT_ALM_ID");
		if(AgentAlmId == null){
			agentAlmId --;
			AgentAlmId = agentAlmId;
			alm.getMonitoredAttributes().getAttributes().put("AGENT_ALM_ID",AgentAlmId);
		}
		// A supplied AGENT_ALM_ID must be a Long, because any other type makes this cast throw.
		alm.setAgentAlmId((Long) AgentAlmId);
		DelayMonitor.getInstn().setMinAutoId((Long) AgentAlmId);
		if(AgentConfig.getInstn().isAutoDistingDomain()){
			distingDomain(alm,(Long)AgentAlmId);
		}

		// 如果缓冲区满，则阻塞，等待发送线程将内容取走
		int len = emsAlarmListSize();
		// Blocks the calling thread in 1-second steps while the list holds more than
		// maxEmsAlarmNum entries. With the default of 2000, the list can reach 2001 before callers
		// wait. An interrupt is printed, the interrupt status is kept and waiting ends.
		while (len > maxEmsAlarmNum) {
			logger.info("the size of emsAlarmList exceed "
					+maxEmsAlarmNum+",now sleep,do not insert");
			try{
				Thread.sleep(1000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}	
			len = emsAlarmListSize();						 
		}
		try {
			// A failure here is logged and the alarm continues through filtering and queuing.
			adapterManager.modifyAdapterUpdateTime(adapterName,
						alm.getNeType(),alm.getNmsname());
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error("adapterManager modifyAdapterUpdateTime :"
						+alm.getNmsname()+":",e);
			
		}
	   // The filter runs after the update-time refresh. A filtered alarm therefore still marks the
	   // adapter as active, but it is neither counted nor queued.
	   if(Agent.filter){
	    	if(!alarmFilter.isNeedSendToAgent(alm)){
	    		logger.info("alarm is Filtered!");
	    		return;
	    	  }
	      } 
	    // Counted by severity only for alarms that will actually be queued.
	    AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmArrived,alm.getPerceivedSeverity().getSeverity());
        synchronized(emsAlarmList){						    
	    	emsAlarmList.add(alm);		 						    
	    	logger.info(logAdpSize+emsAlarmList.size());							  
        }      
	} 	 
	
	private int emsAlarmListSize(){
		synchronized (emsAlarmList) {
			return emsAlarmList.size();
		}
	}
	
	// Covers both missing levels. With no attributes object, one is created holding an empty
	// Hashtable; with an object but no table, only the table is added.
	private void constructMA(NMAlarm alarm){
		if(alarm.getMonitoredAttributes()==null){
			alarm.setMonitoredAttributes(new NMAttributes());
			alarm.getMonitoredAttributes().setAttributes(new Hashtable<>());	
        } else if(alarm.getMonitoredAttributes().getAttributes()==null){
        	alarm.getMonitoredAttributes().setAttributes(new Hashtable<>());	
        }		
	}

	// Polls every 500 ms until the sync flag is set. An interrupt is logged and polling continues,
	// so this returns only once the sync has completed.
	private void checkSyncNeDomainMap(){
		if(AgentConfig.getInstn().isAutoDistingDomain() && 
				!SyncDomainid.getInstn().isSyncOnce()){
			logger.info("等待第一次同步统一网元表完成...");
			while(!SyncDomainid.getInstn().isSyncOnce()){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					logger.error("线程休眠异常",e);
				}
			}
			logger.info("第一次同步告警规则完成.开始执行告警采集.");
		}		
	}

	// Resolution order: a non-empty DD_DOMAINID attribute wins. Otherwise DD_NE_NAME is looked up
	// in a copy of the synced map, and if that also gives nothing the configured default is used.
	// For example, an empty DD_DOMAINID with a DD_NE_NAME absent from the map gets the default
	// domain and a warning.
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
			// Written back into the attributes so downstream readers of DD_DOMAINID see the
			// resolved value.
			alarm.getMonitoredAttributes().getAttributes().put("DD_DOMAINID",domainid);
		}else{
			ddnlog.info("[AgentAlmId="+AgentAlmId+"]已设定数据域 "+" ["+domainid+"], 无需自动分域.");
		}
		alarm.setDomainid(domainid);
		
		// Every domain an alarm resolves to is registered with the agent.
		Agent.getInstn().addDomainidSet(domainid);
	}

	public void onException(Exception e) {}
	
	public EventChannel getEventChannel(String url, int chanid)
			throws Exception {

		//此处直接使用notify接口
		ORB orb = ORBComm.getORB();
		org.omg.CORBA.Object obj = orb.resolve_initial_references("RootPOA");
		POAHelper.narrow(obj);
		// url is a stringified reference to a channel factory. The channel with id chanid is
		// fetched from it, and any CORBA failure propagates to the caller.
		org.omg.CORBA.Object notify_obj = orb.string_to_object(url);
		EventChannelFactory ef = EventChannelFactoryHelper.narrow(notify_obj);
		return ef.get_event_channel(chanid);
	}
	
	public List getEmsAlarmList() {
 		return emsAlarmList;
 	}

 	// Replacing the list also replaces the lock object, so consumers must use the new list for
 	// both access and locking.
 	public void setEmsAlarmList(List emsAlarmList) {
 		this.emsAlarmList = emsAlarmList;
 	}

	/**
	 * @return the eventdeal
	 */
	public EventDeal getEventdeal() {
		return eventdeal;
	}

	/**
	 * @param eventdeal the eventdeal to set
	 */
	public void setEventdeal(EventDeal eventdeal) {
		this.eventdeal = eventdeal;
	}

	/**
	 * @return the iAlarmDeal
	 */
	public InmsAlarmDeal getIAlarmDeal() {
		return iAlarmDeal;
	}

	/**
	 * @param alarmDeal the iAlarmDeal to set
	 */
	public void setIAlarmDeal(InmsAlarmDeal alarmDeal) {
		iAlarmDeal = alarmDeal;
	}

	/**
	 * @return the uAlarmDeal
	 */
	public UserAlarmDeal getUAlarmDeal() {
		return uAlarmDeal;
	}

	/**
	 * @param alarmDeal the uAlarmDeal to set
	 */
	public void setUAlarmDeal(UserAlarmDeal alarmDeal) {
		uAlarmDeal = alarmDeal;
	}

	/**
	 * @return the adapterName
	 */
	public String getAdapterName() {
		return adapterName;
	}

	/**
	 * @param adapterName the adapterName to set
	 */
	public void setAdapterName(String adapterName) {
		this.adapterName = adapterName;
	}

	/**
	 * @return the adapterManager
	 */
	public AdapterManager getAdapterManager() {
		return adapterManager;
	}

	/**
	 * @return the mAlarmDeal
	 */
	public MutiDomainAlarmDeal getMAlarmDeal() {
		return mAlarmDeal;
	}

	/**
	 * @param adapterManager the adapterManager to set
	 */
	public void setAdapterManager(AdapterManager adapterManager) {
		this.adapterManager = adapterManager;
	}

	/**
	 * @param alarmDeal the mAlarmDeal to set
	 */
	public void setMAlarmDeal(MutiDomainAlarmDeal alarmDeal) {
		mAlarmDeal = alarmDeal;
	}
}
