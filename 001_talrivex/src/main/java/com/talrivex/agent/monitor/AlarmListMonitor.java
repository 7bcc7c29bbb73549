/*
 * Background thread that logs the queue sizes held by each listener the Agent exposes, once every
 * monitorPeriod seconds. It also offers stopProccess to shut the agent down. Settings come from
 * Agent.xmlp in the constructor, so that configuration must be loaded before the monitor is built.
 * The loop counts half-second ticks instead of sleeping the whole period at once.
 */
package com.talrivex.agent.monitor;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.alarm.deal.DealAlarm;
import com.talrivex.agent.alarm.send.DealInmsAlarm;
import com.talrivex.agent.alarm.send.DealUSerAlarm;
import com.talrivex.agent.alarm.send.DealUserAlarm;
import com.talrivex.common.EventSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

public class AlarmListMonitor extends Thread {
	private static Logger logger = LogsMgr.MCC_LOG;

	public AlarmListMonitor() {
		// A missing key keeps the default; a non-numeric value throws NumberFormatException out of
		// the constructor.
		String tmp = Agent.xmlp.getProperty("/MonitorAlarm/monitorPeriod");
		if (tmp != null) {
			monitorPeriod = Long.parseLong(tmp);
		}
		logger.info("monitorPeriod=" + monitorPeriod);

		tmp = Agent.xmlp.getProperty("/MonitorAlarm/listSizeThreshold");
		if (tmp != null) {
			listSizeThreshold = Long.parseLong(tmp);
		}
		logger.info("listSizeThreshold=" + listSizeThreshold);

	}

	public static void main(String args[]) {
		AlarmListMonitor alarmlistmonitor = new AlarmListMonitor();
		alarmlistmonitor.start();
	}

	public void run() {
		try {
			try {
				sleep(5 * 1000);
			} catch (InterruptedException ex1) {
			}
			// Counts 500 ms ticks, so a monitorPeriod of 180 needs 360 ticks, about 180 seconds
			// between reports.
			long loop = 0;
			while (true) {
				// This sleep sits outside the inner try, so an interrupt leaves the loop through
				// the outer catch and ends the thread.
				sleep(500);
				loop++;
				if (loop < monitorPeriod * 2) {
					continue;

				} else {
					try {
						// Reset before the call, so a failing monitorList still waits a full
						// period before it runs again.
						loop = 0;
						monitorList();
					} catch (Exception ex) {
						logger.error("monitorList Error:", ex);

					}
				}

			}
		} catch (Exception ex) {
			logger.error("AlarmListMonitor Exception:", ex);
			System.err.println("AlarmListMonitor Exception:" + ex.getMessage());
		} catch (Throwable th) {
			logger.error("AlarmListMonitor Throwable:", th);
			System.err.println("AlarmListMonitor Throwable:" + th.getMessage());
		}
	}

	public void monitorList() {
		// The listener list is fetched anew for each test and each access; a null list ends the
		// loop.
		for (int i = 0; Agent.getListenerList() != null
				&& i < Agent.getListenerList().size(); i++) {
			NotifyEventListener listener = (NotifyEventListener) Agent
					.getListenerList().get(i);
			StringBuffer sb = new StringBuffer();

			sb.append("\r\n+++++++++++++++++++++++++++++++++\r\n");
			sb.append("Time:" + sdf.format(new Date()) + " Now Check "
					+ listener.getAdapterName() + "\r\n");
			listener.getEmsAlarmList().size();

			sb.append("EmsAlarmList     size="
					+ listener.getEmsAlarmList().size() + "\r\n");

			sb.append("DealAlarmObjList  size="
					+ listener.getEventdeal().getDealAlarmObjList().size()
					+ "\r\n");

			sb.append("InmsAlarmObjList size="
					+ listener.getEventdeal().getInmsAlarmObjList().size()
					+ "\r\n");

			sb.append("UserAlarmObjList size="
					+ listener.getEventdeal().getUserAlarmObjList()
							.getAlarmList().size() + "\r\n");
			sb.append("---------------------------------\r\n");
			logger.info(sb.toString());

		}
	}

	public void stopProccess() {

		// Sources stop first so no new events arrive, then the deal threads, Inms senders and user
		// threads. monitorList then logs what remains, and System.exit ends the JVM.
		logger.info("Begin Stop Agent...");
		System.err.println("Begin Stop Agent...");
		logger.info("Stop Adapter ...");
		System.err.println("Begin Stop Adapter...");
		List nmalist = Agent.curAgent.getNmalist();
		for (int i = 0; nmalist != null && i < nmalist.size(); i++) {
			EventSource est = (EventSource) nmalist.get(i);
			logger.info("Stop Adapter:" + est.name());
			System.err.println("Stop Adapter:" + est.name());
			est.stopHandle();
		}

		logger.info("Stop dealAlarm ...");
		System.err.println("Stop dealAlarm ...");
		List dealList = Agent.curAgent.getDealThreadList();
		for (int i = 0; dealList != null && i < dealList.size(); i++) {
			DealAlarm dealAlarm = (DealAlarm) dealList.get(i);
			dealAlarm.stopRun();
		}

		logger.info("Stop DealInmsAlarm ...");
		System.err.println("Stop DealInmsAlarm ...");
		List inmsList = Agent.curAgent.getInmsThreadList();

		for (int i = 0; inmsList != null && i < inmsList.size(); i++) {
			DealInmsAlarm ithread = (DealInmsAlarm) inmsList.get(i);
			ithread.stopRun();
		}

		logger.info("Stop DealUSerAlarm ...");
		System.err.println("Stop DealUSerAlarm ...");
		List userList = Agent.curAgent.getVipThreadList();
		for (int i = 0; userList != null && i < userList.size(); i++) {
			// The user thread list may hold either DealUserAlarm or DealUSerAlarm; each is stopped
			// through its own type.
			if (userList.get(i) instanceof DealUserAlarm) {
				((DealUserAlarm) userList.get(i)).stopDealAlarm();
				continue;
			}
			DealUSerAlarm uthread = (DealUSerAlarm) userList.get(i);
			uthread.stopDealAlarm();
		}

		monitorList();
		logger.info("Agent Exit  ...");
		System.err.println("Agent Exit  ...");
		System.exit(0);

	}

	private long monitorPeriod = 180;		//告警监控时间间隔，单位：秒
	private long listSizeThreshold = 3000;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
