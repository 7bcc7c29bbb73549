/*
 * Boots and runs an alarm-forwarding agent. main sets up logging and the ORB, then builds the
 * single Agent, whose constructor reads switches from the XML config and reserves a block of alarm
 * IDs. main then calls initAgent, optionally initConnectCorbaServ, and startDynDataHandle, in that
 * order. initAgent instantiates the enabled adapter classes from the config file.
 * startDynDataHandle creates one NotifyEventListener per adapter name, reloads current alarms from
 * a database or socket back end into those listeners' EventDeal queues, and starts the deal, send,
 * monitor and source threads that appType selects. Much state is static and shared with other
 * classes, and helper methods hash an alarm's object name, cause and marker-delimited extra text
 * into keys.
 */
package com.talrivex.agent;

import com.catt.event.AlarmAdapterEventCause;
import com.catt.sysself.waitmonitor.WaitMonitor;
import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.ConfigTxt;
import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.adapter.database.jms.JmsLogger;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.adapter.database.monitor.EventManager;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.deal.DealAlarm;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.alarm.send.DealInmsAlarm;
import com.talrivex.agent.alarm.send.DealUSerAlarm;
import com.talrivex.agent.alarm.send.DealUserAlarm;
import com.talrivex.agent.alarm.send.mutidomain.DealMutiDomainAlarm;
import com.talrivex.agent.check.ConfigCheck;
import com.talrivex.agent.common.Adapter;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.config.MonitorConfig;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.monitor.AdapterType;
import com.talrivex.agent.monitor.AlarmListMonitor;
import com.talrivex.agent.monitor.CacheMonitor;
import com.talrivex.agent.monitor.DelayMonitor;
import com.talrivex.agent.monitor.SocketMonitor;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.ProtocolDeal;
import com.talrivex.agent.statistic.OTAlarmStatistic;
import com.talrivex.agent.sync.SyncAgentImpl;
import com.talrivex.agent.sync.SyncDomainid;
import com.talrivex.agent.sync.SyncNeMap;
import com.talrivex.agent.sync.SyncOrb;
import com.talrivex.agent.sync.rule.SyncRelateRule;
import com.talrivex.agent.util.Almdbsync;
import com.talrivex.agent.util.CheckEventChannelThread;
import com.talrivex.agent.util.DealManClear_Relate;
import com.talrivex.common.EventSource;
import com.talrivex.common.InmsEventListener;
import com.talrivex.common.SynAlarmInterface;
import com.talrivex.common.alarm.NMEventType;
import com.talrivex.common.alarm.NMObjectInstance;
import com.talrivex.common.alarm.NMProbableCause;
import com.talrivex.common.alarm.NMSeverity;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.datakeeper.DataKeeper;
import com.talrivex.datakeeper.DataKeeperThread;
import com.talrivex.datakeeper.des.DesModel;
import com.talrivex.utility.Md5;
import com.talrivex.utility.corba.ORBComm;
import com.talrivex.utility.xml.XMLProperties;
import com.talrivex.waitmonitor.BaseCmdProcessor;
import com.talrivex.waitmonitor.MsgSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.slf4j.Logger;

/**
 * <p>
 * Title: 管理Agent主模块
 * </p>
 */
public class Agent {
	// number of MonitorObject processors
	protected int maxmo = 10;

	// getname
	protected String name;

	/**
	 * Config file path; main replaces it when given exactly one argument containing ".xml", and
	 * every init method below reparses the file at this path.
	 */
	public static String configfile = "config.xml";

	/**
	 * Shared config properties, set by the no-argument constructor from ConfigXml; static methods
	 * such as getUserConn and getAlarmSeq read it, so it must be set before they run.
	 */
	public static XMLProperties xmlp;

	// adapter lists
	protected LinkedList nmalist;

	/**
	 * Last alarm ID handed out by getAlarmID; with endAlarmId it bounds the reserved block, and it
	 * is persisted through ConfigTxt.
	 */
	protected static long curAlarmId = 0L;

	/**
	 * Last ID of the reserved block, inclusive; getAlarmID reserves a new block once curAlarmId
	 * reaches it.
	 */
	protected static long endAlarmId = 0L;

	/**
	 * Set true only when /Agent/filter is exactly "true".
	 */
	public static boolean filter = false;

	/**
	 * Read from /Agent/filtertime; a missing or non-numeric value falls back to 300.
	 */
	public static int filtertime = 300;

	/**
	 * Number of pGetSeq calls per getAlarmSeq; each call overwrites the range, so the last call's
	 * block is the one used.
	 */
	protected static int oncegetid = 1;

	private static Logger logger = LogsMgr.AMN_LOG;

	/**
	 * Holds whichever config element the last init method selected: <Agent> after initAgent, then
	 * Visinotify, DealThread, InmsThread or UserThread as startDynDataHandle runs;
	 * initConnectCorbaServ reads agentname from it, so it must run while <Agent> is still held.
	 */
	private Element agentelement = null;

	private InmsEventListener ielsn;

	/**
	 * Send threads built from the config per appType: inms for 1 and 3, user for 2 and 3,
	 * multi-domain for 4; each list is null until its init method runs.
	 */
	private List inmsThreadList;
	private List vipThreadList;
	private List mutiDomainThreadList;


	/**
	 * Created in startDynDataHandle around the default adapter's listener, or the first listener
	 * if no default name matches.
	 */
	private AdapterManager adapterManager;

	/**
	 * constructor 1
	 */
	public Agent(int maxmo) {
		// Unlike the no-argument constructor, these constructors read no config and reserve no
		// alarm IDs.
		this.maxmo = maxmo;
	}

	public Agent(String name) {
		this.name = name;
	}

	public Agent(String name, int maxmo) {
		this.name = name;
		this.maxmo = maxmo;
	}

	/**
	 * curAlarmId is persisted only on multiples of this value, and on restart the constructor
	 * skips this many IDs past the saved value.
	 */
	private static final int WRITE_INTERVAL = 100;

	/**
	 * Marker inside a specific-problems string: text before it is the description, text after it
	 * the extra info (see getSPbFromOriSpb and getOtherInfoFromOriSpb).
	 */
	private static final String OTHERBEGIN = "@#~BEGIN";

	/**
	 * From /Agent/domainid; stays null when the key is missing, which is only logged.
	 */
	private static String domainid;

	/**
	 * Defaul constructor
	 */
	public Agent() throws UnknownHostException, IOException {
		// Each switch is read in its own try block, so a bad value falls back to its default
		// without stopping the others; xmlp and appType must be set before pgetAlarmSeq runs,
		// because the ID source and database depend on them.
		xmlp = ConfigXml.getInstn().getXmlp();
		try {
			String tmp = xmlp.getProperty("/Agent/filter");
			if (tmp != null && tmp.equals("true")) {
				Agent.filter = true;
				logger.info("agent add filtered!");
			} else {
				Agent.filter = false;
			}
		} catch (Exception ex) {
			filter = false;
		}
		try {
			String tmp = xmlp.getProperty("/Agent/isIncludeEms2Md5");
			if (tmp != null && tmp.equals("true")) {
				Agent.isIncludeEms2Md5 = true;
				logger.info("include ems to md5!");
			} else {
				Agent.isIncludeEms2Md5 = false;
			}
		} catch (Exception ex) {
			isIncludeEms2Md5 = false;
		}

		try {
			filtertime = Integer.parseInt(xmlp.getProperty("/Agent/filtertime"));
		} catch (Exception ex) {
			Agent.filtertime = 300;
		}
		// appType picks the database in getUserConn and getAlarmSeq and the threads
		// startDynDataHandle builds; anything unparsable becomes 1.
		try {
			Agent.appType = Integer.parseInt(xmlp.getProperty("/Agent/appType"));
		} catch (Exception ex) {
			Agent.appType = 1;
		}

		try {
			Agent.domainid = xmlp.getProperty("/Agent/domainid");
			if (Agent.domainid == null)
				throw new Exception("/Agent/domainid is null");
		} catch (Exception ex) {
			logger.error("get domainid error:", ex);
			ex.printStackTrace();
		}
		// Name of the adapter whose EventDeal takes alarms that match no listener name; if null,
		// insertPcToLocal falls back to the first listener for a narrower set of alarms.
		this.defaulAdapter = xmlp.getProperty("/Agent/defaulAdapter");
		// A missing key is treated as true and written back into the properties; true always
		// reserves a fresh block and blocks until pgetAlarmSeq succeeds.
		String getAlarmIdAtStart = xmlp.getProperty("/Agent/program/getAlarmIdAtStart");
		if (getAlarmIdAtStart == null) {
			logger.info("getAlarmIdAtStart:true");
			Agent.xmlp.setProperty("/Agent/program/getAlarmIdAtStart", "true");
			Agent.pgetAlarmSeq();
		} else if (getAlarmIdAtStart.toUpperCase().equals("TRUE")) {
			logger.info("getAlarmIdAtStart:true");
			Agent.pgetAlarmSeq();
		} else {
			logger.info("getAlarmIdAtStart:false");
			Agent.curAlarmId = ConfigTxt.getInstn().getCurAlarmId();
			Agent.endAlarmId = ConfigTxt.getInstn().getEndAlarmId();
			// getAlarmID saves only every WRITE_INTERVAL IDs, so up to 99 IDs may have been used
			// after the last save; the saved value is therefore advanced by 100 and rewritten.
			// Example: saved 1200 with end 1500 resumes at 1300; saved 1450 gives 1550 > 1500, so
			// a new block is fetched, as for a negative saved value.
			if ((Agent.curAlarmId < 0) || ((Agent.curAlarmId + Agent.WRITE_INTERVAL) > Agent.endAlarmId)) {
				pgetAlarmSeq();
			} else {
				Agent.curAlarmId += Agent.WRITE_INTERVAL;
				ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
			}
		}
		logger.info("current alarmid=" + Agent.curAlarmId);
		try {
			// Only the exact string "false" turns multi-domain support off; a missing or other
			// value leaves it on.
			String tmp = xmlp.getProperty("/Agent/isSupportMutiDomain");
			if (tmp != null && tmp.equals("false")) {
				Agent.isSupportMutiDomain = false;
			} else {
				Agent.isSupportMutiDomain = true;
			}
		} catch (Exception ex) {
			Agent.isSupportMutiDomain = true;
		}
		logger.info("isSupportMutiDomain:" + Agent.isSupportMutiDomain);
		// The configured domain always goes into the set; with automatic domain detection, each
		// comma-separated entry of the domain-set setting is trimmed and added too, and
		// addDomainidSet drops null and empty entries.
		addDomainidSet(AgentConfig.getInstn().getDomainid());
		if(AgentConfig.getInstn().isAutoDistingDomain())
		{
			String[] domainids=AgentConfig.getInstn().getDomainidset().split(",");
			for(String di:domainids)
			{
				addDomainidSet(di.trim());
			}
		}
		logger.info("当前数据域集："+getDomainidSet());
	}

	/**
	 * The Agent that main made; never a second one, since the constructor reserves an alarm-ID block.
	 */
	public static Agent getInstn() {
		// Null until main assigns the instance after the constructor returns.
		return curAgent;
	}

	/**
	 * 数据域集合
	 */
	private Set<String> domainidSet = new HashSet<String>();

	/**
	 * Returns the live set, not a copy, so callers see later additions and can change it.
	 */
	public Set<String> getDomainidSet() {
		return domainidSet;
	}

	public void addDomainidSet(String newDomainid) {
		// Null and empty IDs are ignored; duplicates collapse because the backing store is a
		// HashSet.
		if (newDomainid != null && !"".equals(newDomainid))
			this.domainidSet.add(newDomainid);
	}

	/**
	 * Brings the process up in a fixed order. It exits with code 1 if LogsMgr cannot be loaded, 0
	 * on UnknownHostException, 1 on IOException, and 2 on any other Throwable after reporting
	 * status 0 to WaitMonitor.
	 */
	public static void main(String[] args) {
		try {
			// Forces LogsMgr to load; if the class is not found, the process exits before any
			// other setup.
			java.lang.Class.forName("com.talrivex.adapter.common.LogsMgr");

		} catch (ClassNotFoundException e) {
			System.err.println("实例化日志管理器失败,程序退出." + e.getMessage());
			System.exit(1);
		}
		
		MsgSender.getInstance();
		
		BaseCmdProcessor cmd = new BaseCmdProcessor();
		cmd.start();
		
		logger.info("*******BEGIN***********");

		Properties props = System.getProperties();

		// The ORB implementation classes are chosen through system properties, which must be set
		// before ORBComm.initORB receives them.
		props.put("org.omg.CORBA.ORBClass", "com.inprise.vbroker.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "com.inprise.vbroker.orb.ORBSingleton");
		props.put("vbroker.agent.enableLocator", "false");

		logger.info("######Agent Start ...");
		logger.info("\r\n" + new Version().getPrint());
		System.err.println(new Version().getPrint());
		// initiate Corba
		logger.info("Initializing ORB");
		logger.info("Initializing ORB");
		ORBComm.initORB(args, props);
		logger.info("Initializing ORB OK");
		try {
			// Only a single argument containing ".xml" replaces the config path; it is also copied
			// to Params.confXml.
			if (args.length == 1)
				if (args[0].indexOf(".xml") != -1) {
					configfile = args[0];
					Params.confXml = configfile;
					logger.info("configfile is " + configfile);
				}

			WaitMonitor.getInstance("./conf/waitmonitor_conf.xml","./conf/waitmonitor_app_conf.xml","AlarmAdapterAgent","适配");

			ConfigCheck.checkAgentConfigFile(configfile);

			// After the check: MonitorConfig reads the config file, which must be there.
			EventManager.getInstn().setClearPeriod(MonitorConfig.getInstn().getClearPeriod());
			EventManager.getInstn().start();

			// The constructor reads the config and blocks until an alarm-ID block is reserved;
			// curAgent is set only afterwards, so getInstn returns null during construction.
			Agent agent = new Agent();
			Agent.curAgent = agent;
			// With encryption enabled, a DataKeeperThread is given the shared properties as its
			// target and "reload" as the method name.
			if (Agent.xmlp.getProperty("/encrypt/enable") != null
					&& "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
				logger.info("start datakeeper thread");
				DataKeeperThread thread = new DataKeeperThread();
				thread.setTarget(Agent.xmlp);

				thread.setMethod("reload");
				thread.start();
			}

			AlarmStatistics.getInstance().setAllowSendPeriodNum(MonitorConfig.getInstn().getAllowSendPeriodNum());

			DelayMonitor.getInstn();//启动上报延迟监控线程
			logger.info("从配置文件中读取配置信息OK");
			// initAgent must come before initConnectCorbaServ and startDynDataHandle: it fills
			// nmalist and leaves agentelement on the <Agent> element that initConnectCorbaServ
			// reads.
			agent.initAgent();
			logger.info("initAgent OK，完成适配器的加载和初始化工作");

			boolean connectNameServ = false;
			String initConnectNameServ = Agent.xmlp.getProperty("/Agent/program/initConnectNameServ");
			// As with getAlarmIdAtStart, a missing key is written back as true and treated as
			// true; a failed connection is only logged and startup continues.
			if (initConnectNameServ == null) {
				xmlp.setProperty("/Agent/program/initConnectNameServ", "true");
				connectNameServ = agent.initConnectCorbaServ();
				if (connectNameServ) {
					logger.info("initConnectCorbaServ OK，完成名字服务的解析和告警同步接口的启动");
				} else {
					logger.info("initConnectCorbaServ ERROR，启动名字服务的解析和告警同步接口失败");
				}
			} else if (initConnectNameServ.toUpperCase().equals("TRUE")) {
				connectNameServ = agent.initConnectCorbaServ();
				if (connectNameServ) {
					logger.info("initConnectCorbaServ OK，完成名字服务的解析和告警同步接口的启动");
				} else {
					logger.info("initConnectCorbaServ ERROR，启动名字服务的解析和告警同步接口失败");
				}
			} else {
				logger.info("Agent不需要连接Corba名字服务！");
			}
			// Builds listeners, reloads current alarms and starts all worker threads; it can block
			// while waiting for socket sync or the first network-element map sync.
			agent.startDynDataHandle();
			logger.info("startDynDataHandle OK");

			// 内存监控
			CacheMonitor.getInstn();
			logger.info("启动内存监控线程成功。");

			// Status 1 is reported only after every step above has returned.
			WaitMonitor.startStatus(1);
		} catch (UnknownHostException e) {
			logger.error("unknow host", e);
			logger.error("unknow host，退出程序", e);
			System.exit(0);
		} catch (IOException ie) {
			logger.error("file not found!", ie);
			logger.error("file not found!退出程序", ie);
			System.exit(1);
		} catch (Throwable th) {
			// Every failure other than UnknownHostException or IOException lands here, Errors
			// included.
			System.err.println("Agent Trowalb:" + th);
			System.err.println("Agent exit by Trowalb!!");
			WaitMonitor.startStatus(0);
			System.exit(2);
		} finally {
			// System.exit does not return, so this runs only after a successful start.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {//只有JVM关闭时才会被调用
					// Stops the four monitor singletons when the JVM shuts down.
					DelayMonitor.getInstn().setStop();
					SocketMonitor.getInstn().setStop();
					CacheMonitor.getInstn().setStop();
					EventManager.getInstn().setStop();
				}
			});
		}
		logger.info("*******END***********");

	}
	/**
	 * One NotifyManage per <notify> element, rebuilt by initCorbaNotif; startDynDataHandle gives
	 * each one a CheckEventChannelThread.
	 */
	public static List notifList;
	/**
	 * DealAlarm threads, one per <Deal> element, built by initDealThread and started by
	 * startDynDataHandle.
	 */
	private List dealThreadList;

	
	private DealManClear_Relate dealManClear_Relate;
	/**
	 * Shared with Almdbsync and DealManClear_Relate, which both receive this same list.
	 */
	public static List manClearPcList = new LinkedList();
	private static AlarmListMonitor alarmListMonitor;
	/**
	 * Built only for appType 1 to 3, before DealManClear_Relate, which takes it as a constructor
	 * argument.
	 */
	private Almdbsync adbsync;
	/**
	 * Chooses the query in initLocalAlarm: true reads tPc, false reads NT_BASE_ALARM joined with
	 * its extension table.
	 */
	public static boolean isInsertPc = false;

	/**
	 * When true, getMd5 appends the EMS name before hashing, so the same object under two EMS
	 * names gets two different hashes.
	 */
	private static boolean isIncludeEms2Md5 = false;

	/**
	 * Values 1 to 4; see the constructor for the default and startDynDataHandle for the threads
	 * each value starts.
	 */
	public static int appType = 1;
	public static Agent curAgent = null;
	public String defaulAdapter = null;

	/**
	 * Set from /Agent/isSupportMutiDomain in the constructor.
	 */
	public static boolean isSupportMutiDomain = true;

	/**
	 * One shared connection, opened lazily by getUserConn and dropped by closeUserCon; both
	 * methods synchronize on the class.
	 */
	private static Connection userConn = null;

	/**
	 * Returns the shared connection, opening it on first use. The Default database is used when
	 * appType is 1 or getPcFromAppType is "1", and the User database for appType 2 or 3. For any
	 * other appType the driver name stays null, so Class.forName throws; that error, like any
	 * failed connection, is logged and null is returned.
	 */
	public static synchronized Connection getUserConn() {
		if (userConn == null) {
			try {
				// With encryption enabled, DataKeeper refreshes config.xml first, and the stored
				// password is decrypted with DesModel before connecting.
				if (Agent.xmlp.getProperty("/encrypt/enable") != null
						&& "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
					DataKeeper keeper = new DataKeeper();
					keeper.init();
					keeper.updateConfigFile("config.xml");
				}

				String DRIVER = null;
				String URL = null;
				String user = null;
				String passwd = null;
				String pcAppType = xmlp.getProperty("/Agent/getPcFromAppType");
				if (Agent.appType == 1 || (pcAppType != null && pcAppType.equals("1"))) {
					DRIVER = Agent.xmlp.getProperty("/Database/Default/db_driver");
					URL = Agent.xmlp.getProperty("/Database/Default/db_url");
					user = Agent.xmlp.getProperty("/Database/Default/username");
					passwd = Agent.xmlp.getProperty("/Database/Default/password");
				} else if ((Agent.appType == 2) || (Agent.appType == 3)) {
					DRIVER = Agent.xmlp.getProperty("/Database/User/db_driver");
					URL = Agent.xmlp.getProperty("/Database/User/db_url");
					user = Agent.xmlp.getProperty("/Database/User/username");
					passwd = Agent.xmlp.getProperty("/Database/User/password");
				}
				Class.forName(DRIVER);
				if (Agent.xmlp.getProperty("/encrypt/enable") != null
						&& "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
					Agent.userConn = DriverManager.getConnection(URL, user, DesModel.decrypt(passwd, "TalriVex"));
				} else {
					Agent.userConn = DriverManager.getConnection(URL, user, passwd);
				}
			} catch (Exception e) {
				logger.error("获取后台库连接时发生异常", e);
			}
		}
		return Agent.userConn;
	}

	/**
	 * Returns true when there was nothing to close or the close succeeded; if close throws, the
	 * field keeps its value and false is returned.
	 */
	public static synchronized boolean closeUserCon() {
		boolean isClose = true;
		if (Agent.userConn != null) {
			try {
				Agent.userConn.close();
				Agent.userConn = null;
			} catch (SQLException e) {
				logger.error("关闭后台库连接时发生异常", e);
				isClose = false;
			}
		}
		return isClose;
	}

	/**
	 * Reloads current alarms from the database into the listeners' EventDeal queues at startup,
	 * one row at a time through insertPcToLocal(ResultSet). Returns quietly if no connection can
	 * be obtained.
	 */
	public void initLocalAlarm() {
		Connection conn = null;
		Statement inmsStmt = null;
		ResultSet rs = null;
		String devTypes = "";
		String nmsNames = "";
		String selectPcCondition = null;
		try {
			// devTypes is spliced into SQL IN lists as written, so it must already be a
			// comma-separated list of numbers.
			devTypes = Agent.xmlp.getProperty("/Agent/devtypes");
			selectPcCondition = Agent.xmlp.getProperty("/Agent/selectPcCondition");
		} catch (Exception e) {
			logger.error("get devtypes fail,process exit:", e);
		}
		try {
			nmsNames = Agent.xmlp.getProperty("/Agent/nmsnames");
			if (nmsNames != null) {
				// Quotes each comma-separated name for an IN clause: "a,b" first becomes
				// "'a','b',", and the trailing comma is then cut to give "'a','b'".
				StringTokenizer st = new StringTokenizer(nmsNames, ",");
				String name = "";
				String names = "";
				while (st.hasMoreTokens()) {
					name = st.nextToken();
					names += "'" + name + "',";
				}
				if (names.substring(names.length() - 1).equals(","))
					nmsNames = names.substring(0, names.length() - 1);
			}
		} catch (Exception e) {
			logger.error("get nmsnames fail,process exit:", e);
		}
		try {
			conn = getUserConn();

			if (conn == null) {
				logger.warn("获取后台库连接失败");
				return;
			}
			try {
				// isInsertPc is only ever set to true here and never reset, so a later call keeps
				// an earlier true.
				String tmp = Agent.xmlp.getProperty("/Database/User/isInsertPc");
				if ((tmp != null) && (tmp.toLowerCase().equals("true"))) {
					Agent.isInsertPc = true;
				}
			} catch (Exception ex) {
				Agent.isInsertPc = false;
			}
			logger.info("isInsertPc:" + Agent.isInsertPc);

			inmsStmt = conn.createStatement();
			inmsStmt.setQueryTimeout(100);

			String getPcSql = "";
			// tPc query: only alarms in state 1 whose severity is not 5, for the configured device
			// types plus 3201; SQL converts the last update time from milliseconds since 1970 to a
			// date.
			if (Agent.isInsertPc) {
				getPcSql = "select Pc_Id,Current_Alarm_Id,Event_Type,Ne_Type,nMocId,cMocSourceName,nMoiId,"
						+ "cMoiName,cMoiShortName,Probable_Cause,Specific_Problems,Perceived_Severity,"
						+ "dateadd(second , round(Last_Update_Time/1000, 0),'1970') Last_Update_Time,State," + ""
						+ "Discharged_Time,ManClear_Time,Acked,XcRelate_Id,IsAttention,"
						+ "IsOwned,Owned_By,Owned_Time,Tt_Id,Tt_State,Source_Nms_Name,AutoForward,Orig_Severity,"
						+ "Inms_Severity,dOccurDate,nSubTypeId,nRelateState,nCompressCount,bNotConfirm,"
						+ "dLastNotConfirmTime,dInsertTime,cClearPerson,nSmsState,nEmailState,nVoiceState,Other_Info"
						+ " from tPc where State=1 and Perceived_Severity<>" + "5 and " + "Ne_Type in (" + devTypes
						+ ",3201)";
				// Besides the configured names, the literal 'null' and the self-monitoring source
				// name are always accepted.
				if ((nmsNames != null) && (!nmsNames.equals("")))
					getPcSql = getPcSql + " and Source_Nms_Name in (" + nmsNames + ",'null','系统自身监控')";
				String pcAppType = xmlp.getProperty("/Agent/getPcFromAppType");
				// For appType 2 or 3 reading the User database, rows are further limited to PC IDs
				// that also appear in NT_BASE_ALARM for those device types.
				if (((Agent.appType == 2) || (Agent.appType == 3))
						&& ((pcAppType == null) || (!pcAppType.equals("1")))) {
					getPcSql = getPcSql
							+ " and Pc_Id in (select PC_ID from NT_BASE_ALARM where DEV_TYPE in (" + devTypes
							+ ",3201)) ";
				}
			} else {
				// Aliases its columns to the tPc column names and fills absent ones with
				// constants, so the same constructPc(ResultSet) reads either result.
				getPcSql = "select a.PC_ID as Pc_Id,a.ALARM_ID as Current_Alarm_Id, a.EVENT_ID as Event_Type, a.DEV_TYPE as Ne_Type, a.OBJ_TYPE as nMocId, '' as cMocSourceName, a.OBJECT_ID as nMoiId, a.OBJECT_NAME as cMoiName, a.OBJECT_NAME as cMoiShortName, 0 as Probable_Cause, a.PROB_CAUSE as Specific_Problems,a.ALARM_LEVEL as Perceived_Severity, a.LAST_UPDATE_TIME as Last_Update_Time, 0 as State, a.COLLECTOR_CLEAR_TIME as Discharged_Time, a.SYSTEM_TIME as ManClear_Time, a.COMFIRM_FLAG as Acked, '' as XcRelate_Id, '' as IsAttention, '' as IsOwned, '' as Owned_By, a.SYSTEM_TIME as Owned_Time, '' as Tt_Id, '' as Tt_State, a.USER_EMS_NAME as Source_Nms_Name, '' as AutoForward, a.INIT_ALARM_LEVEL as Orig_Severity, a.INIT_ALARM_LEVEL as Inms_Severity, a.SYSTEM_TIME as dOccurDate, 0 as nSubTypeId, a.SYSTEM_TIME as nRelateState, a.COMPRESS_COUNT as nCompressCount, a.COMFIRMER as bNotConfirm, a.COMFIRM_TIME as dLastNotConfirmTime, a.SYSTEM_TIME as dInsertTime, '' as cClearPerson, 0 as nSmsState, 0 as nEmailState, 0 as nVoiceState, b.ALARM_UNIQUE as Other_Info  from NT_BASE_ALARM a,NT_BASE_ALARM_EXT b where a.ALARM_ID = b.ALARM_ID and  " + "a.DEV_TYPE in ("
						+ devTypes + ",3201) ";
				if ((nmsNames != null) && (!nmsNames.equals(""))) {
					getPcSql = getPcSql + " and USER_EMS_NAME in (" + nmsNames + ",'null','系统自身监控')";
				}
			}
			// An optional extra condition from /Agent/selectPcCondition is appended to either
			// query as raw SQL.
			if (selectPcCondition != null) {
				getPcSql = getPcSql + " and " + selectPcCondition;
			}

			logger.info("getPcSql:" + getPcSql);
			rs = inmsStmt.executeQuery(getPcSql);
			logger.info("executeQuery getPcSql end");
			while (rs.next()) {
				insertPcToLocal(rs);
			}

			rs.close();
			rs = null;
			inmsStmt.close();
			inmsStmt = null;
			// On success the shared connection is closed here; getUserConn opens a new one on its
			// next call.
			closeUserCon();

			conn = null;

			logger.info("initLocalAlarm ok!");
		} catch (SQLException sqlex) {

			sqlex.printStackTrace();
			logger.error("initLocalAlarm fail");
			try {
				// The message is re-decoded as GB2312 for the log; if that charset is unsupported,
				// the raw message is logged instead.
				logger.error("initLocalAlarm fail:" + new String(sqlex.getMessage().getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e) {
				logger.error("initLocalAlarm fail:" + sqlex.getMessage());
			}
		} catch (Exception e) {

			e.printStackTrace();
			logger.error("exception", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (inmsStmt != null)
					inmsStmt.close();
			} catch (SQLException e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Requests the current alarms of one EMS name over a temporary socket and retries until a
	 * response arrives, raising a sync-failure event on each miss. It therefore returns only a
	 * non-null list and can block indefinitely.
	 */
	public List<Element> getLocalAlarmData(String ems)
	{
		SocketInterfaceWrap sif = null;
		List<Element> list = null;

		sif = SocketInterfaceWrap.getDefaultTempSocketIf();

		while( list == null )
	    {
			list=sif.getDataByResponse(ProtocolDeal.getSyncLocalAlarmXML(ems),"SyncAgentAlarm");

			if(list != null)
				break;

			logger.warn("从Socket后台同步["+ems+"]告警超时...30秒后重新同步.");
			//告警
			EventManager.getInstn().reportEvent("适配",
					"alarm_adapter", new Exception("Sync Rule Timeout At Send Cmd: 同步"+ems+"告警超时"),
					AlarmAdapterEventCause.SYNC_ALARM_FAILED);

			try
			{
				// Waits 30 seconds between attempts; an interrupt is only logged, and the loop
				// continues.
				Thread.sleep(30000);
			}
			catch(InterruptedException e)
			{
				logger.error("线程休眠异常",e);
			}
		}


		// The temporary socket is closed only after a response has been received.
		sif.disConection();

		return  list;

	}

	/**
	 * Routes one socket-synced alarm to the EventDeal of the listener whose adapter name equals
	 * the alarm's source name. If none matches, the alarm goes to the default adapter's EventDeal;
	 * with no default, only type-3201 alarms, or self-monitoring alarms of a configured device
	 * type, go to the first listener. Self-monitoring alarms are accepted only when their object
	 * name names a registered adapter, and they restore that adapter's alarm flags.
	 */
	public void insertPcToLocal(ProblemCause pc)
	{
		NotifyEventListener ielsn = null;
		String Source_Nms_Name="";

		try
		{
			Source_Nms_Name=pc.getNmsname();
			if (Source_Nms_Name == null)
			{
				Source_Nms_Name = "";
			}
			boolean isLoad = false;
			EventDeal defaulEventDeal = null;
			// Every listener whose name matches gets the alarm, and the default adapter's
			// EventDeal is recorded during the same pass, so no second loop is needed.
			int lisSize=listenerList.size();
			for (int j = 0; j < lisSize; j++)
			{
				ielsn = (NotifyEventListener) listenerList.get(j);
				EventDeal eventDeal = ielsn.getEventdeal();
				String emsName = ielsn.getAdapterName();
				if (defaulAdapter != null && defaulAdapter.equals(emsName))
				{
					defaulEventDeal = eventDeal;
				}
				if (Source_Nms_Name.equals(emsName))
				{
					isLoad = true;
					insertPcToEventdeal(eventDeal, pc);
				}
			}


			{
				if (!isLoad && defaulEventDeal != null) {// 添加其他域中的Agent的告警
					if ("系统自身监控".equals(Source_Nms_Name))
					{// Agent自身告警
						// The adapter name is everything after "/Thread=" in the object instance:
						// "Agent=x/Thread=ems1" gives "ems1". Self-monitoring alarms whose adapter
						// is not registered in AdapterManager are dropped.
						String moiname = pc.getNMObjectInstance().toString();
						if (moiname.indexOf("/Thread=") > -1)
						{
							String aname = moiname.substring(moiname
									.indexOf("/Thread=")
									+ "/Thread=".length(), moiname
									.length());
							Adapter adapter = AdapterManager
									.getAlarmAdapter(aname);
							if (adapter != null)
							{
								isLoad = true;
								insertPcToEventdeal(defaulEventDeal, pc);
								// A synced no-data alarm restores the adapter's last update time
								// from the alarm and marks the adapter as needing a clear, not a
								// new alarm; an over-limit timeout alarm instead marks the timeout
								// statistic and alarm as waiting to be cleared.
								if (pc.getspecificProblems().contains("分钟内没有收到告警数据"))
								{
									adapter.setLastUpdateTime(pc.getOccurTime().getTime());
									adapter.getProcessAlarm().setIsNeedSendClearAlarm(true);
									adapter.getProcessAlarm().setIsNeedSendNewAlarm(false);
									logger.info("defaultEventDeal:从后台同步了 1 条Agent自监控告警:[连续xx分钟没有上报告警].");
								} else if (pc.getspecificProblems()
										.contains("超时告警数越限")) {
									adapter.getOTAStatistic()// 需要下发超时告警恢复
											.setSendOTAFlag(OTAlarmStatistic.WAIT_FOR_SEND_CLEAR);
									adapter.getOTAlarm()
											.setIsNeedSendClearOTAlarm(true);
									logger.info("defaultEventDeal:从后台同步了 1 条Agent自监控告警:[超时告警越限].");
								}
							}
						}
					}
					else
					{
						isLoad = true;
						insertPcToEventdeal(defaulEventDeal, pc);
					}
				}
				else if (!isLoad
						&& (pc.getneType() == 3201 || (AgentConfig.getInstn().containsDevtype(String.valueOf(pc.getneType()))
								&& "系统自身监控".equals(Source_Nms_Name))))
				{
					// Needs at least one listener: on an empty list get(0) throws, and the
					// exception is caught and logged below.
					EventDeal eventDeal = ((NotifyEventListener) listenerList.get(0)).getEventdeal();

					if ("系统自身监控".equals(Source_Nms_Name))
					{// Agent自身告警
						String moiname = pc.getNMObjectInstance().toString();
						if (moiname.indexOf("/Thread=") > -1)
						{
							String aname = moiname.substring(moiname.indexOf("/Thread=")+ "/Thread=".length(), moiname.length());
							Adapter adapter = AdapterManager.getAlarmAdapter(aname);
							if (adapter != null)
							{
								isLoad = true;
								insertPcToEventdeal(eventDeal, pc);
								if (pc.getspecificProblems().contains("分钟内没有收到告警数据"))
								{
									adapter.setLastUpdateTime(pc.getOccurTime().getTime());
									adapter.getProcessAlarm().setIsNeedSendClearAlarm(true);
									adapter.getProcessAlarm().setIsNeedSendNewAlarm(false);
									logger.info("EventDeal:从后台同步了 1 条Agent自监控告警:[连续xx分钟没有上报告警].");
								}
								else if (pc.getspecificProblems().contains("超时告警数越限"))
								{
									adapter.getOTAStatistic().setSendOTAFlag(OTAlarmStatistic.WAIT_FOR_SEND_CLEAR);
									adapter.getOTAlarm().setIsNeedSendClearOTAlarm(true);
									logger.info("EventDeal:从后台同步了 1 条Agent自监控告警:[超时告警越限].");
								}
							}
						}
					}
					else
					{
						isLoad = true;
						insertPcToEventdeal(eventDeal, pc);
					}
				}
			}

		} catch (Exception ex) {
			logger.error("insertPcToLocal fail", ex);
		}

	}

	/**
	 * Syncs current alarms over the socket, first those of the configured EMS names, then the
	 * self-monitoring ones, merged into one list. Rows whose device type is not configured (other
	 * than 3201) are skipped, and rows that constructPc rejects are logged with their PC ID.
	 * Returns true whether the list is empty or not.
	 */
	public boolean initLocalAlarmFromSocket()
	{

		logger.info("从socket接口同步后台的当前告警开始...");

		boolean isLoadSuccess=false;

		List<Element> localAlarmList = null;

		localAlarmList = getLocalAlarmData(AgentConfig.getInstn().getNmsnames());

		if(localAlarmList == null)
			localAlarmList = new LinkedList<Element>();

		List<Element> monitorAlarmList = getLocalAlarmData("系统自身监控");

		if (monitorAlarmList != null)
		{
			localAlarmList.addAll(monitorAlarmList);
			monitorAlarmList.clear();
		}

		if (localAlarmList == null || localAlarmList.size()==0)
		{
			isLoadSuccess=true;
			logger.warn("Local alarm is null!");
		}
		else
		{
			// 同步成功，清除告警
			EventManager.getInstn().clearEvent("适配",AlarmAdapterEventCause.SYNC_ALARM_FAILED);

			isLoadSuccess=true;
			Iterator<Element> localAlarmIterator= localAlarmList.iterator();

			Element content = null;
			String realDevType=null;

			while(localAlarmIterator.hasNext())
			{
				content=localAlarmIterator.next();
				ProblemCause pc = new ProblemCause();

				realDevType=content.getAttributeValue("I_DEV_TYPE");

				// Each row's I_DEV_TYPE is matched against the comma-separated configured device
				// types. Type "3201" is always accepted.
				if (AgentConfig.getInstn().containsDevtype(realDevType)|| "3201".equals(realDevType))
				{
						// 资源告警
					if (EventDeal.constructPc(content, pc))
					{
						insertPcToLocal(pc);
					}
					// 也许有读取了此时已清除的告警
					else
					{
						// "unknow" is logged when the row's PC ID cannot be read.
						String pcid = "unknow";
						try
						{
							pcid = content.getAttributeValue("I_PC_ID");
						}
						catch (Exception e)
						{

						}
						logger.warn("从后台同步1条当前告警失败.pc_id="+ pcid);
					}
				}

			}

		}

		logger.info("从socket接口同步后台的当前告警结束.");

		return isLoadSuccess;

	}

	/**
	 * Reserves a block of alarm IDs from the database through the pGetSeq stored procedure, stores
	 * its range in curAlarmId and endAlarmId, and persists both through ConfigTxt. Returns false
	 * on a non-zero procedure result or any exception, in which case the previous range is left as
	 * it was.
	 */
	public static boolean getAlarmSeq() {
		Connection con = null;
		// With encryption on, DataKeeper may rewrite config.xml; the properties are reloaded only
		// when it reports a change.
		if (Agent.xmlp.getProperty("/encrypt/enable") != null
				&& "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
			DataKeeper keeper = new DataKeeper();
			keeper.init();
			if (keeper.updateConfigFile("config.xml")) {
				try {
					Agent.xmlp.reload();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			String DRIVER = null;
			String URL = null;
			String user = null;
			String passwd = null;
			String pcAppType = xmlp.getProperty("/Agent/getPcFromAppType");
			// Same database choice as getUserConn, except that appType 4 also uses the User
			// database here.
			if (Agent.appType == 1 || (pcAppType != null && pcAppType.equals("1"))) {
				DRIVER = Agent.xmlp.getProperty("/Database/Default/db_driver");
				URL = Agent.xmlp.getProperty("/Database/Default/db_url");
				user = Agent.xmlp.getProperty("/Database/Default/username");
				passwd = Agent.xmlp.getProperty("/Database/Default/password");
			} else if (Agent.appType == 2 || Agent.appType == 3 || Agent.appType == 4) {
				DRIVER = Agent.xmlp.getProperty("/Database/User/db_driver");
				URL = Agent.xmlp.getProperty("/Database/User/db_url");
				user = Agent.xmlp.getProperty("/Database/User/username");
				passwd = Agent.xmlp.getProperty("/Database/User/password");
			}

			java.lang.Class.forName(DRIVER);
			// Connection errors are printed with the password masked and rethrown, so the outer
			// catch returns false and pgetAlarmSeq retries.
			try {
				if (Agent.xmlp.getProperty("/encrypt/enable") != null
						&& "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
					con = java.sql.DriverManager.getConnection(URL, user, DesModel.decrypt(passwd, "TalriVex"));
				} else {
					con = java.sql.DriverManager.getConnection(URL, user, passwd);
				}
			} catch (Exception conex) {
				System.err.println("连接主库Default失败！！！");
				System.err.println("/Database/Default/db_driver = " + DRIVER);
				System.err.println("/Database/Default/db_url = " + URL);
				System.err.println("/Database/Default/username = " + user);
				System.err.println("/Database/Default/password = ******");
				System.err.println("连接数据库失败！！！请检查数据库连接的IP地址、端口号、databasename、用户名、口令是否正确");
				logger.error("连接主库Default失败！！！");
				logger.error("/Database/Default/db_driver = " + DRIVER);
				logger.error("/Database/Default/db_url = " + URL);
				logger.error("/Database/Default/username = " + user);
				logger.error("/Database/Default/password = ******");
				logger.error("连接数据库失败！！！请检查数据库连接的IP地址、端口号、databasename、用户名、口令是否正确");
				logger.error("/Database/Default/db_driver = " + DRIVER);
				logger.error("/Database/Default/db_url = " + URL);
				logger.error("/Database/Default/username = " + user);
				logger.error("/Database/Default/password = ******");
				logger.error("连接数据库失败！！！请检查数据库连接的IP地址、端口号、databasename、用户名、口令是否正确");

				conex.printStackTrace();
				throw conex;
			}

			/* 调用存储过程pGetSeq获取告警ID序列段 */
			String psql = "{call pGetSeq(?,?,?,?,?)}";
			for (int i = 1; i <= Agent.oncegetid; i++) {
				CallableStatement cstmt = con.prepareCall(psql);
				cstmt.setQueryTimeout(10);
				// Parameter 1 is the sequence name passed in; parameters 2 to 5 are numeric
				// outputs, read below as current value, increment, cache size and result code,
				// where 0 means success.
				cstmt.setString(1, "tSeqAlarm");

				cstmt.registerOutParameter(2, java.sql.Types.NUMERIC);
				cstmt.registerOutParameter(3, java.sql.Types.NUMERIC);
				cstmt.registerOutParameter(4, java.sql.Types.NUMERIC);
				cstmt.registerOutParameter(5, java.sql.Types.NUMERIC);

				cstmt.execute();

				int rt = cstmt.getInt(5);
				if (rt != 0) {
					logger.warn("get alarmSeq fail!");
					return false;
				}

				int increment = cstmt.getInt(3);
				int cache = cstmt.getInt(4);

				// The block starts one after the returned value and spans increment times cache
				// IDs. Example: output 1000 with increment 1 and cache 500 gives curAlarmId 1001
				// and endAlarmId 1500.
				curAlarmId = cstmt.getLong(2) + 1;
				endAlarmId = (curAlarmId + (increment * cache) - 1);
				cstmt.close();
				ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
				ConfigTxt.getInstn().setEndAlarmId(endAlarmId);
			}

			return true;
		} catch (SQLException sqlex) {
			logger.error("pgetAlarmSeq fail,请检查存储过程pGetSeq是否存在");
			System.err.println("pgetAlarmSeq fail,请检查存储过程pGetSeq是否存在");
			sqlex.printStackTrace();
			try {
				logger.error("pgetAlarmSeq fail:" + new String(sqlex.getMessage().getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e) {
				logger.error("pgetAlarmSeq fail:" + sqlex.getMessage());
			}
			return false;
		} catch (Exception e) {
			logger.error("exception", e);
			e.printStackTrace();
			return false;
		} finally {
			// The connection is closed on every path, success or failure.
			if (con != null) {
				try {
					con.close();
				} catch (SQLException ex) {
				}
				con = null;
			}

		}
	}

	/**
	 * Retries every 5 seconds until a block is reserved: from the socket if AgentConfig says so,
	 * otherwise from the database. Callers, including the synchronized getAlarmID, block
	 * meanwhile.
	 */
	public static void pgetAlarmSeq() {
		while ((AgentConfig.getInstn().isGetAlarmIdFromSocket() ? getAlarmSeqFromSocket() : getAlarmSeq()) == false) {
			try {
				Thread.sleep(5000);
			} catch (Exception ee) {
			}
			System.err.println("再次调用pgetAlarmSeq获取告警ID");
		}
	}

	/**
	 * Socket counterpart of getAlarmSeq: the reply gives start, increment and cache as strings.
	 * Unlike the database path, the start itself is the first ID, with no +1. Example: "5001",
	 * "1", "200" gives 5001 to 5200.
	 */
	public static boolean getAlarmSeqFromSocket()
	{
		boolean isSucc=true;

		// Block size requested from the socket back end, passed on as the configured string.
		String eachGetNum=AgentConfig.getInstn().getGetAlarmIdNum();

		SocketInterfaceWrap sif=SocketInterfaceWrap.getDefaultTempSocketIf();

		String[] alarmIdParams=sif.getAlarmId(ProtocolDeal.getAlarmSeqXML(eachGetNum),"GetAlarmPcID");
		// The temporary socket is closed before the reply is parsed.
		sif.disConection();
		if(alarmIdParams==null)
		{
			isSucc=false;
		}
		else
		{

			try
			{
				curAlarmId = Long.parseLong(alarmIdParams[0]);
				int increment=Integer.parseInt(alarmIdParams[1]);
				int cache=Integer.parseInt(alarmIdParams[2]);

				endAlarmId = curAlarmId+(increment*cache)-1;

				ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
				ConfigTxt.getInstn().setEndAlarmId(endAlarmId);
			}
			catch(Exception e)
			{
				logger.error("从Socket获取告警ID失败",e);
				System.err.println("从Socket获取告警ID失败："+e.getMessage());
				isSucc=false;
			}
		}
		return isSucc;
	}

	/**
	 * Hands out the next alarm ID. While IDs remain, it increments and saves every hundredth
	 * value; once curAlarmId reaches endAlarmId, it reserves a new block and returns that block's
	 * first ID without incrementing. Example: with 1001 to 1500 reserved at startup, calls return
	 * 1002 through 1500, and the next call returns the new block's start.
	 */
	public static synchronized long getAlarmID() {
		if (Agent.curAlarmId >= Agent.endAlarmId) {
			logger.info("get alarm id from main database");
			pgetAlarmSeq();
		} else {
			Agent.curAlarmId++;
			// Saving only on multiples of WRITE_INTERVAL means one ConfigTxt write per hundred
			// IDs; the constructor's 100-ID skip on restart covers the IDs used since the last
			// save.
			if (Agent.curAlarmId % Agent.WRITE_INTERVAL == 0)
				ConfigTxt.getInstn().setCurAlarmId(Agent.curAlarmId);
		}

		return Agent.curAlarmId;
	}

	/**
	 * Wraps an alarm in a DealAlarmObj with its PC ID, alarm key, object-ID hash and extra info,
	 * and queues it in the given EventDeal. Null arguments add nothing; an alarm without an object
	 * instance is not queued either, though its state is still set to 0.
	 */
	public void insertPcToEventdeal(EventDeal eventDeal, ProblemCause pc) {
		if (eventDeal == null || pc == null)
			return;
		String Source_Nms_Name = "";
		pc.setstate((byte) 0);
		DealAlarmObj dealAlarmObj = new DealAlarmObj();
		dealAlarmObj.setPc(pc);
		String srcSpecificProblems = pc.getspecificProblems();
		String nmsName = pc.getNmsname();
		if (nmsName == null) {
			nmsName = "";
		}

		if (pc.getNMObjectInstance() != null) {
			// Key and object ID come from the same getAlarmKey and getMd5 helpers, applied to the
			// object instance text and the EMS name (empty if null).
			String alarmKey = Agent.getAlarmKey(pc.getNMObjectInstance().toString(),
					pc.getproblemCause().getProbableCause(), srcSpecificProblems, nmsName);
			String otherInfo = Agent.getOtherInfoFromOriSpb(srcSpecificProblems);// 事件的扩展信息
			dealAlarmObj.setPcId(pc.getpcId());
			dealAlarmObj.setAlarmKey(alarmKey);
			dealAlarmObj.setMoiId(Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname()));
			dealAlarmObj.setOtherInfo(otherInfo);
			eventDeal.InsertInToDealAlarm(dealAlarmObj);
		}
	}

	/**
	 * Database counterpart of insertPcToLocal(ProblemCause): it builds the alarm from the current
	 * row, then routes it the same way, with two differences. Without a default adapter, only type
	 * 3201 is accepted, and a self-monitoring alarm that is not an over-limit timeout is always
	 * handled as a no-data alarm.
	 */
	public void insertPcToLocal(ResultSet rs) {
		NotifyEventListener ielsn = null;
		ProblemCause pc = new ProblemCause();
		EventDeal defaulEventDeal = null;
		String Source_Nms_Name = "";
		// Reads the row at the current cursor position; the caller advances the ResultSet.
		EventDeal.constructPc(rs, pc);
		try {
			Source_Nms_Name = pc.getNmsname();
			if (Source_Nms_Name == null) {
				Source_Nms_Name = "";
			}
			EventDeal eventDeal = null;
			boolean isLoad = false;
			for (int j = 0; j < this.listenerList.size(); j++) {
				ielsn = (NotifyEventListener) this.listenerList.get(j);
				eventDeal = ielsn.getEventdeal();
				eventDeal.getDealAlarmObjList();
				String emsName = ielsn.getAdapterName();
				if (this.defaulAdapter != null && this.defaulAdapter.equals(emsName)) {
					defaulEventDeal = eventDeal;
				}
				if (emsName.equals(Source_Nms_Name)) {
					isLoad = true;
					insertPcToEventdeal(eventDeal, pc);
				}

			}
			if ((!isLoad) && (defaulEventDeal != null)) {
				if (Source_Nms_Name.equals("系统自身监控")) {
					String moiname = pc.getNMObjectInstance().toString();

					if (moiname.indexOf("/Thread=") > -1) {

						String aname = moiname.substring(
								moiname.indexOf("/Thread=") + "/Thread=".length(),
								moiname.length());
						Adapter adapter = AdapterManager.getAlarmAdapter(aname);
						if (adapter != null) {
							isLoad = true;
							insertPcToEventdeal(defaulEventDeal, pc);
							if (pc.getspecificProblems().contains("超时告警数越限")) {
								adapter.getOTAStatistic().setSendOTAFlag(OTAlarmStatistic.WAIT_FOR_SEND_CLEAR);
								adapter.getOTAlarm().setIsNeedSendClearOTAlarm(true);
							} else {
								adapter.setLastUpdateTime(pc.getOccurTime().getTime());
								adapter.getProcessAlarm().setIsNeedSendClearAlarm(true);
								adapter.getProcessAlarm().setIsNeedSendNewAlarm(false);
							}
						}
					}

				} else {
					isLoad = true;
					insertPcToEventdeal(defaulEventDeal, pc);
				}
			} else if ((isLoad == false) && (pc.getneType() == 3201)) {
				// Same first-listener fallback as the socket path; an empty listener list throws
				// here and is caught below.
				eventDeal = ((NotifyEventListener) this.listenerList.get(0)).getEventdeal();
				if ((Source_Nms_Name != null) && (Source_Nms_Name.equals("系统自身监控"))) {
					String moiname = pc.getNMObjectInstance().toString();
					if (moiname.indexOf("/Thread=") > -1) {
						String aname = moiname.substring(
								moiname.indexOf("/Thread=") + "/Thread=".length(),
								moiname.length());
						Adapter adapter = AdapterManager.getAlarmAdapter(aname);
						if (adapter != null) {
							isLoad = true;
							insertPcToEventdeal(eventDeal, pc);
							if (pc.getspecificProblems().contains("超时告警数越限")) {
								adapter.getOTAStatistic().setSendOTAFlag(OTAlarmStatistic.WAIT_FOR_SEND_CLEAR);
								adapter.getOTAlarm().setIsNeedSendClearOTAlarm(true);
							} else {
								adapter.setLastUpdateTime(pc.getOccurTime().getTime());
								adapter.getProcessAlarm().setIsNeedSendClearAlarm(true);
								adapter.getProcessAlarm().setIsNeedSendNewAlarm(false);
							}
						}
					}

				} else {
					isLoad = true;
					insertPcToEventdeal(eventDeal, pc);
				}
			}

		} catch (Exception ex) {
			logger.error("insertPcToLocal fail", ex);
			System.err.println(ex);
		}
	}

	/**
	 * Publishes the sync servant in the CORBA name service under the agent name from the <Agent>
	 * element. Returns false if no name-service reference is available or any step throws.
	 */
	private boolean initConnectCorbaServ() {
		try {
			String agentPoaName = agentelement.getChildTextTrim("agentname");
			ORB orb = ORBComm.getORB();
			POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

			org.omg.CORBA.Object rootObj = null;
			String url = xmlp.getProperty("/Nameserv/corbaloc");
			File file = new File("ns.ior");
			// A local ns.ior file, whose first line is read as a stringified reference, takes
			// priority over the /Nameserv/corbaloc URL.
			if (file.exists()) {
				logger.info("get name service from IOR mode:");
				FileReader fr = new FileReader(file);
				BufferedReader br = new BufferedReader(fr);
				String ns = br.readLine();
				br.close();
				logger.info(ns);
				rootObj = orb.string_to_object(ns);
			} else if (url != null) {
				logger.info("get name service from corbaloc mode:");
				logger.info("URL:" + url);
				rootObj = orb.string_to_object(url);
			} else {
				logger.error("initCorba ERROR: Cannot get name service!");
				return false;
			}
			NamingContextExt root = NamingContextExtHelper.narrow(rootObj);
			Policy policies[] = new Policy[2];
			// SyncOrb activates the servant with the agent name as its object id, which needs USER_ID.
			policies[1] = rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
			policies[0] = rootPOA.create_lifespan_policy(LifespanPolicyValue.TRANSIENT);
			// The child POA is named after the agent, so agent name "a1" gives "a1_poa", and it
			// shares the root POA's manager.
			POA myPOA = rootPOA.create_POA(agentPoaName + "_poa", rootPOA.the_POAManager(), policies);
			SyncAgentImpl syncAgentServant = new SyncAgentImpl();
			agentPoaName.getBytes();
			POAManager poa_manager = rootPOA.the_POAManager();
			SyncOrb syncOrb = new SyncOrb(orb, myPOA, poa_manager, syncAgentServant, agentPoaName);

			if (root._non_existent()) {
				logger.info("root name is not exist!");
			}
			logger.info("agentName=" + agentPoaName);
			// rebind replaces any existing binding with the same name, so the entry always points
			// at this process's servant.
			root.rebind(root.to_name(agentPoaName), myPOA.servant_to_reference(syncAgentServant));
			logger.info(myPOA.servant_to_reference(syncAgentServant) + " is ready.");
			logger.info("name=" + syncAgentServant.toString());

		} catch (Exception ex) {
			logger.error("初始化连接Corba服务失败：", ex);
			return false;

		}
		return true;
	}

	/**
	 * init Agent interface
	 */
	public void initAgent() {
		// Reads the adapter definitions from the config file. Each enabled <Adapter> with a
		// javaClass attribute is instantiated by reflection as an EventSource, initialised with
		// its element and added to nmalist; those with a name and a non-zero type code are also
		// registered in AdapterManager. Any exception is logged and ends the loop, so adapters
		// after a failing one are not loaded.
		File file = new File(configfile);
		FileInputStream fi = null;
		Reader reader = null;

		try {
			int i, n;
			fi = new FileInputStream(file);
			// The file is decoded as GB2312, whatever encoding the XML declaration names.
			reader = new InputStreamReader(fi, "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();
			agentelement = rootelement.getChild("Agent");
			List alist = agentelement.getChildren("Adapter");
			// nmalist is replaced, not appended to, so a second call drops the sources loaded by
			// the first.
			if (nmalist != null)
				nmalist.clear();
			nmalist = new LinkedList();
			n = alist.size();
			logger.info("adapter list length = " + n);
			System.err.println("adapter list length = " + n);
			logger.info("adapter list length = " + n);

			// load all adapter
			for (i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				String enabled = aelement.getAttributeValue("enabled");

				// Only enabled="true" loads an adapter; a missing attribute counts as disabled.
				if (false != "true".equals(enabled)) {
					Attribute attr = aelement.getAttribute("javaClass");
					if (attr != null) {
						EventSource nmadapter = (EventSource) Class.forName(attr.getValue()).newInstance();
						// initiate it
						nmadapter.initHandle(aelement);

						nmalist.add(nmadapter);
						logger.info("initHandle:" + (i + 1) + "Adapter");
						System.err.println("initHandle:" + (i + 1) + "Adapter");
						logger.info("initHandle:" + (i + 1) + "Adapter");

						String name = aelement.getAttributeValue("name");
						int type = AdapterType.getTypeCode(aelement.getAttributeValue("type"));
						String devTypes = aelement.getAttributeValue("devtypes");
						// Defaults: threshold 60 when the attribute is absent, and device type
						// 3201 when dataSource/parameter/processalarm/devtype is missing or not a
						// number.
						int threshold = 60;
						if (aelement.getAttributeValue("threshold") != null)
							threshold = Integer.parseInt(aelement.getAttributeValue("threshold"));
						int devType = 3201;
						try {
							String tmp = aelement.getChild("dataSource").getChild("parameter").getChild("processalarm")
									.getChildTextTrim("devtype");
							devType = Integer.parseInt(tmp);
						} catch (Exception ex) {

						}

						// An adapter with no name or with type code 0 stays in nmalist but is not
						// registered with AdapterManager.
						if (name == null || type == 0)
							continue;
						Adapter adapter = new Adapter(name, threshold, devType);
						adapter.setDevTypes(devTypes);
						adapter.setAdapterType(type);
						AdapterManager.addAdapter(adapter);
						// Sources of type code 3 must implement SynAlarmInterface, since they are
						// cast to it here.
						if (type == 3) {
							adapter.setSynAdapter((SynAlarmInterface) nmadapter);
						}

					}
				}
			}

		} catch (FileNotFoundException fe) {
			System.err.println("WARNING: " + configfile + " was not found or not can be read." + fe);
			logger.error("WARNING: " + configfile + " was not found or not can be read.", fe);
		} catch (UnsupportedEncodingException ee) {
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			logger.error("not UTF-8 encoding or unsupport UTF-8 encoding", ee);
		} catch (JDOMException jde) {
			System.err.println("JDOMException on " + configfile + jde);
			logger.info("JDOMException on " + configfile, jde);
		} catch (Exception ade) {
			System.err.println("load adapter exception" + ade);
			logger.error("load adapter exception!!", ade);
		} finally {
			try {
				if (fi != null)
					fi.close();
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * initiate Adapter interface init and start all handle threads
	 */
	public void startDynDataHandle() {

		// Connects listeners to sources and starts every worker in dependency order: listeners and
		// AdapterManager, the initial alarm load, deal threads, the network-element map wait,
		// notifications, send threads per appType, rule and domain sync, manual-clear handling,
		// then the threads themselves, and finally the event sources.
		if (listenerList != null) {
			listenerList.clear();
		}
		// listenerList is static and shared through getListenerList, so the reload and every
		// thread built below use this new list.
		listenerList = new LinkedList<Object>();
		NotifyEventListener ielsn = null;
		NotifyEventListener defualListener = null;
		boolean isExist = false;
		if (nmalist != null)
			for (int i = 0; i < this.nmalist.size(); i++) {
				isExist = false;

				EventSource est = (EventSource) this.nmalist.get(i);
				String adpterName = est.name();
				// Sources with the same name share one NotifyEventListener, so listenerList holds
				// one entry per distinct adapter name.
				for (int j = 0; j < listenerList.size(); j++) {
					ielsn = (NotifyEventListener) listenerList.get(j);
					if (ielsn.getAdapterName().equals(adpterName)) {
						est.setEventListener(ielsn);
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					ielsn = new NotifyEventListener(adpterName);
					est.setEventListener(ielsn);
					listenerList.add(ielsn);
				}
				// If several sources carry the default name, they share one listener, so the last
				// match is the same object as the first.
				if (this.defaulAdapter != null && adpterName.equals(this.defaulAdapter)) {
					defualListener = ielsn;
				}

			}

		if (defualListener != null) {
			adapterManager = new AdapterManager(defualListener);
		} else {
			// Needs at least one adapter: with none, get(0) throws and startup ends in main's
			// Throwable handler.
			adapterManager = new AdapterManager((NotifyEventListener) listenerList.get(0));
		}

		for (int j = 0; j < this.listenerList.size(); j++) {
			ielsn = (NotifyEventListener) listenerList.get(j);

			ielsn.setAdapterManager(adapterManager);
		}

		// The initial load must follow listener creation, because insertPcToLocal routes alarms
		// through listenerList; appType 4 skips it.
		if (Agent.appType == 1 || Agent.appType == 2 || Agent.appType == 3)
			//从socket接口或数据库同步后台的当前告警
			if (AgentConfig.getInstn().isInitFromSocket())
				initLocalAlarmFromSocket();
			else
				initLocalAlarm();
		initDealThread();
		// Polls every 3 seconds until SyncNeMap reports its first sync as done; the first
		// getInstance call creates it.
		if(AgentConfig.getInstn().isUpdateAlarmNeName())
		{
			// 等待网元映射表第一次同步完成后再启动其他服务
			SyncNeMap.getInstance();
			while(!SyncNeMap.getInstance().isSyncOnce())
			{
				try
				{
					Thread.sleep(3*1000);
				}
				catch (InterruptedException e) {
					logger.error("线程休眠异常",e);
				}
				if(SyncNeMap.getInstance().isSyncOnce())
					logger.info("第一次同步网元映射表完成.");
				else
					logger.info("第一次同步网元映射表尚未完成,请稍后...");
			}
		}
		initCorbaNotif();
		// Send threads are built only for their appType and are started further below under the
		// same tests.
		if (Agent.appType == 1 || Agent.appType == 3) {
			logger.info("start initInmsThread...");
			initInmsThread();
			logger.info("end initInmsThread");
		} else {
			logger.info("needn't initInmsThread! appType=" + Agent.appType);
		}
		if (Agent.appType == 2 || Agent.appType == 3) {
			logger.info("start initUserThread...");
			initUserThread();
			logger.info("end initUserThread");
		} else {
			logger.info("needn't initUserThread! appType=" + Agent.appType);
		}
		if (Agent.appType == 4) {
			logger.info("start initMutiDomainThread...");
			initMutiDomainThread();
			logger.info("end initMutiDomainThread");
		}
		// adapterManager was constructed above and starts before the worker threads.
		adapterManager.start();

		if (Agent.appType == 1 || Agent.appType == 2 || Agent.appType == 3) {
			// 自动识别数据域
			if(AgentConfig.getInstn().isAutoDistingDomain())
			{
				SyncDomainid.getInstn().start(AgentConfig.getInstn().getSyncDomainPeriod());
			}

			//同步补录规则
			SyncRelateRule.getInstn();
		}

		if (Agent.appType == 1 || Agent.appType == 2 || Agent.appType == 3) {
			// Almdbsync must exist before initManClear_RealteThread, which passes it to
			// DealManClear_Relate together with ruleMap and manClearPcList.
			adbsync = new Almdbsync(ruleMap, manClearPcList);
		}
		if (Agent.appType == 1 || Agent.appType == 2 || Agent.appType == 3) {
			initManClear_RealteThread();
		}
		if (Agent.appType == 1 || Agent.appType == 2 || Agent.appType == 3) {
			dealManClear_Relate.start();
		}

		JmsLogger.init();

		int len = dealThreadList.size();
		int loop = 0;

		for (loop = 0; loop < len; loop++) {
			DealAlarm dealAlarm = (DealAlarm) dealThreadList.get(loop);
			dealAlarm.start();
		}

		if (Agent.appType == 1 || Agent.appType == 3) {
			len = inmsThreadList.size();
			for (loop = 0; loop < len; loop++) {
				DealInmsAlarm dealInmsAlarm = (DealInmsAlarm) inmsThreadList.get(loop);

				dealInmsAlarm.start();
			}
		}
		if (Agent.appType == 2 || Agent.appType == 3) {
			len = vipThreadList.size();
			for (loop = 0; loop < len; loop++) {
				// User threads come in two classes, matching the choice made in initUserThread;
				// both start through startDealAlarm, not start.
				if (vipThreadList.get(loop) instanceof DealUserAlarm) {
					((DealUserAlarm) vipThreadList.get(loop)).startDealAlarm();
					continue;
				}
				DealUSerAlarm dealUSerAlarm = (DealUSerAlarm) vipThreadList.get(loop);
				dealUSerAlarm.startDealAlarm();
			}
		}

		if (Agent.appType == 4) {
			for (int i = 0; i < this.mutiDomainThreadList.size(); i++) {
				DealMutiDomainAlarm dealMAlarm = (DealMutiDomainAlarm) this.mutiDomainThreadList
						.get(i);
				dealMAlarm.start();
			}
		}

		if (notifList != null) {
			for (int i = 0; i < notifList.size(); i++) {
				CheckEventChannelThread checkChannel = new CheckEventChannelThread(
						(NotifyManage) notifList.get(i));
				checkChannel.start();
			}
		}

		// A new monitor is created and started on each call; alarmListMonitor is static.
		alarmListMonitor = new AlarmListMonitor();
		alarmListMonitor.start();

		// Event sources start last, after every listener and thread above is running.
		if (nmalist != null) {
			for (int i = 0; i < this.nmalist.size(); i++) {
				EventSource est = (EventSource) this.nmalist.get(i);
				logger.info("start " + (i + 1) + " " + est.getClass().getName() + " ok!");
				est.startHandle();
				logger.info("start " + (i + 1) + " " + est.getClass().getName() + " ok!");

			}
		}
		logger.info("LEAVE startDynDataHandle");
	}

	/**
	 * Object-ID hash: MD5 of the object name, with the EMS name appended only when
	 * isIncludeEms2Md5 is set.
	 */
	public static String getMd5(String moiName, String emsName) {

		StringBuffer buf = new java.lang.StringBuffer("");
		buf.append(moiName);
		if (Agent.isIncludeEms2Md5)
			buf.append(emsName);

		return Md5.getMD5(buf.toString());
	}

	/**
	 * Alarm key: if the extra info carries an EMS serial, only that serial is hashed; otherwise
	 * object name, probable cause, description and extra info are concatenated. Example: object
	 * "ne1", cause 7 and problems "down@#~BEGINx" give "ne17downx" before hashing; without the
	 * marker, the literal "null" is appended as extra info.
	 */
	public static String getAlarmKey(String moiName, int probableCause, String srcSpecificProblems, String emsName) {
		String otherInfo = Agent.getOtherInfoFromOriSpb(srcSpecificProblems);// 事件的扩展信息
		String specificProblems = getSPbFromOriSpb(srcSpecificProblems);// 事件的描述性信息
		String emsSn = getEmsSn(otherInfo);

		StringBuffer alarmKeyBuff;
		if (emsSn != null && !emsSn.trim().equals("") && !emsSn.equalsIgnoreCase("null")) {
			alarmKeyBuff = new StringBuffer(emsSn);
		} else {
			alarmKeyBuff = new StringBuffer(moiName);
			alarmKeyBuff.append(probableCause);
			alarmKeyBuff.append(specificProblems);
			alarmKeyBuff.append(otherInfo);
		}
		return getMd5(alarmKeyBuff.toString(), emsName);
	}

	public static String getEmsSn(String otherInfo) {
		String emsSn = "";
		// Returns the text between "@#EMSSNA" and "@#EMSSNZ" when both occur and the first comes
		// before the second, otherwise an empty string. Example: "a@#EMSSNA42@#EMSSNZ" gives "42".
		if (otherInfo != null && otherInfo.indexOf("@#EMSSNA") >= 0 && otherInfo.indexOf("@#EMSSNZ") >= 0
				&& otherInfo.indexOf("@#EMSSNA") < otherInfo.indexOf("@#EMSSNZ")) {
			emsSn = otherInfo.substring(otherInfo.indexOf("@#EMSSNA") + "@#EMSSNA".length(),
					otherInfo.indexOf("@#EMSSNZ"));
		}
		return emsSn;
	}

	/**
	 * True when getEmsSn finds a serial that is neither blank nor the text "null", the same test
	 * getAlarmKey applies.
	 */
	public static boolean isEmsSn(String otherInfo) {
		boolean result = false;
		String emsSn = getEmsSn(otherInfo);
		if (emsSn != null && !emsSn.trim().equals("") && !emsSn.equalsIgnoreCase("null")) {
			result = true;
		}
		return result;
	}

	/**
	 * oriSpb must not be null. Example: "down@#~BEGINx" gives "down"; without the marker, the
	 * whole string is returned.
	 */
	public static String getSPbFromOriSpb(String oriSpb) {
		int otherBeginPos = oriSpb.indexOf(OTHERBEGIN);
		if (otherBeginPos == -1) {
			return oriSpb;
		} else {
			return oriSpb.substring(0, otherBeginPos);
		}
	}

	/**
	 * Returns the literal string "null", not a null reference, when the marker is absent;
	 * "down@#~BEGINx" gives "x".
	 */
	public static String getOtherInfoFromOriSpb(String oriSpb) {
		int otherBeginPos = oriSpb.indexOf(OTHERBEGIN);
		if (otherBeginPos == -1) {
			return "null";
		} else {
			return oriSpb.substring(otherBeginPos + OTHERBEGIN.length());
		}
	}

	/**
	 * Walks the whole warning chain and returns true if any warning's SQL state equals "010UF"; a
	 * null chain gives false.
	 */
	public static boolean checkForWarning(SQLWarning warn) throws java.sql.SQLException {
		boolean rc = false;

		// if a warning has been received, display the appropriate warning messages
		if (warn != null) {

			while (warn != null) {
				if (warn.getSQLState().equals("010UF")) {
					rc = true;
				}

				warn = warn.getNextWarning();
			}
		}

		return rc;
	}

	/**
	 * Builds one NotifyManage per <notify> element under <Visinotify>, then writes the parsed
	 * document back to the config file through a temporary file. If renaming the temporary file
	 * over the original fails, the original is deleted and the rename is tried again.
	 */
	private void initCorbaNotif() {
		notifList = new LinkedList();

		File file = new File(configfile);
		FileInputStream fi = null;
		Reader reader = null;
		Writer writer = null;

		try {
			fi = new FileInputStream(file);
			reader = new InputStreamReader(fi, "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();
			agentelement = rootelement.getChild("Visinotify");
			List alist = agentelement.getChildren("notify");
			int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				NotifyManage notifManage = new NotifyManage(aelement);
				notifList.add(notifManage);
			}

			// Output is GB2312 with four-space indentation; the reader, and with it the input
			// stream, is closed before the original file is replaced.
			XMLOutputter outputter = new XMLOutputter("    ", true);
			outputter.setEncoding("GB2312");
			reader.close();
			reader = null;
			File tmpFile = new File(configfile + ".tmp");
			writer = new OutputStreamWriter(new FileOutputStream(tmpFile), "GB2312");
			outputter.output(doc, writer);
			writer.close();
			writer = null;
			if (!tmpFile.renameTo(file)) {
				file.delete();
				tmpFile.renameTo(file);
			}
		} catch (FileNotFoundException fe) {
			System.err.println("WARNING: " + configfile + " was not found or not can be read." + fe);
			logger.error("WARNING: " + configfile + " was not found or not can be read.", fe);
		} catch (UnsupportedEncodingException ee) {
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			logger.error("not UTF-8 encoding or unsupport UTF-8 encoding", ee);
		} catch (JDOMException jde) {
			System.err.println("JDOMException on " + configfile + jde);
			logger.info("JDOMException on " + configfile, jde);
		} catch (Exception ade) {
			System.err.println("load adapter exception" + ade);
			logger.error("load adapter exception!!", ade);
		} finally {
			try {
				if (fi != null)
					fi.close();
				if (reader != null)
					reader.close();
				if (writer != null)
					writer.close();
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Builds one DealInmsAlarm per <Inms> under <InmsThread>, each sharing the static listener
	 * list; startDynDataHandle starts them later.
	 */
	private void initInmsThread() {
		inmsThreadList = new LinkedList();

		File file = new File(configfile);
		FileInputStream fi = null;
		Reader reader = null;

		try {
			fi = new FileInputStream(file);
			reader = new InputStreamReader(fi, "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();
			agentelement = rootelement.getChild("InmsThread");
			List alist = agentelement.getChildren("Inms");
			int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				DealInmsAlarm dealInmsAlarm = new DealInmsAlarm(this.listenerList, aelement);
				inmsThreadList.add(dealInmsAlarm);

			}

		} catch (FileNotFoundException fe) {
			System.err.println("WARNING: " + configfile + " was not found or not can be read." + fe);
			logger.error("WARNING: " + configfile + " was not found or not can be read.", fe);
		} catch (UnsupportedEncodingException ee) {
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			logger.error("not UTF-8 encoding or unsupport UTF-8 encoding", ee);
		} catch (JDOMException jde) {
			System.err.println("JDOMException on " + configfile + jde);
			logger.info("JDOMException on " + configfile, jde);
		} catch (Exception ade) {
			System.err.println("load adapter exception" + ade);
			logger.error("load adapter exception!!", ade);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Builds the user send threads from <UserThread>/<User>, choosing the class by whether
	 * <sendClass> is present; startDynDataHandle starts them later.
	 */
	private void initUserThread() {
		vipThreadList = new LinkedList();
		File file = new File(configfile);
		FileInputStream fi = null;
		Reader reader = null;

		try {
			fi = new FileInputStream(file);
			reader = new InputStreamReader(fi, "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();
			agentelement = rootelement.getChild("UserThread");
			List alist = agentelement.getChildren("User");
			int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				// <sendClass> 指定告警发送类时由 DealUserAlarm 经该类上报
				if (aelement.getChild("sendClass") != null) {
					vipThreadList.add(new DealUserAlarm(this.listenerList, aelement));
					continue;
				}
				DealUSerAlarm dealUserAlarm = new DealUSerAlarm(this.listenerList, aelement);
				vipThreadList.add(dealUserAlarm);
			}

		} catch (FileNotFoundException fe) {
			System.err.println("WARNING: " + configfile + " was not found or not can be read." + fe);
			logger.error("WARNING: " + configfile + " was not found or not can be read.", fe);
		} catch (UnsupportedEncodingException ee) {
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			logger.error("not UTF-8 encoding or unsupport UTF-8 encoding", ee);
		} catch (JDOMException jde) {
			System.err.println("JDOMException on " + configfile + jde);
			logger.info("JDOMException on " + configfile, jde);
		} catch (Exception ade) {
			System.err.println("load adapter exception" + ade);
			logger.error("load adapter exception!!", ade);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Reads the same <UserThread>/<User> elements as initUserThread but builds DealMutiDomainAlarm
	 * threads from them; only appType 4 calls it.
	 */
	private void initMutiDomainThread() {
		mutiDomainThreadList = new LinkedList();
		File file = new File(configfile);
		FileInputStream fi = null;
		Reader reader = null;

		try {
			fi = new FileInputStream(file);
			reader = new InputStreamReader(fi, "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();
			agentelement = rootelement.getChild("UserThread");
			List alist = agentelement.getChildren("User");
			int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				DealMutiDomainAlarm dealMAlarm = new DealMutiDomainAlarm(this.listenerList,
						aelement);
				mutiDomainThreadList.add(dealMAlarm);
			}

		} catch (FileNotFoundException fe) {
			System.err.println("WARNING: " + configfile + " was not found or not can be read." + fe);
			logger.error("WARNING: " + configfile + " was not found or not can be read.", fe);
		} catch (UnsupportedEncodingException ee) {
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			logger.error("not UTF-8 encoding or unsupport UTF-8 encoding", ee);
		} catch (JDOMException jde) {
			System.err.println("JDOMException on " + configfile + jde);
			logger.info("JDOMException on " + configfile, jde);
		} catch (Exception ade) {
			System.err.println("load adapter exception" + ade);
			logger.error("load adapter exception!!", ade);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Shared rule map, passed by reference to Almdbsync and DealManClear_Relate.
	 */
	private static HashMap ruleMap = new HashMap();

	public static HashMap getRuleMap() {
		return ruleMap;
	}

	public void setRuleMap(HashMap ruleMap) {
		this.ruleMap = ruleMap;
	}

	/**
	 * Null until startDynDataHandle first runs.
	 */
	public static List getListenerList() {
		return listenerList;
	}

	public static void setListenerList(List listenerList) {
	}

	public List getNotifList() {
		return notifList;
	}

	public void setNotifList(List notifList) {
		this.notifList = notifList;
	}

	public static List getManClearPcList() {
		return manClearPcList;
	}

	public List getNmalist() {
		return nmalist;
	}

	public List getInmsThreadList() {
		return inmsThreadList;
	}

	public List getDealThreadList() {
		return dealThreadList;
	}

	public List getVipThreadList() {
		return vipThreadList;
	}

	public void setManClearPcList(List manClearPcList) {
		this.manClearPcList = manClearPcList;
	}

	/**
	 * adbsync must be built first, because DealManClear_Relate receives its current value.
	 */
	private void initManClear_RealteThread() {
		dealManClear_Relate = new DealManClear_Relate(ruleMap, manClearPcList, adbsync);
	}



	/**
	 * Builds one DealAlarm per <Deal> under <DealThread>, each sharing listenerList, which must
	 * already exist.
	 */
	private void initDealThread() {

		dealThreadList = new LinkedList();
		File file = new File(configfile);
		FileInputStream fi = null;
		Reader reader = null;

		try {
			fi = new FileInputStream(file);
			reader = new InputStreamReader(fi, "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);

			Element rootelement = doc.getRootElement();
			agentelement = rootelement.getChild("DealThread");
			List alist = agentelement.getChildren("Deal");

			List blist = rootelement.getChildren("UserThread");
			blist.size();
			int n = alist.size();

			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				DealAlarm dealAlarm = new DealAlarm(this.listenerList, aelement);
				dealThreadList.add(dealAlarm);
			}
		} catch (FileNotFoundException fe) {
			System.err.println("WARNING: " + configfile + " was not found or not can be read." + fe);
			logger.error("WARNING: " + configfile + " was not found or not can be read.", fe);
		} catch (UnsupportedEncodingException ee) {
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			logger.error("not UTF-8 encoding or unsupport UTF-8 encoding", ee);
		} catch (JDOMException jde) {
			System.err.println("JDOMException on " + configfile + jde);
			logger.info("JDOMException on " + configfile, jde);
		} catch (Exception ade) {
			System.err.println("load adapter exception" + ade);
			logger.error("load adapter exception!!", ade);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Null when /Agent/domainid is missing.
	 */
	public static String getDomainId() {
		return Agent.domainid;
	}

	/**
	 * One NotifyEventListener per distinct adapter name, in source order, rebuilt by
	 * startDynDataHandle.
	 */
	private static List listenerList;

	/**
	 * Returns fresh ProblemCause copies of every alarm held in every listener's EventDeal. Each
	 * list is locked while it is copied, and dates and value objects are rebuilt, so callers can
	 * use the result without locking.
	 */
	public static List getAllCurPc() {
		List pcList = new ArrayList();
		// If the listener list has not been set, the result is an empty list.
		for (int i = 0; (Agent.listenerList != null) && (i < Agent.listenerList.size()); i++) {
			NotifyEventListener listener = (NotifyEventListener) Agent.listenerList.get(i);

			List dealAlarmObjList = listener.getEventdeal().getDealAlarmObjList();
			synchronized (dealAlarmObjList) {
				for (Iterator it = dealAlarmObjList.iterator(); it.hasNext();) {
					ProblemCause pc = new ProblemCause();
					ProblemCause curPc = ((DealAlarmObj) it.next()).getPc();
					pc.setpcId(curPc.getpcId());
					pc.setcurAlarmId(curPc.getcurAlarmId());
					pc.setEventType(new NMEventType(curPc.getEventType()));
					pc.setInmsSeverity(new NMSeverity(curPc.getInmsSeverity()));
					pc.setperceivedSverity(new NMSeverity(curPc.getperceivedSverity()));
					pc.setneType(curPc.getneType());
					pc.setManageredObjectClass(curPc.getManageredObjectClass());
					pc.setNMObjectInstance(new NMObjectInstance(curPc.getNMObjectInstance().toString()));
					pc.setNmsname(curPc.getNmsname());
					pc.setMocid(curPc.getMocid());
					pc.setMoiType(curPc.getMoiType());
					pc.setproblemCause(new NMProbableCause(curPc.getproblemCause()));
					pc.setspecificProblems(curPc.getspecificProblems());
					pc.setCompressCount(curPc.getCompressCount());
					pc.setlastUpdateTime((Date) curPc.getlastUpdateTime().clone());
					pc.setOccurTime((Date) curPc.getOccurTime().clone());
					pcList.add(pc);
				}
			}
		}

		return pcList;
	}
}
