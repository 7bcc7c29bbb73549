/*
 * Stand-in for Sybase's jConnect JDBC driver, which no registry serves. The agent's SQL is written for
 * jConnect: status calls "{? call P(..)}" and "exec P ?". This driver hands every connection on to
 * MariaDB's served driver (jdbc:sybase:Tds:host:port/db becomes jdbc:mariadb://host:port/db) and turns
 * those two call forms into "{call P(?, ..)}", the procedure's return status being its first OUT parameter.
 */
package com.sybase.jdbc3.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SybDriver implements Driver {
    private static final String PREFIX = "jdbc:sybase:Tds:";
    private static final Pattern STATUS_CALL = Pattern.compile("\\{\\s*\\?\\s*call\\s+(\\w+)\\s*(?:\\((.*)\\))?\\s*\\}", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXEC = Pattern.compile("exec\\s+(\\w+)\\s*(.*)", Pattern.CASE_INSENSITIVE);

    static {
        try {
            DriverManager.registerDriver(new SybDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Connection con = DriverManager.getConnection("jdbc:mariadb://" + url.substring(PREFIX.length()), info);
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("prepareCall"))
                        args[0] = toCallForm((String) args[0]);
                    try {
                        return method.invoke(con, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /**
     * Worked: "{? call p(?, ?)}" becomes "{call p(?,?, ?)}" and "exec p ?, ?" becomes "{call p(?,
     * ?)}"; jConnect takes both forms as written, and any other text passes unchanged.
     */
    static String toCallForm(String sql) {
        Matcher m = STATUS_CALL.matcher(sql.trim());
        if (m.matches())
            return "{call " + m.group(1) + "(?" + (m.group(2) == null || m.group(2).isBlank() ? "" : "," + m.group(2)) + ")}";
        m = EXEC.matcher(sql.trim());
        if (m.matches())
            return "{call " + m.group(1) + "(" + m.group(2).trim() + ")}";
        return sql;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
