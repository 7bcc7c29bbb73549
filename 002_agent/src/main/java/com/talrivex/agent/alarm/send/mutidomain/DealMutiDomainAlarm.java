/*
 * Runs a worker thread that drains the multi-domain alarm queues of selected notify listeners and
 * hands each alarm to that listener's MutiDomainAlarmDeal. The constructor keeps the listeners
 * whose adapter name appears in the comma-separated AdapterNames element, or all of them when that
 * element lists none, and attaches a new handler to each. run polls every 150 ms until stopRun
 * clears runFlag. Each batch is copied out and removed while holding the queue list's lock,
 * because other code adds to the same lists.
 */
package com.talrivex.agent.alarm.send.mutidomain;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.DatabaseConfig;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.slf4j.Logger;

public class DealMutiDomainAlarm extends Thread {

	private List<String> adapterNameList;

	private List<NotifyEventListener> listenerList;
	
	private String dbNode;
	
	private volatile boolean runFlag;
	
	public DealMutiDomainAlarm(){
		
	}

	private int reSendNumTca = 3;

	private boolean isInitSuccess = false;

	private static Logger mdnlog  = LogsMgr.MDN_LOG;

	@SuppressWarnings("unchecked")
	public DealMutiDomainAlarm(List listenerLi, Element aelement) {
		adapterNameList = new ArrayList<String>(10);
		dbNode=aelement.getChildTextTrim("User");
		
		String adapterNames = aelement.getChildTextTrim("AdapterNames");
		StringTokenizer st = new StringTokenizer(adapterNames, ",");
		while (st.hasMoreTokens()) {
			String adp = st.nextToken();
			adapterNameList.add(adp);
		}

		listenerList = new ArrayList<NotifyEventListener>(10);
		int len = adapterNameList.size();
		
		int lisSize = listenerLi.size();
		for (int i = 0; i < len; i++) {
			String adp = adapterNameList.get(i);
			for (int j = 0; j < lisSize; j++) {
				NotifyEventListener listener = (NotifyEventListener) listenerLi.get(j);
				if (adp.equals(listener.getAdapterName())) {
					listenerList.add(listener);
				}
			}
		}
		// With no adapter names, the caller's list object itself is kept rather than a copy, so
		// later changes to it are seen here.
		if (adapterNameList.size() == 0)
			listenerList = (List<NotifyEventListener>) listenerLi;

		len = listenerList.size();
		for (int j = 0; j < len; j++) {
			NotifyEventListener listener = listenerList.get(j);
			
			MutiDomainAlarmDeal mAlarmDeal=new MutiDomainAlarmDeal();
			// Overwritten for each listener, so it reflects only the last handler created; with no
			// listeners it stays false.
			isInitSuccess = mAlarmDeal.isInitSuccess();
			
			listener.setMAlarmDeal(mAlarmDeal);
		}
		reSendNumTca = DatabaseConfig.getUserInstn().getReSendNumTca();
	}
	
	public void connectDB(){
		if(dbNode.equals("User")){
			
		}
	}
	

	public synchronized void stopRun() {
		try {
			int userAlarmNum = 0;
			int llSize = listenerList.size();
			for (int i = 0; i < llSize; ++i) {
				userAlarmNum += listenerList.get(i).getEventdeal()
						.getMutiDomianAlarmObjList().size();
			}
			// The wait is bounded by the starting queue total: with 40 queued alarms the loop
			// polls at most 200 times at 200 ms, about 40 seconds, and ends early once every queue
			// is empty.
			int timeout = userAlarmNum;
			mdnlog.info("MutiDomianAlarm total Num:"
					+ userAlarmNum );
			for (int j = 0; userAlarmNum > 0 && j < timeout * 5; ++j) {
				sleep(200);
				userAlarmNum = 0;
				for (int i = 0; i < llSize; ++i) {
					userAlarmNum += listenerList.get(i).getEventdeal()
							.getMutiDomianAlarmObjList().size();
				}
			}

			if (userAlarmNum == 0) {
				mdnlog.info("MutiDomianAlarmNum =0,ready for Stop");
			} else {
				mdnlog.info("MutiDomianAlarmNum =" + userAlarmNum
						+ ",ready for Stop");
			}

			// After the drain wait, the flag is cleared and run gets 300 ms to finish its current
			// pass before the thread is forcibly stopped.
			this.runFlag = false;

			sleep(300);

			if (this.isAlive()) {
				this.stop();
			}

		} catch (InterruptedException e) {
			mdnlog.error("\u7ebf\u7a0b\u4f11\u7720\u5f02\u5e38", e);
		} catch (Exception ex) {
			mdnlog.error("stopRun Execption:", ex);
		}
	}

	

	@SuppressWarnings({ "unchecked", "null", "deprecation" })
	public void run() {
		try {
			boolean result = true;
			int sendCount = 0;
			List alarmList = new ArrayList();
			AlarmObj alarmObj = null;

			int alarmNum = 0;
			this.runFlag = true;
			
			try {
				sleep(5000);
			} catch (InterruptedException e) {
				mdnlog.error("\u7ebf\u7a0b\u4f11\u7720\u5f02\u5e38", e);
			}
			
			
			while (this.runFlag) {
				
				int listenerLen = listenerList.size();
				Iterator listenerit = listenerList.iterator();
				while (listenerit.hasNext()) {

					NotifyEventListener listener = (NotifyEventListener) listenerit
							.next();
					EventDeal eventdeal = listener.getEventdeal();

					List mutiAlarmObjList = eventdeal.getMutiDomianAlarmObjList();
				
					MutiDomainAlarmDeal mAlarmDeal=listener.getMAlarmDeal();
					//每个适配器次数循环上限
					int onceDealNum=10;
					//每次对适配器的告警次数
					int curDealNum=0;
					int maxDealSize = 300;
					// A single listener is drained without a cap. Otherwise the cap of 10 is
					// checked only between batches, so a listener yields after the first batch
					// that brings its count to 10 or more. For example, 25 queued alarms are taken
					// as one batch of 25, and then the next listener is served.
					if(listenerLen==1){
						onceDealNum=Integer.MAX_VALUE;
					}
					
					int iaoLen = mutiAlarmObjList.size();
					
					while (iaoLen > 0&&curDealNum<onceDealNum) {
						mdnlog.debug("userAlarmObjList size=" + iaoLen);
						alarmList.clear();
						synchronized(mutiAlarmObjList){
							// Batches hold at most 300 alarms. iaoLen was read before taking the
							// lock, so alarms queued in between wait for the next batch.
							if(iaoLen>maxDealSize){
								alarmList.addAll(mutiAlarmObjList.subList(0, maxDealSize));
							}else{
								alarmList.addAll(mutiAlarmObjList.subList(0, iaoLen));
							}
							mutiAlarmObjList.removeAll(alarmList);
						}
						
						int alSize = alarmList.size();
						for (int i = 0; i < alSize; ++i) {
							alarmNum++;
							curDealNum++;
							alarmObj = (AlarmObj) alarmList.get(i);
							try {
							// Alarms without an NMAlarm or without monitored attributes leave the
							// queue without being sent or deleted.
							if (alarmObj.getNmalarm() != null) {
								mdnlog.debug("beagin dealMutlDomainAlarmObj:");
								
								if(alarmObj.getNmalarm().getMonitoredAttributes()!=null){
									mdnlog.debug("AlarmId="+alarmObj.getNmalarm().getMonitoredAttributes().getAttributes().get("ALARM_ID"));
									
									result=mAlarmDeal.dealAlarmObj(alarmObj);
									sendCount = 0;
									// There is one first attempt plus up to reSendNumTca retries
									// while the handler returns false; with the default of 3, that
									// is at most 4 calls.
									while (!result && sendCount < reSendNumTca) {
										result=mAlarmDeal.dealAlarmObj(alarmObj);
										sendCount++;
									}
									
									// Runs whatever the send result was, so an alarm that still
									// fails after the retries is not resent.
									NMAlarm.deleteSrcAlarm(alarmObj.getNmalarm(),NMEnum.DO_NOT_BACKUP);
								}
							}
							} catch (Exception ex) {
								// An exception skips the remaining retries and the deletion of
								// that source alarm; it is logged and the batch continues with the
								// next alarm.
								mdnlog.error("dealMutlDomainAlarmObj Exception:", ex);
							}
							
						}

						iaoLen = mutiAlarmObjList.size();
						
					}
				}

				try {
					sleep(150);
				} catch (InterruptedException e) {
					mdnlog.error("\u7ebf\u7a0b\u4f11\u7720\u5f02\u5e38", e);
				}
			}
		} catch (Exception ex) {
			mdnlog.error("DealMutiDomainAlarm Exception:", ex);
			System.err.println("DealMutiDomainAlarm Exception:" + ex);
		} catch (Throwable th) {
			mdnlog.error("DealMutiDomainAlarm Throwable:", th);
			System.err.println("DealMutiDomainAlarm Throwable:" + th);
		}
		
		

	}

	/**
	 * @return createSuccess
	 */
	public boolean isInitSuccess() {
		return isInitSuccess;
	}

	

}
