/*
 * Takes one InmsAlarmObj at a time and, depending on two configuration switches, writes its
 * NMAlarm as a tAlarm row and its ProblemCause as a tPc change over a single JDBC connection, then
 * pushes the ProblemCause as a structured event through the supplier taken from NotifyManage.
 * dealAlarmObj drives the path: each database step runs in a retry loop (syncAlarm2DB, syncPc2DB)
 * that records its outcome on the object, an alarm-filter rule check can stop processing, and the
 * push happens only when channel sending is on and the tPc step succeeded. The connection, current
 * query timeout and attempt counter are instance state shared by both loops, and initInmsDB both
 * opens the connection and reloads the timeouts from configuration. Text from the OTHERBEGIN
 * marker onward in specific problems is stripped before every write or push.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.InmsAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.collect.StructPushSupplierMgr;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.rule.RelateData;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.datakeeper.DataKeeper;
import com.talrivex.datakeeper.des.DesModel;
import com.talrivex.utility.corba.ORBComm;
import com.inprise.vbroker.orb.BufferedEvents;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.omg.CosEventComm.Disconnected;
import org.omg.CosNotification.StructuredEvent;
import org.slf4j.Logger;

/**
 * 处理上报对象【InmsAlarmObj】 1、发送其中的Pc数据到EventChannel
 * 2、同步其中的NMAlarm数据以及Pc数据到本地中心数据库，没有过滤机制
 */
public class InmsAlarmDeal {

    private static Logger logger = LogsMgr.ASD_LOG;

    /**
     * Source of the event supplier and the send-to-channel switch; it is read only in the
     * constructor.
     */
    private NotifyManage notifManage;

    /**
     * Set from /Database/Default/isInsertAlarm; only a case-insensitive "true" enables tAlarm
     * writes, and any other value or a missing key leaves it false.
     */
    private boolean isInsertAlarm;

    /**
     * Set from /Database/Default/isInsertPc with the same rule; it also gates the channel push
     * through the insertPcOK flag.
     */
    private boolean isInsertPc;

    /**
     * Upper bound in seconds for the doubled query timeout; initInmsDB reloads it and falls back
     * to 60 when the key is missing or not a number.
     */
    private int maxAccessDBTimeout;

    /**
     * Leaves the connection null and both switches false; a direct call to a sync loop then fails
     * on createStatement, and the generic catch calls initInmsDB because the connection is null.
     */
    public InmsAlarmDeal() {

    }

    /**
     * Reads the two insert switches, then takes the supplier and channel switch from notif, then
     * connects; a null notif leaves inmsSps null and channel sending off. A failed connect is only
     * logged, so the retry loops reconnect later.
     */
    public InmsAlarmDeal(NotifyManage notif) {
        String tmp = Agent.xmlp.getProperty("/Database/Default/isInsertAlarm");
        if (null != tmp && tmp.toLowerCase().equals("true")) {
            this.isInsertAlarm = true;
        }
        tmp = Agent.xmlp.getProperty("/Database/Default/isInsertPc");
        if (null != tmp && tmp.toLowerCase().equals("true")) {
            this.isInsertPc = true;
        }
        // 构造对方本地中心库连接对象和event channel连接对象
        this.notifManage = notif;
        if (this.notifManage != null) {
            this.inmsSps = this.notifManage.getSps();
            this.isSendToInmsChannel = this.notifManage.isSendToChannel();
        }
        logger.info("initInmsDB");
        initInmsDB();
    }

    /**
     * 处理上报对象
     * 
     * @param alarmObj
     *            InmsAlarmObj
     */
    public void dealAlarmObj(InmsAlarmObj alarmObj) {
        // A flag that is already true means an earlier call stored this object, so calling again
        // with the same object does not insert a second row.
        if (this.isInsertAlarm) {
            if (!alarmObj.isInsertAlarmOK())
                syncAlarm2DB(alarmObj);
        } else {
            // With tAlarm writes off, the flag is forced to true, the same as a successful write.
            alarmObj.setInsertAlarmOK(!this.isInsertAlarm);
        }
        if (this.isInsertPc) {
            if (!alarmObj.isInsertPcOK())
                syncPc2DB(alarmObj);
        } else {
            // Forcing insertPcOK to true matters because the push below requires it, so with tPc
            // writes off every unfiltered PC is still sent.
            alarmObj.setInsertPcOK(!this.isInsertPc);
        }

        // 判断是否符合同告警过滤表单中的规则
        List relateList = alarmObj.getRelateDataList();
        // Passed to the rule check so the matching rule's id can be logged.
        RelateData relateData = new RelateData();

        // The filter runs after both database steps, so an alarm matching an ALARM_FILTER rule is
        // still stored but never pushed to the channel.
        if (EventDeal.isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER, relateData)) {
            logger.info("This alarm has been filter,because it is accord to pc filter rule! RelateId="
                    + relateData.getRelateId());
            return;
        }

        // When tPc writes are on and every attempt failed, insertPcOK is false and the PC is not
        // sent.
        if (this.isSendToInmsChannel && alarmObj.isInsertPcOK())
            sendPcToEventChannel(alarmObj.getPc());
        else
            logger.warn("needn't send pc to Event Channel!");

    }

    /**
     * 上报Pc数据到EventChannel
     * 
     * @param pc
     *            ProblemCause
     */
    public void sendPcToEventChannel(ProblemCause pc) {
	
        // A null pc is logged and ignored; nothing is pushed.
        if (pc == null) {
            logger.info("pc is null!");
            return;
        }
        logger.info(pc.toString());
        // The original text is kept so the finally block can put it back: the stripped value sits
        // on pc only while toStruct builds the event.
        String srcSpecificProblems = pc.getspecificProblems();
        try {
            // drop 掉'@#~BEGIN'标识后面的字符串（其它告警信息）
            int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
            // Example: for "link down@#~BEGINport=3" the marker index is 9 and the event carries
            // "link down"; without the marker the text is sent whole.
            String specificProblems;
            if (otherBeginPos == -1)
                specificProblems = srcSpecificProblems;
            else
                specificProblems = srcSpecificProblems.substring(0, otherBeginPos);
            pc.setspecificProblems(specificProblems);
            // The event is built while pc holds the stripped text; a null result skips the push
            // and is only logged.
            StructuredEvent pc_e = pc.toStruct(ORBComm.getORB());
            if (pc_e != null) {
                logger.info("pcString:" + pc_e.remainder_of_body.extract_string());
                if (inmsSps != null) {
                    // BufferedEvents.flush is called after each push, so each PC is flushed on its
                    // own.
                    inmsSps.push_structured_event(pc_e);
                    BufferedEvents.flush();
                    pc_e = null;
                    logger.info("send pc=" + pc.getpcId() + " into visinotify success");
                } else
                    logger.info("inmsSps is null");
            } else
                logger.info("pc_e is null");
        } catch (Disconnected dis) {
            // The exception message goes through getBytes and a GB2312 decode before logging; if
            // that charset is unsupported, only the prefix field is logged.
            try {
                logger.error(this.cosECDisconnect + ":" + new String(String.valueOf(dis.getMessage()).getBytes(), "GB2312"));
            } catch (UnsupportedEncodingException e) {
                logger.error(this.cosECDisconnect);
            }
            logger.error("fail send to notifServer:" + pc.toString());
            logger.error("send pc=" + pc.getpcId() + " into visinotify fail:", dis);
        } catch (Exception e) {
            // Any other failure, including a runtime exception while building the event, is logged
            // the same way; nothing is rethrown, so dealAlarmObj returns normally.
            try {
                logger.error(this.cosECDisconnect + ":" + new String(String.valueOf(e.getMessage()).getBytes(), "GB2312"));
            } catch (UnsupportedEncodingException e1) {
                logger.error(this.cosECDisconnect);
            }
            logger.error("fail send to notifServer:" + pc.toString());
            logger.error("send pc=" + pc.getpcId() + " into visinotify fail:", e);
        } finally {
            // Runs after success and after every failure, so the marker and the text after it are
            // restored on pc in all cases.
            pc.setspecificProblems(srcSpecificProblems);
        }
    }

    /**
     * 同步tAlarm数据到集团数据库
     * 
     * @param alarmobj
     *            InmsAlarmObj
     */
    public void syncAlarm2DB(InmsAlarmObj alarmobj) {
        // Makes up to reSendNumTca attempts to insert the alarm row and stores the result with
        // setInsertAlarmOK. Every failed attempt is retried whatever the error; the error only
        // decides what changes first: a timeout-marked SQLState doubles the timeout, a
        // connection-marked one or a closed connection triggers a reconnect, and a non-SQL error
        // reconnects only when no connection exists.
        Statement stmt = null;
        boolean haveSyn = false;
        // Both retry loops reset and count with this one field, so each loop gets its own attempts
        // only when they run one after the other, as dealAlarmObj calls them.
        this.reSendAlarmNum = 0;
        // Example: with reSendNumTca 3, attempts run with the counter at 1, 2 and 3; after the
        // third failure the test 3 < 3 ends the loop with haveSyn false.
        while ((!haveSyn) && (this.reSendAlarmNum < this.reSendNumTca)) {
            try {
                // An attempt is counted before the statement is created and its timeout is set, so
                // a failure in either of those two calls also uses up an attempt.
                this.reSendAlarmNum++;
                stmt = this.inmsConn.createStatement();
                // 设定操作超时时间
                stmt.setQueryTimeout(this.accessDBTimeout);
                syncAlarm(stmt, alarmobj.getNmalarm(), alarmobj.getPc());
                // Reached whenever syncAlarm returns without throwing, including its early return
                // for a null pc, which therefore counts as success.
                haveSyn = true;
            } catch (SQLException sqlex) {
                // String.valueOf turns a null SQLState into the text "null", so the indexOf checks
                // below cannot throw.
                logger.error("syncAlarm2DB SQLError:", sqlex);
                System.err.println("syncAlarm2DB SQLError:" + sqlex);
                // 超时问题
                if (String.valueOf(sqlex.getSQLState()).indexOf("JZ006") != -1) {
                    // Example: with accessDBTimeout 30 and max 60, the first timeout raises it to
                    // 60, and the next doubling to 120 is capped back to 60; the value stays
                    // raised for later calls until initInmsDB reloads it.
                    this.accessDBTimeout *= 2;
                    if (this.accessDBTimeout > maxAccessDBTimeout)
                        this.accessDBTimeout = maxAccessDBTimeout;
                    // Retries at once with the larger timeout, without a pause or reconnect; the
                    // finally block still closes this attempt's statement.
                    continue;
                }
                // 连接异常
                if ((String.valueOf(sqlex.getSQLState()).indexOf("JZ0C0") != -1) || this.connIsClose()) {
                    // One-second pause before reconnecting; the statement is closed here and set
                    // to null so the finally block does not close it again.
                    try {
                        Thread.sleep(1000);
                        if (stmt != null)
                            stmt.close();
                    } catch (Exception ex1) {
                    }
                    stmt = null;
                    logger.info("reconnct inms db begin");
                    // initInmsDB closes the old connection first and, on success, also resets
                    // accessDBTimeout to the configured value, undoing any doubling.
                    boolean ret = initInmsDB();
                    if (ret) {
                        logger.info("reconnct inms db ok");
                    } else {
                        logger.info("reconnct inms db fail");
                        // Both outcomes go on to the next attempt, so a failed reconnect still
                        // uses up one attempt.
                        continue;
                    }
                }
                // Other SQL errors are retried with the same connection and timeout until the
                // attempts run out.
                continue;
            } catch (Exception ex) {
                // Reached for non-SQL failures, including the NullPointerException from
                // createStatement when no connection exists; only that null-connection case
                // reconnects.
                logger.error("syncAlarm2DB Error:", ex);
                System.err.println("syncAlarm2DB Error:" + ex);
                if (this.inmsConn == null) {
                    logger.info("reconnct inms db begin");
                    boolean ret = initInmsDB();
                    if (ret) {
                        logger.info("reconnct inms db ok");
                    } else {
                        logger.info("reconnct inms db fail");
                        continue;
                    }
                }
                continue;
            } finally {
                // Closes the statement after every attempt, successful or not, so each attempt
                // works on a fresh one.
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    stmt = null;
                }
            }
        }
        // dealAlarmObj skips the write only when this flag is true, so a later call with this
        // object tries the insert again.
        alarmobj.setInsertAlarmOK(haveSyn);
    }

    /**
     * 同步tPc数据到集团数据库
     * 
     * @param alarmobj
     *            InmsAlarmObj
     */
    public void syncPc2DB(InmsAlarmObj alarmobj) {
        // Same retry scheme as syncAlarm2DB, applied to the tPc change chosen by the object's PC
        // state; it shares the counter, timeout and connection with that loop.
        Statement stmt = null;
        boolean haveSyn = false;
        this.reSendAlarmNum = 0;
        while ((!haveSyn) && (this.reSendAlarmNum < this.reSendNumTca)) {
            try {
                this.reSendAlarmNum++;
                stmt = this.inmsConn.createStatement();
                // 设定操作超时时间
                stmt.setQueryTimeout(this.accessDBTimeout);
                // The PC state picks insert, update, acknowledge or clear inside syncPc.
                syncPc(stmt, alarmobj.getPc(), alarmobj.getPcState());
                haveSyn = true;
            } catch (SQLException sqlex) {
                logger.error("syncPc2DB SQLError:", sqlex);
                System.err.println("syncPc2DB SQLError:" + sqlex);
                // 超时问题
                if (String.valueOf(sqlex.getSQLState()).indexOf("JZ006") != -1) {
                    // A doubling here also raises the timeout for later syncAlarm2DB calls, since
                    // both loops read the same field.
                    this.accessDBTimeout *= 2;
                    if (this.accessDBTimeout > maxAccessDBTimeout)
                        this.accessDBTimeout = maxAccessDBTimeout;
                    continue;
                }
                // 连接异常
                if ((String.valueOf(sqlex.getSQLState()).indexOf("JZ0C0") != -1) || this.connIsClose()) {
                    try {
                        Thread.sleep(1000);
                        if (stmt != null)
                            stmt.close();
                    } catch (Exception ex1) {
                    }
                    stmt = null;
                    logger.info("reconnct inms db begin");
                    // A successful reconnect resets the timeout for both loops, because initInmsDB
                    // reloads accessDBTimeout.
                    boolean ret = initInmsDB();
                    if (ret) {
                        logger.info("reconnct inms db ok");
                    } else {
                        logger.info("reconnct inms db fail");
                        continue;
                    }
                }
                continue;
            } catch (Exception ex) {
                logger.error("syncPc2DB Error:", ex);
                System.err.println("syncPc2DB Error:" + ex);
                // As in the alarm loop, a reconnect happens here only when no connection exists.
                if (this.inmsConn == null) {
                    logger.info("reconnct inms db begin");
                    boolean ret = initInmsDB();
                    if (ret) {
                        logger.info("reconnct inms db ok");
                    } else {
                        logger.info("reconnct inms db fail");
                        continue;
                    }
                }
                continue;
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    stmt = null;
                }
            }
        }
        // A false result blocks the channel push in dealAlarmObj and lets a later call with this
        // object retry the tPc write.
        alarmobj.setInsertPcOK(haveSyn);
    }

    /**
     * 同步tAlarm数据到集团数据库
     * 
     * @param stmt
     *            Statement
     * @param nmalarm
     *            NMAlarm
     * @param pc
     *            ProblemCause
     * @throws SQLException
     */
    public void syncAlarm(Statement stmt, NMAlarm nmalarm, ProblemCause pc) throws SQLException {
        // A null pc returns without writing, and syncAlarm2DB then counts the attempt as a
        // success.
        if (pc == null) {
            logger.debug("pc is null,do not syncAlarm to main db" + nmalarm.toString());
            return;
        }
        // Optional fields get fallbacks before the SQL is built: numbers become 0, text becomes
        // the four-letter string "null" rather than SQL NULL, and each *_Ind column is 1 only when
        // the value exists and prints non-empty.
        short Probable_Cause = 0;
        if (nmalarm.getProbableCause() != null) {
            Probable_Cause = nmalarm.getProbableCause().getProbableCause();
        }
        String Specific_Problems = "null";
        if (nmalarm.getSpecificProblems() != null) {
            String srcSpecificProblems = nmalarm.getSpecificProblems();
            // 注意：其他告警数据字符串，在同步到集团库的时候应该剔除（特别是基于其他告警条件进行过滤通知的情况）
            int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
            // Example: "fan fail@#~BEGINslot 2" is stored as "fan fail"; in tAlarm the part after
            // the marker is dropped, not saved elsewhere.
            if (otherBeginPos == -1)
                Specific_Problems = srcSpecificProblems;
            else
                Specific_Problems = srcSpecificProblems.substring(0, otherBeginPos);
        }

        byte Trend_Indication = 0;
        if (nmalarm.getTrendIndication() != null) {
            Trend_Indication = nmalarm.getTrendIndication().getIndication();
        }
        byte Backed_Up_Status = 0;
        if (nmalarm.getBackedUpStatus()) {
            Backed_Up_Status = 1;
        }
        String Back_Up_Object = "null";
        if (nmalarm.getBackUpObject() != null) {
            Back_Up_Object = nmalarm.getBackUpObject().toString();
        }
        String Threshold_Info = "null";
        if (nmalarm.getThresholdInfo() != null) {
            Threshold_Info = nmalarm.getThresholdInfo().toString();
        }
        String Monitored_Attributes = "null";
        if (nmalarm.getMonitoredAttributes() != null) {
            Monitored_Attributes = nmalarm.getMonitoredAttributes().toString();
        }
        String Proposed_Repair_Actions = "null";
        if (nmalarm.getProposedRepairActions() != null) {
            Proposed_Repair_Actions = nmalarm.getProposedRepairActions().toString();
        }
        String Correlated_Notifications = "null";
        if (nmalarm.getNotificationIdentitier() != null) {
            Correlated_Notifications = nmalarm.getNotificationIdentitier();
        }
        byte State_Change_Definitions_Ind = 0;
        if (nmalarm.getStateChangeDefinition() != null && nmalarm.getStateChangeDefinition().toString().length() > 0) {
            State_Change_Definitions_Ind = 1;
        }
        String Additional_Text = "null";
        if (nmalarm.getAdditionalText() != null) {
            Additional_Text = nmalarm.getAdditionalText();
        }
        byte Additional_Info_Ind = 0;
        if (nmalarm.getAdditionalInfomation() != null && nmalarm.getAdditionalInfomation().toString().length() > 0) {
            Additional_Info_Ind = 1;
        }
        String Source_Nms_Name = "null";
        if (nmalarm.getNmsname() != null) {
            Source_Nms_Name = nmalarm.getNmsname();
        }
        // Numeric columns are concatenated into the SQL text while every text column is a ?
        // placeholder; the trailing comments give column positions, and the bound values must
        // follow the same order.
        StringBuffer inalmsqlBuf = new StringBuffer("insert into tAlarm(");
        inalmsqlBuf.append("Alarm_Id,Pc_Id,Event_Type,");// 0-2
        inalmsqlBuf.append("Ne_Type,Event_Time,Log_Time,");// 3-5
        inalmsqlBuf.append("nMocId,cMocSourceName,cMoiName,");// 6-8
        inalmsqlBuf.append("nMoiId,cMoiShortName,Mo_Admin_State,");// 9-11
        inalmsqlBuf.append("Notification_Identifier,Probable_Cause,Specific_Problems,");// 12-14
        inalmsqlBuf.append("Perceived_Severity,Trend_Indication,Backed_Up_Status,");// 15-17
        inalmsqlBuf.append("Back_Up_Object,Threshold_Info,Monitored_Attributes,");// 18-20
        inalmsqlBuf.append("Proposed_Repair_Actions,Correlated_Notifications,State_Change_Definitions_Ind,");// 21-23
        inalmsqlBuf.append("Additional_Text,Additional_Info_Ind,Source_Nms_Name,");// 24-26
        inalmsqlBuf.append("Orig_Severity,nSubTypeId,dOccurDate)");// 27-29
        inalmsqlBuf.append(" values(");
        inalmsqlBuf.append(pc.getcurAlarmId());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(pc.getpcId());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(nmalarm.getEventType().getType());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(nmalarm.getNeType());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(nmalarm.getEventTime().getTime());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(pc.getInsertTime().getTime());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(nmalarm.getMocid());
        // These four placeholders are cMocSourceName, cMoiName, nMoiId and cMoiShortName, the
        // order the first four setString calls use.
        inalmsqlBuf.append(",?,?,?,?,");
        // Mo_Admin_State and Notification_Identifier are written as 0 for every alarm.
        inalmsqlBuf.append(0);// mo admin
        // state
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(0);// notification
        // identifier
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(Probable_Cause);
        // This placeholder receives Specific_Problems with the marker part removed.
        inalmsqlBuf.append(",?,");// 去除其他告警信息
        inalmsqlBuf.append(nmalarm.getPerceivedSeverity().getSeverity());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(Trend_Indication);
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(Backed_Up_Status);
        // Five placeholders: Back_Up_Object, Threshold_Info, Monitored_Attributes,
        // Proposed_Repair_Actions and Correlated_Notifications.
        inalmsqlBuf.append(",?,?,?,?,?,");
        inalmsqlBuf.append(State_Change_Definitions_Ind);
        inalmsqlBuf.append(",?,");
        inalmsqlBuf.append(Additional_Info_Ind);
        inalmsqlBuf.append(",?,");
        inalmsqlBuf.append(nmalarm.getOrigSeverity().getSeverity());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(nmalarm.getSubEventType());// 将事件子类型也插入
        // The last placeholder is dOccurDate, filled with the event time formatted as yyyy-MM-dd
        // HH:mm:ss.
        inalmsqlBuf.append(",?)");
        String inalmsql = inalmsqlBuf.toString();
        inalmsqlBuf = null;
        logger.info("inmsAlarm syn sql= " + inalmsql);
        // The Statement passed in is never executed itself; it only supplies the connection and
        // the retry loop's current timeout.
        PreparedStatement pstmt = prepareStatement(stmt, inalmsql);
        try {
            // Thirteen placeholders are bound in order, so adding a column means adding both the ?
            // and the setString at the matching position.
            int i = 1;
            pstmt.setString(i++, String.valueOf(nmalarm.getManageredObjectClass()));
            pstmt.setString(i++, nmalarm.getManageredObjectInstance().toString());
            // nMoiId gets the Agent.getMd5 result of the instance text and the NMS name, stored as
            // a string.
            pstmt.setString(i++, Agent.getMd5(nmalarm.getManageredObjectInstance().toString(), nmalarm.getNmsname()));
            pstmt.setString(i++, String.valueOf(nmalarm.getShortname()));
            pstmt.setString(i++, Specific_Problems);
            pstmt.setString(i++, Back_Up_Object);
            pstmt.setString(i++, Threshold_Info);
            pstmt.setString(i++, Monitored_Attributes);
            pstmt.setString(i++, Proposed_Repair_Actions);
            pstmt.setString(i++, Correlated_Notifications);
            pstmt.setString(i++, Additional_Text);
            pstmt.setString(i++, Source_Nms_Name);
            pstmt.setString(i++, this.sdf.format(new Date(nmalarm.getEventTime().getTime())));
            pstmt.executeUpdate();
        } finally {
            // The prepared statement is closed even when executeUpdate throws, and the exception
            // still reaches the retry loop.
            pstmt.close();
        }
        inalmsql = null;
        logger.info("syncAlarm:insert into tAlarm OK");

    }

    /**
     * 同步tPc数据到集团数据库
     * 
     * @param stmt
     *            Statement
     * @param pc
     *            ProblemCause
     * @param state
     *            1新增 2更新 3确认 4清除
     * @throws SQLException
     */
    public void syncPc(Statement stmt, ProblemCause pc, int state) throws SQLException {
        // Values other than 1 to 4, such as 0 or 5, are only logged, and syncPc2DB still marks the
        // PC as synced because no exception is thrown.
        if (state == 1) {
            syncNewPc(stmt, pc);
        } else {
            if (state == 2) {
                syncUpdatePc(stmt, pc);
            } else {
                if (state == 4) {
                    syncClearPc(stmt, pc);
                } else {
                    if (state == 3) {
                        syncAckedPc(stmt, pc);
                    } else {
                        logger.info(" needn't to deal with this syn pc! Pc_Id:" + pc.getpcId() + " PCState:" + state);
                    }
                }
            }
        }
    }

    /**
     * 插入tPc表
     * 
     * @param stmt
     *            Statement
     * @param pc
     *            ProblemCause
     * @throws SQLException
     */
    private void syncNewPc(Statement stmt, ProblemCause pc) throws SQLException {
        // A null pc returns without a write, which the caller counts as success.
        if (pc == null) {
            return;
        }
        // Unlike syncAlarm, the text after the marker is kept and written to Other_Info.
        String srcSpecificProblems = pc.getspecificProblems();
        // 注意：其他告警数据字符串，在同步到集团库的时候应该剔除（特别是基于其他告警条件进行过滤通知的情况）
        int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
        String otherInfo = null;
        String specificProblems;
        // Example: "cpu high@#~BEGINcore=1" gives Specific_Problems "cpu high" and Other_Info
        // "core=1"; without the marker Other_Info is written as the string "null".
        if (otherBeginPos == -1) {
            specificProblems = srcSpecificProblems;
        } else {
            otherInfo = srcSpecificProblems.substring(otherBeginPos + OTHERBEGIN.length());
            specificProblems = srcSpecificProblems.substring(0, otherBeginPos);
        }
        // 刷新本地中心库tPc表
        StringBuffer inpcsqlBuf = new StringBuffer("insert into tPc(");
        // Placeholders in order: cMocSourceName, cMoiName, cMoiShortName, Specific_Problems,
        // nMoiId, Source_Nms_Name, Other_Info and dOccurDate; every other value is concatenated.
        inpcsqlBuf.append("Pc_Id,Current_Alarm_Id,Event_Type,");// 0-2
        inpcsqlBuf.append("Ne_Type,nMocId,cMocSourceName,");// 3-5
        inpcsqlBuf.append("cMoiName,cMoiShortName,Probable_Cause,");// 6-8
        inpcsqlBuf.append("Specific_Problems,Perceived_Severity,Last_Update_Time,");// 9-11
        inpcsqlBuf.append("State,nMoiId,Source_Nms_Name,");// 12-14
        inpcsqlBuf.append("Orig_Severity,Inms_Severity,Other_Info,");// 15-17
        inpcsqlBuf.append("Acked,IsOwned,Owned_By,");// 18-20
        inpcsqlBuf.append("nCompressCount,nSubTypeId,dOccurDate) values(");// 21-23
        inpcsqlBuf.append(pc.getpcId());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getcurAlarmId());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getEventType());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getneType());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getMocid());
        inpcsqlBuf.append(",?,?,?,");
        inpcsqlBuf.append(pc.getproblemCause());
        inpcsqlBuf.append(",?,");// 去除其他告警信息
        inpcsqlBuf.append(pc.getperceivedSverity().getSeverity());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getlastUpdateTime().getTime());
        inpcsqlBuf.append(",");
        // A new row always starts with State 1.
        inpcsqlBuf.append(1);
        inpcsqlBuf.append(",?,?,");
        inpcsqlBuf.append(pc.getOrigSeverity());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getInmsSeverity());
        inpcsqlBuf.append(",?,");
        // Acknowledged PCs get Acked 1, IsOwned 1 and a fixed Owned_By text, others 0, 0 and an
        // empty owner; both branches write nCompressCount 1.
        if (pc.getAcked()) {
            inpcsqlBuf.append("1,1,'专业网管',1,");
        } else {
            inpcsqlBuf.append("0,0,'',1,");
        }
        inpcsqlBuf.append(pc.getSubEventType()); // 将事件子类型也插入
        inpcsqlBuf.append(",?)");

        String inpcsql = inpcsqlBuf.toString();
        inpcsqlBuf = null;
        logger.info("pcsyn new pc sql = " + inpcsql);
        PreparedStatement pstmt = prepareStatement(stmt, inpcsql);
        try {
            int i = 1;
            pstmt.setString(i++, String.valueOf(pc.getManageredObjectClass()));
            pstmt.setString(i++, pc.getNMObjectInstance().toString());
            pstmt.setString(i++, String.valueOf(pc.getShortname()));
            pstmt.setString(i++, specificProblems);
            pstmt.setString(i++, Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname()));
            pstmt.setString(i++, String.valueOf(pc.getNmsname()));
            pstmt.setString(i++, otherInfo == null ? "null" : otherInfo);
            // dOccurDate here is the PC's last update time, not the event time that tAlarm uses.
            pstmt.setString(i++, this.sdf.format(pc.getlastUpdateTime()));
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        inpcsql = null;
        logger.info("pcsyn new pc ok ");
    }

    private void syncUpdatePc(Statement stmt, ProblemCause pc) throws SQLException {
        if (pc == null) {
            return;
        }
        // Changes only Last_Update_Time, Specific_Problems, nCompressCount and Current_Alarm_Id on
        // the row with this Pc_Id; the marker part is dropped and Other_Info keeps its earlier
        // value.
        String srcSpecificProblems = pc.getspecificProblems();
        // 注意：其他告警数据字符串，在同步到集团库的时候应该剔除（特别是基于其他告警条件进行过滤通知的情况）
        int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
        String specificProblems;
        if (otherBeginPos == -1)
            specificProblems = srcSpecificProblems;
        else
            specificProblems = srcSpecificProblems.substring(0, otherBeginPos);
        StringBuffer remoteUpdateSqlBuf = new StringBuffer("update tPc set Last_Update_Time=");
        remoteUpdateSqlBuf.append(pc.getlastUpdateTime().getTime());
        remoteUpdateSqlBuf.append(",Specific_Problems=?");
        remoteUpdateSqlBuf.append(",nCompressCount=");
        remoteUpdateSqlBuf.append(pc.getCompressCount());
        remoteUpdateSqlBuf.append(",Current_Alarm_Id=");
        remoteUpdateSqlBuf.append(pc.getcurAlarmId());
        remoteUpdateSqlBuf.append(" where Pc_Id=");
        remoteUpdateSqlBuf.append(pc.getpcId());

        String remoteUpdateSql = remoteUpdateSqlBuf.toString();
        remoteUpdateSqlBuf = null;
        logger.debug("Remote Update Sql:" + remoteUpdateSql);
        // No row is inserted if Pc_Id is missing; the update simply matches nothing and still
        // counts as success.
        PreparedStatement pstmt = prepareStatement(stmt, remoteUpdateSql);
        try {
            pstmt.setString(1, specificProblems);
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        remoteUpdateSql = null;
        logger.debug("pcsyn update pc ok ");
    }

    /**
     * Writes the acknowledgement and ownership flags as 1 or 0, the owned time and the owner,
     * keyed by Pc_Id.
     */
    private void syncAckedPc(Statement stmt, ProblemCause pc) throws SQLException {
        if (pc == null) {
            return;
        }
        int acked = pc.getAcked() ? 1 : 0;
        int owned = pc.getIsOwned() ? 1 : 0;
        StringBuffer remoteUpdateSqlBuf = new StringBuffer("update tPc set Acked=");
        remoteUpdateSqlBuf.append(acked);
        remoteUpdateSqlBuf.append(",IsOwned=");
        remoteUpdateSqlBuf.append(owned);
        remoteUpdateSqlBuf.append(",Owned_Time=");
        remoteUpdateSqlBuf.append(pc.getownedTime().getTime());
        remoteUpdateSqlBuf.append(",Owned_By=?");
        remoteUpdateSqlBuf.append(" where Pc_Id=");
        remoteUpdateSqlBuf.append(pc.getpcId());
        String remoteUpdateSql = remoteUpdateSqlBuf.toString();
        remoteUpdateSqlBuf = null;
        logger.debug("Remote Update Sql:" + remoteUpdateSql);
        PreparedStatement pstmt = prepareStatement(stmt, remoteUpdateSql);
        try {
            pstmt.setString(1, String.valueOf(pc.getOwner()));
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        remoteUpdateSql = null;
        logger.info("pcsyn acked pc ok ");
    }

    /**
     * Marks the row cleared by writing fixed Perceived_Severity and State values plus the
     * discharge time and clearing person; the row stays in tPc.
     */
    private void syncClearPc(Statement stmt, ProblemCause pc) throws SQLException {
        if (pc == null) {
            return;
        }

        StringBuffer updateSqlBuf = new StringBuffer("update tPc set Perceived_Severity=5,State=");
        updateSqlBuf.append(2);
        updateSqlBuf.append(",Discharged_Time=");
        updateSqlBuf.append(pc.getdischargedTime().getTime());
        updateSqlBuf.append(",cClearPerson=?");
        updateSqlBuf.append(" where Pc_Id=");
        updateSqlBuf.append(pc.getpcId());

        String updatesql = updateSqlBuf.toString();
        updateSqlBuf = null;
        logger.debug("Clear Pc Remote Update Sql:" + updatesql);
        PreparedStatement pstmt = prepareStatement(stmt, updatesql);
        try {
            pstmt.setString(1, String.valueOf(pc.getClearPerson()));
            pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        updatesql = null;
        logger.debug("pcsyn clear pc ok ");
    }

    /**
     * Opens the prepared statement on the Statement's own connection with the same query timeout,
     * so the timeout chosen by the retry loop applies to the real update.
     */
    private PreparedStatement prepareStatement(Statement stmt, String sql) throws SQLException {
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
        pstmt.setQueryTimeout(stmt.getQueryTimeout());
        return pstmt;
    }

    /**
     * 初始化本地中心数据库连接
     */
    public boolean initInmsDB() {
    	
        // With encryption enabled, a DataKeeper runs updateConfigFile on config.xml and, only when
        // that returns true, the shared configuration is reloaded so the reads below see it; a
        // reload failure is printed and the old values stay.
        if (Agent.xmlp.getProperty("/encrypt/enable")!=null && "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
			DataKeeper keeper = new DataKeeper();
			keeper.init();
			boolean rl = keeper.updateConfigFile("config.xml");
			if (rl) {
				try {
					Agent.xmlp.reload();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	
        boolean conflag = false;
        try {
            // Any earlier connection is closed first, ignoring close errors, so a reconnect always
            // goes on to open a new one.
            if (this.inmsConn != null) {
                try {
                    this.inmsConn.close();
                } catch (Exception ex) {
                }
            }

            String driver = Agent.xmlp.getProperty("/Database/Default/db_driver");
            String url = Agent.xmlp.getProperty("/Database/Default/db_url");
            String user = Agent.xmlp.getProperty("/Database/Default/username");
            // The password is read here but, unlike driver, url and user, not logged.
            String password = Agent.xmlp.getProperty("/Database/Default/password");
            
            logger.info("database driver :" + driver);
            logger.info("database url :" + url);
            logger.info("database user :" + user);
            try {
                // Reloaded on every call, so each reconnect resets the timeout to the configured
                // value, or 30 when the key is missing or not a number.
                this.accessDBTimeout = Integer.parseInt(Agent.xmlp.getProperty("/Database/Default/accessDBTimeout"));
            } catch (Exception e) {
                this.accessDBTimeout =30;
            }
            try {
                this.maxAccessDBTimeout = Integer.parseInt(Agent.xmlp
                        .getProperty("/Database/Default/maxAccessDBTimeout"));
            } catch (Exception e) {
                this.maxAccessDBTimeout = 60;
            }
            // 建立与数据库的连接
            Class.forName(driver);
            // 如果配置信息中的密码字段需要解密，则需要将password字段替换为
            // 密码解密信息
            if (Agent.xmlp.getProperty("/encrypt/enable") != null && "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
            	// With encryption enabled, the configured password is decrypted with DesModel
            	// before connecting; otherwise it is used as read.
            	this.inmsConn = DriverManager.getConnection(url, user, DesModel.decrypt(password, "<DES_KEY>"));
            }
            else {
            	this.inmsConn = DriverManager.getConnection(url, user, password);
            }
            // On a warning the method waits two seconds and calls itself, which closes this
            // connection and opens another. This call returns the inner result.
            if (Agent.checkForWarning(this.inmsConn.getWarnings())) {
            	logger.warn("connect's SQLState: 010UF, reconnect again...");
            	try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
                return initInmsDB();
            }
            // conflag is true only on this path; every exception is logged and returns false,
            // leaving retries to the callers.
            logger.info("connect inms database success");
            conflag = true;
            return conflag;
        }
        catch (SQLException se) {
            logger.error("init inms main database fail:",se);
            return conflag;
        }
        catch (ClassNotFoundException cne) {
            logger.error("init inms main database ClassNotFoundException :",cne);
            return conflag;
        }
        catch (Exception e) {
            logger.error("init inms main database Exception :",e);
            return conflag;
        }
    }

    /**
     * 本地中心库连接状态是否断开
     * 
     * @return boolean
     */
    public boolean connIsClose() {
        // Treats a missing connection or a failing isClosed call as closed; the retry loops use it
        // to decide on a reconnect after SQL errors.
        if (this.inmsConn == null) {
            return true;
        }
        try {
            return this.inmsConn.isClosed();
        } catch (SQLException ex) {
            return true;
        }
    }

    /**
     * The single connection used by every sync method; only initInmsDB replaces it.
     */
    private Connection inmsConn = null;

    /** 本地SPS，发送结构化告警 */
    StructPushSupplierMgr inmsSps;

    /** 格式化时间对象 */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Copied from NotifyManage in the constructor; it stays false when none was given.
     */
    private boolean isSendToInmsChannel = false;

    // 异常打印信息
    private String cosECDisconnect = "";
    
    /** 访问数据库超时（秒） */
    private int accessDBTimeout = 300;

    /** 其他字段开始标识 */
    private static final String OTHERBEGIN = "@#~BEGIN";

    private boolean haveSynAlarm = false;

    private boolean haveSynPc = false;

    /** 最多尝试次数 */
    private static int reSendNumTca = 3;

    /**
     * Attempt counter for both retry loops; each loop resets it to 0 and stops when it reaches
     * reSendNumTca.
     */
    private int reSendAlarmNum = 0;

    private int reSendPcNum = 0;

    /** 同步告警对象集合 */
    private List InmsAlarmObjList;

    public List getInmsAlarmObjList() {
        return this.InmsAlarmObjList;
    }

    public void setInmsAlarmObjList(List inmsAlarmObjList) {
        this.InmsAlarmObjList = inmsAlarmObjList;
    }

}
