/*
 * Watchdog thread that keeps a NotifyManage connection to its event channel alive. Every ten
 * seconds it reconnects when the manager reports itself disconnected, or when it is connected but
 * its event channel check fails. About once a minute it logs the connection state with the
 * consumer proxy id.
 */
package com.talrivex.agent.util;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.alarm.collect.NotifyManage;

import org.slf4j.Logger;

public class CheckEventChannelThread extends Thread {
    private boolean runFlag = false;

    //调用当前检测线程的通知管理
    private NotifyManage notif;
    private static Logger cbolog = LogsMgr.CBO_LOG;

    public CheckEventChannelThread(NotifyManage _notif) {
        this.notif = _notif;

        // The loop is enabled only if the manager sends to a channel and is already connected at
        // construction time; otherwise run returns at once.
        if (notif.isSendToChannel() && notif.isConnect())
            runFlag = true;
    }

    public void run() {
        int i = 0;

        while (runFlag) {
            try {
                i++;

                // i counts ten-second passes, so the state is logged on every sixth pass, about
                // once a minute.
                if (i >= 6) {
                    i = 0;
                    cbolog.info("The proxy_id(" + notif.getConsumer_proxy_id() + ") is " + ((notif.isConnect()) ? "connect" : "disconnect"));
                }

                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!notif.isConnect())
                    notif.reConnect();
                else if (!notif.checkEventChannel()) {
                    notif.setConnect(false);
                    notif.reConnect();
                }
            } catch (Exception ex) {
                cbolog.error("CheckEventChannelThread Exception:", ex);
                System.err.println("CheckEventChannelThread Exception:" + ex);
            }
        }
    }
}
