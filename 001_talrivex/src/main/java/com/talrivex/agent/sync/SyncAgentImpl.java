package com.talrivex.agent.sync;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.SyncAlarm.AutoSyncInfo_T;
import com.talrivex.agent.SyncAlarm.AutoSyncResultList_THolder;
import com.talrivex.agent.SyncAlarm.ManualSyncInfo_T;
import com.talrivex.agent.SyncAlarm.ManualSyncResultList_THolder;
import com.talrivex.agent.SyncAlarm.ManualSyncResult_T;
import com.talrivex.agent.SyncAlarm.SyncAlarmInterface_IPOA;

import org.slf4j.Logger;

/**
 * Implementation of the SyncAlarmInterface interface
 */
public class SyncAgentImpl extends SyncAlarmInterface_IPOA{

    /**
     * Constructs the SyncAgent implementation.
     */
    public SyncAgentImpl() {
	logger.info("SyncAgentImpl start!");
    }


    /**
     * Implements the PeriodSyncAlarm in the SyncAlarmInterface interface.
     */
    public void PeriodSyncAlarm(AutoSyncInfo_T[] in,AutoSyncResultList_THolder out1) {
    	// An out parameter must hold a value for the reply to be written.
    	out1.value = new org.omg.CORBA.Any[0];
    	for (int i = 0; i < in.length; i++) {
			int devType = in[i].devType;

    	}
    }

    /**
     * Implements the ManualSyncAlarm in the SyncAlarmInterface interface.
     */
    public void  ManualSyncAlarm(ManualSyncInfo_T[] in,ManualSyncResultList_THolder out)  {
    	logger.info("start syn alarm:");
    	// The reply is filled right after the thread starts. It only reports that the command was
    	// received; the sync outcome goes to tEmsSync and the logs.
    	out.value = new ManualSyncResult_T[in.length];
    	// The thread starts itself in its constructor, so no reference is kept.
    	new SynAdapterThread(in);
    	try {
			for (int i = 0; i < in.length; i++) {
				out.value[i] = new ManualSyncResult_T();
				out.value[i].equip = in[i].equip;
				out.value[i].resultInfo = "Receiver Sync Command Success";
				out.value[i].isSuccess = true;
			}
		} catch (Exception e) {
			logger.error("result set exception:", e);
		}
    }

    private static Logger	logger = LogsMgr.SAD_LOG;
}
