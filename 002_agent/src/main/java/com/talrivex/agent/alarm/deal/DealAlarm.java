/*
 * Runs a background thread that takes alarms in batches from each selected listener's
 * collected-alarm queue and passes them to that listener's event handler. It also keeps the
 * handler's in-memory current-alarm list in line with the backend's current alarms. run first
 * waits until the relation-rule sync has finished once, then goes over all listeners every 100 ms.
 * On every hundredth pass it calls pretreatSyncDB2Cache, which fetches backend alarms by socket or
 * database, filters them, and hands them to syncDB2Cache and diffCompare according to the
 * configured mode. Mode 3 pauses collection through the shared AgentConfig flag and first waits
 * for the dispatch and upload queues to empty. Once run leaves its loop for any reason, the
 * process ends.
 */
package com.talrivex.agent.alarm.deal;

import com.catt.event.AlarmAdapterEventCause;
import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.db.DBOP;
import com.talrivex.adapter.database.monitor.EventManager;
import com.talrivex.adapter.database.util.StandUtils;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.send.DealUserAlarm;
import com.talrivex.agent.common.AlarmIdentity;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.ProtocolDeal;
import com.talrivex.agent.sync.rule.SyncRelateRule;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.common.tags.SpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.slf4j.Logger;

public class DealAlarm extends Thread 
{
	private static Logger adllog = LogsMgr.ADL_LOG; 
	private static Logger saclog = LogsMgr.SAC_LOG; 
	private static Logger madlog = LogsMgr.MAD_LOG;

	/**
	 * Per-instance formatter, used only to stamp hbTime from this thread.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Refreshed at the start of every loop pass, so its age shows how long ago the thread last
	 * went round.
	 */
	protected String hbTime = sdf.format(new Date());
	protected int cycleTime = 2000;
	
	/**
	 * Filled only by the element-based constructor; the no-argument constructor leaves it null
	 * when registering it with WaitMoiManager.
	 */
	List<String> adapterNameList;
	
    /**
     * Set true when run starts; stopRun clears it so the loop ends after its current pass.
     */
    private boolean runFlag;

	/**
	 * Position in this list is the listener index that keys lastSyncTimeByListener and selects the
	 * dispatch thread in waitAlmHandle.
	 */
	private List<NotifyEventListener>  listenerList;

	/**
	 * 0 turns reconciliation off; 1, 2 and 3 select the branch in pretreatSyncDB2Cache; both
	 * constructors overwrite this default from AgentConfig.
	 */
	private int isSyncLocalAlarmToCache = 0;     //是否启动后台库当前告警同步到Agent内存
	private int syncLocalAlarmToCacheInterval = 60*60*1000; //后台库同步到内存的时间间隔(ms)  
	/**
	 * Baseline for listeners with no entry in lastSyncTimeByListener yet, so each listener's first
	 * sync comes one interval after construction.
	 */
	private long lastSyncLocalAlarmTime = 0l;  //上一次同步的时间点	
	private Map<Integer, Long> lastSyncTimeByListener = new HashMap<Integer, Long>();  //各监听器上一次同步的时间点(key: 监听器序号)
	/**
	 * A value of zero or less makes getLocalAlarmData retry the socket request without limit.
	 */
	private int syncAlarmLimit = 3;	//同步告警超时重试上限
	
	/**
	 * Reads only the sync settings; it does not build adapterNameList or listenerList.
	 */
	public DealAlarm() 
	{	
		super();	

		//是否启动后台库当前告警同步到Agent内存
		this.isSyncLocalAlarmToCache = AgentConfig.getInstn().getIsSyncLocalAlarmToCache();
		this.syncLocalAlarmToCacheInterval = AgentConfig.getInstn().getSyncLocalAlarmToCacheInterval();
		this.lastSyncLocalAlarmTime = System.currentTimeMillis();
		this.syncAlarmLimit = AgentConfig.getInstn().getSyncAlarmLimit();
		
		initWaitMoi();
	}
	
	
	/**
	 * 集中处理告警
	 * @param listenerLi 系统中所有的告警监听器
	 * @param aelement 配置元素，其AdapterNames子节点指定要处理的适配器
	 */
	public DealAlarm( List  listenerLi, Element aelement) 
	{
		super();
		
		// Splits the comma-separated names, e.g. "A,B" gives [A, B]; StringTokenizer skips empty
		// tokens, so "A,,B" gives the same result.
		adapterNameList = new ArrayList<String>(10);
		String adapterNames = aelement.getChildTextTrim("AdapterNames");
		StringTokenizer st= new StringTokenizer(adapterNames,",");
		while( st.hasMoreTokens() )
		{
		    String adp = st.nextToken();
		    adapterNameList.add(adp);
		}
		listenerList = new ArrayList<NotifyEventListener>(10);
		int len = adapterNameList.size();
		int lisSize = listenerLi.size();
		// Listeners are collected in the order of the configured names; a name listed twice adds
		// its matching listener twice.
		for(int i=0; i<len; i++)
		{
		    String adp = adapterNameList.get(i);
		    for(int j=0; j<lisSize; j++)
		    {
		        NotifyEventListener listener = (NotifyEventListener)listenerLi.get(j);//得到系统中的一个EMS适配器并得到其对应的厂家告警表
			    if( adp.equals(listener.getAdapterName()) )
			    {
			        listenerList.add(listener);
			    }
		    }
		}
		// With no names configured, the caller's own list is used as it stands, so every listener
		// is processed.
		if( adapterNameList.size() == 0 )
		{
		    listenerList = listenerLi;
		}
		//是否启动后台库当前告警同步到Agent内存
		this.isSyncLocalAlarmToCache = AgentConfig.getInstn().getIsSyncLocalAlarmToCache();
		this.syncAlarmLimit = AgentConfig.getInstn().getSyncAlarmLimit();
		this.syncLocalAlarmToCacheInterval = AgentConfig.getInstn().getSyncLocalAlarmToCacheInterval();
		this.lastSyncLocalAlarmTime = System.currentTimeMillis();
        // Runs after adapterNameList is built, so the parsed list is the one registered.
        initWaitMoi();
	}
	
	/**
	 * Main loop: drains up to eleven alarms per listener per pass, checks for reconciliation, then
	 * pauses 100 ms. The finally block calls System.exit(1) in every case, including a normal exit
	 * after stopRun clears runFlag.
	 */
	public void run()
	{	
		madlog.info("告警处理线程启动.");

		adllog.info("等待第一次同步告警规则完成...");
		// The wait is estimated at three seconds per domain id.
		adllog.info("整个过程约需 ["+ Agent.getInstn().getDomainidSet().size()*3 +"] 秒.");
		// Polls every 500 ms; an interrupt is only logged and the wait goes on.
		while( !SyncRelateRule.getInstn().isSyncOnce() )
		{
			try
			{
				Thread.sleep(500);			
			}
			catch(InterruptedException e)
			{
				madlog.error("线程休眠异常",e);
			}
		}
		adllog.info("第一次同步告警规则完成.开始执行告警处理.");
		
		NotifyEventListener listener = null;
	    List<NMAlarm> emsAlarmList = null;
	    EventDeal eventdeal = null;
	    runFlag = true;
    	// The listener count is fixed here; the list is not re-read during the loop.
    	int listenerLen = listenerList.size();
    	int listenerLoop = 0;
    	//循环处理队列，一次拿出N条进行处理
    	int i = 0;
    	// Starting at 600 makes the first pass log the heartbeat: 600 becomes 601, reaches the
    	// threshold and resets to 0. Since 0 % 100 is 0, that first pass also checks for a sync;
    	// later checks come every 100 passes and heartbeats every 600.
    	int loopCnt = 600;
		try
		{
			while(runFlag)
			{			
		
				hbTime = sdf.format(new Date());	
				
				loopCnt++;
				if( loopCnt>=600 ) 
				{
					loopCnt = 0;
					madlog.info("告警处理线程正常运行...");
				}
				
			    for( listenerLoop=0; listenerLoop<listenerLen; listenerLoop++)
			    {
			    	listener = (NotifyEventListener)listenerList.get(listenerLoop);
			    	try
			    	{
					    emsAlarmList = listener.getEmsAlarmList();
						eventdeal = listener.getEventdeal();
						
						if( eventdeal.isNeedDealAlarm() == true )
						{
							// The loop condition is i<=num, so up to 11 alarms are handled per
							// listener per pass.
							int num =10;
							// The queue's monitor is held for the whole batch, so any other code
							// locking this list waits until the batch ends.
							synchronized (emsAlarmList)
							{
								int emsAlarmLen = emsAlarmList.size();					
								if(emsAlarmLen ==0 )
								{
									// An empty queue still gives the handler one call per pass,
									// with a null alarm; the batch loop below is then skipped.
									eventdeal.dealAlarm(null);
								}
								i=0;						
								while( emsAlarmLen > 0 && i<=num)
								{
									adllog.info("\r\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\r\n");
									// Always takes the head; a null entry is still passed to
									// dealAlarm and then removed.
									NMAlarm alarm = (NMAlarm)emsAlarmList.get(0);
									if( alarm != null )
									{
										adllog.info( listener.getAdapterName() + " ："
											+"从[厂家告警表 emsAlarmList]取出 1 条告警开始处理，"
											+"[AgentAlmId="+alarm.getMonitoredAttributes().getAttributes().get("AGENT_ALM_ID")+"]" );
									} 
									eventdeal.dealAlarm(alarm);
									// Removal comes after dealAlarm, so if dealAlarm throws, the
									// alarm stays at the head and is handled again on a later
									// pass.
									emsAlarmList.remove(0);	//处理完后从厂家告警表中删除该告警
									emsAlarmLen--;
									i++;
								}
							}	
						}
						if( isSyncLocalAlarmToCache>0 && loopCnt%100==0 )
						{
							try
							{
								// Its own catch logs reconciliation failures to the sync log
								// without affecting the alarm log.
								pretreatSyncDB2Cache(listener, listenerLoop);  //后台库与内存状态同步
							}
							catch(Exception e)
							{
								saclog.error("执行内存告警同步时发生未知异常，本次同步结束.", e);
							}
						}	    	
			    	}
			    	catch(Exception e)
			    	{
			    		// A failure on one listener is logged and the loop goes on with the next
			    		// listener.
			    		adllog.error("处理告警出错",e);
			    	}
			    }
				
				try
				{
					Thread.sleep(100);			
				}
				catch(InterruptedException e)
				{
					madlog.error("线程休眠异常",e);
				}
			}		
		}
		catch(Exception ex)
		{
			madlog.error("告警处理线程发生致命性异常.Agent进程即将自杀.",ex);
			adllog.error("告警处理线程发生致命性异常.Agent进程即将自杀.",ex);
			System.err.println("告警处理线程发生致命性异常.Agent进程即将自杀."+ex);
		}
		catch(Throwable th)
		{
			madlog.error("告警处理线程发生致命性异常.Agent进程即将自杀.",th);
			adllog.error("告警处理线程发生致命性异常.Agent进程即将自杀.",th);
			System.err.println("告警处理线程发生致命性异常.Agent进程即将自杀."+th);			
		}
		finally
		{
			System.exit(1);
		}
	}
	
	
	/**
	 * Runs the reconciliation for one listener once its interval has passed. For example, with an
	 * interval of 3600000 ms and a last sync at 1000, a check at 3601000 gives a difference of
	 * exactly 3600000, which is enough to start a sync.
	 */
	private void pretreatSyncDB2Cache(NotifyEventListener listener, int idxEd)
	{
		//判断是否到了同步内存告警与后台库当前告警的时间点
		long curTime = System.currentTimeMillis();
		// No entry yet means this listener has never synced, so the construction-time baseline is
		// used.
		Long lastTime = this.lastSyncTimeByListener.get(idxEd);
		if( (curTime - (lastTime == null ? this.lastSyncLocalAlarmTime : lastTime)) >= this.syncLocalAlarmToCacheInterval )
		{
			// Mode 3 pauses collection and returns on every check until the queue is empty.
			// The listener's sync time is left unchanged, so the next check retries at once, with
			// collection still paused.
			if( this.isSyncLocalAlarmToCache == 3 )
			{
				//暂停采集，等待采集队列被清空
				if( !AgentConfig.getInstn().isPauseCollect() )
				{
					AgentConfig.getInstn().setPauseCollect(true);
					saclog.info("[同步模式3]:告警采集已被暂停。等待采集队列被清空。");
				}
				
				if( listener.getEmsAlarmList().size()>0 )
				{
					try
					{
						Thread.sleep(900);			
					}
					catch(InterruptedException e)
					{
						madlog.error("线程休眠异常",e);
					}						
					return;
				}
				saclog.info("采集队列已被清空；等这批告警被上报完后才会执行同步操作；" +
						"同步结束后自动恢复告警采集。");
				
				// If the dispatch or upload wait times out, collection resumes and the time is
				// stamped, so the next attempt waits a full interval.
				if( false == waitAlmHandle(listener, idxEd) )
				{
					AgentConfig.getInstn().setPauseCollect(false);
					lastSyncTimeByListener.put(idxEd, curTime);
					return;
				}
			}
			
			saclog.info("开始同步后台库与内存的当前告警...");

			// Stamped before fetching, so a failed fetch also waits a full interval before the
			// next try.
			lastSyncTimeByListener.put(idxEd, curTime);
			
			List<ProblemCause> dbAlmList = new LinkedList<ProblemCause>(); //后台当前告警列表
			
			try
			{
			boolean isSync = false;
			// The configuration decides whether the backend's current alarms come from the socket
			// interface or from a direct database query.
			if( AgentConfig.getInstn().isInitFromSocket() )
			{
				//从socket接口同步后台的当前告警
				isSync = getLocalAlarmFromSocket(dbAlmList);
			}
			else
			{
				//从后台数据库获取当前告警
				isSync = getLocalAlarmFromDB(dbAlmList);
			}
			
			Iterator<ProblemCause> itPcs = dbAlmList.iterator();//告警列表游标
			ProblemCause pc = null;
			while( itPcs.hasNext() )
			{
				pc = itPcs.next();
				if( pc != null && pc.getNMObjectInstance()!=null )
				{
					// Self-monitoring alarms are kept only if their object instance text contains
					// one of the comma-separated configured nmsnames.
					if( "系统自身监控".equals(pc.getNmsname()) &&
						false == containsAnyName(pc.getNMObjectInstance().toString(), AgentConfig.getInstn().getNmsnames()) )
					{
						itPcs.remove();
					}
				}
			}
			
			saclog.info("从后台库获取当前告警完成.");
			
			saclog.info("+++++++++++++++++++++++++++++++++++");
			// The socket path reports failure when it gets no alarms at all, while the database
			// path reports success even with zero rows.
			if( !isSync )
			{
				saclog.warn("未能从后台库获取当前告警,本次同步操作撤销.");
			}
			else
			{
				//把后台库与Agent内存的数据比较，对Agent内存的进行增删处理
				switch(isSyncLocalAlarmToCache)
				{
					case 1:
						saclog.info("[同步模式1]开始:只检查后台库有、Agent内存没有的告警，但不执行同步操作。");
						syncDB2Cache(listener.getEventdeal(), dbAlmList, 1);
						break;
					case 2:
						saclog.info("[同步模式2]开始:把后台库有、Agent内存没有的告警，补充到Agent内存");
						syncDB2Cache(listener.getEventdeal(), dbAlmList, 2);
						break;
					case 3:
						saclog.info("[同步模式3]开始:以后台库当前告警表为准，对Agent内存的告警执行增删。");
						syncDB2Cache(listener.getEventdeal(), dbAlmList, 3);
						break;
					default:
						saclog.info("非法的同步模式");
				}
			}
			
			}
			finally
			{
			// Collection resumes in every mode and on every outcome, including when it was never
			// paused.
			AgentConfig.getInstn().setPauseCollect(false);
			}
			
			saclog.info("从后台库同步当前告警到内存结束.");
			saclog.info("-----------------------------------\r\n");
			
			dbAlmList.clear();
		}
	}
	
	
	/**
	 * 等待告警被上报和处理完成	 
	 * @param listener 告警数据容器
	 * @param idxEd 正在处理此数据容器的VIP上传线程号
	 * @return 处理和上报完成返回true，超时返回false
	 */
	private boolean waitAlmHandle(NotifyEventListener listener, int idxEd)
	{
		try
		{
			Thread.sleep(5000);			
		}
		catch(InterruptedException e)
		{
			madlog.error("线程休眠异常",e);
		}	
		
		final int waitThreshold = 120000;
		long bgnTime = System.currentTimeMillis();
		int cnt = 0;
		
		saclog.info("Agent正在分发最新采集的这批告警，请稍后...");
		while( true )
		{
			int userAlarmNum = listener.getEventdeal().getUserAlarmObjList().getAlarmList().size();
			if( userAlarmNum == 0 )
			{
				cnt++;
				saclog.info("待分发队列连续 ["+cnt+"] 次无告警。");
				if( cnt >= 5 )
				{
					saclog.info("判定待分发队列已分发告警完成。 ");
					saclog.info("Agent处理最新采集的这批告警完成。");
					break;
				}
			}
			else
			{
				saclog.info("剩余 [" + userAlarmNum + "] 告警未分发。");
				// Any non-empty reading restarts the count of five, so the queue must stay empty
				// for the whole run of readings.
				cnt = 0;
			}
			
			try{ Thread.sleep(500); }catch(InterruptedException e) { madlog.error("线程休眠异常",e); }
			if( System.currentTimeMillis()-bgnTime > waitThreshold )
			{
				saclog.info("Agent新采集的告警超过2分钟仍未处理完成，请检查处理线程是否挂起，本次同步结束。");
				return false;
			}
		}
		
		bgnTime = System.currentTimeMillis();
		cnt = 0;
		
		saclog.info("Agent正在上报最新采集的这批告警，请稍后...");
		while( true )
		{
			// idxEd is used as the index into the first VIP thread's dispatch array, so the
			// listener index must match that array's order.
			int normalAlarmNum = ((DealUserAlarm)Agent.getInstn().getVipThreadList().get(0)).getDispenseThreadList()[idxEd].getAllNormalAlarmNum();
			if( normalAlarmNum == 0 )
			{
				cnt++;
				saclog.info("待上报队列连续 ["+cnt+"] 次无告警。");
				if( cnt >= 5 )
				{
					saclog.info("判定待上报队列已上报告警完成。 ");
					saclog.info("Agent上报最新采集的这批告警完成。等待后台5秒...");
					try{ Thread.sleep(5000); }catch(InterruptedException e) { madlog.error("线程休眠异常",e); }
					break;
				}
			}
			else
			{
				saclog.info("剩余 [" + normalAlarmNum + "] 告警未上报。");
				cnt = 0;
			}
			
			try{ 
				Thread.sleep(500); 
			}
			catch(InterruptedException e) 
			{ 
				madlog.error("线程休眠异常",e); 
			}
			finally
			{
				// Placed in finally, so the timeout is still checked when the sleep is
				// interrupted.
				if( (System.currentTimeMillis()-bgnTime > waitThreshold) )
				{
					saclog.info("Agent新采集的告警超过2分钟仍未上报完成，请检查上报线程是否挂起，本次同步结束。");
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 同步数据库告警到内存
	 * @param eventdeal 待同步其告警列表的处理单元对象
	 * @param dbAlmList 后台当前告警列表
	 * @param syncMode 1:只检测不作处理;2:把后台有内存没有的告警补充到Agent内存;3:以数据库内当前告警表为准，对内存的告警执行增删
	 */
	private void syncDB2Cache(EventDeal eventdeal, List<ProblemCause> dbAlmList, int syncMode)
	{  		
		List<DealAlarmObj> cacheAlmList = eventdeal.getDealAlarmObjList();
		
		synchronized (cacheAlmList)
		{
			List<ProblemCause> lostAlmList = new LinkedList<ProblemCause>();//找到的内存丢失的告警列表
			//得到从内存移除的人工清除告警数，用于调整告警量
			int manClearNum =diffCompare(dbAlmList, cacheAlmList, syncMode, lostAlmList);	
			// In modes 1 and 2 diffCompare returns 0, so the counter is unchanged.
			eventdeal.setDaoListSize(eventdeal.getDaoListSize()-manClearNum);
			
			//把丢失的告警添加到内存
			ProblemCause pc = null;
			DealAlarmObj dao = null;
			Iterator<ProblemCause> pcIts = lostAlmList.iterator();
			int cnt = 0;
			while( pcIts.hasNext() )
			{
				pc = (ProblemCause)pcIts.next();
				saclog.info("找到一条后台库有、但内存没有的当前告警: [pc_Id="+pc.getpcId()+"]");
				if( syncMode==1 )
				{
					saclog.info("当前为同步模式1，不作任何处理。");
				}
				else
				{
					dao = new DealAlarmObj();
					dao.setPc(pc);
					dao.setPcId(pc.getpcId());
					dao.setAlarmKey(pc.getAlarmKey());
					// The object id is computed by getMd5 from the instance text, the nms name and
					// the domain id.
					dao.setMoiId(AlarmIdentity.getMd5(pc.getNMObjectInstance().toString(), 
							pc.getNmsname(), pc.getDomainid()));
					dao.setOtherInfo(SpUtils.getOtherInfoFromOrgSp(pc.getspecificProblems()));
					dao.setPcState(1);
					eventdeal.InsertInToDealAlarm(dao);
					saclog.info("已添加到内存的当前告警队列。");
				}
				cnt++;
			}
			saclog.info("处理[内存丢失告警]完成."+"共处理 ["+cnt+"] 条.");
			
			lostAlmList.clear();
		}
	}
	
	
	/**
	 * 比对内存中告警列表与后台的告警列表
	 * @param dbAlmList 后台告警列表
	 * @param cacheAlmList 内存告警列表
	 * @param syncMode 同步模式
	 * @param lostAlmList_out 内存丢失的告警列表（找到的）
	 * @return 从内存移除的人工清除告警数
	 */
	private int diffCompare(List<ProblemCause> dbAlmList, List<DealAlarmObj> cacheAlmList, int syncMode, 
							List<ProblemCause> lostAlmList_out)
	{
		int manClearCnt = 0;//人工清除的告警数
		
		// The map's initial capacity comes from the configured maximum number of handled alarms.
		int mapSize = StandUtils.getStandardMapSize(AgentConfig.getInstn().getMaxDealAlarmNum());
		Map<String,Boolean> map = new HashMap<String,Boolean>(mapSize);//第二个参数代表人工清除的告警，true不是人工清除，false是人工清除
		
		DealAlarmObj dao = null;
		ProblemCause pc = null;//后台告警
		String alarmKey = null;//告警唯一信息
		Boolean alarmFlag = null;//告警对应的状态：人工清除(false)、普遍清除(true)
		
		//---------------------------------------------------------------------
		int size = 0;
		saclog.info("正在标记从后台同步的当前告警,请稍后...");
		for( Iterator<ProblemCause> dbPcIts=dbAlmList.iterator(); dbPcIts.hasNext(); size++ )
		{
			alarmKey = dbPcIts.next().getAlarmKey();
			// Duplicate backend keys collapse into one map entry.
			map.put(alarmKey, true);
		}
		saclog.info("完成.后台当前告警表大小： " + size);
		
		//---------------------------------------------------------------------		
		size = 0;
		saclog.info("正在标记内存原有的当前告警,请稍后...");
		Iterator<DealAlarmObj> cacheDaoIts = cacheAlmList.iterator();//内存告警游标
		while( cacheDaoIts.hasNext() )
		{
			alarmKey = cacheDaoIts.next().getAlarmKey();
			
			// Removing keys found in both lists leaves only backend-only keys marked true.
			alarmFlag = map.remove(alarmKey);
			if( alarmFlag==null && syncMode==3 )
			{
				//内存有而后台没有的告警，标记为人工清除
				map.put(alarmKey, false);
			}
			size++;
		}
		saclog.info("完成.内存当前告警表大小： " + size);
		saclog.info("已排除后台与内存共有的当前告警.");
		
		//人工清除告警
		if( syncMode == 3 )
		{
			manClearCnt = 0;
			
			saclog.info("开始处理[手工清除告警],请稍后...");
			cacheDaoIts = cacheAlmList.iterator();
			while( cacheDaoIts.hasNext() )
			{
				dao = (DealAlarmObj)cacheDaoIts.next();
				alarmKey = dao.getAlarmKey();		
				
				// A key not in the map yields null, which is not treated as a manual clear.
				alarmFlag = map.get(alarmKey)==null ? null : map.get(alarmKey).booleanValue();//为true不是人工清除						
				if( alarmFlag!=null && alarmFlag==false )
				{
					manClearCnt++;//人工清除告警数
					//对于标记为人工清除的告警，在内存删除，告警量参数调整
					saclog.info("找到一条内存有、但后台库没有的当前告警: [pc_Id="+dao.getPc().getpcId()+"]");
					cacheDaoIts.remove();
					map.remove(alarmKey);//在map中清除
					saclog.info("已从内存的当前告警队列移除。");
				}			
			}
			saclog.info("从内存移除[手工清除告警]完成."+"共移除 ["+manClearCnt+"] 条.");
		}
		
		//---------------------------------------------------------------------		
		//内存丢失告警		
		saclog.info("开始标记[内存丢失告警],请稍后...");
		Iterator<ProblemCause> dbPcIts = dbAlmList.iterator();
		while( dbPcIts.hasNext() )
		{
			pc = (ProblemCause)dbPcIts.next();
			alarmKey = pc.getAlarmKey();
			
			// Removing the key as it is reported means a key appearing twice in the backend list
			// is reported lost only once.
			alarmFlag = map.remove(alarmKey);//map中剩余的是丢失的告警
			// In mode 1 the alarms are collected only to be reported.
			if( alarmFlag!=null )
			{
				lostAlmList_out.add(pc);
			}
		}	
		saclog.info("标记所有[内存丢失告警]完成.开始处理,请稍后...");
		map.clear();

		return manClearCnt;
	}
	
	/**
	 * 对象实例是否包含配置(逗号分隔)中的任一网管名称
	 */
	private static boolean containsAnyName(String instance, String names)
	{
		StringTokenizer st = new StringTokenizer(names, ",");
		if( !st.hasMoreTokens() ) return instance.contains(names);
		while( st.hasMoreTokens() )
		{
			if( instance.contains(st.nextToken()) ) return true;
		}
		return false;
	}

	
	/**
	 * 通过socket接口，向后台获取当前告警
	 * @param dbAlmList 后台当前告警列表
	 */
	private boolean getLocalAlarmFromSocket(List<ProblemCause> dbAlmList)
	{	
		saclog.info("从socket接口同步后台的当前告警开始...");
		
		boolean isSync = false;
		
		List<Element> localAlarmList = getLocalAlarmData(AgentConfig.getInstn().getNmsnames());
		
		if(localAlarmList != null)
		{
    	    List<Element> sysAlarmList = getLocalAlarmData("系统自身监控");
    	    if( sysAlarmList != null )
    	    {  
		    	localAlarmList.addAll(sysAlarmList);
		    	sysAlarmList.clear();
    	    }
		}

		if(localAlarmList != null && localAlarmList.size()>0 )
        {
			isSync = true;
			
			Iterator<Element> localAlarmIterator = localAlarmList.iterator();
			
			Element element = null;

			String realDevType = null;
			while (localAlarmIterator.hasNext())
			{
			    element = (Element) localAlarmIterator.next();
			    ProblemCause pc = new ProblemCause();
			    realDevType = element.getAttributeValue("I_DEV_TYPE");
			    // Only elements whose I_DEV_TYPE is one of the comma-separated configured devtypes,
			    // or is 3201, are kept.
			    if( AgentConfig.getInstn().containsDevtype(realDevType) || "3201".equals(realDevType) )
			    {
			    	if( EventDeal.constructPc(element,pc) )
				    {
					    dbAlmList.add(pc);
				    }
				    else
				    {
				    	String pcid = "unknow";
				    	try
				    	{
					    	// A failure reading the id keeps the placeholder text in the log
					    	// message.
					    	pcid =  element.getAttributeValue("I_PC_ID"); 
				    	}
				    	catch(Exception e){/*遇见空指针异常*/}
					    saclog.warn("从后台同步1条当前告警失败.pc_id="+pcid);
				    }
		    	}	
			}
        }
		

		saclog.info("从socket接口同步后台的当前告警结束.");
		return isSync;
		
	}


	/**
	 * 从SOCKET接口获取EMS当前告警
	 * @param ems
	 * @return
	 */
	private List<Element> getLocalAlarmData(String ems)
	{
		SocketInterfaceWrap sif = null;
		
		List<Element> list = null;
		
		int syncCnt = 0;
		
		sif = SocketInterfaceWrap.getDefaultTempSocketIf();
		
		while( list == null )
		{
			list = sif.getDataByResponse(ProtocolDeal.getSyncLocalAlarmXML(ems), "SyncAgentAlarm");
			if( syncAlarmLimit>0 && syncCnt++ >= syncAlarmLimit )
			{
				saclog.warn( "从Socket后台同步["+ems+"]告警超时次数越限,本次操作取消." );
				break;
			}
			if( list != null ) 
			{
				break;
			}
		
			saclog.warn( "从Socket后台同步["+ems+"]告警超时...30秒后重新同步." );
			
    		//同步告警超时，提示给外部平台
    		//---------------------------------------------------------------------
			EventManager.getInstn().reportEvent("适配",
		                                        "alarm_adapter", 
		                                        new Exception("Sync Rule Timeout At Send Cmd: "+"同步"+ems+"告警超时"),
		                                        AlarmAdapterEventCause.SYNC_ALARM_FAILED);

		    try { Thread.sleep(30000); } catch (InterruptedException e) { madlog.error("线程休眠异常",e); }
		}
		// Cleared even when the retries ran out, so the failure event does not stay raised after
		// giving up.
		EventManager.getInstn().clearEvent("适配", AlarmAdapterEventCause.SYNC_ALARM_FAILED);
		
		sif.disConection();
		
		return list;
	}
	
	/**
	 * 从后台数据库获取当前告警
	 * @param newLocalAlarmList
	 */
	private boolean getLocalAlarmFromDB(List<ProblemCause> newLocalAlarmList)
	{
		Connection conn = DBOP.getInstn().getAimDBConn();
		boolean isSync = false;
        
        if( conn == null )
        {
            saclog.warn("获取后台库连接失败，本次同步操作撤销。");
            return isSync;
        }
        
		//外部配置的业务代码
		String devTypes = AgentConfig.getInstn().getDevtypes();
		String nmsNames = AgentConfig.getInstn().getNmsnames();
		String selectPcCondition = AgentConfig.getInstn().getSelectPcCondition();

        // Turns "A,B" into "'A','B'" for the SQL IN list; if there are no tokens, the configured
        // value is kept as it is.
        if(nmsNames != null)
        {
        	StringTokenizer st = new StringTokenizer(nmsNames, ",");
        	String name = "";
        	String names = "";
        	while (st.hasMoreTokens()) 
        	{
        		name = st.nextToken();
        		names = names + "'" + name + "',";
        	}
        	if (names.endsWith(",")) 
        	{
        		nmsNames = names.substring(0, names.length() -1);
        	}
        }
        Statement userStmt = null;
		ResultSet rs = null;
		try{
			userStmt = conn.createStatement();
			// Limits the query to 100 seconds.
			userStmt.setQueryTimeout(100);
			// Every column is given an alias; constants and empty literals stand in for columns
			// the two tables do not hold. The device-type list always includes 3201 besides the
			// configured types.
			String getPcSql = 
							"select b.I_PC_ID as Pc_Id,"
							   	+"a.I_ALARM_ID as Current_Alarm_Id, "
							   	+"a.S_EVENT_TYPE as Event_Type, "
							   	+"a.I_DEV_TYPE as Ne_Type, "
							   	+"a.I_OBJECT_TYPE as nMocId, "
							   	+"'' as cMocSourceName, "
							   	+"a.S_OBJECT_ID as nMoiId, "
							   	+"a.S_OBJECT_NAME as cMoiName, "
							   	+"a.S_OBJECT_NAME as cMoiShortName, "
							   	+"0 as Probable_Cause, "
							   	+"a.S_PROB_CAUSE as Specific_Problems,"
							   	+"a.I_ALARM_LEVEL as Perceived_Severity, "
							   	+"a.D_UPDATE_TIME as Last_Update_Time, "
							   	+"0 as State, "
							   	+"a.D_COLLECTOR_CLEAR_TIME as Discharged_Time, "
							   	+"a.D_SYSTEM_CLEAR_TIME as ManClear_Time, "
							   	+"a.I_CONFIRM_FLAG as Acked, "
							   	+"'' as XcRelate_Id, "
							   	+"'' as IsAttention, "
							   	+"'' as IsOwned, "
							   	+"'' as Owned_By, "
							   	+"a.D_SYSTEM_TIME as Owned_Time, "
							   	+"a.D_EMS_ALARM_TIME as Ems_Alarm_Time, "
							   	+"a.D_NE_ALARM_TIME as Ne_Alarm_Time, "
							   	+"'' as Tt_Id, "
							   	+"'' as Tt_State, "
							   	+"b.S_EMS_NAME as Source_Nms_Name, "
							   	+"'' as AutoForward, "
							   	+"b.I_INIT_ALARM_LEVEL as Orig_Severity, "
							   	+"b.I_INIT_ALARM_LEVEL as Inms_Severity, "
							   	+"a.D_SYSTEM_TIME as dOccurDate, "
							   	+"0 as nSubTypeId, "
							   	+"a.D_SYSTEM_TIME as nRelateState, "
							   	+"a.I_COMPRESS_COUNT as nCompressCount, "
							   	+"b.I_CONFIRMER_ID as bNotConfirm, "
							   	+"b.D_CONFIRM_TIME as dLastNotConfirmTime, "
							   	+"a.D_SYSTEM_TIME as dInsertTime, "
							   	+"'' as cClearPerson, "
							   	+"0 as nSmsState, "
							   	+"0 as nEmailState, "
							   	+"0 as nVoiceState, "
							   	+"b.S_ALARM_UNIQUE as Other_Info  "
							   	+"from T_BASE_ALARM a,T_BASE_ALARM_EXT b "
							   	+"where a.I_ALARM_ID = b.I_ALARM_ID and  a.I_DEV_TYPE in ("+devTypes+","+"3201"+") ";
			
			if (nmsNames != null && !nmsNames.equals(""))
			{
				// The name filter also admits rows whose ems name is the literal 'null' or the
				// self-monitoring name, which the caller then filters further.
				getPcSql +=" and b.S_EMS_NAME in ("+ nmsNames + ",'null','"+"系统自身监控"+"')";
			}
			if (selectPcCondition != null && !"".equals(selectPcCondition))
			{
				getPcSql = getPcSql + " and " + selectPcCondition ;
			}
			
			saclog.debug("getPcSql:"+getPcSql);
			
			rs = userStmt.executeQuery(getPcSql);
			
			saclog.debug("executeQuery getPcSql end");
		
			while (rs.next()) 
			{
				ProblemCause pc = new ProblemCause();
				if(EventDeal.constructPc(rs,pc))
				{
					newLocalAlarmList.add(pc);
				}
				else
				{
					String pcid = "unknow";
					try
					{
						pcid = String.valueOf(rs.getLong("Pc_Id"));
					}
					catch(Exception e){/*遇见空指针异常*/}
					saclog.warn("从后台同步1条当前告警失败.pc_id="+pcid);	
				}
			}
			
			isSync = true;
		}
        catch (SQLException e)
		{
        	saclog.error("从后台库获取当前告警失败，本次同步操作撤销.", e);
		}
        catch (Exception e)
		{
        	saclog.error("从后台库获取当前告警失败，本次同步操作撤销.", e);
		}
        finally
        {
        	try
        	{
				if (rs != null)
				{
					rs.close();
				}
				if (userStmt != null)
				{
					userStmt.close();
				}
			}
        	catch (SQLException e)
			{
        		e.printStackTrace();
			}
        	finally
			{
        		rs = null;
        		userStmt = null;
				// Runs even if closing the result set or statement throws, so the connection is
				// always returned.
				DBOP.getInstn().close(conn);
			}
        }
		return isSync;
	}

	/**
	 * 停止告警处理
	 *
	 */
	public synchronized void stopRun()
	{
		try
		{
		    int emsAlarmNum = 0;

		    int llSize = listenerList.size();
			for(int i=0; i<llSize; i++)
		    {
		    	emsAlarmNum += listenerList.get(i).getEmsAlarmList().size();
		    }
		    int timeout = emsAlarmNum;
		    adllog.info("EmsAlarm total Num:" + emsAlarmNum);
		    for( int j=0; emsAlarmNum > 0&&j < timeout*10; j++)
		    {
				Thread.sleep(100);
				
				emsAlarmNum = 0;
				for (int i = 0; i < llSize; i++)
			    {
			    	emsAlarmNum += listenerList.get(i).getEmsAlarmList().size();
			    }
			}

			if(emsAlarmNum == 0)
			{
				adllog.info("emsAlarmNum =0,ready for Stop");
			}
			else
			{
				adllog.info("emsAlarmNum ="+emsAlarmNum+",ready for Stop");
			}
			runFlag = false;
		    Thread.sleep(220);
		    if( this.isAlive() )
		    {
			    this.stop();
		    }

		}
		catch(InterruptedException e)
		{
			madlog.error("线程休眠异常",e);
		}
		catch(Exception ex)
		{
			adllog.error("stopRun Execption:",ex);
		}
	}
	

	
	/**
	 * Registers this thread and its adapter-name list with WaitMoiManager; both constructors call
	 * it last.
	 */
	protected void initWaitMoi()
	{
	    WaitMoiManager.addThread(this);
	    WaitMoiManager.addContainer(this, "adapterNameList", "列表", adapterNameList);
	}
	
	/**
	 * Removes both registrations made in initWaitMoi.
	 */
	@Override
    protected void finalize() throws Throwable
    {
	    super.finalize();
	    WaitMoiManager.removeThread(this);
	    WaitMoiManager.removeContainer(this, "adapterNameList", "列表");
    }

}
