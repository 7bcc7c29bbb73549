/*
 * Builds a simple log entry from a log state and a user alarm, and marks whether the alarm is a
 * modified one.
 */
package com.talrivex.agent.common;

import com.talrivex.adapter.common.simplog.SimpleLogBean;
import com.talrivex.adapter.common.simplog.SimpleLogState;
import com.talrivex.agent.alarm.bean.UserAlarmObj;

/**
 * agent项目自用的简洁日志类
 * 
 * 
 */
public class SimpleLogBeanEx extends SimpleLogBean{

	
    /**
     * 构造函数
     * 
     * @param almState
     *            SimpleLogStage的枚举
     * @param pc
     *            告警
     */
    public SimpleLogBeanEx(SimpleLogState almState, UserAlarmObj pc) {
        init();

        this.stage = almState.STAGE;
        this.state = almState.STATE;
        this.stateDes = almState.DES;

        setLogInfo(pc);
    }

    
    /**
     * 取得告警的相关信息。
     * 
     * @param uAlarm
     *            告警
     */
    public void setLogInfo(UserAlarmObj uAlarm) {
        // A pcState of 2 marks the entry as modified ("Y") and any other value gives "N". The
        // alarm's pc then fills the remaining fields through the inherited setter.
        if (uAlarm.getPcState() ==2) {
            setIsModifyAlm("Y");
        }else {
            setIsModifyAlm("N");
        }
        setLogInfo(uAlarm.getPc());
    }

}
