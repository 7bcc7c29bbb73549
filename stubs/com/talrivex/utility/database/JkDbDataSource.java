// Stand-in for the maker's utility library (com.talrivex.utility.database), not served by any
// registry: one JDBC connection made from config.xml (GB2312) /Database/<node>/{db_driver, db_url,
// username, password}, node "Default" unless given.
package com.talrivex.utility.database;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.talrivex.utility.xml.XMLProperties;

public class JkDbDataSource {

    private final Connection conn;

    public JkDbDataSource() throws JkDbException {
        this("Default");
    }

    public JkDbDataSource(String node) throws JkDbException {
        try {
            XMLProperties xp = new XMLProperties("config.xml", "GB2312");
            String base = "/Database/" + node + "/";
            String driver = xp.getProperty(base + "db_driver");
            if (driver != null) {
                Class.forName(driver);
            }
            conn = DriverManager.getConnection(xp.getProperty(base + "db_url"),
                    xp.getProperty(base + "username"), xp.getProperty(base + "password"));
        } catch (Exception e) {
            throw new JkDbException("cannot connect to database " + node, e);
        }
    }

    public CallableStatement getCallableStmt(String sql) throws SQLException {
        return conn.prepareCall(sql);
    }
}
