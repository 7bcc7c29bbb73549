/*
 * Holds one configured notification channel that alarms are pushed to. The constructor reads the
 * type, NotifyURL, Channel, ConsumerProxyId and isSendToChannel children of the config element.
 * Only when sending is enabled does it locate the channel and build a StructPushSupplierMgr over
 * it. It then marks itself connected and writes a changed proxy id back into the element.
 * checkEventChannel probes the channel, and reConnect looks it up again by the same route and has
 * the existing supplier obtain a new proxy.
 */
package com.talrivex.agent.alarm.collect;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.utility.corba.ORBComm;

import org.jdom.Element;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNotifyChannelAdmin.EventChannel;
import org.omg.CosNotifyChannelAdmin.EventChannelFactory;
import org.omg.CosNotifyChannelAdmin.EventChannelFactoryHelper;
import org.omg.CosNotifyChannelAdmin.EventChannelHelper;
import org.omg.PortableServer.POAHelper;
import org.slf4j.Logger;

public class NotifyManage {

	private int notifyType;//通道类型：告警、故障、性能
	
	/**
	 * When the channel hands out a different id, the constructor writes the new value into the
	 * ConsumerProxyId child of the config element.
	 */
	private int consumer_proxy_id;//通道代理标示，持久化的
	private String notifyURL;//通道url
	/**
	 * A value of 0 means no numeric channel id was configured; in that case chanelName selects the
	 * channel through the naming service.
	 */
	private int dch;//通道标示
	private boolean isSendToChannel;//是否发送到通道
	private String domainId;
	private String chanelName;
	private StructPushSupplierMgr sps;//发告警代码段
	private ORB orb;//orb
	private EventChannel evch;//获得的通道
	private boolean isConnect=false;	//是否连接
	private Logger logger = LogsMgr.ACL_LOG;
	private static Logger cbolog = LogsMgr.CBO_LOG;
	NotifyManage() {
	}
	
	/**
	 * 根据配置节点连接通道
	 * @param aelement 通道配置
	 */
	@SuppressWarnings("deprecation")
	public NotifyManage(Element aelement) {
		domainId = Agent.getDomainId();
		// Integer.parseInt(null) throws NumberFormatException, so type and ConsumerProxyId are
		// required integers, and a missing or non-numeric value aborts the constructor.
		notifyType = Integer.parseInt(aelement.getChildTextTrim("type"));
		orb = ORBComm.getORB();
		notifyURL = aelement.getChildTextTrim("NotifyURL");
		logger.info("NotifyURL:"+notifyURL);
		try {
			// A numeric Channel such as "5" sets dch. Non-numeric text such as "alarmChan" becomes
			// chanelName, and dch stays 0. A Channel of "0" leaves both routes empty, so no
			// channel is found.
			dch = Integer.parseInt(aelement.getChildTextTrim("Channel"));
			logger.info("chanlno:"+dch);
		} catch (NumberFormatException ex) {
			chanelName = aelement.getChildTextTrim("Channel");
			logger.info("chanelName:"+chanelName);
		}
		
		consumer_proxy_id = Integer.parseInt(aelement.getChildTextTrim("ConsumerProxyId"));
		cbolog.info("通道代理号:"+consumer_proxy_id);
		String tmp =aelement.getChildTextTrim("isSendToChannel"); 
		// Only "true", in any letter case, enables sending. Otherwise the constructor stops after
		// reading the configuration, with isConnect false and sps null.
		if((tmp!=null)&&(tmp.toLowerCase().equals("true"))){
			isSendToChannel=true;
		}
		
		if(isSendToChannel){//开始连接通道
			try {
				evch=null;
				// Route priority: factory URL plus channel id, then the channel id through
				// ORBComm, then a lookup by name.
				if(notifyURL!=null&&dch!= 0){
					logger.info("notifyURL:"+notifyURL);
					logger.info("Channel:"+dch);
					evch = getEventChannel(notifyURL,dch);
				}
				else if(dch != 0){
					logger.info("Channel:"+dch);
					evch = ORBComm.getEventChan(dch);
				}
				else if(chanelName != null){
					evch = getEventChannel(chanelName);
				}
				if(evch!=null){
					sps = new StructPushSupplierMgr(evch,orb,consumer_proxy_id,notifyType);
					isConnect=true;		//代表已经连接上
					// The supplier may have obtained a fresh proxy. Updating the element's text
					// keeps the stored configuration in step with the id actually in use.
					if(consumer_proxy_id != sps.getCosumerProxyId()){
						consumer_proxy_id = sps.getCosumerProxyId();
						cbolog.info("通道代理号被修改成："+consumer_proxy_id);
						aelement.getChild("ConsumerProxyId").setText(consumer_proxy_id + "");
					}
				}
				else {				
					// With no channel, isConnect stays false and sps stays null.
					logger.error("EventChannel is null!");					
				}
			} 
			catch (Exception e) {
				logger.error("connetToNotify Failure:",e);
				e.printStackTrace();
				return;
			}
		}
	}

	public int getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}
	
	//通过通道工厂url获取通道
	public EventChannel getEventChannel(String url, int chanid)
			throws Exception {

		//此处直接使用notify接口
		ORB orb = ORBComm.getORB();
		org.omg.CORBA.Object obj = orb.resolve_initial_references("RootPOA");
		POAHelper.narrow(obj);
		org.omg.CORBA.Object notify_obj = orb.string_to_object(url);
		EventChannelFactory ef = EventChannelFactoryHelper.narrow(notify_obj);
		return ef.get_event_channel(chanid);
	}
	
	//通过名字服务：名字服务中获取通道
	public EventChannel getEventChannel(String chanName)
	throws Exception {

		ORB orb = ORBComm.getORB();
		POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		org.omg.CORBA.Object rootObj = null;
		// The root naming context comes from /Nameserv/corbaloc. The channel is resolved as a
		// single name component with an empty kind.
		String url = Agent.xmlp.getProperty("/Nameserv/corbaloc");
		rootObj = orb.string_to_object(url);
		NamingContextExt root = NamingContextExtHelper.narrow(rootObj);
		NameComponent[] names = new NameComponent[1];
		names[0] = new NameComponent();
		names[0].id = chanName;
		names[0].kind="";
		org.omg.CORBA.Object obj1 = root.resolve(names) ;
		return  EventChannelHelper.narrow(obj1);
	}
	
	/**
	 * Uses the same route priority as the constructor. sps must already exist, from a connected
	 * constructor run or setSps; otherwise the call fails and is only logged. A changed proxy id
	 * here is only logged, not written to the config element.
	 */
	public void reConnect(){
		try {
			if(notifyURL!=null && dch!= 0){
				logger.info("notifyURL:"+notifyURL);
				logger.info("Channel:"+dch);
				evch = getEventChannel(notifyURL,dch);
			}
			else if(dch != 0){
				logger.info("Channel:"+dch);
				evch = ORBComm.getEventChan(dch);
			}
			else if(chanelName != null){
				evch = getEventChannel(chanelName);
			}
			
			sps.reconnect(evch);
			if(consumer_proxy_id != sps.getCosumerProxyId()){
				consumer_proxy_id = sps.getCosumerProxyId();
				logger.info("the consumer_proxy_id has change:"+consumer_proxy_id);
			}
			logger.info("reconnect succeed!");
			// The connected flag is set only on success. A failed reconnect leaves it unchanged.
			this.setConnect(true);
		} 
		catch (Exception e) {
			logger.error("reconnet fail:",e);
		}
	}
	/**
	 * 检查通道状态
	 * @return
	 * 	true 连接正常
	 * 	false	通道中断
	 */
	public boolean checkEventChannel(){
		try{
			// A channel that answers but reports non-existence yields false. Any exception,
			// including a null evch, also counts as a broken channel.
			return !this.evch._non_existent();
		}
		catch (Exception e) {
			logger.error("checkEventChannel fail!");
			e.printStackTrace();
			return false;
		}
		
	}

	public int getConsumer_proxy_id() {
		return consumer_proxy_id;
	}

	public void setConsumer_proxy_id(int consumer_proxy_id) {
		this.consumer_proxy_id = consumer_proxy_id;
	}

	public int getDch() {
		return dch;
	}

	public void setDch(int dch) {
		this.dch = dch;
	}

	public boolean isSendToChannel() {
		return isSendToChannel;
	}

	public void setSendToChannel(boolean isSendToChannel) {
		this.isSendToChannel = isSendToChannel;
	}

	public String getNotifyURL() {
		return notifyURL;
	}

	public void setNotifyURL(String notifyURL) {
		this.notifyURL = notifyURL;
	}

	public StructPushSupplierMgr getSps() {
		return sps;
	}

	public void setSps(StructPushSupplierMgr sps) {
		this.sps = sps;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	/**
	 * @return the connect
	 */
	public boolean isConnect() {
		return isConnect;
	}

	/**
	 * @param connect the connect to set
	 */
	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}
	
	
	
	
	
}
