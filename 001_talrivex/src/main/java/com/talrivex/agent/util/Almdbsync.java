/*
 * Keeps one JDBC connection to an alarm database and uses it to register this agent and its EMS
 * adapters, pull manually cleared alarm ids into a caller-supplied list, and load relate rules and
 * circuit shield objects into caller-supplied collections. The configured appType (and
 * relateClearAppType) picks both the database settings in initRdb and the query dialect in
 * manClearPcSyn, so the two must stay in step. The constructor runs in a fixed order: read the
 * persisted clear-time watermark, read the config, connect, then register, because both register
 * steps need con. Most query methods react to an SQLException by sleeping one second and calling
 * initRdb, which replaces con for every later call. lastManClearAlarmSynTime is the shared
 * watermark, saved through ConfigTxt after a sync that finds rows.
 */
package com.talrivex.agent.util;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.ConfigTxt;
import com.talrivex.agent.Agent;
import com.talrivex.agent.monitor.Adapter;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.monitor.wait.WaitMoiCon;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.waitmonitor.common.EventType;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;

public class Almdbsync {

	/**
	 * Shared by all instances; every log line of this class goes to the LogsMgr.SNR_LOG logger.
	 */
	private static Logger logger = LogsMgr.SNR_LOG;
	/**
	 * The single connection used by every method; initRdb closes and replaces it, and while it is
	 * null, createStatement throws and the generic Exception handlers log the failure.
	 */
	private Connection con = null;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String charset = "GB2312";
	/**
	 * Highest clear time seen so far; it starts from ConfigTxt and rises only inside
	 * manClearPcSyn.
	 */
	long lastManClearAlarmSynTime = 0;

	/**
	 * Comma-separated device type list spliced straight into SQL IN lists; "101,102" becomes
	 * "in(101,102,3201)" in manClearPcSyn.
	 */
	private String devTypes = "";

	private String agentName = "";

	/**
	 * "1" or null selects the Default database and the tPc query; "2" or "3" selects the User
	 * database and the NT_BASE_HISTORY_ALARM2 query.
	 */
	private String appType = "1";
	
	//关联工单(清除告警)应用层类型
    private String relateClearAppType = null;
	/**
	 * Stored here and registered with WaitMoiManager under the name ruleMap in the constructor;
	 * finalize removes it.
	 */
	HashMap ruleMap;

	/**
	 * Receives one Long pc id per synced row from manClearPcSyn; this class only appends to it.
	 */
	List manClearPcList;

	/**
	 * The two try blocks are separate so that a failed watermark read does not stop the connection
	 * and registration; a config or connection failure in the second block skips the remaining
	 * steps.
	 */
	public Almdbsync(HashMap ruleMap, List manClearPcList) {
		this.ruleMap = ruleMap;
		this.manClearPcList = manClearPcList;
		try {
			lastManClearAlarmSynTime = ConfigTxt.getInstn()
					.getLastManClearPcSyncTime();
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
			this.initRdb();
			this.register(devTypes, agentName);
			this.registerAllEms(devTypes, agentName);
		} catch (Exception e) {
			logger.error("init devtypes fail:", e);
		}
		// Container registration runs even when initialization failed, so finalize always has a
		// matching entry to remove.
		WaitMoiManager.addContainer(this, "manClearPcList", "列表", manClearPcList);
		WaitMoiManager.addContainer(this, "ruleMap", "哈希表", ruleMap);
	}
	
	/**
	 * Undoes the two WaitMoiManager registrations made in the constructor.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		
		WaitMoiManager.removeContainer(this, "manClearPcList", "列表");
		WaitMoiManager.removeContainer(this, "ruleMap", "哈希表");
	}

	/** 连接远程数据库 */
	public boolean initRdb() {
		// 从远程数据库数据库初始化相关信息
		boolean conflag = false;
		// Any previous connection is closed first and close errors are ignored, so repeated
		// reconnects do not pile up connections.
		try {
			try {
				if (null != con)
					con.close();
			} catch (Exception ex) {
			}
			String driver = null;
			String url = null;
			String user = null;
			String password = null;
			// Same branch test as manClearPcSyn: relateClearAppType "1" forces the Default
			// database even when appType is "2". Any other appType leaves driver null, and
			// Class.forName then throws an exception that neither catch clause handles, so it
			// reaches the caller.
			if(appType == null || appType.equals("1")
					 || (relateClearAppType != null && relateClearAppType.equals("1"))){
				 driver = Agent.xmlp.getProperty("/Database/Default/db_driver");
				 url = Agent.xmlp.getProperty("/Database/Default/db_url");
				 user = Agent.xmlp.getProperty("/Database/Default/username");
				 password = Agent.xmlp.getProperty("/Database/Default/password");
			}else if(appType.equals("2") || appType.equals("3")){
				 driver = Agent.xmlp.getProperty("/Database/User/db_driver");
				 url = Agent.xmlp.getProperty("/Database/User/db_url");
				 user = Agent.xmlp.getProperty("/Database/User/username");
				 password = Agent.xmlp.getProperty("/Database/User/password");
			}

			logger.info("database driver :" + driver);
			logger.info("database url :" + url);
			logger.info("database user/password :" + user + "/******");

			// Loads the driver class so DriverManager can find it for the URL.
			Class.forName(driver);

			con = DriverManager.getConnection(url, user, password);

			// When Agent.checkForWarning flags the connection warnings, the method waits two
			// seconds and returns the result of a fresh call to itself.
			if (Agent.checkForWarning(con.getWarnings())) {
				logger
						.warn("connect's SQLState: 010UF, reconnect again...");

				try {
					Thread.sleep(2000L);
				} catch (InterruptedException ex1) {
				}
				return initRdb();
			}
            logger.info("connect  database success");
            conflag = true;

		} catch (SQLException se) {
			logger.error("init remote main database fail:", se);
		    WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
                    "数据库连接异常", EventType.DB_DISCONN, se);
		} catch (ClassNotFoundException cne) {
			logger.error(
					"init remote main database ClassNotFoundException :", cne);
		}

		// True only when a connection opened without a flagged warning.
		return conflag;
	}

	/**
	 * Reports closed when con is null or when isClosed itself fails, so callers can treat both as
	 * needing initRdb.
	 */
	public boolean connIsClose() {
		if (con == null) {
			return true;
		}
		try {
			return con.isClosed();
		} catch (SQLException ex) {
			return true;
		}
	}

	/** 将同步手工清除告警的数据查询出来并放入清除列表 */
	public void manClearPcSyn() {
		Statement stmt = null;
		ResultSet rs = null;
		boolean finded = false;
		try {
			stmt = con.createStatement();
			// Each call waits at most 60 seconds and returns at most 100 rows.
			stmt.setQueryTimeout(60);
			stmt.setMaxRows(100);

			String querySql = "";
			if(appType == null || appType.equals("1")
					|| (relateClearAppType != null && relateClearAppType.equals("1"))){
				// With watermark 1000 and devTypes "101,102" this builds: select
				// Pc_Id,ManClear_Time from tPc where ManClear_Time >1000 and State in(3,4) and
				// Ne_Type in(101,102,3201) and Perceived_Severity=5.
				querySql = new StringBuilder().append("select Pc_Id,ManClear_Time from tPc ").append(" where ManClear_Time >").append(

						lastManClearAlarmSynTime).append(" and State in(3,4)").append(" and Ne_Type in(").append(devTypes).append(",3201)").append(" and Perceived_Severity=5")
						.toString();

				logger.debug("Man Clear Pc Syn Sql:" + querySql);

				rs = stmt.executeQuery(querySql);
				querySql = null;
				logger.info("Man Clear Pc Syn Sql:ok");
				while (rs.next()) {
					// In this branch any returned row marks the sync as found, so the watermark is
					// persisted.
					finded = true;
					long tmp = rs.getLong("ManClear_Time");
					// The watermark becomes the largest ManClear_Time among the returned rows,
					// e.g. rows 1200 and 1500 leave it at 1500.
					if (tmp > lastManClearAlarmSynTime) {
						lastManClearAlarmSynTime = tmp;
					}
					long pc_id = rs.getLong("Pc_Id");
					// Each id is added to the shared list and then copied to TPC2 on the same
					// connection.
					manClearPcList.add(new Long(pc_id));
					// 复制清除数据到TPC2
					copyManCleanData(pc_id);
				}

				if (finded) {
					ConfigTxt.getInstn().setLastManClearPcSyncTime(
							lastManClearAlarmSynTime);
				}
			}else if(appType.equals("2") || appType.equals("3")){
				// This query has no time filter; rows leave the result only because each one is
				// deleted below after processing.
				querySql = new StringBuilder().append("select  PC_ID ,SYS_CLEAR_TIME from NT_BASE_HISTORY_ALARM2").append(" where  COLLECTOR_NAME ='").append(agentName).
				append("' and  DEV_TYPE  in(").append(devTypes).append(",3201)").toString();

				logger.debug("Man Clear Pc Syn Sql:" + querySql);
				rs = stmt.executeQuery(querySql);
				querySql = null;
				while (rs.next()) {
					long pc_id = rs.getLong("PC_ID");
					java.sql.Timestamp clearTs = rs.getTimestamp("SYS_CLEAR_TIME");
					// A null SYS_CLEAR_TIME counts as 0 and never raises the watermark.
					long sys_clear_time = clearTs == null ? 0L : clearTs.getTime();
					if (sys_clear_time > lastManClearAlarmSynTime) {
						lastManClearAlarmSynTime = sys_clear_time;
						// Here found is set only when the watermark rises, so rows with older or
						// null clear times are processed without saving the watermark.
						finded = true;
					}
					manClearPcList.add(new Long(pc_id));
					// 复制清除数据到TPC2
					copyManCleanData(pc_id);
					// A separate Statement is used for the deletes because executing on stmt would
					// close the ResultSet still being read.
					Statement delStmt = con.createStatement();
					try {
					// The deletes run after copyManCleanData, which joins NT_BASE_HISTORY_ALARM2
					// to read SYS_CLEAR_TIME for the TPC2 copy.
					String delSql = "delete from NT_BASE_HISTORY_ALARM2 where PC_ID ="+pc_id;
					
					delStmt.execute(delSql);
					
					delSql = "delete from tPc where Pc_Id = "+pc_id;
					
					delStmt.execute(delSql);
					} finally {
					delStmt.close();
					}
					
					logger.info("success delete from NT_BASE_HISTORY_ALARM2/TPC where pc_id = "+pc_id);
				}
				if (finded) {
					ConfigTxt.getInstn().setLastManClearPcSyncTime(
							lastManClearAlarmSynTime);
				}
			}

			
		} catch (SQLException sqlex) {
			logger.error("manClearPcSyn fail", sqlex);

			// Logs the message bytes again, decoded as GB2312.
			try {
				logger.error("manClearPcSyn fail:"
						+ new String(sqlex.getMessage().getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e) {
				logger.error("manClearPcSyn fail:" + sqlex.getMessage());
			}

			// Reconnects after a one-second pause; later calls then use the new con.
			try {
				Thread.sleep(1000);
				initRdb();
			} catch (Exception ex) {
			}
		    // Reported to WaitMoiCon as DB_OTHER_EXCEPTION, not DB_DISCONN.
		    WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
                    "数据库执行SQL异常", EventType.DB_OTHER_EXCEPTION, sqlex);
		} catch (Exception e) {
			logger.error("syn man clear pc fail:", e);
		} finally {
			try {
				// The ResultSet is closed before its Statement, and errors while closing are
				// ignored.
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

	/**同步电路状态关联局向告警屏蔽的对象列表 */
	public void queryCircuitStatusRelateShieldCondition(List cirRelateShieldList,String tableName,String CircuitStatus,String RateIds) {
		Statement stmt = null;
		ResultSet rs = null;
		String querySql = "";
		// tMoi2Circuit returns one column, cMoiName, filtered by RateIds; tTransCirEnd returns the
		// A-end and Z-end port names. CircuitStatus and RateIds are spliced raw, e.g. "1,2" gives
		// Status in(1,2).
		if(tableName.equalsIgnoreCase("tMoi2Circuit"))
		 querySql = "select cMoiName from tMoi2Circuit where Circuit_Id in(select Circuit_Id from tCircuit where Status in("+CircuitStatus+")) and nRateId in("+RateIds+")";
		else if(tableName.equalsIgnoreCase("tTransCirEnd"))
		 querySql = "select cAEndPortName,cZEndPortName from tTransCirEnd where Circuit_Id in(select Circuit_Id from tCircuit where Status in("+CircuitStatus+"))";
		else
		{
		logger.debug("InCorrect of Circuit Status Relate Shield TableName Setting ,Should be tMoi2Circuit or tTransCirEnd");
		// An unknown table name leaves the list as it was.
		return;
		}
		try {
			stmt = con.createStatement();
			stmt.setQueryTimeout(10);	
			logger.debug("Circuit Status Relate Shield Rule QuerySql="+querySql);
			rs = stmt.executeQuery(querySql);
			querySql = null;
			
			// The list is cleared only after the query succeeds, so a failed query keeps the old
			// entries. A list created here for a null argument is local and never reaches the
			// caller.
			if (cirRelateShieldList != null){
				cirRelateShieldList.clear();
			}else{
				cirRelateShieldList = new LinkedList();
			}
			// Values are trimmed and null or blank values are skipped; the second column is read
			// only for tTransCirEnd.
			while (rs.next()) {
				String tmpStr1 = rs.getString(1);
				if(tmpStr1 != null && !tmpStr1.trim().equals("")){
				cirRelateShieldList.add(tmpStr1.trim());
				logger.debug("Circuit Status Relate Shield Moi:"+tmpStr1);
				}
				
				
				if(tableName.equalsIgnoreCase("tTransCirEnd"))
				{
				String tmpStr2 = rs.getString(2);
				if(tmpStr2 != null && !tmpStr2.trim().equals("")){
					cirRelateShieldList.add(tmpStr2.trim());
					logger.debug("Circuit Status Relate Shield Moi:"+tmpStr2);
					}
				}
					
			}
			
		} catch (SQLException e) {
			// This failure reconnects but is not reported to WaitMoiCon.
			logger.error("query Circuit Status Relate  Shield Condition err : ",e);
			// 重连
			try {
				Thread.sleep(1000);
				initRdb();
			} catch (Exception ex) {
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
	

	/** 同步关联信息 */
	public void queryRelateCondition(HashMap hashmapParam) {
		Statement stmt = null;
		ResultSet rs = null;
		try {

			stmt = con.createStatement();

			stmt.setQueryTimeout(10);
			StringBuffer querySqlBuf=new StringBuffer();
			// Builds: select * from tRelate where Relate_Type in (six RelateConditionSet
			// constants) and nIsActive = 1 and NDevType in(devTypes,0) order by nPriority asc.
			querySqlBuf.append("select * from tRelate where Relate_Type in (");
			querySqlBuf.append(RelateConditionSet.ALARM_FILTER+","+RelateConditionSet.ALARM_SHIELD+","
					+RelateConditionSet.CLEAR_AFTER_ASKED+","+RelateConditionSet.ALARM_COUNT_RESTRAIN
					+","+RelateConditionSet.LONGTIME_NO_ALARM+","+RelateConditionSet.DEFER_ALARM);
			querySqlBuf.append(") and nIsActive = 1 and NDevType in(");
			
			querySqlBuf.append(this.devTypes+",0");//0是通用网元
			querySqlBuf.append(") order by nPriority asc");
			String querySql=querySqlBuf.toString();
			querySqlBuf=null;
			logger.debug("Alarm Shield and Filter Rule QuerySql=" + querySql);
			rs = stmt.executeQuery(querySql);
			querySql = null;
			logger.info("Alarm Shield and Filter  Rule QuerySql : ok");
			
			// 先读入newMap，读取出错时保留原有规则
			HashMap newMap = new HashMap();
			// iCount用于统计查询到的符合条件的记录数
			int iCount = 0;
			// Rows arrive in ascending nPriority. newMap is keyed by Relate_Id, so a repeated id
			// keeps the row read last.
			while (rs.next()) {
               
				// 如果是长期不告警
				if (rs.getInt("Relate_Type") == RelateConditionSet.LONGTIME_NO_ALARM) {
					// LONGTIME_NO_ALARM rows become no condition; Param2 is applied as the
					// no-alarm threshold of matching adapters straight away.
					this.setAdapterThreshold(rs.getInt("NDevType"), rs.getString("cNmsName"),
							rs.getInt("Param2"));

					continue;
				}
				
				// Param is read as the severity, and Param2 feeds both the raised severity and the
				// delay in milliseconds.
				RelateConditionSet condition = new RelateConditionSet();

				// 设置关联ID
				condition.setId(rs.getString("Relate_Id"));
				// 设置关联类型
				condition.setRelateType(rs.getInt("Relate_Type"));
				// 设置网元类型
				condition.setNeType(rs.getInt("NDevType"));
				// 设置MocId
				condition.setMocId(rs.getInt("nMocId"));
				// 设置特定告警级别
				condition.setSeverity(rs.getByte("Param"));
				// 设置告警特定问题标识
				condition.setSpecId(rs.getInt("nSpec"));
				// 设置特定告警内容
				if (rs.getString("AlmSpec") != null)
					condition.setSpecificProblem(rs.getString("AlmSpec"));

				if (rs.getString("MoiId") != null)
					condition.setMoiId(rs.getString("MoiId"));

				if (rs.getString("MoiType") != null)
					condition.setMoiType(rs.getString("MoiType"));

				// 设置网元名
				if (rs.getString("cMoiName") != null)
					condition.setMoiName(rs.getString("cMoiName"));

				// 设置开始时间
				if (rs.getString("BTime") != null
						&& !rs.getString("BTime").trim().equals("")) {
					condition.setBeginTime(rs.getString("BTime"));
				}
				// 设置结束时间
				if (rs.getString("ETime") != null
						&& !rs.getString("ETime").trim().equals("")) {
					condition.setEndTime(rs.getString("ETime"));
				}
				// 设置上升级别
				condition.setUpServerity(rs.getInt("Param2"));
				// 设置延迟时间
				condition.setDelayMSec(rs.getInt("Param2"));

				condition.setIsAttention(rs.getInt("IsAttention"));

				condition.setUserId(rs.getInt("nUserId"));

				condition.setIsActive(rs.getInt("nIsActive"));

				condition.setBTimeOfDay(rs.getLong("BTimeOfDay"));

				condition.setETimeOfDay(rs.getLong("ETimeOfDay"));

				condition.setNmsName(rs.getString("cNmsName"));
				
				condition.setNPriority(rs.getInt("nPriority"));

				newMap.put(condition.getId(), condition);

				iCount++;
			}
			// The caller's map is replaced only after every row has been read, so an error
			// part-way through keeps the old rules. A map created for a null argument is local and
			// is lost.
			if (hashmapParam != null)
				hashmapParam.clear();
			else
				hashmapParam = new HashMap();
			// The caller keeps the same map object; only its entries change.
			hashmapParam.putAll(newMap);

			logger.debug("Alarm Shield Rule Total: " + iCount + " items ");
			logger.info("从主库同步过滤规则OK!");
		} catch (SQLException e) {
			logger.error("query Relate Condition err : ", e);
			// 查询异常时休眠1秒后重新连接一次
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			logger.info("reconnct user db begin");
			// Reconnects once after a one-second pause and logs whether the reconnect worked.
			boolean ret = this.initRdb();
			if (ret) {
				logger.info("reconnct user db ok");
			} else {
				logger.info("reconnct user db fail");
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

	/** 注册本Agent的属性记录 */
	private void register(String devTypes, String agentName) {

		Statement stmt = null;
		try {
			// 生成agentId
			String selectSql = "select max(nAgentId) from tAgent";

			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(selectSql);
			logger.info("register:" + selectSql);
			// The new id is the largest nAgentId plus one; on an empty table the max is SQL NULL,
			// getInt returns 0 and the id is 1.
			int agentId = 1;
			while (rs.next()) {
				agentId = rs.getInt(1) + 1;
			}

			// 删除同名纪录
			String deleteSql = "delete from tAgent where cAgentName='"
					+ agentName + "'";
			logger.info("register:" + deleteSql);
			stmt.executeUpdate(deleteSql);

			// 注册纪录
			StringTokenizer st = new StringTokenizer(devTypes, ",");
			while (st.hasMoreTokens()) {
				String devType = st.nextToken();
				String insertSql = "insert into tAgent values(" + agentId
						+ ",'" + agentName + "'," + devType + ",'','')";
				logger.info("register:" + insertSql);
				stmt.executeUpdate(insertSql);
			}
		} catch (Exception e) {
			logger.error("register fail:", e);
		} finally {
			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Keyed by device type and EMS name: an existing row is moved to this agent if another agent
	 * owns it; otherwise a row is inserted with the largest nEmsId plus one, or 1 on an empty
	 * table.
	 */
	private void registerEmsSync(int devtype, String agentName, String emsName) {
		Statement stmt = null;
		try {
			String selectSql = "select cAgentName,nEmsId from tEmsSync where nDevType = "
					+ devtype + " and cEmsName = '" + emsName + "'";
			logger.info("EmsSelectSql:" + selectSql);
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(selectSql);
			String cAgentName = "";
			if (rs.next()) {
				cAgentName = rs.getString(1);
				int nEmsId = rs.getInt(2);
				logger.info("find a old EmsSync record:cAgentName=" + cAgentName
						+ ",nEmsId=" + nEmsId);
				if (!agentName.equals(cAgentName)) {
					String updateSql = "update tEmsSync set cAgentName='"
							+ agentName + "' where nEmsId = " + nEmsId
							+ " and nDevType = " + devtype + " and cEmsName = '"
							+ emsName + "'";
					logger.info("EmsUpdateSql:" + updateSql);
					stmt.executeUpdate(updateSql);
				}
			} else {
				logger.info("cannot find EmsSync record,and inser to tEmsSync.");
				int nEmsId = 1;
				selectSql = "select max(nEmsId) from tEmsSync";
				logger.info("EmsSelectSql:" + selectSql);
				// Reusing stmt closes the first ResultSet, which is already fully read by this
				// point.
				ResultSet rsmax = stmt.executeQuery(selectSql);
				while (rsmax.next()) {
					nEmsId = rsmax.getInt(1) + 1;
				}
				String insertSql = "INSERT INTO tEmsSync ( nEmsId, cEmsName, cAgentName, nDevType)VALUES ( "
						+ nEmsId
						+ ",'"
						+ emsName
						+ "','"
						+ agentName
						+ "'," + devtype + ")";
				logger.info("EmsInsertSql:" + insertSql);
				stmt.executeUpdate(insertSql);
			}

		} catch (Exception e) {
			logger.error("registerEmsSync fail:", e);
		} finally {
			if (null != stmt) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Splits the devTypes field; a non-numeric token throws NumberFormatException, which is caught
	 * here and ends the loop for the remaining types.
	 */
	private void registerAllEms(String devtypes, String agentName) {
		try {
			StringTokenizer st = new StringTokenizer(devTypes, ",");
			while (st.hasMoreTokens()) {
				int devType = Integer.parseInt(st.nextToken());
				List adapterList = AdapterManager
						.getAllAdapter(devType, 3);
				for (int i = 0; i < adapterList.size(); i++) {
					Adapter adapter = (Adapter) adapterList.get(i);
					logger.info("registerEmsSync:" + adapter.getAdapterName());
					registerEmsSync(devType, agentName, adapter.getAdapterName());
				}
			}
		} catch (Exception ex) {
			logger.error("registerAllEms fail:", ex);
		}
	}

	/***************************************************************************
	 * 设置适配器无告警阈值
	 * 
	 * @param devType
	 *            int 适配器网元类型
	 * @param adapterName
	 *            String 适配器名称
	 * @param threshold
	 *            int 阈值
	 */
	public void setAdapterThreshold(int devType, String adapterName,
			int threshold) {

		// A devType of 0 or a null or blank adapterName matches every adapter on that condition,
		// so (0, "") targets all alarm adapters. A threshold of 0 or less changes nothing.
		Adapter[] adapters = AdapterManager.getAllAlarmAdapter();
		for (int i = 0; adapters != null && i < adapters.length; i++) {
			//两个条件必须同时符合才进,但devType可为0,adapterName可以空
			if ((devType == 0 || adapters[i].getDevTypes().contains(devType + ""))
					&& (adapterName == null || adapterName.trim().equals("")
							|| adapterName.equals(adapters[i].getAdapterName()))) {
				if (threshold > 0) {
					adapters[i].setThreshold(threshold);
				}
			}
		}
	}

	/**
	 * 将网管清除的数据复制到TPC2
	 * 
	 * @param pc_id
	 *            tpc表中的数据主键
	 */
	public void copyManCleanData(long pc_id) {
		
		// An id of 0 is ignored; getLong returns 0 for an SQL NULL.
		if(pc_id == 0)return ;
		// 删除30天以前的数据
		String delCountSQL = "delete TPC2 WHERE ManClear_Time < "
				+ getTime();
		// 需要被查询的数据
		String queryAlarmSQL = "SELECT a.PC_ID,a.CMOINAME,a.PROBABLE_CAUSE,a.SPECIFIC_PROBLEMS,"
				+ "a.OTHER_INFO,a.SOURCE_NMS_NAME,a.ManClear_Time,b.SYS_CLEAR_TIME FROM TPC a left join NT_BASE_HISTORY_ALARM2 b on a.PC_ID = b.PC_ID "
				+ " WHERE a.PC_ID = " + pc_id;
		Statement statement = null;
		ResultSet resultSet = null;
		try {
			statement = con.createStatement();

			statement.execute(delCountSQL);
			resultSet = statement.executeQuery(queryAlarmSQL);
			while (resultSet.next()) {
				long PC_ID = resultSet.getLong("PC_ID");
				String CMOINAME=resultSet.getString("CMOINAME");
				int PROBABLE_CAUSE = resultSet.getInt("PROBABLE_CAUSE");
				String CMOCSOURCENAME=resultSet.getString("SPECIFIC_PROBLEMS");
				String OTHER_INFO=resultSet.getString("OTHER_INFO");
				String SOURCE_NMS_NAME=resultSet.getString("SOURCE_NMS_NAME");
				long ManClear_Time = resultSet.getLong("ManClear_Time");
				
				// The value stored as ManClear_Time in TPC2 is SYS_CLEAR_TIME when present and the
				// tPc ManClear_Time otherwise.
				long SYS_CLEAR_TIME = resultSet.getDate("SYS_CLEAR_TIME") == null ? ManClear_Time : resultSet.getDate("SYS_CLEAR_TIME").getTime();

				String insertSQL = "insert into TPC2( PC_ID,"
									+"CMOINAME,"
									+"PROBABLE_CAUSE,"
									+"SPECIFIC_PROBLEMS,"
									+"OTHER_INFO,"
									+"SOURCE_NMS_NAME,"
									+"ManClear_Time) VALUES(?,?,?,?,?,?,?)";
				logger.info("insert to TPC2:" + insertSQL + " [" + PC_ID + "]");

				// One prepared statement per row, always closed in finally.
				PreparedStatement insertStmt = con.prepareStatement(insertSQL);
				try {
					insertStmt.setLong(1, PC_ID);
					insertStmt.setString(2, CMOINAME);
					// PROBABLE_CAUSE is read as an int and bound as its decimal string, e.g. 12
					// becomes "12".
					insertStmt.setString(3, String.valueOf(PROBABLE_CAUSE));
					insertStmt.setString(4, CMOCSOURCENAME);
					insertStmt.setString(5, OTHER_INFO);
					insertStmt.setString(6, SOURCE_NMS_NAME);
					insertStmt.setLong(7, SYS_CLEAR_TIME);
					insertStmt.execute();
				} finally {
					insertStmt.close();
				}
				logger.info("success copy manCleanAlarm to TPC2:");
			}
		} catch (SQLException sqlex) {
			logger.error("copyManCleanData fail", sqlex);

			try {
				logger.error("copyManCleanData fail:"
						+ new String(sqlex.getMessage().getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e) {
				logger.error("copyManCleanData fail:" + sqlex.getMessage());
			}

			try {
				// A copy failure also reconnects, replacing the con that the calling sync loop is
				// using.
				Thread.sleep(1000);
				initRdb();
			} catch (Exception ex) {
			}
		    WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
                    "数据库执行SQL异常", EventType.DB_OTHER_EXCEPTION, sqlex);
		} catch (Exception e) {
			logger.error("copyManCleanData fail:", e);
		} finally {
			try {
				if (null != resultSet) {
					resultSet.close();
					resultSet = null;
				}
				if (null != statement) {
					statement.close();
					statement = null;
				}
			} catch (Exception e) {
			}
		}
	}

	// 获得当前清理时间
	private long getTime() {
		// Returns now minus 30 calendar days in epoch milliseconds; Calendar.add rolls across
		// month ends, e.g. March 15 gives February 13 or 14.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// 30天以前的日期,即大于30天的数据删除
		int days = -30;
		cal.add(Calendar.DAY_OF_MONTH, days);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		long delTime;

		delTime = cal.getTime().getTime();
		return delTime;
	}

	/**
	 * Empty entry point; running the class does nothing.
	 */
	public static void main(String[] args) throws Exception {

	}
}
