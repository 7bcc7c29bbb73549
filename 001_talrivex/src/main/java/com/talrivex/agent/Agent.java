/*
 * Runs the alarm agent process. main sets up logging, the command processor and the ORB, then
 * checks the config file. It builds one Agent, whose constructor reads flags and reserves a block
 * of alarm IDs from the database. It then loads adapters from the <Agent> section and may register
 * a CORBA sync servant with the naming service. Last, startDynDataHandle links adapters to shared
 * listeners, loads open alarms from tPc, builds worker threads from their config sections and
 * starts them. State is held in statics (xmlp, listenerList, the alarm ID range, curAgent), so
 * initAgent must run before initConnectCorbaServ and startDynDataHandle.
 */
package com.talrivex.agent;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.ConfigTxt;
import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.adapter.database.jms.JmsLogger;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.deal.DealAlarm;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.alarm.send.DealInmsAlarm;
import com.talrivex.agent.alarm.send.DealUSerAlarm;
import com.talrivex.agent.alarm.send.mutidomain.DealMutiDomainAlarm;
import com.talrivex.agent.check.ConfigCheck;
import com.talrivex.agent.monitor.Adapter;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.monitor.AdapterType;
import com.talrivex.agent.monitor.AlarmListMonitor;
import com.talrivex.agent.monitor.wait.WaitMoiCon;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.sync.SyncAgentImpl;
import com.talrivex.agent.sync.SyncOrb;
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
import com.talrivex.utility.Md5;
import com.talrivex.utility.corba.ORBComm;
import com.talrivex.utility.xml.XMLProperties;
import com.talrivex.waitmonitor.BaseCmdProcessor;
import com.talrivex.waitmonitor.MsgSender;
import com.talrivex.waitmonitor.common.EventType;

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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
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
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.slf4j.Logger;

/**
 * One instance per process is normally created by main; most of its state is static and reached
 * through curAgent and the static accessors.
 */
public class Agent{
	protected String name;
	public static void main(String[] args) {
		//初始化LogsMgr
		try {
			// Loading the class runs its static setup, so the shared logger exists before anything
			// below logs; if it cannot load, the process exits with code 1.
			Class.forName("com.talrivex.adapter.common.LogsMgr");
		}catch (ClassNotFoundException e) {
			System.err.println("实例化日志管理器失败,程序退出." + e.getMessage());
			System.exit(1);
		}
		MsgSender.getInstance();
		BaseCmdProcessor cmd = new BaseCmdProcessor();
		cmd.start();
		logger.info("*******BEGIN***********");
		//设置系统属性
		Properties props = System.getProperties();
		// These system properties choose the ORB implementation and turn off its locator agent;
		// they must be set before ORBComm.initORB reads props.
		props.put("org.omg.CORBA.ORBClass", "com.inprise.vbroker.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "com.inprise.vbroker.orb.ORBSingleton");
		props.put("vbroker.agent.enableLocator", "false");

		 logger.info("######Agent Start ...");
		 logger.info("\r\n"+ new Version().getPrint());
		 System.err.println(new Version().getPrint());

		//初始化ORB
		logger.info("Initializing ORB");
		ORBComm.initORB(args, props);
		logger.info("Initializing ORB OK");
		try {
			// A config path replaces the default config.xml only when there is exactly one
			// argument and it contains ".xml"; otherwise the default is kept.
			if (args.length == 1 && (args[0].indexOf(".xml") != -1)) {
					configfile = args[0];
					logger.info("configfile is " + configfile);
			 }
			ConfigCheck.checkAgentConfigFile(configfile);
			Agent app = new Agent();
			//把对象赋给静态变量，方便其它类获得Agent对象
			curAgent=app;
			logger.info("从配置文件中读取配置信息OK" );
			//初始化agent:加载并解析适配器，初始化nmalist
			app.initAgent();
			logger.info("initAgent OK，完成适配器的加载和初始化工作");
			boolean connectNameServ=false;
			// 根据是否需要连接corba服务决定是否初始化corba连接
			String initConnectNameServ = xmlp.getProperty("/Agent/program/initConnectNameServ");
			// A missing entry counts as true and is written back into xmlp, so later reads see an
			// explicit value; any value other than TRUE (any case) skips the naming service.
			if (initConnectNameServ == null) {
				xmlp.setProperty("/Agent/program/initConnectNameServ", "true");
				// Runs after initAgent because it reads the agentname child of agentelement, which
				// still points at the <Agent> element at this point; startDynDataHandle later
				// reassigns that field.
				connectNameServ = app.initConnectCorbaServ();
				if(connectNameServ)
					logger.info("initConnectCorbaServ OK，完成名字服务的解析和告警同步接口的启动");
				else
					logger.info("initConnectCorbaServ ERROR，启动名字服务的解析和告警同步接口失败");
			} else if (initConnectNameServ.toUpperCase().equals("TRUE")) {

				connectNameServ = app.initConnectCorbaServ();
				if(connectNameServ)
					logger.info("initConnectCorbaServ OK，完成名字服务的解析和告警同步接口的启动");
				else
					logger.info("initConnectCorbaServ ERROR，启动名字服务的解析和告警同步接口失败");
			}
			else{
				logger.info("Agent不需要连接Corba名字服务！");
			}
			// Starts all worker threads and adapters; a failed naming-service connection does not
			// stop this step.
			app.startDynDataHandle();
			logger.info("startDynDataHandle OK");
		} catch (java.net.UnknownHostException e) {
	          logger.error("unknow host", e);
	          logger.error("unknow host，退出程序",e);
	          System.exit(0);
	       }catch (IOException ie) {
	          logger.error("file not found!", ie);
	          logger.error("file not found!退出程序",ie);
	          System.exit(1);
	       } catch (Throwable th){
	          System.err.println("Agent Trowalb:" + th);
	          System.err.println("Agent exit by Trowalb!!");
	          System.exit(2);
	  	   }
		logger.info("*******END***********");

	}

	/**
	 * Method constructor:Agent
	 * @throws UnknownHostException, IOException
	 */
	public Agent()throws UnknownHostException, IOException {
		//取对同名的config.xml配置文件的配置信息的实例，方便获取配置文件信息
		xmlp = ConfigXml.getInstn().getXmlp();
		//设置filter标志:是否在增加告警时过滤相同的告警/清除告警

    try{
      // The filter is on only for the exact lowercase string "true"; a missing entry or any read
      // error leaves it off.
      String tmp = xmlp.getProperty("/Agent/filter");
      if (tmp != null && tmp.equals("true")){
        filter=true;
        logger.info("agent add filtered!");
      }
      else{
        filter = false;
      }
    }catch(Exception ex){
      filter = false;
    }
    //设置isIncludeEms2Md5标志:moname取md5时是否使用caSourceName
    try{
        // When set, getMd5 appends the EMS name to the hashed text, so equal object names from
        // different EMSs give different keys.
        String tmp = xmlp.getProperty("/Agent/isIncludeEms2Md5");
        if (tmp != null && tmp.equals("true")){
            isIncludeEms2Md5=true;
            logger.info("include ems to md5!");
        }
        else{
            isIncludeEms2Md5 = false;
        }
    }catch(Exception ex){
        isIncludeEms2Md5 = false;

    }


		//设置filter标志:过滤的时间间隔
    try{
      // A missing or non-numeric value makes parseInt throw, which gives the default of 300.
      filtertime = Integer.parseInt(xmlp.getProperty("/Agent/filtertime"));
    }catch(Exception ex){
      filtertime = 300;
    }

		//设置AGENT类型
		try {
			// Defaults to 1 when the entry is absent or not a number. appType selects the database
			// used for IDs and tPc, and which thread groups startDynDataHandle builds.
			appType = Integer.parseInt(xmlp.getProperty("/Agent/appType"));
		} catch (Exception ex) {
			appType = 1;
		}

    try{
      domainid = xmlp.getProperty("/Agent/domainid");
			// A missing domain id is only logged; construction goes on with domainid left null.
			if(domainid==null)throw new Exception("/Agent/domainid is null");
    }catch (Exception ex){
      logger.error("get domainid error:", ex);
			ex.printStackTrace();
    }

		//设置参照使用的适配器
		defaulAdapter = xmlp.getProperty("/Agent/defaulAdapter");
		//从数据库中取得当前告警id
		String getAlarmIdAtStart = xmlp.getProperty("/Agent/program/getAlarmIdAtStart");
		// A missing entry counts as true: the ID block is always fetched from the database, which
		// blocks until pGetSeq succeeds.
		if (getAlarmIdAtStart == null) {
			logger.info("getAlarmIdAtStart:true");
			xmlp.setProperty("/Agent/program/getAlarmIdAtStart", "true");
			pgetAlarmSeq();
		} else if (getAlarmIdAtStart.toUpperCase().equals("TRUE")) {
			logger.info("getAlarmIdAtStart:true");
			pgetAlarmSeq();
		} else {
			logger.info("getAlarmIdAtStart:false");
			curAlarmId = ConfigTxt.getInstn().getCurAlarmId();
			endAlarmId = ConfigTxt.getInstn().getEndAlarmId();
			// Otherwise the last persisted ID from Conf.txt is reused. getAlarmID writes it only
			// at multiples of 100, so the stored value can trail the last issued ID by up to 99,
			// and the jump of 100 moves past it. Example: stored 4900, end 5000 gives 5000 ≤ 5000,
			// so IDs continue from 5000; with end 4990 a new block is fetched.
			if (curAlarmId < 0 || (curAlarmId + 100) > endAlarmId) {
				pgetAlarmSeq();
			} else { // 如果有100个冗度，直接使用
				curAlarmId = curAlarmId + 100;
				ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
			}
		}

		logger.info("current alarmid=" + curAlarmId);
		//默认为支持多域适配器
		try {
			String tmp = xmlp.getProperty("/Agent/isSupportMutiDomain");
			// Multi-domain support stays on unless the entry is exactly "false".
			if (tmp != null && tmp.equals("false")) {
				isSupportMutiDomain = false;
			}
			else {
				isSupportMutiDomain = true;
			}
		} catch (Exception ex) {
			isSupportMutiDomain = true;
		}
		logger.info("isSupportMutiDomain:" + isSupportMutiDomain);
		//初始化WaitMoi
		initWaitMoi();
	}

	/**
	 * Reads no config and fetches no alarm IDs; only maxmo and the WaitMoi registration are set.
	 */
	public Agent(int maxmo) {
		this.maxmo = maxmo;
		//初始化WaitMoi
		initWaitMoi();
	}
	public Agent(String name){
		this.name = name;
		//初始化WaitMoi
		initWaitMoi();
	}
	/**
	 * Unlike the other constructors, this one does not call initWaitMoi.
	 */
	public Agent(String name, int maxmo) {
		this.name = name;
		this.maxmo = maxmo;
	}

	protected int maxmo = 10;

	public static String configfile = "config.xml";
	public static XMLProperties xmlp;
	/**
	 * Created by initAgent: one EventSource per enabled adapter that has a javaClass, in config
	 * order.
	 */
	protected LinkedList nmalist;
	/**
	 * Built by startDynDataHandle: one NotifyEventListener per distinct adapter name. Adapters
	 * with the same name share one listener.
	 */
	private static List listenerList;
	protected static long curAlarmId = 0;	// 当前告警流水号
	protected static long endAlarmId = 0;	// 终止流水号，当前告警流水号>终止流水号，重新pGetSeq
	private static final int WRITE_INTERVAL = 100;	// 每间隔WRITE_INTERVAL就updateCurId一次
	public static boolean filter = false;
	public static int filtertime = 300;
	/**
	 * How many times pGetSeq is called per refresh; each call overwrites the range, so only the
	 * last block is kept.
	 */
	protected static int oncegetid = 1;
	/**
	 * Holds the config section parsed most recently, because each init method below reassigns it;
	 * readers depend on call order.
	 */
	private Element agentelement = null;
	private InmsEventListener ielsn;
	/**
	 * One NotifyManage per <notify> entry under <Visinotify>, filled by initCorbaNotif.
	 */
	public static List notifList;
	private List dealThreadList ;
	private List inmsThreadList;
	private List vipThreadList;
  private List mutiDomainThreadList;
	private AdapterManager adapterManager;
	// 保存手工清除关联(tForceClearRelate表中)后要清除的告警彼此间的关系.每条规则记录为一个ArrayList.
	private static HashMap ruleMap = new HashMap();
	// 处理手工清除的线程及手工清除的数据
	private DealManClear_Relate dealManClear_Relate;
	/**
	 * Shared with Almdbsync and DealManClear_Relate, which both receive this same list.
	 */
	public static List manClearPcList = new LinkedList();
	//告警网管轮询线程
	private static AlarmListMonitor alarmListMonitor;
	// 处理告警数据库同步数据的线程
	private Almdbsync adbsync;
	private static Logger logger = LogsMgr.AMN_LOG;
	private static boolean isIncludeEms2Md5 = false;
	// 服务器的应用类型：AGENT/VIP
	private static int appType = 1;
	//告警内容和告警描述栏3设置分割符，用于在md5运算时取告警3规格内容，
	private static final String OTHERBEGIN = "@#~BEGIN";
	//AGENT所带的域id
	private static String domainid;
	/**
	 * Assigned in main right after construction.
	 */
	public static Agent curAgent=null;
	//默认适配器的名字
	public String defaulAdapter=null;
	//是否支持多域适配器
	public static boolean isSupportMutiDomain=true;


	/**
	 * getAlarmSeq: 在主数据库中调用pGetSeq来获取告警流水号，存在Conf.txt中
	 * @return   true:   从数据库获取告警Id成功
	 *           false:  从数据库获取告警Id失败
	 */
	public static boolean  getAlarmSeq() {
		Connection con = null;
		try {
			//根据不同应用类型和是否使用Default数据库，生成不同的连接主库相关信息
			String DRIVER = null;
			String URL = null;
			String user = null;
			String passwd = null;
			String pcAppType = xmlp.getProperty("/Agent/getPcFromAppType");
			// The Default database is used for appType 1 or when getPcFromAppType is "1"; appTypes
			// 2 to 5 use the User database. Any other appType leaves DRIVER null, so Class.forName
			// fails and the method returns false.
			if (appType == 1 || (pcAppType != null && pcAppType.equals("1"))) {
				DRIVER = xmlp.getProperty("/Database/Default/db_driver");
				URL = xmlp.getProperty("/Database/Default/db_url");
				user = xmlp.getProperty("/Database/Default/username");
				passwd = xmlp.getProperty("/Database/Default/password");
			} else if (appType == 2 || appType == 3 || appType == 4 ||appType == 5) {
				DRIVER = xmlp.getProperty("/Database/User/db_driver");
				URL = xmlp.getProperty("/Database/User/db_url");
				user = xmlp.getProperty("/Database/User/username");
				passwd = xmlp.getProperty("/Database/User/password");
			}

			Class.forName(DRIVER);
			int i = 1;
			String psql;

			try {
				// getConnection(URL, user, password);user :要与数据源建立连接的数据库用户 password: 用户的密码
				con = DriverManager.getConnection(URL, user, passwd);
				psql = "{call pGetSeq(?,?,?,?,?)}";
			}catch(Exception conex) {
				System.err.println("连接主库Default失败！！！");
				System.err.println("/Database/Default/db_driver = "+DRIVER);
				System.err.println("/Database/Default/db_url = "+URL);
				System.err.println("/Database/Default/username = "+user);
				System.err.println("/Database/Default/password = ******");
				System.err.println("连接数据库失败！！！请检查数据库连接的IP地址、端口号、databasename、用户名、口令是否正确");
				logger.error("连接主库Default失败！！！");
				logger.error("/Database/Default/db_driver = "+DRIVER);
				logger.error("/Database/Default/db_url = "+URL);
				logger.error("/Database/Default/username = "+user);
				logger.error("/Database/Default/password = ******");
				logger.error("连接数据库失败！！！请检查数据库连接的IP地址、端口号、databasename、用户名、口令是否正确");
				logger.error("/Database/Default/db_driver = "+DRIVER);
				logger.error("/Database/Default/db_url = "+URL);
				logger.error("/Database/Default/username = "+user);
				logger.error("/Database/Default/password = ******");
				logger.error("连接数据库失败！！！请检查数据库连接的IP地址、端口号、databasename、用户名、口令是否正确");
				conex.printStackTrace();
				// Rethrown so the outer Exception handler returns false; the finally block does
				// not need to close anything because con is still null.
				throw conex;
			}
			while (i <= oncegetid) { //一次获取n次seq
				CallableStatement cstmt = con.prepareCall(psql);
				cstmt.setQueryTimeout(10);
				// pGetSeq takes the sequence name and returns four numbers: current value (2),
				// step (3), cache size (4) and return code (5); a nonzero code means failure.
				cstmt.setString(1,"tSeqAlarm");
				cstmt.registerOutParameter(2, Types.NUMERIC);
				cstmt.registerOutParameter(3, Types.NUMERIC);
				cstmt.registerOutParameter(4, Types.NUMERIC);
				cstmt.registerOutParameter(5, Types.NUMERIC);
				cstmt.execute();
				//从数据库获取数据
				int rt = cstmt.getInt(5); //rt是[返回码]
				if (rt != 0) {
						logger.warn("get alarmSeq fail!");
						return false;
				}
				int increment = cstmt.getInt(3); //递增步长
				int cache = cstmt.getInt(4); //每次的cache数目
				// The block starts just after the returned value and covers step × cache IDs.
				// Example: value 1000, step 1, cache 50 gives cur 1001 and end 1050.
				curAlarmId = cstmt.getLong(2) + 1;
				endAlarmId = curAlarmId + increment * cache - 1;
				cstmt.close();
				//把申请到的告警Id和终止告警Id写入Conf.txt文件
				ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
				ConfigTxt.getInstn().setEndAlarmId(endAlarmId);
				i++;
			}
			return true;
		}catch (SQLException sqlex){
			System.err.println("pgetAlarmSeq fail,请检查存储过程pGetSeq是否存在");
			//处理数据库异常
			WaitMoiCon.dealExecption(logger,java.lang.Thread.currentThread().getName(),
					"pgetAlarmSeq fail,请检查存储过程pGetSeq是否存在",EventType.DB_OTHER_EXCEPTION,sqlex);
			sqlex.printStackTrace();
			try {
				// The driver message is re-decoded as GB2312 for the log; if that charset is
				// unsupported, the raw message is logged.
				logger.error("pgetAlarmSeq fail:" + new String(sqlex.getMessage().getBytes(), "GB2312"));
			}catch (UnsupportedEncodingException e) {
				logger.error("pgetAlarmSeq fail:" + sqlex.getMessage());
			}
			return false;
		}catch (Exception e){
			logger.error("exception", e);
			e.printStackTrace();
			return false;
		}finally {
			// The connection is closed on every exit path, including the early false return when
			// the code is nonzero.
			if (con != null) {
				try {
					con.close();
				}catch (SQLException ex){ }
				con = null;
			}
		}
	}

	public static void pgetAlarmSeq() {
	      // Retries every 5 seconds with no limit, so the caller blocks until the database returns
	      // a block; this includes callers inside the synchronized getAlarmID.
	      while (!getAlarmSeq()) {
	        try {
	          Thread.sleep(5000);
	        }catch (Exception ee){}
	        System.err.println("再次调用pgetAlarmSeq获取告警ID");
	      }
	 }

	/**
	 * Get AlarmID
	 * Synchronized AlarmID Program
	 * 功能：获取告警Id
	 * @return long  返回修改后的curAlarmId
	 */

	public static synchronized long getAlarmID() {
		//当前告警流水号>终止流水号，重新pGetSeq
		if (curAlarmId >= endAlarmId) {
			logger.info("get alarm id from main database");
			pgetAlarmSeq();
		} else {
			curAlarmId++;
			//每间隔WRITE_INTERVAL=100就updateCurId一次
			if ((curAlarmId % WRITE_INTERVAL) == 0)
				ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
		}
		return curAlarmId;
	}

	/**
	 *功能：从PC单表插入到本地穿越进来的内存表中
	 * @param eventDeal 告警内存表的处理对象
	 * @param pc 告警结构
	 */
	public void insertPcToEventdeal(EventDeal eventDeal, ProblemCause pc) {
		if ((eventDeal == null) || (pc == null)) {
			return;
		}
		String Source_Nms_Name = "";
		// The alarm key, the MD5 of the MOI id and otherInfo are worked out here once, so
		// EventDeal can de-duplicate against later alarms using the same getAlarmKey rules.
		pc.setstate((byte) 0);
		DealAlarmObj dealAlarmObj = new DealAlarmObj();
		dealAlarmObj.setPc(pc);
		String srcSpecificProblems = pc.getspecificProblems();
		String nmsName = pc.getNmsname();
		if  (nmsName == null )
				nmsName = "";
		if (pc.getNMObjectInstance() != null) {
			String alarmKey = getAlarmKey(pc.getNMObjectInstance().toString(),pc.getproblemCause().getProbableCause(),srcSpecificProblems,nmsName);
			String otherInfo=getOtherInfoFromOriSpb(srcSpecificProblems);
			dealAlarmObj.setPcId( pc.getpcId());
			dealAlarmObj.setAlarmKey( alarmKey );
			dealAlarmObj.setMoiId(getMd5(pc.getNMObjectInstance().toString(),pc.getNmsname()));
			dealAlarmObj.setOtherInfo(otherInfo);
			eventDeal.InsertInToDealAlarm(dealAlarmObj);
		}
	}
	/**
	 *功能：从PC单表插入到本地穿越进来的内存表中
	 * @param rs 告警查询结果集
	 */
	public void insertPcToLocal(ResultSet rs) {
		NotifyEventListener ielsn = null;
		ProblemCause pc = new ProblemCause();
		String Source_Nms_Name = "";

		// Builds pc from the current row, so the caller must have moved rs onto a row.
		EventDeal.constructPc(rs, pc);

		try {
			Source_Nms_Name = pc.getNmsname();
			if (Source_Nms_Name == null)
				Source_Nms_Name = "";
			boolean isLoad = false;
			EventDeal defaulEventDeal = null;
			// Also records the default adapter's EventDeal during the same pass over the
			// listeners, for use in the fallback below.
			for (int j = 0; j < listenerList.size(); j++) {
				ielsn = (NotifyEventListener) listenerList.get(j);
				EventDeal eventDeal = ielsn.getEventdeal();
				eventDeal.getDealAlarmObjList();
				String emsName = ielsn.getAdapterName();
				if ((defaulAdapter != null) && defaulAdapter.equals(emsName))
					defaulEventDeal = eventDeal;
				if (emsName.equals(Source_Nms_Name)) {
					 isLoad = true;
					//把PC单表数据加入到系统内存列表中
					insertPcToEventdeal(eventDeal, pc);
				}
			}
			// The default adapter takes unmatched alarms. For the self-monitoring source name, it
			// takes them only when the object name has a /Thread= part naming a registered
			// adapter. Example: "host/Thread=ems1" gives adapter name "ems1".
			if ((isLoad == false) && (defaulEventDeal != null)) {
				//查看告警中心是死还是活
				if (Source_Nms_Name.equals("系统自身监控")) {
					String moiname = pc.getNMObjectInstance().toString();
					if (moiname.indexOf("/Thread=") > -1) {
						String aname = moiname.substring(moiname.indexOf("/Thread=") + "/Thread=".length(),
																						 moiname.length());
						Adapter adapter = AdapterManager.getAlarmAdapter(aname);
						if (adapter != null) {
							isLoad = true;
							insertPcToEventdeal(defaulEventDeal, pc);
							// Loading an open process alarm updates that adapter's last update
							// time. It also sets its process alarm to send a clear next and not a
							// new raise.
							adapter.setLastUpdateTime(pc.getOccurTime().getTime());
							//进程内存告警需要进行监控
							adapter.getProcessAlarm().setIsNeedSendClearAlarm(true);
							adapter.getProcessAlarm().setIsNeedSendNewAlarm(false);
						}
					}
				} else {
					isLoad = true;
					insertPcToEventdeal(defaulEventDeal, pc);
				}
			} else if ((isLoad == false) && (pc.getneType() == 3201)) {
				EventDeal eventDeal = ( (NotifyEventListener)listenerList.get(0)).getEventdeal();
				if (Source_Nms_Name != null && Source_Nms_Name.equals("系统自身监控")) {
					String moiname = pc.getNMObjectInstance().toString();
					if (moiname.indexOf("/Thread=") > -1) {
						String aname = moiname.substring(moiname.indexOf("/Thread=") + "/Thread=".length(),
						moiname.length());
						Adapter adapter = AdapterManager.getAlarmAdapter(aname);
						if (adapter != null) {
							isLoad = true;
							insertPcToEventdeal(eventDeal, pc);
							adapter.setLastUpdateTime(pc.getOccurTime().getTime());
							//进程内存告警需要进行监控
							adapter.getProcessAlarm().setIsNeedSendClearAlarm(true);
							adapter.getProcessAlarm().setIsNeedSendNewAlarm(false);
						}
					}
				} else {
					isLoad = true;
					insertPcToEventdeal(eventDeal, pc);
				}
			}

		}catch (Exception ex) {
			logger.error("insertPcToLocal fail",ex);
			System.err.println(ex);
		}
	}

	/**
		 * 初始化 向内存中加载PC表中的数据
		 * 功能：从PC单表加载告警到本地穿越进来的数据中(根据开始配置参数：/Agent/devtypes,/Agent/nmsnames)
		 */
	public void initLocalAlarm() {
		String devTypes = "";
		String nmsNames = "";
		String selectPcCondition=null;
		try {
			devTypes = xmlp.getProperty("/Agent/devtypes");
		  selectPcCondition = xmlp.getProperty("/Agent/selectPcCondition");
    }catch(Exception e) {
			logger.error("get devtypes fail,process exit:", e);
		}

		try {
			nmsNames = xmlp.getProperty("/Agent/nmsnames");
			if (nmsNames != null) {
        // Turns a list such as a,b into 'a','b' for the SQL IN clause, dropping the trailing
        // comma.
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
      }catch (Exception e) {
      	logger.error("get nmsnames fail,process exit:", e);
      }

			Statement inmsStmt = null;
			Connection inmsCon = null;
			try {
				String DRIVER = null;
				String URL = null;
				String user = null;
				String passwd = null;
				String pcAppType = xmlp.getProperty("/Agent/getPcFromAppType");
				if (appType == 1 || (pcAppType != null && pcAppType.equals("1"))) {
					DRIVER = xmlp.getProperty("/Database/Default/db_driver");
					URL = xmlp.getProperty("/Database/Default/db_url");
					user = xmlp.getProperty("/Database/Default/username");
					passwd = xmlp.getProperty("/Database/Default/password");

				} else if (appType == 2 || appType == 3) {
					DRIVER = xmlp.getProperty("/Database/User/db_driver");
					URL = xmlp.getProperty("/Database/User/db_url");
					user = xmlp.getProperty("/Database/User/username");
					passwd = xmlp.getProperty("/Database/User/password");
				}
				Class.forName(DRIVER);
				inmsCon = DriverManager.getConnection(URL, user, passwd);
				inmsStmt = inmsCon.createStatement();
				inmsStmt.setQueryTimeout(100);
				// Picks open alarms (State=1) whose severity is not 5, for the configured device
				// types plus 3201.
				String getPcSql = "select Pc_Id,Current_Alarm_Id,"
					+ "Event_Type,Ne_Type,nMocId,cMocSourceName,nMoiId,cMoiName,cMoiShortName,"
					+ "Probable_Cause,Specific_Problems,Perceived_Severity,Last_Update_Time,State,"
					+ "Discharged_Time,ManClear_Time,Acked,XcRelate_Id,IsAttention,"
					+ "IsOwned,Owned_By,Owned_Time,Tt_Id,Tt_State,Source_Nms_Name,AutoForward,"
					+ "Orig_Severity,Inms_Severity,dOccurDate,nSubTypeId,nRelateState,nCompressCount,"
					+ "bNotConfirm,dLastNotConfirmTime,dInsertTime,cClearPerson,nSmsState,nEmailState,nVoiceState,Other_Info"
					+ " from tPc where State=1 and Perceived_Severity<>5 and Ne_Type in ("
					+ devTypes + ",3201)";
				if (nmsNames != null && !nmsNames.equals("")) {
					// The name filter also lets in rows whose source is the literal 'null' or the
					// self-monitoring name, so the fallbacks in insertPcToLocal can place them.
					getPcSql = getPcSql + " and Source_Nms_Name in (" + nmsNames + ",'null','系统自身监控')";
				}
				// When the User database is used, the rows are limited to alarms listed in
				// NT_BASE_ALARM for the same device types.
				if ((appType == 2 || appType == 3) && (pcAppType == null || !pcAppType.equals("1")))
					getPcSql = getPcSql
					+ " and Pc_Id in (select PC_ID from NT_BASE_ALARM where DEV_TYPE in (" + devTypes +
					",3201)) ";
				// Any extra condition text from config is added after "and" without change.
				if (selectPcCondition!=null)
					getPcSql += " and "+ selectPcCondition;
				logger.info("getPcSql:" + getPcSql);
				//从库中获取告警
				ResultSet rs = inmsStmt.executeQuery(getPcSql);
				logger.info("executeQuery getPcSql end");
				while (rs.next()) {
					insertPcToLocal(rs);
				}
				rs.close();
				inmsStmt.close();
				inmsCon.close();
				//把对象设置为null，方便收
				rs = null;
				inmsStmt = null;
				inmsCon = null;
				logger.info("initLocalAlarm ok!");
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
				//处理数据库异常
				WaitMoiCon.dealExecption(logger, java.lang.Thread.currentThread().getName(), "数据库执行SQL异常",
																 EventType.DB_OTHER_EXCEPTION, sqlex);
				try {
					logger.error("initLocalAlarm fail:" + new String(sqlex.getMessage().getBytes(), "GB2312"));
				} catch (UnsupportedEncodingException e) {
					logger.error("initLocalAlarm fail:" + sqlex.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("exception", e);
			} finally {
				try {
					if (inmsStmt != null)
						inmsStmt.close();
				} catch (SQLException ex) { }
				try {
					if (inmsCon != null)
						inmsCon.close();
				} catch (SQLException ex) { }
			}
		}
/**
	 * 功能：从配置文件中加载Corba 上报告警模块的配置信息
	 */
	private void initCorbaNotif() {
		// A fresh list replaces any earlier one each time this runs.
		notifList = new LinkedList();
		File file = new File(configfile);
		Reader reader = null;
		Writer writer = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			//获取跟节点
			Element rootelement = doc.getRootElement();

			agentelement = rootelement.getChild("Visinotify");
	        List alist = agentelement.getChildren("notify");
	      	int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				//构造各上报服务器的线程类
				NotifyManage notifManage = new NotifyManage(aelement);
				notifList.add(notifManage);
			}
			//把配置文件重新写回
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

		}catch (FileNotFoundException fe) {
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
			}finally {
				try {
					if (reader != null)
						reader.close();
					if (writer != null)
						writer.close();
				}catch (Exception ex) {
					logger.error("", ex);
				}
			}
		}
	/**
	 * One DealInmsAlarm per <Inms> child of <InmsThread>, each sharing listenerList; they are only
	 * built here and started by startDynDataHandle.
	 */
	private void initInmsThread() {
		inmsThreadList = new LinkedList();
		DealInmsAlarm dealInmsAlarm;
		File file = new File(configfile);
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			//获取跟节点
			Element rootelement = doc.getRootElement();

			agentelement = rootelement.getChild("InmsThread");
	        List alist = agentelement.getChildren("Inms");
	      	int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				//构造处理穿越线程类
				dealInmsAlarm= new DealInmsAlarm(listenerList, aelement);
				inmsThreadList.add(dealInmsAlarm);
			}
		}catch (FileNotFoundException fe) {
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
		}finally {
			try {
				reader.close();
			}catch (Exception ex) {
				logger.error("", ex);
			}
		}
	    }
	/**
	 * One DealUSerAlarm per <User> child of <UserThread>, each sharing listenerList; started later
	 * via startDealAlarm.
	 */
	private void initUserThread() {
		vipThreadList = new LinkedList();
		DealUSerAlarm dealUserAlarm;
		File file = new File(configfile);
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			//获取跟节点
			Element rootelement = doc.getRootElement();

			agentelement = rootelement.getChild("UserThread");
	        List alist = agentelement.getChildren("User");
	      	int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				//构造处理用户线程类
				dealUserAlarm= new DealUSerAlarm(listenerList, aelement);
				vipThreadList.add(dealUserAlarm);
			}
		}catch (FileNotFoundException fe) {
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
		}finally {
			try {
				reader.close();
			}catch (Exception ex) {
				logger.error("", ex);
			}
		}
    }
  /**
   * Reads the same <UserThread>/<User> elements as initUserThread, but builds one
   * DealMutiDomainAlarm per element.
   */
  private void initMutiDomainThread() {
		mutiDomainThreadList = new LinkedList();
		DealMutiDomainAlarm dealMAlarm;
		File file = new File(configfile);
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			//获取跟节点
			Element rootelement = doc.getRootElement();

			agentelement = rootelement.getChild("UserThread");
	        List alist = agentelement.getChildren("User");
	      	int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				//构造多域告警处理线程类
				dealMAlarm= new DealMutiDomainAlarm(listenerList, aelement);
        mutiDomainThreadList.add(dealMAlarm);
			}
		}catch (FileNotFoundException fe) {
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
		}finally {
			try {
				reader.close();
			}catch (Exception ex) {
				logger.error("", ex);
			}
		}
  }
    /**
     * Uses adbsync, so it must run after Almdbsync is built, as startDynDataHandle does.
     */
    private void initManClear_RealteThread() {
		//构造处理手工清除线程类
		dealManClear_Relate = new DealManClear_Relate(ruleMap, manClearPcList, adbsync);
	}

	/**
	 * One DealAlarm per <Deal> child of <DealThread>, each given the shared listenerList; the list
	 * is built before any thread starts.
	 */
	private void initDealThread() {
		DealAlarm dealAlarm;
		dealThreadList = new LinkedList();
		File file = new File(configfile);
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "GB2312");
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			//获取跟节点
			Element rootelement = doc.getRootElement();
			agentelement = rootelement.getChild("DealThread");
	        List alist = agentelement.getChildren("Deal");
	        List blist = rootelement.getChildren("UserThread");
	        blist.size();
	      	int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = (Element) alist.get(i);
				//构造告警处理线程类
				dealAlarm = new DealAlarm(listenerList, aelement);
				dealThreadList.add(dealAlarm);
			}
		}catch (FileNotFoundException fe) {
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
		}finally {
			try {
				reader.close();
			}catch (Exception ex) {
				logger.error("", ex);
			}
		}
    }

	/** 连接到corba名字服务
	 * @return boolean
	 * @功能 连接到corba名字服务
	 */
	private boolean initConnectCorbaServ() {
    try {
      	String agentPoaName = agentelement.getChildTextTrim("agentname");

		  ORB orb = ORBComm.getORB();

		  POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

		  org.omg.CORBA.Object rootObj = null;
		  String url = xmlp.getProperty("/Nameserv/corbaloc");
		  File file = new File("ns.ior");
		  if(file.exists()){
			  logger.info("get name service from IOR mode:");
			  FileReader fr = new FileReader(file);
			  BufferedReader br = new BufferedReader(fr);
			  String ns;
			  try {
				  ns = br.readLine();
			  } finally {
				  br.close();
			  }
			  logger.info(ns);
			  rootObj = orb.string_to_object(ns);
			}
		  else{
			  if(url==null){
				  logger.error("initCorba ERROR: Cannot get name service!");
				  return false;
				  }
			  logger.info("get name service from corbaloc mode:");
			  logger.info("URL:"+url);
			  rootObj = orb.string_to_object(url);
			}
        NamingContextExt root = NamingContextExtHelper.narrow(rootObj);
        // A TRANSIENT lifespan policy ties the child POA's object references to this process run;
        // the POA is named after the agent with a "_poa" suffix.
        Policy[] policies = {rootPOA.create_lifespan_policy(LifespanPolicyValue.TRANSIENT)};
        POA myPOA = rootPOA.create_POA(agentPoaName + "_poa", rootPOA.the_POAManager(),policies);

       SyncAgentImpl syncAgentServant = new SyncAgentImpl();
       agentPoaName.getBytes();
       POAManager poa_manager = rootPOA.the_POAManager();
       // SyncOrb receives the ORB, POA, manager and servant; activation is left to that class.
       new SyncOrb(orb,myPOA,poa_manager,syncAgentServant,agentPoaName);
       if (root._non_existent()) {
        	logger.info("root name is not exist!");
       }
			 logger.info("agentName="+agentPoaName);
        // rebind replaces any binding already held under the agent name, so a restarted agent
        // takes over its entry.
        root.rebind(root.to_name(agentPoaName),myPOA.servant_to_reference(syncAgentServant));
        logger.info(myPOA.servant_to_reference(syncAgentServant)+" is ready.");
        logger.info("name="+syncAgentServant.toString());
        return true;

       }catch (Exception ex) {
          logger.error("初始化连接Corba服务失败：", ex);
          return false;
        }

	  }
    /**
     * Reads the <Agent> section of the config and creates one EventSource per enabled adapter.
     * Each is also registered with AdapterManager when it has a name and a known type.
     */
    public void initAgent() {
    	File file = new File(configfile);
        int n;
    	Reader reader = null;
        try {
        	reader = new InputStreamReader(new FileInputStream(file), "GB2312");
        	SAXBuilder builder = new SAXBuilder();

        	Document doc = builder.build(reader);

            //getting root
         	Element rootelement = doc.getRootElement();
         	agentelement = rootelement.getChild("Agent");

         	List alist = agentelement.getChildren("Adapter");
 			if(nmalist!=null)
 				nmalist.clear();
 			nmalist = new LinkedList();
         	n = alist.size();
         	logger.info("adapter list length = " + n);
         	System.err.println("adapter list length = " + n);

         	Adapter adapter;
         	for (int i = 0; i < n; i++) {
         		Element aelement = (Element) alist.get(i);

         		// 判断下适配器标志,如果是true,表示使用该适配器
         		if (false == "true".equals(aelement.getAttributeValue("enabled"))) {
         			continue;
         }

				Attribute attr = aelement.getAttribute("javaClass");
				if (attr != null) {
					// Adapters without a javaClass attribute are skipped entirely. The class must
					// have a no-argument constructor and implement EventSource, or the exception
					// ends the whole loop.
					EventSource nmadapter = (EventSource) Class.forName(attr.getValue()).newInstance();

					nmadapter.initHandle(aelement);
					nmalist.add(nmadapter);
					// The count logged is the element's position in the config, which includes
					// disabled entries.
					logger.info("initHandle:" + (i + 1) + "Adapter");
		        	System.err.println("initHandle:" + (i + 1) + "Adapter");
		    	String name = aelement.getAttributeValue("name");
		    	int type = AdapterType.getTypeCode(aelement.getAttributeValue("type"));
		    	String devTypes=aelement.getAttributeValue("devtypes");
		    	// The monitor threshold defaults to 60 when the attribute is missing; a
		    	// non-numeric value throws and stops loading the rest.
		    	int threshold=60;
					if(aelement.getAttributeValue("threshold")!= null)
		    		threshold=Integer.parseInt(aelement.getAttributeValue("threshold"));
					if ((name !=null)&&(type!=0)) {
						adapter=new Adapter(name,threshold);
						adapter.setDevTypes(devTypes);
						adapter.setAdapterType(type);
						AdapterManager.addAdapter(adapter);
						//如果是同步适配器(类型3)，需要把EventSource 同步给Adapter
						if(type==3)
							adapter.setSynAdapter((SynAlarmInterface)nmadapter);
					}
				}
			}
		}catch (FileNotFoundException fe) {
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
		}finally {
			try {
				reader.close();
			}catch (Exception ex) {
				logger.error("", ex);
			}
		}
   }
  /**
   * Wires and starts everything. It builds listeners, picks the default, loads open alarms for
   * appTypes 1 to 3, builds the thread groups for this appType and starts them, and starts the
   * adapters last. Type 1 gets pass-through threads, type 2 user threads, type 3 both, and types 4
   * and 5 multi-domain threads. Manual-clear handling runs for types 1 to 3 only.
   */
  public void startDynDataHandle() {
    	int i;
    	if ( listenerList != null ) {
    		listenerList.clear();
		}
    	listenerList = new LinkedList();

    	NotifyEventListener ielsn = null;
    	NotifyEventListener defualListener=null;
    	EventSource est;
    	String adpterName;
    	boolean isExist;

    	if( nmalist != null ){
    	for ( i = 0; i < nmalist.size(); i++){
	    	 isExist=false;
	    	 est = (EventSource)nmalist.get(i);
	    	 adpterName=est.name();
		    // Listeners are keyed by adapter name: a second adapter with the same name gets the
		    // existing listener, so both feed one EventDeal.
		    for(int j=0;j<listenerList.size();j++)
			{
				ielsn=(NotifyEventListener)listenerList.get(j);
				//如果存在该适配器名称，就共享监听器
				if(ielsn.getAdapterName().equals(adpterName))
				{
					est.setEventListener(ielsn);
					isExist=true;
					break;
				}
			}
			if(!isExist)
			{
				ielsn=new NotifyEventListener(adpterName);
				est.setEventListener(ielsn);
				listenerList.add(ielsn);
			}
			if(defaulAdapter!=null&&adpterName.equals(defaulAdapter))
				defualListener=ielsn;
      	}
    	}
    	//如果适配器名称存在，则优先使用该适配器为默认的适配器，否则用列表中第一个为默认适配器
    	if(defualListener!=null){
    		// The listener of the configured default adapter is used when present; otherwise the
    		// first listener, which needs at least one adapter to have been loaded.
    		adapterManager = new AdapterManager(defualListener);
    	}
    	else  adapterManager=new AdapterManager((NotifyEventListener)listenerList.get(0));
    	for(int j=0;j<listenerList.size();j++)
		{
			ielsn=(NotifyEventListener)listenerList.get(j);
			// Every listener shares the one AdapterManager.
			ielsn.setAdapterManager(adapterManager);
		}

      // 加载本地数据库告警
      //单域AGENT才加载告警到内存列表中
      if ((appType == 1) || (appType == 2) || (appType == 3))
    		initLocalAlarm();

		//初始化处理线程
		initDealThread();
	    // 构造上报线程corba
	   	initCorbaNotif();

	   	// 构造穿越线程
	   	if ((appType == 1) || (appType == 3)) {
	   		logger.info("start initInmsThread...");
	   		initInmsThread();
	   		logger.info("end initInmsThread");
	  	} else {
	   		logger.info("needn't initInmsThread! appType=" + appType);
		}
		// 构造vip用户线程
	   	if ((appType == 2) || (appType == 3)) {
	   	 	logger.info("start initUserThread...");
	    	initUserThread();
	    	logger.info("end initUserThread");
	  	} else {
	  	 	logger.info("needn't initUserThread! appType=" + appType);
	  	}
      //启动多域用户进程
      if((appType == 4) || (appType == 5)){
          logger.info("start initMutiDomainThread...");
          initMutiDomainThread();
          logger.info("end initMutiDomainThread");
        }
	   	adapterManager.start();
		//构造告警数据库同步操作线程类
    	if ((appType==1)||(appType==2)||(appType==3))
    		adbsync = new Almdbsync(ruleMap,manClearPcList);
		// 构造处理手工清除线程

		if ((appType == 1) || (appType == 2) || (appType == 3))
			initManClear_RealteThread();

	    // 开始处理"手工清除"和"由告警A变成告警B"的线程
	    //启动多域用户不处理清除和关联
	    if ((appType == 1) || (appType == 2) || (appType == 3)){
	    	dealManClear_Relate.start();
			logger.info("Start DealManClear_Relate thread!");
	    }else
			logger.info("Not start DealManClear_Relate thread!");

		//初始化Jms配置信息
		JmsLogger.init();

		//启动各个处理线程
		int len = dealThreadList.size();
		int loop = 0;
		for (loop = 0; loop < len; loop++) {
			DealAlarm dealAlarm = (DealAlarm) dealThreadList.get(loop);
			dealAlarm.start();
		}

		//启动穿越处理线程
		 if ((appType == 1) || (appType == 3)) {
			 len = inmsThreadList.size();
			 for (loop = 0; loop < len; loop++) {
				 DealInmsAlarm dealInmsAlarm = (DealInmsAlarm) inmsThreadList.get(loop);
				 dealInmsAlarm.start();
			 }
		 }

		 //启动用户处理线程
		 if ((appType == 2) || (appType == 3)) {
			 len = vipThreadList.size();
			 for (loop = 0; loop < len; loop++) {
				 DealUSerAlarm dealUSerAlarm = (DealUSerAlarm) vipThreadList.get(loop);
				 dealUSerAlarm.startDealAlarm();
			 }
		 }

      if ((appType == 4) || (appType == 5)){
          for( i=0;i<mutiDomainThreadList.size();i++){
            DealMutiDomainAlarm dealMAlarm = (DealMutiDomainAlarm) mutiDomainThreadList.get(i);
            dealMAlarm.start();
          }
      }

		 // 启动告警上报处理线程
	    if (notifList!=null){
		    for(i=0;i<notifList.size();i++){
		    	// One channel-check thread per NotifyManage from initCorbaNotif, for every
		    	// appType.
		    	CheckEventChannelThread checkChannel=new CheckEventChannelThread((NotifyManage)notifList.get(i));
		    	checkChannel.start();
		   }
	    }


	    //初始化并运行告警网管轮询线程
	    alarmListMonitor = new AlarmListMonitor();
	    alarmListMonitor.start();

	    // 启动所有的适配器
	    if( nmalist != null ){
		    // Adapters start last, after every consumer thread is running, so their first events
		    // have somewhere to go.
		    for(i=0;i<nmalist.size();i++){
			    est = (EventSource)nmalist.get(i);
		  	    est.startHandle();
		  	    logger.info("start "+(i+1)+" "+est.getClass().getName()+" ok!");
		  }
	    }
	    logger.info("LEAVE startDynDataHandle");
   }

     /**
     * 功能:获取moname的md5值
     * @param moiName  告警key值
     * @param emsName 网管名称
     * @return 网管名称+告警key值的md5值
     */

  	public static String getMd5(String moiName ,String emsName) {
  	    StringBuffer buf = new StringBuffer("");
  	    buf.append( moiName );
          if(isIncludeEms2Md5)
  	        buf.append( emsName );
  	    return Md5.getMD5( buf.toString( ) );
  	}
    /**
     * @功能 获取告警key值,生成Corba告警消息,从系统内存和数据库插入去重时用
     * @param            moiName 告警对应的网元
     * @param            probableCause
     * @param          srcSpecificProblems 告警描述
     * @param            emsName
     * @return            告警key值
     */

    //增加网管名称
    public static String getAlarmKey(String moiName,int probableCause,String srcSpecificProblems,String emsName) {
        String otherInfo=getOtherInfoFromOriSpb(srcSpecificProblems);
        String specificProblems=getSPbFromOriSpb(srcSpecificProblems);
        String emsSn=getEmsSn(otherInfo);
        StringBuffer alarmKeyBuff;
        if((emsSn==null)||(emsSn.trim().equals("")) ||(emsSn.equalsIgnoreCase("null"))){
          alarmKeyBuff=new StringBuffer(moiName);
          alarmKeyBuff.append(probableCause);
          alarmKeyBuff.append(specificProblems);
          // When no @#~BEGIN marker exists, otherInfo is the literal "null", which becomes part of
          // the key text.
          alarmKeyBuff.append(otherInfo);
        }
        else{
          alarmKeyBuff=new StringBuffer(emsSn);
        }
        return getMd5(alarmKeyBuff.toString(),emsName);
	 }


  /**
  * @功能 获取告警中的ems系统中的流水号
  *
  * @param otherInfo
  * @return String
  */

  public  static String getEmsSn(String otherInfo){
  	String emsSn = "";
		//制定ems流水号在从备注得起始和结束位置
		final String EMSSNA = "@#EMSSNA";
		final String EMSSNZ = "@#EMSSNZ";
		if ((otherInfo!=null)&&(otherInfo.indexOf(EMSSNA) >= 0 &&
				otherInfo.indexOf(EMSSNZ) >= 0 &&
				otherInfo.indexOf(EMSSNA) < otherInfo.indexOf(EMSSNZ)
			)) {
			emsSn = otherInfo.substring(otherInfo.indexOf(EMSSNA) + EMSSNA.length(),
																	otherInfo.indexOf(EMSSNZ));
		}
  	return emsSn;
  }


  /**
  * @功能 判断这条告警是否有流水号
  *
  * @param otherInfo
  * @return boolean
  */

  public  static boolean isEmsSn(String otherInfo){
  	boolean result=false;
  	String emsSn="";
		emsSn=getEmsSn(otherInfo);
		// Blank text and the string "null" in any case count as no serial number, as in
		// getAlarmKey.
		if((emsSn!=null)&&(!emsSn.trim().equals(""))&&(!emsSn.equalsIgnoreCase("null"))){
			result=true;
		}
  	return result;
  }

  /**
  * @功能 把告警原始specific problems按"@#~BEGIN开始的上报其它信息去掉,得到真正的specific problems
  *
  * @param oriSpb 告警原始specific problems
  * @return String
  */
  public static String getSPbFromOriSpb(String oriSpb){
    int otherBeginPos = oriSpb.indexOf(OTHERBEGIN);
    if(otherBeginPos==-1)
      return oriSpb;
    return oriSpb.substring(0,otherBeginPos);
  }
  /**
  * @功能 获取OtherInfo
  *
  * @return String
  */
  public static String getOtherInfoFromOriSpb(String oriSpb){
    int otherBeginPos = oriSpb.indexOf(OTHERBEGIN);
    if(otherBeginPos==-1)
      return "null";
    return oriSpb.substring(otherBeginPos+OTHERBEGIN.length());
  }

  //判断是否有warning,如果是连接异常,则返回true
  public static boolean checkForWarning(SQLWarning warn) throws SQLException {
    boolean rc = false;

    // 如果有警告信息,则循环检查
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
     * 取监听器列表
     */
    public static List getListenerList(){
      // Returns the live static list, which startDynDataHandle clears and replaces on each call.
      return listenerList;
    }
    public static void setListenerList(List listenerList){
    }

   public List getNotifList(){
      return notifList;
  }


    public  void setNotifList(List notifList){
      // notifList is static, so this replaces the list for every instance and for the static
      // accessor.
      this.notifList=notifList;
   }
   /**
    * 获取处理手工清除关联(tForceClearRelate表中)的规则列表.
    */
   public static HashMap getRuleMap() {
          return ruleMap;
   }
   public void setRuleMap(HashMap ruleMap) {
          // ruleMap is static; replacing it does not update the map already passed to Almdbsync
          // and DealManClear_Relate.
          this.ruleMap = ruleMap;
   }

    /**
    * 获取手工清除的告警列表.
    */
   public static List getManClearPcList() {
          return manClearPcList;
   }


   public List getNmalist(){
   	  return nmalist;
   }
   public List getInmsThreadList(){
   	  return inmsThreadList;
   }
   public List getDealThreadList(){
   	  return dealThreadList;
   }
   public List getVipThreadList(){
   	  return vipThreadList;
   }

    public  void setManClearPcList(List manClearPcList){
          // Static field: the new list is not seen by Almdbsync or DealManClear_Relate, which keep
          // the list they were built with.
          this.manClearPcList = manClearPcList;
   }

    public static String getDomainId() {
        return domainid;
    }

	// 简易告警对象
	public static List getAllCurPc() {
		List pcList = new ArrayList();

		int i = 0;
		while (listenerList != null && i < listenerList.size()) {
			NotifyEventListener listener = (NotifyEventListener) listenerList.get(i);
			List dealAlarmObjList = listener.getEventdeal().getDealAlarmObjList();
			// 对该listener对象的内存表加锁
			synchronized (dealAlarmObjList) {
				Iterator it = dealAlarmObjList.iterator();
				while (it.hasNext()) {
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
					pc.setlastUpdateTime( (Date) curPc.getlastUpdateTime().clone());
					pc.setOccurTime( (Date) curPc.getOccurTime().clone());
					pcList.add(pc);
				}
				i++;
			}
		}
		return pcList;
	}
	/**
	 *功能：初始化WaitMoi的监控对象列表
	 *
	 */
	protected void initWaitMoi() {
		WaitMoiManager.addContainer(this, "listenerList", "列表", listenerList);
		WaitMoiManager.addContainer(this, "notifList", "列表", notifList);
		WaitMoiManager.addContainer(this, "manClearPcList", "列表", manClearPcList);
		WaitMoiManager.addContainer(this, "nmalist", "列表", nmalist);
		WaitMoiManager.addContainer(this, "inmsThreadList", "列表", inmsThreadList);
		WaitMoiManager.addContainer(this, "dealThreadList", "列表", dealThreadList);
		WaitMoiManager.addContainer(this, "vipThreadList", "列表", vipThreadList);
		WaitMoiManager.addContainer(this, "ruleMap", "哈希表", ruleMap);
	}
	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		// Removes the same eight registrations that initWaitMoi adds, using the same names and
		// labels.
		super.finalize();
		WaitMoiManager.removeContainer(this, "listenerList", "列表");
		WaitMoiManager.removeContainer(this, "notifList", "列表");
		WaitMoiManager.removeContainer(this, "manClearPcList", "列表");
		WaitMoiManager.removeContainer(this, "nmalist", "列表");
		WaitMoiManager.removeContainer(this, "inmsThreadList", "列表");
		WaitMoiManager.removeContainer(this, "dealThreadList", "列表");
		WaitMoiManager.removeContainer(this, "vipThreadList", "列表");
		WaitMoiManager.removeContainer(this, "ruleMap", "哈希表");
	}

}
