/*
 * Writes alarm changes that arrive from another domain into the user database through stored
 * procedures, then forwards the rows those procedures return to a CORBA notification channel.
 * dealAlarmObj reads the CLIENT_LEVEL attribute to pick one of four procedure wrappers: add,
 * confirm, repeat update or clear. It retries failures and reconnects when the connection looks
 * broken. Each wrapper binds values from the alarm's attribute table and runs the call through
 * getNtBaseAlarms, which turns each returned row into an NtBaseAlarm; the wrapper then closes its
 * statement. Those objects are pushed one by one as structured events through the supplier taken
 * from NotifyManage. All calls share the JDBC connection in usercon, so initUserdb must have run
 * before any wrapper is used; the NotifyManage constructor runs it and the no-argument constructor
 * does not.
 */
package com.talrivex.agent.alarm.send.mutidomain;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.collect.StructPushSupplierMgr;
import com.talrivex.agent.alarm.send.UserAlarmDeal;
import com.talrivex.agent.common.NtBaseAlarm;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.datakeeper.DataKeeper;
import com.talrivex.datakeeper.des.DesModel;
import com.talrivex.utility.corba.ORBComm;
import com.inprise.vbroker.orb.BufferedEvents;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.omg.CosEventComm.Disconnected;
import org.omg.CosNotification.StructuredEvent;
import org.slf4j.Logger;

public class MutiDomainAlarmDeal {
	/**
	 * The single JDBC connection used by every stored-procedure call; initUserdb closes and
	 * replaces it, and connIsClose reports on it.
	 */
	private Connection usercon = null;
	// 数据库查询超时时间
	private int maxAccessDBTimeout;
	/**
	 * Query timeout in seconds applied to every CallableStatement before binding; it falls back to
	 * 30 when the config value is missing or not a number.
	 */
	private int accessDBTimeout;
	/**
	 * Bound as the agent name, parameter 33 of the add procedure; it stays empty when the
	 * no-argument constructor is used.
	 */
	private String agentName = "";
	// 添加远程设备告警存储过程名字
	private String AddRemoteCommonAlarmSql = "{? call SP_AddRemoteCommonAlarm(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

	// 清除告警存储过程名字
	private String CleanBaseAlarm3Sql = "{? call SP_CleanBaseAlarm3(?,?,?,?,?,?,?,?,?)}";
	// 确认告警存储过程名字
	private String ConfirmBaseAlarm2Sql = "{? call SP_ConfirmBaseAlarm2(?,?,?,?,?)}";
	// 更新重复告警存储过程名字
	private String modifyRepeatAlarm2 = "{? call SP_ModifyRepeatAlarm2(?,?,?,?)}";
	// 时间格式化
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Supplier that pushes structured events to the channel; it stays null when no NotifyManage is
	 * given, and then each send is only logged.
	 */
	private StructPushSupplierMgr userSps = null;

	/**
	 * Prefix written before error messages when a push fails; it is empty here, so those log lines
	 * start with a colon.
	 */
	private String cosECDisconnect = "";
	/**
	 * Charset name from the config, used by convertStr as the target when it re-decodes GBK bytes;
	 * it is set again on each initUserdb.
	 */
	private String dbCharset;
	/**
	 * Domain id of this agent, read from Agent at construction.
	 */
	private String domainId;

	private static Logger logger = LogsMgr.MDN_LOG;
	/**
	 * When false, procedure results are still written to the database but none are forwarded to
	 * the event channel; the value is copied from NotifyManage.
	 */
	private boolean isSendToChannel = true;

	/**
	 * Leaves the connection, agent name and supplier unset; main builds one this way but calls
	 * only the static parserDate.
	 */
	public MutiDomainAlarmDeal() {

	}

	/**
	 * Reads the agent name and domain id, takes the supplier and the send flag from notif when it
	 * is given, and then opens the database connection. A failed connect is only logged.
	 */
	public MutiDomainAlarmDeal(NotifyManage notif) {
		this.agentName = Agent.xmlp.getProperty("/Agent/agentname");
		this.domainId = Agent.getDomainId();
		if (notif != null) {
			userSps = notif.getSps();
			isSendToChannel = notif.isSendToChannel();
		}
		logger.info("initUserDB");
		this.initUserdb();
	}

	/**
	 * 将告警处理过后的NtBaseAlarm转换为结构化事件
	 * 
	 * @param alarmObj
	 * @return
	 */
	public boolean dealAlarmObj(AlarmObj alarmObj) {
		// Returns true only when a procedure ran and returned at least one row, whether or not the
		// rows were forwarded. It returns false for a null alarm, an unknown code, attempts that
		// all failed, or an empty result.
		int type;
		List nblist = null;
		if (alarmObj == null) {
			logger.warn("AlarmObj is null!");
			return false;
		}
		if (alarmObj.getNmalarm() == null) {
			logger.warn("AlarmObj's NmAlarm is null!");
			return false;
		}
		// Here CLIENT_LEVEL carries the operation code: 1 add, 2 confirm, 3 repeat update, 4 and 5
		// clear. It is parsed outside the retry loop, so a missing or non-numeric value throws out
		// of this method.
		type = Integer.parseInt(alarmObj.getNmalarm()
				.getMonitoredAttributes().getAttributes().get("CLIENT_LEVEL")
				.toString());
		boolean haveSyn = false;
		// Counts attempts; with the <= 3 test the loop runs at most four times, a first try plus
		// three retries, for example attempts 1, 2, 3 and 4 before the counter reaches 4 and stops
		// it.
		int reSendAlarmNum = 0;
		// 如果失败，再最大3次尝试
		while (!haveSyn && (reSendAlarmNum <= 3)) {
			reSendAlarmNum++;
			logger.info("第" + reSendAlarmNum + "次处理该告警");

			try {
				if (type == 1) {
					logger.info("This is a new Alarm.");
					nblist = addRemoteCommonAlarm(alarmObj);// 无主处理中写入的过程
				} else if (type == 2) {
					logger.info("This is a ascked Alarm.");
					nblist = confirmBaseAlarm2(alarmObj);// 确认
				} else if (type == 3) {
					logger.info("This is a update Alarm.");
					nblist = modifyRepeatAlarm2(alarmObj);// 更新
				} else if (type == 4) {
					logger.info("This is a man clear Alarm.");// 手动清除
					nblist = cleanBaseAlarm3(alarmObj);
				} else if (type == 5) {
					logger.info("This is a clear Alarm.");// 自动清除
					nblist = cleanBaseAlarm3(alarmObj);
				} else {
					// An unknown code still sets haveSyn below, so the loop ends with nblist still
					// null and the method returns false.
					logger.error("unkown this alarm type:" + type);
				}

				// Reached only when the chosen wrapper returned without an exception, and this is
				// what ends the retry loop.
				haveSyn = true;
			} catch (SQLException ex) {
				logger.error("sqlExcetion:", ex);
				// Reconnects only when the SQL state contains JZ0C0 or the connection reports
				// closed; other SQL errors are retried on the same connection.
				if ((ex.getSQLState() != null && ex.getSQLState().indexOf("JZ0C0") != -1) || connIsClose()) {
					// 如果是数据库连接有问题，再重新连接数据
					// 然后再重试写入
					logger.error("then reconncet to mainDB..");
					// Waits three seconds before reconnecting; any interruption is swallowed and
					// the reconnect goes ahead.
					try {
						Thread.sleep(3000);
					} catch (Exception ie) {
					}
					// Reopens usercon. If this fails too, the next attempt meets the same error
					// and counts against the four tries.
					this.initUserdb();
				}
			} catch (Exception ex) {
				logger.error("error:", ex);
				// Errors that are not SQL errors, such as a failed number parse while binding, are
				// retried without reconnecting.
				continue;
			}
		}

		// nblist stays null when every attempt failed or the code was unknown, and it is empty
		// when the procedure returned no rows; both cases return false.
		if ((nblist != null) && (nblist.size() != 0)) {
			// With sending turned off the rows are dropped, yet the method still returns true.
			if (this.isSendToChannel) {
				for (int j = 0; j < nblist.size(); j++) {
					NtBaseAlarm NT_PERSON = (NtBaseAlarm) nblist.get(j);
					if (NT_PERSON != null) {
						// Rows without an ALARM_ID are skipped and logged, and they do not change
						// the return value.
						if (NT_PERSON.getALARM_ID() != null) {
							sendNtBaseAlarmToEventChannel(NT_PERSON);// 结构化数据发送到CORBA
						} else {
							logger
									.warn("NtBaseAlarm 's AlARM_ID is null,needn't send to Event Channel!");
						}
					} else {
						logger
								.info("NtBaseAlarm is null,needn't send to Event Channel!");
					}
				}
				if (nblist.size() < 1) {
					logger
							.info(" the size of NtBaseAlarm List is 0,nendn't send to Event Channel!");
				}
			}
		} else {
			logger.warn("NtBaseAlarm List is null .");
			return false;
		}
		// 内存管理应用
		nblist.clear();
		nblist = null;
		return true;
	}

	/***************************************************************************
	 * 类似usercon 打开业务数据库,返回是否成功
	 * 
	 * @return boolean
	 */
	public boolean initUserdb() {
		// When encryption is enabled, DataKeeper rewrites config.xml first. The in-memory config
		// is reloaded only if that update reports true, so the properties read below come from the
		// rewritten file; a reload IOException is printed to the error stream.
		if (Agent.xmlp.getProperty("/encrypt/enable") != null
				&& "true"
						.equals(Agent.xmlp
								.getProperty("/encrypt/enable"))) {
			DataKeeper keeper = new DataKeeper();
			keeper.init();
			if (keeper.updateConfigFile("config.xml")) {
				try {
					Agent.xmlp.reload();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Becomes true only after getConnection returns; every failure path below leaves it false
		// and records the exception only in the log.
		boolean conflag = false;

		try {
			// 关闭已打开的数据库连接
			if (this.usercon != null) {
				// The old connection is closed first, so a reconnect from dealAlarmObj does not
				// leave it open; close errors are ignored because the field is replaced anyway.
				try {
					this.usercon.close();
				} catch (Exception ex) {
				}
			}
			String driver = Agent.xmlp
					.getProperty("/Database/User/db_driver");
			String url = Agent.xmlp
					.getProperty("/Database/User/db_url");
			String user = Agent.xmlp
					.getProperty("/Database/User/username");
			String password = Agent.xmlp
					.getProperty("/Database/User/password");
			// dbCharset is refreshed on every reconnect, so convertStr picks up a changed charset
			// after initUserdb runs.
			this.dbCharset = Agent.xmlp.getProperty("/Database/User/charset");

			// The password is never logged; only the driver, url, user and charset are written
			// out.
			logger.info("database driver :" + driver);
			logger.info("database url :" + url);
			logger.info("database user/password :" + user + "/******");
			logger.info("database charset:" + dbCharset);

			// 获得数据库存储过程的超时时间
			try {
				// Both timeouts fall back on any parse failure. That includes a missing property,
				// because Integer.parseInt(null) throws NumberFormatException. The fallbacks are
				// 30 seconds for the call timeout and 60 for the maximum.
				this.accessDBTimeout = Integer.parseInt(Agent.xmlp
						.getProperty("/Database/User/accessDBTimeout"));
			} catch (Exception e) {
				logger.error(
						"Get Property /Database/User/accessDBTimeout Exception",
						e);
				this.accessDBTimeout = 30;
			}
			
			// 获得数据库存储过程的最大超时时间
			try {
				this.maxAccessDBTimeout = Integer.parseInt(Agent.xmlp
						.getProperty("/Database/User/maxAccessDBTimeout"));
			} catch (Exception e) {
				logger.error(
						"Get Property /Database/User/accessDBTimeout Exception",
						e);
				this.maxAccessDBTimeout = 60;
			}

			// Loads the JDBC driver class by name; a missing class lands in the
			// ClassNotFoundException branch and the method returns false.
			Class.forName(Agent.xmlp.getProperty("/Database/User/db_driver"));

			// 如果启用加密，先解密密码
			if (Agent.xmlp.getProperty("/encrypt/enable") != null
					&& "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
				// With encryption on, the stored password is decrypted with DesModel before
				// connecting; otherwise it is passed as read.
				this.usercon = DriverManager.getConnection(Agent.xmlp
						.getProperty("/Database/User/db_url"),
						Agent.xmlp.getProperty("/Database/User/username"),
						DesModel.decrypt(Agent.xmlp.getProperty("/Database/User/password"),
								"<DES_KEY>"));
			} else {
				this.usercon = DriverManager.getConnection(Agent.xmlp
						.getProperty("/Database/User/db_url"),
						Agent.xmlp.getProperty("/Database/User/username"),
						Agent.xmlp.getProperty("/Database/User/password"));
			}

			logger.info("database connect success");
			conflag = true;

		} catch (SQLException se) {
			logger.error("init usercon database fail:", se);
		} catch (ClassNotFoundException cne) {
			logger.error("init usercon database ClassNotFoundException :", cne);
		} catch (Exception e) {
			logger.error("init usercon database Exception :", e);
		}
		return conflag;
	}

	/**
	 * Executes the already bound call and walks every result it produces, turning each row of each
	 * result set into an NtBaseAlarm. Rows whose conversion throws are logged and skipped, so the
	 * list can be shorter than the row count. Callers read out parameter 1 only afterwards, since
	 * JDBC expects all results to be consumed before out parameters are read.
	 */
	public List getNtBaseAlarms(CallableStatement cstmt) throws SQLException {
		List nbList = new LinkedList();
		boolean hasRecord = false;
		ResultSet rs = null;
		// 获取存储过程返回值
		boolean bresult = cstmt.execute();
		// irow starts at 0 rather than -1, so the loop does not stop after the first result set
		// before the update count has been checked.
		int irow = 0;
		do {
			if (bresult) {
				rs = cstmt.getResultSet();
				if (rs != null) {
					while (rs.next()) {
						hasRecord = true;
						NtBaseAlarm nb = null;
						try {
							// NtBaseAlarm reads its fields from the current row of rs.
							nb = new NtBaseAlarm(rs);// 将记录集转换为结构化事件
							nbList.add(nb);
						} catch (Exception ex) {
							logger.error("contruct NtBaseAlarm:", ex);
						}
					}// while
					try {
						// Each result set is closed before moving on; getMoreResults would also
						// close it, and close errors are ignored.
						rs.close();
					} catch (SQLException ex1) {
					}
				}
			} else {
				irow = cstmt.getUpdateCount();
			}
			// The loop ends only when there is no further result set and the last update count
			// read is -1, the JDBC sign that every result is consumed. For example, with one
			// result set and nothing else, pass 1 reads the rows with irow still 0, and pass 2
			// reads an update count of -1 and stops.
			bresult = cstmt.getMoreResults();
		} while ((bresult == true) || (irow != -1));
		return nbList;
	}

	/**
	 * 发生无主告警的时候，告警服务端记录故障信息
	 * 
	 * @param alarmObj
	 * @return
	 * @throws Exception
	 */
	List addRemoteCommonAlarm(AlarmObj alarmObj) throws Exception {
		// Returns an empty list without touching the database when the alarm or its NMAlarm is
		// null. Otherwise it binds parameters 2 to 97 of SP_AddRemoteCommonAlarm from the
		// attribute table and from the alarm's own fields, and returns the rows the procedure
		// yields.
		List list = new LinkedList();
		if ((alarmObj != null) && (alarmObj.getNmalarm() != null)) {
			NMAlarm alarm = alarmObj.getNmalarm();
			Hashtable table = alarm.getMonitoredAttributes().getAttributes();

			int aspectManageType = 0;
			int aspectManageSubType = 0;
			int bandwidth = 0;
			String timeSlot = null;
			String ext_a = null;
			String ext_b = null;
			String ext_c = null;
			String additionalText = null;
			String newSpecificProblems = null;
			String otherInfo = null;
			int otherBeginPos = 0;

			// The text after the first @#~BEGIN marker is tag-delimited extra data, and the part
			// before it is the description bound as parameter 45. Without the marker, the whole
			// text is the description and the extra data is empty. For example, "Link
			// down@#~BEGIN@#BWA2@#BWZ" splits into "Link down" and "@#BWA2@#BWZ".
			otherBeginPos = alarm.getSpecificProblems().indexOf(
					"@#~BEGIN");
			if (otherBeginPos > -1) {
				otherInfo = alarm.getSpecificProblems().substring(
						otherBeginPos
								+ "@#~BEGIN".length());
				newSpecificProblems = alarm.getSpecificProblems().substring(0,
						otherBeginPos);
			} else {
				newSpecificProblems = alarm.getSpecificProblems();
				otherInfo = "";
			}

			try {
				// Each numeric tag value falls back to -1 when the tag value cannot be parsed as
				// an int.
				aspectManageType = Integer.parseInt(UserAlarmDeal
						.getValueByTag("@#MNETA",
								"@#MNETZ", otherInfo));
			} catch (Exception e) {
				aspectManageType = -1;
			}

			try {
				aspectManageSubType = Integer.parseInt(UserAlarmDeal
						.getValueByTag("@#MSNETA",
								"@#MSNETZ", otherInfo));
			} catch (Exception e) {
				aspectManageSubType = -1;
			}

			try {
				bandwidth = Integer.parseInt(UserAlarmDeal.getValueByTag(
						"@#BWA", "@#BWZ",
						otherInfo));
			} catch (Exception e) {
				bandwidth = -1;
			}

			timeSlot = UserAlarmDeal.getValueByTag("@#TSA",
					"@#TSZ", otherInfo);

			ext_a = UserAlarmDeal.getValueByTag("@#EXTAA",
					"@#EXTAZ", otherInfo);

			// ext_b and ext_c fall back to an empty string if the tag lookup throws.
			try {
				ext_b = UserAlarmDeal.getValueByTag("@#EXTBA",
						"@#EXTBZ", otherInfo);
			} catch (Exception e) {
				ext_b = "";
			}
			try {
				ext_c = UserAlarmDeal.getValueByTag("@#EXTCA",
						"@#EXTCZ", otherInfo);
			} catch (Exception e) {
				ext_c = "";
			}
			additionalText = UserAlarmDeal.getValueByTag("@#ADDTA",
					"@#ADDTZ", otherInfo);

			// The statement is closed in the finally block whether binding or execution fails, so
			// a retry in dealAlarmObj prepares a fresh one.
			CallableStatement cstmt = usercon
					.prepareCall(AddRemoteCommonAlarmSql);
			try {
			cstmt.setQueryTimeout(accessDBTimeout);
			// Index 1 is the procedure's return value, from the leading ? in the call escape; it
			// is registered as an out parameter and read after the results.
			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
			// 多域ID
			if (table.get("TN_DOMAIN_ID") != null
					&& !table.get("TN_DOMAIN_ID").equals("")) {
				// Numeric attributes follow one rule throughout: a null or empty string binds SQL
				// NULL, and anything else is parsed. A non-numeric value therefore throws
				// NumberFormatException and fails this attempt.
				cstmt.setLong(2, Long.parseLong(table.get("TN_DOMAIN_ID").toString()));
			} else {
				cstmt.setNull(2, java.sql.Types.INTEGER);
			}
			// 电路ID
			if (table.get("CIRCUIT_ID") != null
					&& !table.get("CIRCUIT_ID").equals("")) {
				cstmt.setLong(3, Long.parseLong(table.get("CIRCUIT_ID").toString()));
			} else {
				cstmt.setNull(3, java.sql.Types.INTEGER);
			}
			// 电路名称
			if (table.get("CIRCUIT_NAME") != null) {
				// String attributes bind null only when absent; present values, even empty ones,
				// pass through convertStr into the database charset. A few, such as NE_EQ_ID,
				// ROOM_NAME and MOI_ID, are bound without conversion.
				cstmt.setString(4, convertStr(table.get(
						"CIRCUIT_NAME").toString()));
			} else {
				cstmt.setString(4, null);
			}
			// 保护电路ID
			if (table.get("PROT_CIRCUIT_ID") != null
					&& !table.get("PROT_CIRCUIT_ID").equals("")) {
				cstmt.setLong(5, Long.parseLong(table.get("PROT_CIRCUIT_ID").toString()));
			} else {
				cstmt.setNull(5, java.sql.Types.INTEGER);
			}
			// 保护电路名称
			if (table.get("PROT_CIRCUIT_NAME") != null) {
				cstmt.setString(6, convertStr(table.get(
						"PROT_CIRCUIT_NAME").toString()));
			} else {
				cstmt.setString(6, null);
			}
			// 电路级别
			if (table.get("CIRCUIT_LEVEL") != null
					&& !table.get("CIRCUIT_LEVEL").equals("")) {
				cstmt.setInt(7, Integer.parseInt(table.get("CIRCUIT_LEVEL").toString()));
			} else {
				cstmt.setNull(7, java.sql.Types.INTEGER);
			}
			// 电路电路带宽
			if (table.get("CIRCUIT_BANDWIDTH") != null
					&& !table.get("CIRCUIT_BANDWIDTH").equals("")) {
				cstmt.setInt(8, Integer.parseInt(table.get("CIRCUIT_BANDWIDTH")
						.toString()));
			} else {
				cstmt.setNull(8, java.sql.Types.INTEGER);
			}
			// A端客户SN
			if (table.get("CLIENT_SN") != null) {
				cstmt.setString(9, convertStr(table.get("CLIENT_SN")
						.toString()));
			} else {
				cstmt.setString(9, null);
			}
			// A端客户ID
			if (table.get("CLIENT_ID") != null
					&& !table.get("CLIENT_ID").equals("")) {
				cstmt.setInt(10, Integer.parseInt(table.get("CLIENT_ID")
						.toString()));
			} else {
				cstmt.setNull(10, java.sql.Types.INTEGER);
			}

			// A端客户级别
			if (table.get("CLIENT_LEVEL") != null
					&& !table.get("CLIENT_LEVEL").equals("")) {
				cstmt.setInt(11, Integer.parseInt(table.get("CLIENT_LEVEL").toString()));
			} else {
				cstmt.setNull(11, java.sql.Types.INTEGER);
			}

			// A段客户名称
			if (table.get("CLIENT_NAME") != null) {
				cstmt.setString(12, convertStr(table.get("CLIENT_NAME")
						.toString()));
			} else {
				cstmt.setString(12, null);
			}
			// Z端客户ID
			if (table.get("END_CLIENT_ID") != null
					&& !table.get("END_CLIENT_ID").equals("")) {
				cstmt.setLong(13, Long.parseLong(table.get(
						"END_CLIENT_ID").toString()));
			} else {
				cstmt.setNull(13, java.sql.Types.NUMERIC);
			}
			// Z端客户SN
			if (table.get("END_CLIENT_SN") != null) {
				cstmt.setString(14, convertStr(table.get("END_CLIENT_SN")
						.toString()));
			} else {
				cstmt.setString(14, null);
			}
			// Z端客户级别
			if (table.get("END_CLIENT_LEVEL") != null
					&& !table.get("END_CLIENT_LEVEL").equals("")) {
				cstmt.setInt(15, Integer.parseInt(table.get("END_CLIENT_LEVEL")
						.toString()));
			} else {
				cstmt.setNull(15, java.sql.Types.INTEGER);
			}
			// Z端名称
			if (table.get("END_CLIENT_NAME") != null) {
				cstmt.setString(16, convertStr(table.get("END_CLIENT_NAME")
						.toString()));
			} else {
				cstmt.setString(16, null);
			}
			// 升级前客户ID
			if (table.get("UP_ST_CLIENT_ID") != null
					&& !table.get("UP_ST_CLIENT_ID").equals("")) {
				cstmt.setLong(17, Long.parseLong(table.get(
						"UP_ST_CLIENT_ID").toString()));
			} else {
				cstmt.setNull(17, java.sql.Types.NUMERIC);
			}
			// 升级前erp客户ID
			if (table.get("UP_END_CLIENT_ID") != null
					&& !table.get("UP_END_CLIENT_ID").equals("")) {
				// Some identifiers are bound as BigDecimal, which keeps digits beyond the long
				// range; the text must still parse as a BigDecimal.
				cstmt.setBigDecimal(18, new BigDecimal(table.get("UP_END_CLIENT_ID").toString()));
			} else {
				cstmt.setNull(18, java.sql.Types.NUMERIC);
			}
			// 专业类型
			if (table.get("ASPECT_TYPE") != null
					&& !table.get("ASPECT_TYPE").equals("")) {
				cstmt.setInt(19, Integer.parseInt(table.get("ASPECT_TYPE")
						.toString()));
			} else {
				cstmt.setNull(19, java.sql.Types.INTEGER);
			}
			// AlarmSource
			cstmt.setInt(20, alarm.getEventType().getType());
			// 告警类型
			if (table.get("ALARM_TYPE") != null
					&& !table.get("ALARM_TYPE").equals("")) {
				cstmt.setInt(21, Integer.parseInt(table.get("ALARM_TYPE").toString()));
			} else {
				cstmt.setNull(21, java.sql.Types.INTEGER);
			}
			// Parameters 20, 22 and 24 come from the NMAlarm itself rather than the table.
			// Parameter 20 needs a non-null event type here, unlike the clear and confirm
			// wrappers, which bind 0 when it is null. OBJECT_ID, bound next, is required, because
			// a missing entry makes toString throw.
			cstmt.setInt(22, alarm.getMocid());
			// 对象ID
			cstmt.setString(23, table.get("OBJECT_ID").toString());
			// 被管对象
			cstmt.setString(24, convertStr(alarm.getManageredObjectInstance()
					.toString()));
			// 虚拟对象名称
			if (table.get("VD_OBJECT_NAME") != null) {
				cstmt.setString(25, convertStr(table.get("VD_OBJECT_NAME")
						.toString()));
			} else {
				cstmt.setString(25, null);
			}
			// 网元带宽权重
			if (table.get("BANDWIDTH_ID") != null
					&& !table.get("BANDWIDTH_ID").equals("")) {
				cstmt.setInt(26, Integer.parseInt(table.get("BANDWIDTH_ID")
						.toString()));
			} else {
				cstmt.setNull(26, java.sql.Types.INTEGER);
			}

			// 网元设备Sn
			if (table.get("NE_EQ_ID") != null) {
				cstmt.setString(27, table.get("NE_EQ_ID").toString());
			} else {
				cstmt.setString(27, null);
			}
			// 网元名称
			if (table.get("NE_EQ_NAME") != null) {
				cstmt.setString(28, convertStr(table.get("NE_EQ_NAME")
						.toString()));
			} else {
				cstmt.setString(28, null);
			}
			// 网元名字
			if (table.get("VD_NE_EQ_NAME") != null) {
				cstmt.setString(29, convertStr(table.get(
						"VD_NE_EQ_NAME").toString()));
			} else {
				cstmt.setString(29, null);
			}
			// 网管ID
			if (table.get("EMS_ID") != null
					&& !table.get("EMS_ID").equals("")) {
				// EMS_ID treats an empty string as null, as the numeric fields do, but it is bound
				// as text without charset conversion. Parameters 31 and 32 that follow both
				// receive the NMS name.
				cstmt.setString(30, table.get("EMS_ID").toString());
			} else {
				cstmt.setString(30, null);
			}
			// 网管名称
			cstmt.setString(31, convertStr(alarm.getNmsname()));
			// 告警源
			cstmt.setString(32, convertStr(alarm.getNmsname()));

			// Agent名称
			cstmt.setString(33, convertStr(agentName));
			// 行政区域ID
			if (table.get("REGION_ID") != null
					&& !table.get("REGION_ID").equals("")) {
				cstmt.setBigDecimal(34, new BigDecimal(table.get("REGION_ID").toString()));
			} else {
				cstmt.setNull(34, java.sql.Types.NUMERIC);
			}
			// 行政区域名称
			if (table.get("REGION_NAME") != null) {
				cstmt.setString(35, convertStr(table.get("REGION_NAME")
						.toString()));
			} else {
				cstmt.setString(35, null);
			}
			// 局站ID
			if (table.get("BUILDING_ID") != null
					&& !table.get("BUILDING_ID").equals("")) {
				cstmt.setBigDecimal(36, new BigDecimal(table.get("BUILDING_ID").toString()));
			} else {
				cstmt.setNull(36, java.sql.Types.NUMERIC);
			}
			// 局站名称
			if (table.get("BUILDING_NAME") != null) {
				cstmt.setString(37, convertStr(table.get("BUILDING_NAME")
						.toString()));
			} else {
				cstmt.setString(37, null);
			}
			// 机房ID
			if (table.get("ROOM_ID") != null
					&& !table.get("ROOM_ID").equals("")) {
				cstmt.setBigDecimal(38, new BigDecimal(table.get("ROOM_ID").toString()));
			} else {
				cstmt.setNull(38, java.sql.Types.NUMERIC);
			}
			// 机房名称
			if (table.get("ROOM_NAME") != null) {
				cstmt.setString(39, table.get("ROOM_NAME")
						.toString());
			} else {
				cstmt.setString(39, null);
			}
			// 发生时间
			cstmt.setString(40, parserDate(alarm.getEventTime()));
			// Parameters 40 and 41 both receive the event time formatted as yyyy-MM-dd HH:mm:ss.
			cstmt
					.setString(41, parserDate(alarm.getEventTime()));
			// Parameter 42 is the time of this call, so each retry binds a later stamp.
			cstmt.setString(42, parserDate(new java.util.Date()));
			// Parameter 43 is always SQL NULL.
			cstmt.setNull(43, java.sql.Types.DATE);

			// 告警级别
			cstmt.setInt(44, alarm.getPerceivedSeverity().getSeverity());
			// 告警描述
			cstmt.setString(45, convertStr(newSpecificProblems));
			// 故障子类型ID
			if (table.get("SYS_PROB_CAUSE_ID") != null
					&& !table.get("SYS_PROB_CAUSE_ID").equals("")) {
				cstmt.setInt(46, Integer.parseInt(table.get("SYS_PROB_CAUSE_ID")
						.toString()));
			} else {
				cstmt.setNull(46, java.sql.Types.INTEGER);
			}
			// 故障子类型
			if (table.get("SYS_PROB_CAUSE") != null) {
				cstmt.setString(47, convertStr(table.get("SYS_PROB_CAUSE")
						.toString()));
			} else {
				cstmt.setString(47, null);
			}
			// 详细描述
			if (table.get("DETAIL_CAUSE") != null) {
				cstmt.setString(48, convertStr(table.get("DETAIL_CAUSE")
						.toString()));
			} else {
				cstmt.setString(48, null);
			}
			// 其他信息
			if (table.get("ADD_INFO") != null) {
				cstmt.setString(49, convertStr(table.get("ADD_INFO").toString()));
			} else {
				cstmt.setString(49, null);
			}
			// 是否同步
			if (table.get("SYNC_FLAG") != null
					&& !table.get("SYNC_FLAG").equals("")) {
				cstmt.setShort(50, Short.parseShort(table.get("SYNC_FLAG")
						.toString()));
			} else {
				cstmt.setNull(50, java.sql.Types.SMALLINT);
			}
			// 采集来源
			if (table.get("DATA_SRC") != null
					&& !table.get("DATA_SRC").equals("")) {
				cstmt.setShort(51, Short.parseShort(table.get("DATA_SRC")
						.toString()));
			} else {
				cstmt.setNull(51, java.sql.Types.SMALLINT);
			}
			// 备注
			if (table.get("REMARK") != null) {
				cstmt.setString(52, convertStr(table.get("REMARK")
						.toString()));
			} else {
				cstmt.setString(52, null);
			}
			// 确认标志
			if (table.get("COMFIRM_FLAG") != null
					&& !table.get("COMFIRM_FLAG").equals("")) {
				cstmt.setShort(53, Short.parseShort(table.get("COMFIRM_FLAG")
						.toString()));
			} else {
				cstmt.setNull(53, java.sql.Types.SMALLINT);
			}
			// 确认人ID
			if (table.get("COMFIRMER") != null
					&& !table.get("COMFIRMER").equals("")) {
				cstmt.setBigDecimal(54, new BigDecimal(table.get("COMFIRMER").toString()));
			} else {
				cstmt.setNull(54, java.sql.Types.NUMERIC);
			}
			// 添加确认时间
			if (table.get("COMFIRM_TIME") != null
					&& !table.get("COMFIRM_TIME").equals("")) {
				// COMFIRM_TIME is printed to standard output and then cast to Date, so it must
				// hold a java.util.Date; a String value throws ClassCastException and fails this
				// attempt.
				System.out.println("COMFIRM_TIME:"
						+ table.get("COMFIRM_TIME").toString());
				cstmt.setString(55, parserDate((Date) table.get("COMFIRM_TIME")));
			} else {
				cstmt.setString(55, null);
			}
			// 虚拟网管告警ID
			if (table.get("VD_ALARM_ID") != null) {
				cstmt.setString(56, table.get("VD_ALARM_ID").toString());
			} else {
				cstmt.setString(56, null);
			}
			// 设备信号动态信息表触发事件编号
			if (table.get("EVENT_ID") != null
					&& !table.get("EVENT_ID").equals("")) {
				cstmt.setBigDecimal(57, new BigDecimal(table.get("EVENT_ID").toString()));
			} else {
				cstmt.setNull(57, java.sql.Types.NUMERIC);
			}

			// 存在自动修复方案
			if (table.get("EXIST_SCHEME") != null
					&& !table.get("EXIST_SCHEME").equals("")) {
				cstmt
						.setShort(58, Short.parseShort(table.get("EXIST_SCHEME").toString()));
			} else {
				cstmt.setNull(58, java.sql.Types.SMALLINT);
			}
			// 预设故障中断时间
			if (table.get("FAULT_BREAK") != null
					&& !table.get("FAULT_BREAK").equals("")) {
				// Time attributes are normalised by parserDate and bound as strings. parserDate
				// returns null for a value it cannot parse, and that null is then passed to
				// setString.
				cstmt.setString(59, parserDate(table.get("FAULT_BREAK")));
			} else {
				cstmt.setNull(59, java.sql.Types.DATE);
			}
			// 预设故障修复数量
			if (table.get("FAULT_NUM") != null
					&& !table.get("FAULT_NUM").equals("")) {
				cstmt.setInt(60, Integer.parseInt(table.get("FAULT_NUM").toString()));
			} else {
				cstmt.setNull(60, java.sql.Types.INTEGER);
			}
			// 故障处置单ID
			if (table.get("FAULT_BILL_CODE") != null) {
				cstmt.setString(61, table.get("FAULT_BILL_CODE")
						.toString());
			} else {
				cstmt.setString(61, null);
			}
			// 主键ID
			cstmt.setLong(62, Long.parseLong(table.get("PC_ID").toString()));
			// 告警数量
			if (table.get("ALARM_COUNT") != null
					&& !table.get("ALARM_COUNT").equals("")) {
				// PC_ID, just above, is required and must parse as a long. A missing ALARM_COUNT,
				// FAULT_BILL_STAT or COMPRESS_COUNT binds 4 instead of null, while SUBMIT_COUNT
				// below binds NULL.
				cstmt.setInt(63, Integer.parseInt(table.get("ALARM_COUNT").toString()));
			} else {
				cstmt.setInt(63, 4);
			}
			// 网元类型
			cstmt.setInt(64, alarm.getNeType());

			// 故障处理单状态
			if (table.get("FAULT_BILL_STAT") != null
					&& !table.get("FAULT_BILL_STAT").equals("")) {
				cstmt.setInt(65, Integer.parseInt(table.get("FAULT_BILL_STAT").toString()));
			} else {
				cstmt.setInt(65, 4);
			}

			// 相同告警收敛条数
			if (table.get("COMPRESS_COUNT") != null
					&& !table.get("COMPRESS_COUNT").equals("")) {
				cstmt.setInt(66, Integer.parseInt(table.get("COMPRESS_COUNT")
						.toString()));
			} else {
				cstmt.setInt(66, 4);
			}
			// 提交故障单次数
			if (table.get("SUBMIT_COUNT") != null
					&& !table.get("SUBMIT_COUNT").equals("")) {
				cstmt.setInt(67, Integer.parseInt(table.get("SUBMIT_COUNT").toString()));
			} else {
				cstmt.setNull(67, java.sql.Types.INTEGER);
			}
			// 自动确认规则ID
			if (table.get("CONFIRM_RULE_ID") != null
					&& !table.get("CONFIRM_RULE_ID").equals(
							"")) {
				cstmt.setBigDecimal(68, new BigDecimal(table.get("CONFIRM_RULE_ID").toString()));
			} else {
				cstmt.setNull(68, java.sql.Types.NUMERIC);
			}
			// 预设根因告警标志
			if (table.get("ROOT_PARA") != null
					&& !table.get("ROOT_PARA").equals("")) {
				cstmt.setShort(69, Short.parseShort(table.get("ROOT_PARA").toString()));
			} else {
				cstmt.setNull(69, java.sql.Types.SMALLINT);
			}
			// 原始告警级别
			if (table.get("INIT_ALARM_LEVEL") != null
					&& !table.get("INIT_ALARM_LEVEL").equals("")) {
				cstmt.setInt(70, Integer.parseInt(table.get("INIT_ALARM_LEVEL").toString()));
			} else {
				cstmt.setNull(70, java.sql.Types.INTEGER);
			}
			// 级别升级规则ID
			if (table.get("UPGRADE_RULE_ID") != null
					&& !table.get("UPGRADE_RULE_ID").equals("")) {
				cstmt.setBigDecimal(71, new BigDecimal(table.get("UPGRADE_RULE_ID").toString()));
			} else {
				cstmt.setNull(71, java.sql.Types.NUMERIC);
			}
			// 级别升级时间
			if (table.get("UPGRADE_TIME") != null
					&& !table.get("UPGRADE_TIME").equals("")) {
				cstmt.setString(72, parserDate(table.get("UPGRADE_TIME")));
			} else {
				cstmt.setNull(72, java.sql.Types.DATE);
			}
			// 故障清除标志
			if (table.get("FAULT_CLEAN_FLAG") != null
					&& !table.get("FAULT_CLEAN_FLAG").equals("")) {
				cstmt.setShort(73, Short.parseShort(table.get("FAULT_CLEAN_FLAG")
						.toString()));
			} else {
				cstmt.setNull(73, java.sql.Types.SMALLINT);
			}
			// 自动根因分析时间
			if (table.get("ROOT_ANALYSE_TIME") != null
					&& !table.get("ROOT_ANALYSE_TIME").equals("")) {
				cstmt.setString(74, parserDate(table.get("ROOT_ANALYSE_TIME")));
			} else {
				cstmt.setNull(74, java.sql.Types.DATE);
			}
			// 告警最后更新时间
			if (table.get("LAST_UPDATE_TIME") != null
					&& !table.get("LAST_UPDATE_TIME").equals("")) {
				cstmt.setString(75, parserDate(table.get("LAST_UPDATE_TIME")));
			} else {
				cstmt.setNull(75, java.sql.Types.DATE);
			}
			// 扩展属性A
			if (table.get("EXT_A") != null) {
				cstmt.setString(76, convertStr(table.get("EXT_A").toString()));
			} else {
				cstmt.setString(76, null);
			}
			// 扩展属性B
			if (table.get("EXT_B") != null) {
				cstmt.setString(77, convertStr(table.get("EXT_B").toString()));
			} else {
				cstmt.setString(77, null);
			}
			// 扩展属性C
			if (table.get("EXT_C") != null) {
				cstmt.setString(78, convertStr(table.get("EXT_C").toString()));
			} else {
				cstmt.setString(78, null);
			}
			// 时隙
			if (table.get("TIMESLOT") != null) {
				cstmt.setString(79, table.get("TIMESLOT").toString());
			} else {
				cstmt.setString(79, null);
			}
			// 电路的专业类型
			if (table.get("ASPECT_MANAGE_TYPE") != null
					&& !table.get("ASPECT_MANAGE_TYPE").equals("")) {
				cstmt.setInt(80, Integer.parseInt(table.get("ASPECT_MANAGE_TYPE").toString()));
			} else {
				cstmt.setNull(80, java.sql.Types.INTEGER);
			}
			// 业务的专业类型
			if (table.get("ASPECT_MANAGE_SUBTYPE") != null
					&& !table.get("ASPECT_MANAGE_SUBTYPE")
							.equals("")) {
				cstmt.setInt(81,Integer.parseInt(table.get("ASPECT_MANAGE_SUBTYPE").toString()));
			} else {
				cstmt.setNull(81, java.sql.Types.INTEGER);
			}
			// 系统ID
			if (table.get("SYSTEM_ID") != null
					&& !table.get("SYSTEM_ID").equals("")) {
				cstmt.setBigDecimal(82, new BigDecimal(table.get("SYSTEM_ID").toString()));
			} else {
				cstmt.setNull(82, java.sql.Types.NUMERIC);
			}
			// 系统名称
			if (table.get("SYSTEM_NAME") != null) {
				cstmt.setString(83, convertStr(table.get("SYSTEM_NAME")
						.toString()));
			} else {
				cstmt.setString(83, null);
			}
			// 骨干传输ID
			if (table.get("BACKBONE_ID") != null
					&& !table.get("BACKBONE_ID").equals("")) {
				cstmt.setBigDecimal(84, new BigDecimal(table.get("BACKBONE_ID").toString()));
			} else {
				cstmt.setNull(84, java.sql.Types.NUMERIC);
			}
			// 骨干传输名称
			if (table.get("BACKBONE_NAME") != null) {
				cstmt.setString(85, convertStr(table.get("BACKBONE_NAME")
						.toString()));
			} else {
				cstmt.setString(85, null);
			}
			// 确认人工号
			if (table.get("COMFIRMER_SN") != null) {
				cstmt.setString(86, convertStr(table.get("COMFIRMER_SN")
						.toString()));
			} else {
				cstmt.setString(86, null);
			}
			// 确认原因
			if (table.get("COMFIRM_CAUSE") != null) {
				cstmt.setString(87, convertStr(table.get("COMFIRM_CAUSE")
						.toString()));
			} else {
				cstmt.setString(87, null);
			}
			// 清除用户ID
			if (table.get("CLR_COMFIRMER") != null
					&& !table.get("CLR_COMFIRMER").equals("")) {
				cstmt.setBigDecimal(88, new BigDecimal(table.get("CLR_COMFIRMER").toString()));
			} else {
				cstmt.setNull(88, java.sql.Types.NUMERIC);
			}
			// 清除工号
			if (table.get("CLEAR_SN") != null) {
				cstmt.setString(89, convertStr(table.get("CLEAR_SN")
						.toString()));
			} else {
				cstmt.setString(89, null);
			}
			// 清除原因
			if (table.get("CLEAR_CAUSE") != null) {
				cstmt.setString(90, convertStr(table.get("CLEAR_CAUSE")
						.toString()));
			} else {
				cstmt.setString(90, null);
			}
			// 网元清除时间
			if (table.get("NE_CLEAR_TIME") != null
					&& !table.get("NE_CLEAR_TIME").equals("")) {
				cstmt.setString(91, parserDate(table.get("NE_CLEAR_TIME")));
			} else {
				cstmt.setNull(91, java.sql.Types.DATE);
			}
			// 网管清除时间
			if (table.get("EMS_CLEAR_TIME") != null
					&& !table.get("EMS_CLEAR_TIME").equals("")) {
				cstmt.setString(92, parserDate(table.get("EMS_CLEAR_TIME")));
			} else {
				cstmt.setNull(92, java.sql.Types.DATE);
			}
			// 采集器清除时间
			if (table.get("COLLECTOR_CLEAR_TIME") != null
					&& !table.get("COLLECTOR_CLEAR_TIME")
							.equals("")) {
				cstmt.setString(93, parserDate(table.get("COLLECTOR_CLEAR_TIME")));
			} else {
				cstmt.setNull(93, java.sql.Types.DATE);
			}
			// 系统清除时间
			if (table.get("SYS_CLEAR_TIME") != null
					&& !table.get("SYS_CLEAR_TIME").equals("")) {
				cstmt.setString(94, parserDate(table.get("SYS_CLEAR_TIME")));
			} else {
				cstmt.setNull(94, java.sql.Types.DATE);
			}
			// 告警屏蔽
			if (table.get("MASK_FLAG") != null
					&& !table.get("MASK_FLAG").equals("")) {
				cstmt.setShort(95, Short.parseShort(table.get("MASK_FLAG").toString()));
			} else {
				cstmt.setNull(95, java.sql.Types.SMALLINT);
			}
			// 综合告警编号
			if (table.get("MOI_ID") != null) {
				cstmt.setString(96, table.get("MOI_ID").toString());
			} else {
				cstmt.setString(96, null);
			}
			// 综合告警名称
			if (table.get("MOI_NAME") != null) {
				cstmt.setString(97, convertStr(table.get("MOI_NAME").toString()));
			} else {
				cstmt.setString(97, null);
			}

			// Logs the domain and key before the call, so a failed execution can be matched to its
			// alarm.
			logger.info("begin call AddRemoteCommonAlarm, TN_DOMAIN_ID:"
					+ table.get("TN_DOMAIN_ID") + ",PC_ID:"
					+ table.get("PC_ID"));
			// All result sets are consumed before out parameter 1 is read.
			list = this.getNtBaseAlarms(cstmt);
			// The integer return value is read as a string only for logging; it does not affect
			// the returned list.
			String rt1 = cstmt.getString(1);
			logger.info("end call AddRemoteCommonAlarm returnRS:" + rt1);
			} finally {
			if (cstmt != null) {
				// The close runs here even when a setter threw, so no statement is carried into a
				// retry.
				cstmt.close();
				cstmt = null;
			}
			}
		}
		return list;
	}

	/**
	 * Clears an alarm through SP_CleanBaseAlarm3 with the same bind, execute and close flow, using
	 * parameters 2 to 10. dealAlarmObj sends both codes 4 and 5 here without passing the code
	 * itself.
	 */
	public List cleanBaseAlarm3(AlarmObj alarmObj) throws Exception {
		List list = new LinkedList();
		if ((alarmObj != null) && (alarmObj.getNmalarm() != null)) {
			NMAlarm alarm = alarmObj.getNmalarm();
			Hashtable table = alarm.getMonitoredAttributes().getAttributes();

			CallableStatement cstmt = usercon
					.prepareCall(CleanBaseAlarm3Sql);
			try {
			cstmt.setQueryTimeout(accessDBTimeout);
			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
			// 主键ID
			cstmt.setLong(2, Long.parseLong(table.get("PC_ID").toString()));
			// 多域ID
			if (table.get("EXT_B") != null
					&& !table.get("EXT_B").equals("")) {
				// The domain id for this call comes from EXT_B, while the log line below prints
				// TN_DOMAIN_ID.
				cstmt.setLong(3, Long.parseLong(table.get("EXT_B")
						.toString()));
			} else {
				cstmt.setNull(3, java.sql.Types.INTEGER);
			}

			// 清除类型
			if (table.get("CLEAR_TYPE") != null
					&& !table.get("CLEAR_TYPE").equals("")) {
				cstmt.setInt(4, Integer.parseInt(table.get("CLEAR_TYPE")
						.toString()));
			} else {
				cstmt.setNull(4, java.sql.Types.INTEGER);
			}

			// 清除操作员ID
			if (table.get("CLR_COMFIRMER") != null
					&& !table.get("CLR_COMFIRMER").equals("")) {
				cstmt.setLong(5, Long.parseLong(table.get("CLR_COMFIRMER")
						.toString()));
			} else {
				cstmt.setNull(5, java.sql.Types.NUMERIC);
			}

			// 网元清除时间
			cstmt.setString(6, parserDate(table
					.get("NE_CLEAR_TIME")));
			// 网管清除时间
			cstmt.setString(7, parserDate(table
					.get("EMS_CLEAR_TIME")));
			// 采集器清除时间
			cstmt.setString(8, parserDate(
				new Date()));

			// AlarmSource
			if (null != alarm.getEventType()) {
				// A null event type binds 0 instead of throwing. Parameters 6 and 7 above pass
				// through parserDate without a null check, and it returns null for a missing
				// value; parameter 8 is always the current time.
				cstmt.setInt(9, alarm.getEventType().getType());
			} else {
				cstmt.setInt(9, 0);
			}
			if (table.get("REMARK") != null) {
				cstmt.setString(10, convertStr(table.get("REMARK").toString()));
			} else {
				cstmt.setString(10, null);
			}

			logger.info("begin call SP_CleanBaseAlarm3, TN_DOMAIN_ID:"
					+ table.get("TN_DOMAIN_ID") + ",PC_ID:"
					+ table.get("PC_ID"));
			// Rows returned by the clear procedure are what dealAlarmObj forwards to the channel.
			list = this.getNtBaseAlarms(cstmt);
			String rt1 = cstmt.getString(1);
			logger.info("end call SP_CleanBaseAlarm3 returnRS:" + rt1);
			} finally {
			if (cstmt != null) {
				cstmt.close();
				cstmt = null;
			}
			}
		}
		return list;
	}

	/**
	 * Updates a repeated alarm through SP_ModifyRepeatAlarm2 with the key, EXT_B as the domain,
	 * the PROB_CAUSE text and the compress count.
	 */
	public List modifyRepeatAlarm2(AlarmObj alarmObj) throws Exception {
		List list = new LinkedList();
		if ((alarmObj != null) && (alarmObj.getNmalarm() != null)) {
			NMAlarm alarm = alarmObj.getNmalarm();
			Hashtable table = alarm.getMonitoredAttributes().getAttributes();

			CallableStatement cstmt = usercon
					.prepareCall(modifyRepeatAlarm2);
			try {
			cstmt.setQueryTimeout(accessDBTimeout);
			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
			// 主键ID
			cstmt.setLong(2, Long.parseLong(table.get("PC_ID").toString()));
			// 多域ID
			if (table.get("EXT_B") != null
					&& !table.get("EXT_B").equals("")) {
				cstmt.setLong(3, Long.parseLong(table.get("EXT_B")
						.toString()));
			} else {
				cstmt.setNull(3, java.sql.Types.INTEGER);
			}
			// PROB_CAUSE is required. It is dereferenced both here and in the log line, so a
			// missing entry throws before the call runs.
			cstmt.setString(4, convertStr(table.get("PROB_CAUSE")
					.toString()));
			// 相同告警数量
			if (table.get("COMPRESS_COUNT") != null
					&& !table.get("COMPRESS_COUNT").equals("")) {
				cstmt.setInt(5, Integer.parseInt(table.get(
						"COMPRESS_COUNT").toString()));
			} else {
				// A missing count binds 1, unlike the add wrapper's default of 4.
				cstmt.setInt(5, 1);
			}

			logger.info("begin call SP_ModifyRepeatAlarm2, i_TN_DOMAIN_ID:"
					+ table.get("EXT_B") + ",PC_ID:"
					+ table.get("PC_ID") + ",PROB_CAUSE="
					+ table.get("PROB_CAUSE").toString()
					+ ",COMPRESS_COUNT="
					+ table.get("COMPRESS_COUNT"));
			list = this.getNtBaseAlarms(cstmt);
			String rt1 = cstmt.getString(1);
			logger.info("end call SP_ModifyRepeatAlarm2 returnRS:" + rt1);
			} finally {
			if (cstmt != null) {
				cstmt.close();
				cstmt = null;
			}
			}
		}
		return list;
	}

	/**
	 * Confirms an alarm through SP_ConfirmBaseAlarm2 with the same bind, execute and close flow as
	 * the other wrappers, using parameters 2 to 6.
	 */
	public List confirmBaseAlarm2(AlarmObj alarmObj) throws Exception {
		List list = new LinkedList();
		if ((alarmObj != null) && (alarmObj.getNmalarm() != null)) {
			NMAlarm alarm = alarmObj.getNmalarm();
			Hashtable table = alarm.getMonitoredAttributes().getAttributes();

			CallableStatement cstmt = usercon
					.prepareCall(ConfirmBaseAlarm2Sql);
			try {
			cstmt.setQueryTimeout(accessDBTimeout);
			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
			// 主键ID
			cstmt.setLong(2, Long.parseLong(table.get("PC_ID").toString()));
			// 多域ID
			if (table.get("EXT_B") != null
					&& !table.get("EXT_B").equals("")) {
				cstmt.setLong(3, Long.parseLong(table.get("EXT_B")
						.toString()));
			} else {
				// Here an absent EXT_B binds NULL typed as NUMERIC, whereas the clear and
				// repeat-update wrappers use INTEGER for the same slot.
				cstmt.setNull(3, java.sql.Types.NUMERIC);
			}
			// 确认操作员ID
			if (table.get("COMFIRMER") != null
					&& !table.get("COMFIRMER").equals("")) {
				cstmt.setLong(4, Long.parseLong(table.get("COMFIRMER")
						.toString()));
			} else {
				cstmt.setNull(4, java.sql.Types.NUMERIC);
			}
			// AlarmSource
			if (null != alarm.getEventType()) {
				// A null event type binds 0 instead of throwing.
				cstmt.setInt(5, alarm.getEventType().getType());
			} else {
				cstmt.setInt(5, 0);
			}
			// 备注
			if (table.get("REMARK") != null) {
				cstmt.setString(6, convertStr(table.get("REMARK").toString()));
			} else {
				cstmt.setString(6, null);
			}

			logger.info("begin call SP_ConfirmBaseAlarm2, TN_DOMAIN_ID:"
					+ table.get("TN_DOMAIN_ID") + ",PC_ID:"
					+ table.get("PC_ID"));
			list = this.getNtBaseAlarms(cstmt);
			String rt1 = cstmt.getString(1);

			logger.info("end call SP_ConfirmBaseAlarm2 returnRS:" + rt1);
			} finally {
			if (cstmt != null) {
				cstmt.close();
				cstmt = null;
			}
			}

		}
		return list;
	}

	/**
	 * 将告警以结构化事件发送到事件通道
	 * @param baseAlarm
	 */
	public void sendNtBaseAlarmToEventChannel(NtBaseAlarm baseAlarm) {
		// A null alarm is only logged. The method catches every exception and never throws, so a
		// push failure never changes the result of dealAlarmObj.
		if (baseAlarm == null) {
			logger.info("NtBaseAlarm is null!");
			return;
		}
		logger.info(baseAlarm.toString());
		try {
			// toStruct builds the event with the process ORB; a null result means nothing is
			// pushed.
			StructuredEvent baseAlarm_e = baseAlarm
					.toStruct(ORBComm.getORB());

			if (baseAlarm_e != null) {
				if (this.userSps != null) {
					this.userSps.push_structured_event(baseAlarm_e);// 结构化数据发送到CORBA
					// BufferedEvents.flush is called after each push, so this event is not left
					// waiting in the ORB buffer.
					BufferedEvents.flush();
					baseAlarm_e = null;

					logger.info("send baseAlarm=" + baseAlarm.getALARM_ID()
							+ " into visinotify success");
				} else {
					logger.info("userSps is null");
				}
			} else {
				logger.info("baseAlarm_e is null");
			}
		} catch (Disconnected dis) {
			try {
				// The exception message is turned into bytes with the platform default and
				// re-decoded as GB2312 for the log; if that charset were unsupported, only the
				// prefix is logged.
				this.logger.error(this.cosECDisconnect + ":"
						+ new String(dis.getMessage().getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e) {
				this.logger.error(this.cosECDisconnect);
			}
			logger.error("fail send to notifServer:" + baseAlarm.toString());
			logger.error("send baseAlarm=" + baseAlarm.getALARM_ID()
					+ " into visinotify fail:", dis);
		} catch (Exception e) {
			try {
				// String.valueOf turns a null message into the text "null" before the re-decoding.
				this.logger.error(this.cosECDisconnect + ":"
						+ new String(String.valueOf(e.getMessage()).getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e1) {
				this.logger.error(this.cosECDisconnect);
			}
			logger.error("fail send to notifServer:" + baseAlarm.toString());
			logger.error("send baseAlarm=" + baseAlarm.getALARM_ID()
					+ " into visinotify fail:", e);

		}

	}

	/***************************************************************************
	 * 转换为数据库字符集
	 * 
	 * @param str
	 * @return
	 */
	public String convertStr(String str) {
		// Encodes the text as GBK bytes and decodes those bytes as dbCharset; null input and an
		// unsupported charset name both return the input as is. With ISO-8859-1, for example, each
		// two-byte Chinese character becomes two one-byte characters, which the driver writes back
		// as the original two GBK bytes.
		String s = str;
		try {
			if (str != null) {
				s = new String(str.getBytes("GBK"), this.dbCharset);
			}
		} catch (java.io.UnsupportedEncodingException ex) {
		}

		return s;
	}

	/***************************************************************************
	 * 判断usercon是否关闭
	 * 
	 * @return
	 */
	public boolean connIsClose() {
		// Treats a missing connection, or an isClosed check that throws, as closed, so
		// dealAlarmObj reconnects in those cases.
		if (this.usercon == null) {
			return true;
		}
		try {
			return this.usercon.isClosed();
		} catch (SQLException ex) {
			return true;
		}
	}

	/**
	 * 格式化时间
	 * 
	 * @param obj
	 * @return
	 */
	public static String parserDate(Object obj) {
		// Returns yyyy-MM-dd HH:mm:ss text or null. Null gives null, a Date is formatted directly,
		// and any other value goes through toString.
		if (obj == null) {
			return null;
		}
		if (obj instanceof java.util.Date) {
			return MutiDomainAlarmDeal.sdf.format((Date) obj);
		}
		Date date = null;
		try {
			// The shared format parses only a leading prefix. Text that starts with a full
			// timestamp is therefore accepted and returned unchanged with any trailing part, so
			// fractional seconds are kept.
			date = sdf.parse(obj.toString());
			if (date != null) {
				return obj.toString();
			}
		} catch (Exception ex3) {
			date = null;
		}
		try {
			// Date.toString()的时间格式
			date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
					Locale.US).parse(obj.toString());
		} catch (Exception ex) {
			date = null;
		}
		if (date != null) {
			return MutiDomainAlarmDeal.sdf.format(date);
		}

		// Text that matches neither pattern, such as a date with no time part, yields null.
		return null;

	}

	/**
	 * Manual check of parserDate with four kinds of input: a timestamp with fractional seconds,
	 * returned unchanged; Date.toString text, reformatted; a date without a time, giving null; and
	 * a Date object, formatted.
	 */
	public static void main(String[] args) {
		MutiDomainAlarmDeal alarmDeal0 = new MutiDomainAlarmDeal();
		String s = "2007-09-28 16:27:18.92";
		System.out.println(MutiDomainAlarmDeal.parserDate(s));
		s = "Sat Sep 29 10:48:41 CST 2007";
		System.out.println(MutiDomainAlarmDeal.parserDate(s));
		s = "2007-03-04";
		System.out.println(MutiDomainAlarmDeal.parserDate(s));
		Date d = new java.util.Date();
		System.out.println(MutiDomainAlarmDeal.parserDate(d));
	}

}
