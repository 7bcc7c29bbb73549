package com.talrivex.agent.monitor;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.alarm.bean.AlarmObjList;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.alarm.send.DealUSerAlarm;
import com.talrivex.agent.alarm.send.DealUserAlarm;
import com.talrivex.agent.config.UserThreadConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;

/**
 * Watchdog thread. Every 30 s it compares each deal thread's pending list with the last snapshot.
 * A thread found stalled on three checks is stopped, and its alarms go back to the shared list.
 * Built on a DealUserAlarm.DispenseThread it watches that kind's threads (runUser).
 */
public class UserAlarmMonitor extends Thread {
	private static Logger logger = LogsMgr.MAS_LOG;
	private static Logger adslog = LogsMgr.ADS_LOG;

	private boolean runFlag;

	private DealUSerAlarm.DealThread[] tempThread = new DealUSerAlarm.DealThread[0];

	private final Object dealLock = new Object();

	private ThreadInfo[] threadInfo = new ThreadInfo[0];

	private AlarmObjList alarmObjList;

	private DealUSerAlarm.DispenseThread dispense;

	private DealUserAlarm.DealThread[] userThread = new DealUserAlarm.DealThread[0];

	private DealUserAlarm.DispenseThread userDispense;

	public UserAlarmMonitor(AlarmObjList alarmObjList, DealUSerAlarm.DispenseThread dispense) {
		this.alarmObjList = alarmObjList;
		this.dispense = dispense;
		this.runFlag = true;
	}

	/**
	 * 构造函数
	 * @param aobjlist 经过处理后的告警集合
	 * @param dispense 告警处理线程资源管理类
	 */
	public UserAlarmMonitor(AlarmObjList aobjlist, DealUserAlarm.DispenseThread dispense) {
		this.alarmObjList = aobjlist;
		this.userDispense = dispense;
		this.runFlag = true;
	}

	public void run() {
		if (userDispense != null) {
			runUser();
			return;
		}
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
			// dealLock keeps tempThread and threadInfo in step with refreshMonitor; the array's own
			// lock is the one DealUSerAlarm's resizing and refreshDealThread take.
			synchronized (dealLock) {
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
	}

	private void inspect(ThreadInfo threadInfo, List list) {
		// With an empty current list, nothing is checked and the counter stays as it is.
		if (list.size() == 0)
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
		synchronized (dealLock) {
			tempThread = threads;
			threadInfo = new ThreadInfo[tempThread.length];
			for (int i = 0; i < tempThread.length; i++) {
				threadInfo[i] = new ThreadInfo();
				threadInfo[i].alarmList.addAll(tempThread[i].getAlarmList());
			}
			logger.info("monitor thread num :" + tempThread.length);
		}
	}

	/**
	 * Every 30 seconds checks each DealUserAlarm deal thread's normal queue. A thread whose queue
	 * head and size stay unchanged for getMaxFreeNum() scans, or whose deal flag is false, is
	 * stopped. Its queued alarms are then put back at the front of the shared alarm list.
	 */
	private void runUser() {
		logger.info("启动告警上报监控线程...");
		try {
			while (runFlag) {
				try {
					logger.info("sleep 30 second");
					sleep(30000);// 监控线程两次扫描的时间间隔
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				int deadNum = 0;

				synchronized (userDispense.getAdtLock()) {// 对监控线程锁住线程资源队列
					for (int i = 0; i < userDispense.getMaxThreadNum(); i++) {
						if (threadInfo[i] != null && userThread[i] != null) {
							inspect(threadInfo[i], userThread[i].getNormalQueue());
							if (threadInfo[i].count >= userDispense.getMaxFreeNum() || userThread[i].isDealFlag() == false) {
								DealUserAlarm.DealThread dt = userThread[i];
								dt.setDealFlag(false);

								synchronized (alarmObjList.getInLock()) {
									if (userThread.length > 1) {
										while (alarmObjList.isNeedInList() == false) {
											try {
												alarmObjList.getInLock().wait();// 监控线程等待待处理队列可用
											} catch (InterruptedException ex) {
											}
										}
									}

									synchronized (alarmObjList.getAlarmList()) {
										alarmObjList.getAlarmList().addAll(0, dt.getNormalQueue());// 将线程queue中的告警转存到上报队列
										alarmObjList.getAlarmList().addAll(0, dt.getFailQueue());

										adslog.warn("上报线程 [" + dt.getName() + "] 吊死，回收告警量:" + dt.getAlarmSize());
									}
								}

								synchronized (alarmObjList.getOutLock()) {
									alarmObjList.getOutLock().notifyAll();// 通知上报线程
								}

								deadNum++;// 死锁线程计数
							}
						}
					}

					if (deadNum > 0) {
						logger.info("alarm dead num : " + deadNum);
						userDispense.refreshDealThread();
					}

					if (UserThreadConfig.getInstn().isUseHashTabel()) {
						userDispense.arrangeAlarmKeyTables();
					}

					userDispense.delCurThreadNum();// 减少线程计数
					for (int i = 0; i < userDispense.getMaxThreadNum(); i++) {
						if (userThread[i] != null) {
							logger.info((userThread[i].getName() + " deal alarm num:" + userThread[i].getAlarmSize()));
						}
					}
				}
			}
		} catch (Throwable e) {
			logger.info("告警上报监控线程异常.", e);
		} finally {
			logger.info("告警上报监控线程退出.程序停止运行！");
			System.exit(1);
		}
	}

	/**
	 * 监控线程二次扫描告警处理线程：空队列清零计数；大小与队首都未变时计数加一
	 */
	private void inspect(ThreadInfo threadInfo, Queue<UserAlarmObj> oldQ) {
		int tempno = oldQ.size();
		logger.info("normalQueue's size:" + tempno);
		if (tempno == 0) {
			threadInfo.count = 0;
			return;
		}

		if (threadInfo.size != tempno) {// 如果线程当前告警量与上一次扫描不一致，设置实时参数
			threadInfo.alarm = oldQ.peek();
			threadInfo.size = tempno;
			threadInfo.count = 0;
		} else {
			try {
				if (threadInfo.alarm.equals(oldQ.peek())) {// 与上一次扫描进行比较，如果告警一致，判定线程无响应
					threadInfo.count++;
				}
			} catch (NullPointerException ne) {
			}
		}
	}

	/**
	 * 更新扫描列表，适用与每次按照Alarm的HashTable分发缓存队列情况下
	 * @param dList
	 */
	public void refreshMonitor(DealUserAlarm.DealThread[] dList) {
		logger.info("refresh monitor thread list!");

		synchronized (userThread) {
			userThread = dList;
		}

		threadInfo = new ThreadInfo[userDispense.getMaxThreadNum()];// 重新生成一个新的线程信息队列
		for (int i = 0; i < userDispense.getMaxThreadNum(); i++) {
			threadInfo[i] = new ThreadInfo();
			if (userThread[i] != null) {
				threadInfo[i].alarm = userThread[i].getNormalQueue().peek();
				threadInfo[i].size = userThread[i].getNormalAlarmNum();
			}
		}

		logger.info("monitor thread num :" + userDispense.getCurThreadNum());
	}

	public class ThreadInfo {
		int count = 0;
		List alarmList = new ArrayList();
		/** DealUserAlarm kind: head alarm and queue size at the previous scan */
		UserAlarmObj alarm = new UserAlarmObj();
		int size;

		public ThreadInfo() {
			this.count = 0;
		}
	}

	public static void main(String[] args) {
	}
}
