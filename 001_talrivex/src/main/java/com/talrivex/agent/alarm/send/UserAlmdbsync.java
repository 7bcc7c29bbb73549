/*
 * Synchronizes alarm records into a user database by calling stored procedures over one JDBC
 * connection held in an instance field. initUserdb must run first: it reads the driver, URL, user
 * and password from Agent.xmlp under /Database/User and opens or reopens that connection. Each
 * sync method prepares a call from one of the fixed call strings, binds its arguments by position,
 * executes, logs the output parameters and closes the statement in a finally block. When a call
 * fails with SQLException, most methods pause 100 ms and call initUserdb to reconnect but do not
 * re-run the failed call; modifyHostAlarmClear instead passes the exception to its caller.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.monitor.wait.WaitMoiCon;
import com.talrivex.utility.corba.StructPushSupplier;
import com.talrivex.utility.xml.XMLProperties;
import com.talrivex.waitmonitor.common.EventType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;

public class UserAlmdbsync {

    /**
     * Static, so every instance writes to the same LogsMgr.ASD_LOG logger, including the bound
     * values of every common alarm.
     */
    private static Logger logger = LogsMgr.ASD_LOG;

    /**
     * Opens the user database connection and returns whether it succeeded; the sync methods also
     * call it after an SQLException, so it must cope with an existing connection.
     */
    public boolean initUserdb() {

        // Stays false unless getConnection returns, so callers get false both when the driver
        // class cannot be loaded and when the connection fails; exceptions other than those two
        // caught below propagate to the caller.
        boolean conflag = false;
        try {
            // All four values come from Agent.xmlp, so that static field must be set before the
            // first call; the password is read but, unlike the other three values, never logged.
            String driver = Agent.xmlp.getProperty("/Database/User/db_driver");// 获得数据库驱动器条目
            String url = Agent.xmlp.getProperty("/Database/User/db_url");// 获得数据库连接地址条目
            String user = Agent.xmlp.getProperty("/Database/User/username");// 获得数据库连接的用户名条目
            String password = Agent.xmlp.getProperty("/Database/User/password");// 获得数据库连接的密码条目

            logger.info("database driver :" + driver);
            logger.info("database url :" + url);
            logger.info("database user :" + user);

            // 装载数据库驱动器
            Class.forName(driver);

            // 根据连接地址，用户名，密码连接数据库
            if (usercon != null) {
                // The old connection is closed before it is replaced, so repeated reconnects from
                // failing sync calls do not leave connections open; a failure to close is only
                // logged and the new connection is still attempted.
                try {
                    usercon.close();
                } catch (SQLException e) {
                    logger.error("close user database error:", e);
                }
            }
            // If this throws, usercon still refers to the connection just closed, so the next sync
            // call fails again with SQLException and triggers another reconnect.
            usercon = DriverManager.getConnection(url, user, password);
            logger.info("connect user database success");
            conflag = true;
        } catch (SQLException se) {
            // Connection failures are reported through WaitMoiCon.dealExecption with
            // EventType.DB_DISCONN and the current thread name, besides stderr; a missing driver
            // class is only logged.
            WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),"数据库连接异常", EventType.DB_DISCONN, se);
            System.err.println("init usercon database fail:" + se);
        } catch (ClassNotFoundException cne) {
            logger.error("init usercon database ClassNotFoundException :", cne);
            System.err.println("init usercon database ClassNotFoundException :" + cne);
        }
        return conflag;
    }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // 新增告警对应通知信息同步
    // -------------------------------------------------------------------------------------------------------------------------------------
    public void addCommUserAlarm(String emsName, String domainId, int notifyType, int alarmType, int objType, String objId, String neAlarmTime, String emsAlarmTime, String collectTime, String systemTime,
            int alarmLevel, String probCause, String emsProbCause, String emsDetailCause, String detailCause, String addCause,
            int comfirmer, String comfirmTime, int comfirmFlag, int syncFlag, int dataSrc, String remark, String emsAlarmSn,
            String collectName, String alarmId) {
        // Null until prepareCall succeeds; closeStatement skips null, so the finally block also
        // works when usercon is null or prepareCall throws.
        CallableStatement cstmt = null;
        try {
            logger.info("addCommUserAlarm:<emsName>" + emsName + "</emsName><domainId>" + domainId + "</domainId><notifyType>"
                    + notifyType + "</notifyType><alarmType>" + alarmType + "</alarmType><objType>" + objType
                    + "</objType><objId>" + objId + "</objId><neAlarmTime>" + neAlarmTime
                    + "</neAlarmTime><emsAlarmTime>" + emsAlarmTime + "</emsAlarmTime><collectTime>" + collectTime
                    + "</collectTime><systemTime>" + systemTime + "</systemTime><alarmLevel>" + alarmLevel
                    + "</alarmLevel><probCause>" + probCause + "</probCause><emsProbCause>" + emsProbCause
                    + "</emsProbCause><emsDetailCause>" + emsDetailCause + "</emsDetailCause><detailCause>" + detailCause
                    + "</detailCause><addCause>" + addCause + "</addCause><comfirmer>" + comfirmer
                    + "</comfirmer><comfirmTime>" + comfirmTime + "</comfirmTime><comfirmFlag>" + comfirmFlag
                    + "</comfirmFlag><syncFlag>" + syncFlag + "</syncFlag><dataSrc>" + dataSrc + "</dataSrc><remark>"
                    + remark + "</remark><emsAlarmSn>" + emsAlarmSn + "</emsAlarmSn><collectName>" + collectName
                    + "</collectName>");
            // Binding follows addCommUserAlarmSql: positions 1 to 24 take the inputs in the order
            // of the method parameters, and position 25 is the numeric output read after
            // execution.
            cstmt = usercon.prepareCall(addCommUserAlarmSql);
            cstmt.setString(1, emsName);
            // A null or non-numeric domainId makes parseLong throw NumberFormatException, which
            // lands in the generic catch below: it is logged, no reconnect happens and nothing is
            // written.
            cstmt.setLong(2, Long.parseLong(domainId));// 这个应该是long型的
            cstmt.setInt(3, notifyType);
            cstmt.setInt(4, alarmType);
            cstmt.setInt(5, objType);
            cstmt.setString(6, objId);
            cstmt.setString(7, neAlarmTime);
            cstmt.setString(8, emsAlarmTime);
            cstmt.setString(9, collectTime);
            cstmt.setString(10, systemTime);
            cstmt.setInt(11, alarmLevel);
            cstmt.setString(12, probCause);
            cstmt.setString(13, emsProbCause);
            cstmt.setString(14, emsDetailCause);
            cstmt.setString(15, detailCause);
            cstmt.setString(16, addCause);
            // The int comfirmer is widened to long for this position.
            cstmt.setLong(17, comfirmer);// 这个应该是long型的
            cstmt.setString(18, comfirmTime);
            cstmt.setInt(19, comfirmFlag);
            cstmt.setInt(20, syncFlag);
            cstmt.setInt(21, dataSrc);
            cstmt.setString(22, remark);
            cstmt.setString(23, emsAlarmSn);
            cstmt.setString(24, collectName);
            cstmt.registerOutParameter(25, java.sql.Types.NUMERIC);
            // execute returns true only when the first result is a result set, so a logged false
            // is the usual outcome for a procedure that only sets output parameters.
            boolean rs = cstmt.execute();
            logger.info("result:" + rs);
            // The numeric output is fetched as text; if the procedure leaves it null, rt is null
            // and the log shows null.
            String rt = cstmt.getString(25);
            logger.info("<alarmId>" + rt + "</alarmId>");
        } catch (SQLException sqlex) {
            // Any SQLException, whether from a dropped link or from the data, leads to a 100 ms
            // pause and a reconnect; the alarm itself is not resubmitted here, so a caller that
            // needs it stored must call again.
            logger.error("addCommUserAlarm error:", sqlex);
            try {
                // An interrupt during the pause is swallowed and the reconnect goes ahead anyway.
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            logger.info("reconnect to user db...");
            initUserdb();
        } catch (Exception ex) {
            logger.error("addCommUserAlarm error:", ex);
        } finally {
            closeStatement(cstmt);
        }

    }

    /**
     * 给走其他转发进程的设备增加专用接口
     */
    public void addCommUserAlarm2(String emsName, int devType, String domainId, int notifyType, int alarmType, int objType, String objId,
            String neAlarmTime, String emsAlarmTime, String collectTime, String systemTime, int alarmLevel, String probCause,
            String emsProbCause, String emsDetailCause, String detailCause, String addCause, int comfirmer, String comfirmTime,
            int comfirmFlag, int syncFlag, int dataSrc, String remark, String emsAlarmSn, String collectName, String alarmId) {
        CallableStatement cstmt = null;
        try {
            // Logged under the same addCommUserAlarm label as the first variant, with devType
            // added after emsName.
            logger
                    .info("addCommUserAlarm:<emsName>" + emsName +
                            "</emsName><devType>" + devType +
                            "</devType><domainId>" + domainId +
                            "</domainId><notifyType>" + notifyType +
                            "</notifyType><alarmType>" + alarmType +
                            "</alarmType><objType>" + objType +
                            "</objType><objId>" + objId +
                            "</objId><neAlarmTime>" + neAlarmTime +
                            "</neAlarmTime><emsAlarmTime>" + emsAlarmTime +
                            "</emsAlarmTime><collectTime>" + collectTime +
                            "</collectTime><systemTime>" + systemTime +
                            "</systemTime><alarmLevel>" + alarmLevel +
                            "</alarmLevel><probCause>" + probCause +
                            "</probCause><emsProbCause>" + emsProbCause +
                            "</emsProbCause><emsDetailCause>" + emsDetailCause +
                            "</emsDetailCause><detailCause>" + detailCause +
                            "</detailCause><addCause>" + addCause +
                            "</addCause><comfirmer>" + comfirmer +
                            "</comfirmer><comfirmTime>" + comfirmTime +
                            "</comfirmTime><comfirmFlag>" + comfirmFlag +
                            "</comfirmFlag><syncFlag>" + syncFlag +
                            "</syncFlag><dataSrc>" + dataSrc +
                            "</dataSrc><remark>" + remark +
                            "</remark><emsAlarmSn>" + emsAlarmSn +
                            "</emsAlarmSn><collectName>" + collectName +
                            "</collectName>");

            // Position 1 is the leading placeholder in addCommUserAlarmSql2, registered as an
            // INTEGER output, so every input sits one place later than in addCommUserAlarm
            // (emsName at 2, devType at 3) and the numeric output moves to 27.
            cstmt = usercon.prepareCall(addCommUserAlarmSql2);
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt.setString(2, emsName);
            cstmt.setInt(3, devType);
            // As in addCommUserAlarm, a bad domainId raises NumberFormatException, which is logged
            // by the generic catch without a reconnect.
            cstmt.setLong(4, Long.parseLong(domainId));// 这个应该是long型的
            cstmt.setInt(5, notifyType);
            cstmt.setInt(6, alarmType);
            cstmt.setInt(7, objType);
            cstmt.setString(8, objId);
            cstmt.setString(9, neAlarmTime);
            cstmt.setString(10, emsAlarmTime);
            cstmt.setString(11, collectTime);
            cstmt.setString(12, systemTime);
            cstmt.setInt(13, alarmLevel);
            cstmt.setString(14, probCause);
            cstmt.setString(15, emsProbCause);
            cstmt.setString(16, emsDetailCause);
            cstmt.setString(17, detailCause);
            cstmt.setString(18, addCause);
            cstmt.setLong(19, comfirmer);// 这个应该是long型的
            cstmt.setString(20, comfirmTime);
            cstmt.setInt(21, comfirmFlag);
            cstmt.setInt(22, syncFlag);
            cstmt.setInt(23, dataSrc);
            cstmt.setString(24, remark);
            cstmt.setString(25, emsAlarmSn);
            cstmt.setString(26, collectName);
            cstmt.registerOutParameter(27, java.sql.Types.NUMERIC);
            boolean rs = cstmt.execute();
            logger.info("result:" + rs);
            // Both outputs are logged: the INTEGER at position 1 first, then the numeric value at
            // 27.
            String rt1 = cstmt.getString(1);
            logger.info("returnRS:" + rt1);
            String rt2 = cstmt.getString(27);
            logger.info("<alarmId>" + rt2 + "</alarmId>");
        } catch (SQLException sqlex) {
            logger.error("addCommUserAlarm error:", sqlex);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            logger.info("reconnect to user db...");
            initUserdb();
        } catch (Exception ex) {
            logger.error("addCommUserAlarm error:", ex);
        } finally {
            closeStatement(cstmt);
        }

    }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // 修改重复告警同步
    // -------------------------------------------------------------------------------------------------------------------------------------
    public void modifyRepeatHostAlarm(long pcId, String specProblem, int repeatCount) {
        CallableStatement cstmt = null;
        try {
            // INTEGER output at 1, then pcId, specProblem and repeatCount at 2 to 4; the log line
            // labels them Pc_Id, PROB_CAUSE and CompressCount.
            cstmt = usercon.prepareCall(modifyRepeatAlarmSql);
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt.setLong(2, pcId);
            cstmt.setString(3, specProblem);
            cstmt.setInt(4, repeatCount);
            logger.info("modifyRepeatHostAlarm:Pc_Id=" + pcId + ";PROB_CAUSE=" + specProblem + ";CompressCount=" + repeatCount);
            boolean rs = cstmt.execute();
            logger.info("result:" + rs);
            String rs1 = cstmt.getString(1);
            logger.info("returnRS:" + rs1);
        } catch (SQLException sqlex) {
            // Same recovery as the add methods: pause 100 ms, reconnect, and leave the update
            // unapplied.
            logger.error("modifyRepeatHostAlarm error:", sqlex);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            logger.info("reconnect to user db...");
            initUserdb();
        } catch (Exception ex) {
            logger.error("modifyRepeatHostAlarm error:", ex);
        } finally {
            closeStatement(cstmt);
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // 修改确认告警同步
    // -------------------------------------------------------------------------------------------------------------------------------------
    public void modifyConfirmHostAlarm(long pcId, int ackedState, String ackedTime) {
        CallableStatement cstmt = null;
        try {

            // Same shape as modifyRepeatHostAlarm: INTEGER output at 1, then pcId, ackedState and
            // ackedTime at 2 to 4; ackedTime is passed as a string without parsing.
            cstmt = usercon.prepareCall(modifyConfirmAlarmSql);
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt.setLong(2, pcId);
            cstmt.setInt(3, ackedState);
            cstmt.setString(4, ackedTime);
            logger.info("modifyRepeatHostAlarm:Pc_Id=" + pcId + ";COMFIRM_FLAG=" + ackedState + ";COMFIRM_TIME =" + ackedTime);
            boolean rs = cstmt.execute();
            logger.info("result:" + rs);
            String rs1 = cstmt.getString(1);
            logger.info("returnRS:" + rs1);
        } catch (SQLException sqlex) {
            // Connection failures here follow the same pause-and-reconnect path; other exceptions
            // are only logged.
            logger.error("addCommUserAlarm error:", sqlex);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            logger.info("reconnect to user db...");
            initUserdb();
        } catch (Exception ex) {
            logger.error("modifyAskedHostAlarm error:", ex);
        } finally {
            closeStatement(cstmt);
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // 修改清除告警同步
    // -------------------------------------------------------------------------------------------------------------------------------------
    public void modifyHostAlarmClear(long pcId, String clearTime) throws SQLException {
        // prepareCall runs before the try, so if it fails there is no statement to close and the
        // SQLException reaches the caller directly; with usercon still null a NullPointerException
        // reaches the caller the same way.
        CallableStatement cstmt = usercon.prepareCall(modifyAlarmClearSql);
        try {
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt.setLong(2, pcId);
            // clearTime goes in as text, unparsed, after pcId at position 2.
            cstmt.setString(3, clearTime);

            logger.info("modifyHostAlarmClear:Pc_Id=" + pcId + ";ClEAR_TIME =" + clearTime);
            boolean rs = cstmt.execute();
            logger.info("result:" + rs);
            String rs1 = cstmt.getString(1);
            logger.info("returnRS:" + rs1);
        } finally {
            closeStatement(cstmt);
        }
    }

    /**
     * Null-tolerant so every finally block can call it even when prepareCall never assigned a
     * statement; a failure to close is logged and not rethrown, so it cannot hide the outcome of
     * the call.
     */
    private void closeStatement(CallableStatement cstmt) {
        if (cstmt != null) {
            try {
                cstmt.close();
            } catch (SQLException e) {
                logger.error("close statement error:", e);
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // 增加自治告警同步
    // -------------------------------------------------------------------------------------------------------------------------------------
    public void addTAlarm(long Alarm_Id, long Pc_Id, int Event_Type, int Ne_Type, long Event_Time, long Log_Time, int nMocId,
            String cMocSourceName, String nMoiId, String cMoiName, String cMoiShortName, int Mo_Admin_State,
            int Notification_Identifier, int Probable_Cause, String Specific_Problems, int Perceived_Severity,
            int Trend_Indication, int Backed_Up_Status, String Back_Up_Object, String Threshold_Info,
            String Monitored_Attributes, String Proposed_Repair_Actions, String Correlated_Notifications,
            int State_Change_Definitions, String Additional_Text, int Additional_Info_Ind, String Source_Nms_Name,
            int Orig_Severity, String dOccurDate, int nSubTypeId) throws SQLException {
        CallableStatement cstmt = null;
        try {
            // Alarm_Id through nSubTypeId are bound to positions 2 to 31 in declaration order,
            // with the INTEGER output at 1; Event_Time and Log_Time go in as longs, while
            // dOccurDate goes in as text.
            cstmt = usercon.prepareCall(addTAlarmSql);
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt.setLong(2, Alarm_Id);
            cstmt.setLong(3, Pc_Id);
            cstmt.setInt(4, Event_Type);
            cstmt.setInt(5, Ne_Type);
            cstmt.setLong(6, Event_Time);
            cstmt.setLong(7, Log_Time);
            cstmt.setInt(8, nMocId);
            cstmt.setString(9, cMocSourceName);
            cstmt.setString(10, nMoiId);
            cstmt.setString(11, cMoiName);
            cstmt.setString(12, cMoiShortName);
            cstmt.setInt(13, Mo_Admin_State);
            cstmt.setInt(14, Notification_Identifier);
            cstmt.setInt(15, Probable_Cause);
            cstmt.setString(16, Specific_Problems);
            cstmt.setInt(17, Perceived_Severity);
            cstmt.setInt(18, Trend_Indication);
            cstmt.setInt(19, Backed_Up_Status);
            cstmt.setString(20, Back_Up_Object);
            cstmt.setString(21, Threshold_Info);
            cstmt.setString(22, Monitored_Attributes);
            cstmt.setString(23, Proposed_Repair_Actions);
            cstmt.setString(24, Correlated_Notifications);
            cstmt.setInt(25, State_Change_Definitions);
            cstmt.setString(26, Additional_Text);
            cstmt.setInt(27, Additional_Info_Ind);
            cstmt.setString(28, Source_Nms_Name);
            cstmt.setInt(29, Orig_Severity);
            cstmt.setString(30, dOccurDate);
            cstmt.setInt(31, nSubTypeId);

            // Only Alarm_Id is logged, unlike the common alarm methods that log every field.
            logger.info("addTAlarmSql:Alarm_Id=" + Alarm_Id);
            boolean rs = cstmt.execute();
            logger.info("result:" + rs);
            String rs1 = cstmt.getString(1);
            logger.info("returnRS:" + rs1);
        } catch (SQLException sqlex) {
            // Although the method declares SQLException, it catches it here and reconnects like
            // the others, so callers do not receive it from this path.
            logger.error("addTAlarmSql error:", sqlex);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }
            logger.info("reconnect to user db...");
            initUserdb();
        } catch (Exception ex) {
            logger.error("addTAlarmSql error:", ex);
        } finally {
            closeStatement(cstmt);
        }
    }

    /**
     * The single connection used by every method: null until initUserdb succeeds, replaced on each
     * reconnect, and read and replaced without any locking.
     */
    private Connection usercon = null; // 用户数据库连接对象

    /**
     * JDBC call escape whose placeholders are bound purely by position in addCommUserAlarm, so
     * adding or reordering a procedure parameter means changing both this string and the set
     * calls.
     */
    private String addCommUserAlarmSql =
            "{call SP_AddCommonAlarm(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

    /**
     * The placeholder before call is parameter 1 and the list inside the parentheses starts at 2,
     * which is why addCommUserAlarm2 binds from 2 up to 27.
     */
    private String addCommUserAlarmSql2 =
            "{? call SP_AddCommonAlarm2(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

    /**
     * Same leading-placeholder layout as the strings below it: output at 1 and inputs from 2,
     * matching the set calls in modifyRepeatHostAlarm.
     */
    private String modifyRepeatAlarmSql =
            "{? call SP_ModifyRepeatAlarm(?,?,?)}";

    private String modifyConfirmAlarmSql =
            "{? call SP_ModifyConfirmAlarm(?,?,?)}";

    /**
     * Two inner placeholders only: pcId and clearTime, after the leading INTEGER output.
     */
    private String modifyAlarmClearSql =
            "{? call SP_ModifyAlarmClear(?,?)}";

    /**
     * Leading output at 1 followed by the inner list that addTAlarm fills from 2 to 31.
     */
    private String addTAlarmSql =
            "{? call SP_AddTAlarm(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    StructPushSupplier userSps = null; // 用户推送队列

    /**
     * Probe of SP_GetIdByObj with the fixed arguments 3333 and test_test; outputs are registered
     * at 1 as INTEGER and at 4 as VARCHAR, but only position 4 is read and logged. On SQLException
     * it reconnects like the sync methods.
     */
    public void test() {
        try {
            CallableStatement cstmt = usercon.prepareCall("{ ? call SP_GetIdByObj(?,?,?) }");
            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt.setInt(2, 3333);
            cstmt.setString(3, "test_test");
            cstmt.registerOutParameter(4, java.sql.Types.VARCHAR);
            boolean rs = cstmt.execute();
            logger.info("result:" + rs);
            String rs1 = cstmt.getString(4);
            logger.info("returnRS:" + rs1);
        } catch (SQLException sqlex) {
            logger.error("modifyHostAlarmClear error:", sqlex);
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
            }

            logger.info("reconnect to user db...");
            initUserdb();
        } catch (Exception ex) {
            logger.error("modifyHostAlarmClear error:", ex);
        }
    }

    /**
     * Loads config.xml with GB2312 encoding into Agent.xmlp before initUserdb runs, since
     * initUserdb reads its connection settings from that object; any exception thrown is printed.
     */
    public static void main(String args[]) {
        try {
            UserAlarmDeal test = new UserAlarmDeal();
            Agent.xmlp = new XMLProperties("config.xml", "GB2312");
            test.initUserdb();
            test.test();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
