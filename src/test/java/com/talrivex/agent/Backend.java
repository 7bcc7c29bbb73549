package com.talrivex.agent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Callable;

/**
 * Test helper: the backend database that run/config.xml names, and waiting for the agent's threads.
 */
public final class Backend {

    private Backend() {
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3307/inms", "agent", "agent");
    }

    /** First column of the first row, or null when there is none. */
    public static Object value(String sql, Object... args) throws SQLException {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, args); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    public static int update(String sql, Object... args) throws SQLException {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, args)) {
            return ps.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object... args) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        return ps;
    }

    /** Polls until the condition holds; false when it still fails after the timeout. */
    public static boolean waitFor(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call()))
                return true;
            Thread.sleep(200);
        }
        return Boolean.TRUE.equals(condition.call());
    }

    /** Writes the stand-in adapter's alarm file (run/config.xml: alarms.xml) with these <alarm> elements. */
    public static void writeAlarms(String... alarms) throws Exception {
        Files.writeString(Path.of("alarms.xml"), "<alarms>\n" + String.join("\n", alarms) + "\n</alarms>\n");
    }

    /** One <alarm> as the stand-in adapter reads it. */
    public static String alarm(String dn, int severity, String specificProblems) {
        return "<alarm><eventTime>" + System.currentTimeMillis() + "</eventTime><eventType>1</eventType>"
                + "<nmsname>EMS1</nmsname><neType>3201</neType><mocid>2005</mocid>"
                + "<managedObjectClass>Port</managedObjectClass><managedObjectInstance>" + dn + "</managedObjectInstance>"
                + "<probableCause>7</probableCause><specificProblems>" + specificProblems + "</specificProblems>"
                + "<perceivedSeverity>" + severity + "</perceivedSeverity></alarm>";
    }
}
