/*
 * Writes incoming alarms to a backend relational database and pushes the alarm rows the database
 * returns to an event channel as structured events. dealAlarmObj drives one UserAlarmObj through
 * up to three steps: an optional tAlarm insert (syncAlarm2DB), an optional tPc change chosen by PC
 * state (syncPc2DB), and a stored-procedure call chosen by PC state through acquireNtBaseAlarm.
 * getNtBaseAlarms turns that call's cursor rows into NtBaseAlarm objects for
 * sendNtBaseAlarmToEventChannel and, in multi-domain mode, for dealRemoteAlarm. Each step records
 * its success on the UserAlarmObj, so handing the same object back after a failure repeats only
 * the steps that failed. All database work goes through the single Connection usercon; methods
 * call initUserdb to reopen it whenever connIsClose reports it closed, and initUserdb starts a
 * static KeepUserConn thread that probes the connection at a configured interval.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.collect.StructPushSupplierMgr;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.common.NtBaseAlarm;
import com.talrivex.agent.monitor.wait.WaitMoiCon;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.agent.rule.RelateData;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.utility.Md5;
import com.talrivex.utility.corba.ORBComm;
import com.talrivex.utility.xml.XMLProperties;
import com.talrivex.waitmonitor.common.EventType;
import com.inprise.vbroker.orb.BufferedEvents;

import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;

import org.omg.CosEventComm.Disconnected;
import org.omg.CosNotification.StructuredEvent;
import org.slf4j.Logger;

/**
 * No method is synchronized, and every sync path reads and rewrites the shared fields usercon,
 * accessDBTimeout, haveSynAlarm and the retry counters, so two threads calling one instance at
 * once would overwrite each other's state.
 */
public class UserAlarmDeal {

	// 日志
	private static Logger logger = LogsMgr.ASD_LOG;

	// 告警写入失败日志
	private static Logger loger_failAlarm = LogsMgr.AER_LOG;

	/**
	 * Supplies the push supplier and the channel flag, both read once in the constructor. The
	 * one-argument constructor registers it with WaitMoiManager with a count of 1, and finalize
	 * registers it again with -1, so the two calls stay balanced.
	 */
	private NotifyManage notifManage;

	// 是否需要发布到channel
	private boolean isSendToChannel;

	// 是否需要写入告警
	private boolean isInsertAlarm;

	// 是否需要写入PC
	private boolean isInsertPc;

	// 数据库操作最大超时时间
	private int maxAccessDBTimeout;

	// 远程告警调用刷新存过时，后台没有此PC_ID时，按新增动作执行
	private boolean isNeedAddAfterRepeatNull;

	// 数据库字符集
	private String dbCharset;

	/**
	 * 清除告警不写表消息
	 */
	private boolean clearAlarmNotInsert = false;

	/**
	 * 构造函数
	 */
	public UserAlarmDeal() {

	}

	/**
	 * 构造函数
	 */
	public UserAlarmDeal(NotifyManage notif) {

		// Each flag below is enabled only by the text true in any letter case; a missing node or
		// any other text leaves the field false. By default, then, neither tAlarm nor tPc is
		// written, and dealAlarmObj marks those steps done without touching the database.
		String tmp = Agent.xmlp.getProperty("/Database/User/isInsertAlarm");
		if (null != tmp && tmp.toLowerCase().equals("true")) {
			isInsertAlarm = true;
		}

		tmp = Agent.xmlp.getProperty("/Database/User/isInsertPc");
		if (null != tmp && tmp.toLowerCase().equals("true")) {
			isInsertPc = true;
		}

		// Read by modifyRepeatHostAlarm: when enabled, a repeat update that returns no rows and
		// the return code 19058 falls back to adding the alarm as new.
		tmp = Agent.xmlp.getProperty("/Agent/isNeedAddAfterRepeatNull");
		if (null != tmp && tmp.toLowerCase().equals("true")) {
			isNeedAddAfterRepeatNull = true;
		}

		// When enabled, syncAlarm2DB treats alarms whose perceived severity is 5 as clear alarms
		// and marks their tAlarm step done without inserting a row.
		tmp = Agent.xmlp.getProperty("/Agent/clearAlarmNotInsert");
		if (null != tmp && tmp.toLowerCase().equals("true")) {
			clearAlarmNotInsert = true;
		}

		// reSendNumTca is static, so the value parsed here replaces the limit for every instance.
		// A non-numeric value raises a configuration event through WaitMoiManager and leaves the
		// previous value, which is 3 unless another instance changed it.
		tmp = Agent.xmlp.getProperty("/Database/Default/reSendNumTca");
		if (null != tmp) {
			try {
				reSendNumTca = Integer.valueOf(tmp);
			} catch (Exception e) {
				WaitMoiManager.sendEvent("UserAlarmDeal", "配置项有误！",
						EventType.CONFIGFILE,
						"配置文件 config.xml 节点/Database/Default/reSendNumTca配置有误【功能:告警上报失败，重报上限设置】",
						null);
			}
		}

		// 代理名称
		agentName = Agent.xmlp.getProperty("/Agent/agentname");
		// 域ID
		domainId = Agent.getDomainId();
		// userSps and isSendToChannel are taken from the NotifyManage once, here; if it later
		// hands out a different supplier, this instance keeps pushing to the one it read now.
		notifManage = notif;
		userSps = notifManage.getSps();
		isSendToChannel = notifManage.isSendToChannel();

		logger.info("initUserDB");
		// A failed connection does not stop construction. initUserdb reports failure only through
		// its return value, which is ignored here, and every later database step checks
		// connIsClose and calls initUserdb again before use.
		initUserdb();
		WaitMoiManager.addObject(notifManage, 1);
	}

	/**
	 * 保持后台库长连接的内部类
	 */
	private static class KeepUserConn extends Thread {
		/**
		 * Shared by every KeepUserConn. The loop in run continues while it is true, and both the
		 * shutdown hook and a lost connection set it false. keep treats a false value as
		 * permission to start a fresh thread.
		 */
		private static boolean flag = true;
		/**
		 * The condition 1 = 2 makes the query return no rows, so each probe only exercises the
		 * connection without reading any data.
		 */
		private final String testSQL = "SELECT * FROM NT_BASE_ALARM WHERE 1 = 2";
		/**
		 * Default probe period in milliseconds, 5 × 60 × 1000 = 300000; the constructor overwrites
		 * it with the value passed from initUserdb.
		 */
		private long queryHz = 5 * 60 * 1000;// 五分钟执行一次活动SQL
		private Connection conn;

		/**
		 * Volatile so that the unsynchronized first check in keep sees a thread published by
		 * another caller; the second check, inside the class lock, stops two callers from both
		 * starting a thread.
		 */
		private static volatile KeepUserConn instance = null;

		private static void keep(Connection conn, long queryHz) {
			// A call made while the current thread is still running does nothing, so that thread
			// keeps probing the connection it was given even after initUserdb has opened a new
			// one.
			if (null == instance || !flag) {
				synchronized (KeepUserConn.class) {
					if (null == instance || !flag) {
						instance = new KeepUserConn(conn, queryHz);
						instance.start();
					}
				}
			}
		}

		private KeepUserConn(Connection conn, long queryHz) {
			this.conn = conn;
			this.queryHz = queryHz;
			flag = true;
			// Each new KeepUserConn adds another shutdown hook. At JVM shutdown any of these hooks
			// clears flag and instance, so the loop exits after its current sleep.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					flag = false;
					instance = null;
				}
			});
		}

		/**
		 * Runs one probe, then sleeps queryHz milliseconds, and repeats until flag turns false. A
		 * failed probe closes its statement, and the loop ends itself only when the connection is
		 * null or reports closed; other SQL failures are logged and probing goes on. An interrupt
		 * during the sleep is logged and does not end the loop.
		 */
		public void run() {
			while (flag) {
				Statement stmt = null;
				try {
					stmt = conn.createStatement();
					stmt.executeQuery(testSQL);
					stmt.close();
					logger.info("成功执行保持后台库长连接活动的SQL:[" + testSQL + "]");
				} catch (SQLException e) {
					logger.warn("执行保持后台库长连接活动的SQL语句异常:[" + testSQL + "]", e);
					if (stmt != null) {
						try {
							stmt.close();
						} catch (SQLException e2) {
						}
					}
					try {
						if (conn == null || conn.isClosed()) {
							logger.warn("后台库连接已丢失，等待下一条告警上报时重连。");
							flag = false;
						}
					} catch (SQLException e1) {
						logger.warn("后台库连接异常", e1);
					}
				}
				try {
					Thread.sleep(queryHz);
				} catch (InterruptedException e) {
					logger.warn("保持后台库长连接活动的线程异常", e);
				}
			}
			// Leaves flag false on exit, so the next keep call, made by the next initUserdb,
			// starts a new thread.
			flag = false;
		}
	}

	/**
	 * 析构函数
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		// Undoes the count of 1 registered by the one-argument constructor; objects built with the
		// no-argument constructor pass a null notifManage here.
		WaitMoiManager.addObject(notifManage, -1);
	}

	/**
	 * 处理告警对象
	 * 
	 * @param alarmObj
	 */
	public void dealAlarmObj(UserAlarmObj alarmObj) {
		// nblist stays null unless the NtBaseAlarm step runs during this call; see the early
		// return below.
		List nblist = null;
		boolean filter = false;

		// A step that is already done is skipped, so a caller resubmitting the same object after a
		// partial failure does not insert the tAlarm row twice. With inserts disabled,
		// !isInsertAlarm is true, so the step is marked done.
		if (isInsertAlarm) {
			if (!alarmObj.isInsertAlarmOK()) {
				syncAlarm2DB(alarmObj);
			}
		} else {
			alarmObj.setInsertAlarmOK(!isInsertAlarm);
		}

		// Same skip-or-mark pattern for the tPc step, controlled by isInsertPc.
		if (isInsertPc) {
			if (!alarmObj.isInsertPcOK()) {
				syncPc2DB(alarmObj);
			}
		} else {
			alarmObj.setInsertPcOK(!isInsertPc);
		}

		// The stored-procedure step runs only while its flag is unset. A successful run sets the
		// flag inside syncNTBaseAlarm2DB, so a resubmitted object whose procedure already ran
		// returns below with nothing pushed.
		if (!alarmObj.isInsertNTBaseAlarmOK()) {
			nblist = syncNTBaseAlarm2DB(alarmObj);
		}

		// Also reached when the procedure call failed, when the PC is null, or when the PC state
		// has no handler in acquireNtBaseAlarm. The tAlarm and tPc steps above have still run in
		// those cases.
		if (null == nblist) {
			logger.info("NtBaseAlarm list is null,needn't send to Event Channel!");
			return;
		}

		// relateDate is passed as an output holder and read afterwards only for the relate id in
		// the log line. A filter match suppresses the channel push but not the multi-domain step
		// below.
		RelateData relateDate = new RelateData();
		// 判断本条告警是否属于需过滤不发送的
		if (EventDeal.isMatchRelateRule(alarmObj.getRelateDataList(),
				RelateConditionSet.ALARM_FILTER, relateDate)) {
			logger.info("This alarm has been filter,because it is accord to pc filter rule! RelateId="
					+ relateDate.getRelateId());
			filter = true;
		}

		if (!filter) {
			// Rows are handled in the order the cursor returned them. A null entry, or one without
			// ALARM_ID, is logged and skipped, and the remaining rows are still sent.
			for (int j = 0; j < nblist.size(); j++) {
				NtBaseAlarm baseAlarm = (NtBaseAlarm) nblist.get(j);
				if (null != baseAlarm) {
					if (null != baseAlarm.getALARM_ID()) {
						sendNtBaseAlarmToEventChannel(baseAlarm);
					} else {
						logger.warn("NtBaseAlarm 's AlARM_ID is null,needn't send to Event Channel!");
					}
				} else {
					logger.info("NtBaseAlarm is null,needn't send to Event Channel!");
				}
			}
			if (nblist.size() < 1) {
				logger.info(" the size of NtBaseAlarm List is 0,nendn't send to Event Channel!");
			}
		}

		// 集团域同步处理
		if (Agent.isSupportMutiDomain) {
			// Only rows with a non-blank Long_ServiceNo reach dealRemoteAlarm. Each is passed the
			// PC state of the incoming object, not anything read from the row.
			for (int j = 0; j < nblist.size(); j++) {
				NtBaseAlarm baseAlarm = (NtBaseAlarm) nblist.get(j);
				if (null == baseAlarm || baseAlarm.getLong_ServiceNo() == null
						|| baseAlarm.getLong_ServiceNo().trim().equals("")) {
					continue;
				}
				dealRemoteAlarm(baseAlarm, alarmObj.getPcState());
			}
		}

		// The list came fresh from getNtBaseAlarms and is owned here, so clearing it after both
		// loops ends its use.
		nblist.clear();
		nblist = null;
	}

	/**
	 * 向Channel发送告警
	 * 
	 * @param baseAlarm
	 */
	public void sendNtBaseAlarmToEventChannel(NtBaseAlarm baseAlarm) {
		// Turns the row into a structured event using the shared ORB and pushes it through
		// userSps. Nothing is rethrown: a Disconnected or any other exception is logged with the
		// alarm id. The caller therefore moves on to the next row, and because the procedure step
		// is already marked done, this alarm is not pushed again later.
		if (baseAlarm == null) {
			logger.info("NtBaseAlarm is null!");
			return;
		}

		logger.info(baseAlarm.toString());

		try {
			// 转换成结构化事件
			StructuredEvent baseAlarm_e = baseAlarm.toStruct(ORBComm.getORB());
			// 推送事件
			if (baseAlarm_e != null) {
				// A null userSps only logs, so alarms are dropped while no supplier is set.
				if (this.userSps != null) {
					this.userSps.push_structured_event(baseAlarm_e);
					// BufferedEvents.flush runs after every successful push, once per alarm rather
					// than once per list.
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
				// String.valueOf turns a null message into the text null. The bytes are taken in
				// the platform default charset and re-read as GB2312; only an
				// UnsupportedEncodingException falls back to logging the prefix alone.
				logger.error(this.cosECDisconnect + ":"
						+ new String(String.valueOf(dis.getMessage()).getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e) {
				logger.error(this.cosECDisconnect);
			}
			logger.error("fail send to notifServer:" + baseAlarm.toString());
			logger.error("send baseAlarm=" + baseAlarm.getALARM_ID()
					+ " into visinotify fail:", dis);
		} catch (Exception e) {

			try {
				logger.error(this.cosECDisconnect + ":"
						+ new String(String.valueOf(e.getMessage()).getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e1) {
				logger.error(this.cosECDisconnect);
			}
			logger.error("fail send to notifServer:" + baseAlarm.toString());
			logger.error("send baseAlarm=" + baseAlarm.getALARM_ID()
					+ " into visinotify fail:", e);
		}
	}

	/**
	 * 同步后台
	 * 
	 * @param alarmobj
	 */
	public List syncDBAlarmObj(AlarmObj alarmobj) {
		// Path driven by AlarmObj. haveSynAlarm and haveSynNTBA record the steps done for the
		// current alarm and are cleared once its NtBaseAlarm step succeeds, so the next alarm
		// starts from the tAlarm step. The tAlarm insert runs only when isNeedInsertUserAlarm and
		// the alarm's own flag are both true.
		Statement stmt = null; // 数据库对象
		// The statement opened below is closed in the finally block. The error paths close it
		// themselves and then set it to null first, so it is not closed twice.
		try {
			// 处理标志位的设置
			if (!alarmobj.isNeedInsertAlarm() || !this.isNeedInsertUserAlarm) {
				haveSynAlarm = true;
			}
			if (this.isNeedInsertUserAlarm && alarmobj.isNeedInsertAlarm()
					&& !haveSynAlarm) {

				if (connIsClose()) {
					initUserdb();
				}
				stmt = this.usercon.createStatement();
				stmt.setQueryTimeout(this.accessDBTimeout);

				reSendAlarmNum++;
				syncAlarm(stmt, alarmobj.getNmalarm(), alarmobj.getPc());
				haveSynAlarm = true;

			}

			if (haveSynNTBA) {
				return null;
			} else {
				// 处理NtBaseAlarm 对象
				reSendNTBANum++;
				// A new empty list is passed as the relate data, so the DEFER_ALARM_CLEAR and
				// ALARM_FILTER checks further down see no relate entries from this alarm.
				List tmp = this.acquireNtBaseAlarm(alarmobj.getPc(),
						alarmobj.getNmalarm(), alarmobj.getPcState(),
						new ArrayList(), alarmobj.getAddInfoMap());
				haveSynAlarm = false;
				haveSynNTBA = false;
				return tmp;
			}

		} catch (SQLException sqlex) {
			logger.error("SyncUserDBAlarmObj SQLError:", sqlex);
			System.err.println("SyncUserUDBAlarmObj SQLError:" + sqlex);
			// A SQLState containing JZ006 only doubles the timeout, for example from 30 seconds to
			// 60, without reconnecting; unlike syncAlarm2DB, no maxAccessDBTimeout cap is applied
			// on this path. Any other SQL error waits one second, closes the statement and
			// reconnects.
			if (sqlex.getSQLState() != null
					&& sqlex.getSQLState().indexOf("JZ006") != -1) {
				this.accessDBTimeout *= 2;
			} else {
				try {
					Thread.sleep(1000);
					if (stmt != null)stmt.close();
				} catch (Exception ex1) {
				}
				stmt = null;
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if (ret) {
					logger.info("reconnct user db ok");
				} else {
					logger.info("reconnct user db fail");
				}
			}
			// The exception is reported after recovery and null is returned, so the caller sees
			// the same result as for a state with no handler.
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库执行SQL异常", EventType.DB_OTHER_EXCEPTION, sqlex);
			return null;
		} catch (Exception ex) {
			logger.error("SyncUserDBAlarmObj Error:", ex);
			System.err.println("SyncUserDBAlarmObj Error:" + ex);
			// A non-SQL failure reconnects only when usercon is null. That happens, for example,
			// after a failed initUserdb left it null, when createStatement throws
			// NullPointerException and control lands here.
			if (this.usercon == null) {
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if (ret) {
					logger.info("reconnct user db ok");
				} else {
					logger.info("reconnct user db fail");
				}
			}
			return null;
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

	/**
	 * 同步告警
	 * 
	 * @param alarmobj
	 */
	public void syncAlarm2DB(UserAlarmObj alarmobj) {

		Statement stmt = null; // 数据库对象
		boolean haveSyn = false; // 是否已经同步
		// Reset here and incremented once below, so the counter reads 1 after each attempt.
		reSendAlarmNum = 0; // 本次初始化

		try {
			// 决定是否插入
			if (clearAlarmNotInsert
					&& alarmobj.getNmalarm().getPerceivedSeverity()
							.getSeverity() == 5) {
				haveSyn = true;
				logger.info("this Alarm Alarm_Id =" + alarmobj.getPc().getcurAlarmId() + ",Pc_Id="+alarmobj.getPc().getpcId() + ",is a clear Alarm,and not insert into tAlarm.");
			} else {
				// If the reconnect fails and leaves usercon null, createStatement throws
				// NullPointerException. The generic catch below then tries initUserdb again, and
				// the step stays unmarked for the next call.
				if (connIsClose()) {
					initUserdb();
				}
				stmt = this.usercon.createStatement();
				// JDBC query timeouts are in seconds. accessDBTimeout comes from
				// /Database/User/accessDBTimeout, or is 30, as set in initUserdb.
				stmt.setQueryTimeout(this.accessDBTimeout);

				reSendAlarmNum++;
				syncAlarm(stmt, alarmobj.getNmalarm(), alarmobj.getPc());
				haveSyn = true;
			}

		} catch (SQLException sqlex) {
			logger.error("syncAlarm2DB SQLError:", sqlex);
			System.err.println("syncAlarm2DB SQLError:" + sqlex);
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库执行SQL异常", EventType.DB_OTHER_EXCEPTION, sqlex);
			// Here a timeout is recognised by the text Connection timed out in the exception,
			// while syncPc2DB and syncNTBaseAlarm2DB look for JZ006 in the SQLState. The timeout
			// doubles and is capped: with the defaults, 30 becomes 60, and a further doubling to
			// 120 is cut back to the maximum of 60. The connection is kept in this case; every
			// other SQL error reconnects after a one-second pause.
			if (sqlex != null
					&& sqlex.toString().indexOf("Connection timed out") != -1) {// 数据库连接超时
				this.accessDBTimeout *= 2;
				if (accessDBTimeout > this.maxAccessDBTimeout) {
					accessDBTimeout = this.maxAccessDBTimeout;
				}
			} else {
				try {
					Thread.sleep(1000);
					if (stmt != null)stmt.close();
				} catch (Exception ex1) {
				}
				stmt = null;
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if (ret) {
					logger.info("reconnct user db ok");
				} else {
					logger.info("reconnct user db fail");
				}
			}
		} catch (Exception ex) {
			logger.error("syncAlarm2DB Error:", ex);
			System.err.println("syncAlarm2DB Error:" + ex);
			if (this.usercon == null) {
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if (ret) {
					logger.info("reconnct user db ok");
				} else {
					logger.info("reconnct user db fail");
				}
			}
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
		// Set after the finally block, so any exception leaves the flag false and the next
		// dealAlarmObj call for this object tries the insert again.
		alarmobj.setInsertAlarmOK(haveSyn);
	}

	/**
	 * 同步PC
	 * 
	 * @param alarmobj
	 */
	public void syncPc2DB(UserAlarmObj alarmobj) {

		Statement stmt = null; // 数据库对象
		boolean haveSyn = false; // 是否已经同步
		reSendAlarmNum = 0; // 本次初始化

		try {
			// Same connection, timeout and recovery handling as syncAlarm2DB, except that a
			// timeout is detected by a SQLState containing JZ006 and there is no clear-alarm
			// shortcut.
			if (connIsClose()) {
				initUserdb();
			}
			stmt = this.usercon.createStatement();
			stmt.setQueryTimeout(this.accessDBTimeout);

			reSendAlarmNum++;
			// syncPc picks an insert, update or delete on tPc from the PC state. An unknown state
			// only logs, yet still counts as synced below.
			syncPc(stmt, alarmobj.getPc(), alarmobj.getPcState());
			haveSyn = true;

		} catch (SQLException sqlex) {
			logger.error("syncPc2DB SQLError:", sqlex);
			System.err.println("syncPc2DB SQLError:" + sqlex);
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库执行SQL异常", EventType.DB_OTHER_EXCEPTION, sqlex);
			if (sqlex != null && sqlex.getSQLState() != null
					&& sqlex.getSQLState().indexOf("JZ006") != -1) {
				this.accessDBTimeout *= 2;
				if (accessDBTimeout > this.maxAccessDBTimeout) {
					accessDBTimeout = this.maxAccessDBTimeout;
				}
			} else {
				try {
					Thread.sleep(1000);
					if (stmt != null)stmt.close();
				} catch (Exception ex1) {
				}
				stmt = null;
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if (ret) {
					logger.info("reconnct user db ok");
				} else {
					logger.info("reconnct user db fail");
				}
			}
		} catch (Exception ex) {
			logger.error("syncPc2DB Error:", ex);
			System.err.println("syncPc2DB Error:" + ex);
			if (this.usercon == null) {
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if (ret) {
					logger.info("reconnct user db ok");
				} else {
					logger.info("reconnct user db fail");
				}
			}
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
		// False after any exception, so the tPc step is repeated when the same object is processed
		// again.
		alarmobj.setInsertPcOK(haveSyn);
	}

	/**
	 * 同步NTBaseAlarm
	 * 
	 * @param alarmobj
	 */
	public List syncNTBaseAlarm2DB(UserAlarmObj alarmobj) {
		// 是否已经同步
		boolean haveSyn = false;
		// 本次初始化
		reSendAlarmNum = 0;

		// The object's relate data is passed through, so the filter flag sent to the procedure and
		// the choice of clear procedure follow the same rules that dealAlarmObj applies.
		List relateList = alarmobj.getRelateDataList();

		try {
			reSendAlarmNum++;
			List tmp = this.acquireNtBaseAlarm(alarmobj.getPc(), alarmobj
					.getNmalarm(), alarmobj.getPcState(), relateList, alarmobj
					.getAddInfoMap());

			// The step is marked done as soon as the call returns, whatever the list holds. A null
			// PC or an unhandled state gives null, a procedure that returns no rows gives an empty
			// list, and neither case is retried.
			haveSyn = true;
			alarmobj.setInsertNTBaseAlarmOK(haveSyn);
			return tmp;

		} catch (SQLException sqlex) {
			logger.error("syncNTBaseAlarm2DB SQLError:", sqlex);
			System.err.println("syncNTBaseAlarm2DB SQLError:" + sqlex);
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库执行SQL异常", EventType.DB_OTHER_EXCEPTION, sqlex);
			if (sqlex.getSQLState() != null
					&& sqlex.getSQLState().indexOf("JZ006") != -1) {
				this.accessDBTimeout *= 2;
				if (accessDBTimeout > this.maxAccessDBTimeout) {
					accessDBTimeout = this.maxAccessDBTimeout;
				}
			} else {
				// No statement is held here, because each procedure method closes its own
				// CallableStatement in its finally block before the exception arrives.
				try {
					Thread.sleep(1000);
				} catch (Exception ex1) {
					ex1.printStackTrace();
				}
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if (ret) {
					logger.info("reconnct user db ok");
				} else {
					logger.info("reconnct user db fail");
				}
			}
		} catch (Exception ex) {
			logger.error("syncNTBaseAlarm2DB Error:", ex);
			System.err.println("syncNTBaseAlarm2DB Error:" + ex);
			if (this.usercon == null) {
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if (ret) {
					logger.info("reconnct user db ok");
				} else {
					logger.info("reconnct user db fail");
				}
			}
		}
		// Reached only after an exception. The flag stays false and null is returned, so
		// dealAlarmObj pushes nothing and a resubmitted object calls the procedure again.
		alarmobj.setInsertNTBaseAlarmOK(haveSyn);
		return null;

	}

	/**
	 * 生成一个NtBaseAlarm
	 * 
	 * @param pc
	 * @param alarm
	 * @param state
	 * @param relateList
	 * @return 返回NtBaseAlarm list
	 */
	public List acquireNtBaseAlarm(ProblemCause pc, NMAlarm alarm, int state,
			List relateList, Map addInfoMap) throws Exception {
		// Dispatches on the PC state: 1 goes to addCommUserAlarm3, 2 to modifyRepeatHostAlarm, 3
		// to modifyConfirmHostAlarm and 4 to one of the two clear methods; any other value returns
		// null. Each handler runs one stored procedure and returns the rows it yields as
		// NtBaseAlarm objects.
		if (null == pc) {
			logger.info(" needn't to deal with this syn pc,ps is null");
			return null;
		}
		if (state == 1) {
			return this.addCommUserAlarm3(pc, alarm, relateList);
		}

		else if (state == 2) {
			return this.modifyRepeatHostAlarm(pc, alarm, relateList);
		}

		else if (state == 4) {
			// For state 4, a DEFER_ALARM_CLEAR match selects cleanAlarmForCollector, which also
			// uses the alarm and the addInfoMap times; otherwise clearCommUserAlarm2 uses only the
			// PC's own clear time.
			if (EventDeal.isMatchRelateRule(relateList,
					RelateConditionSet.DEFER_ALARM_CLEAR)) {
				// 此告警是收敛清除的
				return this.cleanAlarmForCollector(pc, alarm, relateList, addInfoMap);
			} else {
				return this.clearCommUserAlarm2(pc, relateList);
			}
		}

		else if (state == 3) {
			return this.modifyConfirmHostAlarm(pc);
		}

		else {
			logger.info(" needn't to deal with this syn pc! Pc_Id:"
					+ pc.getpcId() + " PCState:" + state);
			return null;

		}
	}

	/**
	 * 连接用户数据库
	 * 
	 * @return boolean
	 */
	public boolean initUserdb() {
		// Closes any current connection first, ignoring close errors, then rebuilds the connection
		// and the timeout settings from configuration. Returns true only after the connection has
		// opened and the keep-alive thread has been requested.
		boolean conflag = false;

		try {
			if (this.usercon != null) {
				try {
					this.usercon.close();
					this.usercon = null;
				} catch (Exception ex) {
				}
			}
			// 根据配置文件指定的数据库信息建立连接
			String driver = Agent.xmlp.getProperty("/Database/User/db_driver");
			String url = Agent.xmlp.getProperty("/Database/User/db_url");
			String user = Agent.xmlp.getProperty("/Database/User/username");
			// Defaults to ISO-8859-1 when the node is absent.
			dbCharset = Agent.xmlp.getProperty("/Database/User/charset");
			if (dbCharset == null) {
				dbCharset = "ISO-8859-1";
			}
			logger.info("database driver :" + driver);
			logger.info("database url :" + url);
			logger.info("database user/password :" + user + "/******");
			logger.info("database charset:" + dbCharset);
			// Any driver class name containing oracle sets the static dbType to 1. Nothing here
			// sets it back, so once it is set, convertDateTime wraps date placeholders in to_date
			// for every instance.
			if (driver != null && driver.indexOf("oracle") >= 0) {
				this.dbType = 1;
			}

			try {
				// Re-read on every reconnect, so a timeout doubled by earlier errors returns to
				// the configured value. A missing node makes parseInt throw, and the value falls
				// back to 30 seconds; maxAccessDBTimeout below falls back to 60.
				this.accessDBTimeout = Integer.parseInt(Agent.xmlp
						.getProperty("/Database/User/accessDBTimeout"));
			} catch (Exception e) {
				logger
						.error(
								"Get Property /Database/User/accessDBTimeout Exception",
								e);
				this.accessDBTimeout = 30;
			}

			try {
				this.maxAccessDBTimeout = Integer.parseInt(Agent.xmlp
						.getProperty("/Database/User/maxAccessDBTimeout"));
			} catch (Exception e) {
				logger
						.error(
								"Get Property /Database/User/accessDBTimeout Exception",
								e);
				this.maxAccessDBTimeout = 60;
			}

			Class.forName(Agent.xmlp.getProperty("/Database/User/db_driver"));
			// The password is read straight from configuration for the connect call and appears in
			// the log above only as asterisks.
			this.usercon = DriverManager.getConnection(Agent.xmlp
					.getProperty("/Database/User/db_url"), Agent.xmlp
					.getProperty("/Database/User/username"), Agent.xmlp
					.getProperty("/Database/User/password"));
			// On this warning the method sleeps two seconds and connects again recursively. The
			// outer call then returns the inner call's result.
			if (Agent.checkForWarning(this.usercon.getWarnings())) {
				logger
						.warn("connect's SQLState: 010UF, reconnect again...");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex1) {
				}
				return initUserdb();
			}
			// Probe period in milliseconds, 300000 unless execTestSQlInterval is set. A
			// non-numeric value throws NumberFormatException, which neither catch clause below
			// handles, so it propagates out of initUserdb to its caller.
			long queryHz = 5 * 60 * 1000;
			String execTestSQlInterval = Agent.xmlp
					.getProperty("/Database/User/execTestSQlInterval");
			if (null != execTestSQlInterval
					&& !"".equals(execTestSQlInterval)) {
				queryHz = Long.parseLong(execTestSQlInterval);
			}
			// Starts the probe thread only when none is running.
			KeepUserConn.keep(this.usercon, queryHz);
			logger.info("database connect success");
			conflag = true;
			return conflag;
		} catch (SQLException se) {
			logger.error("init usercon database fail:", se);
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库连接异常", EventType.DB, se);
			return conflag;
		} catch (ClassNotFoundException cne) {
			logger.error("init usercon database ClassNotFoundException :", cne);
			return conflag;
		}

	}

	/*
	 * 离线数据表tAlarm同步到数据库
	 */
	public void syncAlarm(Statement stmt, NMAlarm nmalarm, ProblemCause pc)
			throws SQLException {

		// A null PC returns without writing anything, and syncAlarm2DB still counts that as a
		// successful insert.
		if (pc == null) {
			logger.debug("pc is null,do not syncAlarm to main db"
					+ nmalarm.toString());
			return;
		}
		// Probable Cause
		short Probable_Cause = 0;
		if (nmalarm.getProbableCause() != null) {
			Probable_Cause = nmalarm.getProbableCause().getProbableCause();
		}

		// Specific Problems
		String Specific_Problems = "null";
		// Keeps only the text before OTHERBEGIN, so the tagged extra fields are not stored in
		// tAlarm; for example, abc@#~BEGINxyz gives abc. The marker must be present: without it,
		// indexOf gives -1, substring(0, -1) throws, and the caller's generic handler logs the
		// error.
		if (nmalarm.getSpecificProblems() != null) {
			String srcSpecificProblems = nmalarm.getSpecificProblems();
			int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
			Specific_Problems = srcSpecificProblems.substring(0, otherBeginPos);
		}

		// Trend Indication
		byte Trend_Indication = 0;
		if (nmalarm.getTrendIndication() != null) {
			Trend_Indication = nmalarm.getTrendIndication().getIndication();
		}

		// Backed Up Status
		byte Backed_Up_Status = 0;
		if (nmalarm.getBackedUpStatus()) {
			Backed_Up_Status = 1;
		}

		// Back Up Object
		String Back_Up_Object = "null";
		// Like the other optional text fields, a missing value is stored as the four-letter text
		// null, not as SQL NULL.
		if (nmalarm.getBackUpObject() != null) {
			Back_Up_Object = nmalarm.getBackUpObject().toString();
		}

		// Threshold Info
		String Threshold_Info = "null";
		if (nmalarm.getThresholdInfo() != null) {
			Threshold_Info = nmalarm.getThresholdInfo().toString();
		}

		// Monitored Attributes
		String Monitored_Attributes = "null";
		if (nmalarm.getMonitoredAttributes() != null) {
			Monitored_Attributes = nmalarm.getMonitoredAttributes().toString();
		}

		// Proposed Repair Actions
		String Proposed_Repair_Actions = "null";
		if (nmalarm.getProposedRepairActions() != null) {
			Proposed_Repair_Actions = nmalarm.getProposedRepairActions()
					.toString();
		}

		// Correlated Notifications
		String Correlated_Notifications = "null";
		if (nmalarm.getNotificationIdentitier() != null) {
			Correlated_Notifications = nmalarm.getNotificationIdentitier();
		}

		// State Change Definitions IND
		byte State_Change_Definitions_Ind = 0;
		// The two indicator bytes only record whether the state-change definitions or the
		// additional information have non-empty text; their content is not stored.
		if (nmalarm.getStateChangeDefinition() != null
				&& nmalarm.getStateChangeDefinition().toString().length() > 0) {
			State_Change_Definitions_Ind = 1;
		}

		// Additional Text
		String Additional_Text = "null";
		if (nmalarm.getAdditionalText() != null) {
			Additional_Text = nmalarm.getAdditionalText();
		}

		// Additional Info IND
		byte Additional_Info_Ind = 0;
		if (nmalarm.getAdditionalInfomation() != null
				&& nmalarm.getAdditionalInfomation().toString().length() > 0) {
			Additional_Info_Ind = 1;
		}
		// Source Nms Name
		String Source_Nms_Name = "null";
		if (nmalarm.getNmsname() != null) {
			Source_Nms_Name = nmalarm.getNmsname();
		}

		// Numbers and severities are appended as literals, while every text value goes through a
		// placeholder. The placeholders count 4 + 1 + 5 + 1 + 1 + 1 = 13, matching the 13 entries
		// of inalmParams, which executeParamUpdate binds in order, so adding a column means
		// keeping both in step.
		StringBuffer inalmsqlBuf = new StringBuffer();
		inalmsqlBuf.append("insert into tAlarm(");
		inalmsqlBuf.append("Alarm_Id,Pc_Id,Event_Type,");
		inalmsqlBuf.append("Ne_Type,Event_Time,Log_Time,");
		inalmsqlBuf.append("nMocId,cMocSourceName,cMoiName,");
		inalmsqlBuf.append("nMoiId,cMoiShortName,Mo_Admin_State,");
		inalmsqlBuf.append("Notification_Identifier,Probable_Cause,Specific_Problems,");
		inalmsqlBuf.append("Perceived_Severity,Trend_Indication,Backed_Up_Status,");
		inalmsqlBuf.append("Back_Up_Object,Threshold_Info,Monitored_Attributes,");
		inalmsqlBuf.append("Proposed_Repair_Actions,Correlated_Notifications,State_Change_Definitions_Ind,");
		inalmsqlBuf.append("Additional_Text,Additional_Info_Ind,Source_Nms_Name,");
		inalmsqlBuf.append("Orig_Severity,nSubTypeId,dOccurDate)");
		inalmsqlBuf.append(" values(");
		inalmsqlBuf.append(pc.getcurAlarmId());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(pc.getpcId());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(nmalarm.getEventType().getType());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(nmalarm.getNeType());
		inalmsqlBuf.append(",");
		// Event_Time and Log_Time are written as epoch milliseconds, while dOccurDate gets the
		// same event instant as formatted text through the last placeholder.
		inalmsqlBuf.append(nmalarm.getEventTime().getTime());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(pc.getInsertTime().getTime());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(nmalarm.getMocid());
		inalmsqlBuf.append(",?,?,?,?,");
		inalmsqlBuf.append(0);
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(0);
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(Probable_Cause);
		inalmsqlBuf.append(",?,");
		inalmsqlBuf
				.append(nmalarm.getPerceivedSeverity().getSeverity());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(Trend_Indication);
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(Backed_Up_Status);
		inalmsqlBuf.append(",?,?,?,?,?,");
		inalmsqlBuf.append(State_Change_Definitions_Ind);
		inalmsqlBuf.append(",?,");
		inalmsqlBuf.append(Additional_Info_Ind);
		inalmsqlBuf.append(",?,");
		inalmsqlBuf.append(nmalarm.getOrigSeverity().getSeverity());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(nmalarm.getSubEventType());
		inalmsqlBuf.append(",");
		// With dbType 1 this becomes to_date(?,'yyyy-mm-dd hh24:mi:ss'), whose mask matches the
		// sdf pattern used for the last parameter; otherwise it is the bare placeholder.
		inalmsqlBuf.append(this.convertDateTime("?"));
		inalmsqlBuf.append(")");
		String inalmsql = inalmsqlBuf.toString();
		inalmsqlBuf = null;
		// The order follows the placeholders: class, instance, Agent.getMd5 of instance and NMS
		// name for nMoiId, short name, problem text, the five optional texts, additional text, NMS
		// name and the formatted event time. String.valueOf turns a null class or short name into
		// the text null.
		String[] inalmParams = new String[] {
				String.valueOf(nmalarm.getManageredObjectClass()),
				nmalarm.getManageredObjectInstance().toString(),
				// 取md5后的值
				Agent.getMd5((nmalarm.getManageredObjectInstance()
						.toString()), nmalarm.getNmsname()),
				String.valueOf(nmalarm.getShortname()),
				Specific_Problems,
				Back_Up_Object,
				Threshold_Info,
				Monitored_Attributes,
				Proposed_Repair_Actions,
				Correlated_Notifications,
				Additional_Text,
				Source_Nms_Name,
				this.sdf.format(new Date(nmalarm.getEventTime().getTime())) };
		logger.info("inmsAlarm syn sql= " + inalmsql);
		executeParamUpdate(stmt, inalmsql, inalmParams);
		inalmsql = null;
		logger.info("syncAlarm:insert into tAlarm OK");

	}

	/**
	 * Only the connection and the query timeout of the passed Statement are used. The SQL runs on
	 * a new PreparedStatement, with every parameter bound as a string at positions 1 to
	 * params.length. The prepared statement is closed even when execution fails, while the passed
	 * Statement stays with the caller.
	 */
	private static void executeParamUpdate(Statement stmt, String sql,
			String[] params) throws SQLException {
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
		try {
			pstmt.setQueryTimeout(stmt.getQueryTimeout());
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Returns the text between the first start tag and the first end tag, or null when either is
	 * missing. For the value x@#BWA100@#BWZy with tags @#BWA and @#BWZ, posa is 1 + 5 = 6, posz is
	 * 9, and the result is 100. An end tag found before the start tag makes substring throw
	 * StringIndexOutOfBoundsException, and a null value throws NullPointerException.
	 */
	public static String getValueByTag(String taga, String tagz, String value) {
		String ret = null;
		int posa = 0;
		int posz = 0;

		posa = value.indexOf(taga);
		if (posa == -1) {
			return ret;
		}

		posa += taga.length();
		posz = value.indexOf(tagz);
		if (posz == -1) {
			return ret;
		}

		ret = new String(value.substring(posa, posz));

		return ret;
	}

	/**
	 * 处理Other Info
	 * 
	 * @param otherInfo
	 * @param aspectManageType
	 * @param aspectManageSubType
	 * @param bandwidth
	 * @param timeSlot
	 * @param ext_a
	 * @param additionalText
	 */
	public void getOtherFromSpecProblem(String otherInfo,
			int aspectManageType, int aspectManageSubType, int bandwidth,
			String timeSlot, String ext_a, String additionalText) {

		try {
			aspectManageType = Integer.parseInt(getValueByTag(MANAGENETA,
					MANAGENETZ, otherInfo));
		} catch (Exception e) {
			aspectManageType = -1;
		}
		try {
			aspectManageSubType = Integer.parseInt(getValueByTag(MANAGESUBNETA,
					MANAGESUBNETZ, otherInfo));
		} catch (Exception e) {
			aspectManageSubType = -1;
		}

		try {
			bandwidth = Integer.parseInt(getValueByTag(BADNWIDTHA, BADNWIDTHZ,
					otherInfo));
		} catch (Exception e) {
			bandwidth = -1;
		}

		timeSlot = getValueByTag(TIMESLOTA, TIMESLOTZ, otherInfo);
		ext_a = getValueByTag(EXT_AA, EXT_AZ, otherInfo);
		additionalText = getValueByTag(ADDINTIONALTEXTA, ADDINTIONALTEXTZ,
				otherInfo);
	}

	/**
	 * 新增一条CommonAlarm
	 * 
	 * @param pc
	 * @param alarm
	 * @param relateList
	 * @return
	 * @throws Exception
	 */
	public List addCommUserAlarm3(ProblemCause pc, NMAlarm alarm,
			List relateList) throws Exception {

		// Parses the PC's tagged extra fields, builds the argument list of SP_AddCommonAlarm3, and
		// lets getNtBaseAlarms run it and read back the resulting rows. Integer fields default to
		// -1 when their tag is missing or not numeric, and text fields default to null.
		List nbList = null;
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

		int alarmType = 0;
		// 记录该告警的源EMS告警流水号
		String emsSn = "";

		// objId defaults to Agent.getMd5 of the instance and NMS name and is replaced by a
		// non-blank OBJ_ID monitored attribute. ALARM_TYPE likewise replaces alarmType 0, but only
		// when it parses as an integer.
		String objId = Agent.getMd5((pc.getNMObjectInstance().toString()), pc
				.getNmsname());

		// 如果上边赋为缺省值了就取特定值
		if (alarm != null && alarm.getMonitoredAttributes() != null) {
			Hashtable table = alarm.getMonitoredAttributes().getAttributes();
			if (table != null && table.get("ALARM_TYPE") != null
					&& !table.get("ALARM_TYPE").equals("")) {
				try {
					alarmType = Integer.parseInt(table.get("ALARM_TYPE")
							.toString());
				} catch (Exception ex) {

				}
			}

			// 增加告警对应的对象ID
			if (table != null && table.get("OBJ_ID") != null
					&& !table.get("OBJ_ID").equals("")) {
				try {
					objId = table.get("OBJ_ID").toString();
					if (objId == null || objId.trim().equals("")) {
						objId = Agent.getMd5((pc.getNMObjectInstance()
								.toString()), pc.getNmsname());
					}
				} catch (Exception ex) {

				}
			}
		}

		// The text after OTHERBEGIN holds the tagged fields, and the text before it is the problem
		// description. Unlike modifyRepeatHostAlarm, this method needs the marker: -1 from indexOf
		// would make the second substring throw.
		otherBeginPos = pc.getspecificProblems().indexOf(OTHERBEGIN);
		otherInfo = pc.getspecificProblems().substring(
				otherBeginPos + OTHERBEGIN.length());
		newSpecificProblems = pc.getspecificProblems().substring(0,
				otherBeginPos);

		// The EMS serial number extracted from the problem text feeds parameter 26 below.
		emsSn = Agent.getEmsSn(newSpecificProblems);

		// A missing tag makes getValueByTag return null and parseInt(null) throw
		// NumberFormatException, so the field becomes -1.
		try {
			aspectManageType = Integer.parseInt(getValueByTag(MANAGENETA,
					MANAGENETZ, otherInfo));
		} catch (Exception e) {
			aspectManageType = -1;

		}

		try {
			aspectManageSubType = Integer.parseInt(getValueByTag(
					MANAGESUBNETA, MANAGESUBNETZ, otherInfo));
		} catch (Exception e) {
			aspectManageSubType = -1;

		}

		try {
			bandwidth = Integer.parseInt(getValueByTag(BADNWIDTHA, BADNWIDTHZ,
					otherInfo));
		} catch (Exception e) {
			bandwidth = -1;

		}

		// timeSlot, ext_a and additionalText are not wrapped in try blocks, so a misordered tag
		// pair throws out of this method before the call; ext_b and ext_c fall back to an empty
		// string instead.
		timeSlot = getValueByTag(TIMESLOTA, TIMESLOTZ, otherInfo);
		ext_a = getValueByTag(EXT_AA, EXT_AZ, otherInfo);
		try {
			ext_b = getValueByTag(EXT_BA, EXT_BZ, otherInfo);
		} catch (Exception e) {
			ext_b = "";
		}
		try {
			ext_c = getValueByTag(EXT_CA, EXT_CZ, otherInfo);
		} catch (Exception e) {
			ext_c = "";
		}
		additionalText = getValueByTag(ADDINTIONALTEXTA, ADDINTIONALTEXTZ,
				otherInfo);

		logger.info("addCommUserAlarm3: PC_ID:" + pc.getpcId());
		if (connIsClose()) {
			initUserdb();
		}
		// Parameter 1 is the integer return code and parameter 2 the row cursor. The setters that
		// follow fill the procedure's arguments by position, ending at 33, so their order must
		// match the procedure's signature.
		CallableStatement cstmt = usercon.prepareCall(addCommUserAlarmSql3);
		cstmt.setQueryTimeout(this.accessDBTimeout);
		// 返回值
		cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
		// 返回的游标
		cstmt.registerOutParameter(2, -10);
		cstmt.setString(3, convertStr(pc.getNmsname()));
		cstmt.setInt(4, pc.getneType());
		// domainId must be numeric: Long.parseLong throws NumberFormatException otherwise, and
		// syncNTBaseAlarm2DB's generic handler catches it.
		cstmt.setLong(5, Long.parseLong(this.domainId));

		cstmt.setInt(6, pc.getEventType().getType());
		cstmt.setInt(7, alarmType);

		cstmt.setInt(8, pc.getMocid());
		cstmt.setString(9, objId);
		// Parameters 10 and 11 both carry the PC's last update time, 12 carries the current time
		// of the call, and 13 is null.
		cstmt.setTimestamp(10, new Timestamp(pc.getlastUpdateTime().getTime()));
		cstmt.setTimestamp(11, new Timestamp(pc.getlastUpdateTime().getTime()));
		cstmt.setTimestamp(12, new Timestamp(new Date().getTime()));
		cstmt.setTimestamp(13, null);
		cstmt.setInt(14, pc.getperceivedSverity().getSeverity());
		// Single quotes are doubled before binding, so a'b reaches the procedure as a''b. The same
		// applies to the object name and to the ext and additional texts.
		cstmt.setString(15, convertStr(newSpecificProblems.replaceAll("'",
				"''")));
		cstmt.setString(16, pc.getpcId() + new String(""));
		cstmt.setString(17, convertStr(pc.getNMObjectInstance().getRdn()
				.replaceAll("'", "''")));
		if (ext_c != null) {
			cstmt.setString(18, convertStr(ext_c.replaceAll("'", "''")));
		} else {
			cstmt.setString(18, ext_c);
		}
		if (additionalText != null) {
			cstmt.setString(19, convertStr(additionalText.replaceAll("'", "''")));
		} else {
			cstmt.setString(19, additionalText);
		}
		cstmt.setLong(20, 0);
		cstmt.setString(21, null);
		cstmt.setTimestamp(21, null);
		cstmt.setInt(22, 0);
		cstmt.setInt(23, 0);

		cstmt.setInt(24, 0);
		if (ext_b != null) {
			cstmt.setString(25, convertStr(ext_b.replaceAll("'", "''")));
		} else {
			cstmt.setString(25, ext_b);
		}

		if (emsSn != "") {
			cstmt.setString(26, emsSn);
		} else {
			cstmt.setString(26, pc.getcurAlarmId() + new String(""));
		}
		cstmt.setString(27, convertStr(this.agentName));

		cstmt.setString(28, timeSlot);
		cstmt.setInt(29, aspectManageType);
		cstmt.setInt(30, aspectManageSubType);
		if (ext_a != null) {
			cstmt.setString(31, convertStr(ext_a.replaceAll("'", "''")));
		} else {
			cstmt.setString(31, ext_a);
		}
		cstmt.setInt(32, bandwidth);

		// The filter decision is sent as parameter 33, using the same ALARM_FILTER rule that
		// dealAlarmObj checks before pushing: 1 for a match, 0 otherwise.
		if (EventDeal.isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER)) {
			cstmt.setInt(33, 1);// 本条告警是需过滤不发送的
		} else {
			cstmt.setInt(33, 0);// 本条告警不需要过滤
		}

		boolean hasRecord = false;

		ResultSet rs = null;

		try {
			// A SQLException is reported and rethrown so that syncNTBaseAlarm2DB can apply its
			// timeout or reconnect handling; the finally block still logs the return code and
			// closes the statement.
			nbList = this.getNtBaseAlarms(cstmt, pc.getNMObjectInstance()
					.getRdn());
			if (nbList != null && nbList.size() > 0) {
				hasRecord = true;
			}

		} catch (SQLException sqlex) {

			String expStr = "";
			try {
				expStr = new String(sqlex.getMessage().getBytes(), "GB2312");
				logger.error("addCommUserAlarm3 fail :" + expStr + ":"
						+ pc.toString());
				System.err.println("addCommUserAlarm3 fail :" + expStr + ":"
						+ pc.toString());
			} catch (Exception ee) {

			}
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库执行addCommUserAlarm3", EventType.DB_OTHER_EXCEPTION,
					sqlex);
			throw sqlex;
		} finally {
			try {
				try {
					// Reading the return code can fail when the call itself failed. That error is
					// ignored, so the close below still runs.
					String rt1 = cstmt.getString(1);
					logger.info("call SP_AddCommonAlarm3 returnRS:" + rt1);
				} catch (SQLException e1) {
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}

			} catch (Exception e) {

			}
		}

		// An empty list is returned rather than null, so the step still counts as done.
		if (!hasRecord) {
			logger.warn("UserDB not return record !");
		}
		return nbList;
	}

	/**
	 * 修改重复主机
	 * 
	 * @param pc
	 * @param alarm
	 * @param relateList
	 * @return
	 * @throws Exception
	 */
	public List modifyRepeatHostAlarm(ProblemCause pc, NMAlarm alarm,
			List relateList) throws Exception {

		String specificProblems;
		// Without OTHERBEGIN the whole text is used, so this path tolerates a missing marker.
		int otherBeginPos = pc.getspecificProblems().indexOf(OTHERBEGIN);

		if (otherBeginPos == -1) {
			specificProblems = pc.getspecificProblems();
		} else {
			specificProblems = pc.getspecificProblems().substring(0,
					otherBeginPos);
		}
		List nbList = null;
		// The PC's compress count is replaced by a compressCount monitored attribute only when
		// that attribute parses as an integer.
		int compressCount = pc.getCompressCount();
		if (alarm != null && alarm.getMonitoredAttributes() != null) {
			Hashtable table = alarm.getMonitoredAttributes().getAttributes();
			if (table != null && table.get("compressCount") != null
					&& !table.get("compressCount").equals("")) {
				try {
					compressCount = Integer.parseInt(table.get("compressCount")
							.toString());
				} catch (Exception ex) {

				}
			}
		}
		logger.info("modifyRepeatHostAlarm:Pc_Id=" + pc.getpcId()
				+ ";PROB_CAUSE=" + specificProblems + ";CompressCount="
				+ compressCount);
		// With /Agent/updateAlarmLevel set to true, the call text switches to the five-argument
		// form and parameter 6 below gets the INMS severity. The field keeps the new text for all
		// later calls on this instance.
		if (Agent.xmlp.getProperty("/Agent/updateAlarmLevel") != null
				&& "true".equals(Agent.xmlp
						.getProperty("/Agent/updateAlarmLevel"))) {
			this.modifyRepeatAlarmSql = "{? = call SP_ModifyRepeatAlarm(?,?,?,?,?)}";

		}
		logger.info("exec modifyRepeatAlarmSql :" + this.modifyRepeatAlarmSql);
		if (connIsClose()) {
			initUserdb();
		}
		CallableStatement cstmt = usercon.prepareCall(modifyRepeatAlarmSql);

		cstmt.setQueryTimeout(this.accessDBTimeout);
		// 返回值
		cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
		// 返回的游标
		cstmt.registerOutParameter(2, -10);
		// Arguments: the PC id, the problem text with quotes doubled, and the compress count.
		cstmt.setLong(3, pc.getpcId());
		cstmt.setString(4, convertStr(specificProblems.replaceAll("'", "''")));

		cstmt.setInt(5, compressCount);

		if (Agent.xmlp.getProperty("/Agent/updateAlarmLevel") != null
				&& "true".equals(Agent.xmlp
						.getProperty("/Agent/updateAlarmLevel"))) {
			// 告警级别
			cstmt.setInt(6, pc.getInmsSeverity().getSeverity());
			logger.info(" update alarm level :"
					+ pc.getInmsSeverity().getSeverity());
		}

		boolean hasRecord = false;

		ResultSet rs = null;
		// Starts empty, so the comparison below still works when reading the return code fails.
		String rt1 = "";
		try {
			nbList = this.getNtBaseAlarms(cstmt, pc.getNMObjectInstance()
					.getRdn());
			if (nbList != null && nbList.size() > 0) {
				hasRecord = true;
			}
		} catch (SQLException sqlex) {

			String expStr = "";
			try {
				expStr = new String(sqlex.getMessage().getBytes(), "GB2312");
				logger.error("modifyRepeatHostAlarm fail :" + expStr + ":"
						+ pc.toString());
				System.err.println("modifyRepeatHostAlarm fail :" + expStr + ":"
						+ pc.toString());
			} catch (Exception ee) {

			}
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库执行modifyRepeatHostAlarm异常",
					EventType.DB_OTHER_EXCEPTION, sqlex);
			throw sqlex;
		} finally {
			try {
				try {
					rt1 = cstmt.getString(1);
					logger.info("call SP_ModifyRepeatAlarm returnRS:" + rt1);
				} catch (SQLException e1) {
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}
			} catch (Exception e) {

			}
		}

		if (!hasRecord) {
			logger.warn("UserDB not return record !");
			// Falls back to adding the alarm only when no rows came back,
			// /Agent/isNeedAddAfterRepeatNull enables the fallback, and the return code text
			// equals 19058. The add uses the same PC, alarm and relate data.
			if (this.isNeedAddAfterRepeatNull && rt1.equals("19058")) {
				logger.warn("PC_ID is not exist,then addCommUserAlarm3!");
				return this.addCommUserAlarm3(pc, alarm, relateList);
			}
		}
		return nbList;
	}

	/**
	 * 修改确认主机
	 * 
	 * @param pc
	 * @return
	 * @throws Exception
	 */
	public List modifyConfirmHostAlarm(ProblemCause pc) throws Exception {
		// Calls SP_ModifyConfirmAlarm with the PC id, the fixed flag 1 and the PC's owned time as
		// a timestamp.
		List nbList = null;

		logger
				.info("modifyRepeatHostAlarm:Pc_Id=" + pc.getpcId()
						+ ";COMFIRM_FLAG=" + 1 + ";COMFIRM_TIME ="
						+ pc.getownedTime());
		if (connIsClose()) {
			initUserdb();
		}
		CallableStatement cstmt = usercon
				.prepareCall(modifyConfirmAlarmSql);

		cstmt.setQueryTimeout(this.accessDBTimeout);
		// 返回值
		cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
		// 返回的游标
		cstmt.registerOutParameter(2, -10);
		cstmt.setLong(3, pc.getpcId());
		cstmt.setInt(4, 1);

		cstmt.setTimestamp(5, new Timestamp(pc.getownedTime().getTime()));

		boolean hasRecord = false;

		ResultSet rs = null;
		try {
			nbList = this.getNtBaseAlarms(cstmt, pc.getNMObjectInstance()
					.getRdn());
			if (nbList != null && nbList.size() > 0) {
				hasRecord = true;
			}
		} catch (SQLException sqlex) {

			// Unlike the other procedure methods, a failure here is only logged and rethrown, with
			// no WaitMoiCon report.
			String expStr = "";
			try {
				expStr = new String(sqlex.getMessage().getBytes(), "GB2312");
				logger.error(expStr);
			} catch (Exception ee) {
				expStr = "";
			}

			throw sqlex;
		} finally {
			try {
				try {
					String rt1 = cstmt.getString(1);
					logger.info("call SP_ModifyConfirmAlarm returnRS:" + rt1);
				} catch (SQLException e1) {
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}

			} catch (Exception e) {

			}
		}

		if (!hasRecord) {
			logger.warn("UserDB not return record !");
		}
		return nbList;
	}

	/**
	 * 按质清除
	 * 
	 * @param pc
	 * @param relateList
	 * @return
	 * @throws Exception
	 */
	public List clearCommUserAlarm2(ProblemCause pc, List relateList)
			throws Exception {
		List nbList = null;

		// type is 1 when the CLEAR_AFTER_ASKED rule matches the relate data and 0 otherwise; it is
		// passed as the last argument.
		int type = 0;

		if (EventDeal.isMatchRelateRule(relateList,
				RelateConditionSet.CLEAR_AFTER_ASKED)) {
			type = 1;
		}
		logger.info("clearCommUserAlarm2:Pc_Id=" + pc.getpcId()
				+ ";ClEAR_TIME =" + pc.getdischargedTime() + " Type =" + type);
		if (connIsClose()) {
			initUserdb();
		}
		CallableStatement cstmt = usercon.prepareCall(clearBaseAlarmSql2);

		cstmt.setQueryTimeout(this.accessDBTimeout);
		// 返回值
		cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
		// 返回的游标
		cstmt.registerOutParameter(2, -10);
		// Arguments: the PC id, the fixed values 1 and 0, the clear time twice as timestamps, the
		// current time, the event type, a null, and type.
		cstmt.setLong(3, pc.getpcId());
		cstmt.setInt(4, 1);
		cstmt.setInt(5, 0);
		cstmt.setTimestamp(6, new Timestamp(pc.getdischargedTime().getTime()));
		cstmt.setTimestamp(7, new Timestamp(pc.getdischargedTime().getTime()));
		cstmt.setTimestamp(8, new Timestamp(new Date().getTime()));
		this.sdf.format(pc.getdischargedTime());

		// A PC without an event type sends 0 instead of failing on getType.
		if (null == pc.getEventType()) {
			cstmt.setInt(9, 0);
		} else {
			cstmt.setInt(9, pc.getEventType().getType());
		}
		cstmt.setString(10, null);
		cstmt.setInt(11, type);
		boolean hasRecord = false;

		ResultSet rs = null;
		try {
			nbList = this.getNtBaseAlarms(cstmt, pc.getNMObjectInstance()
					.getRdn());
			if (nbList != null && nbList.size() > 0) {
				hasRecord = true;
			}

		} catch (SQLException sqlex) {

			String expStr = "";
			try {
				expStr = new String(sqlex.getMessage().getBytes(), "GB2312");
				logger.error("clearCommUserAlarm2 fail :" + expStr + ":"
						+ pc.toString());
				System.err.println("clearCommUserAlarm2 fail :" + expStr + ":"
						+ pc.toString());
			} catch (Exception ee) {

			}
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库执行clearCommUserAlarm2异常",
					EventType.DB_OTHER_EXCEPTION, sqlex);
			throw sqlex;
		} finally {
			try {
				try {
					String rt1 = cstmt.getString(1);
					logger.info("call SP_CleanBaseAlarm2 returnRS:" + rt1);
				} catch (SQLException e1) {
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}

			} catch (Exception e) {

			}
		}

		if (!hasRecord) {
			logger.warn("UserDB not return record !");
		}
		return nbList;
	}

	/**
	 * 按系统清除
	 * 
	 * @param pc
	 * @param alarm
	 * @param relateList
	 * @param addInfoMap
	 * @return
	 * @throws Exception
	 */
	public List cleanAlarmForCollector(ProblemCause pc, NMAlarm alarm,
			List relateList, Map addInfoMap) throws Exception {

		List nbList = null;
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

		int alarmType = 0;

		// The NE alarm time comes from the addInfoMap entry NE_ALARM_TIME when present, otherwise
		// from the PC's last update time. The collect time comes from ALARM_COLLECT_TIME,
		// otherwise it is now. Both entries must hold Date objects, or the cast throws
		// ClassCastException.
		Date neAlarmTime = pc.getlastUpdateTime();
		if (addInfoMap != null && addInfoMap.get("NE_ALARM_TIME") != null) {
			neAlarmTime = (Date) addInfoMap.get("NE_ALARM_TIME");
		}

		Date collectTime = new Date();
		if (addInfoMap != null && addInfoMap.get("ALARM_COLLECT_TIME") != null) {
			collectTime = (Date) addInfoMap.get("ALARM_COLLECT_TIME");
		}

		String objId = Agent.getMd5((pc.getNMObjectInstance().toString()), pc
				.getNmsname());
		// 如果上边赋为缺省值了就取特定值
		if (alarm != null && alarm.getMonitoredAttributes() != null) {
			Hashtable table = alarm.getMonitoredAttributes().getAttributes();
			if (table != null && table.get("ALARM_TYPE") != null
					&& !table.get("ALARM_TYPE").equals("")) {
				try {
					alarmType = Integer.parseInt(table.get("ALARM_TYPE")
							.toString());
				} catch (Exception ex) {

				}
			}
			// 增加告警对应的对象ID
			if (table != null && table.get("OBJ_ID") != null
					&& !table.get("OBJ_ID").equals("")) {
				try {
					objId = table.get("OBJ_ID").toString();
					if (objId == null || objId.trim().equals("")) {
						objId = Agent.getMd5((pc.getNMObjectInstance()
								.toString()), pc.getNmsname());
					}
				} catch (Exception ex) {

				}
			}
		}

		// Same split and tag parsing as addCommUserAlarm3, including the need for the OTHERBEGIN
		// marker.
		otherBeginPos = pc.getspecificProblems().indexOf(OTHERBEGIN);
		otherInfo = pc.getspecificProblems().substring(
				otherBeginPos + OTHERBEGIN.length());
		newSpecificProblems = pc.getspecificProblems().substring(0,
				otherBeginPos);

		try {
			aspectManageType = Integer.parseInt(getValueByTag(MANAGENETA,
					MANAGENETZ, otherInfo));
		} catch (Exception e) {
			aspectManageType = -1;

		}

		try {
			aspectManageSubType = Integer.parseInt(getValueByTag(
					MANAGESUBNETA, MANAGESUBNETZ, otherInfo));
		} catch (Exception e) {
			aspectManageSubType = -1;

		}

		try {
			bandwidth = Integer.parseInt(getValueByTag(BADNWIDTHA, BADNWIDTHZ,
					otherInfo));
		} catch (Exception e) {
			bandwidth = -1;

		}

		timeSlot = getValueByTag(TIMESLOTA, TIMESLOTZ, otherInfo);
		ext_a = getValueByTag(EXT_AA, EXT_AZ, otherInfo);
		try {
			ext_b = getValueByTag(EXT_BA, EXT_BZ, otherInfo);
		} catch (Exception e) {
			ext_b = "";
		}
		try {
			ext_c = getValueByTag(EXT_CA, EXT_CZ, otherInfo);
		} catch (Exception e) {
			ext_c = "";
		}
		additionalText = getValueByTag(ADDINTIONALTEXTA, ADDINTIONALTEXTZ,
				otherInfo);

		logger.info("CleanAlarmForCollector: PC_ID:" + pc.getpcId());
		if (connIsClose()) {
			initUserdb();
		}
		// This call registers no cursor: position 1 is the return code and the arguments start at
		// 2, one position lower than in addCommUserAlarm3, so the shared values sit at indexes
		// shifted down by one.
		CallableStatement cstmt = usercon.prepareCall(cleanAlarmForCollectorSql);
		cstmt.setQueryTimeout(this.accessDBTimeout);
		// 返回值
		cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
		cstmt.setString(2, convertStr(pc.getNmsname()));
		cstmt.setInt(3, pc.getneType());
		cstmt.setLong(4, Long.parseLong(this.domainId));

		cstmt.setInt(5, pc.getEventType().getType());
		cstmt.setInt(6, alarmType);

		cstmt.setInt(7, pc.getMocid());
		cstmt.setString(8, objId);
		// Parameters 9 and 10 take the NE alarm time and 11 the collect time, where
		// addCommUserAlarm3 uses the last update time and the current time.
		cstmt.setTimestamp(9, new Timestamp(neAlarmTime.getTime()));
		cstmt.setTimestamp(10, new Timestamp(neAlarmTime.getTime()));
		cstmt.setTimestamp(11, new Timestamp(collectTime.getTime()));
		cstmt.setTimestamp(12, null);
		cstmt.setInt(13, pc.getperceivedSverity().getSeverity());
		cstmt.setString(14, convertStr(newSpecificProblems.replaceAll("'",
				"''")));
		cstmt.setString(15, pc.getpcId() + new String(""));
		cstmt.setString(16, convertStr(pc.getNMObjectInstance().getRdn()
				.replaceAll("'", "''")));
		if (ext_c != null) {
			cstmt.setString(17, convertStr(ext_c.replaceAll("'", "''")));
		} else {
			cstmt.setString(17, ext_c);
		}
		if (additionalText != null) {
			cstmt.setString(18, convertStr(additionalText.replaceAll("'", "''")));
		} else {
			cstmt.setString(18, additionalText);
		}
		cstmt.setLong(19, 0);
		cstmt.setString(20, null);
		cstmt.setInt(21, 0);
		cstmt.setInt(22, 0);

		cstmt.setInt(23, 0);
		if (ext_b != null) {
			cstmt.setString(24, convertStr(ext_b.replaceAll("'", "''")));
		} else {
			cstmt.setString(24, ext_b);
		}

		// Position 25 always takes the current alarm id; no EMS serial number is looked up here.
		cstmt.setString(25, pc.getcurAlarmId() + new String(""));
		cstmt.setString(26, convertStr(this.agentName));

		cstmt.setString(27, timeSlot);
		cstmt.setInt(28, aspectManageType);
		cstmt.setInt(29, aspectManageSubType);
		if (ext_a != null) {
			cstmt.setString(30, convertStr(ext_a.replaceAll("'", "''")));
		} else {
			cstmt.setString(30, ext_a);
		}
		cstmt.setInt(31, bandwidth);

		// Three extra timestamps close the list: the last update time twice, then the current
		// time.
		cstmt.setTimestamp(32, new Timestamp(pc.getlastUpdateTime().getTime()));
		cstmt.setTimestamp(33, new Timestamp(pc.getlastUpdateTime().getTime()));
		cstmt.setTimestamp(34, new Timestamp(new Date().getTime()));

		boolean hasRecord = false;

		ResultSet rs = null;
		try {
			nbList = this.getNtBaseAlarms(cstmt, pc.getNMObjectInstance()
					.getRdn());
			if (nbList != null && nbList.size() > 0) {
				hasRecord = true;
			}

		} catch (SQLException sqlex) {

			String expStr = "";
			try {
				expStr = new String(sqlex.getMessage().getBytes(), "GB2312");
				logger.error("CleanAlarmForCollector fail :" + expStr + ":"
						+ pc.toString());
				System.err.println("CleanAlarmForCollector fail :" + expStr + ":"
						+ pc.toString());
			} catch (Exception ee) {

			}
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"数据库执行CleanAlarmForCollector异常",
					EventType.DB_OTHER_EXCEPTION, sqlex);
			throw sqlex;
		} finally {
			try {
				try {
					String rt1 = cstmt.getString(1);
					logger.info("call SP_CleanAlarmForCollector returnRS:" + rt1);
				} catch (SQLException e1) {
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}

				if (cstmt != null) {
					cstmt.close();
					cstmt = null;
				}

			} catch (Exception e) {

			}
		}

		if (!hasRecord) {
			logger.warn("UserDB not return record !");
		}
		return nbList;
	}

	/**
	 * Runs the statement and prints the first column of every result set and every update count to
	 * standard output. The loop ends when getMoreResults is false and the update count is -1,
	 * which is the JDBC signal that no results remain.
	 */
	public void testRs(CallableStatement stmt) throws SQLException {
		ResultSet rs = null;
		boolean results = stmt.execute();

		int rsnum = 0;
		int rowsAffected = 0;
		do {
			if (results) {
				rs = stmt.getResultSet();
				System.out.println("\n\nDisplaying ResultSet: " + rsnum++
						+ "\n");
				while (rs.next()) {
					System.out.println(rs.getString(1));
				}
				rs.close();
			} else {
				rowsAffected = stmt.getUpdateCount();
				if (rowsAffected >= 0)
					System.out.println(rowsAffected + " rows Affected.\n");
			}

			results = stmt.getMoreResults();
		} while (results || rowsAffected != -1);

	}

	/**
	 * Executes the call and reads the integer return code at position 1. Only a code of 0 leads to
	 * reading the cursor at position 2 and building one NtBaseAlarm per row; any other code gives
	 * an empty list. Rows that fail to construct are logged and skipped, and a SQLException while
	 * reading the cursor is swallowed, leaving the rows read so far.
	 */
	public List getNtBaseAlarms(CallableStatement cstmt, String ObjName)
			throws SQLException {
		List nbList = new LinkedList();
		boolean hasRecord = false;

		ResultSet rs = null;
		// A failure of execute itself propagates to the caller, unlike errors that occur while
		// reading the cursor.
		cstmt.execute();
		int results = cstmt.getInt(1);
		NtBaseAlarm nb = null;
		if (results == 0) {
			try {
				// The cast requires an Oracle driver statement. With another driver it throws
				// ClassCastException, which the SQLException handler does not catch.
				rs = ((OracleCallableStatement) cstmt).getCursor(2);

				if (rs != null) {
					while (rs.next()) {
						hasRecord = true;
						try {
							nb = new NtBaseAlarm(rs);
							nbList.add(nb);
						} catch (Exception ex) {
							logger.error("contruct NtBaseAlarm:", ex);
						}
					}
					try {
						rs.close();

					} catch (SQLException ex1) {

					}
				}

			} catch (SQLException ex2) {

			}
		}
		return nbList;
	}

	/**
	 * 同步PC
	 * 
	 * @param stmt
	 * @param pc
	 * @param state
	 */
	public void syncPc(Statement stmt, ProblemCause pc, int state)
			throws SQLException {
		// Uses the same state codes as acquireNtBaseAlarm: 1 inserts into tPc, 2 updates it, 3
		// updates its acknowledgement columns and 4 deletes the row; other states only log.
		if (state == 1) {
			syncNewPc(stmt, pc);
		}

		else if (state == 2) {
			syncUpdatePc(stmt, pc);
		}

		else if (state == 4) {
			syncClearPc(stmt, pc);
		}

		else if (state == 3) {
			syncAckedPc(stmt, pc);
		}

		else {
			logger.info(" needn't to deal with this syn pc! Pc_Id:"
					+ pc.getpcId() + " PCState:" + state);
		}
	}

	/**
	 * 新增pc
	 * 
	 * @param stmt
	 * @param pc
	 * @throws SQLException
	 */
	private void syncNewPc(Statement stmt, ProblemCause pc) throws SQLException {
		if (pc == null) {
			return;
		}

		// As in syncAlarm, the OTHERBEGIN marker must be present. The tagged text after it is
		// stored whole in Other_Info.
		String srcSpecificProblems = pc.getspecificProblems();
		int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
		String otherInfo = srcSpecificProblems
				.substring(otherBeginPos + OTHERBEGIN.length());

		String specificProblems = srcSpecificProblems.substring(0,
				otherBeginPos);

		// Placeholders: three for class, instance and short name, one for the problem text, two
		// for nMoiId and the NMS name, one for Other_Info and one inside convertDateTime, 8 in
		// all, matching inpcParams.
		StringBuffer inpcsqlBuf = new StringBuffer();
		inpcsqlBuf.append("insert into tPc(");
		inpcsqlBuf.append("Pc_Id,Current_Alarm_Id,Event_Type,");
		inpcsqlBuf.append("Ne_Type,nMocId,cMocSourceName,");
		inpcsqlBuf.append("cMoiName,cMoiShortName,Probable_Cause,");
		inpcsqlBuf.append("Specific_Problems,Perceived_Severity,Last_Update_Time,");
		inpcsqlBuf.append("State,nMoiId,Source_Nms_Name,");
		inpcsqlBuf.append("Orig_Severity,Inms_Severity,Other_Info,");
		inpcsqlBuf.append("Acked,IsOwned,Owned_By,");
		inpcsqlBuf.append("nCompressCount,nSubTypeId,dOccurDate) values(");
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
		inpcsqlBuf.append(",?,");
		inpcsqlBuf.append(pc.getperceivedSverity().getSeverity());
		inpcsqlBuf.append(",");
		inpcsqlBuf.append(pc.getlastUpdateTime().getTime());
		inpcsqlBuf.append(",");
		// State is written as the literal 1 for every new row.
		inpcsqlBuf.append(1);
		inpcsqlBuf.append(",?,?,");
		inpcsqlBuf.append(pc.getOrigSeverity());
		inpcsqlBuf.append(",");
		inpcsqlBuf.append(pc.getInmsSeverity());
		inpcsqlBuf.append(",?,");
		// An acknowledged PC fills Acked, IsOwned, Owned_By and nCompressCount with 1, 1, a fixed
		// owner label and 1; any other PC gets 0, 0, an empty string and 1.
		if (pc.getAcked()) {
			inpcsqlBuf.append("1,1,'专业网管',1,");
		} else {
			inpcsqlBuf.append("0,0,'',1,");
		}
		inpcsqlBuf.append(pc.getSubEventType());
		inpcsqlBuf.append(",");
		inpcsqlBuf.append(this.convertDateTime("?"));
		inpcsqlBuf.append(")");
		String inpcsql = inpcsqlBuf.toString();
		inpcsqlBuf = null;
		// The order follows the placeholders; the last entry is the last update time formatted
		// with sdf to match convertDateTime's mask.
		String[] inpcParams = new String[] {
				String.valueOf(pc.getManageredObjectClass()),
				pc.getNMObjectInstance().toString(),
				String.valueOf(pc.getShortname()),
				specificProblems,
				Agent.getMd5((pc.getNMObjectInstance().toString()), pc
						.getNmsname()),
				String.valueOf(pc.getNmsname()),
				otherInfo == null ? "null" : otherInfo,
				this.sdf.format(pc.getlastUpdateTime()) };
		logger.info("pcsyn new pc sql = " + inpcsql);
		executeParamUpdate(stmt, inpcsql, inpcParams);
		inpcsql = null;
		logger.info("pcsyn new pc ok ");

	}

	/**
	 * 修改PC
	 * 
	 * @param stmt
	 * @param pc
	 * @throws SQLException
	 */
	private void syncUpdatePc(Statement stmt, ProblemCause pc)
			throws SQLException {
		if (pc == null) {
			return;
		}

		// A missing marker is tolerated by keeping the whole text. Only the problem text is bound;
		// the time, compress count and alarm id are numeric literals.
		String srcSpecificProblems = pc.getspecificProblems();
		String specificProblems;
		int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
		if (otherBeginPos == -1) {
			specificProblems = srcSpecificProblems;
		} else {
			specificProblems = srcSpecificProblems.substring(0, otherBeginPos);
		}

		StringBuffer remoteUpdateSqlBuf = new StringBuffer();
		remoteUpdateSqlBuf.append("update tPc set Last_Update_Time=");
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
		executeParamUpdate(stmt, remoteUpdateSql,
				new String[] { specificProblems });
		remoteUpdateSql = null;
		logger.debug("pcsyn update pc ok ");

	}

	/**
	 * 确认pc
	 * 
	 * @param stmt
	 * @param pc
	 * @throws SQLException
	 */
	private void syncAckedPc(Statement stmt, ProblemCause pc)
			throws SQLException {
		if (pc == null) {
			return;
		}
		// The owner is bound through String.valueOf, so a null owner is stored as the text null.
		// Owned_Time is written as epoch milliseconds.
		int acked = (pc.getAcked() == true) ? 1 : 0;
		int owned = (pc.getIsOwned() == true) ? 1 : 0;
		StringBuffer remoteUpdateSqlBuf = new StringBuffer();
		remoteUpdateSqlBuf.append("update tPc set Acked=");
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
		executeParamUpdate(stmt, remoteUpdateSql,
				new String[] { String.valueOf(pc.getOwner()) });
		remoteUpdateSql = null;
		logger.info("pcsyn acked pc ok ");
	}

	/**
	 * 清除pc
	 * 
	 * @param stmt
	 * @param pc
	 * @throws SQLException
	 */
	private void syncClearPc(Statement stmt, ProblemCause pc)
			throws SQLException {
		if (pc == null) {
			return;
		}
		// On clear, the tPc row is deleted outright rather than updated. The numeric PC id is
		// concatenated into the SQL, and the passed statement runs it directly.
		StringBuffer updateSqlBuf = new StringBuffer();
		updateSqlBuf.append("delete from  tPc  where Pc_Id=");
		updateSqlBuf.append(pc.getpcId());
		String updatesql = updateSqlBuf.toString();
		updateSqlBuf = null;
		logger.debug("Clear Pc Remote Update Sql:" + updatesql);
		stmt.executeUpdate(updatesql);
		updatesql = null;
		logger.debug("pcsyn clear pc ok ");
	}

	/**
	 * 同步处理远端主机告警
	 * 
	 * @param nbAlarm
	 *            远端主机告警
	 * @param state
	 *            PC状态
	 */
	public void dealRemoteAlarm(NtBaseAlarm nbAlarm, int state) {
		// Calls a follow-up procedure for rows that carry a service number: state 1 passes the
		// alarm id, state 4 passes the PC id, and every other state, including 2, does nothing.
		// Errors are logged and never thrown, and no success flag is kept, so a failure here is
		// not retried by dealAlarmObj.
		CallableStatement cstmt = null;
		if (state == 1) {

			logger.info("addSrcMsgForAlarmAdd:ALARM_ID ="
					+ nbAlarm.getALARM_ID());
			try {
				if (connIsClose()) {
					initUserdb();
				}
				cstmt = usercon.prepareCall(addSrcMsgForAlarmAddSql);

				cstmt.setQueryTimeout(this.accessDBTimeout);
				// 返回值
				cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
				// 告警ID
				cstmt.setLong(2, Long.parseLong(nbAlarm.getALARM_ID()
						.toString()));

				// getNtBaseAlarms is used only to execute the call; the list it returns is
				// discarded.
				this.getNtBaseAlarms(cstmt, nbAlarm.getOBJECT_NAME());
				String rt1 = cstmt.getString(1);
				logger.info("call SP_AddSrcMsgForAlarmAdd  returnRS:" + rt1);
			} catch (Exception ex) {

				logger.error("call SP_AddSrcMsgForAlarmAdd errer:", ex);
			} finally {
				try {

					if (cstmt != null) {
						cstmt.close();
						cstmt = null;
					}

				} catch (Exception e) {

				}
			}

		} else if (state == 2) {

		} else if (state == 4) {
			logger.info("addSrcMsgForAlarmClear:PC_ID ="
					+ nbAlarm.getPC_ID());
			try {
				if (connIsClose()) {
					initUserdb();
				}
				cstmt = usercon.prepareCall(addSrcMsgForAlarmClearSql);

				cstmt.setQueryTimeout(this.accessDBTimeout);
				// 返回值
				cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
				// PC ID
				cstmt.setLong(2, Long.parseLong(nbAlarm.getPC_ID()
						.toString()));

				this.getNtBaseAlarms(cstmt, nbAlarm.getOBJECT_NAME());
				String rt1 = cstmt.getString(1);
				logger.info("call SP_AddSrcMsgForAlarmClear  returnRS:" + rt1);
			} catch (Exception ex) {

				logger.error("call SP_AddSrcMsgForAlarmClear errer:", ex);
			} finally {
				try {

					if (cstmt != null) {
						cstmt.close();
						cstmt = null;
					}

				} catch (Exception e) {

				}
			}

		}
	}

	/**
	 * 判断数据库连接是否已关闭
	 * 
	 * @return boolean
	 */
	public boolean connIsClose() {
		// A null connection, a closed one, and one whose isClosed check throws all count as
		// closed, so callers reconnect in all three cases.
		if (this.usercon == null) {
			return true;
		}
		try {
			return this.usercon.isClosed();
		} catch (SQLException ex) {
			return true;
		}
	}

	// 数据库 java.sql.Connection 对象
	private Connection usercon = null;

	// 新增一条基础告警
	private String addCommUserAlarmSql3 = "{? = call SP_AddCommonAlarm3(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

	// 修改重复告警
	private String modifyRepeatAlarmSql = "{? = call SP_ModifyRepeatAlarm(?,?,?,?)}";

	// 修改确认告警
	private String modifyConfirmAlarmSql = "{? = call SP_ModifyConfirmAlarm(?,?,?,?)}";

	// 清除告警
	private String clearBaseAlarmSql2 = "{? = call SP_CleanBaseAlarm2(?,?,?,?,?,?,?,?,?,?)}";

	// addSrcMsgForAlarmAdd For sc
	private String addSrcMsgForAlarmAddSql = "{? = call SP_AddSrcMsgForAlarmAdd(?)}";

	// addSrcMsgForAlarmClear For sc
	private String addSrcMsgForAlarmClearSql = "{? = call SP_AddSrcMsgForAlarmClear(?)}";

	// cleanAlarmForCollector
	private String cleanAlarmForCollectorSql = "{? = call SP_CleanAlarmForCollector(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

	// 日期格式化
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// ntmstp接口推送器
	private StructPushSupplierMgr userSps = null;

	// 代理域ID
	private String domainId = "1010001";

	// 代理名称
	private String agentName = "";

	// 是否需要同步
	private boolean isNeedInsertUserAlarm = false;

	private Md5 md5 = new Md5();

	/**
	 * Prefix for the channel error log lines written by sendNtBaseAlarmToEventChannel.
	 */
	private String cosECDisconnect = "";

	// 数据库操作超时时间
	private int accessDBTimeout = 300;

	/**
	 * Start tags of the fields embedded after OTHERBEGIN. Each pairs with the end tag that has the
	 * same stem ending in Z, for example @#TSA and @#TSZ around the time slot; getValueByTag reads
	 * the text between them.
	 */
	public final static String MANAGENETA = "@#MNETA";
	public final static String MANAGESUBNETA = "@#MSNETA";
	public final static String BADNWIDTHA = "@#BWA";
	public final static String ADDINTIONALTEXTA = "@#ADDTA";
	public final static String EXT_AA = "@#EXTAA";
	public final static String EXT_BA = "@#EXTBA";
	public final static String EXT_CA = "@#EXTCA";
	public final static String TIMESLOTA = "@#TSA";

	public final static String MANAGENETZ = "@#MNETZ";
	public final static String MANAGESUBNETZ = "@#MSNETZ";
	public final static String BADNWIDTHZ = "@#BWZ";
	public final static String ADDINTIONALTEXTZ = "@#ADDTZ";
	public final static String EXT_AZ = "@#EXTAZ";
	public final static String EXT_BZ = "@#EXTBZ";
	public final static String EXT_CZ = "@#EXTCZ";
	public final static String TIMESLOTZ = "@#TSZ";
	/**
	 * Separates the plain problem text from the tagged fields in a PC's specific-problems string;
	 * syncAlarm, syncNewPc, addCommUserAlarm3 and cleanAlarmForCollector require it to be present.
	 */
	public final static String OTHERBEGIN = "@#~BEGIN";

	// 标记位：是否已经同步告警
	private boolean haveSynAlarm = false;

	// haveSynNTBA是否操作NT_BASE_ALARM表
	private boolean haveSynNTBA = false;

	// 最大重发次数
	private static int reSendNumTca = 3;

	// 当前重发次数
	private int reSendAlarmNum = 0;

	// 当前向NT_BASE_ALARM表重发次数
	private int reSendNTBANum = 0;

	/**
	 * Manual check against a live database: reconnects if needed, reads one fixed NT_BASE_ALARM
	 * row and converts it, then calls a test procedure. A SQLException triggers a reconnect after
	 * 100 ms; other exceptions are only logged.
	 */
	public void test() {
		try {
			if (connIsClose()) {
				initUserdb();
			}
			Statement stmt = this.usercon.createStatement();
			ResultSet rs2 = stmt
					.executeQuery("select * from NT_BASE_ALARM where ALARM_ID = 101002000039753");

			if (rs2.next()) {
				NtBaseAlarm nb = new NtBaseAlarm(rs2);
				nb.toStruct(ORBComm.getORB());
				System.out.println(nb.toString());
			} else {
				logger.warn("UserDB not return record !");
			}

			CallableStatement cstmt = usercon.prepareCall(
					"{ ? call Sming_Test(?) }", ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_READ_ONLY);
			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
			cstmt.setLong(2, 361000002);

			ResultSet rs = cstmt.executeQuery();
			if (rs.next()) {
				new NtBaseAlarm(rs);
			} else {
				logger.warn("UserDB not return record !");
			}
			String rs1 = cstmt.getString(1);
			logger.info("returnRS:" + rs1);

		} catch (SQLException sqlex) {
			logger.error("test error:", sqlex);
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
	 * Returns its argument unchanged; the procedure methods route text through it before binding.
	 */
	public String convertStr(String str) {
		String s = str;
		return s;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Standalone run. The no-argument constructor reads no configuration and opens no
		// connection, so Agent.xmlp is loaded from a file first and initUserdb is called
		// explicitly. One sample PC string is then parsed and sent through cleanAlarmForCollector.
		try {
			UserAlarmDeal test = new UserAlarmDeal();
			Agent.xmlp = new XMLProperties("config_equ.xml", "GB2312");
			test.initUserdb();
			List nblist = null;
			List relateList = new ArrayList();
			String sp = "14821000031;46890000106;1;2005;3201;Thread;/NetMonitor=DEMO MONITOR/HostAddr=203.0.113.13/Process=Agent/Thread=MSTP;0;MSTP@#~BEGINnull;1;1157596814000;2;1163206932000;0;null;;null;null;false;false;false;null;null;false;1;1;0;1;0;false;0;1157596814000;";
			ProblemCause pc = new ProblemCause(sp);
			nblist = test.cleanAlarmForCollector(pc, null, relateList, null);
			for (int i = 0; i < nblist.size(); i++) {
				NtBaseAlarm nb = (NtBaseAlarm) nblist.get(i);
				System.out.println(nb);
				nb.toStruct(ORBComm.getORB());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Static and set only by initUserdb; the value 1 switches convertDateTime to the to_date form.
	 */
	private static int dbType = 0;// 1 oracle

	/**
	 * Wraps a non-empty placeholder or literal when dbType is 1, for example ? becomes
	 * to_date(?,'yyyy-mm-dd hh24:mi:ss'). Otherwise, and for null or empty input, returns the
	 * input unchanged.
	 */
	public static String convertDateTime(String dateTime) {
		if (dbType == 1 && dateTime != null && !dateTime.equals("")) {
			return "to_date(" + dateTime + ",'yyyy-mm-dd hh24:mi:ss')";
		}
		return dateTime;
	}
	
	/**
	 * Writes the alarm to the failure log and raises a database event through WaitMoiManager; a
	 * null object does nothing.
	 */
	private void processExceptionAlarm(AlarmObj alarmobj,String remark) {
		if (alarmobj == null)
			return;
		loger_failAlarm.info(remark + "\n" + alarmobj.getNmalarm());
		WaitMoiManager
				.sendEvent("UserAlarmDeal", "告警入库失败",
						EventType.DB, "入库失败告警信息："
								+ alarmobj.getNmalarm(),null);
	}
}
