/*
 * Runs as a thread that drains the alarm queues of a chosen set of NotifyEventListener objects,
 * handing each queued NMAlarm to the listener's EventDeal. Listeners are chosen at construction by
 * matching a comma-separated AdapterNames list against their adapter names, or all are taken when
 * that list is empty. After a 5 second start delay, each pass updates the hbTime heartbeat, takes
 * a bounded batch from each listener's queue while holding that queue's lock, and then pauses 200
 * ms. stopRun waits for the queues to empty, clears runFlag and stops the thread if it is still
 * alive. Both constructors register the thread and adapterNameList with WaitMoiManager, and
 * finalize removes them.
 */
package com.talrivex.agent.alarm.deal;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.common.alarm.NMAlarm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.slf4j.Logger;

public class DealAlarm extends Thread {
	private static Logger logger = LogsMgr.ADL_LOG;
	
	List adapterNameList;
	private boolean runFlag;
	private SimpleDateFormat sdf = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm:ss");
	protected String hbTime = sdf.format(new Date());// 线程状态
	protected int cycleTime = 1000;
	private List listenerList;

	/**
	 * Leaves adapterNameList and listenerList null, so a null list is what gets registered as the
	 * container.
	 */
	public DealAlarm() {
		WaitMoiManager.addThread(this);
		WaitMoiManager.addContainer(this, "adapterNameList", "列表",
				adapterNameList);
	}

	@SuppressWarnings("unchecked")
	public DealAlarm(List listenerLi, Element aelement) {
		adapterNameList = new ArrayList();
		String adapterNames = aelement.getChildTextTrim("AdapterNames");
		// For example, "A,B" yields [A, B] and an empty string yields no names; a missing
		// AdapterNames element gives a null string, which StringTokenizer rejects.
		StringTokenizer st = new StringTokenizer(adapterNames, ",");
		while (st.hasMoreTokens()) {
			String adp = st.nextToken();
			adapterNameList.add(adp);
		}

		listenerList = new ArrayList();
		int len = adapterNameList.size();
		int lisSize = listenerLi.size();
		// Matches are collected in adapter-name order, and an adapter name listed twice adds its
		// listener twice.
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
			// An empty name list shares the caller's list object itself rather than the filtered
			// copy.
			listenerList = listenerLi;
		}

		WaitMoiManager.addThread(this);
		WaitMoiManager.addContainer(this, "adapterNameList", "列表",
				adapterNameList);
	}

	protected void finalize() throws Throwable {
		super.finalize();
		WaitMoiManager.removeThread(this);
		WaitMoiManager.removeContainer(this, "adapterNameList", "列表");
	}

	public synchronized void stopRun() {

		try {

			int emsAlarmNum = 0;
			for (int i = 0; i < listenerList.size(); i++) {
				emsAlarmNum += ((NotifyEventListener) listenerList.get(i))
						.getEmsAlarmList().size();
			}

			// The limit is fixed from the first count, so alarms queued during the wait do not
			// extend it.
			int timeout = emsAlarmNum;
			logger.info("EmsAlarm total Num:" + emsAlarmNum);
			// wait for pending alarms to drain, up to one second per pending alarm
			for (int j = 0; emsAlarmNum > 0 && j < (timeout * 10); j++) {

				Thread.sleep(100);
				emsAlarmNum = 0;
				for (int i = 0; i < listenerList.size(); i++) {
					emsAlarmNum += ((NotifyEventListener) listenerList.get(i))
							.getEmsAlarmList().size();
				}
			}
			if (emsAlarmNum == 0) {
				logger.info("emsAlarmNum =0,ready for Stop");
			} else {
				logger.info("emsAlarmNum =" + emsAlarmNum + ",ready for Stop");
			
			}
			// The 220 ms sleep exceeds the loop's 200 ms pause, giving a running pass time to see
			// the cleared flag before stop() forces the thread to end.
			this.runFlag = false;

			Thread.sleep(220);

			if (this.isAlive()) {
				this.stop();
			}

		} catch (Exception ex) {
			logger.error("stopRun Execption:", ex);

		}

	}

	public void run() {
		try {

			this.runFlag = true;
			NotifyEventListener listener = null;
			List emsAlarmList = null;
			EventDeal eventdeal = null;

			
			try {
				
				// An interrupt during this start delay is only printed, and the loop starts
				// anyway.
				Thread.sleep(5000);
				
			} catch (InterruptedException e1) {
			
				e1.printStackTrace();
		}


			// Read once, so listeners appended later to a shared list are not visited by this
			// thread.
			int listenerLen = this.listenerList.size();
			int listenerLoop = 0;
			while (runFlag) {
				
				this.hbTime = sdf.format(new Date());

				listenerLoop = 0;
				
				try{
			  
				while (listenerLoop < listenerLen) {

					listener = (NotifyEventListener) this.listenerList
							.get(listenerLoop);
					emsAlarmList = listener.getEmsAlarmList();
					eventdeal = listener.getEventdeal();
				
					 // When EventDeal reports no dealing is needed, that listener's queue is left
					 // untouched for this pass.
					 if (eventdeal.isNeedDealAlarm()) {
					
						// For example, with 25 queued alarms one pass handles 11 and leaves 14 for
						// the next pass about 200 ms later.
						int num = 10;
						// The queue's monitor is held for the whole batch, so any other code
						// synchronizing on the same list waits until the batch is done.
						synchronized (emsAlarmList) {
							
							int emsAlarmLen = emsAlarmList.size();
							int i = 0;
							if (0 == emsAlarmLen) {
								// An empty queue still gives EventDeal one call with null on every
								// pass.
								eventdeal.dealAlarm(null);
							}
							// handle at most num + 1 alarms per listener in each cycle
							for (i = 0; 0 < emsAlarmLen&&i <= num; emsAlarmLen = emsAlarmList
									.size(), i++) {
							
								// Each alarm is removed only after dealAlarm returns, so one that
								// throws stays at the head and is retried on a later pass, while
								// the catch below skips the remaining listeners for the current
								// pass.
								eventdeal.dealAlarm((NMAlarm) emsAlarmList
										.get(0));
								emsAlarmList.remove(0);
							}
					
						}
					}

					listenerLoop++;
				}
			
				
				}catch(Exception e){
					logger.error("dealAlarm Error:",e);
					e.printStackTrace();
					
				}

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		
			}

		} catch (Exception ex) {
			logger.error("DealAlarm Exception:", ex);
			System.err.println("DealAlarm Exception:" + ex);

		} catch (Throwable th) {
			logger.error("DealAlarm Throwable:", th);
			System.err.println("DealAlarm Throwable:" + th);

		}

	}

}
