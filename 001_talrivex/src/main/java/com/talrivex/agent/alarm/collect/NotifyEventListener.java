/*
 * Receives notification events, converts each with NMTools.dealInmsEvent and queues alarm events
 * into emsAlarmList, which other code drains. onAlarm applies back-pressure by sleeping in
 * one-second steps while the list is over its limit. It then records the adapter's update time,
 * optionally filters the alarm, counts it in AlarmStatistics and appends it under the list's own
 * lock. Only the adapter-name constructor creates the list, the filter and EventDeal.
 */
package com.talrivex.agent.alarm.collect;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.alarm.send.InmsAlarmDeal;
import com.talrivex.agent.alarm.send.UserAlarmDeal;
import com.talrivex.agent.alarm.send.mutidomain.MutiDomainAlarmDeal;
import com.talrivex.agent.filter.AlarmFilter;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.util.NMTools;
import com.talrivex.common.InmsEvent;
import com.talrivex.common.InmsEventListener;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.utility.corba.ORBComm;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.ORB;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.PortableServer.POAHelper;
import org.slf4j.Logger;

public class NotifyEventListener implements InmsEventListener {

	private EventDeal eventdeal;
	

	private InmsAlarmDeal iAlarmDeal = null;
	private UserAlarmDeal uAlarmDeal = null;
	private MutiDomainAlarmDeal mAlarmDeal = null;
	private AdapterManager adapterManager;

	private static Logger acllog = LogsMgr.ACL_LOG;
	
	private AlarmFilter alarmFilter = null;
	/**
	 * 告警入队列统一给agent
	 */
	public List emsAlarmList;
	private String adapterName;
	private String logAdpSize;
	private int maxEmsAlarmNum=2000;
	public NotifyEventListener() {

	}

	/**
	 * Reads /Agent/settime and /Agent/maxEmsAlarmNum from Agent.xmlp. A missing key keeps the
	 * default, such as a limit of 2000. Non-numeric text throws NumberFormatException out of the
	 * constructor.
	 */
	public NotifyEventListener(String AdpName) {
		logAdpSize="the size of "+AdpName+"is :";
		adapterName = AdpName;
		emsAlarmList = new ArrayList();
		String tmp=Agent.xmlp.getProperty("/Agent/settime");
		if(tmp!=null){
			alarmFilter=new AlarmFilter(Integer.parseInt(tmp));
		}else{
			alarmFilter=new AlarmFilter();
		}
		tmp=Agent.xmlp.getProperty("/Agent/maxEmsAlarmNum");
		if(tmp!=null){
			maxEmsAlarmNum=Integer.parseInt(tmp);
		}
		acllog.info("maxEmsAlarmNum="+maxEmsAlarmNum);
		eventdeal = new EventDeal(adapterName);	
	}
	
	public EventDeal getIed() {
		return eventdeal;
	}
	
	@Override
	public void onEvent(InmsEvent evt) {
		InmsClassEvent classevt=null;
		try{
		   // Conversion errors are logged and leave classevt null, so the event is dropped.
		   classevt = NMTools.dealInmsEvent(evt);
		}
		catch (Exception e) {
			acllog.error("com.talrivex.agent.util.NMTools.dealInmsEvent :", e);
		}
		if (classevt == null)
			return;
			
		// Only alarm events are queued; config events are accepted but do nothing, and other types
		// are ignored.
		if (classevt.geteventType() == InmsClassEventType.Alarm_Class )
			onAlarm(classevt.getAlarmInstance());
		else if (classevt.geteventType() == InmsClassEventType.Config_Class) {
		}
	}

	@Override
	public void onAlarm(NMAlarm alm) {
		 int len=emsAlarmListSize();
		 // The test is strictly greater: with a limit of 2000, a list of exactly 2000 still
		 // accepts the alarm, reaching 2001.
		 while(len>maxEmsAlarmNum){
				acllog.info("the size of emsAlarmList exceed "+maxEmsAlarmNum+",now sleep,do not insert");

			 try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting; the alarm is then added even if
				// the list is over the limit.
				Thread.currentThread().interrupt();
				break;
			}
			 len=emsAlarmListSize();
		 }
		 try{
			// The update time is recorded for every alarm, including those the filter drops below.
			// Any failure is only logged.
			adapterManager.modifyAdapterUpdateTime(adapterName, alm.getNeType(),alm.getNmsname());  
		 }catch(Exception e){
			 e.printStackTrace();
			 acllog.error("adapterManager modifyAdapterUpdateTime :"+alm.getNmsname()+":", e);
		 }
		 // Filtering applies only when Agent.filter is set.
		 if(Agent.filter == true && alarmFilter.isNeedSendToAgent(alm)==false){
			acllog.info("alarm is Filtered!");
		}else{	
			// Only alarms that pass the filter are counted as arrived.
			AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmArrived,alm.getPerceivedSeverity().getSeverity());
			
			synchronized(emsAlarmList){
				emsAlarmList.add(alm);
				acllog.info(logAdpSize+emsAlarmList.size());
			}
		} 
	}

	/**
	 * The size is read under the list's lock, so it matches what producers and consumers see.
	 */
	private int emsAlarmListSize(){
		synchronized (emsAlarmList) {
			return emsAlarmList.size();
		}
	}

	public void onException(Exception exp) {

	}

	
	/**
	 * Resolves RootPOA, turns the URL into an object reference, narrows it to an
	 * EventChannelFactory and returns the channel with the given id. Any CORBA failure propagates
	 * to the caller.
	 */
	public EventChannel getEventChannel(String url, int chanid)
			throws Exception {
		ORB orb = ORBComm.getORB();
		org.omg.CORBA.Object obj = orb.resolve_initial_references("RootPOA");
		POAHelper.narrow(obj);

		org.omg.CORBA.Object notify_obj = orb.string_to_object(url);
		EventChannelFactory ef = EventChannelFactoryHelper.narrow(notify_obj);
		EventChannel channel = ef.get_event_channel(chanid);
		return channel;
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public List getEmsAlarmList() {
		return emsAlarmList;
	}
	/**
	 * Replacing the list also changes the object that onAlarm locks on.
	 */
	public void setEmsAlarmList(List emsAlarmList) {
		this.emsAlarmList = emsAlarmList;
	}

	public EventDeal getEventdeal() {
		return eventdeal;
	}

	public void setEventdeal(EventDeal eventdeal) {
		this.eventdeal = eventdeal;
	}

	public InmsAlarmDeal getIAlarmDeal() {
		return iAlarmDeal;
	}

	public void setIAlarmDeal(InmsAlarmDeal alarmDeal) {
		iAlarmDeal = alarmDeal;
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

	public void setMAlarmDeal(MutiDomainAlarmDeal alarmDeal) {
		mAlarmDeal = alarmDeal;
	}

}
