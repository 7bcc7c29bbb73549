/*
 * Runs a periodic thread that, every manClearPcPeriod seconds, first has Almdbsync refresh the
 * relation conditions in ruleMap, then has it fill manClearPcList with manually cleared
 * problem-cause ids. Those ids are matched against the DealAlarmObj list of each Agent listener,
 * matching alarms are removed, and the id list is emptied. Both containers are shared with
 * Almdbsync and are locked while in use. The constructor registers the thread and both containers
 * with WaitMoiManager, and finalize undoes that.
 */
package com.talrivex.agent.util;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.DealAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.agent.monitor.wait.WaitMoiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

public class DealManClear_Relate extends Thread {
	/**
	 * 日志控制变量
	 */
	private static Logger logger = LogsMgr.SNR_LOG;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected String hbTime = sdf.format(new Date());

	HashMap ruleMap;

	List manClearPcList;

	Almdbsync adbsync;

	/**
	 * 线程控制变量
	 */
	private volatile boolean runFlag;

	/**
	 * 人工清除扫描周期
	 */

	private int manClearPcPeriod = 3;

	/**
	 * 循环体
	 */
	protected int cycleTime = 3000; // 以毫秒为单位

	/**
	 * 构造函数
	 */
	public DealManClear_Relate(HashMap ruleMap, List manClearPcList, Almdbsync adbsync) {
		this.ruleMap = ruleMap;
		this.manClearPcList = manClearPcList;
		this.adbsync = adbsync;
        //解析计算时间配置文件扫描周期时间
        String tmp = Agent.xmlp.getProperty("/Agent/manClearPcPeriod");
        if (tmp != null) {
            // A non-numeric value makes parseInt throw, so the constructor fails instead of
            // keeping the default of 3.
            this.manClearPcPeriod = Integer.parseInt(tmp);
        }
		logger.info("manClearPcPeriod:" + this.manClearPcPeriod);

		WaitMoiManager.addThread(this);
		WaitMoiManager.addContainer(this, "ruleMap", "哈希表", ruleMap);
		WaitMoiManager.addContainer(this, "manClearPcList", "列表", manClearPcList);
		WaitMoiManager.addObject(adbsync, 1);
		
		// The default period of 3 gives 3000 ms. run itself sleeps manClearPcPeriod * 1000
		// directly.
		this.cycleTime = this.manClearPcPeriod * 1000;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		WaitMoiManager.removeThread(this);
		WaitMoiManager.removeContainer(this, "ruleMap", "哈希表");
		WaitMoiManager.removeContainer(this, "manClearPcList", "列表");
		// Paired with the addObject(adbsync, 1) call in the constructor.
		WaitMoiManager.addObject(adbsync, -1);
	}

	/**
	 * Leaves ruleMap, manClearPcList and adbsync null, and registers nothing with WaitMoiManager.
	 */
	public DealManClear_Relate() {
	}

	/**
	 * 设置结束运行主循环标识
	 */
	public synchronized void stopRun() {
		this.runFlag = false;
	}

	/**
	 * 将内存中人工清除告警计算同步
	 */
	public void manClearCurAlarm() {
		if (manClearPcList.size() > 0) {

			Iterator lit = Agent.getListenerList().iterator();
			while (lit.hasNext()) {
				NotifyEventListener listener = (NotifyEventListener) lit.next();
				List dlist = listener.getEventdeal().getDealAlarmObjList();

				synchronized (dlist) {
					Iterator dit = dlist.iterator();
					while (dit.hasNext()) {
						DealAlarmObj alarmObj = (DealAlarmObj) dit.next();
						long pcId = alarmObj.getPcId();

						Iterator mit = manClearPcList.iterator();
						while (mit.hasNext()) {
							Object mamClearobj = mit.next();
							long manClearPcId = ((Long) mamClearobj).longValue();
							if (pcId == manClearPcId) {
								logger.info("Syn Man Clear Pc:" + manClearPcId);
								dit.remove();
								mit.remove();
								break;

							}
						}
					}
				}
			}
			manClearPcList.clear();
		}
	}

	@Override
	public void run() {

		try {
			// Set here, so a stopRun made before the thread starts is overwritten.
			this.runFlag = true;
			try {
				// The first pass waits for this three-second delay.
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			while (this.runFlag) {
				
				hbTime = sdf.format(new Date());
				try {
					synchronized (ruleMap) {
						adbsync.queryRelateCondition(ruleMap);
					}

					// Sync and matching share one lock, so code that synchronizes on the list
					// never sees it between the load and the clear.
					synchronized(manClearPcList){
					    adbsync.manClearPcSyn();
					    this.manClearCurAlarm();
					}

				} catch (Exception e) {
					logger.error("DealManClear_Relate Error:", e);
				}
				
				try {
					Thread.sleep(this.manClearPcPeriod * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception ex) {
			logger.error("DealManClear_Relate Exception:", ex);
			System.err.println("DealManClear_Relate Exception:" + ex.getMessage());
		} catch (Throwable th) {
			logger.error("DealManClear_Relate Throwable:", th);
			System.err.println("DealManClear_Relate Throwable:" + th.getMessage());
		}
	}
}
