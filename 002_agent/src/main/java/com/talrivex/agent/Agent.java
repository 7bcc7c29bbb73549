/*
 * Boots and runs the alarm agent as a singleton. main starts monitoring, checks the XML config and
 * creates the instance, whose constructor reserves a block of alarm IDs. It then calls initAgent,
 * which builds the event sources from the config, and then startDynDataHandle, which wires
 * listeners, syncs current alarms and starts every worker thread. initAgent must run first,
 * because startDynDataHandle attaches listeners only to the sources in nmalist. Alarm IDs are
 * handed out from the range curAlarmId..endAlarmId. The range comes from a stored procedure or a
 * socket request, and progress is persisted through ConfigTxt. Synced current alarms are routed
 * into each listener's EventDeal by matching the alarm's source EMS name against the adapter name.
 */
package com.talrivex.agent;

import com.catt.event.AlarmAdapterEventCause;
import com.catt.sysself.waitmonitor.WaitMonitor;
import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.ConfigTxt;
import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.adapter.common.conf.DatabaseConfig;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.adapter.common.db.DBOP;
import com.talrivex.adapter.database.jms.JmsLogger;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.adapter.database.monitor.EventManager;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.deal.DealAlarm;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.alarm.send.DealUserAlarm;
import com.talrivex.agent.alarm.send.mutidomain.DealMutiDomainAlarm;
import com.talrivex.agent.check.ConfigCheck;
import com.talrivex.agent.common.Adapter;
import com.talrivex.agent.common.AdapterType;
import com.talrivex.agent.common.AlarmIdentity;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.config.MonitorConfig;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.monitor.CacheMonitor;
import com.talrivex.agent.monitor.DelayMonitor;
import com.talrivex.agent.monitor.SocketMonitor;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.ProtocolDeal;
import com.talrivex.agent.statistic.OTAlarmStatistic;
import com.talrivex.agent.sync.SyncDomainid;
import com.talrivex.agent.sync.SyncNeMap;
import com.talrivex.agent.sync.rule.SyncRelateRule;
import com.talrivex.common.EventSource;
import com.talrivex.common.SynAlarmInterface;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.datakeeper.DataKeeperThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

public class Agent
{
	
	/**
	 * Three log channels. amnlog takes general startup and ID messages, saclog mostly
	 * current-alarm sync messages, and snmlog the progress of the NE-map sync.
	 */
	private static Logger amnlog=LogsMgr.AMN_LOG;
	private static Logger saclog=LogsMgr.SAC_LOG;
	private static Logger snmlog=LogsMgr.SNM_LOG;
	
	/**
	 * Event sources built by initAgent from each enabled Adapter element that has a javaClass.
	 * startDynDataHandle attaches listeners to them and starts them last.
	 */
	private LinkedList<EventSource> nmalist=null;
	
	/**
	 * Holds one NotifyEventListener per distinct adapter name. It stays null until
	 * startDynDataHandle runs, and insertPcToLocal depends on it being filled.
	 */
	private List<NotifyEventListener> listenerList=null;
	
	/**
	 * The last alarm ID handed out. endAlarmId below is the inclusive last ID of the current
	 * reserved block.
	 */
	private long curAlarmId=0;
	private long endAlarmId=0;
	/**
	 * IDs are persisted only when they are multiples of 100, so up to 99 issued IDs may be missing
	 * from the file. At startup the stored value is therefore advanced by 100, so those IDs are
	 * not issued twice.
	 */
	private final int WRITE_INTERVAL=100;
    /**
     * The number of pGetSeq calls made per getAlarmSeq. Each call overwrites both bounds, so only
     * the range from the last call is used.
     */
    private int oncegetid=1;

	
	/**
	 * Scratch field shared by the init methods. After any of them runs, it holds the XML section
	 * that method looked up.
	 */
	private Element agentelement = null;
	
	/**
	 * Built by initDealThread and started in startDynDataHandle for every appType.
	 */
	private List<DealAlarm> dealThreadList=null;

	/**
	 * vipThreadList is filled only for appType 2 or 3, and mutiDomainThreadList only for appType
	 * 4. In any other case they stay null.
	 */
	private List<DealUserAlarm> vipThreadList=null;
	private List<DealMutiDomainAlarm> mutiDomainThreadList=null;
	
	/**
	 * Created in startDynDataHandle around the default listener, or the first listener when no
	 * default matches. The same instance is given to every listener.
	 */
	private AdapterManager adapterManager = null;
	
	/**
	 * 数据域集合
	 */
	private Set<String> domainidSet=new HashSet<String>();
	
	
	/**
	 * Replaced in the constructor by the configured value. Values 1 to 4 decide which thread
	 * groups startDynDataHandle builds and starts.
	 */
	private int appType=2;

	/**
	 * Adapter name whose EventDeal receives synced alarms whose source EMS name matches no
	 * listener.
	 */
	public String defaulAdapter=null;
	
	/**
	 * Must not return until a usable alarm ID block exists, because getAlarmSeqSection retries
	 * without limit. The domain set always gets the configured domainid, and also every entry of
	 * the comma-separated domain list when automatic domain detection is on.
	 */
	private Agent()
	{
		appType=Integer.parseInt(AgentConfig.getInstn().getAppType());
		defaulAdapter=AgentConfig.getInstn().getDefaulAdapter();
		addDomainidSet(AgentConfig.getInstn().getDomainid());
		if(AgentConfig.getInstn().isAutoDistingDomain())
		{
			String[] domainids=AgentConfig.getInstn().getDomainidset().split(",");
			for(String di:domainids)
			{
				// Entries are trimmed, and addDomainidSet drops empty ones. For example, "A, ,B"
				// adds A and B.
				addDomainidSet(di.trim());
			}
		}
		amnlog.info("当前数据域集："+getDomainidSet());
		if(AgentConfig.getInstn().isGetAlarmIdAtStart())
		{
			amnlog.info("getAlarmIdAtStart:true");
			getAlarmSeqSection();
		}
		else
		{
			amnlog.info("getAlarmIdAtStart:false");
		    curAlarmId=ConfigTxt.getInstn().getCurAlarmId();
	    	endAlarmId=ConfigTxt.getInstn().getEndAlarmId();
	    	// A negative stored value means no usable ID is stored. Example: stored cur=1200 and
	    	// end=2000 gives 1300 <= 2000, so cur becomes 1300 and is written back. Stored
	    	// cur=1950 gives 2050 > 2000, so a fresh block is fetched instead.
	    	if(curAlarmId<0||((curAlarmId+ WRITE_INTERVAL)>endAlarmId))
	    	{
	    		getAlarmSeqSection();
	    	}
	    	else
	    	{
	        	curAlarmId=curAlarmId+WRITE_INTERVAL;
		    	ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
	    	}
		}

    	amnlog.info("current alarmid="+curAlarmId);
    	// Registers the four list fields with WaitMoiManager. At this point they have not been
    	// built yet.
    	initWaitMoi();
	}

	/**
	 * volatile together with the second null check inside the lock ensures that only one instance
	 * is built. It also ensures other threads see that instance fully constructed.
	 */
	private static volatile Agent instance = null;
	  public static Agent getInstn()
	  {
		    if (instance == null)
		    {
		      synchronized (Agent.class) {
		        if (instance == null) {
		          instance = new Agent();
		        }
		      }
		    }
		    return instance;
	  }
  
    
	/**
	 * Synchronized so that concurrent callers never get the same ID. When the block is used up,
	 * the new block's curAlarmId is returned without an increment, because it already is the first
	 * unused value. Example: cur=1499 and end=1500 returns 1500. The next call sees 1500 >= 1500,
	 * fetches a new block and returns, say, 1501.
	 */
	public synchronized long getAlarmID()
	{
		if(curAlarmId >= endAlarmId)
		{
			//从主库获取
			amnlog.info("get alarm id from main database/socket");
			getAlarmSeqSection();
		}
		else
		{
			curAlarmId++;
			// 间隔100更新一次
		    if(curAlarmId%WRITE_INTERVAL==0)
		    {
		    	ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
		    }
		}
	    return curAlarmId;
	}

	
	/**
	 * Loops until one attempt succeeds, sleeping 5 seconds between failures. Callers, including
	 * getAlarmID while it holds the instance lock, block for the whole time. The source, socket or
	 * stored procedure, is read from the config again on every attempt.
	 */
	public void getAlarmSeqSection()
	{
    	while(true)
    	{
    		if(AgentConfig.getInstn().isGetAlarmIdFromSocket())
    		{
        		if(false != getAlarmSeqFromSocket())
        		{
        			break;
        		}
        		else
        		{
					System.err.println("从Socket获取告警PC_ID失败，5秒后重试...");
        		}
    		}
    		else //默认调用后台库存储过程获取
    		{
        		if(false != getAlarmSeq())
        		{
        			break;
        		}
        		else
        		{
					System.err.println("调用后台库存储过程 pGetSeq 获取告警PC_ID失败，5秒后重试...");
        		}
    		}
    		
			try
			{
				Thread.sleep(5000);
			}
			catch(Exception e)
			{
				amnlog.error("线程休眠异常",e);
			}
    	}
	}
	
                              
	/**
	 * Calls pGetSeq for T_SEQ_ALARM. Out parameter 2 is the current sequence value, 3 the
	 * increment, 4 the cache size, and 5 a return code where nonzero means failure. The block
	 * starts one past the returned value and holds increment*cache IDs.
	 */
	@Deprecated
	public boolean getAlarmSeq()
	{
        Connection con=DBOP.getInstn().getAimDBConn();
        String psql = "{call pGetSeq(?,?,?,?,?)}";
        try
        {
        	for(int i=1;i<=oncegetid;i++)
        	{
                CallableStatement cstmt = con.prepareCall(psql);
                cstmt.setQueryTimeout(10);
                cstmt.setString(1,"T_SEQ_ALARM");
                cstmt.registerOutParameter(2, Types.NUMERIC);
                cstmt.registerOutParameter(3, Types.NUMERIC);
                cstmt.registerOutParameter(4, Types.NUMERIC);
                cstmt.registerOutParameter(5, Types.NUMERIC);

                cstmt.execute();
                int rt= cstmt.getInt(5);
                // On a nonzero code both bounds stay unchanged and the caller retries.
                if(rt!=0)
                { 
                	amnlog.warn("调用存储过程pGetSeq失败！");
        			return false;
                }
                 int increment=cstmt.getInt(3);
                 int cache=cstmt.getInt(4);

                curAlarmId = cstmt.getLong(2)+1;
                // Example: value 1000, increment 1 and cache 500 give cur=1001 and end=1500, a
                // block of 500 IDs.
                endAlarmId = curAlarmId+(increment*cache)-1;
                cstmt.close();
          
                ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
                ConfigTxt.getInstn().setEndAlarmId(endAlarmId);

        	}
        }
        catch (SQLException sqlex){ 
        	amnlog.error("从后台获取告警ID失败,请检查存储过程pGetSeq是否存在.",sqlex);
        	System.err.println("从后台获取告警ID失败,请检查存储过程pGetSeq是否存在:"+sqlex.getMessage());
			return false;
        }catch (Exception e){
        	amnlog.error("从后台获取告警ID失败,请检查存储过程pGetSeq是否存在",e);
        	System.err.println("从后台获取告警ID失败,请检查存储过程pGetSeq是否存在:"+e.getMessage());
			return false;
        }finally{
            // The connection is released on both the success path and the failure path.
            DBOP.getInstn().close(con);
        }
        return true;
    }		
	
	
	/**
	 * Asks the server for the configured number of IDs. The reply is read as [start, increment,
	 * cache], and returns false when there is no reply or it cannot be parsed, so that
	 * getAlarmSeqSection retries.
	 */
	public boolean getAlarmSeqFromSocket()
	{
		boolean isSucc=true;
		
    	String eachGetNum=AgentConfig.getInstn().getGetAlarmIdNum();
    	
		SocketInterfaceWrap sif=SocketInterfaceWrap.getDefaultTempSocketIf();

		String[] alarmIdParams=sif.getAlarmId(ProtocolDeal.getAlarmSeqXML(eachGetNum),"GetAlarmPcID");
		// The temporary socket is closed right after the single request, before the reply is
		// parsed.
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

		        // Unlike the stored-procedure path, start is used as the first ID without adding
		        // one. Example: start=5000, increment=1 and cache=100 give the range 5000..5099.
		        endAlarmId = curAlarmId+(increment*cache)-1;
		
		        ConfigTxt.getInstn().setCurAlarmId(curAlarmId);
		        ConfigTxt.getInstn().setEndAlarmId(endAlarmId);
			}
			catch(Exception e)
			{
				amnlog.error("从Socket获取告警ID失败",e);
				System.err.println("从Socket获取告警ID失败："+e.getMessage());
				isSucc=false;
			}
		}
		return isSucc;
	}	
	
	
	/**
	 * Keeps asking until a non-null list arrives, so it never returns null. Each timeout reports a
	 * SYNC_ALARM_FAILED event and waits 30 seconds. initLocalAlarmFromSocket clears that event
	 * again after a non-empty sync.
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
			
			saclog.warn("从Socket后台同步["+ems+"]告警超时...30秒后重新同步.");
			//告警	
			EventManager.getInstn().reportEvent("适配", 
					"alarm_adapter", new Exception("Sync Rule Timeout At Send Cmd: 同步"+ems+"告警超时"), 
					AlarmAdapterEventCause.SYNC_ALARM_FAILED);
						
			try
			{
				Thread.sleep(30000);
			}
			catch(InterruptedException e)
			{
				amnlog.error("线程休眠异常",e);
			}
		}
		
			
		sif.disConection();
		
		return  list;

	}
	
	
	/**
	 * Queues one alarm into the given EventDeal. Alarms without an object instance are silently
	 * dropped, because the key and the MOI id are both derived from it. The state is reset to 0
	 * before queuing.
	 */
	public void insertPcToEventdeal(EventDeal eventDeal, ProblemCause pc) 
	{
		if( eventDeal == null || pc == null)
			return;
			
		pc.setstate((byte) 0);

		DealAlarmObj dealAlarmObj = new DealAlarmObj();
		dealAlarmObj.setPc(pc);
		String nmsName = pc.getNmsname();
		if (nmsName == null)
			nmsName = "";
		if (pc.getNMObjectInstance() != null) {
			// The alarm key combines object instance, probable cause, specific problems, other
			// info, emssn, NMS name (null becomes "") and domain. The MOI id is an MD5 of object
			// instance, NMS name and domain.
			dealAlarmObj.setAlarmKey(AlarmIdentity.getAlarmKey(
					pc.getNMObjectInstance().toString(), pc.getproblemCause()
							.getProbableCause(), pc
							.getRealSpecificProblems(), pc.getSpOtherInfo(), pc.getEmssn(),
							nmsName, pc.getDomainid()));
			dealAlarmObj.setMoiId(AlarmIdentity.getMd5(pc
					.getNMObjectInstance().toString(), pc.getNmsname(), pc.getDomainid()));
			dealAlarmObj.setPcId(pc.getpcId());
			dealAlarmObj.setOtherInfo(pc.getSpOtherInfo());
			
			eventDeal.InsertInToDealAlarm(dealAlarmObj);
		}
	
	}
	
	
	
	/**
	 * Routes one synced alarm. It first goes to every listener whose adapter name equals the
	 * source EMS name. Otherwise it falls back to the default adapter's EventDeal or, when there
	 * is no default, to the first listener. Any exception is logged and swallowed, for example
	 * when listenerList is still null or empty.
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
			int lisSize=listenerList.size();
			for (int j = 0; j < lisSize; j++) 
			{
				ielsn = listenerList.get(j);
				EventDeal eventDeal = ielsn.getEventdeal();
				String emsName = ielsn.getAdapterName();
				// The default EventDeal is recorded during the same pass, so the fallback below
				// needs no second loop.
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
				// Fallback when a default adapter exists. Self-monitoring alarms are accepted only
				// if their object names a registered adapter, and every other alarm goes to the
				// default EventDeal.
				if (!isLoad && defaulEventDeal != null) {// 添加其他域中的Agent的告警
					if ("系统自身监控".equals(Source_Nms_Name)) 
					{// Agent自身告警
						String moiname = pc.getNMObjectInstance().toString();
						if (moiname.indexOf("/Thread=") > -1) 
						{
							// Takes everything after the first "/Thread=". For example,
							// "host/Thread=EMS_A" yields the adapter name "EMS_A", which is then
							// looked up in AdapterManager.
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
								// A synced "no alarm data for N minutes" alarm is already raised
								// in the backend. The adapter's last update time is set to the
								// alarm's occur time, and it is marked to send a clear rather than
								// a new alarm, so no duplicate is raised.
								if (pc.getspecificProblems().contains("分钟内没有收到告警数据")) 
								{
									adapter.setLastUpdateTime(pc.getOccurTime().getTime());
									adapter.getProcessAlarm().setIsNeedSendClearAlarm(true);
									adapter.getProcessAlarm().setIsNeedSendNewAlarm(false);
									saclog.info("defaultEventDeal:从后台同步了 1 条Agent自监控告警:[连续xx分钟没有上报告警].");
								} else if (pc.getspecificProblems()
										.contains("超时告警数越限")) {
									// A synced "timeout alarms over limit" alarm marks the adapter
									// as waiting to send its clear.
									adapter.getOTAStatistic()// 需要下发超时告警恢复
											.setSendOTAFlag(OTAlarmStatistic.WAIT_FOR_SEND_CLEAR);
									adapter.getOTAlarm()
											.setIsNeedSendClearOTAlarm(true);
									saclog.info("defaultEventDeal:从后台同步了 1 条Agent自监控告警:[超时告警越限].");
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
					EventDeal eventDeal = listenerList.get(0).getEventdeal();
					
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
									saclog.info("EventDeal:从后台同步了 1 条Agent自监控告警:[连续xx分钟没有上报告警].");
								} 
								else if (pc.getspecificProblems().contains("超时告警数越限")) 
								{
									adapter.getOTAStatistic().setSendOTAFlag(OTAlarmStatistic.WAIT_FOR_SEND_CLEAR);
									adapter.getOTAlarm().setIsNeedSendClearOTAlarm(true);
									saclog.info("EventDeal:从后台同步了 1 条Agent自监控告警:[超时告警越限].");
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
			saclog.error("insertPcToLocal fail", ex);
		}

	}
	
	
	
	/**
	 * 适配器从Agent同步数据的方法, 从数据库读取数据
	 */
	@Deprecated
	public void initLocalAlarm() 
	{

		saclog.info("从数据库接口同步后台的当前告警开始...");

		
		Connection conn = DBOP.getInstn().getAimDBConn();
		if (conn == null) 
		{
			saclog.warn("获取后台库连接失败,本次同步操作结束.");
			return;
		}
		String nmsNames = AgentConfig.getInstn().getNmsnames();
		String devTypes = AgentConfig.getInstn().getDevtypes();
		String selectPcCondition=AgentConfig.getInstn().getSelectPcCondition();
		// Quotes the configured names for the SQL IN list. For example, "EMS1,EMS2" becomes
		// "'EMS1','EMS2'". An empty string yields no tokens, so it stays empty and the EMS filter
		// below is skipped.
		if (nmsNames != null) 
		{
			StringTokenizer st = new StringTokenizer(nmsNames, ",");
			String name = "";
			String names = "";
			while (st.hasMoreTokens()) {
				name = st.nextToken();
				names += ("'" + name + "',");
			}
			if (names.endsWith(",")) {
				nmsNames = names.substring(0, names.length() - 1);
			}
		}

		Statement userStmt = null;
		ResultSet rs = null;

		try {
			userStmt = conn.createStatement();
			userStmt.setQueryTimeout(100);
			// Aliases give each result column the name it is read by, and fixed '' or 0 columns
			// fill the remaining fields. devTypes and selectPcCondition are pasted into the SQL
			// text as they are.
			String getPcSql = "select b.I_PC_ID as Pc_Id,"
					+ "a.I_ALARM_ID as Current_Alarm_Id, "
					+ "a.S_EVENT_TYPE as Event_Type, "
					+ "a.I_DEV_TYPE as Ne_Type, "
					+ "a.I_OBJECT_TYPE as nMocId, "
					+ "'' as cMocSourceName, "
					+ "a.S_OBJECT_ID as nMoiId, "
					+ "a.S_OBJECT_NAME as cMoiName, "
					+ "a.S_OBJECT_NAME as cMoiShortName, "
					+ "0 as Probable_Cause, "
					+ "a.S_PROB_CAUSE as Specific_Problems,"
					+ "a.I_ALARM_LEVEL as Perceived_Severity, "
					+ "a.D_UPDATE_TIME as Last_Update_Time, "
					+ "0 as State, "
					+ "a.D_COLLECTOR_CLEAR_TIME as Discharged_Time, "
					+ "a.D_SYSTEM_CLEAR_TIME as ManClear_Time, "
					+ "a.I_CONFIRM_FLAG as Acked, "
					+ "'' as XcRelate_Id, "
					+ "'' as IsAttention, "
					+ "'' as IsOwned, "
					+ "'' as Owned_By, "
					+ "a.D_SYSTEM_TIME as Owned_Time, "
					+ "a.D_EMS_ALARM_TIME as Ems_Alarm_Time, "
					+ "a.D_NE_ALARM_TIME as Ne_Alarm_Time, "
					+ "'' as Tt_Id, "
					+ "'' as Tt_State, "
					+ "b.S_EMS_NAME as Source_Nms_Name, "
					+ "'' as AutoForward, "
					+ "b.I_INIT_ALARM_LEVEL as Orig_Severity, "
					+ "b.I_INIT_ALARM_LEVEL as Inms_Severity, "
					+ "a.D_SYSTEM_TIME as dOccurDate, "
					+ "0 as nSubTypeId, "
					+ "a.D_SYSTEM_TIME as nRelateState, "
					+ "a.I_COMPRESS_COUNT as nCompressCount, "
					+ "b.I_CONFIRMER_ID as bNotConfirm, "
					+ "b.D_CONFIRM_TIME as dLastNotConfirmTime, "
					+ "a.D_SYSTEM_TIME as dInsertTime, "
					+ "'' as cClearPerson, "
					+ "0 as nSmsState, "
					+ "0 as nEmailState, "
					+ "0 as nVoiceState, "
					+ "b.S_ALARM_UNIQUE as Other_Info "
					+ " from T_BASE_ALARM a,T_BASE_ALARM_EXT b"
					+ " where a.I_ALARM_ID = b.I_ALARM_ID" 
					+ " and  a.I_DEV_TYPE in ("+devTypes+","+"3201"+") "; //增加对Agent自监控告警的同步
			// Agent自监控告警不能被过滤
			if (nmsNames != null && !nmsNames.equals("")) 
			{
				// 'null' and the self-monitoring source are always added to the list, so Agent
				// self-monitoring alarms survive the EMS-name filter.
				getPcSql += " and b.S_EMS_NAME in (" + nmsNames + ",'null','"
						+ "系统自身监控" + "')";
			}
			if(selectPcCondition!=null&&!("".equals(selectPcCondition)))
			{
				getPcSql+=" and "+selectPcCondition;
			}

			saclog.info("getPcSql:" + getPcSql);

			rs = userStmt.executeQuery(getPcSql);
			saclog.info("executeQuery getPcSql end");

			while (rs.next()) 
			{

				ProblemCause pc = new ProblemCause();
				// 资源告警
				if (EventDeal.constructPc(rs, pc)) {
					insertPcToLocal(pc);
				}
				// 也许有读取了此时已清除的告警
				else 
				{
					String pcid = "unknow";
					try 
					{
						// The row's Pc_Id is read only for the warning. If it cannot be read,
						// "unknow" is logged.
						pcid = String.valueOf(rs.getLong("Pc_Id"));
					} 
					catch (Exception e) 
					{

					}
					amnlog.warn("从后台同步1条当前告警失败.pc_id=" + pcid);
				}
			}
			saclog.info("initLocalAlarm ok!");

		} // end try
		catch (SQLException sqlex) 
		{
			saclog.error("initLocalAlarm fail", sqlex);
		} 
		catch (Exception e) 
		{
			saclog.error("exception", e);
		} 
		finally 
		{
			try 
			{
				if (rs != null)
					rs.close();
				if (userStmt != null)
					userStmt.close();
			}
			catch (Exception e) 
			{
			}
			// Result set and statement are closed first, with their errors ignored, and then the
			// connection is released.
			DBOP.getInstn().close(conn);
		}
		saclog.info("从数据库接口同步后台的当前告警结束.");

	}
	
	
	
	
	/**
	 * Socket variant of the current-alarm sync. It fetches the configured EMS names and then the
	 * self-monitoring source, merges both lists and routes each accepted element through
	 * insertPcToLocal. It always returns true, because getLocalAlarmData never returns null and an
	 * empty result still counts as success.
	 */
	public boolean initLocalAlarmFromSocket()
	{

		saclog.info("从socket接口同步后台的当前告警开始...");

		boolean isLoadSuccess=false;

		List<Element> localAlarmList = null;
		
		localAlarmList = getLocalAlarmData(AgentConfig.getInstn().getNmsnames());
		
		if(localAlarmList == null)
			localAlarmList = new LinkedList<Element>();
		
		List<Element> monitorAlarmList = getLocalAlarmData("系统自身监控");
		
		if (monitorAlarmList != null)
		{
			localAlarmList.addAll(monitorAlarmList);
			// The monitor elements now live in the combined list, so the source list can be
			// emptied.
			monitorAlarmList.clear();
		}

		if (localAlarmList == null || localAlarmList.size()==0)
		{
			isLoadSuccess=true;
			saclog.warn("Local alarm is null!");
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
						String pcid = "unknow";
						try
						{
							pcid = content.getAttributeValue("I_PC_ID");
						}
						catch (Exception e)
						{
						
						}						
						saclog.warn("从后台同步1条当前告警失败.pc_id="+ pcid);
					}	
				}
				
			}		
				
		}
		
		saclog.info("从socket接口同步后台的当前告警结束.");
		
		return isLoadSuccess;
	
	}	

	/**
	 * Builds one DealUserAlarm per User element under UserThread. listenerList must already be
	 * built, since each object receives it. The list is created before parsing, so any parse or
	 * lookup error still leaves it empty rather than null.
	 */
	private void initUserThread() 
	{
		vipThreadList = new LinkedList<DealUserAlarm>();
		File file = new File(Params.confXml);
		Reader reader = null;
		try 
		{
			reader = new InputStreamReader(new FileInputStream(file),Params.charset);
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();

			agentelement = rootelement.getChild("UserThread");

			List<Element> alist = agentelement.getChildren("User");
			int n = alist.size();
			for (int i = 0; i < n; i++) {
				Element aelement = alist.get(i);
				DealUserAlarm dealUserAlarm = new DealUserAlarm(listenerList,
						aelement);
				vipThreadList.add(dealUserAlarm);

			}
			
			
		} 
		catch (FileNotFoundException fe) 
		{
			System.err.println("WARNING: " + Params.confXml
					+ " was not found or not can be read." + fe);
			amnlog.error("WARNING: " + Params.confXml
					+ " was not found or not can be read." , fe);
		}
		catch (UnsupportedEncodingException ee) 
		{
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			amnlog.error("not UTF-8 encoding or unsupport UTF-8 encoding",ee);
		} 
		catch (JDOMException jde) 
		{
			System.err.println("JDOMException on " + Params.confXml + jde);
			amnlog.error("JDOMException on " + Params.confXml,jde);
		} 
		catch (Exception ade) 
		{
			System.err.println("load adapter exception" + ade);
			amnlog.error("load adapter exception!!",ade);
		}
		finally
		{
			try
			{
				reader.close();
			}catch(Exception e)
			{
				amnlog.error("",e);
			}
		}
	}

	/**
	 * Reads the same UserThread/User elements as initUserThread but builds DealMutiDomainAlarm
	 * objects. It is used only for appType 4.
	 */
	private void initMutiDomainThread() 
	{
		mutiDomainThreadList = new LinkedList<DealMutiDomainAlarm>();
		File file = new File(Params.confXml);
		Reader reader=null;
		try 
		{
			reader = new InputStreamReader(new FileInputStream(file),Params.charset);
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();

			agentelement = rootelement.getChild("UserThread");

			List<Element> alist = agentelement.getChildren("User");
			int n = alist.size();
			for (int i = 0; i < n; i++) 
			{
				Element aelement = alist.get(i);
				DealMutiDomainAlarm dealMAlarm = new DealMutiDomainAlarm(listenerList,
						aelement);
				mutiDomainThreadList.add(dealMAlarm);

			}
			
			
		} 
		catch (FileNotFoundException fe) 
		{
			System.err.println("WARNING: " + Params.confXml
					+ " was not found or not can be read." + fe);
			amnlog.error("WARNING: " + Params.confXml
					+ " was not found or not can be read." , fe);
		}
		catch (UnsupportedEncodingException ee) 
		{
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			amnlog.error("not UTF-8 encoding or unsupport UTF-8 encoding",ee);
		} 
		catch (JDOMException jde) 
		{
			System.err.println("JDOMException on " + Params.confXml + jde);
			amnlog.error("JDOMException on " + Params.confXml,jde);
		} 
		catch (Exception ade) 
		{
			System.err.println("load adapter exception" + ade);
			amnlog.error("load adapter exception!!",ade);
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch(Exception e)
			{
				amnlog.error("",e);
			}
		}
	}	

	
	/**
	 * Builds one DealAlarm per Deal element under DealThread, each given the shared listener list.
	 * The threads are created here but started later in startDynDataHandle.
	 */
	private void initDealThread() 
	{
		dealThreadList = new LinkedList<DealAlarm>();
		File file = new File(Params.confXml);
		Reader reader=null;
		try 
		{
			reader = new InputStreamReader(new FileInputStream(file),Params.charset);
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();

			agentelement = rootelement.getChild("DealThread");

			List<Element> alist = agentelement.getChildren("Deal");
			int n = alist.size();
			for (int i = 0; i < n; i++) 
			{
				Element aelement = alist.get(i);
				DealAlarm dealAlarm = new DealAlarm(listenerList,aelement);
				
				dealThreadList.add(dealAlarm);

			}
			
			
		} 
		catch (FileNotFoundException fe) 
		{
			System.err.println("WARNING: " + Params.confXml
					+ " was not found or not can be read." + fe);
			amnlog.error("WARNING: " + Params.confXml
					+ " was not found or not can be read." , fe);
		}
		catch (UnsupportedEncodingException ee) 
		{
			System.err.println("not UTF-8 encoding or unsupport UTF-8 encoding" + ee);
			amnlog.error("not UTF-8 encoding or unsupport UTF-8 encoding",ee);
		} 
		catch (JDOMException jde) 
		{
			System.err.println("JDOMException on " + Params.confXml + jde);
			amnlog.error("JDOMException on " + Params.confXml,jde);
		} 
		catch (Exception ade) 
		{
			System.err.println("load adapter exception" + ade);
			amnlog.error("load adapter exception!!",ade);
		}
		finally
		{
			try
			{
				reader.close();
			}catch(Exception e)
			{
				amnlog.error("",e);
			}
		}
	}	

	/**
	 * Builds nmalist from the Agent/Adapter elements, replacing any earlier list. It also
	 * registers an Adapter record in AdapterManager for each source that has a name and a known
	 * type. Any exception ends the loop early and is only logged, so sources built before the
	 * error are kept.
	 */
	protected void initAgent() 
	{
		File file = new File(Params.confXml);
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file),Params.charset);
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(reader);
			Element rootelement = doc.getRootElement();

			agentelement = rootelement.getChild("Agent");

			List<Element> alist = agentelement.getChildren("Adapter");
			if(nmalist != null)
				nmalist.clear();
			nmalist = new LinkedList<EventSource>();
			
			
			int n=alist.size();
			amnlog.info("adapter list length = " + n);
			System.err.println("adapter list length = " + n);
			
			for (int i=0;i<n;i++) 
			{
				Element aelement = alist.get(i);
				// Only an enabled attribute exactly equal to "true" loads the adapter, and one
				// without javaClass is skipped. The class is instantiated through its public
				// no-arg constructor.
				if (false != "true".equals(aelement.getAttributeValue("enabled"))) {
					Attribute attr = aelement.getAttribute("javaClass");

					if (attr != null) 
					{
						EventSource nmadapter = (EventSource) Class
								.forName(attr.getValue()).newInstance();
						
						nmadapter.initHandle(aelement);
						
						nmalist.add(nmadapter);
						amnlog.info("initHandle:" + (i + 1) + "Adapter");
						System.err.println("initHandle:" + (i + 1) + "Adapter");
						amnlog.info("initHandle:" + (i + 1) + "Adapter");
						
						String name = aelement.getAttributeValue("name");
						int type = AdapterType.getTypeCode(aelement
								.getAttributeValue("type"));
						String devTypes =aelement.getAttributeValue("devtypes");
						// The threshold defaults to 60 when the attribute is absent. A non-numeric
						// value throws and stops loading the remaining adapters.
						int threshold=60;
						if(aelement.getAttributeValue("threshold")!=null)
						{
							threshold=Integer.parseInt(aelement.getAttributeValue("threshold"));
						}
						
						int devType=3201;
						try{
							// Any missing element on the dataSource/parameter/processalarm/devtype
							// path, or a non-numeric value, leaves the default 3201.
							devType=Integer.parseInt(aelement.getChild("dataSource").getChild("parameter").getChild("processalarm").getChildTextTrim("devtype"));
						}catch(Exception e){}
												
						if (name != null && type != 0) 
						{
							Adapter adapter =  new Adapter(name,threshold,devType);
							adapter.setDevTypes(devTypes);
							adapter.setAdapterType(type);
							AdapterManager.addAdapter(adapter);
							// Type code 3 requires the source class to implement
							// SynAlarmInterface. Otherwise the cast fails and the loop stops.
							if (type == 3) {
								adapter
										.setSynAdapter((SynAlarmInterface) nmadapter);
							}
							

						}
					}
				}
			}
		} catch (FileNotFoundException fe) {
			System.err.println("WARNING: " + Params.confXml
					+ " was not found or not can be read." + fe);
			amnlog.error("WARNING: " + Params.confXml
					+ " was not found or not can be read." , fe);
		} catch (UnsupportedEncodingException ee) {
			System.err
					.println("not UTF-8 encoding or unsupport UTF-8 encoding"
							+ ee);
			amnlog.error("not UTF-8 encoding or unsupport UTF-8 encoding", ee);
		} catch (JDOMException jde) {
			System.err.println("JDOMException on " + Params.confXml + jde);
			amnlog.error("JDOMException on " + Params.confXml, jde);
		} catch (Exception ade) {
			System.err.println("load adapter exception" + ade);
			amnlog.error("load adapter exception!!", ade);
		}finally
		{
			try
			{
				reader.close();
			}catch(Exception e)
			{
				amnlog.error("",e);
			}
		}
	}

	/**
	 * Wires and starts the runtime. Sources with the same name share one listener, and the
	 * AdapterManager is given to every listener. Current alarms are synced before any worker
	 * starts, and the other threads are started before the sources, so consumers exist before
	 * alarms flow. If nmalist is empty, listenerList.get(0) throws, which main treats as a failed
	 * start.
	 */
	protected void startDynDataHandle() 
	{
		JmsLogger.init();
		if (listenerList != null) 
		{
			listenerList.clear();
		}
		listenerList = new LinkedList<NotifyEventListener>();
		NotifyEventListener ielsn = null;
		
		NotifyEventListener defualListener=null; //默认监听器

		boolean isExist = false;
		if (nmalist != null) 
		{

			int nmalSize=nmalist.size();
			for (int i = 0; i < nmalSize; i++) 
			{
				isExist = false;
				EventSource est = nmalist.get(i);
				String adpterName = est.name();
				int lisSize = listenerList.size();
				for (int j = 0; j < lisSize; j++) 
				{
					ielsn = listenerList.get(j);
					// Sources are matched to listeners by exact name. For example, two sources
					// both named "EMS_A" share one NotifyEventListener.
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
				if (defaulAdapter != null
						&& adpterName.equals(defaulAdapter)) 
				{
					defualListener = ielsn;
				}

			}
		}
		if (defualListener != null) {
			adapterManager = new AdapterManager(defualListener);
		} else {
			adapterManager = new AdapterManager(listenerList.get(0));
		}

		int lisSize = listenerList.size();
		for (int j = 0; j < lisSize; j++) 
		{
			ielsn = listenerList.get(j);
			ielsn.setAdapterManager(adapterManager);
		}
		
		// appType 1 to 3 load the backend's current alarms into the EventDeals here, so the deal
		// threads start with the existing alarms already in place.
		if (appType == 1
				|| appType == 2
				|| appType == 3) 
		{
			//从socket接口或数据库同步后台的当前告警
			if(AgentConfig.getInstn().isInitFromSocket())
			{
				initLocalAlarmFromSocket();
			}
			else
			{
				initLocalAlarm();
			}
			// Counts only the first listener's queued alarms, not the total.
			amnlog.info("localAlarm size:" + listenerList.get(0).getEventdeal().getDealAlarmObjList().size());
		}
		
		initDealThread();
		if(AgentConfig.getInstn().isUpdateAlarmNeName())
		{
			// 等待网元映射表第一次同步完成后再启动其他服务
			SyncNeMap.getInstance();
			// Blocks startup, polling every 3 seconds with no time limit, until the NE map has
			// synced once.
			while(!SyncNeMap.getInstance().isSyncOnce())
			{
				try 
				{
					Thread.sleep(3*1000);
				} 
				catch (InterruptedException e) {
					amnlog.error("线程休眠异常",e);
				}				
				if(SyncNeMap.getInstance().isSyncOnce())
					snmlog.info("第一次同步网元映射表完成.");
				else
					snmlog.info("第一次同步网元映射表尚未完成,请稍后...");
			}
		}	

		// These appType checks only log and start nothing.
		if (appType != 1
				&& appType != 3) 
		{
			amnlog.info("needn't initInmsThread! appType=" + appType);
		}

		if (appType == 2
				|| appType == 3) 
		{
			amnlog.info("start initUserThread...");
			initUserThread();
			amnlog.info("end initUserThread");
		}
		else 
		{
			amnlog.info("needn't initUserThread! appType=" + appType);
		}
		
		if (appType == 4) 
		{
			amnlog.info("start initMutiDomainThread...");
			initMutiDomainThread();
			amnlog.info("end initMutiDomainThread");
		}

		// Started after every thread list is built and before the deal threads start.
		adapterManager.start();
		

		if (appType == 1
				|| appType == 2
				|| appType == 3) 
		{

			// 自动识别数据域
			if(AgentConfig.getInstn().isAutoDistingDomain())
			{
				// The domain sync period comes from config and is used only when automatic domain
				// detection is on.
				SyncDomainid.getInstn().start(AgentConfig.getInstn().getSyncDomainPeriod());
			}
			
			//同步补录规则
			SyncRelateRule.getInstn();
		}

		int len = dealThreadList.size();
		int loop=0;
		for (loop = 0; loop < len; loop++) {
			DealAlarm dealAlarm = dealThreadList.get(loop);
			dealAlarm.start();
		}
		
		if (appType == 1
				|| appType == 3)
		{
			amnlog.info("Inms had been remove!");
		}

		if (appType == 2
				|| appType == 3) {
			// vipThreadList is non-null here, because initUserThread ran for the same appTypes.
			len = vipThreadList.size();
			for (loop = 0; loop < len; loop++) {
				DealUserAlarm dealUSerAlarm = vipThreadList
						.get(loop);
				dealUSerAlarm.startDealAlarm();
			}

		}
		
		if(appType == 4)
		{
			int mdtlSize=mutiDomainThreadList.size();
			for(int i=0;i<mdtlSize;i++)
			{
				DealMutiDomainAlarm dealMAlarm = mutiDomainThreadList
				.get(i);
				
				// A single failed multi-domain initialisation ends the whole process with status
				// 1, even when earlier threads have already started.
				if(!dealMAlarm.isInitSuccess())
				{
					amnlog.info("DealMutiDomainAlarm init fail,program end");
					System.exit(1);
				}
				else
				{
					dealMAlarm.start();
				}
	
			}
		}		

		// Sources start last, in config order, after everything that consumes their alarms is
		// running.
		if (nmalist != null) 
		{
			int nmalSize = nmalist.size();
			for (int i = 0; i < nmalSize; i++) {
				EventSource est = nmalist.get(i);
				amnlog.info("start " + (i + 1) + " "
						+ est.getClass().getName() + " begin...");
				est.startHandle();
				
				amnlog.info("start " + (i + 1) + " "
						+ est.getClass().getName() + " ok!");

			}
		}

		amnlog.info("LEAVE startDynDataHandle");

	}
	
	
	/**
	 * 由AlarmIdentity计算告警键值
	 */
	@Deprecated
	public static String getAlarmKey(String moiName,int probableCause,String srcSpecificProblems,String emsName)
	{
		// Delegates to the four-argument AlarmIdentity overload, which takes no other info, emssn
		// or domain.
		return AlarmIdentity.getAlarmKey(moiName, probableCause, srcSpecificProblems, emsName);
	}

	/**
	 * Startup order matters. The config path is overridden before anything reads it, and
	 * ConfigCheck runs before the singleton is created. getInstn blocks until an ID block is
	 * reserved, and initAgent runs before startDynDataHandle. A config check result of 0 exits
	 * with status 1, and any Throwable during start exits with status 2. Both report start status
	 * 0 first.
	 */
	public static void main(String[] args) 
	{
		try 
		{
			Class.forName("com.talrivex.adapter.common.LogsMgr");	//初始化
		} 
		catch (ClassNotFoundException e) 
		{
			System.err.println("实例化日志管理器失败,程序退出." + e.getMessage());
			System.exit(1);
		}
		// Only a single argument ending in ".xml" replaces the config path, and any other
		// arguments are ignored.
		if(args!=null&&args.length==1&&args[0].endsWith(".xml"))
		{
			Params.confXml=args[0];
			amnlog.info("从main入参更改配置文件路径: "+ Params.confXml);
		}
		
		WaitMonitor.getInstance("./conf/waitmonitor_conf.xml","./conf/waitmonitor_app_conf.xml","AlarmAdapterAgent","适配");
        
        EventManager.getInstn().setClearPeriod(MonitorConfig.getInstn().getClearPeriod());
        EventManager.getInstn().start();
        
		// check config file
		if(ConfigCheck.getInstn().checkAgentConfig(Params.confXml)==0)
		{
			WaitMonitor.startStatus(0);
			System.exit(1);
		}		
		// begin banner display
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String startTime = sdf.format(new Date());
     
        String ver = new Version(true).getPrint();

		//banner to std and log
		amnlog.info("###### Agent Start By " + startTime+" ######");
		amnlog.info("\r\n" + ver);
		System.err.println("###### Agent Start By " + startTime+" ######");
		System.err.println(ver);
 		// end banner display
		try 
		{
			getInstn();
			// The DataKeeperThread, set to call reload on the XML config holder, is started only
			// when the user database config is both encrypted and uses FTP.
			if(DatabaseConfig.getUserInstn().isEncrypt()&&DatabaseConfig.getUserInstn().isUseFtp())
			{
				amnlog.info("start datakeeper thread");
				DataKeeperThread thread = new DataKeeperThread();
				thread.setTarget(ConfigXml.getInstn()
						.getXmlp());
				thread.setMethod("reload");
				thread.start();
			}
			
			AlarmStatistics.getInstance().setAllowSendPeriodNum(MonitorConfig.getInstn().getAllowSendPeriodNum());
			
			DelayMonitor.getInstn();//启动上报延迟监控线程
			getInstn().initAgent();
			amnlog.info("初始化Agent成功：完成适配器的加载和初始化工作");
			
			getInstn().startDynDataHandle();
			amnlog.info("启动采集适配线程成功。");
			
			// 内存监控
			CacheMonitor.getInstn();
			amnlog.info("启动内存监控线程成功。");

		    WaitMonitor.startStatus(1);
		} 
		catch (Throwable  e) 
		{
			amnlog.info("Agent启动失败,程序退出.", e);
			System.err.println("Agent启动失败,程序退出:"+e);
			WaitMonitor.startStatus(0);
			System.exit(2);
		}
		finally
		{
			// The hook stops the delay, socket, cache and event monitors when the JVM shuts down.
			Runtime.getRuntime().addShutdownHook(new Thread() 
			{
				   @Override
				   public void run() 
				   {//只有JVM关闭时才会被调用
					   	DelayMonitor.getInstn().setStop();
					   	SocketMonitor.getInstn().setStop();
					   	CacheMonitor.getInstn().setStop();
					   	EventManager.getInstn().setStop(); 
				   }
		     });
		}

		amnlog.info("###### Init Agent End ######");

	}
	
	/**
	 * Returns the live list, not a copy, so callers see and make changes to the same list.
	 */
	public  List<NotifyEventListener> getListenerList() 
	{
		return listenerList;
	}
	
	public  void setListenerList(List<NotifyEventListener> listenerList)
	{
		this.listenerList = listenerList;
	}
	
	public Set<String> getDomainidSet() 
	{
		return domainidSet;
	}
	

	/**
	 * Null and empty IDs are ignored, and duplicates collapse because the backing store is a set.
	 */
	public void addDomainidSet(String newDomainid) 
	{
		if(newDomainid!=null&&!"".equals(newDomainid))
		this.domainidSet.add(newDomainid);
	}
	
	public List<EventSource> getNmalist() 
	{
		return nmalist;
	}
	
	public List<DealAlarm> getDealThreadList() 
	{
		return dealThreadList;
	}
	
	public List<DealUserAlarm> getVipThreadList()
	{
		return vipThreadList;
	}
	

	/**
	 * 等待监控初始化方法
	 */
	protected void initWaitMoi()
	{
	    WaitMoiManager.addContainer(this, "listenerList", "列表", listenerList);
	    WaitMoiManager.addContainer(this, "nmalist", "列表", nmalist);
	    WaitMoiManager.addContainer(this, "dealThreadList", "列表", dealThreadList);
	    WaitMoiManager.addContainer(this, "vipThreadList", "列表", vipThreadList);
	}
	/**
	 * 清理等待监控方法
	 */
	@Override
	protected void finalize() throws Throwable
	{
	    super.finalize();
	    WaitMoiManager.removeContainer(this, "listenerList", "列表");
	    WaitMoiManager.removeContainer(this, "nmalist", "列表");
	    WaitMoiManager.removeContainer(this, "dealThreadList", "列表");
	    WaitMoiManager.removeContainer(this, "vipThreadList", "列表");
	}
	
}
