/*
 * Wraps one client connection to the socket server and the request types sent over it. init
 * creates the SocketUtil and ProtocolDeal and opens the socket, and connect adds a Login
 * verification on top. The static factories retry connect every 3 seconds until it succeeds, then
 * either count the result as a temporary connection in SocketMonitor or register it there under a
 * monitor name. Request methods build XML through ProtocolDeal, send it through SocketUtil, and
 * turn the reply into a DealResult or a list of elements; several of them hold the SocketUtil's
 * socket lock for the whole exchange.
 */
package com.talrivex.agent.socket;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.alarm.bean.MutiDomainAlarm;
import com.talrivex.agent.alarm.bean.SocketAlarm;
import com.talrivex.agent.check.SqlLimit;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.config.SocketConfig;
import com.talrivex.agent.monitor.SocketMonitor;
import com.talrivex.agent.socket.support.DealResult;
import com.talrivex.agent.socket.support.ProtocolDeal;
import com.talrivex.agent.socket.support.SocketStates;
import com.talrivex.agent.socket.support.XMLDeal;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;
import org.slf4j.Logger;

public class SocketInterfaceWrap {
	private static Logger skolog = LogsMgr.SKO_LOG;

	// start 协议处理类，Socket工具类
	private ProtocolDeal protocolDeal = null;
	/**
	 * Created only once per instance, so later init calls reuse the first host and port even if
	 * the arguments differ.
	 */
	private SocketUtil socketUtil = null;
	// end
	// start 标识，是否需要重新初始化
	private boolean needInit = true;

	// end
	private String monitorName = "DEFAULT_TEMP_SOCKET";

	public void init(Element ele) {

	}

	/**
	 * 根据指定的服务器地址和端口，Socket客户端处理类，初始化接口
	 */
	public boolean init(String host, int port) {
		if (socketUtil == null) {
			socketUtil = new SocketUtil(host, port);
		}
		// Unlike socketUtil, a new ProtocolDeal is created on every init call.
		protocolDeal = new ProtocolDeal();
		// Timeout, buffer size and charset are applied only after a successful connection; on
		// failure socketUtil stays non-null and the next retry reuses it.
		if (socketUtil.connection()) {
			skolog.debug("Socket初始化成功，已经成功连上服务器");
			socketUtil.setOverTime(SocketConfig.getInstn().getOverTime());
			socketUtil.setSockBuffSize(SocketConfig.getInstn().getBufferSize());
			socketUtil.setRemoteCharset(SocketConfig.getInstn().getRemoteCharset());
			return true;
		} else {
			skolog.info("Socket初始化失败，准备重新初始化。请检查服务器是否正常！");
			return false;
		}
	}

	/**
	 * 由配置中的服务器地址和端口，进行连接并且登陆Socket服务器。
	 */
	public boolean connect() {
		return connect(AgentConfig.getInstn().getDomainid());
	}

	public boolean connect(String domainid) {
		boolean result = false;
		// 获取Socket服务器的地址和端口
		String host = SocketConfig.getInstn().getHost();
		int port = SocketConfig.getInstn().getPort();
		// 根据服务器，端口初始化
		result = init(host, port);
		if (result) {
			skolog.debug("开始登陆Socket服务器");
			// Succeeds only if both the connection and the Login reply succeed; a failed login
			// sets the result to false but does not close the socket here.
			DealResult dealResult = loginVerify(AgentConfig.getInstn().getNmsnames(), domainid);
			if (DealResult.getResult(dealResult)) {
				skolog.debug("已经成功通过Socket服务器验证");
			} else {
				skolog.info("Socket服务器验证失败，原因：" + dealResult.getERROR_DES());
				result = false;
			}
		}
		return result;
	}

	@Deprecated
	public static SocketInterfaceWrap createNewSocketIf(){
		return getTempSocketIf(AgentConfig.getInstn().getDomainid());
	}
	
	/**
	 * 获取默认的socket接口，会轮训判断socket连接情况，直到获取到默认临时SocketIf为止
	 */
	public static SocketInterfaceWrap getDefaultTempSocketIf() {
		return getTempSocketIf(AgentConfig.getInstn().getDomainid());
	}
	
	public static SocketInterfaceWrap getTempSocketIf(String domainid){
		SocketInterfaceWrap sif = new SocketInterfaceWrap();
        boolean isInit = false;
        // Sleeps 3000 ms after every attempt, including the successful one, so each temporary
        // connection takes at least 3 seconds to return. Interrupts are logged and the loop
        // continues, so the call blocks until the server accepts the connection and the login.
        do {
            isInit = sif.connect(domainid);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                skolog.error("线程休眠异常", e);
            }
        } while(!isInit);
        // The counter is raised only after success; disConection lowers it because monitorName
        // keeps its default value.
        SocketMonitor.getInstn().addTempSockIfCnt();
        return sif;
	}

	/**
	 * 获取默认的长连接
	 */
	@Deprecated
	public static SocketInterfaceWrap getDefaultSocketIf() {
		return getLongSocketIf("DEFAULT_LONG_SOCKET", AgentConfig.getInstn().getDomainid());
	}
	
	/**
	 * 获取默认的长连接
	 */
	public static SocketInterfaceWrap getDefaultLongSocketIf(String monitorName) {
		return getLongSocketIf(monitorName, AgentConfig.getInstn().getDomainid());
	}

	
	public static SocketInterfaceWrap getLongSocketIf(String monitorName, String domainid){
		// A non-null result is an existing connection already registered under this name, and it
		// is returned without connecting. Unlike the temporary path, the loop sleeps only after a
		// failed attempt.
		SocketInterfaceWrap socketIf = SocketMonitor.getInstn().checkMonitor(monitorName);
		if(socketIf == null){
			socketIf = new SocketInterfaceWrap();
			while(! socketIf.connect(domainid)){
				try{
					Thread.sleep(3000);
				}catch(InterruptedException e){
					skolog.error("线程休眠异常", e);
				}
			}
			// The first lookup runs outside the lock, so another thread may register the same name
			// while this one is connecting. Repeating the check under the class lock keeps one
			// registered connection per name: the loser closes its own socket and returns the
			// registered one.
			synchronized (SocketInterfaceWrap.class) {
				SocketInterfaceWrap registered = SocketMonitor.getInstn().checkMonitor(monitorName);
				if (registered != null) {
					socketIf.getSocketUtil().closeSocket();
					return registered;
				}
				socketIf.setNeedInit(false);
				socketIf.setMonitorName(monitorName);
				SocketMonitor.getInstn().applyMonitor(monitorName, socketIf);
			}
		}
		return socketIf;
	}

	/**
	 * 断开Socket连接，如果socketUtil为null，直接返回，不做任何处理，否则断开socket。并且设置needInit标识=true
	 */
	public void disConection() {
		// Runs before the null check on socketUtil, so the SocketMonitor bookkeeping is updated
		// even when there is no socket to close.
		if("DEFAULT_TEMP_SOCKET".equals(monitorName)){
			SocketMonitor.getInstn().delTempSockIfCnt();
		}else{
			SocketMonitor.getInstn().giveupMonitor(monitorName);
		}
		if (socketUtil == null) {
			return;
		}
		socketUtil.closeSocket();
		setNeedInit(true);
	}

	/**
	 * 拼接请求ALARM_ID的XML信息，并且上报
	 * 
	 * @param xml
	 *            String 消息内容
	 * @param type
	 *            String 配置标识
	 * @return String[] 返回消息内容的数组格式[当前告警ID，增量，缓存]
	 */
	public String[] getAlarmId(String xml, String type) {
		// On success the array holds the root attributes I_CUR_ALARM_ID, I_INCREMENT and I_CACHE
		// in positions 0, 1 and 2. The method returns null if the reply is empty or RESULT_FLAG is
		// not "0".
		String[] almIdParams = new String[3];
		// Sending and reading are done under one lock, so they do not interleave with other
		// methods that lock the same SocketUtil.
		synchronized (socketUtil.getSocketLock()) {
			String rstStr = socketUtil.requestAlarmId(xml, type);
			if(rstStr == null || ("".equals(rstStr))){
				skolog.warn("Socket is Closed. Null Response.");
				return null;
			}
			Element rstEle = XMLDeal.getRoot(rstStr);
			if("0".equals(rstEle.getAttributeValue("RESULT_FLAG"))){
				almIdParams[0] = rstEle.getAttributeValue("I_CUR_ALARM_ID");
				almIdParams[1] = rstEle.getAttributeValue("I_INCREMENT");
				almIdParams[2] = rstEle.getAttributeValue("I_CACHE");
			}else{
				skolog.error("Load alarm pcId fail："+type+".");
				skolog.error("RESULT_FLAG:"+rstEle.getAttributeValue("RESULT_FLAG")+", ERROR_DES:"+rstEle.getAttributeValue("ERROR_DES"));
				almIdParams = null;
			}
			return almIdParams;
		}
	}
	
	/**
	 * 上报规则报表的统计数据
	 * @param xml
	 * @param type
	 */
	public void sendRuleSttc(String xml, String type) {
		synchronized (socketUtil.getSocketLock()) {
			// The outcome is only logged; callers get no return value to tell success from
			// failure.
			String rstStr = socketUtil.sendRuleSttc(xml, type);
			if(rstStr == null || ("".equals(rstStr))){
				skolog.warn("Socket is Closed. Null Response.");
				return;
			}
			Element rstEle = XMLDeal.getRoot(rstStr);
			if(!"0".equals(rstEle.getAttributeValue("RESULT_FLAG"))){
				skolog.error("Send Rule Statistic Fail："+type+".");
				skolog.error("RESULT_FLAG:"+rstEle.getAttributeValue("RESULT_FLAG")+", ERROR_DES:"+rstEle.getAttributeValue("ERROR_DES"));
			}else{
				skolog.info("Send Rule Statistic Success："+type+".");
				skolog.info("RESULT_FLAG:"+rstEle.getAttributeValue("RESULT_FLAG")+", ERROR_DES:"+rstEle.getAttributeValue("ERROR_DES"));
			}
		}
	}

	/**
	 * 执行特定基于HSQL的Select语句，并返回结果集
	 * @param sql
	 */
	public List<Element> executeSql(String xml, String type, String sql) {
		List<Element> resultSet = null;
		// The SQL is checked by SqlLimit before anything is sent. The method returns null if the
		// SQL is rejected, the reply is empty or the flag is not "0", and returns the CONTENT
		// children on success.
		if(SqlLimit.getInstn().checkAllow(sql)){
			synchronized (socketUtil.getSocketLock()) {
				String rstStr = socketUtil.requestExecuteSql(xml, type);
				if(rstStr == null || ("".equals(rstStr))){
					skolog.warn("Socket is Closed. Null Response.");
					return resultSet;
				}
				Element rstEle = XMLDeal.getRoot(rstStr);
				if(!"0".equals(rstEle.getAttributeValue("RESULT_FLAG"))){
					skolog.error("Execute Sql Fail："+sql+".");
					skolog.error("RESULT_FLAG:"+rstEle.getAttributeValue("RESULT_FLAG")+", ERROR_DES:"+rstEle.getAttributeValue("ERROR_DES"));
				}else{
					resultSet = rstEle.getChildren("CONTENT");
					if(resultSet == null){//防止空指针
						resultSet = new LinkedList<Element>();
					}
				}
			}
		}else{
			skolog.error("executeSql: 未审核的SQL禁止调用Socket接口 ["+sql+"]");
		}
		return resultSet;
	}
	/**
	 * 获取步骤反馈数据
	 * 
	 * @param xml
	 * @param type
	 */
	public List<Element> getDataByResponse(String xml, String type) {
		synchronized (socketUtil.getSocketLock()) {
			DealResult result = null;
			result = socketUtil.getDataByResponse(xml, type);
			if (result == null) {
				skolog.warn("Socket is Closed. Null Response.");
				return null;
			}
			// On a failure flag the socket is closed directly, without disConection, so
			// SocketMonitor bookkeeping and needInit are left unchanged.
			if (SocketStates.SUCCESS.ID.equals(result.getRESULT_FLAG())) {
				return result.getContentList();
			}
			skolog.error("Load data fail：" + type);
			skolog.error(result.getERROR_DES());
			this.getSocketUtil().closeSocket();
			return null;
		}
	}

	/**
	 * 拼接各种请求获取数据的字符串，并上报数据
	 * 
	 * @param xml
	 *            String 消息内容
	 * @param type
	 *            String 请求类型
	 * @return List<Element> List类型的元素
	 */
	public List<Element> getData(String xml, String type) {
		synchronized (socketUtil.getSocketLock()) {
			DealResult result = null;
			result = socketUtil.getData(xml, type);
			// A flag of "0" returns the content list; any other flag logs the error, closes the
			// socket and returns null.
			if ("0".equals(result.getRESULT_FLAG())) {
				return result.getContentList();
			}
			skolog.error("Load data fail："+type);
			skolog.error(result.getERROR_DES());
			this.getSocketUtil().closeSocket();
			return null;
		}
	}

	/**
	 * 根据告警sAlarm的TYPE进行组装XML并且发送到服务器，这一步包含好几个小步骤：<br>
	 * 第一步：针对告警TYPE组装XML。<br>
	 * 第二步：根据socketUtil.getResult，将xml上报到服务器。<br>
	 * 第三步：将从服务器返回的字符串重装成DealResult。<br>
	 * 
	 * @param sAlarm
	 * @throws Exception
	 */
	public DealResult dealAlarm(SocketAlarm sAlarm) throws Exception {
		String type = sAlarm.getTYPE();
		String xml;
		DealResult dealResult = new DealResult();
		// A null type returns an UNKNOW result without contacting the server. Each of the four
		// known types builds its XML with its own ProtocolDeal method and parses the reply under
		// that type name. Any other type also yields UNKNOW. No socket lock is taken.
		if (type == null) {
			dealResult.setRESULT_FLAG(SocketStates.UNKNOW.ID);
			dealResult.setERROR_DES(SocketStates.UNKNOW.DES);
			return dealResult;
		}
		if (type.equals("AddAlarm")) {
			xml = protocolDeal.getAddAlarmXML(sAlarm);
			dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), type);
		} else if (type.equals("DelAlarm")) {
			xml = protocolDeal.getClearAlarmXML(sAlarm);
			dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), type);
		} else if (type.equals("ConfirmAlarm")) {
			xml = protocolDeal.getConfirmAlarmXML(sAlarm);
			dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), type);
		} else if (type.equals("ModifyAlarm")) {
			xml = protocolDeal.getModifyAlarmXML(sAlarm);
			dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), type);
		} else {
			dealResult.setRESULT_FLAG(SocketStates.UNKNOW.ID);
			dealResult.setERROR_DES(SocketStates.UNKNOW.DES);
		}
		return dealResult;

	}

	/**
	 * 上报同步需求的上报结果
	 * 
	 * @param status
	 * @param id
	 * @param detail
	 */
	public DealResult sendSyncDealResult(int status, String id, String detail) {
		DealResult dealResult = null;
		// The XML is built by a static ProtocolDeal method, so this step does not depend on the
		// protocolDeal field. A failed result is logged and still returned to the caller.
		String xml = ProtocolDeal.getDealSyncResult(status, id, detail);
		dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), "sendSyncAlarmResult");
		if (!DealResult.getResult(dealResult)) {
			skolog.info("上报修改命令失败：" + dealResult.getERROR_DES());
		}
		return dealResult;
	}

	/**
	 * 上报远程告警消息
	 * 
	 * @param mAlarm
	 */
	public DealResult dealRemoteAlarm(MutiDomainAlarm mAlarm) {
		String type = mAlarm.getTYPE();
		String xml;
		DealResult dealResult = null;
		// A null type yields an UNKNOW result, but an unrecognised type returns null, unlike
		// dealAlarm. The add type here is "AddRemoteAlarm", while the other three use the same
		// names as local alarms.
		if (type == null) {
			dealResult = new DealResult();
			dealResult.setRESULT_FLAG(SocketStates.UNKNOW.ID);
			dealResult.setERROR_DES(SocketStates.UNKNOW.DES);
			return dealResult;
		}
		if (type.equals("AddRemoteAlarm")) {
			xml = protocolDeal.getAddRemoteAlarmXML(mAlarm);
			dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), mAlarm.getTYPE());
		} else if (type.equals("DelAlarm")) {
			xml = protocolDeal.getClearRemoteAlarmXML(mAlarm);
			dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), mAlarm.getTYPE());
		} else if (type.equals("ConfirmAlarm")) {
			xml = protocolDeal.getConfirmRemoteAlarmXML(mAlarm);
			dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), mAlarm.getTYPE());
		} else if (type.equals("ModifyAlarm")) {
			xml = protocolDeal.getModifyRemoteAlarmXML(mAlarm);
			dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), mAlarm.getTYPE());
		} else {
			dealResult = null;
		}
		return dealResult;
	}

	/**
	 * 发送心跳信息，并返回服务器的处理结果
	 * 
	 */
	public DealResult dealHeart() {

		// Relies on the protocolDeal field that init creates, so it cannot run on an instance that
		// was never initialised.
		String xml = protocolDeal.getHeartInfo();
		DealResult dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), "HEARTBEAT");
		return dealResult;
	}

	/**
	 * 进行域和网元验证，以及同时登陆Socket服务器
	 * 
	 * @param emsName
	 * @param domainid
	 */
	public DealResult loginVerify(String emsName, String domainid) {
		// Called by connect right after init succeeds, with the NMS names from AgentConfig; the
		// reply is parsed under the type "Login".
		String xml = protocolDeal.getVerifyXML(emsName, domainid);
		DealResult dealResult = ProtocolDeal.parseDealResult(socketUtil.getResult(xml), "Login");
		return dealResult;
	}

	public ProtocolDeal getProtocolDeal() {
		return protocolDeal;
	}

	public void setProtocolDeal(ProtocolDeal protocolDeal) {
		this.protocolDeal = protocolDeal;
	}

	public SocketUtil getSocketUtil() {
		return socketUtil;
	}

	public void setSocketUtil(SocketUtil socketUtil) {
		this.socketUtil = socketUtil;
	}

	public boolean isNeedInit() {
		return needInit;
	}

	public void setNeedInit(boolean needInit) {
		this.needInit = needInit;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

}
