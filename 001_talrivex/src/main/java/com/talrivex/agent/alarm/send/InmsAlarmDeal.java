/*
 * Writes an alarm and its problem cause (pc) from an InmsAlarmObj into a relational database over
 * one JDBC connection, and pushes the pc as a structured event to a notification channel. The
 * constructor reads the config flags and opens the connection through initInmsDB. dealAlarmObj
 * then runs, in order, the alarm insert, the pc write, a relate-rule filter check and the channel
 * push. syncAlarm2DB and syncPc2DB run the statement-level writers up to reSendNumTca times,
 * reconnecting or doubling the query timeout between attempts, and record the outcome on the
 * object. Text after the OTHERBEGIN marker in specific problems is cut off before storing or
 * sending; only syncNewPc keeps that tail, as Other_Info.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.InmsAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.collect.StructPushSupplierMgr;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.agent.rule.RelateData;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.utility.corba.ORBComm;
import com.inprise.vbroker.orb.BufferedEvents;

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
 * 用于与综资进行交互，包括PC的上报，告警的同步等.
 */
public class InmsAlarmDeal {
	private static Logger logger = LogsMgr.ASD_LOG;
	/**
	 * Source of the push supplier and the send-to-channel flag; both are read from it once, in the
	 * constructor.
	 */
	private NotifyManage notifManage;
	/**
	 * Set only when the config value equals "true" ignoring case, so a missing or other value
	 * leaves alarm inserts off.
	 */
	private boolean isInsertAlarm;
	private boolean isInsertPc;
	/**
	 * Upper bound for the doubled query timeout; initInmsDB sets it from config, or to 60 when the
	 * value is missing or unparsable.
	 */
	private int maxAccessDBTimeout;

	/**
	 * Leaves inmsConn null, so the first createStatement in a sync loop throws, and the generic
	 * catch there then calls initInmsDB.
	 */
	public InmsAlarmDeal() {

	}

	/**
	 * The result of initInmsDB is ignored here; if it fails, the retry loops reconnect on their
	 * first failed attempt.
	 */
	public InmsAlarmDeal(NotifyManage notif) {
		String tmp = Agent.xmlp
				.getProperty("/Database/Default/isInsertAlarm");
		if (null != tmp && tmp.toLowerCase().equals("true")) {
			isInsertAlarm = true;
		}
		tmp = Agent.xmlp.getProperty("/Database/Default/isInsertPc");
		if (null != tmp && tmp.toLowerCase().equals("true")) {
			isInsertPc = true;
		}
		notifManage = notif;
		inmsSps = notifManage.getSps();
		isSendToInmsChannel = notifManage.isSendToChannel();
		logger.info("initInmsDB");
		initInmsDB();
	}

	/**
	 * 处理基础结构InmsAlarmObj
	 */
	public void dealAlarmObj(InmsAlarmObj alarmObj) {
		// Only an alarm not yet marked as inserted is written, so handling the same object again
		// skips a step that already succeeded.
		if (isInsertAlarm) {
			if (!alarmObj.isInsertAlarmOK()) {
				syncAlarm2DB(alarmObj);
			}
		} else {
			// With inserts off this stores true, so the object counts as done for later checks.
			alarmObj.setInsertAlarmOK(!isInsertAlarm);
		}

		if (isInsertPc) {
			if (!alarmObj.isInsertPcOK()) {
				syncPc2DB(alarmObj);
			}
		} else {
			// Same as for the alarm: with pc inserts off the pc counts as synced, so the push
			// below then depends only on the channel flag.
			alarmObj.setInsertPcOK(!isInsertPc);
		}
		// The filter check runs after the database writes, so a filtered alarm is still stored;
		// only the channel push is skipped.
		List relateList = alarmObj.getRelateDataList();
		RelateData relateData = new RelateData();
		if (EventDeal.isMatchRelateRule(relateList,
				RelateConditionSet.ALARM_FILTER, relateData)) {
			logger
					.info("This alarm has been filter,because it is accord to pc filter rule! RelateId="
							+ relateData.getRelateId());
			return;
		}
		// A pc whose database write failed after all attempts is not pushed.
		if (isSendToInmsChannel && alarmObj.isInsertPcOK()) {
			sendPcToEventChannel(alarmObj.getPc());
		} else {
			logger.warn("needn't send pc to Event Channel!");
		}
	}

	/**
	 * pc上报至event服务通道
	 */
	public void sendPcToEventChannel(ProblemCause pc) {
		if (pc == null) {
			logger.info("pc is null!");
			return;
		}
		logger.info(pc.toString());

		// 生成一个新的问题原因对象的字符串，用于发送
		String srcSpecificProblems = pc.getspecificProblems();

		try {
			// Example: "LOS@#~BEGINboard 3" is sent as "LOS"; text without the marker is sent
			// whole.
			int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
			String specificProblems;
			if (otherBeginPos == -1)
				specificProblems = srcSpecificProblems;
			else
				specificProblems = srcSpecificProblems.substring(0,
						otherBeginPos);
			pc.setspecificProblems(specificProblems);

			// toStruct runs after setspecificProblems, so the event carries the trimmed text.
			StructuredEvent pc_e = pc
					.toStruct(ORBComm.getORB());

			// Logging reads the event body as a string, before the push.
			if (pc_e != null) {
				logger.info("pcString:"
						+ pc_e.remainder_of_body.extract_string());
			} else {
				logger.info("pc_e is null");
			}
			if (pc_e != null) {
				if (inmsSps != null) {
					// The buffered events are flushed right after the push, and the event
					// reference is then dropped.
					inmsSps.push_structured_event(pc_e);
					BufferedEvents.flush();
					pc_e = null;
					logger.info("send pc=" + pc.getpcId() + " into visinotify success");
				} else {
					logger.info("inmsSps is null");
				}
			}
		} catch (Disconnected dis) {
			try {
				logger.error(this.cosECDisconnect + ":"
						+ new String(dis.getMessage().getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e) {
				logger.error(this.cosECDisconnect);
			}
			logger.error("fail send to notifServer:" + pc.toString());
			logger.error("send pc=" + pc.getpcId() + " into visinotify fail:", dis);
		} catch (Exception e) {
			try {
				// String.valueOf turns a null message into the text "null" before it is re-read.
				logger.error(this.cosECDisconnect + ":"
						+ new String(String.valueOf(e.getMessage()).getBytes(), "GB2312"));
			} catch (UnsupportedEncodingException e1) {
				logger.error(this.cosECDisconnect);
			}
			logger.error("fail send to notifServer:" + pc.toString());
			logger.error("send pc=" + pc.getpcId() + " into visinotify fail:", e);
		} finally {
			// Runs on success and on every failure, so callers always get the pc back with its
			// full text, marker included.
			pc.setspecificProblems(srcSpecificProblems);
		}
	}

	/**
	 * 将alarm同步至综资系统
	 */
	public void syncAlarm2DB(InmsAlarmObj alarmobj) {
		Statement stmt = null;
		boolean haveSyn = false;
		// The counter is an instance field, reset on each call; syncPc2DB uses the same field.
		reSendAlarmNum = 0;
		// With reSendNumTca at 3, the loop makes at most three attempts and stops at the first
		// success.
		while (!haveSyn && reSendAlarmNum < reSendNumTca) {
			try {
				// Counted before createStatement, so a failure to create the statement also uses
				// up an attempt.
				reSendAlarmNum++;
				stmt = inmsConn.createStatement();
				stmt.setQueryTimeout(this.accessDBTimeout);
				syncAlarm(stmt, alarmobj.getNmalarm(), alarmobj.getPc());
				haveSyn = true;
			} catch (SQLException sqlex) {
				logger.error("syncAlarm2DB SQLError:", sqlex);
				System.err.println("syncAlarm2DB SQLError:" + sqlex);
				// A timeout is detected by the exception text. The timeout then doubles up to the
				// cap, e.g. 30 -> 60 -> 60 with the defaults, and continue skips the sleep and
				// reconnect; the finally block still closes the statement.
				if (sqlex.toString().indexOf("Connection timed out") != -1) {
					// The doubled value stays for later calls until initInmsDB reloads it from
					// config.
					this.accessDBTimeout = this.accessDBTimeout * 2;
					if (this.accessDBTimeout > maxAccessDBTimeout)
						this.accessDBTimeout = maxAccessDBTimeout;
					continue;
				}
				// Any other SQL error waits 1 s, closes the statement and reopens the connection;
				// the loop goes on whether or not the reconnect worked.
				try {
					Thread.sleep(1000);
					if (stmt != null)
						stmt.close();
				} catch (Exception ex) {
				}
				stmt = null;
				boolean ret;
				logger.info("reconnct inms db begin");
				ret = initInmsDB();
				if (ret)
					logger.info("reconnct inms db ok");
				else
					logger.info("reconnct inms db fail");
			} catch (Exception ex) {
				logger.error("syncAlarm2DB Error:", ex);
				System.err.println("syncAlarm2DB Error:" + ex);
				if (inmsConn == null) {
					boolean ret;
					logger.info("reconnct inms db begin");
					ret = initInmsDB();
					if (ret)
						logger.info("reconnct inms db ok");
					else
						logger.info("reconnct inms db fail");
				}
			} finally {
				// Closes the statement after every pass, including passes ended by continue.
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
		// False only when every attempt failed; dealAlarmObj then skips the channel push.
		alarmobj.setInsertAlarmOK(haveSyn);
	}

	/**
	 * 将pc同步至综资系统
	 */
	public void syncPc2DB(InmsAlarmObj alarmobj) {
		Statement stmt = null;
		boolean haveSyn = false;
		reSendAlarmNum = 0;
		// Same retry loop as syncAlarm2DB, but it calls syncPc with the pc state stored on the
		// object.
		while (!haveSyn && reSendAlarmNum < reSendNumTca) {
			try {
				reSendAlarmNum++;
				stmt = inmsConn.createStatement();
				stmt.setQueryTimeout(this.accessDBTimeout);
				syncPc(stmt, alarmobj.getPc(), alarmobj.getPcState());
				haveSyn = true;
			} catch (SQLException sqlex) {
				logger.error("syncPc2DB SQLError:", sqlex);
				System.err.println("syncPc2DB SQLError:" + sqlex);
				// Here a timeout is recognised by the SQLState containing the fixed code checked
				// on this line, not by the message text; the null check avoids a
				// NullPointerException when a driver gives no state.
				if (sqlex.getSQLState() != null
						&& sqlex.getSQLState().indexOf("JZ006") != -1) {
					this.accessDBTimeout = this.accessDBTimeout * 2;
					if (this.accessDBTimeout > maxAccessDBTimeout)
						this.accessDBTimeout = maxAccessDBTimeout;
					continue;
				}
				try {
					Thread.sleep(1000);
					if (stmt != null)
						stmt.close();
				} catch (Exception ex) {
				}
				stmt = null;
				boolean ret;
				logger.info("reconnct inms db begin");
				ret = initInmsDB();
				if (ret)
					logger.info("reconnct inms db ok");
				else
					logger.info("reconnct inms db fail");
			} catch (Exception ex) {
				logger.error("syncPc2DB Error:", ex);
				System.err.println("syncPc2DB Error:" + ex);
				if (inmsConn == null) {
					boolean ret;
					logger.info("reconnct inms db begin");
					ret = initInmsDB();
					if (ret)
						logger.info("reconnct inms db ok");
					else
						logger.info("reconnct inms db fail");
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
		}
		// Stores the outcome that dealAlarmObj later reads before pushing the pc to the channel.
		alarmobj.setInsertPcOK(haveSyn);
	}

	/**
	 * 将标准告警同步至用户的综资系统当中，存入tAlarm告警表。
	 * 
	 * @param nmalarm
	 */
	public void syncAlarm(Statement stmt, NMAlarm nmalarm, ProblemCause pc)
			throws SQLException {
		// Returns normally, so syncAlarm2DB still marks the alarm as inserted even though no row
		// was written.
		if (pc == null) {
			logger.debug("pc is null,do not syncAlarm to main db"
					+ nmalarm.toString());
			return;
		}

		// 判定是否有问题原因和规定误码类型，如果没有,需设定为初始值

		short Probable_Cause = 0;
		if (nmalarm.getProbableCause() != null) {
			Probable_Cause = nmalarm.getProbableCause().getProbableCause();
		}

		String Specific_Problems = "null";
		if (nmalarm.getSpecificProblems() != null) {
			String srcSpecificProblems = nmalarm.getSpecificProblems();
			// Trimmed at the marker in the same way as the channel push.
			int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
			Specific_Problems = (otherBeginPos == -1) ? srcSpecificProblems
					: srcSpecificProblems.substring(0, otherBeginPos);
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
			Proposed_Repair_Actions = nmalarm.getProposedRepairActions()
					.toString();
		}
		String Correlated_Notifications = "null";
		if (nmalarm.getNotificationIdentitier() != null) {
			Correlated_Notifications = nmalarm.getNotificationIdentitier();
		}

		// The indicator is 1 only when the value exists and its string form is not empty.
		byte State_Change_Definitions_Ind = 0;
		if (nmalarm.getStateChangeDefinition() != null
				&& nmalarm.getStateChangeDefinition().toString().length() > 0) {
			State_Change_Definitions_Ind = 1;
		}
		String Additional_Text = "null";
		if (nmalarm.getAdditionalText() != null) {
			Additional_Text = nmalarm.getAdditionalText();
		}

		byte Additional_Info_Ind = 0;
		if (nmalarm.getAdditionalInfomation() != null
				&& nmalarm.getAdditionalInfomation().toString().length() > 0) {
			Additional_Info_Ind = 1;
		}

		String Source_Nms_Name = "null";
		if (nmalarm.getNmsname() != null) {
			Source_Nms_Name = nmalarm.getNmsname();
		}

		// Numeric values are joined straight into the SQL, while text values go into "?" slots
		// that are bound below in the same order.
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
		inalmsqlBuf.append(nmalarm.getEventTime().getTime());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(pc.getInsertTime().getTime());
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(nmalarm.getMocid());
		// These four slots take cMocSourceName, cMoiName, nMoiId and cMoiShortName; the two
		// literal zeros after them fill Mo_Admin_State and Notification_Identifier.
		inalmsqlBuf.append(",?,?,?,?,");
		inalmsqlBuf.append(0);
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(0);
		inalmsqlBuf.append(",");
		inalmsqlBuf.append(Probable_Cause);
		inalmsqlBuf.append(",?,");
		inalmsqlBuf.append(nmalarm.getPerceivedSeverity().getSeverity());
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
		// On Oracle this slot becomes to_date(?,'yyyy-mm-dd hh24:mi:ss'); otherwise it is a bare
		// "?". Either way it is bound to the sdf-formatted event time.
		inalmsqlBuf.append(convertDateTime("?"));
		inalmsqlBuf.append(")");

		String inalmsql = inalmsqlBuf.toString();
		inalmsqlBuf = null;
		logger.info("inmsAlarm syn sql= " + inalmsql);

		// The passed Statement is never executed itself; it only supplies its connection and its
		// query timeout.
		PreparedStatement ps = prepareStatement(stmt, inalmsql);
		try {
			int i = 1;
			ps.setString(i++, String.valueOf(nmalarm.getManageredObjectClass()));
			ps.setString(i++, nmalarm.getManageredObjectInstance().toString());
			// nMoiId is filled with Agent.getMd5 of the instance string and the NMS name, taken as
			// text.
			ps.setString(i++, String.valueOf(Agent.getMd5(nmalarm
					.getManageredObjectInstance().toString(), nmalarm
					.getNmsname())));
			ps.setString(i++, String.valueOf(nmalarm.getShortname()));
			ps.setString(i++, Specific_Problems);
			ps.setString(i++, Back_Up_Object);
			ps.setString(i++, Threshold_Info);
			ps.setString(i++, Monitored_Attributes);
			ps.setString(i++, Proposed_Repair_Actions);
			ps.setString(i++, Correlated_Notifications);
			ps.setString(i++, Additional_Text);
			ps.setString(i++, Source_Nms_Name);
			// The pattern of sdf matches the to_date mask, so Oracle can parse this value.
			ps.setString(i++, sdf.format(new Date(nmalarm.getEventTime()
					.getTime())));
			ps.executeUpdate();
		} finally {
			// The statement is closed even when the update throws; the SQLException still reaches
			// the retry loop.
			ps.close();
		}

		inalmsql = null;
		logger.info("syncAlarm:insert into tAlarm OK");
	}

	/**
	 * 将pc同步至综资系统
	 * 
	 * @param stmt
	 * @param pc
	 * @throws SQLException
	 */
	public void syncPc(Statement stmt, ProblemCause pc, int state)
			throws SQLException {
		// States: 1 inserts a new row, 2 updates it, 3 records ack or ownership, and 4 clears it.
		// Any other state is only logged, and the caller counts it as synced.
		if (state == 1) {
			syncNewPc(stmt, pc);
		} else if (state == 2) {
			syncUpdatePc(stmt, pc);
		} else if (state == 4) {
			syncClearPc(stmt, pc);
		} else if (state == 3) {
			syncAckedPc(stmt, pc);
		} else {
			logger.info(" needn't to deal with this syn pc! Pc_Id:"
					+ pc.getpcId() + " PCState:" + state);
		}
	}

	private void syncNewPc(Statement stmt, ProblemCause pc)
			throws SQLException {
		if (pc == null)
			return;
		String srcSpecificProblems = pc.getspecificProblems();
		int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
		// Example: "LOS@#~BEGINboard 3" gives Specific_Problems "LOS" and Other_Info "board 3";
		// without the marker Other_Info is stored as the text "null".
		String otherInfo = (otherBeginPos == -1) ? null : srcSpecificProblems.substring(otherBeginPos
				+ OTHERBEGIN.length());
		String specificProblems = (otherBeginPos == -1) ? srcSpecificProblems : srcSpecificProblems.substring(0,
				otherBeginPos);

		// 生成新的pc语句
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
		// Eight text slots in total, bound in this order: cMocSourceName, cMoiName, cMoiShortName,
		// Specific_Problems, nMoiId, Source_Nms_Name, Other_Info and dOccurDate.
		inpcsqlBuf.append(",?,?,?,");
		inpcsqlBuf.append(pc.getproblemCause());
		inpcsqlBuf.append(",?,");
		inpcsqlBuf.append(pc.getperceivedSverity().getSeverity());
		inpcsqlBuf.append(",");
		inpcsqlBuf.append(pc.getlastUpdateTime().getTime());
		inpcsqlBuf.append(",");
		// A new row always starts with State 1; syncClearPc later sets State to 2.
		inpcsqlBuf.append(1);
		inpcsqlBuf.append(",?,?,");
		inpcsqlBuf.append(pc.getOrigSeverity());
		inpcsqlBuf.append(",");
		inpcsqlBuf.append(pc.getInmsSeverity());
		inpcsqlBuf.append(",?,");
		// Fills Acked, IsOwned, Owned_By and nCompressCount: an acked pc gets 1, 1, a fixed owner
		// text and 1, and an unacked pc gets 0, 0, an empty owner and 1.
		if (pc.getAcked()) {
			inpcsqlBuf.append("1,1,'专业网管',1,");
		} else {
			inpcsqlBuf.append("0,0,'',1,");
		}
		inpcsqlBuf.append(pc.getSubEventType());
		inpcsqlBuf.append(",");
		inpcsqlBuf.append(convertDateTime("?"));
		inpcsqlBuf.append(")");

		String inpcsql = inpcsqlBuf.toString();
		inpcsqlBuf = null;
		logger.info("pcsyn new pc sql = " + inpcsql);

		PreparedStatement ps = prepareStatement(stmt, inpcsql);
		try {
			int i = 1;
			ps.setString(i++, String.valueOf(pc.getManageredObjectClass()));
			ps.setString(i++, pc.getNMObjectInstance().toString());
			ps.setString(i++, String.valueOf(pc.getShortname()));
			ps.setString(i++, specificProblems);
			ps.setString(i++, String.valueOf(Agent.getMd5(pc
					.getNMObjectInstance().toString(), pc.getNmsname())));
			ps.setString(i++, String.valueOf(pc.getNmsname()));
			ps.setString(i++, (otherInfo == null) ? "null" : otherInfo);
			// A new pc takes its dOccurDate from its last update time.
			ps.setString(i++, sdf.format(pc.getlastUpdateTime()));
			ps.executeUpdate();
		} finally {
			ps.close();
		}

		inpcsql = null;
		logger.info("pcsyn new pc ok ");
	}

	private void syncUpdatePc(Statement stmt, ProblemCause pc)
			throws SQLException {
		if (pc == null)
			return;
		String srcSpecificProblems = pc.getspecificProblems();
		int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
		String specificProblems;
		if (otherBeginPos == -1)
			specificProblems = srcSpecificProblems;
		else
			specificProblems = srcSpecificProblems.substring(0, otherBeginPos);

		StringBuffer remoteUpdateSqlBuf = new StringBuffer();
		// Changes only the time, the trimmed text, the compress count and the current alarm id of
		// the row matched by Pc_Id. If no row matches, the update changes nothing and raises no
		// error.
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

		PreparedStatement ps = prepareStatement(stmt, remoteUpdateSql);
		try {
			ps.setString(1, specificProblems);
			ps.executeUpdate();
		} finally {
			ps.close();
		}

		remoteUpdateSql = null;
		logger.debug("pcsyn update pc ok ");
	}

	private void syncAckedPc(Statement stmt, ProblemCause pc) throws SQLException {
		if (pc == null)
			return;
		// The booleans are stored as 0/1 columns.
		int acked = (pc.getAcked()) ? 1 : 0;
		int owned = (pc.getIsOwned()) ? 1 : 0;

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

		PreparedStatement ps = prepareStatement(stmt, remoteUpdateSql);
		try {
			// String.valueOf stores a null owner as the text "null".
			ps.setString(1, String.valueOf(pc.getOwner()));
			ps.executeUpdate();
		} finally {
			ps.close();
		}

		remoteUpdateSql = null;
		logger.info("pcsyn acked pc ok ");
	}

	private void syncClearPc(Statement stmt, ProblemCause pc) throws SQLException {
		if (pc == null)
			return;

		StringBuffer updateSqlBuf = new StringBuffer();
		// Clearing fixes the severity at 5 and the State at 2, and records the discharge time and
		// the person who cleared it.
		updateSqlBuf.append("update tPc set Perceived_Severity=5,State=2,");
		updateSqlBuf.append("Discharged_Time=");
		updateSqlBuf.append(pc.getdischargedTime().getTime());
		updateSqlBuf.append(",cClearPerson=?");
		updateSqlBuf.append(" where Pc_Id=");
		updateSqlBuf.append(pc.getpcId());

		String updatesql = updateSqlBuf.toString();
		updateSqlBuf = null;
		logger.debug("Clear Pc Remote Update Sql:" + updatesql);

		PreparedStatement ps = prepareStatement(stmt, updatesql);
		try {
			ps.setString(1, String.valueOf(pc.getClearPerson()));
			ps.executeUpdate();
		} finally {
			ps.close();
		}

		updatesql = null;
		logger.debug("pcsyn clear pc ok ");
	}

	/**
	 * 初始化综资系统数据库
	 */
	public boolean initInmsDB() {
		// Returns true only when a connection was opened. Config is re-read on each call, so the
		// timeouts are reset to their configured values on every reconnect.
		boolean conflag = false;
		try {
			// Any previous connection is closed first, and close errors are ignored, so each
			// instance holds one connection at a time.
			if (inmsConn != null) {
				try {
					inmsConn.close();
				} catch (Exception ex) {
				}
			}
			String driver = "";
			String url = "";
			String user = "";
			String password = "";

			driver = Agent.xmlp.getProperty("/Database/Default/db_driver");
			url = Agent.xmlp.getProperty("/Database/Default/db_url");
			user = Agent.xmlp.getProperty("/Database/Default/username");
			password = Agent.xmlp.getProperty("/Database/Default/password");
			if (driver != null) {
				// dbType is static and is set here only when the driver name contains lowercase
				// "oracle"; it then affects convertDateTime for every instance.
				if (driver.indexOf("oracle") >= 0) {
					dbType = 1;
				}
			}

			logger.info("database driver :" + driver);
			logger.info("database url :" + url);
			logger.info("database user :" + user);

			try {
				// A missing property makes parseInt throw, so the default of 30 seconds is used.
				accessDBTimeout = Integer.parseInt(Agent.xmlp
						.getProperty("/Database/Default/accessDBTimeout"));
			} catch (Exception e) {
				accessDBTimeout = 30;
			}
			try {
				maxAccessDBTimeout = Integer.parseInt(Agent.xmlp
						.getProperty("/Database/Default/maxAccessDBTimeout"));
			} catch (Exception e) {
				maxAccessDBTimeout = 60;
			}

			Class.forName(driver);
			inmsConn = DriverManager.getConnection(url, user, password);
			// When the warning check is true, it waits 2 s and opens one fresh connection in
			// place, which replaces inmsConn. If that fails, the call returns false.
			if (Agent.checkForWarning(inmsConn.getWarnings())) { // 如果告警中名含有"010UF"，说明连接有可能不正常
				logger.warn("connect's SQLState: 010UF, reconnect again...");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex1) {
				}
				try {
					inmsConn.close();
				} catch (Exception ex) {
				}
				inmsConn = DriverManager.getConnection(url, user, password);
			}
			logger.info("connect inms database success");
			conflag = true;
		} catch (SQLException se) {
			logger.error("init inms main database fail:", se);
		} catch (ClassNotFoundException cne) {
			logger.error(
					"init inms main database ClassNotFoundException :", cne);
		}
		return conflag;
	}
	
	/**
	 * The new statement copies the current query timeout, so timeout doubling also applies to the
	 * prepared statements.
	 */
	private PreparedStatement prepareStatement(Statement stmt, String sql)
			throws SQLException {
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		ps.setQueryTimeout(stmt.getQueryTimeout());
		return ps;
	}

	/**
	 * A null connection, or an error while checking it, counts as closed.
	 */
	public boolean connIsClose(){
		if (inmsConn == null)
			return true;
		try{
			return inmsConn.isClosed();
		}catch(SQLException ex){
			return true;
		}
	}

	/**
	 * Replaced by every call to initInmsDB; the sync loops read it at each attempt.
	 */
	private Connection inmsConn = null;
	StructPushSupplierMgr inmsSps;
	/**
	 * Its pattern matches the to_date mask used by convertDateTime.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private boolean isSendToInmsChannel = false;
	private String cosECDisconnect = "";
	private int accessDBTimeout = 300;
	/**
	 * Separates the specific problem text from extra info that only the new-pc insert keeps.
	 */
	private static final String OTHERBEGIN = "@#~BEGIN";

	/**
	 * 存放告警同步综资的时候，告警是同步到综资的时候是否成功
	 */
	private boolean haveSynAlarm = false;

	/**
	 * 存放告警同步综资的时候，是否同步到综资的pc是否成功
	 */
	private boolean haveSynPc = false;

	/**
	 * 记录重新发送告警的次数，超过3次后也不再重发
	 */
	private static int reSendNumTca = 3;

	/**
	 * 重新发送告警时记录目前的重发告警次数
	 */
	private int reSendAlarmNum = 0;

	/**
	 * 重新发送告警时记录目前的重发PC次数
	 */
	private int reSendPcNum = 0;

	/**
	 * 综资告警结构对象的列表
	 */
	private List InmsAlarmObjList;

	public List getInmsAlarmObjList() {
		return InmsAlarmObjList;
	}

	public void setInmsAlarmObjList(List inmsAlarmObjList) {
		InmsAlarmObjList = inmsAlarmObjList;
	}
	
	// 1-Oracle, 0-其他
	private static int dbType = 0;
	
	/**
	 * Example: on Oracle "?" becomes "to_date(?,'yyyy-mm-dd hh24:mi:ss')"; null, empty, or a
	 * non-Oracle setting returns the input unchanged.
	 */
	public static String convertDateTime(String dateTime){
		if (dbType == 1 && dateTime != null && !dateTime.equals("")){
			return "to_date("+dateTime+",'yyyy-mm-dd hh24:mi:ss')";
		} else {
			return dateTime;
		}
	}
}
