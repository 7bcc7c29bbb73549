/*
 * Moves user alarms from each notify listener's pending list to worker threads that send them
 * through a UserAlarmDeal, and retries failed sends from a second queue. The constructor reads
 * settings from an XML element, picks the listeners named in AdapterNames, and attaches a
 * UserAlarmDeal to each one. startDealAlarm sets runFlag and starts one DispenseThread per
 * listener. Each DispenseThread starts its DealThreads and hands batches of alarms to them.
 * stopDealAlarm clears the volatile runFlag that every loop checks, and startDealAlarm needs
 * listenerList, which only the XML constructor fills.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.jms.JmsLogger;
import com.talrivex.adapter.database.monitor.AlarmStatistics;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.AlarmObjList;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.common.Config;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.util.Common;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMEnum;
import com.talrivex.waitmonitor.common.EventType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.concurrent.LinkedBlockingQueue;

import org.jdom.Element;
import org.slf4j.Logger;

public class DealUSerAlarm {

	private ArrayList adapterNameList;
	private String dbNode;
	private int type;
	private String domainid;
	/**
	 * Back-pressure limit: dispatching pauses while the alarms held across one listener's
	 * DealThreads exceed this value; the MaxAlarmNum element overrides it.
	 */
	private int maxAlarmNum = 500;
	/**
	 * Volatile so that the dispatch and worker loops, which run on other threads, see the change
	 * made by stopDealAlarm.
	 */
	private volatile boolean runFlag;
	private NotifyManage notif=null;
	/**
	 * Kept in milliseconds: the configured seconds are multiplied by 1000, so 60 becomes 60000.
	 */
	long alarmLifeCycle;
	boolean isUseThreadPool; 
	/**
	 * The number of DealThreads per listener, used only when UseThreadPool is enabled; otherwise
	 * each listener gets one.
	 */
	int	threadNum=1 ;
	private Thread[] threadList;
	private static Logger logger = LogsMgr.ASD_LOG;
	private static SimpleDateFormat statDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	private List listenerList;
	
	public DealUSerAlarm(){
		
	}
	
    public DealUSerAlarm(List listenerLi,Element aelement) {
    	logger.info(" DealUserAlarm ....");
    	adapterNameList = new ArrayList();
		dbNode = aelement.getChildTextTrim("User");
		// type and alarmLifeCycle must be present and numeric, or the parse throws
		// NumberFormatException.
		type = Integer.parseInt(aelement.getChildTextTrim("type"));
		domainid = Agent.getDomainId();
		alarmLifeCycle = (long) Long.parseLong(aelement.getChildTextTrim("alarmLifeCycle")) * 1000l;
		String tmpStr = aelement.getChildTextTrim("UseThreadPool");
		// Only the text "true", in any case, enables the pool; any other value leaves it false.
		if(tmpStr !=null && tmpStr.toUpperCase().equals("TRUE"))
		{
			isUseThreadPool = true;
		}
		
		tmpStr = aelement.getChildTextTrim("ThreadPool");
		if(tmpStr !=null )
		{
			threadNum = Integer.parseInt(tmpStr);
		}
		tmpStr = aelement.getChildTextTrim("MaxAlarmNum");
		if(tmpStr !=null)
		{
			maxAlarmNum = Integer.parseInt(tmpStr);
		}
		
		String adapterNames = aelement.getChildTextTrim("AdapterNames");
		// A missing or empty AdapterNames yields no names, and so all listeners are used.
		StringTokenizer st = new StringTokenizer(adapterNames == null ? "" : adapterNames,",");
		while(st.hasMoreTokens()){
			String adp = st.nextToken();
			adapterNameList.add(adp);
		}
		
		listenerList = new ArrayList();
		
		int len =adapterNameList.size();
		int lisSize =listenerLi.size();
		// Each configured name is compared with every listener, so a name listed twice adds its
		// listeners twice.
		for(int i=0;i<len;i++){
			String adp =(String)adapterNameList.get(i);
			for(int j=0;j<lisSize;j++){
				NotifyEventListener listener =(NotifyEventListener)listenerLi.get(j);
				
				if(adp.equals(listener.getAdapterName())){
					listenerList.add(listener);
				}
			}
		}
		
		// With no names, the caller's list object itself is used, so every listener passed in is
		// served.
		if( adapterNameList.size()==0){
			listenerList = listenerLi;
		}
		
		len = listenerList.size();
		int notifLen = Agent.notifList.size();
		// Takes the first NotifyManage whose type and domain match. If none matches, notif keeps
		// the last entry examined, and it stays null when Agent.notifList is empty.
		for(int i=0;i<notifLen;i++){
			this.notif =(NotifyManage)Agent.notifList.get(i);
			if(this.notif.getNotifyType() == type && this.notif.getDomainId().equals(domainid)){
				break;
			}
		}
		
		// Each selected listener gets its own UserAlarmDeal, but all of them share the same notif.
		for(int j=0;j<len;j++){
			NotifyEventListener listener =(NotifyEventListener)listenerList.get(j);
			UserAlarmDeal uAlarmDeal=new UserAlarmDeal(notif);
			listener.setUAlarmDeal(uAlarmDeal);
		}
		
		WaitMoiManager.addContainer(this,"adapterNameList","列表",adapterNameList);
		WaitMoiManager.addContainer(this,"listenerList","列表",listenerList);
    }

    protected void finalize() throws Throwable
	{
		super.finalize();
		WaitMoiManager.removeContainer(this,"adapterNameList","列表");
		WaitMoiManager.removeContainer(this,"listenerList","列表");
	}
    /**
     * One dispatcher per listener: it drains that listener's AlarmObjList in batches and spreads
     * the alarms over its own DealThreads.
     */
    public class DispenseThread implements Runnable{
    	NotifyEventListener listener;
    	DealThread[] threads;
    	String name;
    	/**
    	 * The DealThreads are created here but started only in run. They share the listener's
    	 * UserAlarmDeal, which the outer constructor must have set already.
    	 */
    	public DispenseThread(NotifyEventListener listener,int dealThreadNum){
    		this.listener=listener;	
    		name = listener.getAdapterName()+"DispenseThread";
    		threads =new DealThread[dealThreadNum];
    		for(int i = 0; i < dealThreadNum; i ++){
    			threads[i] = new DealThread(listener.getAdapterName()+"DealThread"+i,listener.getUAlarmDeal());
    			
    		}
    	}
    	public void run(){
    		for(int i = 0; i < threads.length; i ++){
    			threads[i].start();
    			logger.info("start Thread:" + threads[i].getName());
    		}
    		AlarmObjList alarmObjList=listener.getEventdeal().getUserAlarmObjList();
    		List needDealAlarmList=new ArrayList();
    		while(runFlag){
    			boolean waited =false;
    			// Holding outLock, the loop rechecks isNeedOutList after every wakeup, so a
    			// spurious or early notify cannot start a batch.
    			synchronized(alarmObjList.getOutLock()){
    				while(!alarmObjList.isNeedOutList()) {
    					try {
    						logger.info(name+" wait...");
    						alarmObjList.getOutLock().wait();
    					}catch(InterruptedException ex) {
    					}
    				}
    				// If the threads hold more than the limit (for example 501 against 500),
    				// nothing is taken from the source list. The thread sleeps 2 s and tries
    				// again.
    				if(getAllDealingAlarmNum()>maxAlarmNum){
    					//有太多的待处理的告警数目，暂不分发。
    					waited =true;
    					JmsLogger.report("待处理告警数目超过："+maxAlarmNum+"，暂不分发，请检查原因", NMEnum.OTHER_EXCEPTION);
    				}else{
    					//add alarms in needDealAlarmList
    					synchronized(alarmObjList.getAlarmList()){
    					needDealAlarmList.clear();
    					needDealAlarmList.addAll(alarmObjList.getAlarmList());
    					alarmObjList.getAlarmList().clear();
    					}
    					synchronized(alarmObjList.getInLock()) {
    						alarmObjList.getInLock().notifyAll();
    					}
    				}
    			}
    			
    			if(waited){
    				logger.warn(name+"待处理的告警数目太多，暂不分发。DealingAlarmNum="+getAllDealingAlarmNum());
    		    	try{
    		    		Thread.sleep(2000);
    		    	}catch(InterruptedException ex){
    		    	}
    		    	continue;
    			} 
    			    			
    			
    			// Runs only for a batch taken in this pass; a paused pass skips this through the
    			// continue.
    			for(int i = 0; i < needDealAlarmList.size(); i ++){
    				UserAlarmObj userAlarmObj = (UserAlarmObj)needDealAlarmList.get(i);
    				DealThread dThread = findRightThread(userAlarmObj);
    				dThread.addAlarm(userAlarmObj);
    			}
    		}
    	}
    	
    	/**
    	 * The load is the sum of the normal and fail queues of every DealThread.
    	 */
    	private int getAllDealingAlarmNum(){
    		int num = 0;
    		for(int i = 0; i < threads.length; i ++){
    			num += threads[i].getAlarmSize();
    		}
    		return num;
    	}
    	/**
    	 * An alarm equal to one a thread already holds goes to that same thread. Otherwise the
    	 * least-loaded thread is picked, and ties go to the lowest index: sizes 3, 1, 1 pick index
    	 * 1.
    	 */
    	private DealThread findRightThread(UserAlarmObj alarm){
    		int minThreadId = 0;
    		int minAlarmNum = Integer.MAX_VALUE;
    		for(int i = 0; i < threads.length; i ++){
    			if(threads[i].isDeal(alarm)){
    				return threads[i];
    			}else{
    				if(threads[i].getAlarmSize() < minAlarmNum ){
    					minThreadId =i;
    					minAlarmNum = threads[i].getAlarmSize();
    				}
    			}
    		}
    		return threads[minThreadId];
    	}
    	
    }
    
	/**
	 * A worker that sends its alarms through uAlarmDeal. It keeps failed alarms in failAlarmQueue
	 * for timed retries, up to reSendNumTca attempts.
	 */
	public  class DealThread extends Thread
	{
		/**
		 * A separate log that gets a copy of every record written by recordExceptionAlarm.
		 */
		private Logger logger_fail = LogsMgr.AER_LOG;
		//异常队列中告警重推时间间隔 单位为秒
		private long exFailQueueInterval = Long.valueOf(Config.getProperty("/Database/Default/exFailQueueInterval", "120")).longValue();
		//异常队列中告警重推次数
		private int reSendNumTca = Integer.valueOf(Config.getProperty("/Database/Default/reSendNumTca", "3")).intValue();
		
		int alarmNum;
		UserAlarmDeal uAlarmDeal;
		//正常队列，用于添加和处理 正常告警队列。
		Queue<UserAlarmObj> normalAlarmQueue = new LinkedBlockingQueue<UserAlarmObj>();
		//异常队列，用于 存储发送失败告警以及二次处理告警。
		Queue<UserAlarmObj> failAlarmQueue = new LinkedBlockingQueue<UserAlarmObj>();
		/**
		 * False after the most recent send failed. Together with lastTime, it spaces out retries
		 * of the fail queue.
		 */
		private boolean sendState = true;
		/**
		 * Time in milliseconds of the first normal-queue failure since the last fail-queue pass,
		 * or of that pass itself; 0 means no time has been recorded yet.
		 */
		private long lastTime = 0;
		
		/**
		 * Wait time in minutes: waiting() blocks for 60000 times this value, so the default of 2
		 * gives 120000 ms.
		 */
		private int alarmQueueSleepTime = Integer.valueOf(Config.getProperty("/Database/Default/alarmQueueMaxWaitTime", "2")).intValue();
		protected String hbTime =  Common.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		protected int cycleTime =  300000;

		public DealThread(String name, UserAlarmDeal uAlarmDeal)
		{
			super(name);
			this.uAlarmDeal = uAlarmDeal;
			WaitMoiManager.addThread(this);
			WaitMoiManager.addObject(uAlarmDeal,1);
			WaitMoiManager.addContainer(this,"normalAlarmQueue", "列表", normalAlarmQueue);
			WaitMoiManager.addContainer(this,"failAlarmQueue", "列表", failAlarmQueue);
		}

		protected void finalize() throws Throwable
		{
			super.finalize();
			WaitMoiManager.removeThread(this);
			WaitMoiManager.addObject(uAlarmDeal,-1);
			WaitMoiManager.removeContainer(this,"normalAlarmQueue", "列表");
			WaitMoiManager.removeContainer(this,"failAlarmQueue", "列表");
		}

		/**
		 * Membership uses UserAlarmObj equality, so findRightThread can send a repeat of an alarm
		 * to the thread that already holds it.
		 */
		public boolean isDeal(UserAlarmObj alarm){
			return failAlarmQueue.contains(alarm)||normalAlarmQueue.contains(alarm);
		}
		public int getAlarmSize(){
			return normalAlarmQueue.size()+failAlarmQueue.size();
		}
		
		/**
		 * Adds and notifies under the queue's monitor, which wakes a thread blocked in waiting().
		 */
		public void addAlarm(UserAlarmObj alarm){
			if(alarm == null)
				return;
			logger.info(getName()+": receive a alarm:"+alarm.getNmalarm());
			synchronized(normalAlarmQueue){
				normalAlarmQueue.add(alarm);
				normalAlarmQueue.notifyAll();
			}
		}
		/**
		 * 取出normalAlarmQueue中头上的元素，但不删除该元素。同时要检查该元素是否存在于failAlarmQueue，
		 * 如果存在的话，将该元素加入到failAlarmQueue，重新取下一个元素。
		 */
		private UserAlarmObj peek_normalAlarm(){
			// Heads that also appear in the fail queue are moved there and skipped one after
			// another, so a repeat never overtakes a failed copy of itself. The recursion depth
			// equals the number of such heads in a row.
			UserAlarmObj alarm = normalAlarmQueue.peek();
			if(alarm == null){
				return null;
			}
			logger.info("###############"+alarm.getPc().getMOIID());
			//正常队列中的告警若已存在于异常队列，则将其迁移到异常队列
			if(failAlarmQueue.contains(alarm)){
				failAlarmQueue.add(normalAlarmQueue.poll());
				logger.info("【"+getName()+"】告警 alarmId:"+alarm.getPc().getcurAlarmId()+" 有相同告警存于 异常队列，成功迁移到 异常队列！");
				return peek_normalAlarm();
			}else{
				return alarm;
			}
		}
		/**
		 * 将peekAlarm返回的告警从正常队列中删除。
		 */
		private UserAlarmObj remove_normalAlarm(){
			return normalAlarmQueue.poll();
		}
		/**
		 * 取出failAlarmQueue中头上的元素，但不删除
		 */
		private UserAlarmObj peek_failAlarm(){
			Object result = failAlarmQueue.peek();
			return result==null?null:(UserAlarmObj)result;
		}
		/**
		 * 将alarm从failAlarmQueue中删除
		 */
		private boolean remove_failAlarm(UserAlarmObj alarm){
			return failAlarmQueue.remove(alarm);
		}
		/**
		 * 处理正常队列中的告警，每次最多处理100个；处理失败的告警迁移到异常队列。
		 */
		private void processNormalAlarmQueue(){
			// Handles at most 100 alarms per pass: with 250 queued, 100 are handled now and the
			// rest on later loops.
			int size = normalAlarmQueue.size();
			if(size == 0){
				return;
			}
			//当前队列总数超过100个时，每次处理100个，分批进行处理
			size = size>100?100:size;
			
			//告警对象
			UserAlarmObj alarm = null;
			//循环处理队列中的告警
			for(int i=0;i<size;i++){
				alarm = peek_normalAlarm();
				if(alarm == null){
					continue;
				}
				//有效告警重推
				dealAlarm(alarm);
				// lastTime is set only when it is 0, so it keeps the first failure since the last
				// fail-queue pass.
				if(!alarm.isOK()){
					sendState = false;
					//记录重推失败的时间
					if(lastTime == 0){
						lastTime = new Date().getTime();
					}
					//如果未重推成功，则将该告警转移到“异常队列”中
					failAlarmQueue.add(remove_normalAlarm());
					logger.info("【"+getName()+"】当前告警处理失败，成功从 正常队列 迁移到 异常队列 进行后续处理。alarmId:"+alarm.getPc().getcurAlarmId());
				}else{
					sendState = true;
					AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmSendNormal, alarm.getNmalarm().getPerceivedSeverity().getSeverity());
					//如果发送成功则删除本地告警
					NMAlarm.deleteSrcAlarm(remove_normalAlarm().getNmalarm(),NMEnum.DO_NOT_BACKUP);
					logger.info("【"+getName()+"】成功处理 正常队列 告警。 alarmId："+alarm.getPc().getcurAlarmId());
				}
				alarm = null;
			}
		}

		/**
		 * 按重推时间间隔处理异常队列中的告警，超过重推上限的告警将被丢弃。
		 */
		private void processFailAlarmQueue(){
			// After a failure, retries wait exFailQueueInterval seconds from lastTime. With 120, a
			// check 90 s later returns and one 125 s later proceeds. While sendState is true, this
			// runs on every loop.
			long now = new Date().getTime();
			//当前未处理成功告警，且当前时间距离上次发送时间小于 重推时间间隔，直接返回
			if(!sendState && (now-lastTime)/1000 < exFailQueueInterval){
				return;
			}
			lastTime = now;
			int size = failAlarmQueue.size();
			if(size == 0){
				return;
			}
			logger.info(getName()+":当前处理线程 异常队列 告警量为："+size);
			//当前队列总数超过100个时，每次处理100个，分批进行处理
			size = size>100?100:size;
			//告警对象
			UserAlarmObj alarm = null;
			ArrayList<UserAlarmObj> sencondFailList = new ArrayList<UserAlarmObj>();
			// The iterator of LinkedBlockingQueue is weakly consistent, so the removals below do
			// not throw ConcurrentModificationException.
			Iterator<UserAlarmObj> iterator = failAlarmQueue.iterator();
			int count = 0;
			while(iterator.hasNext() && count<=size){
				count++;
				alarm = iterator.next();
				if(alarm == null){
					continue;
				}
				// An alarm equal to one that already failed in this pass is skipped without
				// another send.
				if(sencondFailList.contains(alarm)){
					sencondFailList.add(alarm);
					continue;
				}
				//有效告警重推
				dealAlarm(alarm);
				if(alarm.isOK()){
					sendState = true;
					AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmSendError, alarm.getNmalarm().getPerceivedSeverity().getSeverity());
					
					//告警重推成功，从告警队列中移除该告警
					remove_failAlarm(alarm);
					//成功处理异常告警，删除本地告警
					NMAlarm.deleteSrcAlarm(alarm.getNmalarm(),NMEnum.DO_NOT_BACKUP);
					//记录日志信息
					recordExceptionAlarm(alarm, true, "异常队列 告警处理成功。alarmId:"+alarm.getPc().getcurAlarmId());
				}else{
					JmsLogger.report(alarm.getNmalarm(),NMEnum.DEAL_FAIL_ALARM);
					sendState = false;
					//告警重推失败，判断重推次数
					if(!(alarm.getReSendNum() >= reSendNumTca && reSendNumTca != 0)){
						sencondFailList.add(alarm);
						//如果未超过重推上限，则记录日志，等待进行重推，继续保留在异常告警队列中
						recordExceptionAlarm(alarm, true, "异常队列 告警处理失败,后续再作尝试处理。alarmId:"+alarm.getPc().getcurAlarmId());
					}else{
						AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmSendFault, alarm.getNmalarm().getPerceivedSeverity().getSeverity());
						//告警重推次数超过阈值，删除未发送成功告警，停止重推
						remove_failAlarm(alarm);
						//删除源端告警
						NMAlarm.deleteSrcAlarm(alarm.getNmalarm(),NMEnum.DEAL_FAIL_ALARM);
						recordExceptionAlarm(alarm, true, "异常队列 告警处理失败,丢弃不作后续处理。alarmId:"+alarm.getPc().getcurAlarmId());
					}
				}
				alarm = null;
			}
			sencondFailList.clear();
		}
		//	UserAlarmDeal处理告警信息
		public void dealAlarm( UserAlarmObj userAlarmObj)
		{
			if(userAlarmObj.getPc() !=null){
				logger.debug("【"+getName()+"】"+"beagin dealUserAlarmObj:");
				logger.debug("【"+getName()+"】"+"PcId="+userAlarmObj.getPc().getpcId());
				logger.debug("【"+getName()+"】"+"AlarmId="+userAlarmObj.getPc().getcurAlarmId());
				logger.debug("【"+getName()+"】"+"Moi="+userAlarmObj.getPc().getNMObjectInstance());
				logger.debug("【"+getName()+"】"+"spectificProblems="+userAlarmObj.getPc().getspecificProblems());
				logger.debug("【"+getName()+"】"+"perceivedSverity="+userAlarmObj.getPc().getperceivedSverity().getSeverity());
			}
			uAlarmDeal.dealAlarmObj(userAlarmObj);
			
			if(!userAlarmObj.isOK()){
				userAlarmObj.setReSendNum(userAlarmObj.getReSendNum()+1);
			}
			else{
				logger.debug("dealUserAlarmObj ok!");
			}
		}
		
		/**
		 * 记录异常告警信息
		 */
		private void recordExceptionAlarm(UserAlarmObj alarmobj, boolean sendEvent, String remark){
			if(alarmobj == null){
				return;
			}
			logger.info("【"+getName()+"】"+remark);
			logger.info("【"+getName()+"】"+"当前重报处理次数为："+alarmobj.getReSendNum()+" 处理上限次数为："+ (reSendNumTca==0?"无上限":reSendNumTca));
			logger.info("【"+getName()+"】"+"告警的详细信息："+ alarmobj.getNmalarm().toString());
			logger.info("\n");
			logger_fail.info("【"+getName()+"】"+remark);
			logger_fail.info("【"+getName()+"】"+"当前重报处理次数为："+alarmobj.getReSendNum()+" 处理上限次数为："+ (reSendNumTca==0?"无上限":reSendNumTca));
			logger_fail.info("【"+getName()+"】"+"告警的详细信息："+ alarmobj.getNmalarm().toString());
			logger_fail.info("\n");
			if(sendEvent){
				WaitMoiManager.sendEvent("UserAlarmDeal",remark+".当前重报处理次数为："+alarmobj.getReSendNum()+" 处理上限次数为："+ (reSendNumTca==0?"无上限":reSendNumTca), EventType.DB, "告警信息："+ alarmobj.getNmalarm(), null);
			}
		}
		
		/**
		 * Blocks only when the normal queue is empty, until addAlarm notifies or the timeout ends.
		 * The fail queue does not wake it, so a pending retry can wait up to the full timeout.
		 */
		public void waiting(){
			synchronized(normalAlarmQueue){
				if(normalAlarmQueue.size() <= 0){
					try
					{
						logger.info("【"+getName()+"】"+"waiting for normalAlarmQueue...");
						normalAlarmQueue.wait(60000*alarmQueueSleepTime);
					}
					catch(InterruptedException e)
					{
						logger.error("【"+getName()+"】"+"normalAlarmQueue.wait false!",e);
					}
				}
			}
			hbTime =  Common.getCurrentDate("yyyy-MM-dd HH:mm:ss");
		}
		
		/**
		 * Each loop sends new alarms first, then retries failed ones, then waits. An exception or
		 * error ends the thread, and it is logged.
		 */
		public void run()
		{
			try
			{
				while(runFlag)
				{
					processNormalAlarmQueue();
					processFailAlarmQueue();
					waiting();
				}
				logger.info("【"+getName()+"】"+" finish.");
			}
			catch(Exception ex)
			{
				logger.error("【"+getName()+"】"+" Exception:", ex);
				System.err.println(getName()+" Exception:" + ex);

			}
			catch(Throwable th)
			{
				logger.error("【"+getName()+"】"+" Throwable:", th);
				System.err.println(getName()+" Throwable:" + th);
			}
		}

	}

	/**
	 * runFlag is set before any thread starts, so the new loops do not exit at once. Each listener
	 * gets a DispenseThread with threadNum workers, or one worker when the pool is off.
	 */
	public void startDealAlarm(){
		runFlag =true;
		threadList = new Thread[listenerList.size()];
		for(int i=0;i<listenerList.size();i++){
			NotifyEventListener listener =(NotifyEventListener)listenerList.get(i);
			if(isUseThreadPool)
			{
				threadList[i] = new Thread(new DispenseThread(listener,threadNum));
				threadList[i].start();
				logger.info("start Thread:"+listener.getAdapterName() + "DispenseThread");
			}else{
				threadList[i] = new Thread(new DispenseThread(listener,1));
				threadList[i].start();
				logger.info("start Thread:"+listener.getAdapterName() + "DispenseThread");
			}
			
		}
	}
	/**
	 * The loops stop at their next check of runFlag. A thread blocked on outLock or in a timed
	 * wait notices only after it wakes.
	 */
	public void stopDealAlarm(){
		runFlag = false;
	}
	
	
}
