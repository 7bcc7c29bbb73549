package com.talrivex.agent.monitor;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.alarm.bean.AlarmObjList;
import com.talrivex.agent.alarm.send.DealUSerAlarm;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

/**
 * Watchdog thread. Every 30 s it compares each deal thread's pending list with the last snapshot.
 * A thread found stalled on three checks is stopped, and its alarms go back to the shared list.
 */
public class UserAlarmMonitor extends Thread {
	private static Logger logger = LogsMgr.MAS_LOG;

	private boolean runFlag;

	private DealUSerAlarm.DealThread[] tempThread = new DealUSerAlarm.DealThread[0];

	private ThreadInfo[] threadInfo = new ThreadInfo[0];

	private AlarmObjList alarmObjList;

	private DealUSerAlarm.DispenseThread dispense;

	public UserAlarmMonitor(AlarmObjList alarmObjList, DealUSerAlarm.DispenseThread dispense) {
		this.alarmObjList = alarmObjList;
		this.dispense = dispense;
		this.runFlag = true;
	}

	public void run() {
		logger.info("启动告警处理监控统线程……");
		while (runFlag) {
			try {
				logger.info("sleep 30 second");
				sleep(30000);
			}
			catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			int count = 0;
			synchronized (tempThread) {
				for (int i = 0; i < tempThread.length; i++) {
					// threadInfo is indexed in step with tempThread; refreshMonitor rebuilds both
					// to the same length.
					inspect(threadInfo[i], tempThread[i].getAlarmList());
					if (threadInfo[i].count >= 3) {
						DealUSerAlarm.DealThread dt = tempThread[i];
						dt.setDealFlag(false);
						synchronized (alarmObjList.getInLock()) {
							// Waits until the shared list accepts input before handing back the
							// stopped thread's alarms.
							while (!alarmObjList.isNeedInList()) {
								try {
									alarmObjList.getInLock().wait();
								}
								catch (InterruptedException e) {
								}
							}
							synchronized (alarmObjList.getAlarmList()) {
								// Inserted at index 0 so the returned alarms are taken ahead of
								// newer ones.
								alarmObjList.getAlarmList().addAll(0, dt.getAlarmList());
							}
						}
						synchronized (alarmObjList.getOutLock()) {
							// Wakes consumers waiting on the output lock so the requeued alarms
							// get picked up.
							alarmObjList.getOutLock().notifyAll();
						}
						tempThread[i] = null;
						count++;
					}
				}
				if (count > 0) {
					logger.info("alarm dead num : " + count);
					// Keeps the survivors in their original order, e.g. 5 threads with 2 stopped
					// gives an array of 3.
					DealUSerAlarm.DealThread[] temp = new DealUSerAlarm.DealThread[tempThread.length - count];
					count = 0;
					for (int i = 0; i < tempThread.length; i++) {
						if (tempThread[i] != null) {
							temp[count] = tempThread[i];
							count++;
						}
					}
					dispense.refreshDealThread(temp);
					tempThread = temp;
				}
				for (int i = 0; i < tempThread.length; i++) {
					logger.info(tempThread[i].getName() + " deal alarm num:" + tempThread[i].getAlarmList().size());
				}
			}
		}
	}

	private void inspect(ThreadInfo threadInfo, List list) {
		// With an empty current list or an empty snapshot, nothing is checked and the counter
		// stays as it is.
		if ((list.size() == 0) || (threadInfo.alarmList.size() == 0))
			return;
		// A size change counts as progress: the snapshot is retaken and the counter reset. Same
		// size with the same first element adds one stalled check; same size with a different head
		// leaves the counter unchanged.
		if (threadInfo.alarmList.size() != list.size()) {
			threadInfo.alarmList.clear();
			threadInfo.alarmList.addAll(list);
			threadInfo.count = 0;
		}
		else {
			if (threadInfo.alarmList.get(0).equals(list.get(0)))
				threadInfo.count += 1;
		}
	}

	public void refreshMonitor(DealUSerAlarm.DealThread[] threads) {
		logger.info("refresh monitor thread list!");
		synchronized (tempThread) {
			tempThread = threads;
		}
		threadInfo = new ThreadInfo[tempThread.length];
		for (int i = 0; i < tempThread.length; i++) {
			threadInfo[i] = new ThreadInfo();
			threadInfo[i].alarmList.addAll(tempThread[i].getAlarmList());
		}
		logger.info("monitor thread num :" + tempThread.length);
	}

	public class ThreadInfo {
		int count = 0;
		List alarmList = new ArrayList();

		public ThreadInfo() {
			this.count = 0;
		}
	}

	public static void main(String[] args) {
	}
}
