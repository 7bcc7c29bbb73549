package com.talrivex.adapter.common.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.utility.xml.XMLProperties;

/**
 * Connections to the target database. Like the Agent's own connection: /Database/Default when
 * /Agent/appType is 1 (also when absent) or /Agent/getPcFromAppType is 1, else /Database/User;
 * keys db_driver, db_url, username, password. Each call opens a new connection; close() ends it.
 */
public class DBOP {

    private static final Logger log = LoggerFactory.getLogger("agent.db");
    private static final DBOP instance = new DBOP();

    private DBOP() {
    }

    public static DBOP getInstn() {
        return instance;
    }

    /** A new connection, or null (logged) when the configuration or the database fails. */
    public Connection getAimDBConn() {
        XMLProperties xmlp = ConfigXml.getInstn().getXmlp();
        if (xmlp == null) {
            log.error("无法读取配置文件，不能连接后台库");
            return null;
        }
        String appType = xmlp.getProperty("/Agent/appType");
        String section = (appType == null || "1".equals(appType.trim())
                || "1".equals(xmlp.getProperty("/Agent/getPcFromAppType")))
                ? "/Database/Default/" : "/Database/User/";
        String url = xmlp.getProperty(section + "db_url");
        try {
            Class.forName(xmlp.getProperty(section + "db_driver"));
            return DriverManager.getConnection(url, xmlp.getProperty(section + "username"),
                    xmlp.getProperty(section + "password"));
        } catch (Exception e) {
            log.error("连接后台库失败: " + section + "db_url = " + url, e);
            return null;
        }
    }

    /** Closes conn; null is ignored, a failure is logged. */
    public void close(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (SQLException e) {
            log.error("关闭后台库连接失败", e);
        }
    }
}
