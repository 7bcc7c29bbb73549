/*
 * Spreads user-level alarms over worker threads, with one dispatcher per target network-management
 * adapter. The constructor reads thread and capacity settings from an XML element and picks the
 * listeners to serve. startDealAlarm then starts a DispenseThread for each of them. Each
 * DispenseThread waits on its listener's AlarmObjList, drains it, grows its pool of DealThread
 * workers with the backlog and routes each alarm to a worker; a UserAlarmMonitor is handed the
 * same pool. Each DealThread sends alarms from a normal queue, moves failures to a retry queue,
 * and retries those on an interval until they succeed or hit a limit. The shared volatile runFlag
 * ends every loop, and a dispatcher that leaves its loop ends the process.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.DatabaseConfig;
import com.talrivex.adapter.common.simplog.SimpleLogState;
import com.talrivex.adapter.database.jms.JmsLogger;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.agent.alarm.bean.AlarmObjList;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.common.SimpleLogBeanEx;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.config.UserThreadConfig;
import com.talrivex.agent.monitor.DelayMonitor;
import com.talrivex.agent.monitor.UserAlarmMonitor;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.statistic.AgentStatistics;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMEnum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;

import org.jdom.Element;
import org.slf4j.Logger;

/**
 * 
 * 处理用户级的告警数据，分目标线程获取告警数据 <br>
 * 同时一个目标线程管理一个目标网管系统
 */
public class DealUserAlarm {
	private static Logger msflog = LogsMgr.MSF_LOG;
	private static Logger asdlog = LogsMgr.ASD_LOG;
	private static Logger adslog = LogsMgr.ADS_LOG;
	private static Logger saalog = LogsMgr.SAA_LOG;

	private ArrayList<String> adapterNameList;
	/**
	 * Read at the top of every DispenseThread and DealThread loop; stopDealAlarm clears it.
	 */
	private volatile boolean runFlag;
	private int threadNum = 1;// 默认启动告警处理线程
	private int maxThreadNum = 1;// 最大告警处理线程数
	/**
	 * Passed to each dispatcher as its growth threshold, and also read directly as the load at
	 * which findRightThread prefers an empty worker.
	 */
	private int maxAlarmNum = 500;// 每个处理线程最大处理告警数
	/**
	 * Each dispatcher doubles this into the number of consecutive idle checks before a worker is
	 * retired.
	 */
	private int recoveryFreeThreadTime = 20;// 允许存活的空闲线程数（分钟）
	private int keepAlarmKeyTime = 30;// 回收空闲线程时，告警缓存数移入移出线程保持在线状态时间（分钟）
	private DispenseThread[] threadList;
	private List<NotifyEventListener> listenerList;
	

	public DealUserAlarm() {
		initWaitMoi();
	}

	/**
	 * Each numeric setting is optional, but a present value that is not numeric makes
	 * Integer.parseInt throw NumberFormatException, and the constructor fails.
	 */
	public DealUserAlarm(List<NotifyEventListener> listenerLi, Element aelement) {
		asdlog.info(" DealUserAlarm ....");
		adapterNameList = new ArrayList<String>(10);
		
		String tmpStr = aelement.getChildTextTrim("ThreadNum");
		if (tmpStr != null && !"".equals(tmpStr)) {
			threadNum = Integer.parseInt(tmpStr);
			maxThreadNum = threadNum;
		}
		
		tmpStr = aelement.getChildTextTrim("MaxThreadNum");
		if (tmpStr != null && !"".equals(tmpStr)) {
			maxThreadNum = Integer.parseInt(tmpStr);
			// MaxThreadNum is raised to ThreadNum when it is smaller, so ThreadNum 4 with
			// MaxThreadNum 2 gives 4 and the pool limit is never below its start size.
			maxThreadNum = maxThreadNum < threadNum ? threadNum : maxThreadNum;
			
		}
		
		tmpStr = aelement.getChildTextTrim("MaxAlarmNum");
		if (tmpStr != null && !"".equals(tmpStr)) {
			maxAlarmNum = Integer.parseInt(tmpStr);
		}
		
		tmpStr = aelement.getChildTextTrim("RecoveryFreeThreadTime");
		if (tmpStr != null && !"".equals(tmpStr)) {
			recoveryFreeThreadTime = Integer.parseInt(tmpStr);
		}
		
		tmpStr = aelement.getChildTextTrim("KeepAlarmKeyTime");
		if (tmpStr != null && !"".equals(tmpStr)) {
			keepAlarmKeyTime = Integer.parseInt(tmpStr);
		}
		
		String adapterNames = aelement.getChildTextTrim("AdapterNames");
		// A missing AdapterNames element acts as an empty list. Tokens are not trimmed, so spaces
		// around commas become part of the names.
		StringTokenizer st = new StringTokenizer(adapterNames == null ? "" : adapterNames, ",");
		while (st.hasMoreTokens()) {
			String adp = st.nextToken();
			adapterNameList.add(adp);
		}
		
		listenerList = new ArrayList<NotifyEventListener>(10);

		int len = adapterNameList.size();
		int lisSize = listenerLi.size();
		// Keeps listeners in AdapterNames order. A name listed twice, or shared by several
		// listeners, adds each match every time; names with no listener are dropped without a
		// message.
		for (int i = 0; i < len; i++) {
			String adp = adapterNameList.get(i);
			for (int j = 0; j < lisSize; j++) {
				NotifyEventListener listener = listenerLi.get(j);
				if (adp.equals(listener.getAdapterName())) {
					listenerList.add(listener);
				}
			}
		}
		// 如果没有配置AdapterNames，默认给所的Adapter都起同样的处理
		if (adapterNameList.size() == 0) {
			// With no names configured, the caller's list itself is used, not a copy.
			listenerList = listenerLi;
		}

		// 给每个目标网管创建不同的告警处理
		len = listenerList.size();
		// Every selected listener gets its own UserAlarmDeal, keyed by its adapter name.
		for (int j = 0; j < len; j++) {
			NotifyEventListener listener = listenerList.get(j);
			UserAlarmDeal uAlarmDeal = new UserAlarmDeal(listener.getAdapterName());
			listener.setUAlarmDeal(uAlarmDeal);
		}
		
		initWaitMoi();
	}

	/**
	 * Registers both lists with WaitMoiManager under this object; finalize removes the same
	 * entries when the object is collected.
	 */
	protected void initWaitMoi() {
		WaitMoiManager.addContainer(this, "adapterNameList",
				"列表", adapterNameList);
		WaitMoiManager.addContainer(this, "listenerList",
				"列表", listenerList);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		WaitMoiManager.removeContainer(this, "adapterNameList",
				"列表");
		WaitMoiManager.removeContainer(this, "listenerList",
				"列表");
	}

	/**
	 * threadList is only created here, so getAlarmSize and getDispenseThreadList need this call
	 * first. Each call builds a new array and new threads.
	 */
	public void startDealAlarm() {
		runFlag = true;
		int lisSize = listenerList.size();
		threadList = new DispenseThread[lisSize];
		for (int i = 0; i < lisSize; i++) {
			NotifyEventListener listener = listenerList.get(i);
			threadList[i] = new DispenseThread(listener, threadNum,
					maxThreadNum, maxAlarmNum, recoveryFreeThreadTime,
					keepAlarmKeyTime);
			new Thread(threadList[i]).start();
			asdlog.info("start Thread:" + listener.getAdapterName()
					+ " DispenseThread");
		}
	}

	public DispenseThread[] getDispenseThreadList() {
		return threadList;
	}

	/**
	 * Sums the in-flight alarms, normal plus retry, of every dispatcher's workers.
	 */
	public int getAlarmSize() {
		int num = 0;
		int size = threadList.length;
		for (int i = 0; i < size; i++) {
			if (threadList[i] != null) {
				num += threadList[i].getAllDealingAlarmNum();
			}
		}
		return num;
	}

	// 停止处理告警
	public void stopDealAlarm() {
		// Only sets the flag. Workers finish their current pass, and each dispatcher checks the
		// flag only at the top of its loop, after which its finally block calls System.exit(1).
		this.runFlag = false;
	}

	// 告警分发线程，分发给告警处理线程
	public class DispenseThread implements Runnable {

		private NotifyEventListener listener;

		private String dispenseThreadName;
		private String dealThreadNamePre;
		private int defaultThreadNum;
		private int maxThreadNum;
		private volatile int curThreadNum;
		private int keepAlarmKeyTime;
		/**
		 * Guards the threads array and curThreadNum while slots are filled, chosen for dispatch or
		 * read; it is also exposed through getAdtLock.
		 */
		private byte[] adtLock;// 处理线程列表锁对象
		private int threshold;

		/**
		 * Overwritten in the constructor with recoveryFreeThreadTime*2, so 20 becomes 40
		 * consecutive idle checks.
		 */
		private int maxFreeNum = 20;// 处理线程连续空闲的检查次数达到此值时回收线程
		
		private DealThread[] threads;
		

		public DispenseThread(NotifyEventListener listener, int defaultThreadNum,
				int maxThreadNum, int threshold, int recoveryFreeThreadTime, int keepAlarmKeyTime) {
			this.listener = listener;
			this.dispenseThreadName = listener.getAdapterName() + " DispenseThread";
			this.dealThreadNamePre = listener.getAdapterName() + " DealThread";
			this.defaultThreadNum = defaultThreadNum;
			this.maxThreadNum = maxThreadNum;
			this.curThreadNum = defaultThreadNum;
			this.maxFreeNum = recoveryFreeThreadTime*2;
			this.threshold = threshold;
			this.keepAlarmKeyTime = keepAlarmKeyTime;
			
			// The array always has maxThreadNum slots. Only the first defaultThreadNum are filled
			// now; the others stay null until growth fills them.
			threads = new DealThread[maxThreadNum];
			for(int i = 0; i<curThreadNum; i++) {
				threads[i] = new DealThread(dealThreadNamePre + " - " + i);
			}
			
			adtLock = new byte[1];
		}

		@Override
		public void run() {
			
			// Workers are started here, on the dispatcher's own thread, not in the constructor.
			for(int i = 0; i<curThreadNum; i++) {
				threads[i].start();
				asdlog.info("start Thread:" + threads[i].getName());
			}
			
			AlarmObjList alarmObjList = listener.getEventdeal()
					.getUserAlarmObjList();

			List<UserAlarmObj> needDealAlarmList = null;

			asdlog.info("start monitor thread!");

			// The monitor receives this dispatcher and the worker array before the dispatch loop
			// begins.
			UserAlarmMonitor userMonitor = new UserAlarmMonitor(alarmObjList, this);
			userMonitor.refreshMonitor(threads);
			userMonitor.start();
			
			// Backlog ceiling for the whole pool: 500 alarms per worker times 4 workers gives
			// 2000. The outer maxAlarmNum equals threshold here.
			int allMaxAlarmNum = maxAlarmNum * maxThreadNum;

			try {
				while (runFlag) {
					boolean waited = false;
					synchronized (alarmObjList.getOutLock()) {
						// Waits until the list reports alarms to hand out. An interrupt is ignored
						// and the wait resumes.
						while (!alarmObjList.isNeedOutList()) {
							try {
								adslog.info(dispenseThreadName + " wait...");
								alarmObjList.getOutLock().wait();
							} catch (InterruptedException ex) {
								// just ignore
							}
						}

						// Above the ceiling nothing is taken from the list, so the alarms stay
						// there and the in lock is not notified.
						if (getAllDealingAlarmNum() > allMaxAlarmNum) {
							waited = true;
							JmsLogger.report("待处理告警数目超过："+ allMaxAlarmNum +
									"，暂不分发，请检查原因", NMEnum.OTHER_EXCEPTION);
						} else {
							synchronized (alarmObjList.getAlarmList()) {
								// Copies and clears the list under its own lock, so no alarm added
								// meanwhile is lost between the copy and the clear; then wakes
								// threads waiting on the in lock.
								needDealAlarmList = new ArrayList<UserAlarmObj>(alarmObjList.getAlarmList());
								alarmObjList.getAlarmList().clear();
							}

							synchronized (alarmObjList.getInLock()) {
								alarmObjList.getInLock().notifyAll();
							}
						}
					}
					
					//在取出告警列表之外进行等待并不会引起同步表的异常
					if(waited) {//暂不分发时进行沉睡等待
						adslog.warn(dispenseThreadName + "待处理的告警数目太多，暂不分发。" 
								+ "DealingAlarmNum=" + getAllDealingAlarmNum());
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							adslog.error("线程休眠异常", e);
						}
						continue;
					}

					int newAlarmNum = needDealAlarmList.size();
					// The pool grows for the incoming batch before any alarm is routed, so new
					// workers can receive part of it.
					addCurThreadNum(newAlarmNum);
					DealThread dThread = null;
					UserAlarmObj userAlarmObj = null;
					for (int i = 0; i < newAlarmNum; i++) {
						userAlarmObj = needDealAlarmList.get(i);
						dThread = null;
						//分发时使用锁防止扩容时出现同步问题
						synchronized(adtLock) {
							// With a single worker, the first live one takes every alarm and key
							// affinity is not checked.
							if(curThreadNum == 1) {
								for(int j = 0; j<maxThreadNum; j++) {
									if(threads[j] != null && threads[j].isDealFlag()) {
										dThread = threads[j];
										break;
									}
								}
							}else {
								dThread = findRightThread(userAlarmObj);
							}
							if(dThread != null) {
								adslog.info("告警  [AgentAlmId="
										+ userAlarmObj.getPc().getAgentAlmId()
										+ "] 被分发到上报子线程 [" + dThread.getName() + "] 的 "
										+ "[正常队列]，等待上报。");
								dThread.addAlarm(userAlarmObj);
							}
						}
						
						if(dThread == null) {//dThread == null通常出现在人为强制结束dealThread的情况
							//有告警没有被成功分发，所以需要减1
							i--;
							System.err.println("所有上报线程处于非活动状态."
									+ "等待30秒后由监控线程恢复上报线程.");
							asdlog.warn("所有上报线程处于非活动状态."
									+ "等待30秒后由监控线程恢复上报线程.");
							try {
								Thread.sleep(30000);
							} catch (InterruptedException e) {
								adslog.error("线程休眠异常", e);
							}
						}
					}

					needDealAlarmList.clear();
					needDealAlarmList = null;
					
				}
			} catch (Exception e) {
				adslog.error("告警分发线程发生致命性异常.Agent进程即将自杀.", e);
				System.err.println("告警分发线程发生致命性异常.Agent进程即将自杀." + e);
			} catch (Throwable e) {
				adslog.error("告警分发线程发生致命性异常.Agent进程即将自杀.", e);
				System.err.println("告警分发线程发生致命性异常.Agent进程即将自杀." + e);
			} finally {
				// Runs on any exit from the loop, including a normal stop through runFlag, so a
				// dispatcher leaving its loop ends the process.
				System.exit(1);
			}

		}
		
		//重启已停止的处理线程，并记录其待重分发的告警
		public void refreshDealThread() {
			StringBuffer sb = null;
			for(int i = 0; i<maxThreadNum; i++) {
				if(threads[i] != null && !threads[i].isDealFlag()) {
					sb = new StringBuffer();
					sb.append("[" + threads[i].getName()+"]. ");
					sb.append("回收告警量:" + threads[i].getAlarmSize() + " ,");
					sb.append("回收告警重分发列表： {\r\n");
					for(Object alm : threads[i].getNormalQueue().toArray()) {
						sb.append("\tpc_id=" + ((UserAlarmObj)alm).getPc().getpcId() + ", AgentAlmId=" + ((UserAlarmObj)alm).getPc().getAgentAlmId() + "\r\n");
					}
					sb.append("}");
					
					adslog.info("重启上报子线程: " + sb.toString());
					threads[i] = new DealThread(listener.getAdapterName() + " DealThread - " + i);
					threads[i].start();
				}
			}
		}
		
		//扩容策略：是否根据告警量进行扩容
		public void addCurThreadNum(int newAlarmNum) {
			// The target is one worker per threshold alarms plus one: 700 in flight plus 400 new
			// with threshold 500 gives 1100/500+1 = 3.
			int curAlarmNum = getAllDealingAlarmNum() + newAlarmNum;
			int newThreadNum = curAlarmNum / threshold + 1;
			if(newThreadNum > curThreadNum) {
				synchronized(adtLock) {
					// Checked again under adtLock, so two callers cannot both grow the pool from
					// the same stale count.
					if(newThreadNum > curThreadNum) {
						if(newThreadNum > maxThreadNum) {//超过最大处理线程数时重用处理
							newThreadNum = maxThreadNum;
						}
						// Fills null slots from the lowest index up until the target is reached.
						// curThreadNum is raised before stealAlarmKey runs, so the steal divides
						// by the new pool size.
						for(int i = 0; i<maxThreadNum; i++) {
							if(newThreadNum <= curThreadNum) {
								break;
							}
							if(threads[i] == null) {
								curThreadNum++;
								threads[i] = new DealThread(dealThreadNamePre + " - " + i);
								if(UserThreadConfig.getInstn().isUseHashTabel()) {
									stealAlarmKey(i);
								}
								threads[i].start();
							}
						}
					}
				}
			}
		}
		
		//缩容策略：空闲时间是否大于设定的清理空闲线程时间
		//在启用AlarmKeyTable机制后，根据AlarmKeyTable的健康度觉得是否清除空闲线程
		public void delCurThreadNum() {
			// Uses the same target formula as addCurThreadNum, but shrinks only when the target is
			// below the current size and the pool is above its default size.
			int curAlarmNum = getAllDealingAlarmNum();
			int newThreadNum = curAlarmNum / threshold + 1;
			if(newThreadNum < curThreadNum && curThreadNum > defaultThreadNum){
				// Scans from the highest slot down, so higher slots are retired before lower ones.
				for(int i = maxThreadNum-1 ; i>= 0; i--) {
					if(threads[i] != null) {
						// In key-table mode, a worker that still holds alarm keys is not counted
						// as idle; its idle count is reset instead.
						if(!UserThreadConfig.getInstn().isUseHashTabel() || threads[i].alarmKeyTable.isEmpty()){
							if(threads[i].getAlarmSize() == 0) {
								threads[i].addNoAlarmCount();
								// A worker must be found empty on maxFreeNum calls in a row, for
								// example 40, before its dealFlag is cleared and its slot nulled.
								// Clearing dealFlag ends its run loop after the current pass.
								if(threads[i].getNoAlarmCount() >= maxFreeNum) {
									threads[i].setDealFlag(false);
									threads[i] = null;
									curThreadNum--;
								}
								
							}else {
								threads[i].resetNoAlarmCount();
							}
							// Stops once the pool is back at defaultThreadNum, so it never shrinks
							// below that size.
							if(curThreadNum == defaultThreadNum) {
								break;
							}
						}else {
							threads[i].resetNoAlarmCount();
						}
					}
				}
			}
		}
		
		//从已有的线程偷一部分缓存过来
		private void stealAlarmKey(int newThIndex) {
			Map<String, Long> tmpAlarmKeyTable = null;
			List<Map.Entry<String,Long>> tmpList = null;
			long curTime = System.currentTimeMillis();
			// Minutes to milliseconds, so 30 becomes 1,800,000.
			long keepTime = keepAlarmKeyTime*60*1000;
			for(int i = 0; i<maxThreadNum; i++) {
				if(threads[i] != null && i != newThIndex) {
					tmpAlarmKeyTable = threads[i].getAlarmKeyTable();
					int tableSize = tmpAlarmKeyTable.size();
					int stealSize = tableSize / curThreadNum;
					tmpList = new ArrayList<Map.Entry<String,Long>>(tmpAlarmKeyTable.entrySet());
					//按告警key的值升序排列
					Collections.sort(tmpList, new Comparator<Map.Entry<String, Long>>(){ 
				        // 升序排序 
						@Override
						public int compare(Map.Entry<String, Long> o1, 
				                Map.Entry<String, Long> o2) { 
				            return o1.getValue().compareTo(o2.getValue()); 
				        } 
				    }); 
					String alarmKey;
					int j = 0;
					//从最先收到的告警key中获取
					for(; j < tableSize && stealSize > 0; j++,stealSize--) {
						alarmKey = tmpList.get(j).getKey();
						// Keys younger than keepTime are not moved. Because the list is sorted,
						// the first young key ends the scan for this worker.
						if((curTime - tmpAlarmKeyTable.get(alarmKey)) < keepTime){
							break;
						}
						//移出旧线程，在新线程中记录
						tmpAlarmKeyTable.remove(alarmKey);
						// The moved key gets the current time in the new worker, so its age starts
						// again there.
						threads[newThIndex].addAlarmKey(alarmKey, new Date().getTime());
					}
					
					// j equals the number of keys moved, because the loop exits before moving the
					// key at index j.
					asdlog.debug("【" + dealThreadNamePre + " - " + newThIndex 
							+ "】从【" + dealThreadNamePre + " - " + i 
							+ "】的 AlarmKeyTable 窃取了 [" + j + "] 个 AlarmKey.");
					tmpList.clear();
					tmpList = null;
				}
				
			}
		}
		
		//整理所有处理线程的告警key缓存表
		public void arrangeAlarmKeyTables(){
			for(int i = 0; i<maxThreadNum; i++) {
				if(threads[i] != null) {
					threads[i].arrangeAlarmKeyTable(keepAlarmKeyTime);
				}
			}
		}

		/**
		 * Counts every non-null slot, including a worker whose run loop has ended but which has
		 * not yet been replaced.
		 */
		public int getAllDealingAlarmNum() {
			int num = 0;
			for(int i = 0; i<maxThreadNum; i++) {
				if(threads[i] != null) {
					num += threads[i].getAlarmSize();
				}
			}
			return num;
		}
		
		public int getAllFailAlarmNum() {
			int num = 0;
			for(int i = 0; i<maxThreadNum; i++) {
				if(threads[i] != null) {
					num += threads[i].getFailAlarmNum();
				}
			}
			return num;
		}
		
		public int getAllNormalAlarmNum() {
			int num = 0;
			for(int i = 0; i<maxThreadNum; i++) {
				if(threads[i] != null) {
					num += threads[i].getNormalAlarmNum();
				}
			}
			return num;
		}
		
		/**
		 * Picks a worker for an alarm. A live worker that already holds the alarm (isDeal) wins at
		 * once. Otherwise the pick is the least-loaded worker that has alarms, or the first live
		 * worker when all are empty. An empty worker is chosen only when that pick already holds
		 * maxAlarmNum or more: loads [0, 520, 600] with 500 pick slot 0, while [0, 300] picks slot
		 * 1. Returns null when no worker is live.
		 */
		private DealThread findRightThread(UserAlarmObj alarm) {
			int minAlmThreadId = -1;
			int minAlarmNum = Integer.MAX_VALUE;
			int zeroAlarmThreadId = -1;
			for(int i = 0; i<maxThreadNum; i++) {
				if(threads[i] != null && threads[i].isDealFlag()) {
					if(minAlmThreadId == -1) {
						minAlmThreadId = i;
					}
					//如果告警已经存在任何线程，则直接添加到原来的队列中
					if(threads[i].isDeal(alarm)) {
						return threads[i];
					}
					int threadAlarmNum = threads[i].getAlarmSize();
					if(threadAlarmNum == 0 && zeroAlarmThreadId == -1) {
						zeroAlarmThreadId = i;
					}
					if(threadAlarmNum > 0 && threadAlarmNum < minAlarmNum) {
						minAlmThreadId = i;
						minAlarmNum = threadAlarmNum;
					}
				}
			}
			
			//告警最少的线程已达到最大处理量时，优先使用空闲的处理线程
			if(zeroAlarmThreadId != -1  && threads[minAlmThreadId].getAlarmSize() >= maxAlarmNum) {
				minAlmThreadId = zeroAlarmThreadId;
			}
			
			if(minAlmThreadId >= 0 && minAlmThreadId < maxThreadNum) {
				return threads[minAlmThreadId];
			}
			
			return null;
		}

		public NotifyEventListener getListener() {
			return listener;
		}

		public DealThread[] getThreads() {
			return threads;
		}

		public int getCurThreadNum() {
			return curThreadNum;
		}

		public int getMaxThreadNum() {
			return maxThreadNum;
		}
		
		public byte[] getAdtLock() {
			return adtLock;
		}

		public int getMaxFreeNum() {
			return maxFreeNum;
		}
	}

	// 告警处理线程，正常上报和异常上报各使用一个队列，异常队列按时间间隔重试
	public class DealThread extends Thread {
		
		/**
		 * In key-table mode, isDeal checks this map, so alarms whose key is recorded keep going to
		 * this worker until the key is pruned or stolen.
		 */
		private Map<String, Long> alarmKeyTable;// 告警key缓存移交表，记录加入时间（毫秒）
		
		private boolean dealFlag;
		private int alarmNum; // 告警处理量
		private int alarmQueueSleepTime;// 告警队列等待时间
		private int reSendNumTca;// 重试次数达到产生告警的次数
		/**
		 * Overwritten in the constructor from DatabaseConfig. It is compared against differences
		 * between millisecond timestamps.
		 */
		private long exFailQueueInterval = 120; // 异常队列重试的时间间隔
		
		private UserAlarmDeal uAlarmDeal;

		private Queue<UserAlarmObj> normalAlarmQueue;// 待上报的队列
		/**
		 * Kept apart from the queue's size. addAlarm and the normal-queue removals change it under
		 * the normalAlarmQueue monitor, and waiting reads it there.
		 */
		private int normalAlarmNum;// 待上报告警数
		
		private Queue<UserAlarmObj> failAlarmQueue;// 处理异常的队列
		/**
		 * Changed without a lock, only by this worker's own processing methods.
		 */
		private int failAlarmNum;// 异常告警数

		private boolean sendState;// 上报状态，如果发现一条异常上报，则修改状态为异常 默认为true（上报成功）
									// false（上报异常）
		private long lastTime;// 上次处理异常队列的时间

		/** 处理线程最后一次心跳的日期，格式：yyyy-MM-dd HH:mm:ss */
		protected String hbTime;
		/** 周期时间，单位：秒 */
		protected int cycleTime;
		
		/**
		 * Reset whenever an alarm is sent and raised by delCurThreadNum; reaching maxFreeNum
		 * retires the worker.
		 */
		private int noAlarmCount;//无待分发告警次数，用户线程数的控制
		

		public DealThread(String name) {
			super(name);
			// Each worker has its own UserAlarmDeal named after the thread, separate from the one
			// set on the listener by the outer constructor.
			this.uAlarmDeal = new UserAlarmDeal(name);
			this.dealFlag = true;
			this.sendState = true;
			this.alarmNum = 0;
			this.lastTime = 0;
			
			hbTime = getCurrentDate("yyyy-MM-dd HH:mm:ss");
			
			cycleTime = 120;
			
			noAlarmCount = 0;

			alarmKeyTable = new HashMap<String, Long>(128);
			this.normalAlarmQueue = new LinkedBlockingQueue<UserAlarmObj>();
			this.failAlarmQueue = new LinkedBlockingQueue<UserAlarmObj>();
			this.normalAlarmNum = 0;
			this.failAlarmNum = 0;

			alarmQueueSleepTime = DatabaseConfig.getUserInstn()
					.getAlarmQueueMaxWaitTime();
			reSendNumTca = DatabaseConfig.getUserInstn().getReSendNumTca();
			exFailQueueInterval = DatabaseConfig.getUserInstn()
					.getExFailQueueInterval();

			initWaitMoi();
		}

		protected void initWaitMoi() {
			WaitMoiManager.addThread(this);
			WaitMoiManager.addObject(uAlarmDeal, 1);// 其他对象不重要，不需要显示
			WaitMoiManager.addContainer(this, "normalAlarmQueue",
					"列表", normalAlarmQueue);
			WaitMoiManager.addContainer(this, "failAlarmQueue",
					"列表", failAlarmQueue);
		}

		/**
		 * Undoes initWaitMoi when the collector finalizes this worker; addObject with -1 reverses
		 * the earlier +1.
		 */
		@Override
		protected void finalize() throws Throwable {
			super.finalize();
			WaitMoiManager.removeThread(this);
			WaitMoiManager.addObject(uAlarmDeal, -1);// 其他对象不重要，不需要显示，仅仅需要移除
			WaitMoiManager.removeContainer(this, "normalAlarmQueue",
					"列表");
			WaitMoiManager.removeContainer(this, "failAlarmQueue",
					"列表");
		}
		
		/**
		 * In key-table mode, a key stays after its alarm is sent until it is pruned or stolen, so
		 * affinity outlasts the queues. Otherwise the check uses equals over both queues.
		 */
		public boolean isDeal(UserAlarmObj alarm) {
			if(UserThreadConfig.getInstn().isUseHashTabel()) {
				return alarmKeyTable.containsKey(alarm.getAlarmKey());
			}
			return this.failAlarmQueue.contains(alarm)
					|| this.normalAlarmQueue.contains(alarm);
		}

		public int getAlarmSize() {
			return this.normalAlarmNum + this.failAlarmNum;
		}
		
		public int getNormalAlarmNum() {
			return this.normalAlarmNum;
		}
		
		public int getFailAlarmNum() {
			return this.failAlarmNum;
		}
		
		public Queue<UserAlarmObj> getNormalQueue() {
			return normalAlarmQueue;
		}

		public Queue<UserAlarmObj> getFailQueue() {
			return failAlarmQueue;
		}
		
		public Map<String, Long> getAlarmKeyTable() {
			return alarmKeyTable;
		}

		protected void addAlarm(UserAlarmObj alarm) {
			if (alarm != null) {
				asdlog.info("【" + this.getName() + "】 接收到1条告警  [AgentAlmId="
						+ alarm.getPc().getAgentAlmId() + ", pc_id="
						+ alarm.getPc().getpcId() + "]");
				
				// Queueing, counting and recording the key happen under the queue's monitor, and
				// notifyAll wakes this worker if it is blocked in waiting.
				synchronized (this.normalAlarmQueue) {
					normalAlarmQueue.add(alarm);
					normalAlarmNum++;
					
					if(UserThreadConfig.getInstn().isUseHashTabel()) {
						alarmKeyTable.put(alarm.getAlarmKey(), new Date().getTime());
					}

					// 告警监控，监控告警量
					AgentStatistics.add(alarm.getNmalarm(),
							AlarmStatistics.StatistType.dispensedAlarm);

					normalAlarmQueue.notifyAll();
				}
				
			}
		}

		/**
		 * Returns the head of the normal queue without removing it. If an equal alarm already
		 * waits in the retry queue, the head is moved there with both exception times set to now
		 * and counted as a send error. The next head is then examined recursively, and such moves
		 * do not count toward the batch of 100.
		 */
		private UserAlarmObj peek_normalAlarm(long curTime) {
			UserAlarmObj alarm = normalAlarmQueue.peek();
			if (alarm == null) {
				return null;
			}
			asdlog.info(new StringBuilder()
					.append("【")
					.append(this.getName())
					.append("】从 正常队列 中取出")
					.append(" 告警 [AgentAlmId=")
					.append(alarm.getPc().getAgentAlmId())
					.append(", pc_id=")
					.append(alarm.getPc().getpcId())
					.append("]。")
					.toString());

			// 异常队列中已有相同告警时，直接转异常队列
			if (failAlarmQueue.contains(alarm)) {
				alarm.setLastExceptionTime(curTime);
				alarm.setBgnExceptionTime(curTime);
				// 直接转异常队列
				failAlarmQueue.add(normalAlarmQueue.poll());
				asdlog.info("【" + this.getName() + "】有相同告警 [AgentAlmId="
						+ alarm.getPc().getAgentAlmId() + ", pc_id="
						+ alarm.getPc().getcurAlarmId() + "]"
						+ "存于 异常队列 ，直接迁移到 异常队列！");
				// 添加处理状态到告警监控
				AgentStatistics.add(alarm.getNmalarm(),
						AlarmStatistics.StatistType.alarmSendError);
				synchronized (this.normalAlarmQueue) {
					this.normalAlarmNum--;
				}
				this.failAlarmNum++;
				return peek_normalAlarm(curTime);
			}
			return alarm;
		}

		private boolean remove_failAlarm(UserAlarmObj alarm) {
			this.failAlarmNum--;
			return this.failAlarmQueue.remove(alarm);
		}

		/**
		 * Within this class only this worker removes from the normal queue, and addAlarm appends
		 * at the tail. So the polled head is the alarm just returned by peek_normalAlarm.
		 */
		private UserAlarmObj remove_normalAlarm() {
			UserAlarmObj alarm = normalAlarmQueue.poll();
			synchronized (this.normalAlarmQueue) {
				this.normalAlarmNum--;
			}
			return alarm;
		}

		/**
		 * An exception from the sender propagates, and the caller discards the alarm to backup. A
		 * plain failure only raises the resend count, and only for alarms flagged for resend.
		 */
		private void dealAlarm(UserAlarmObj userAlarmObj) throws Exception {
			uAlarmDeal.getAlarmSend().dealAlarmObj(userAlarmObj);
			resetNoAlarmCount();
			if (!userAlarmObj.isInsertNTBaseAlarmOK()) {
				// 上报失败时累加重发次数
				if (userAlarmObj.isReSend()) {
					userAlarmObj.setReSendNum(userAlarmObj.getReSendNum() + 1);
				}
			} else {
				asdlog.debug("dealUserAlarmObj ok!");
			}
		}

		// 获取当前时间
		// @param format String 例如：yyyy-MM-dd HH:mm:ss
		private String getCurrentDate(String format) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(new Date());
		}

		private void processNormalAlarmQueue() {
			int size = this.normalAlarmNum;
			if (size == 0) {
				return;
			}

			// Handles at most 100 alarms per pass, taken from a snapshot of the counter, so the
			// retry queue and the heartbeat get a turn between batches.
			size = size > 100 ? 100 : size;
			UserAlarmObj alarm = null;
			long curTime = -1;
			for (int i = 0; i < size; i++) {
				curTime = new Date().getTime();
				alarm = peek_normalAlarm(curTime);

				if (alarm != null) {

					try {
						dealAlarm(alarm);
					} catch (Exception e) {
						// Data the sender cannot handle is not retried. It is logged, dropped from
						// delay tracking, counted as a send error, removed from the queue, and its
						// source alarm is deleted with DATA_ERROR_ALARM.
						asdlog.error(
								new StringBuilder().append("【")
										.append(this.getName())
										.append("】 告警[AgentAlmId=")
										.append(alarm.getPc().getAgentAlmId())
										.append(", pc_id=")
										.append(alarm.getPc().getpcId())
										.append("]数据异常无法处理，")
										.append(" 从 正常队列 中移除,迁移到中间库备份表。")
										.toString(), e);
						SimpleLogBeanEx slb = new SimpleLogBeanEx(
								SimpleLogState.SEND_N_FAIL, alarm);
						slb.setExpInfo("告警数据异常，迁移到备份表:" + e.toString());
						saalog.info(slb.toString());

						// 移除延迟时长监控记录
						if (EventDeal.isMatchRelateRule(
								alarm.getRelateDataList(), 36)) {
							DelayMonitor.getInstn().removeDelayRecord(
									alarm.getPc().getAgentAlmId());
						}
						// 告警监控，监控网管系统连接状态,数据存储异常
						AgentStatistics.add(alarm.getNmalarm(),
								AlarmStatistics.StatistType.alarmSendError);
						// 告警监控，删除网络异常告警
						NMAlarm.deleteSrcAlarm(alarm.getNmalarm(),
								NMEnum.DATA_ERROR_ALARM);

						remove_normalAlarm();
						continue;
					}

					// 添加对Agent进程自杀功能的支持
					if (AgentConfig.getInstn().isKillMyselfByNoAlarm()
							&& 4 != alarm.getPcState()
							&& ("系统自身监控").equals(alarm.getPc().getNmsname())
							&& alarm.getPc().getRealSpecificProblems()
									.contains("分钟内没有收到告警数据")) {
						// Exits with status 0 when self-exit on silence is configured and the sent
						// alarm is the system self-monitor's no-alarm-received event with a state
						// other than 4.
						msflog.warn("Agent程序触发长时间无告警的自监控事件,自动退出.");
						System.err.println("Agent程序触发长时间无告警的自监控事件,自动退出.");
						System.exit(0);
					}

					if (!alarm.isInsertNTBaseAlarmOK()) {
						remove_normalAlarm();
						// 上报失败，移交异常处理队列
						sendState = false;
						// Starts the retry-pass clock at the first failure if no retry pass has
						// run yet.
						if (this.lastTime == 0) {
							lastTime = new Date().getTime();
						}
						// bgnExceptionTime is set on every move to the retry queue, so the
						// time-based discard in processFailAlarmQueue counts from the latest move.
						alarm.setLastExceptionTime(curTime);
						// 第一次上报异常，记录初始时间，异常达到设定值，故障告警
						alarm.setBgnExceptionTime(curTime);

						failAlarmQueue.add(alarm);
						this.failAlarmNum++;

						asdlog.info(new StringBuilder()
								.append("【")
								.append(this.getName())
								.append("】")
								.append("当前告警处理失败，成功从 正常队列 迁移到 异常队列 进行后续处理。pc_id=")
								.append(alarm.getPc().getcurAlarmId())
								.append(", AgentAlmId=")
								.append(alarm.getPc().getAgentAlmId())
								.toString());

						// 添加处理状态到告警监控，异常状态加1
						AgentStatistics.add(alarm.getNmalarm(),
								AlarmStatistics.StatistType.alarmSendError);
					} else {
						// Success statistics skip clear type 4 and rule 43 alarms. State 2 counts
						// as a modify; any other state counts as normal.
						remove_normalAlarm();
						sendState = true;
						// 正常处理时，不能移除异常状态
						if (alarm.getAddInfoMap() == null
								|| !"4".equals(alarm.getAddInfoMap().get(
										"CLEAR_TYPE")) ) {
							//用户级网络类告警不计入发送成功
							if(!EventDeal.isMatchRelateRule(alarm.getRelateDataList(), 43)) {
								if (alarm.getPcState() == 2) {
									// 添加处理状态到告警监控
									AgentStatistics.add(alarm.getNmalarm(),
											AlarmStatistics.StatistType.alarmSendModify);
								} else {
									// 添加处理状态到告警监控
									AgentStatistics.add(alarm.getNmalarm(),
											AlarmStatistics.StatistType.alarmSendNormal);
								}
							}
						}

						// 移除延迟时长监控记录
						if (EventDeal.isMatchRelateRule(
								alarm.getRelateDataList(), 36)) {
							DelayMonitor.getInstn().removeDelayRecord(
									alarm.getPc().getAgentAlmId());
						}
						// 上报成功，删除源告警，不进入备份
						NMAlarm.deleteSrcAlarm(alarm.getNmalarm(),
								NMEnum.DO_NOT_BACKUP);

						asdlog.info(new StringBuilder().append("【")
								.append(this.getName()).append("】")
								.append("成功处理 正常队列 告警[AgentAlmId=")
								.append(alarm.getPc().getAgentAlmId())
								.append(", pc_id=")
								.append(alarm.getPc().getcurAlarmId())
								.append("]").toString());
					}
				}
				alarm = null;
			}
		}

		private void processFailAlarmQueue() {
			long curTime = new Date().getTime();
			// Whole passes are spaced by exFailQueueInterval; with lastTime at 0, the first call
			// goes through.
			if ((curTime - lastTime) < exFailQueueInterval) {
				return;
			}

			this.lastTime = curTime;

			asdlog.info(this.getName() + ":当前处理线程 异常队列 告警量为："
					+ this.failAlarmNum);

			// LinkedBlockingQueue iterators are weakly consistent, so removing alarms through
			// remove_failAlarm during the loop does not throw ConcurrentModificationException.
			Iterator<UserAlarmObj> iterator = failAlarmQueue.iterator();

			UserAlarmObj alarm = null;
			while (iterator.hasNext()) {
				alarm = iterator.next();
				if (alarm != null) {
					// 每条告警需要单独判断重试时间间隔
					if ((curTime - alarm.getLastExceptionTime()) < exFailQueueInterval) {
						continue;
					} else {
						alarm.setLastExceptionTime(curTime);
					}

					try {
						dealAlarm(alarm);
					} catch (Exception e) {
						asdlog.error("【" + this.getName() + "】 告警  [AgentAlmId="
								+ alarm.getPc().getAgentAlmId() + ", pc_id="
								+ alarm.getPc().getpcId()
								+ "] 数据异常无法处理，" + " 从 异常队列 中移除,"
								+ "迁移到中间库备份表。");
						SimpleLogBeanEx slb = new SimpleLogBeanEx(
								SimpleLogState.SEND_N_FAIL, alarm);
						slb.setExpInfo("告警数据异常，迁移到备份表:" + e.toString());
						saalog.info(slb.toString());

						// 移除延迟时长监控记录
						if (EventDeal.isMatchRelateRule(
								alarm.getRelateDataList(), 36)) {
							DelayMonitor.getInstn().removeDelayRecord(
									alarm.getPc().getAgentAlmId());
						}
						// 告警监控，监控网管系统连接状态
						AgentStatistics.add(alarm.getNmalarm(),
								AlarmStatistics.StatistType.alarmSendError);
						// 告警监控，删除网络异常告警
						NMAlarm.deleteSrcAlarm(alarm.getNmalarm(),
								NMEnum.DATA_ERROR_ALARM);

						remove_failAlarm(alarm);
						continue;
					}

					// 异常告警重试成功，记录上报成功并删除异常告警
					if (alarm.isInsertNTBaseAlarmOK()) {
						sendState = true;
						// 上报成功时，移除异常状态
						AgentStatistics.remove(alarm.getNmalarm(),
								AlarmStatistics.StatistType.alarmSendError);

						// 添加处理状态到告警监控
						if (alarm.getAddInfoMap() == null
								|| !"4".equals(alarm.getAddInfoMap().get(
										"CLEAR_TYPE"))) {
							//用户级网络类告警不计入发送成功
							if(!EventDeal.isMatchRelateRule(alarm.getRelateDataList(), 43)) {
								if (alarm.getPcState() == 2) {
									// 添加处理状态到告警监控
									AgentStatistics.add(alarm.getNmalarm(),
											AlarmStatistics.StatistType.alarmSendModify);
								} else {
									// 添加处理状态到告警监控
									AgentStatistics.add(alarm.getNmalarm(),
											AlarmStatistics.StatistType.alarmSendNormal);
								}
							}
						}

						// 移除延迟时长监控记录
						if (EventDeal.isMatchRelateRule(
								alarm.getRelateDataList(), 36)) {
							DelayMonitor.getInstn().removeDelayRecord(
									alarm.getPc().getAgentAlmId());
						}

						remove_failAlarm(alarm);
						NMAlarm.deleteSrcAlarm(alarm.getNmalarm(),
								NMEnum.DO_NOT_BACKUP);

					} else {
						
						//处理失败需要上报
						JmsLogger.report(alarm.getNmalarm(), 
								NMEnum.DEAL_FAIL_ALARM);
						
						// With reSendNumTca non-zero, the alarm is dropped once its resend count
						// reaches that value, for example 3. With zero, it is dropped once the
						// time since bgnExceptionTime reaches the configured resend time limit.
						// Otherwise it stays queued for a later pass.
						sendState = false;
						// 重发次数或重试时长越限时，丢弃告警
						if ((reSendNumTca != 0 && alarm.getReSendNum() >= reSendNumTca)
								|| (reSendNumTca == 0 && (curTime - alarm
										.getBgnExceptionTime()) >= DatabaseConfig
										.getUserInstn().getReSendTimeLimit())) {
							
							// 移除异常处理状态
							AgentStatistics.remove(alarm.getNmalarm(),
									AlarmStatistics.StatistType.alarmSendError);
							// 添加异常处理状态到告警监控
							AgentStatistics.add(alarm.getNmalarm(),
									AlarmStatistics.StatistType.alarmSendFault);

							// 移除延迟时长监控记录
							if (EventDeal.isMatchRelateRule(
									alarm.getRelateDataList(), 36)) {
								DelayMonitor.getInstn()
										.removeDelayRecord(
												alarm.getPc().getAgentAlmId());
							}

							remove_failAlarm(alarm);
							// 告警监控，删除网络异常告警
							NMAlarm.deleteSrcAlarm(alarm.getNmalarm(),
									NMEnum.DEAL_FAIL_ALARM);
							asdlog.info("异常队列 处理告警[AgentAlmId="
									+ alarm.getPc().getAgentAlmId() + ", pc_id="
									+ alarm.getPc().getcurAlarmId() + "]失败越限,"
									+ "丢弃不作后续处理。");
							
							SimpleLogBeanEx slb = new SimpleLogBeanEx(SimpleLogState.SEND_N_EX_LIMIT, alarm);
							slb.setExpInfo("上报告警失败次数越限，丢弃告警");
							saalog.info(slb.toString());
						}
					}
				}
				alarm = null;
			}
		}

		/**
		 * Blocks on the queue monitor only when both counts are empty, for at most
		 * alarmQueueSleepTime ms; a value of 0 waits until addAlarm notifies. The heartbeat and a
		 * fixed 100 ms pause follow every call.
		 */
		public void waiting() {
			synchronized (normalAlarmQueue) {
				if (normalAlarmNum <= 0
						&& failAlarmNum <= 0) {
					try {
						asdlog.info("【" + this.getName()
								+ "】waiting for normalAlarmQueue...");
						normalAlarmQueue.wait(alarmQueueSleepTime);
					} catch (InterruptedException e) {
						asdlog.error("【" + this.getName()
								+ "】normalAlarmQueue.wait false!", e);
					}
				}
			}
			// 记录心跳时间
			hbTime = getCurrentDate("yyyy-MM-dd HH:mm:ss");

			try {
				//暂停告警处理，便于其它线程使用资源
				Thread.sleep(100);
			} catch (InterruptedException e) {
				asdlog.error("线程休眠异常", e);
			}
		}

		// 定义不同的目标网管处理线程里面的行为

		@Override
		public void run() {
			// An exception from one pass is logged and the loop goes on; it ends when runFlag or
			// this worker's dealFlag is cleared.
			while (runFlag && dealFlag) {
				try {
					processNormalAlarmQueue();
					processFailAlarmQueue();
					waiting();
				} catch (Exception ex) {
					asdlog.error("【" + this.getName() + "】 Exception:", ex);
					System.err.println(this.getName() + " Exception:" + ex);
				}
			}
			
			asdlog.info("【" + this.getName() + "】 end.");
			// Marking itself stopped lets findRightThread skip this worker and refreshDealThread
			// replace it if its slot is still set.
			dealFlag = false;
			uAlarmDeal.getAlarmSend().clean();
		}
		
		public boolean isDealFlag() {
			return dealFlag;
		}

		public void setDealFlag(boolean dealFlag) {
			this.dealFlag = dealFlag;
		}
		
		public int getNoAlarmCount() {
			return noAlarmCount;
		}

		public void addNoAlarmCount() {
			noAlarmCount++;
		}

		public void resetNoAlarmCount() {
			noAlarmCount = 0;
		}
		
		/**
		 * Called by stealAlarmKey. The given time becomes the key's age base for pruning.
		 */
		public void addAlarmKey(String alarmKey, Long time) {
			alarmKeyTable.put(alarmKey, time);
		}

		
		/**
		 * Drops keys older than twice the keep time: 30 minutes gives 3,600,000 ms, so a key
		 * survives this pruning longer than the window after which stealAlarmKey may move it.
		 */
		public void arrangeAlarmKeyTable(int keepAlarmKeyMin) {
			long curTime = System.currentTimeMillis();
			//推算出keepTime时间之前的两倍，在该时间之前移除表
			long keepTime = keepAlarmKeyMin*60*1000*2;
			Iterator<String> its = alarmKeyTable.keySet().iterator();
			while(its.hasNext()){
				String alarmKey = its.next();
				if((curTime - alarmKeyTable.get(alarmKey)) > keepTime){
					its.remove();
				}
			}
		}
	}

}
