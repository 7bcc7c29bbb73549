/*
 * Turns one configuration element into alarm-processing threads for the listeners of selected
 * adapters. The constructor reads the settings and gives each chosen listener its own
 * UserAlarmDeal. startDealAlarm then starts one DispenseThread per listener. Each DispenseThread
 * waits on its listener's AlarmObjList, drains incoming alarms and hands them to DealThread
 * workers, growing or shrinking that pool with the backlog and routing alarms of one MOI to the
 * thread already holding it. When the backlog stays above maxAlarmNum and AllSerialDeal is on,
 * alarms are diverted to a SerialDealThread for batch handling, and a BackgroundDealThread polls
 * the batch store.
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
import com.talrivex.agent.common.NtBaseAlarm;
import com.talrivex.agent.monitor.UserAlarmMonitor;
import com.talrivex.agent.statistic.OTAlarmStatisticMgr;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.slf4j.Logger;

public class DealUSerAlarm {
    private ArrayList adapterNameList;//该处理类所包含了网管ID

    /**
     * Notification type; the constructor looks for a NotifyManage in Agent.notifList with this
     * type and the agent's domain id.
     */
    private int type;
    
    private String domainid;
    
    private String dbNode;
  
    /**
     * Read by each DispenseThread loop at the top of every pass; volatile so a stop made from
     * another thread is seen.
     */
    private volatile boolean runFlag;    
    
    private NotifyManage notif = null;
    
	/**
	 * Maximum age in milliseconds (configured in seconds) within which a failed alarm is retried
	 * by DealThread.dealAlarm.
	 */
	long alarmLifeCycle;
	
	//并发处理相关参数
	boolean isUseThreadPool;
	int threadNum = 1;//默认线程池为单线程
	/**
	 * Upper bound on the pool size when the pool grows.
	 */
	int maxThreadNum = 20;
	/**
	 * Per-thread load threshold: the pool grows when queued alarms per thread exceed
	 * alarmNum/threadNum, and shrinks when the total falls below alarmNum/2.
	 */
	int alarmNum = 200;
	/**
	 * Total queued alarms above which a DispenseThread stops handing out new alarms for that pass.
	 */
	int maxAlarmNum = 500;
	//将所有告警以流水线程方式进行处理的模式
	boolean isAllSerialDeal = false;
	
	private Thread[] threadList;
	/**
	 * Parallel to threadList: entry i is the Runnable running in threadList[i], kept so
	 * getAlarmSize can read its queues.
	 */
	private DispenseThread[] dispenseList;
	private static Logger logger = LogsMgr.ASD_LOG;
	
	/**
	 * Listeners served by this instance; when no adapter names are configured it is the caller's
	 * list itself.
	 */
	private List listenerList;

	/**
	 * Keyed by identity of UserAlarmDeal, so every DealThread sharing one deal object also shares
	 * a single UserAlarmTransmit; guarded by synchronizing on the map.
	 */
	private final Map transmitMap = new IdentityHashMap();

	/**
	 * Leaves listenerList null, so startDealAlarm needs the element-taking constructor.
	 */
	public DealUSerAlarm() {
		super();
	    
	}
	
	//构造函数
	public DealUSerAlarm(List listenerLi, Element aelement) {
	      
        // Reads the thread and threshold settings from the element, selects the listeners whose
        // adapter names are configured and attaches a fresh UserAlarmDeal to each.
        logger.info(" DealUserAlarm ....");
        adapterNameList=new ArrayList();//该事件处理类所特别关注的网管
	    
		/*基本属性处理*/
		dbNode = aelement.getChildTextTrim("User");
		// type and alarmLifeCycle are required: a missing child gives null, and parseInt or
		// parseLong then throw NumberFormatException.
		type = Integer.parseInt(aelement.getChildTextTrim("type"));
        domainid = Agent.getDomainId();
		// For example alarmLifeCycle 600 gives 600000 ms.
		alarmLifeCycle = Long.parseLong(aelement.getChildTextTrim("alarmLifeCycle"))*1000;
		//并发处理相关参数
		String tmpStr = aelement.getChildTextTrim("UseThreadPool");
		// Compared after trimming and upper-casing, so "true" or "True" also enable it; anything
		// else leaves the default false.
		if(tmpStr!=null&&tmpStr.toUpperCase().equals("TRUE"))
		{
			isUseThreadPool = true;
		}
		// Optional numeric settings keep their field defaults when absent; a non-numeric value
		// throws.
		tmpStr = aelement.getChildTextTrim("ThreadPool");
		if(tmpStr!=null)
			threadNum = Integer.parseInt(tmpStr);

		tmpStr = aelement.getChildTextTrim("MaxThreadPool");
		if(tmpStr!=null)
			maxThreadNum = Integer.parseInt(tmpStr);
		
		tmpStr = aelement.getChildTextTrim("AlarmNum");
		if(tmpStr!=null)
			alarmNum = Integer.parseInt(tmpStr);

		tmpStr = aelement.getChildTextTrim("MaxAlarmNum");
		if(tmpStr!=null)
			maxAlarmNum = Integer.parseInt(tmpStr);
		
		tmpStr = aelement.getChildTextTrim("AllSerialDeal");
		if(tmpStr!=null&&tmpStr.toUpperCase().equals("TRUE"))
		{
			isAllSerialDeal = true;
		}
        String adapternames = aelement.getChildTextTrim("AdapterNames");
        // A missing AdapterNames element becomes an empty list, which selects every listener
        // below; "A,B" gives two names.
        StringTokenizer st = new StringTokenizer(adapternames == null ? "" : adapternames, ",");
        while (st.hasMoreTokens()) {
            String adp = st.nextToken();
            adapterNameList.add(adp);
        }
  
        this.listenerList = new ArrayList();
        // A listener is kept once per matching name, so a name repeated in the configuration adds
        // the same listener twice.
        for (int i = 0, len = adapterNameList.size(); i < len; i++) {
            String adp = (String) adapterNameList.get(i);
            for (int j = 0, lisSize = listenerLi.size(); j < lisSize; j++) {
               NotifyEventListener listener = (NotifyEventListener)listenerLi.get(j);                
               if ( adp.equals(listener.getAdapterName())) {                   
                  this.listenerList.add(listener);       
               }
            }           
        }
        //未配置网管时，将所有监听类都加入到监听列表中
        if (adapterNameList.size()==0) this.listenerList=listenerLi;
        
        int len=this.listenerList.size();
        
        int notifLen = Agent.notifList.size();
     
        // Stops at the first NotifyManage with matching type and domain; if none matches, notif
        // keeps the last entry checked, and it stays null when the list is empty.
        for(int k=0; k<notifLen; k++){
        	notif=(NotifyManage)Agent.notifList.get(k);
        	if(notif.getNotifyType() == type && notif.getDomainId().equals(domainid)) break;
        }
    
 		//将事件处理付给群监听类
        for(int j=0; j<len; j++){
           NotifyEventListener listener = (NotifyEventListener)listenerList.get(j);                
           UserAlarmDeal uAlarmDeal = new UserAlarmDeal(notif);                  
           uAlarmDeal.setOTAlarmStatistic(OTAlarmStatisticMgr.getInstn().getOTAlarmStatistic(listener.getAdapterName()));
           listener.setUAlarmDeal(uAlarmDeal);  
        }	
	}
	
	
	/**
	 * Creates one dispatch Runnable and Thread per listener; in pool mode a dispatcher starts with
	 * threadNum deal threads, otherwise with exactly one, and its pool-resizing branch is then
	 * skipped.
	 */
	public void startDealAlarm(){
        
		// Set before the threads start, since a dispatcher whose loop sees false exits at once.
		runFlag = true;
		threadList = new Thread[listenerList.size()];
		dispenseList = new DispenseThread[listenerList.size()];
	      for(int i =0 ;i<listenerList.size();i++)
	      {
	          NotifyEventListener listener = (NotifyEventListener)listenerList.get(i);
	          if(isUseThreadPool)
	          {  //该线程只是用来将不断增多的告警分派给处理线程的，本身不做任何处理
	        	  threadList[i] = new Thread(dispenseList[i] = new DispenseThread(listener,threadNum));
	        	  threadList[i].start();
	        	  logger.info("start Thread:"+listener.getAdapterName()+"DispenseThread");
	          }
	          else
	          {
	        	  threadList[i] = new Thread(dispenseList[i] = new DispenseThread(listener,1));
	        	  threadList[i].start();
	        	  logger.info("start Thread:"+listener.getAdapterName()+"DispenseThread");
	          }
	      }
	  }
  

	/**
	 * Alarms queued in the deal threads of every dispatch thread.
	 */
	public int getAlarmSize() {
		int num = 0;
		// Returns 0 before startDealAlarm; each queue is locked in turn, so the total is not a
		// single snapshot.
		for (int i = 0; dispenseList != null && i < dispenseList.length; i++) {
			num += dispenseList[i].getAllDealingAlarmNum();
		}
		return num;
	}

	public void stopDealAlarm(){
        
	   // Only the dispatch loops read runFlag, noticing it at the start of their next pass; deal,
	   // serial and background threads run on their own flags.
	   runFlag = false;
	} 
	
	
	public class DispenseThread implements Runnable
    {
		/**
		 * Per-listener dispatcher: owns the deal-thread pool for one listener and moves alarms
		 * from the listener's AlarmObjList into the deal threads' queues.
		 */
		NotifyEventListener listener;
		DealThread[] threads;
		String name;
		/**
		 * Initial pool size; shadows the outer threadNum, and the pool shrinks back to this value.
		 */
		int threadNum;
		//积压告警的PC_ID列表
		List overstockList = new LinkedList();
		
	    public DispenseThread(NotifyEventListener listener,int dealThreadNum)
	    {
	       this.listener = listener;
	       threadNum = dealThreadNum;
	       name = listener.getAdapterName()+"DispenseThread";
	       threads = new DealThread[dealThreadNum];
	       for(int i = 0;i<dealThreadNum;i++)
	       {
	          // All deal threads of one dispatcher share the listener's single UserAlarmDeal.
	          threads[i] = new DealThread(listener.getAdapterName()+"DealThread"+i,listener.getUAlarmDeal());
	      }
	    }
	    
	    public void run()
	    {
	    	// Deal threads start before the loop so the first drained batch has consumers.
	    	for(int i = 0;i<threads.length;i++)
	        {
	        	threads[i].start();
	        	logger.info("start Thread:"+threads[i].getName());
	        }
	        AlarmObjList alarmObjList = listener.getEventdeal().getUserAlarmObjList();
	        List needDealAlarmList = null;
	        
	        int dCount = 0;
	        int sCount = 0;//3次告警数都小于100个告警，则放配置库流水线程状态设置为2
	        // Start of the current 30 s window used to count quiet checks of the serial queue.
	        long startTime = new Date().getTime();
	        
	        logger.info("start monitor thread!");
	         
	        // The monitor is given the current pool and is refreshed each time the array is
	        // replaced.
	        UserAlarmMonitor userMonitor = new UserAlarmMonitor(alarmObjList,this);
	        userMonitor.refreshMonitor(threads);
	        userMonitor.start();
	        
	        // Both helper threads are created regardless of AllSerialDeal; when it is off they
	        // never start, and serialDealThread stays in state 0, so every paused pass adds to
	        // dCount.
	        SerialDealThread serialDealThread = new SerialDealThread(listener.getUAlarmDeal());

	        if(isAllSerialDeal){
	        	serialDealThread.start();
	        	logger.info("start serial alarm deal thread!");
	        }
	        BackgroundDealThread bgDealThread = new BackgroundDealThread(listener.getUAlarmDeal());
	        if(isAllSerialDeal){
	        	bgDealThread.start();
	        	logger.info("start background deal thread!");
	        }
	        
	        while(runFlag)
	        {
	        	boolean waited = false;
	        	// Waits on the out lock until AlarmObjList reports alarms to take out; wakeups
	        	// come through a notify on that lock.
	        	synchronized(alarmObjList.getOutLock())
	        	{
	        	    while(!alarmObjList.isNeedOutList())
	            	{
		            	try
		        		{
		            		logger.info(name+" wait...");
		            		alarmObjList.getOutLock().wait();
		        		}
		        		catch(InterruptedException ex){}
	        	    }
                       
                    // With more than maxAlarmNum queued across the pool (501 with the default
                    // 500), nothing is drained this pass and waited drives the branch below.
                    if(getAllDealingAlarmNum()>maxAlarmNum)
	        	    {
	                	waited = true;
	        	    	JmsLogger.report("待处理告警数目超过："+maxAlarmNum+"，暂不分发，请检查原因", NMEnum.OTHER_EXCEPTION);
	        	    }
	        	    else
	        	    {
	        	    	//动态调整处理线程数目
	        	    	if(isUseThreadPool)
	        	    	{
		        	        // An empty pool gets one new thread so dispatch always has a target.
		        	        if(threads.length==0)
		        	        {
			                	logger.info("thread num is 0，new thread");
		        	        	synchronized(threads)
			    	    	    {
		        	        		DealThread tempThread[] = null;
		        	        		
	        	        		    tempThread = new DealThread[1];
	        	        		    tempThread[0] = new DealThread(listener.getAdapterName()+"DealThread"+0,listener.getUAlarmDeal());
	        	        		    tempThread[0].start();
	        	        		    
		        	        		threads = tempThread;
		        	        		//当数组内容已经拷贝到另一个实例之后，将老的数组置回null
			        	        		tempThread = null;
			    	    	    }
	        	        		logger.info("alarm deal thread num:"+threads.length);
		        	        	synchronized(userMonitor)
		        	        	{
		        	        	    userMonitor.refreshMonitor(threads);
		        	        	}

		        	        }
		        	        else
				    	    if(threads.length<maxThreadNum&&getAllDealingAlarmNum()/threads.length>alarmNum/threadNum)
						    {
				            	logger.info("alarm num is large，increase alarm deal thread");
			    	    	    //代表增加线程
			    	    	    synchronized(threads)
			    	    	    {
			    	    	    	DealThread tempThread[] = null;
	    	    	    	    	    // Doubles the pool while it is under half the maximum,
	    	    	    	    	    // otherwise jumps to the maximum: with maxThreadNum 20, 4
	    	    	    	    	    // threads become 8 and 12 become 20. Existing threads keep
	    	    	    	    	    // their slots and only new slots get started threads.
	    	    	    	    	    if(threads.length<maxThreadNum/2)
	    	    	    	    	    	tempThread = new DealThread[2*threads.length];
		        	        		else
		        	        			tempThread = new DealThread[maxThreadNum];
		        	        			
			        	        	for(int i=0;i<tempThread.length;i++)
			        	        	{
			        	        		if(i<threads.length)
			        	        		    tempThread[i] = threads[i];
			        	        		else
		        	        			{
					        	        	tempThread[i] = new DealThread(listener.getAdapterName()+"DealThread"+i,listener.getUAlarmDeal());
					        	        	tempThread[i].start();
		        	        			}
			        	        	}
			        	        	threads = tempThread;
			        	        	//当数组内容已经拷贝到另一个实例之后，将老的数组置回null
			        	        		tempThread = null;
			    	    	    }
			    	    	    logger.info("alarm deal thread num:"+threads.length);
			        	        // The monitor is refreshed under its own lock after each resize so
			        	        // it watches the live array.
			        	        synchronized(userMonitor)
			        	        {
									userMonitor.refreshMonitor(threads);
								}
			    	    	}
			    	    	else if(threads.length>threadNum&&getAllDealingAlarmNum()<alarmNum/2)
			    	    	{
			    	    		//恢复线程池
			    	    		logger.info("recover thread");
			    	    		synchronized(threads)
			    	    	    {
			    	    	    	int count = 0;
			    	    	    	DealThread tempThread[] = new DealThread[threads.length];
			    	    	    	tempThread = threads;
			    	    	    	//真正把线程减少了
	    	    	    	    	    threads = new DealThread[threadNum];
	    	    	    	    	    // Threads past threadNum hand their queues round-robin to
	    	    	    	    	    // the kept ones: with threadNum 2 and five threads, slots
	    	    	    	    	    // 2, 3 and 4 go to 0, 1 and 0. Retired threads get
	    	    	    	    	    // dealFlag false and leave their loop once woken or after
	    	    	    	    	    // their timed wait.
	    	    	    	    	    for(int i=0;i<tempThread.length;i++)
	        	        	        {
	        	        		        if(i<threadNum)
	        	        		        	threads[i] = tempThread[i];
	        	        		        else
	        	        			    {
			        	        		   //不能拷贝一份再加入，因为引用的问题，原数组的清零操作时会将这个加入的当做一个对象也清零
			        	        		   synchronized(tempThread[i].getAlarmList())
			        	        		   {
			        	        			   // The old queue is locked before the kept one and is
			        	        			   // emptied after the copy, so no alarm is held by two
			        	        			   // threads.
			        	        			   synchronized(threads[count].getAlarmList())
			        	        			   {
			        	        				   threads[count].getAlarmList().addAll(tempThread[i].getAlarmList());
			        	        				   tempThread[i].getAlarmList().clear();
			        	        			   }
			        	        		   }
			        	        		   //代表已经将线程合并，将老线程置为false，老线程在运行一定时间后自动消失
			        	        		   tempThread[i].setDealFlag(false);
			        	        		   count++;
			        	        		   if(count>=threadNum)
			        	        			   count = 0;
	        	        			    }
	        	        	        }
			    	    	    	tempThread = null;
			    	    	    }
			    	    	    logger.info("alarm deal thread num:"+threads.length);
			        	        synchronized(userMonitor)
			        	        {
			        	        	userMonitor.refreshMonitor(threads);
			        	        }
			        	        //通知所有线程如果自身有告警需要自己处理，或自己数目少一些
			    	    	    for(int i=0;i<threads.length;i++)
				        	    {
				        	    	synchronized(threads[i].getAlarmList())
				        	    	{
				        		        threads[i].getAlarmList().notifyAll();
				        	    	}
				        	    }
			    	    	}
	        	    	}
	        	    
	                    // Copies and clears the incoming list under its lock, so alarms added
	                    // afterwards wait for the next pass.
	                    synchronized(alarmObjList.getAlarmList())
	        	        {
	        	        	needDealAlarmList = new ArrayList(alarmObjList.getAlarmList());
	        	        	alarmObjList.getAlarmList().clear();
	        	        }
	                    // Wakes any thread waiting on the in lock now that the incoming list is
	                    // empty.
	                    synchronized(alarmObjList.getInLock()) 
	         		    {
	        	        	alarmObjList.getInLock().notifyAll();
	         		    }
	        	    }
	        	}
	        	
	        	// Paused pass. Without AllSerialDeal it sleeps 2 s and retries; with it, after
	        	// three straight paused passes (dCount 3) or while serial mode is on, alarms go to
	        	// the serial thread instead of the pool, and below three it loops again at once.
	        	if(waited)
	            {
	            	if(serialDealThread.getIState()!=1)
	            	{
		                logger.warn(name+"待处理的告警数目太多，暂不分发。DealingAlarmNum="+getAllDealingAlarmNum());
	            	    dCount++;
	                    logger.info(name+"已经连续"+dCount+"次没有进行告警分发！");
	            	}
	                try
	                {
	                	if(isAllSerialDeal){
	            			if(dCount>=3||serialDealThread.getIState()==1){
	            				logger.info("进行入流水线程告警处理！");
	            				// First switch into serial mode: the alarms already queued in the
	            				// pool are pulled out too, so everything pending takes the batch
	            				// path.
	            				if(serialDealThread.iState!=1)
	            				{
	            					logger.info("serialDealThread state change to 1 from 0 or 2");
	            					serialDealThread.setIState(1);
	            					
		            				//收集各处理线程中尚未处理的告警，转入流水线程处理
		            				needDealAlarmList = new ArrayList();
	                                for(int i=0;i<threads.length;i++)
		        	                {
	        	        	            synchronized(threads[i].getAlarmList())
	        	        	            {
	        	        		            needDealAlarmList.addAll(threads[i].getAlarmList());
	        	        		            threads[i].getAlarmList().clear();
	       	    	           	       }
	        	        	        }
	            				}
	            				else
	            				{
	            					// Already in serial mode: the paused-pass count is reset, and
	            					// the serial queue size is checked before more is added.
	            					logger.info("set serialDealThread state is 1 ");
	            					serialDealThread.setIState(1);
	            					dCount = 0;
	            					synchronized(serialDealThread.getAlarmList())
    						        {
	            					    //严格限制批量插入的数量
	            					    if(serialDealThread.getAlarmList().size()>=500){
	            					    	logger.info(name+"等待批量处理的告警数量太多，暂时不进行分发，DealingAlarmNum ="+serialDealThread.getAlarmList().size());
	            					    	try{
	            					    		//暂时等待200毫秒
	            					    		Thread.sleep(200);
	            					    	}
	            					    	catch (InterruptedException e) {
	            					    		e.printStackTrace();
	            					    	}
	            					    	continue;
	            					    }
	            					    // A queue of at most 100 seen more than 30 s after the
	            					    // last counted check increments sCount, and on the third
	            					    // the state becomes 2. Any other check, including a quiet
	            					    // one within 30 s, resets sCount to 0.
	            					    if(serialDealThread.getAlarmList().size()<=100&&new Date().getTime() - startTime > 30000){
	            					    	startTime = new Date().getTime();
	            					    	sCount++;
	            					    	if(sCount>=3){
	            					    		logger.info("three straight  alarm num less than 100,set serialDealThread state 2");
	            					    		serialDealThread.setIState(2);
	            					    	}
	            					    }
	            					    else{
	            					    	sCount = 0;
	            					    }
    						        }
	            					
	            					// Drains newly arrived alarms the same way as the normal path.
	            					synchronized(alarmObjList.getAlarmList())
    					        	{
    					        		needDealAlarmList = new ArrayList(alarmObjList.getAlarmList());
    					        	    alarmObjList.getAlarmList().clear();
    					            }
	            				}
	            				synchronized(alarmObjList.getInLock()) 
			         		    {
		        	                alarmObjList.getInLock().notifyAll();
		         		        }
	            				
	                	        // addAll copies the elements into the serial queue, so clearing
	                	        // needDealAlarmList afterwards leaves that queue intact.
	                	        synchronized(serialDealThread.getAlarmList())
        						{
	                        		serialDealThread.getAlarmList().addAll(needDealAlarmList);
	                                serialDealThread.getAlarmList().notifyAll();
        						}
	            				//收集本次积压的告警，收集完之后清空待处理列表
	                	        setOverStockList(needDealAlarmList);
	                	        needDealAlarmList.clear();
	                	        logger.info("当前积压的告警列表数量为："+overstockList.size());
	            				continue;
	            			}
	            			continue;
	            		}
	                	Thread.sleep(2000);
	                }
	                catch (InterruptedException ex)
	                {
	                }
	       	    	continue;
             	    
	            }
            	// A normal pass ends the streak of paused passes.
            	dCount = 0;
            	for(int i=0;i<needDealAlarmList.size();i++)
            	{
            		UserAlarmObj userAlarmObj = (UserAlarmObj)needDealAlarmList.get(i);
            		
            		if(isAllSerialDeal)
            		{
            			//积压告警的清除告警，直接进入流水线程
            			if(userAlarmObj.getPc().getperceivedSverity().getSeverity()==5&&overstockList.contains(new Long(userAlarmObj.getPc().getpcId()))){
            				//流水线程需要立即处理
            				synchronized(serialDealThread.getAlarmList())
    				        {
            					serialDealThread.getAlarmList().add(userAlarmObj);
            					serialDealThread.getAlarmList().notifyAll();
    				        }
            				overstockList.remove(new Long(userAlarmObj.getPc().getpcId()));
	                		logger.info("set serialDealThread state 2");
	                		serialDealThread.setIState(2);
            				continue;
            			}
            		}
            		DealThread dThread = null;
            		// A single thread needs no MOI lookup.
            		if(threads.length==1)
            	        dThread = threads[0];
                        else
                   	    dThread = findRightThread(userAlarmObj.getPc().getMOIID());
            		// The MOI is recorded before the alarm is queued, so the next alarm for the
            		// same MOI finds this thread in findRightThread.
            		dThread.addDealMoi(userAlarmObj.getPc().getMOIID());
            		synchronized(dThread.getAlarmList())
        	        {
        		        dThread.getAlarmList().add(userAlarmObj);
        		        dThread.getAlarmList().notifyAll();
        	        }
            	}
	        }
	    }
	 
		/**
		 * Locks each queue in turn while summing; used for the backpressure check and for resize
		 * decisions.
		 */
		private int getAllDealingAlarmNum()
	    {
	  	    int num = 0;
	  	    for(int i=0;i<threads.length;i++)
  	        {
  	        	synchronized(threads[i].getAlarmList())
  	        	{
  	        		num = num+threads[i].getAlarmList().size();
  	        	}
  	        }
	  	    return num;
	    }
		
		/**
		 * Returns the first thread already recorded as handling the MOI; otherwise the one with
		 * the shortest queue, with the lowest index winning ties because the comparison is strict.
		 * Queue sizes here are read without locking the lists.
		 */
		private DealThread findRightThread(String moi)
   	    {
   	    	int minThreadId = 0;
  	        int minAlarmNum = Integer.MAX_VALUE;
   	    	for(int i=0;i<threads.length;i++)
   	    	{
   	    		if(threads[i].isDeal(moi))
   	    			return threads[i];
   	    		else
   	    		    if(threads[i].getAlarmList().size()<minAlarmNum)
	    	    	{
	    	    		minThreadId = i;
	    	    		minAlarmNum = threads[i].getAlarmList().size();
	    	    	}
   	    	}  
   	        return threads[minThreadId];   	    
   	    }
		
		/**
		 * Lets the monitor install a new array; the lock taken is that of the array being
		 * replaced.
		 */
		public void refreshDealThread(DealThread tempThread[])
		{
			synchronized(threads)
			{
				threads = tempThread;
			}
		}
		
		/**
		 * Severity 5 removes the first occurrence of the pcId; any other severity appends it, even
		 * if already present. Alarms for pcId 7 with severity 2 and then 5 add and then remove 7.
		 */
		public void setOverStockList(List alarmList){
			
			Iterator it = alarmList.iterator();
			UserAlarmObj userAlarmObj;
			while(it.hasNext()){
				userAlarmObj = (UserAlarmObj)it.next();
				long pcId = userAlarmObj.getPc().getpcId();
				if(userAlarmObj.getPc().getperceivedSverity().getSeverity()==5){
					//清除告警只需将该PC_ID的值移出积压列表
					if(overstockList.contains(new Long(pcId))){
						overstockList.remove(new Long(pcId));
						logger.info("remove  current overstock alarm，PC_ID："+pcId);
					}
					continue;
				}
				overstockList.add(new Long(pcId));
				logger.info("add alarm to current overstock list，PC_ID："+pcId);
			}
		}
    }
	//告警处理线程
	public class DealThread extends Thread
	{
		//每个线程维护一个处理的告警对应网元ID的集合，防止告警插入数据库时由于来不及处理，而顺序错乱
		int moiSize = 100;
		
		int alarmNum;
	    UserAlarmDeal uAlarmDeal;
        //标识该线程是否还有效，
	    private boolean dealFlag;
	    /**
	     * FIFO queue of this worker: the dispatcher appends under the list's lock and notifies,
	     * and run removes from the front.
	     */
	    ArrayList alarmList=new ArrayList();
	    /**
	     * Recent MOIs handed to this thread; capped at moiSize+1 entries by addDealMoi and trimmed
	     * as the queue drains.
	     */
	    ArrayList moiList = new ArrayList(moiSize);

		//告警处理失败后的重发次数
		private int reSendNumAla;	
		
	    //告警和告警事件转发线程
	    UserAlarmTransmit transmit = null;
	    		
	    public DealThread(String name,UserAlarmDeal uAlarmDeal) 
	    {
	        super(name);
		    this.uAlarmDeal = uAlarmDeal;
		    this.dealFlag = true;
		
			// 防止配置文件没有该配置项时报错
			String tmp = Agent.xmlp.getProperty("/Database/Default/reSendNumAla");
			// Retry limit from configuration, 3 when absent; 0 means retries are bounded only by
			// alarmLifeCycle.
			reSendNumAla = Integer.valueOf(tmp==null?"3":tmp);
	        
	        //设置告警和告警事件转发线程
	    	if("true".equals(Agent.xmlp.getProperty("/AlarmTransmit/enable")))
	    	{
	    		// Done under the map lock so two threads built for one deal object cannot both
	    		// create a transmitter.
	    		synchronized(transmitMap)
	    		{
	    			transmit = (UserAlarmTransmit)transmitMap.get(uAlarmDeal);
	    			if(transmit == null)
	    			{
	    				transmit = new UserAlarmTransmit();
	    				// When transmit is enabled, the first DealThread of a uAlarmDeal starts a
	    				// UserAlarmTransmit and sets it on uAlarmDeal; later ones share it.
	    				this.uAlarmDeal.setTransmit(transmit);
	    				transmit.start();
	    				transmitMap.put(uAlarmDeal, transmit);
	    			}
	    		}
	    	}

	    }

	    
		public boolean isDealFlag() {
			return dealFlag;
		}


		public void setDealFlag(boolean dealFlag) {
			this.dealFlag = dealFlag;
		}


		public List getAlarmList()
		{
			return alarmList;
		}
		
		public boolean isDeal(String moi)
		{
			// A null MOI never matches; otherwise a linear scan under the list's lock.
			if(moi==null)
				return false;
			else
			{
				synchronized(moiList)
				{
					for(int i=0;i<moiList.size();i++)
					{
						if(moiList.get(i).equals(moi))
							return true;
					}
				}			
				return false;
			}
		}
		
		public void addDealMoi(String moi)
		{
			synchronized(moiList)
			{
			   // When the list already holds more than moiSize entries the oldest is dropped
			   // first, so with moiSize 100 it peaks at 101.
			   if(moiList.size()>moiSize)
			   {
				   moiList.remove(0);
			   }
			   moiList.add(moi);
			}
		}
	    /**
	     * Runs one alarm through UserAlarmDeal, then deletes the source alarm if all three inserts
	     * succeeded, or else requeues it or gives up.
	     */
	    public void dealAlarm(UserAlarmObj userAlarmObj)
	    {
        	if(userAlarmObj.getPc()!=null)
			{
		    	logger.debug("beagin dealUserAlarmObj:");
			    logger.debug("PcId=" + userAlarmObj.getPc().getpcId());
				logger.debug("AlarmId=" + userAlarmObj.getPc().getcurAlarmId());
				logger.debug("Moi=" + userAlarmObj.getPc().getNMObjectInstance());
	    		logger.debug("spectificProblems=" + userAlarmObj.getPc().getspecificProblems());
				logger.debug("perceivedSverity="+userAlarmObj.getPc().getperceivedSverity().getSeverity());
			}
	    	//将告警放入处理
	    	uAlarmDeal.dealAlarmObj(userAlarmObj);
						
			if(userAlarmObj.isInsertAlarmOK()&&userAlarmObj.isInsertPcOK()&&userAlarmObj.isInsertNTBaseAlarmOK())
			{
			    // A success after at least one retry is counted as alarmSendError, a first-try
			    // success as alarmSendNormal.
			    if(userAlarmObj.getReSendNum()>0) {
                    AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmSendError,userAlarmObj.getNmalarm().getPerceivedSeverity().getSeverity());
                }
                else {
                    AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmSendNormal,userAlarmObj.getNmalarm().getPerceivedSeverity().getSeverity());
                }
                NMAlarm.deleteSrcAlarm(userAlarmObj.getNmalarm(), NMEnum.DO_NOT_BACKUP);//删除原始告警，给它给出不备份
				logger.debug("dealUserAlarmObj ok!");
			}
			else
			{   //产生处理失败告警
				// A failure report is sent on every failed attempt, before the retry decision.
				JmsLogger.report(userAlarmObj.getNmalarm(), NMEnum.DEAL_FAIL_ALARM);
				//测试告警周期，超过告警生命周期或重发次数就清除告警
				long interVal=System.currentTimeMillis()-userAlarmObj.getLifeCycle();
				// Retries while the alarm is younger than alarmLifeCycle and under the limit: with
				// the default 3, counts 0, 1 and 2 requeue and the fourth failure gives up. The
				// retry goes to the end of this thread's own queue, which this thread consumes
				// itself.
				if(interVal < DealUSerAlarm.this.alarmLifeCycle && (userAlarmObj.getReSendNum()<reSendNumAla || reSendNumAla==0))
				{
					userAlarmObj.setReSendNum(userAlarmObj.getReSendNum()+1);
					synchronized(alarmList)
					{
					   alarmList.add(userAlarmObj);
					}
					logger.warn("dealUserAlarmObj failure ,and inser into list deal again!");
				}
				else
				{
	                // Giving up counts alarmSendFault, deletes the source alarm and, if
	                // isExceptionIntoAlarm is "true", passes the alarm to dealExceptionAlarmObj.
	                AlarmStatistics.getInstance().add(AlarmStatistics.StatistType.alarmSendFault,userAlarmObj.getNmalarm().getPerceivedSeverity().getSeverity());
					//清告警	
					NMAlarm.deleteSrcAlarm(userAlarmObj.getNmalarm(), NMEnum.DEAL_FAIL_ALARM);//删除原始告警
					logger.debug("dealUserAlarmObj failure ,and not deal again!");
					//将因为数据库异常导致处理无效的告警转换成告警
				   if(Agent.xmlp.getProperty("/Agent/isExceptionIntoAlarm") !=null 
						   && "true".equals(Agent.xmlp.getProperty("/Agent/isExceptionIntoAlarm")))
				   {
				       uAlarmDeal.dealExceptionAlarmObj(userAlarmObj);
				   }
				}
			}

	    }
		
		public void run()
	    {			
	    	try
	        {
	    	    long  timeout=120000;//等待告警的超时时间    	
	    	    UserAlarmObj userAlarmObj = null;
	    	    while(dealFlag)
	    	    {
	        	    synchronized(alarmList)
	        	    {
	        		    // Waits until the queue has an alarm or the thread is retired; the 120 s
	        		    // timeout only repeats the check.
	        		    while(dealFlag && alarmList.size() <= 0)
	        		    {
	        		        try
	        		    	{
	        		            alarmList.wait(timeout);
	        		    	}
	        		    	catch(InterruptedException ex){}	
	        		    }
	        		    // Reached when dealFlag was cleared on an empty queue; the continue
	        		    // re-tests dealFlag and ends the loop.
	        		    if(alarmList.size() <= 0)
	        		    	continue;
	        		    logger.info(this.getName()+" alarm num:"+alarmList.size());
	        		    userAlarmObj = (UserAlarmObj)alarmList.remove(0);
	        	    }
	        	    
	      	    	if(userAlarmObj!=null)
	      	    	{
	      	    	   try
	      	    	   {
	      	    	       dealAlarm(userAlarmObj);
	      	    	   }
	      	    	   catch(Exception e)
	      	    	   {
	      	    		   logger.error(this.getName()+"dealAlarm Exception:",e);
	      	    		   System.err.println(this.getName()+"dealAlarm Exception:"+e);
	      	    	   }
	      	    	   
	      	    	   synchronized(moiList)
	      	    	   {
	      	    		   // Drops the oldest MOI when more MOIs are recorded than alarms remain,
	      	    		   // so the MOI list shrinks as the queue drains.
	      	    		   if(moiList.size()>0&&moiList.size()>alarmList.size())
	      	    		   {
	      	    			   moiList.remove(0);
	      	    		   }
	      	    		   userAlarmObj=null;
	      	    	   }
	      	    	}
	    	    }
	    	    logger.info(this.getName()+" finish.");  
	        }
	    	catch (Exception ex)
	    	{
	            logger.error(this.getName()+" Exception:",ex);
	            System.err.println(this.getName()+" Exception:"+ex);
	        }
	    	catch (Throwable th)
	    	{
	            logger.error(this.getName()+" Throwable:",th);
	            System.err.println(this.getName()+" Throwable:"+th);
	        }
	    }
	    
	    
	}
	//新增该内部类主要功能是把所有告警以流水线程的方式处理
	public class SerialDealThread extends Thread
	{
		/**
		 * Batch path: run hands each accumulated queue to SerialAlarmDeal, while iState is read
		 * and written by the dispatcher to decide routing.
		 */
		private ArrayList alarmList = new ArrayList();
		private SerialAlarmDeal serialAlarmDeal = new SerialAlarmDeal();
		private boolean flag = false;
		//0:代表线程初始化状态，没有任何告警需要处理
		//1:代表线程运行状态，配置库需要进行准实时告警处理
		//2:代表线程等待处理告警，目前没有告警需要进行准实时告警处理
		private int iState = 0;
		/**
		 * Time of the last batch taken by run or of the last timed transfer; timingTransfer uses
		 * it for its 300 s interval.
		 */
		long startTime = new Date().getTime();

		private UserAlarmDeal uAlarmDeal;
		private List ntAlarmList = new ArrayList();
		
		public SerialDealThread(UserAlarmDeal uAlarmDeal){
			flag = true;
			this.uAlarmDeal =uAlarmDeal;	
					
		}
		
		public void run(){
    	    long timeout = 120000;    	
			while(flag){
				synchronized(alarmList)
        	    {
        	    	// Waits until the dispatcher adds alarms; the timeout only repeats the check.
        	    	while(alarmList.size() <= 0){
        	    		try{
        	    			alarmList.wait(timeout);
        	    		}
        	    		catch(InterruptedException ex)
        	    		{
        	    			ex.printStackTrace();
        	    		}
        	    	}
    				startTime = new Date().getTime();
        	    	logger.info("进行流水线程告警处理，处理告警数量为："+alarmList.size());
        	    	// The batch is handed over and the shared queue cleared while its lock is
        	    	// still held.
        	    	serialAlarmDeal.setAlarmList(alarmList);
        	    	alarmList.clear();
        	    }
				logger.info("SerialDealThread state is :"+iState);
				serialAlarmDeal.dealAlarm();
				logger.info("本次处理完成!");
			}
		}
		
		public void dealAlarm()
		{
			// Runs the stored procedure when more than 100 alarms are held; with 100 or fewer it
			// runs only when the state is not 1. Each returned NtBaseAlarm with an ALARM_ID is
			// sent to the event channel.
			if(serialAlarmDeal.getSize()>100)
				ntAlarmList = serialAlarmDeal.executeProceure();
			else{
				if(iState == 1)
					return;
				ntAlarmList = serialAlarmDeal.executeProceure();
			}
			for(int j=0;j<ntAlarmList.size();j++){
				NtBaseAlarm baseAlarm = (NtBaseAlarm)ntAlarmList.get(j);
				if(baseAlarm!=null){
					if(baseAlarm.getALARM_ID()!=null){
						uAlarmDeal.sendNtBaseAlarmToEventChannel(baseAlarm);			
						logger.info("批量告警上报："+baseAlarm.getPC_ID());			
					}
					else{
						logger.warn("NtBaseAlarm 's AlARM_ID is null,needn't send to Event Channel!" );
					}
				}
				else{
					logger.info("NtBaseAlarm is null,needn't send to Event Channel!" );			
				}
			}
			ntAlarmList.clear();
		}
		public List getAlarmList()
		{
			return alarmList;
		}
		
		
		public int getSerialAlarmCount() {
			return serialAlarmDeal.getSize();
		}

		public int getIState() {
			return iState;
		}

		public void setIState(int state) {
			this.iState = state;
		}
		
		public int getAlarmCount(){
			return serialAlarmDeal.getSize();
		}
		//定时轮询发送到批量插入告警存储过程
		public void timingTransfer(){
			
			// Fires only outside state 0 and more than 300 s after startTime; afterwards the state
			// is 0 if nothing remains, 2 otherwise.
			if( getIState()!=0&&(new Date().getTime() - startTime > 300000)){
				startTime = new Date().getTime();
				
				logger.info("调用后台存储过程上报批量处理的告警");
				dealAlarm();
				
				if(getAlarmCount()==0){
					setIState(0);
				}
				else					
					setIState(2);
			}
		}
	}
	
	//后台线程，定时扫描后台是否有未被存储过程插入的告警需要批量处理插入
	public class BackgroundDealThread extends Thread{
		
		/**
		 * getThread caches one instance in this field per BackgroundDealThread object.
		 */
		private BackgroundDealThread bgDealThread = null;
		private UserAlarmDeal uAlarmDeal;
		private SerialAlarmDeal serialAlarmDeal = new SerialAlarmDeal();
		private BackgroundDealThread(UserAlarmDeal uAlarmDeal){

			this.uAlarmDeal =uAlarmDeal;	
		}
		public BackgroundDealThread getThread(UserAlarmDeal uAlarmDeal){
			if(bgDealThread == null){
				bgDealThread = new BackgroundDealThread(uAlarmDeal);
			}
			return bgDealThread;
		}
		
		/**
		 * Polls forever: above 100 held alarms it runs the procedure whenever the count differs
		 * from the one recorded at its last run there, sleeping 1 s while it stays the same; from
		 * 1 to 100 it runs once 60 s have passed since the last run; otherwise it sleeps 2 s.
		 */
		public void run(){
			int size = 0;
			List ntAlarmList = new ArrayList();
			long startTime = new Date().getTime();
			while(true){
				//对于后台告警数目大于100时，每1秒去告警后台插入存储过程查询一次，查看告警是否一直保持未处理状态
				if(serialAlarmDeal.getSize()>100){
					if(size == serialAlarmDeal.getSize()){
						//停顿1秒
						try {
							logger.info("BackgroundDealThread is sleep 1 second!");
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							logger.info("Exception:"+e.getMessage());						}
						continue;
					}
					size = serialAlarmDeal.getSize();
					ntAlarmList = serialAlarmDeal.executeProceure();
		    		startTime = new Date().getTime();
				}
				else{
					if(serialAlarmDeal.getSize()>0&&(new Date().getTime() - startTime > 60000)){
						ntAlarmList = serialAlarmDeal.executeProceure();
			    		startTime = new Date().getTime();
					}
					else
					{
						try {
							logger.info("BackgroundDealThread is sleep 2 second!");
							sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							logger.info("Exception:"+e.getMessage());						}
						continue;

					}
				}
				
				// Results are handled as in SerialDealThread.dealAlarm and then cleared.
				for(int j=0;j<ntAlarmList.size();j++){
					NtBaseAlarm baseAlarm = (NtBaseAlarm)ntAlarmList.get(j);
					if(baseAlarm!=null){
						if(baseAlarm.getALARM_ID()!=null){
							uAlarmDeal.sendNtBaseAlarmToEventChannel(baseAlarm);			
							logger.info("批量告警上报："+baseAlarm.getPC_ID());			
						}
						else{
							logger.warn("NtBaseAlarm 's AlARM_ID is null,needn't send to Event Channel!" );
						}
					}
					else{
						logger.info("NtBaseAlarm is null,needn't send to Event Channel!" );			
					}
				}
				ntAlarmList.clear();
			}
		}
	}
}
