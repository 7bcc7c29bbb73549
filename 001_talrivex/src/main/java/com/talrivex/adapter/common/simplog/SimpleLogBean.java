/*
 * Builds one trace line per alarm. setAlmStage copies the stage, state and description of a
 * SimpleLogState, and the setLogInfo overloads copy identity fields from an NMAlarm or a
 * ProblemCause. toString joins all of these with '|'. init() resets every field to "", so the bean
 * can be reused for the next alarm.
 */
package com.talrivex.adapter.common.simplog;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMSeverity;
import com.talrivex.common.alarm.ProblemCause;

/**
 * One line of the per-alarm trace: stage, state, description, then the alarm's identity, printed
 * by toString() as fields separated by '|'.
 */
public class SimpleLogBean {

    public String stage;
    public String state;
    public String stateDes;

    private String pcId;
    private String isModifyAlm;
    private String nmsname;
    private String moi;
    private String severity;
    private String eventTime;
    private String specificProblems;
    private String expInfo;

    public SimpleLogBean() {
        // Fields start as "" rather than null, so toString prints an empty field for anything
        // never set.
        init();
    }

    /** Empties every field. */
    public void init() {
        stage = state = stateDes = "";
        pcId = isModifyAlm = nmsname = moi = severity = eventTime = specificProblems = expInfo = "";
    }

    public void setAlmStage(SimpleLogState almState) {
        stage = almState.STAGE;
        state = almState.STATE;
        stateDes = almState.DES;
    }

    public void setExpInfo(String expInfo) {
        this.expInfo = expInfo;
    }

    public void setIsModifyAlm(String isModifyAlm) {
        this.isModifyAlm = isModifyAlm;
    }

    public void setPcId(String pcId) {
        this.pcId = pcId;
    }

    public void setLogInfo(NMAlarm alarm) {
        nmsname = alarm.getNmsname();
        moi = String.valueOf(alarm.getManageredObjectInstance());
        severity = text(alarm.getPerceivedSeverity());
        eventTime = text(alarm.getEventTime());
        specificProblems = alarm.getSpecificProblems();
    }

    public void setLogInfo(ProblemCause pc) {
        // Only this overload sets pcId. The NMAlarm overload leaves it as it was, so call init()
        // between alarms or an earlier pcId stays.
        pcId = String.valueOf(pc.getpcId());
        nmsname = pc.getNmsname();
        moi = String.valueOf(pc.getNMObjectInstance());
        severity = text(pc.getperceivedSverity());
        eventTime = text(pc.getOccurTime());
        specificProblems = pc.getspecificProblems();
    }

    private static String text(NMSeverity s) {
        // A missing severity or time prints as an empty field, and the line keeps all its '|'
        // separators.
        return s == null ? "" : String.valueOf(s.getSeverity());
    }

    private static String text(Date d) {
        return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    @Override
    public String toString() {
        // With only setAlmStage(SEND_Y_SUCCESS) called, the line reads
        // SEND|Y|上报成功|pcId=|modify=|nms= and so on, ending with |exp=.
        return stage + "|" + state + "|" + stateDes + "|pcId=" + pcId + "|modify=" + isModifyAlm
                + "|nms=" + nmsname + "|moi=" + moi + "|severity=" + severity + "|time=" + eventTime
                + "|sp=" + specificProblems + "|exp=" + expInfo;
    }
}
