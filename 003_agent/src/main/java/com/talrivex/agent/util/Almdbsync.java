/*
 * Connects the agent to a relational database chosen from config, registers the agent and its EMS
 * adapters there at construction, then serves repeated queries: collecting manually cleared alarm
 * ids into a caller's list, loading active relate rules into a map, and loading circuit-linked
 * shield names. Every query runs on the one connection in con, which initRdb replaces. The
 * constructor must read appType and relateClearAppType before initRdb, because together they pick
 * both the database and the query branch. On a SQL failure whose state contains JZ0C0, or once the
 * connection reports closed, a query method sleeps one second and calls initRdb to reconnect.
 */
package com.talrivex.agent.util;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.ConfigTxt;
import com.talrivex.agent.Agent;
import com.talrivex.agent.common.Adapter;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.datakeeper.DataKeeper;
import com.talrivex.datakeeper.des.DesModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;

public class Almdbsync {

    private static Logger logger = LogsMgr.SNR_LOG;
    /** 主数据库连接
     */
    private Connection con = null;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String charset = "GB2312";
    /**
     * High-water mark for manual clear times, loaded from and saved back to ConfigTxt; the tPc
     * query only takes rows cleared after it and it only grows.
     */
    long lastManClearAlarmSynTime = 0L;
    /**
     * Comma-separated device type codes from config, pasted as-is into SQL IN lists and split on
     * commas by register and registerAllEms; for example "101,102" becomes "in(101,102,3201)".
     */
    private String devTypes = "";
    private String agentName = "";
    private boolean isLevelManage = false;//是否是分级管理
    /**
     * Overwritten from config by the constructor; null counts as "1" (Default database, tPc
     * query), while "2" and "3" select the User database and NT_BASE_HISTORY_ALARM2; any other
     * value leaves the driver unset.
     */
    private String appType="1";
    /**
     * When "1", forces the Default database and the tPc query even if appType is "2" or "3".
     */
    private String relateClearAppType=null;
    HashMap ruleMap;
    /**
     * Owned by the caller; manClearPcSyn only appends Long ids to it and never clears it.
     */
    List manClearPcList;
    /**
     * If loading the sync time fails the mark stays 0, so the first tPc query takes every cleared
     * row. The second block runs initRdb, register and registerAllEms in that order and ignores
     * initRdb's result, so registration still runs after a failed connect and its own catch logs
     * the failure. An exception from a config read skips every later step in that block, leaving
     * isLevelManage false.
     */
    public Almdbsync(HashMap ruleMap,List manClearPcList) {
        this.ruleMap = ruleMap;
        this.manClearPcList = manClearPcList;

        try { 
            lastManClearAlarmSynTime = ConfigTxt.getInstn().getLastManClearPcSyncTime();
            logger.info("lastmanclearpcsyntime:" + lastManClearAlarmSynTime);
        } catch (Exception e) {
            logger.error("init lastManClearAlarmSynTime fail:", e);
        }

        try { 
            devTypes = Agent.xmlp.getProperty("/Agent/devtypes");
            logger.info("devtypes:" + devTypes);
            appType = Agent.xmlp.getProperty("/Agent/appType");
            relateClearAppType = Agent.xmlp.getProperty("/Agent/getRelateManClearFromAppType");
            
            agentName = Agent.xmlp.getProperty("/Agent/agentname");
            logger.info("agentName:" + agentName);
            logger.info("initRdb");
            initRdb();
            register(devTypes, agentName);
            registerAllEms(devTypes, agentName);

            String temp = Agent.xmlp.getProperty("/Agent/isLevelManage");
            if (temp != null && "true".equals(temp)) {
                isLevelManage = true;
            } else {
                isLevelManage = false;
            }
        } catch (Exception e) {
            logger.error("init devtypes fail:", e);
        }
    }

    /**
     * 初始化
     *
     * @return boolean
     *         true:初始化成功
     *         false:初始化失败
     */
    public boolean initRdb() {

        // When encryption is on, DataKeeper rewrites config.xml and the config is reloaded only if
        // that rewrite reports true, so the reads below see the new values; a reload IOException
        // is only printed and the old values stay in use.
        if (Agent.xmlp.getProperty("/encrypt/enable")!= null&&"true".equals(Agent.xmlp.getProperty("/encrypt/enable"))){
            DataKeeper keeper=new DataKeeper();
            keeper.init();
            if(keeper.updateConfigFile("config.xml"))
            try {
                Agent.xmlp.reload();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        boolean conflag = false;
        try {
            // The previous connection is closed first, with errors ignored, so the repeated calls
            // from the query methods do not keep old connections open.
            try {
                if (null != con) {
                    con.close();
                }
            } catch (Exception ex) {
            }
            String driver = null;
            String url = null;
            String user = null;
            String password = null;
            // Same condition as in manClearPcSyn; both must agree so the query matches the
            // database. For appType "4", driver stays null, Class.forName(null) throws
            // NullPointerException, and the last catch returns false.
            if ((appType == null || ("1".equals(appType)))||(relateClearAppType!=null&&relateClearAppType.equals("1"))) {
            	driver = Agent.xmlp.getProperty("/Database/Default/db_driver");
                url = Agent.xmlp.getProperty("/Database/Default/db_url");
                user = Agent.xmlp.getProperty("/Database/Default/username");
                password = Agent.xmlp.getProperty("/Database/Default/password");			
            } else {
            	if ("2".equals(appType) || "3".equals(appType)) {
                    driver = Agent.xmlp.getProperty("/Database/User/db_driver");
                    url = Agent.xmlp.getProperty("/Database/User/db_url");
                    user = Agent.xmlp.getProperty("/Database/User/username");
                    password = Agent.xmlp.getProperty("/Database/User/password");
            	}
            }
            logger.info("database driver :" + driver);
            logger.info("database url :" + url);
            logger.info("database user :" + user);
            Class.forName(driver);
            // With encryption on, the configured password is decrypted with DesModel before
            // connecting; otherwise it is passed as read.
            if (Agent.xmlp.getProperty("/encrypt/enable")!= null&&"true".equals(Agent.xmlp.getProperty("/encrypt/enable")))

                con = DriverManager.getConnection(url, user, DesModel.decrypt(password,"DES_KEY_PLACEHOLDER"));
            else
                con = DriverManager.getConnection(url, user, password);
            // On this warning the method waits 2 seconds and calls itself again, and returns the
            // result of that inner call.
            if (Agent.checkForWarning(con.getWarnings())) {
                logger.warn("connect's SQLState: 010UF, reconnect again...");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex1) {
                }
                return initRdb();
            }
            logger.info("connect  database success");
            // true is returned only here. If getConnection throws, con still holds the old closed
            // connection, so connIsClose reports true and the next failing query tries again.
            conflag = true;
            return conflag;
        } catch (SQLException se) {
            logger.error("init remote main database fail:", se);
            return conflag;
        } catch (ClassNotFoundException cne) {
            logger.error("init remote main database ClassNotFoundException :", cne);

            return conflag;
        } catch (Exception cne) {
            logger.error("init remote main database Exception :", cne);

            return conflag;
        }
    }
    /**
     * 查看在线库连接是否关闭
     *
     * @return boolean
     *         true -- 已经关闭
     *         false -- 连接正常
     */
    public boolean connIsClose() {
        // null means no connection was ever made; an isClosed failure is also reported as closed,
        // so callers take the reconnect path.
        if (con == null) {
            return true;
        } else {
            try {
                return con.isClosed();
            } catch (SQLException ex) {
                return true;
            }
        }
    }

    /**
     * Appends ids of manually cleared alarms to manClearPcList and advances the sync mark, with
     * the branch chosen by appType as in initRdb. The mark is saved to ConfigTxt only when the
     * branch found something. A SQL failure may lead to a reconnect, while other exceptions are
     * only logged.
     */
    public void manClearPcSyn() {
        Statement stmt = null;
        ResultSet rs = null;
        boolean finded = false;
        try {
            stmt = con.createStatement();
            // Each call reads at most 100 rows and waits at most 60 seconds on the query.
            stmt.setQueryTimeout(60);
            stmt.setMaxRows(100);

            String querySql;
            
            if ((appType == null || ("1".equals(appType)))||(relateClearAppType!=null&&relateClearAppType.equals("1"))) {
            	// With mark 1000 and devTypes "101,102" this gives "... ManClear_Time >1000 and
            	// State in(3,4) and Ne_Type in(101,102,3201) and Perceived_Severity=5"; 3201 is
            	// always added, and an empty devTypes gives "in(,3201)", which fails as a
            	// SQLException.
            	querySql = "select Pc_Id,ManClear_Time from tPc  where ManClear_Time >" + lastManClearAlarmSynTime + " and State in(3,4)" + " and Ne_Type in(" + devTypes + ",3201) and Perceived_Severity=5";
                logger.debug("Man Clear Pc Syn Sql:" + querySql);
                rs = stmt.executeQuery(querySql);
                querySql=null;
                logger.info("Man Clear Pc Syn Sql:ok");
                long pc_id;
                while (rs.next()) {
                    finded=true;
                    long tmp = rs.getLong("ManClear_Time");
                    // The mark becomes the largest ManClear_Time read: rows with 1500 then 1200
                    // leave it at 1500.
                    if (tmp > lastManClearAlarmSynTime) {
                        lastManClearAlarmSynTime = tmp;
                    }
                    pc_id= rs.getLong("Pc_Id");

                    manClearPcList.add(new Long(pc_id));
                }
                // An empty result skips the ConfigTxt write.
                if (finded == true) {
                    ConfigTxt.getInstn().setLastManClearPcSyncTime(lastManClearAlarmSynTime);
                }
			} else {
            	// This branch has no time filter; the rows it reads are deleted below, and that
            	// deletion is what stops them being read again.
            	if ("2".equals(appType) || "3".equals(appType)) {
                    querySql = "select  PC_ID ,SYS_CLEAR_TIME from NT_BASE_HISTORY_ALARM2 " +
                            "where  COLLECTOR_NAME = ? " +
                            "and  DEV_TYPE  in(" + devTypes + ",3201)";
                    logger.debug("Man Clear Pc Syn Sql:" + querySql);
                    // The plain statement is closed and stmt is repointed to the prepared one, so
                    // the finally block closes the statement actually in use.
                    stmt.close();
                    PreparedStatement queryStmt = con.prepareStatement(querySql);
                    stmt = queryStmt;
                    queryStmt.setQueryTimeout(60);
                    queryStmt.setMaxRows(100);
                    queryStmt.setString(1, agentName);
                    rs = queryStmt.executeQuery();
                    querySql=null;

                    long pc_id;
                    while (rs.next()) {
                        pc_id= rs.getLong("PC_ID");
                        java.sql.Timestamp clearTs = rs.getTimestamp("SYS_CLEAR_TIME");
                        // A null SYS_CLEAR_TIME counts as 0, so it never moves the mark, but the
                        // id is still listed and its rows are still deleted.
                        long sys_clear_time= clearTs == null ? 0L : clearTs.getTime();
                        // Here finded is set only when the mark advances, unlike the tPc branch,
                        // where any row sets it.
                        if(sys_clear_time>lastManClearAlarmSynTime){
                            lastManClearAlarmSynTime=sys_clear_time;
                            finded=true;
                        }
                        manClearPcList.add(new Long(pc_id));

                        // Each row removes itself from both tables through its own statement,
                        // closed even if a delete fails. A failed delete leaves the loop by
                        // SQLException: ids already added stay in the list, and the mark has moved
                        // in memory but is not saved.
                        Statement delStmt=con.createStatement();
                        try {
                        String delSql="delete from NT_BASE_HISTORY_ALARM2 where PC_ID =" + pc_id;
                        delStmt.execute(delSql);

                        //同时删除tPc中的对应告警记录
                        delSql="delete from tPc where Pc_Id = " + pc_id;
                        delStmt.execute(delSql);
                        } finally {
                        delStmt.close();
                        }
                    }
                    if (finded == true) {
                        ConfigTxt.getInstn().setLastManClearPcSyncTime(lastManClearAlarmSynTime);
                    }
                }
			}
		} catch (SQLException sqlex) {
            logger.error("manClearPcSyn fail", sqlex);
            try {
                // Re-decodes the message bytes, taken in the platform charset, as GB2312 for a
                // second log line, and falls back to the raw message.
                logger.error("manClearPcSyn fail:" + new String(sqlex.getMessage().getBytes(), "GB2312"));
            } catch (UnsupportedEncodingException e) {
                logger.error("manClearPcSyn fail:" + sqlex.getMessage());
            }
              if ((sqlex.getSQLState() != null && sqlex.getSQLState().indexOf("JZ0C0") != -1) || connIsClose()) {
                  try {
                    Thread.sleep(1000);
                    initRdb();
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
            logger.error("syn man clear pc fail:", e);

        }finally
        {
            // Close errors are ignored; in the second branch stmt is the prepared statement.
            try {
                if (null != rs) {
                    rs.close();
                    rs = null;
                }
                if (null != stmt) {
                    stmt.close();
                    stmt = null;
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * 线路状态与MOI关联屏蔽规则
     * 功能：得到处于指定状态的线路所关联的MOI
     */
    public void queryCircuitStatusRelateShieldCondition(List cirRelateShieldList, String tableName, String CircuitStatus, String RateIds) {
        Statement stmt = null;
        ResultSet rs = null;
        // 线路状态与MOI关联屏蔽规则 Query SQL
        String querySql = "";

        if (tableName.equalsIgnoreCase("tMoi2Circuit")) {
            querySql = "select cMoiName from tMoi2Circuit " +
                    "where Circuit_Id in(" +
                    "select Circuit_Id from tCircuit where Status in(" +
                    CircuitStatus + ")) and nRateId in(" + RateIds + ")";
        } else if (tableName.equalsIgnoreCase("tTransCirEnd")) {
            querySql = "select cAEndPortName,cZEndPortName from tTransCirEnd " +
                    "where Circuit_Id in(" +
                    "select Circuit_Id from tCircuit where Status in(" +
                    CircuitStatus + "))";
        } else {
            logger.debug(
                    "InCorrect of Circuit Status Relate Shield TableName Setting ,Should be tMoi2Circuit or tTransCirEnd");
            return;
        }

        try {
            stmt = con.createStatement();
            stmt.setQueryTimeout(10);
            logger.debug("Circuit Status Relate Shield Rule QuerySql=" + querySql);
            rs = stmt.executeQuery(querySql);
            querySql=null;
            // The list is cleared only after the query has run, so a failed query keeps the old
            // names; a null argument gets a new local list, so the caller only sees results when
            // it passes a non-null list.
            if (cirRelateShieldList != null) {
                cirRelateShieldList.clear();
            } else {
                cirRelateShieldList = new LinkedList();
            }

            String tmpStr;
            // Each row adds the MOI name, or for tTransCirEnd both the A-end and Z-end port names,
            // trimmed; null or blank values are skipped and duplicates are kept. A read error
            // midway leaves the list cleared and partly refilled.
            while (rs.next()) {
                tmpStr = rs.getString(1);
                if (tmpStr != null && !tmpStr.trim().equals("")) {
                    cirRelateShieldList.add(tmpStr.trim());
                    logger.debug("Circuit Status Relate Shield Moi:"+tmpStr);
                }
                if (tableName.equalsIgnoreCase("tTransCirEnd")) {
                    tmpStr = rs.getString(2);
                    if (tmpStr != null && !tmpStr.trim().equals("")) {
                        cirRelateShieldList.add(tmpStr.trim());
                        logger.debug("Circuit Status Relate Shield Moi:"+tmpStr);
                    }
                }
            }


        } catch (SQLException e) {
            logger.error("query Circuit Status Relate  Shield Condition err : ", e);

            // Reconnects on a JZ0C0 state or a closed connection, after a one-second pause.
            if ((e.getSQLState() != null && e.getSQLState().indexOf("JZ0C0") != -1) || connIsClose()) {
                try {
                    Thread.sleep(1000);
                    initRdb();
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
            logger.error("catch Exception:", e);
        } finally {

            if (null != rs) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {
                }
            }
            if (null != stmt) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {
                }
            }


        }
    }

    /**
     * 从主库加载告警过滤、屏蔽等关联规则
     */
    public void queryRelateCondition(HashMap hashmapParam) {

        Statement stmt = null;
        ResultSet rs = null;


        try {
            stmt = con.createStatement();
            stmt.setQueryTimeout(10);
            StringBuffer querySqlBuf = new StringBuffer("select * from tRelate where Relate_Type in ("
                    + RelateConditionSet.ALARM_FILTER + ","
                    + RelateConditionSet.ALARM_SHIELD + ","
                    + RelateConditionSet.CLEAR_AFTER_ASKED + ","
                    + RelateConditionSet.ALARM_COUNT_RESTRAIN + ","
                    + RelateConditionSet.LONGTIME_NO_ALARM + ","
                    + RelateConditionSet.DEFER_ALARM);
            // Level-alarm rules are loaded only when level management is enabled in config.
            if (isLevelManage) {
                querySqlBuf.append("," + RelateConditionSet.LEVEL_ALARM);
            }
            querySqlBuf.append(")");
            querySqlBuf.append(" and nIsActive = 1 and NDevType in(");
            // 0 is appended so rows stored with device type 0 are loaded as well as the configured
            // types.
            querySqlBuf.append(devTypes + ",0");
            querySqlBuf.append(")");
            // The map does not keep this order, but thresholds are applied in it, so for the same
            // adapter the row with the larger nPriority is applied last and wins.
            querySqlBuf.append(" order by nPriority asc");
            String querySql = querySqlBuf.toString();
                querySqlBuf=null;

            logger.debug("Alarm Shield and Filter Rule QuerySql=" + querySql);
            rs = stmt.executeQuery(querySql);
            querySql=null;
            logger.info("Alarm Shield and Filter  Rule QuerySql : ok");

            // The rows are read into newMap first, so an error while reading keeps the previous
            // rules.
            HashMap newMap = new HashMap();

            int iCount = 0;

            while (rs.next()) {
                // These rows set adapter thresholds at once, so thresholds already applied stay
                // even if a later row fails and the map is not replaced.
                if (rs.getInt("Relate_Type") == RelateConditionSet.
                    LONGTIME_NO_ALARM) {
                    setAdapterThreshold(rs.getInt("NDevType"), rs.getString("cNmsName"), rs.getInt("Param2"));
                    continue;
                }

                RelateConditionSet condition = new RelateConditionSet();
                condition.setId(rs.getString("Relate_Id"));
                condition.setRelateType(rs.getInt("Relate_Type"));
                condition.setNeType(rs.getInt("NDevType"));
                condition.setMocId(rs.getInt("nMocId"));
                // Param is read as a byte severity; Param2 below fills both the upgraded severity
                // and the delay, so a Param2 of 30 sets both to 30.
                condition.setSeverity(rs.getByte("Param"));
                condition.setSpecId(rs.getInt("nSpec"));


                //告警特征包含特定条件　字符型
                if (rs.getString("AlmSpec") != null) {
                    condition.setSpecificProblem(rs.getString("AlmSpec"));
                }

                if (rs.getString("MoiId") != null) {
                    condition.setMoiId(rs.getString("MoiId"));
                }
                if (rs.getString("MoiType") != null) {
                    condition.setMoiType(rs.getString("MoiType"));
                }
                if (rs.getString("cMoiName") != null) {
                    condition.setMoiName(rs.getString("cMoiName"));
                }

                // Null or blank begin and end times leave those fields as the condition sets them
                // by default.
                if (rs.getString("BTime") != null &&
                    !rs.getString("BTime").trim().equals("")) {
                    condition.setBeginTime(rs.getString("BTime"));
                }

                if (rs.getString("ETime") != null &&
                    !rs.getString("ETime").trim().equals("")) {
                    condition.setEndTime(rs.getString("ETime"));
                }
                condition.setUpServerity(rs.getInt("Param2")); //告警升级后的级别
                condition.setDelayMSec(rs.getInt("Param2")); //告警升级的延时
                condition.setIsAttention(rs.getInt("IsAttention"));
                condition.setUserId(rs.getInt("nUserId"));

                condition.setIsActive(rs.getInt("nIsActive"));

                condition.setBTimeOfDay(rs.getLong("BTimeOfDay"));
                condition.setETimeOfDay(rs.getLong("ETimeOfDay"));
                condition.setNmsName(rs.getString("cNmsName"));
                condition.setNPriority(rs.getInt("nPriority"));
                // Keyed by Relate_Id, so a later row with the same id replaces the earlier one.
                newMap.put(condition.getId(), condition);
                
                iCount++;
            }
            // The caller's map is cleared and refilled in place, so other holders of the same map
            // see the new rules; as with the circuit list, a null argument gets a local map the
            // caller never sees.
            if (hashmapParam != null) {
                hashmapParam.clear();
            } else {
                hashmapParam = new HashMap();
            }
            hashmapParam.putAll(newMap);

            logger.debug("Alarm Shield Rule Total: " + iCount + " items ");
            logger.info("\u4ece\u4e3b\u5e93\u540c\u6b65\u8fc7\u6ee4\u89c4\u5219OK!");

        } catch (SQLException e) {
            logger.error("query Relate Condition err : ", e);

            // Same reconnect rule as the other queries, and the outcome is logged.
            if ((e.getSQLState() != null && e.getSQLState().indexOf("JZ0C0") != -1) || connIsClose()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
                logger.info("reconnct user db begin");
                boolean ret = initRdb();
                if (ret) {
                    logger.info("reconnct user db ok");
                } else {
                    logger.info("reconnct user db fail");
                }
            }
        } catch (Exception e) {
            logger.error("catch Exception:", e);
        } finally {
            if (null != rs) {
                try {
                    rs.close();
                    rs = null;
                } catch (SQLException e) {

                }
            }
            if (null != stmt) {
                try {
                    stmt.close();
                    stmt = null;
                } catch (SQLException e) {

                }
            }

        }

    }


    /**
     * The new id is max(nAgentId)+1: max 7 gives 8, and an empty table reads NULL as 0, giving 1.
     * The max is taken before this agent's old rows are deleted, so each start gets a fresh id.
     * One row is inserted per device type, all sharing the id: "101,102" inserts
     * (8,name,101,'','') and (8,name,102,'',''), matched to tAgent's columns by position.
     */
    private void register(String devTypes, String agentName)
    {
        try
        {
            String selectSql = "select max(nAgentId) from tAgent";
            Statement stmt =  this.con.createStatement();
            ResultSet rs = stmt.executeQuery(selectSql);
            logger.info("register:" + selectSql);
            int agentId = 1;
            while (rs.next())
            {
                agentId = rs.getInt(1) + 1;
            }
            rs.close();
            stmt.close();
            String deleteSql = "delete from tAgent where cAgentName=?";
            logger.info("register:" + deleteSql);
            PreparedStatement deleteStmt = this.con.prepareStatement(deleteSql);
            deleteStmt.setString(1, agentName);
            deleteStmt.executeUpdate();
            deleteStmt.close();

            StringTokenizer st = new StringTokenizer(devTypes, ",");
            while (st.hasMoreTokens())
            {
                String devType = st.nextToken();
                String insertSql = "insert into tAgent values(" + agentId + ",?," + devType + ",'','')";
                logger.info("register:" + insertSql);
                PreparedStatement insertStmt = this.con.prepareStatement(insertSql);
                insertStmt.setString(1, agentName);
                insertStmt.executeUpdate();
                insertStmt.close();
            }
        }
        catch (Exception e)
        {
            logger.error("register fail:",e);
        }
    }
    /**
     * Keeps a tEmsSync row for this device type and EMS name owned by agentName. An existing row
     * owned by another agent is reassigned to this one; a missing row is inserted with id
     * max(nEmsId)+1, which is 1 on an empty table. The plain statement created first serves only
     * that max query.
     */
    private void registerEmsSync(int devtype, String agentName,String emsName)
    {
        try
        {
            String selectSql = "select cAgentName,nEmsId from tEmsSync where nDevType = " + devtype +
                " and cEmsName = ?";
            logger.info("EmsSelectSql:" + selectSql);
            Statement stmt = this.con.createStatement();
            PreparedStatement selectStmt = this.con.prepareStatement(selectSql);
            selectStmt.setString(1, emsName);
            ResultSet rs = selectStmt.executeQuery();
            String cAgentName = "";
            // 以devtype,emsName为条件只取第一条记录
            if (rs.next())
            {
                cAgentName = rs.getString(1);
                int nEmsId = rs.getInt(2);
                logger.info("find a old EmsSync record:cAgentName=" + cAgentName + ",nEmsId=" + nEmsId);
                if (!agentName.equals(cAgentName))
                {
                    String updateSql = "update tEmsSync set cAgentName=?" +
                        " where nEmsId = " + nEmsId + " and nDevType = " + devtype +
                        " and cEmsName = ?";
                    logger.info("EmsUpdateSql:" + updateSql);
                    PreparedStatement updateStmt = this.con.prepareStatement(updateSql);
                    updateStmt.setString(1, agentName);
                    updateStmt.setString(2, emsName);
                    updateStmt.executeUpdate();
                    updateStmt.close();
                }
            }
            else
            {
                logger.info("cannot find EmsSync record,and inser to tEmsSync.");
                int nEmsId = 1;
                selectSql = "select max(nEmsId) from tEmsSync";
                logger.info("EmsSelectSql:" + selectSql);
                ResultSet rsmax = stmt.executeQuery(selectSql);
                while (rsmax.next())
                {
                    nEmsId = rsmax.getInt(1) + 1;
                }
                rsmax.close();
                String insertSql = "INSERT INTO tEmsSync ( nEmsId, cEmsName, cAgentName, nDevType)" +
                    "VALUES ( " + nEmsId + ",?,?," + devtype + ")";
                logger.info("EmsInsertSql:" + insertSql);
                PreparedStatement insertStmt = this.con.prepareStatement(insertSql);
                insertStmt.setString(1, emsName);
                insertStmt.setString(2, agentName);
                insertStmt.executeUpdate();
                insertStmt.close();
            }
            rs.close();
            selectStmt.close();
            stmt.close();
        }
        catch (Exception e)
        {
            logger.error("registerEmsSync fail:",e);
        }
    }

    /**
     * Splits the devTypes field on commas; a non-numeric token throws NumberFormatException, which
     * is caught here and stops the remaining types. Each adapter that AdapterManager returns for a
     * type gets registerEmsSync.
     */
    private void registerAllEms(String devtypes, String agentName) {
        try {
            StringTokenizer st = new StringTokenizer(devTypes, ",");
            while (st.hasMoreTokens()) {
                int devType = Integer.parseInt(st.nextToken());

                List adapterList = AdapterManager.getAllAdapter(devType,
                        3);

                for (int i = 0; i < adapterList.size(); i++) {
                    Adapter adapter = (Adapter) adapterList.get(i);

                   logger.info("registerEmsSync:" + adapter.getAdapterName());
                    registerEmsSync(devType,agentName,adapter.getAdapterName());
                }

            }
        } catch (Exception ex) {
            logger.error("registerAllEms fail:", ex);

        }

    }

    /**
     * Sets the threshold on each alarm adapter that matches both tests. devType 0 matches every
     * adapter; otherwise the adapter's device types must contain the decimal text of devType. A
     * null or blank name matches every adapter. A threshold of 0 or less changes nothing. For
     * example, devType 0, name "" and threshold 300 set 300 on every alarm adapter.
     */
    public void setAdapterThreshold(int devType,String adapterName,int threshold){
        //设置适配器的告警超时时间
        Adapter[] adapters = AdapterManager.getAllAlarmAdapter();
        for(int i=0;adapters!=null&&i<adapters.length;i++){
            if(devType==0||adapters[i].getDevTypes().contains(devType+"")){
                if(adapterName==null||adapterName.trim().equals("")||adapterName.equals(adapters[i].getAdapterName())){
                    if(threshold>0)
                        adapters[i].setThreshold(threshold);                    
                }
            }
        }
    }
    
}
