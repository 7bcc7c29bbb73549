package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.common.NtBaseAlarm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;

/**
 * Forwards each base alarm sent to the channel into NT_BASE_ALARM of a second database (a repeat or
 * clear replaces the row with its latest state), named in
 * the config as <AlarmTransmit><enable/><db_driver/><db_url/><username/><password/></AlarmTransmit>.
 * Alarms wait in a queue and this thread inserts them in order. A failed insert is logged and the
 * alarm dropped; the connection is then reopened for the next alarm.
 */
public class UserAlarmTransmit extends Thread {
    private static Logger logger = LogsMgr.ASD_LOG;
    private static final String INSERT_SQL = "REPLACE INTO NT_BASE_ALARM (ALARM_ID, PC_ID, "
            + "TN_DOMAIN_ID, DEV_TYPE, OBJ_TYPE, OBJECT_ID, OBJECT_NAME, ALARM_TYPE, ALARM_LEVEL, "
            + "PROB_CAUSE, NE_ALARM_TIME, EMS_ALARM_TIME, SYSTEM_TIME, COLLECTOR_NAME) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private final LinkedBlockingQueue<NtBaseAlarm> queue = new LinkedBlockingQueue<NtBaseAlarm>();
    private Connection conn;

    public UserAlarmTransmit() {
        super("UserAlarmTransmit");
    }

    /** Queues the alarm for the transmit database. */
    public void sendBaseAlarmToDB(NtBaseAlarm alarm) {
        queue.add(alarm);
    }

    public void run() {
        while (true) {
            NtBaseAlarm alarm;
            try {
                alarm = queue.take();
            } catch (InterruptedException e) {
                close();
                return;
            }
            try {
                if (conn == null || conn.isClosed()) {
                    conn = connect();
                }
                insert(alarm);
                logger.debug("transmit alarm ok, ALARM_ID:" + alarm.ALARM_ID);
            } catch (Exception e) {
                logger.error("transmit alarm failed, ALARM_ID:" + alarm.ALARM_ID, e);
                close();
            }
        }
    }

    private Connection connect() throws Exception {
        String driver = Agent.xmlp.getProperty("/AlarmTransmit/db_driver");
        if (driver != null && driver.length() > 0) {
            Class.forName(driver);
        }
        return DriverManager.getConnection(Agent.xmlp.getProperty("/AlarmTransmit/db_url"),
                Agent.xmlp.getProperty("/AlarmTransmit/username"),
                Agent.xmlp.getProperty("/AlarmTransmit/password"));
    }

    private void insert(NtBaseAlarm a) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(INSERT_SQL)) {
            ps.setString(1, a.ALARM_ID);
            ps.setString(2, a.PC_ID);
            ps.setString(3, a.TN_DOMAIN_ID);
            ps.setInt(4, a.DEV_TYPE);
            ps.setShort(5, a.OBJ_TYPE);
            ps.setString(6, a.OBJECT_ID);
            ps.setString(7, a.OBJECT_NAME);
            ps.setShort(8, a.ALARM_TYPE);
            ps.setShort(9, a.ALARM_LEVEL);
            ps.setString(10, a.PROB_CAUSE);
            ps.setString(11, timeOrNull(a.NE_ALARM_TIME));
            ps.setString(12, timeOrNull(a.EMS_ALARM_TIME));
            ps.setString(13, timeOrNull(a.SYSTEM_TIME));
            ps.setString(14, a.COLLECTOR_NAME);
            ps.executeUpdate();
        }
    }

    /** NtBaseAlarm keeps an absent time as "". */
    private static String timeOrNull(String time) {
        return time == null || time.isEmpty() ? null : time;
    }

    private void close() {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                logger.error("close transmit connection failed", e);
            }
            conn = null;
        }
    }
}
