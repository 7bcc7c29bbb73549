/*
 * A worker thread that drains alarm objects queued in the event handlers of selected notify
 * listeners and hands each one to a handler bound to the notify manager of the configured type.
 * Alarms that fail are put back at the head of their queue until their age passes a configured
 * limit. The constructor reads its settings from an XML element and wires one handler into each
 * chosen listener. run then polls all queues every 150 ms while runFlag holds, and stopRun waits
 * for the queues to drain before clearing it. The queues are shared with other threads, so every
 * take and put-back locks on the list object itself.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.InmsAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.deal.EventDeal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.slf4j.Logger;

/**
 * <p>Title:处理inms告警并发送告警</p>
 */

public class DealInmsAlarm extends Thread {

	private ArrayList adapterNameList;

	private int type;

	private String domainid;

	private String dbNode;

	/**
	 * Written by stopRun on the caller's thread and read by the run loop, so it must stay volatile
	 * for the loop to see the change.
	 */
	private volatile boolean runFlag;
	
	private NotifyManage notif;
	
	// 接受inms消息超时设置
	/**
	 * 处理的告警未能通知到智能网，超过生命周期将不再处理
	 */
	long alarmLifeCycle;

	private static Logger logger = LogsMgr.ADL_LOG;

	private List listenerList;

	
	public DealInmsAlarm(){

	}


	/**
	 * Expects child elements Default, type, alarmLifeCycle and AdapterNames; a non-numeric type or
	 * alarmLifeCycle throws NumberFormatException.
	 */
	public DealInmsAlarm(List listenerLi, Element aelement){
		adapterNameList = new ArrayList();
		dbNode = aelement.getChildTextTrim("Default");
		type = Integer.parseInt(aelement.getChildTextTrim("type"));
		domainid = Agent.getDomainId();
		//处理InMs告警超时时间（秒转毫秒）
		alarmLifeCycle = Long.parseLong(aelement.getChildTextTrim(
				"alarmLifeCycle")) * 1000;

		
		String adapterNames = aelement.getChildTextTrim("AdapterNames");
		// StringTokenizer skips empty tokens, so "a,,b" yields a and b, but spaces around names
		// are kept and then fail the equals match.
		StringTokenizer st = new StringTokenizer(adapterNames, ",");
		while (st.hasMoreTokens()) {
			String adp = st.nextToken();
			adapterNameList.add(adp);
		}
		listenerList = new ArrayList();
		int len = adapterNameList.size();
		int lisSize = listenerLi.size();
		// Listeners are collected in the order of the adapter names; a name that appears twice
		// adds its listener twice.
		for (int i = 0; i < len; i++) {
			String adp = (String) adapterNameList.get(i);
			for (int j = 0; j < lisSize; j++) {
				NotifyEventListener listener = (NotifyEventListener)
											   listenerLi.get(j);
				if(adp.equals(listener.getAdapterName())){
					listenerList.add(listener);
				}
			}
		}
		// An empty AdapterNames means every supplied listener is served.
		if (adapterNameList.size() == 0) {
			listenerList = listenerLi;
		}
		len = listenerList.size();
		int notifLen = Agent.notifList.size();
		// The first manager whose type matches wins; if none matches, notif stays null and each
		// handler is built with null.
		for (int k = 0; k < notifLen; k++) {
			NotifyManage cand = (NotifyManage)Agent.notifList.get(k);
			if(cand.getNotifyType() == type) {
				notif = cand;
				break;
			}
		}
		for (int j = 0; j < len; j++) {
			NotifyEventListener listener = (NotifyEventListener) listenerList.get(
					j);
			// Each listener gets its own handler instance.
			InmsAlarmDeal iAlarmDeal = new InmsAlarmDeal(notif);
			listener.setIAlarmDeal(iAlarmDeal);
		}
	}

	public void connectDB() {
		if (dbNode.equals("Default")) {

		}
	}

    public synchronized void stopRun() {
		try{
			int inmsAlarmNum = 0;
			for (int i = 0; i < listenerList.size(); i++) {
				inmsAlarmNum +=
					((NotifyEventListener) listenerList.get(i)).getEventdeal().
					getInmsAlarmObjList().size();
			}
			int timeout = inmsAlarmNum;
			logger.info("InmsAlarm total Num:" + inmsAlarmNum);
			// Polls every 200 ms, at most five times per initially queued alarm; with 4 queued
			// that is up to 20 polls, about 4 s. With nothing queued the loop is skipped.
			for (int j = 0; inmsAlarmNum > 0 && j < timeout * 5; j++) {
				sleep(200);
				inmsAlarmNum = 0;
				for (int i = 0; i < listenerList.size(); i++) {
					inmsAlarmNum +=
						((NotifyEventListener) listenerList.get(i)).getEventdeal().
						getInmsAlarmObjList().size();
				}
			}
			if (inmsAlarmNum == 0) {
				logger.info("userAlarmNum =0,ready for Stop");
			}
			else {
				logger.info("userAlarmNum =" + inmsAlarmNum + ",ready for Stop");
			}

			// The run loop ends after its current pass; the 300 ms sleep gives it time to finish
			// before the thread is forced down.
			runFlag = false;

			sleep(300);
			if(this.isAlive())
				this.stop();

		}catch(Exception ex){
			logger.error("stopRun Execption:", ex);
		}
	}

	public void run() {
		try{
			InmsAlarmObj inmsAlarmObj = null;
			runFlag = true;
			
			try {
				// Initial 5 s delay before the first pass.
				sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while(runFlag){
				int listenerLen = listenerList.size();
				/********************  处理inms告警并生成事件上报给后台  *******************************/
				try {
				for (Iterator listentit = listenerList.iterator();
						 listentit.hasNext(); ) {
					NotifyEventListener listener = (NotifyEventListener)
												   listentit.next();
					EventDeal eventdeal = listener.getEventdeal();
					List inmsAlarmObjList = eventdeal.getInmsAlarmObjList();
					InmsAlarmDeal iAlarmDeal = listener.getIAlarmDeal();
					// Caps each listener at 10 alarms per pass so one busy source cannot starve
					// the others; retries of a failing alarm count toward the cap.
					int onceDealNum = 10;
					int curDealNum = 0;
					//如果只有一个采集源，取消采集线程对分发线程的限制
					if(listenerLen == 1)
						onceDealNum = Integer.MAX_VALUE;
					int iaoLen = inmsAlarmObjList.size();
					while (iaoLen > 0 && curDealNum < onceDealNum) {
						logger.debug("inmsAlarmObjList size=" + iaoLen);
						// Takes the head under the list lock because producers add to the same
						// list concurrently.
						synchronized (inmsAlarmObjList) {
							curDealNum++;
							Iterator it = inmsAlarmObjList.iterator();
							if (it.hasNext()) {
								inmsAlarmObj = (InmsAlarmObj) it.next();
								it.remove();
							}

						}
						// debug信息
						if (inmsAlarmObj.getPc() != null) {
							logger.debug("beagin dealInmsAlarmObj:");
							logger.debug("PcId=" +
									inmsAlarmObj.getPc().getpcId());
							logger.debug("AlarmId=" +
									inmsAlarmObj.getPc().getcurAlarmId());
							logger.debug("Moi=" +
									inmsAlarmObj.getPc().getNMObjectInstance());
							logger.debug("spectificProblems=" +
									 inmsAlarmObj.getPc().getspecificProblems());
							logger.debug("perceivedSverity=" +
									 inmsAlarmObj.getPc().getperceivedSverity().
									 getSeverity());
						}
						iAlarmDeal.dealAlarmObj(inmsAlarmObj);
						if (inmsAlarmObj.isInsertAlarmOK() &&
							  inmsAlarmObj.isInsertPcOK()
							  ) {
							logger.debug("dealInmsAlarmObj ok!");
						} else {
							// Age is measured from getLifeCycle in milliseconds; with
							// alarmLifeCycle configured as 60 (60000 ms), an alarm 30 s old is
							// requeued and one 70 s old is dropped.
							long interVal = System.currentTimeMillis() -
											inmsAlarmObj.getLifeCycle();
							if (interVal < alarmLifeCycle) {
								// 同步操作
								synchronized (inmsAlarmObjList) {
									// Reinserting at index 0 makes the failed alarm the next one
									// tried, keeping queue order.
									inmsAlarmObjList.add(0, inmsAlarmObj);
								}
								logger.debug(
										"dealInmsAlarmObj failure ,and inser into list deal again!");
							} else {
								logger.debug(
										"dealInmsAlarmObj failure ,and not deal again!");
							}
						}
						// Re-read so that alarms added by producers during this pass are picked
						// up.
						iaoLen = inmsAlarmObjList.size();
					}
				}
				} catch (Exception ex) {
					logger.error("DealInmsAlarm deal Exception:", ex);
				}
				// 休眠
				try {
					sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch(Exception ex){
			logger.error("DealInmsAlarm Exception:", ex);
			System.err.println("DealInmsAlarm Exception:" + ex);
		}catch(Throwable th){
			logger.error("DealInmsAlarm Throwable:", th);
			System.err.println("DealInmsAlarm Throwable:" + th);
		}
	}

}
