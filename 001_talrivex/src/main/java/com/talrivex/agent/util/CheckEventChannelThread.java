/*
 * Watches a NotifyManage connection and its event channel every ten seconds, and calls reConnect
 * whenever either is down. The loop runs only if, at construction, the manager is set to send to
 * the channel and is already connected. Otherwise run returns at once and the thread is never
 * registered with WaitMoiManager. hbTime is refreshed at the top of each pass, so it shows when
 * the loop last ran.
 */
package com.talrivex.agent.util;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.monitor.wait.WaitMoiManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;

public class CheckEventChannelThread extends Thread{
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected  String hbTime = sdf.format(new Date());
    //循环体
    protected int cycleTime = 60000;
    //线程控制变量
    private boolean runFlag = false;
    private NotifyManage notif;
    private static Logger cbolog = LogsMgr.CBO_LOG;
    /**
     * 仅在需要发往通道且已连接时启用检查
     */
    public CheckEventChannelThread(NotifyManage _notif) {
        this.notif = _notif;
        if (this.notif.isSendToChannel() && this.notif.isConnect()){
            this.runFlag = true;
            //置使用状态
            WaitMoiManager.addThread(this);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        WaitMoiManager.removeThread(this);
    }

    /**
     * 主循环
     */
	 public void run() {
        // Counts passes: with the ten-second sleep, every sixth pass logs the connection state, so
        // it is logged about once a minute.
        int i = 0;
        while(this.runFlag){
            hbTime = sdf.format(new Date());
				try {
					// 每六次循环记录一次连接状态
					i++;
					if (i >= 6) {
						cbolog.info("The proxy_id(" + notif.getConsumer_proxy_id() + ")"
								+ " is " + (notif.isConnect() ? "connect" : "disconnect"));
						i = 0;
					}
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}


					// A lost connection is reconnected directly. A live connection whose channel
					// check fails is first marked disconnected, then reconnected.
					if (!this.notif.isConnect()){
						this.notif.reConnect();
					} else if (!this.notif.checkEventChannel()){
						this.notif.setConnect(false);
						this.notif.reConnect();
					}
				} catch (Exception ex) {
					cbolog.error("CheckEventChannelThread Exception:", ex);
					System.err.println("CheckEventChannelThread Exception:" + ex);
				}
        }
    }
}
