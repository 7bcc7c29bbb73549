/*
 * Runs as a background thread that drains queued alarms from a set of notify-event listeners and
 * hands each alarm to that listener's EventDeal, taking up to eleven per listener per pass with a
 * 200 ms sleep between passes. When a sync mode is configured, some passes also compare the
 * current alarms in the backing database with the EventDeal's in-memory list, at most once per
 * configured interval per listener. Both sides are keyed by alarm key in a HashMap. Alarms found
 * only in the database are logged, and in mode 2 they are rebuilt as DealAlarmObj entries and
 * inserted into memory. The alarm queue and the in-memory list are each locked while they are read
 * and changed.
 */
package com.talrivex.agent.alarm.deal;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.adapter.common.db.DBOP;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.common.tags.SpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.slf4j.Logger;

/**
 * 告警处理线程类
 */
public class DealAlarm extends Thread {
	
	private static Logger logger = LogsMgr.ADL_LOG;
	
	private static Logger syncCacheLog = LogsMgr.SAC_LOG;
    
    private static SimpleDateFormat statDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");//用于统计时判断当前时间
	
	/**
	 * Set true when run starts and cleared by stopRun; the loop checks it once per pass, so the
	 * thread ends after the current pass finishes.
	 */
	private boolean runFlag;

	/**
	 * The listeners this thread serves; it is fixed at construction and read by both run and
	 * stopRun.
	 */
	private List listenerList;

	List adapterNameList;
	
	/**是否启用将数据库与内存当前告警进行对比，并执行告警同步的功能*/
	private int isSyncLocalAlarmToCache = 0;
	
	/**每两次同步动作之间的时间间隔。defalt：1小时*/
	private int syncLocalAlarmToCacheInterval = 3600000;
	
	/**上次同步的时间戳*/
	private long lastSyncLocalAlarmTime = 0;
	
	/**各监听器上次同步的时间戳(key: 监听器序号)*/
	private Map<Integer, Long> lastSyncTimeByListener = new HashMap<Integer, Long>();
	
	
	public DealAlarm()
	{
		String tmp = Agent.xmlp.getProperty("/Agent/isSyncLocalAlarmToCache");
		// A missing setting turns sync off (0); a value that is not a number makes the constructor
		// throw NumberFormatException.
		isSyncLocalAlarmToCache = Integer.valueOf((tmp == null) ? "0" : tmp);
		
		tmp = Agent.xmlp.getProperty("/Agent/syncLocalAlarmToCacheInterval");
		// Configured in seconds and stored in milliseconds, e.g. 3600 becomes 3,600,000.
		syncLocalAlarmToCacheInterval = Integer.valueOf((tmp == null) ? "3600" : tmp) * 1000;
		
		// Because of this start time, no listener is synced until a full interval after
		// construction.
		lastSyncLocalAlarmTime = System.currentTimeMillis();
	}
	
	public DealAlarm(List listenerLi, Element aelement) {
		adapterNameList = new ArrayList();
		{
			// Names are comma-separated; an element with no tokens leaves the name list empty, and
			// then every listener is used.
			String adapterNames = aelement.getChildTextTrim("AdapterNames");
			StringTokenizer st = new StringTokenizer(adapterNames, ",");
			while (st.hasMoreTokens()) {
				String adp = st.nextToken();
				adapterNameList.add(adp);
			}
		}
		listenerList = new ArrayList();
		int len=adapterNameList.size();
		int lisSize=listenerLi.size();
		// Keeps listeners whose adapter name matches, in the order of AdapterNames; a name listed
		// twice adds its listener twice.
		for (int i = 0; i < len; i++) {
			String adp = (String) adapterNameList.get(i);
			for (int j = 0; j < lisSize; j++) {
				NotifyEventListener listener = (NotifyEventListener) listenerLi
						.get(j);
				if (adp.equals(listener.getAdapterName())) {
					listenerList.add(listener);
				}
			}
		}
		if (adapterNameList.size() == 0) {
			// The caller's list is used as is, not copied, so this thread shares it with the
			// caller.
			listenerList = listenerLi;
		}
		
		String tmp = Agent.xmlp.getProperty("/Agent/isSyncLocalAlarmToCache");
		isSyncLocalAlarmToCache = Integer.valueOf((tmp == null) ? "0" : tmp);
		
		tmp = Agent.xmlp.getProperty("/Agent/syncLocalAlarmToCacheInterval");
		syncLocalAlarmToCacheInterval = Integer.valueOf((tmp == null) ? "3600" : tmp) * 1000;
		
		lastSyncLocalAlarmTime = System.currentTimeMillis();
	}

	public synchronized void stopRun() {
		try {
			// Waits for the queues to drain before stopping: with N alarms queued it polls every
			// 100 ms up to N*10 times, e.g. 30 queued allows up to 300 polls, about 30 s.
			int emsAlarmNum = 0;
			for (int i = 0; i < listenerList.size(); i++) {
				emsAlarmNum += ((NotifyEventListener) listenerList.get(i))
						.getEmsAlarmList().size();
			}
			int timeout = emsAlarmNum;
			logger.info("EmsAlarm total Num:" + emsAlarmNum);
			for (int j = 0; emsAlarmNum > 0 && j < timeout * 10; j++) {
				Thread.sleep(100);
				emsAlarmNum = 0;
				for (int i = 0; i < listenerList.size(); i++) {
					emsAlarmNum += ((NotifyEventListener) listenerList.get(i))
							.getEmsAlarmList().size();
				}
			}
			if (emsAlarmNum == 0)
				logger.info("emsAlarmNum =0,ready for Stop");
			else
				logger.info("emsAlarmNum =" + emsAlarmNum + ",ready for Stop");
			runFlag = false;
			// 220 ms is longer than the loop's 200 ms sleep, which gives the loop time to see
			// runFlag and exit before stop is forced.
			Thread.sleep(220);
			if (isAlive()) {
				stop();
			}
		} catch (Exception ex) {
			logger.error("stopRun Execption:", ex);
		}
	}

	public void run() {
		NotifyEventListener listener = null;
		try {
			this.runFlag = true;
			try {
				// Delays the first pass by 5 s after start.
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// The listener count is read once, so listeners added to the list later are not
			// visited.
			int listenerLen = this.listenerList.size();
			int listenerLoop = 0;
			int i = 0;
			
			/**循环计数器(达到600时输出运行日志并归零，每100次尝试一次内存/库同步)*/
			int loopCnt = 600;

			while (runFlag) {
				loopCnt ++;
				if (loopCnt >= 600)
				{
					loopCnt = 0 ;
					logger.info("告警处理线程正常运行...");
				}
				
				for (listenerLoop = 0; listenerLoop < listenerLen; listenerLoop++) {
					try {
						listener = (NotifyEventListener) this.listenerList
								.get(listenerLoop);
						List emsAlarmList = listener.getEmsAlarmList();
						EventDeal eventdeal = listener.getEventdeal();

						// EventDeal decides each pass whether it accepts alarms; if it does not,
						// its queue is left untouched.
						if (eventdeal.isNeedDealAlarm()) {
							int num = 10;
							synchronized (emsAlarmList) {
								int num1, emsAlarmLen = emsAlarmList.size();
								// On an empty queue, dealAlarm is still called once with null on
								// every pass.
								if (emsAlarmLen == 0) {
									eventdeal.dealAlarm(null);
								}
								// Always takes index 0 and re-reads the size after each removal,
								// so no more than eleven alarms are handled per pass (i runs
								// 0..10); e.g. 25 queued are drained as 11, 11, 3 over three
								// passes.
								for (num1 = 0, i = 0; num1 < emsAlarmLen
										&& i <= num; emsAlarmLen = emsAlarmList
										.size(), i++) {
									eventdeal.dealAlarm((NMAlarm) emsAlarmList
											.get(num1));
									emsAlarmList.remove(num1);
								}
							}
						}
						
						/**开始进行内存/数据库告警同步处理*/
						if (isSyncLocalAlarmToCache > 0 && loopCnt % 100 == 0)
						{
							// Tried on passes where loopCnt is a multiple of 100, including the
							// first; pretreatSyncDB2Cache then decides by interval. Errors go to
							// the sync log so that a failed sync does not stop the draining.
							try
							{
								pretreatSyncDB2Cache(listener, listenerLoop);
							}
							catch(Exception e)
							{
								syncCacheLog.error("执行内存告警同步时发生未知异常，本次同步结束.", e);
							}
						}
					} catch (Exception e) {
						// A failure on one listener is logged and the loop goes on to the next
						// listener.
						logger.error("dealAlarm Error:", e);
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception ex) {
			// Only errors outside the per-listener handler reach here, and they end the thread.
			logger.error("DealAlarm Exception:", ex);
			System.err.println("DealAlarm Exception:" + ex);
		} catch (Throwable th) {
			logger.error("DealAlarm Throwable:", th);
			System.err.println("DealAlarm Throwable:" + th);
		}
	}
	
	
	/**
	 * 开始对相关告警队列的同步动作(告警原始数据库、与Agent内存)
	 * 
	 * 
	 * @param listener
	 * @param idxEd
	 */
	private void pretreatSyncDB2Cache(NotifyEventListener listener, int idxEd)
	{
		long curTime = System.currentTimeMillis();
		Long lastTime = this.lastSyncTimeByListener.get(idxEd);
		// Uses the listener's own last sync time, or the construction time if it has none; e.g.
		// with a 3,600,000 ms interval, a check 3,599,999 ms after the last sync returns early.
		if (curTime - (lastTime == null ? this.lastSyncLocalAlarmTime : lastTime) < this.syncLocalAlarmToCacheInterval)
		{
			//未到同步间隔，则不同步
			return ;
		}
		
		syncCacheLog.info("开始同步后台库与内存的当前告警...");
		
		// The time is stored before the database read, so a failed read still waits a full
		// interval before the next try.
		this.lastSyncTimeByListener.put(idxEd, curTime);
		
		//1. 访问原始数据库，进行按条件的当前告警提取，并转为告警处理对象
		List<ProblemCause> dbAlmList = new LinkedList<ProblemCause>();
		this.getLocalAlarmFromDB(dbAlmList);
		
		//从后台库告警中去除不需要的系统自身监控告警
		String tmp = ConfigXml.getInstn().getXmlp().getProperty("/Agent/nmsnames");
		// Drops self-monitoring alarms whose object instance matches none of the configured nms
		// names; entries that are null or have a null instance are kept.
		Iterator<ProblemCause> itPcs = dbAlmList.iterator();
		ProblemCause pc = null;
		while (itPcs.hasNext())
		{
			pc = itPcs.next();
			if (pc == null) continue;
			if (pc.getNMObjectInstance() == null) continue;
			
			//系统自身监控告警且对象实例不含配置的网管名称时，则移除
			if ("系统自身监控".equals(pc.getNmsname()) && false == containsAnyName(pc.getNMObjectInstance().toString(), tmp))
			{
				// Each comma-separated /Agent/nmsnames entry is checked, and an instance holding
				// any of them is kept. A null value makes the check throw, and the sync ends in
				// the handler in run.
				itPcs.remove();
			}
		}
		
		
		syncCacheLog.info("从后台库获取当前告警成功.");
		syncCacheLog.info("+++++++++++++++++++++++++++++++++++");
		//2. 分别对(从后台库中获取的)全量告警与(内存队列中的)全量告警集合进行遍历对比
		switch (this.isSyncLocalAlarmToCache)
		{
			// Mode 1 only logs differences and mode 2 also inserts missing alarms; any other value
			// reads the database but compares nothing.
			case 1:
				//只检查库中有、内存中没有
				syncCacheLog.info("[同步模式1]开始:只检查后台库有、Agent内存没有的告警，但不执行同步操作。");
				this.syncDB2Cache(listener.getEventdeal(), dbAlmList, 1);
				break;
				
			case 2:
				//后台库有，内存没有，则恢复至内存
				syncCacheLog.info("[同步模式2]开始:把后台库有、Agent内存没有的告警，补充到Agent内存");
				this.syncDB2Cache(listener.getEventdeal(), dbAlmList, 2);
				break;
				
			default:
				syncCacheLog.info("非法的同步模式");
				break;
				
		}
		
		syncCacheLog.info("从后台库同步当前告警到内存结束.");
		syncCacheLog.info("-----------------------------------\r\n");
		
		dbAlmList.clear();
		
	}
	
	
	
	/**
	 * 执行以下三步操作:<br>
	 * 1.对比dbAlmList中的i条告警<br>
	 * 2.内存和后台库对应没有(有、没有、默认处理)<br>
	 * 3.跟据以上结果作相关处理<br>
	 * <br>
	 * <br>
	 * 1)Agent内存有、数据库有,——按原逻辑处理<br>
	 * 2）Agent内存没有、数据库有，恢复至内存处理<br>
	 * 3）Agent内内存有、数据库没有，移除<br>
	 * 
	 * @param dbAlmList  后台库当前告警
	 * @param cacheAlmList  Agent内存当前告警
	 * @param syncMode  同步处理的模式(1:告警比对，不执行其他动作;2:补充;3:补充并移除)
	 */
	@SuppressWarnings("unchecked")
	private void syncDB2Cache(EventDeal eventdeal, List<ProblemCause> dbAlmList, int syncMode)
	{
		//对Agent内存数据结构事先上锁
		List<DealAlarmObj> cacheAlmList = eventdeal.getDealAlarmObjList();
		// The lock covers both the comparison and the inserts, so the in-memory list cannot change
		// between finding a missing alarm and adding it.
		synchronized (cacheAlmList) 
		{
			//1. 比对结果(数据库有、内存没有)
			List<ProblemCause> lostAlmList = new LinkedList<ProblemCause>();
			diffCompare(dbAlmList, cacheAlmList, syncMode, lostAlmList);
			
			ProblemCause pc = null;
			DealAlarmObj dao = null;
			int cnt = 0;
			//2. 有后台库、无Agent内存的当前告警，均执行告警恢复操作
			Iterator<ProblemCause> pcIts = lostAlmList.iterator();
			while (pcIts.hasNext())
			{
				pc = pcIts.next();
				syncCacheLog.info("找到一条后台库有、但内存没有的当前告警: [pc_Id=" + pc.getpcId() + "]");
				if (syncMode == 1)
				{
					syncCacheLog.info("当前为同步模式1，不作任何处理。");
				}
				else
				{
					// Rebuilds the in-memory record from the database row; moiId is an MD5 of the
					// object instance together with the nms name, and the state is set to 1.
					dao = new DealAlarmObj();
					dao.setPc(pc);
					dao.setPcId(pc.getpcId());
					dao.setAlarmKey(pc.getAlarmKey());
					dao.setMoiId(Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname()));
					dao.setOtherInfo(SpUtils.getOtherInfoFromOrgSp(pc.getspecificProblems()));
					dao.setPcState(1);
					
					eventdeal.InsertInToDealAlarm(dao);
					syncCacheLog.info("已添加到内存的当前告警队列。");
				}
				// Counts every missing alarm that was found, including in mode 1 where nothing is
				// inserted.
				cnt ++;
			}
			
			syncCacheLog.info("处理[内存丢失告警]完成.共处理 [" + cnt + "] 条.");
			lostAlmList.clear();
		}
	}
	
	
	/**
	 * 执行以下几步操作:<br>
	 * 1）标记后台库中的当前告警<br>
	 * 2）排除后台库、内存中同时存在的告警<br>
	 * 3）模式3时移除内存原有、后台库无的告警(手工清除)<br>
	 * 4）标记后台库有、内存中不存在的告警(丢失告警)<br>
	 * 
	 * @param dbAlmList
	 * @param cacheAlmList
	 * @param syncMode
	 * @param lostAlmList_out 存放需要进行恢复处理的告警记录
	 * @return  已清除告警总数
	 */
	@SuppressWarnings("unchecked")
	private int diffCompare(List<ProblemCause> dbAlmList, List<DealAlarmObj> cacheAlmList, 
			int syncMode, List<ProblemCause> lostAlmList_out)
	{
		// Stays 0 unless syncMode is 3.
		int manClearCnt = 0;
		//Hash表的大小在以下的【可用最大内存】基础上，去最接近的2^n大小
		int maxDealSize = Integer.parseInt(
				ConfigXml.getInstn().getXmlp().getProperty("/Agent/maxDealAlarmNum"));
		// The map capacity comes from /Agent/maxDealAlarmNum; a missing or non-numeric value
		// throws, and the sync ends in the caller's handler.
		int mapSize = getStandardMapSize(maxDealSize);
		
		//key: alarmKey   value: 标记
		Map<String, Boolean> map = new HashMap<String, Boolean>(mapSize);
		DealAlarmObj dao = null;
		ProblemCause pc = null;
		String alarmKey = null;
		Boolean alarmFlag = null;
		int size = 0;
		
		//1.标记后台库中的当前告警:
		syncCacheLog.info("正在标记从后台同步的当前告警,请稍后...");
		// Each database key is marked true; duplicate keys collapse into one entry, but size still
		// counts every row.
		Iterator<ProblemCause> dbPcIts = dbAlmList.iterator();
		while (dbPcIts.hasNext())
		{
			alarmKey = dbPcIts.next().getAlarmKey();
			//后台库告警都标记为true
			map.put(alarmKey, true);
			size ++;
		}
		syncCacheLog.info("完成.后台当前告警表大小： " + size);
		size = 0;
		
		//2.标记内存中的当前告警:
		syncCacheLog.info("正在标记内存原有的当前告警,请稍后...");
		// A key present in memory removes its mark, so afterwards the map holds database-only keys
		// (true) and, in mode 3, memory-only keys (false).
		Iterator<DealAlarmObj> cacheDaoIts = cacheAlmList.iterator();
		while (cacheDaoIts.hasNext())
		{
			alarmKey = cacheDaoIts.next().getAlarmKey();
			//如果存在，则内存、后台库均有，移除标记
			alarmFlag = map.remove(alarmKey);
			if (alarmFlag == null && syncMode == 3)
			{
				//内存独有，标记为false
				map.put(alarmKey, false);
			}
			size ++;
		}
		syncCacheLog.info("完成.内存当前告警表大小： " + size);
		syncCacheLog.info("已排除后台与内存共有的当前告警.");
		
		
		//3.移除内存独有的告警(调用方已对内存队列加锁)
		if (syncMode == 3)
		{
			manClearCnt = 0;
			syncCacheLog.info("开始处理[手工清除告警],请稍后...");
			// In mode 3, removes memory entries marked false through the iterator while the caller
			// holds the list's lock.
			cacheDaoIts = cacheAlmList.iterator();
			while (cacheDaoIts.hasNext())
			{
				dao = cacheDaoIts.next();
				alarmKey = dao.getAlarmKey();
				alarmFlag = map.get(alarmKey);
				if (alarmFlag != null && !alarmFlag)
				{
					manClearCnt ++;
					syncCacheLog.info("找到一条内存有、但后台库没有的当前告警: [pc_Id=" + dao.getPc().getpcId() + "]");
					cacheDaoIts.remove();
					map.remove(alarmKey);
					syncCacheLog.info("已从内存的当前告警队列移除。");
				}
			}
			
			syncCacheLog.info("从内存移除[手工清除告警]完成.共移除 [" + manClearCnt + "] 条.");
		}

		
		//4.收集后台库中的独占部分
		syncCacheLog.info("开始标记[内存丢失告警],请稍后...");
		// Walks the database list again so lost alarms keep their row order; remove means that, of
		// two rows sharing a key, only the first is added.
		Iterator<ProblemCause> dbPcItsMark = dbAlmList.iterator();
		while (dbPcItsMark.hasNext())
		{
			pc = dbPcItsMark.next();
			alarmKey = pc.getAlarmKey();
			//仍有标记的为后台库独有
			alarmFlag = map.remove(alarmKey);
			if (alarmFlag != null)
			{
				//后台库独有，加入丢失告警列表
				lostAlmList_out.add(pc);
			}
		}
		
		syncCacheLog.info("标记所有[内存丢失告警]完成.开始处理,请稍后...");
		
		
		//5.释放Hash表
		map.clear();
		
		return manClearCnt;
	}
	
	
	/**
	 * 对象实例是否包含配置(逗号分隔)中的任一网管名称
	 */
	private static boolean containsAnyName(String instance, String names)
	{
		// If names has no tokens, the whole string is tested instead; otherwise e.g. names "A,B"
		// and instance "xB1" return true on the second token.
		StringTokenizer st = new StringTokenizer(names, ",");
		if (!st.hasMoreTokens()) return instance.contains(names);
		while (st.hasMoreTokens())
		{
			if (instance.contains(st.nextToken())) return true;
		}
		return false;
	}
	
	
	/**
	 * 取不小于actualSize的2的幂(最小为4)，超出范围时返回actualSize
	 * 
	 * 
	 * @param actualSize
	 * @return
	 */
	private int getStandardMapSize(int actualSize)
	{
		//标志变量，是否取到了符合条件的size
		boolean isGet = false;
		//返回值(2的幂)
		int size = 2;
		//每次循环乘以2
		for (int i = 1; i < 30; i++)
		{
			// The first shift gives 4 and later ones go up to 2^30; e.g. 1000 gives 1024, 3 gives
			// 4, and zero or a negative value gives 4.
			size = size << 1;
			if (size >= actualSize)
			{
				isGet = true;
				break;
			}
		}
		
		// Only a value above 2^30 reaches here, and it is returned unchanged.
		if (!isGet)
		{
			//循环结束后，没有取到，则返回原始值
			size = actualSize;
		}
		
		return size;
	}
	
	
	/**
	 * 从当前后台库中提取当前告警<br>
	 * 追加至newLocalAlarmList参数中
	 * 
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void getLocalAlarmFromDB(List<ProblemCause> newLocalAlarmList)
	{
		Statement userStmt = null;
        ResultSet rs = null;
		// With no connection the list is left empty and the caller still runs the comparison,
		// which then finds no lost alarms.
		Connection conn = DBOP.getInstn().getAimDBConn();
		
		if (conn == null)
		{
			syncCacheLog.warn("获取后台库连接失败，本次同步操作撤销。");
		}
		else
		{
			String devTypes=ConfigXml.getInstn().getXmlp().getProperty("/Agent/devtypes");
			String nmsNames=ConfigXml.getInstn().getXmlp().getProperty("/Agent/nmsnames");
			String selectPcCondition=ConfigXml.getInstn().getXmlp().getProperty("/Agent/selectPcCondition");
			// Quotes each name for the IN clauses, e.g. "A,B" becomes "'A','B'".
			if(nmsNames!=null)
			{
				StringTokenizer st1 = new StringTokenizer(nmsNames, ",");
				String name="";
				String names="";
				while (st1.hasMoreTokens()) {
					name = st1.nextToken();
					names=names+"'"+name+"',";
				}
				if(names.endsWith(",")){
					nmsNames=names.substring(0,names.length()-1);
				}
			}
			
			try
			{
				userStmt = conn.createStatement();
				// The query is given 100 seconds before the driver cancels it.
				userStmt.setQueryTimeout(100);
				String getPcSql = "";
				// isInsertPc chooses between the tPc table and a join of NT_BASE_ALARM with its
				// extension table; the second query aliases its columns to tPc's names so that
				// constructPc can read either.
				if(Agent.isInsertPc){
					// Selects rows with State=1, excluding severity 5, for the configured device
					// types plus 3201, and converts Last_Update_Time from milliseconds to a date.
					getPcSql="select Pc_Id,Current_Alarm_Id,Event_Type,Ne_Type,nMocId,cMocSourceName,nMoiId,cMoiName,cMoiShortName,Probable_Cause,Specific_Problems,Perceived_Severity,dateadd(second , round(Last_Update_Time/1000, 0),'1970') Last_Update_Time,State,Discharged_Time,ManClear_Time,Acked,XcRelate_Id,IsAttention,IsOwned,Owned_By,Owned_Time,Tt_Id,Tt_State,Source_Nms_Name,AutoForward,Orig_Severity,Inms_Severity,dOccurDate,nSubTypeId,nRelateState,nCompressCount,bNotConfirm,dLastNotConfirmTime,dInsertTime,cClearPerson,nSmsState,nEmailState,nVoiceState,Other_Info from tPc where State=1 and Perceived_Severity<>5 and Ne_Type in ("+devTypes+",3201)";
					if(nmsNames!=null && !nmsNames.equals(""))
					{
					    // Besides the configured names, this also admits the literal 'null' and
					    // the self-monitoring name, whose rows the caller then filters.
					    getPcSql = getPcSql +" and Source_Nms_Name in ("+nmsNames+",'null','"+"系统自身监控"+"'"+")";
					}
					//将监控系统产生的告警也提取出来
					
					String pcAppType = ConfigXml.getInstn().getXmlp().getProperty("/Agent/getPcFromAppType");
					// For app types 2 and 3, unless getPcFromAppType is "1", only ids that also
					// appear in NT_BASE_ALARM for these device types are kept.
					if((Agent.appType==2 || Agent.appType==3) && (pcAppType == null || !pcAppType.equals("1") ))
						getPcSql = getPcSql +" and Pc_Id in (select PC_ID from NT_BASE_ALARM where DEV_TYPE in "+
							                 "("+devTypes+",3201)) ";
				}else{
					getPcSql="select a.PC_ID as Pc_Id,a.ALARM_ID as Current_Alarm_Id, a.EVENT_ID as Event_Type, a.DEV_TYPE as Ne_Type, a.OBJ_TYPE as nMocId, '' as cMocSourceName, a.OBJECT_ID as nMoiId, a.OBJECT_NAME as cMoiName, a.OBJECT_NAME as cMoiShortName, 0 as Probable_Cause, a.PROB_CAUSE as Specific_Problems,a.ALARM_LEVEL as Perceived_Severity, a.LAST_UPDATE_TIME as Last_Update_Time, 0 as State, a.COLLECTOR_CLEAR_TIME as Discharged_Time, a.SYSTEM_TIME as ManClear_Time, a.COMFIRM_FLAG as Acked, '' as XcRelate_Id, '' as IsAttention, '' as IsOwned, '' as Owned_By, a.SYSTEM_TIME as Owned_Time, '' as Tt_Id, '' as Tt_State, a.USER_EMS_NAME as Source_Nms_Name, '' as AutoForward, a.INIT_ALARM_LEVEL as Orig_Severity, a.INIT_ALARM_LEVEL as Inms_Severity, a.SYSTEM_TIME as dOccurDate, 0 as nSubTypeId, a.SYSTEM_TIME as nRelateState, a.COMPRESS_COUNT as nCompressCount, a.COMFIRMER as bNotConfirm, a.COMFIRM_TIME as dLastNotConfirmTime, a.SYSTEM_TIME as dInsertTime, '' as cClearPerson, 0 as nSmsState, 0 as nEmailState, 0 as nVoiceState, b.ALARM_UNIQUE as Other_Info  "+
					            " from NT_BASE_ALARM a,NT_BASE_ALARM_EXT b where a.ALARM_ID = b.ALARM_ID and  a.DEV_TYPE in "+
					            "("+devTypes+",3201) ";
					if(nmsNames!=null && !nmsNames.equals(""))
					{		
					    getPcSql = getPcSql +" and USER_EMS_NAME in ("+nmsNames+",'null','"+"系统自身监控"+"'"+")";
					}
				}
				
				if(selectPcCondition!=null){
				    // The configured condition is appended verbatim after "and", so it must be
				    // valid SQL for whichever table was chosen.
				    getPcSql = getPcSql +" and "+selectPcCondition;
				}
				syncCacheLog.debug("getPcSql:" + getPcSql);
                rs = userStmt.executeQuery(getPcSql);
                syncCacheLog.debug("executeQuery getPcSql end");
                // Each row becomes one ProblemCause, appended in result order.
                while(rs.next())
                {
                	ProblemCause pc = new ProblemCause();
                	EventDeal.constructPc(rs, pc);
                	newLocalAlarmList.add(pc);
                }
			}
			catch(SQLException e)
			{
				// Rows read before the failure stay in the list, and the caller compares against
				// that partial set.
				syncCacheLog.error("从后台库获取当前告警失败，本次同步操作撤销.", e);
			}
			catch(Exception e)
			{
				syncCacheLog.error("从后台库获取当前告警失败，本次同步操作撤销.", e);
			}
			finally
			{
				try
				{
					if(rs!=null) rs.close();
					if(userStmt!=null) userStmt.close();
				}
				catch(SQLException e)
				{
					e.printStackTrace();
				}finally {
					rs = null;
					userStmt = null;
					// The connection is handed back through DBOP whether the query succeeded or
					// not.
					DBOP.getInstn().close(conn);
				}
				
				
			}
		}
	}

}
