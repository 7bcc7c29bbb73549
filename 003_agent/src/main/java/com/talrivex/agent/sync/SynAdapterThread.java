/*
 * Runs a batch of manual alarm synchronisation requests on a background thread, one request after
 * another. The array constructor opens a single JDBC connection from the agent's XML configuration
 * and then starts the thread itself, so the connection exists before run uses it. That connection
 * is shared by every request until run closes it at the end. For a whole-EMS request, run finds
 * the adapter whose name matches the EMS name, waits for the matching tEmsSync row to reach state
 * 1, marks it running, calls the adapter's sync and writes the outcome back to that row. Requests
 * for a single network element call the adapter for the device type directly and only log the
 * result.
 */
package com.talrivex.agent.sync;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.SyncAlarm.Ems_T;
import com.talrivex.agent.SyncAlarm.ManualSyncInfo_T;
import com.talrivex.agent.SyncAlarm.NeInEms_T;
import com.talrivex.agent.SyncAlarm.Ne_T;
import com.talrivex.agent.SyncAlarm.NeorEmsorNeInEms_T;
import com.talrivex.agent.common.Adapter;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.datakeeper.DataKeeper;
import com.talrivex.datakeeper.des.DesModel;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;

/**
 * Each instance holds its own request array and connection, so separate batches do not share
 * database state.
 */
public class SynAdapterThread extends Thread {
    /**
     * Leaves the request array null and does not open a connection or start the thread.
     */
    public SynAdapterThread() {
    }

    /**
     * The connection is opened before start so run never races with it; a failure here is only
     * logged, and the thread still starts with remotecon left null.
     */
    public SynAdapterThread(ManualSyncInfo_T[] in) {
        this.in = in;
        try {
            constructConn();
        } catch (Exception ex) {
            logger.error("constructConn Error:", ex);
        }
        this.start();
    }

    @Override
    public void run() {
        // Requests are handled in order on this one thread, so a slow adapter delays the rest of
        // the batch.
        for (int k = 0; k < in.length; k++) {
            // Stays empty when no adapter is found, and that empty string is what the final log
            // line then shows.
            String result = "";
            Adapter adapter;
            long st = in[k].startTime;
            long et = in[k].endTime;
            logger.info("startTime:" + st + ",endTime:" + et);
            // Negative bounds are clamped to zero before being passed on, e.g. startTime -5
            // becomes 0, while an endTime of 1200 is left as is.
            if (st < 0) {
                st = 0L;
            }
            if (et < 0) {
                et = 0L;
            }

            NeorEmsorNeInEms_T equip = in[k].equip;
            // 1 = ems, 0 = ne, 2 = ne in ems
            switch (equip.discriminator().value()) {
            // Whole-EMS request: only this branch reads and writes tEmsSync.
            case 1:
                Ems_T ems = equip.ems();
                int devType = ems.devType;
                logger.info("syn alarm devtype:" + devType);
                String emsName = ems.emsName;
                logger.info("syn alarm emsname(origin):" + emsName);
                try {
                    // The name arrives with each GBK byte held as one ISO-8859-1 character; taking
                    // those bytes back and decoding them as GBK restores the Chinese text. If this
                    // fails, emsName keeps the received value.
                    emsName = new String(ems.emsName.getBytes("ISO-8859-1"),
                                         "GBK");
                } catch (Exception ex) {
                    logger.error("Tansmit emsName faulure!", ex);
                }
                logger.info("syn alarm emsname:" + emsName);
                // Every adapter of this device type is scanned, but findFlag lets only the first
                // one whose name equals the decoded EMS name be used.
                List adapterList = AdapterManager.getAllAdapter(devType, 3);
                boolean findFlag = false;

                for (int i = 0; i < adapterList.size(); i++) {
                    try {
                        adapter = (Adapter) adapterList.get(i);
                        String name = adapter.getAdapterName();
                        String nEmsId = "";
                        String sql = "";
                        // The name comparison is exact and case-sensitive, so the adapter name
                        // must equal the decoded EMS name character for character.
                        if (!findFlag && adapter != null && name != null &&
                            name.equals(emsName)) {
                            findFlag = true;
                            logger.info("begin syn alarm adapter " + (i + 1) +
                                        ":" + adapter.getAdapterName());

                            sql =
                                    "select nEmsId,nState,dSetTime,nTimeOut" +
                                    " from tEmsSync where" +
                                    " cEmsName = ?" +
                                    " and nDevType = ?" +
                                    " and nIsActive = 1";
                            logger.info(sql);
                            // If remotecon is null because the connection could not be opened,
                            // this throws and the catch at the end of the loop body logs it.
                            PreparedStatement querystmt = remotecon.prepareStatement(sql);
                            querystmt.setString(1, emsName);
                            querystmt.setInt(2, devType);

                            // Polls up to three times for a row in state 1, sleeping 1 s, then 2
                            // s, then 3 s after each miss; e.g. a row that turns to 1 on the
                            // second query costs one second of waiting. With no row, state stays
                            // -1; with a row in another state, that value is kept.
                            int wait_num = 1;
                            int state = -1;
                            for (; wait_num <= 3; wait_num++) {
                                ResultSet rs = querystmt.executeQuery();
                                logger.info(wait_num + ":" +
                                            "executeQuery success");
                                if (rs.next()) {
                                    state = rs.getInt("nState");
                                    // nEmsId comes from the first row of the latest query and is
                                    // the key for all later updates of this request.
                                    nEmsId = rs.getString("nEmsId");
                                    if (1 == state) {
                                        break;
                                    }
                                }
                                try {
                                    this.sleep(wait_num * 1000);
                                } catch (Exception ex) {
                                }
                            }
                            querystmt.close();
                            // Only state 1 lets the sync go ahead.
                            if (1 == state) {
                                sql =
                                        "update tEmsSync set nState = 2 ," +
                                        "dBeginTime = getdate()," +
                                        "cResponeMsg = '同步告警正在执行'" +
                                        " where nEmsId = ?" +
                                        " and cEmsName = ?" +
                                        " and nIsActive = 1";
                                logger.info(sql);
                                PreparedStatement beginstmt = remotecon.prepareStatement(sql);
                                beginstmt.setString(1, nEmsId);
                                beginstmt.setString(2, emsName);
                                beginstmt.execute();
                                beginstmt.close();
                                // Committed before the adapter call, so state 2 is stored while a
                                // possibly long sync runs.
                                remotecon.commit();
                                logger.info("update tEmsSync set nState = 2 ok");
                                try {
                                    //同步告警，返回同步出错的信息
                                    result = adapter.getSynAdapter().
                                             synEmsAlarm(st, et);
                                } catch (Exception ex) {
                                    logger.error(" 同步告警有误：", ex);
                                    // Exceptions are turned into the same Error: prefix the
                                    // adapter may return, so one check below covers both cases.
                                    result = "Error:" + ex.getMessage();
                                }
                                // The outcome is decided only by the Error: prefix; any other
                                // text, including an empty string, counts as success and is stored
                                // as state 3.
                                if (result.startsWith("Error:")) {
                                    logger.error("执行同步告警有误:" + result);

                                    sql =
                                            "update tEmsSync set nState " +
                                            "= -1 ,dEndTime = getdate(),cResponeMsg = ?" +
                                            " where nEmsId = ?" +
                                            " and cEmsName = ?" +
                                            " and nIsActive = 1";
                                    logger.info(sql);
                                    PreparedStatement failstmt = remotecon.prepareStatement(sql);
                                    // The stored message carries the full result text after the
                                    // fixed prefix.
                                    failstmt.setString(1, "执行同步告警有误：" + result);
                                    failstmt.setString(2, nEmsId);
                                    failstmt.setString(3, emsName);
                                    failstmt.executeUpdate();
                                    failstmt.close();
                                    remotecon.commit();
                                    logger.info("update tEmsSync set nState = -1 ok");

                                } else {
                                    logger.info("执行同步告警成功！");
                                    sql =
                                            "update tEmsSync set nState = 3," +
                                            "dEndTime = getdate()," +
                                            "cResponeMsg = ?" +
                                            " where nEmsId = ?" +
                                            " and cEmsName = ?" +
                                            " and nIsActive = 1";
                                    logger.info(sql);
                                    PreparedStatement okstmt = remotecon.prepareStatement(sql);
                                    okstmt.setString(1, "执行同步告警成功!" + result);
                                    okstmt.setString(2, nEmsId);
                                    okstmt.setString(3, emsName);
                                    okstmt.executeUpdate();
                                    okstmt.close();
                                    remotecon.commit();
                                    logger.info("update tEmsSync set nState = 3 ok");
                                }
                            } else {
                                logger.error("数据库同步告警状态不在可以同步的情况，同步告警退出");
                                // Leaves the adapter loop entirely; since findFlag is already
                                // true, the not-found update below does not run and the row keeps
                                // whatever state it had.
                                break;
                            }

                            logger.info("end syn alarm adapter " + (i + 1) +
                                        ":" + adapter.getAdapterName());
                            logger.info("syn alarm adapter " + (i + 1) +
                                        " resutl:" + result);
                        }
                    } catch (Exception ex) {
                        // The scan then moves on, but findFlag may already be true, so no other
                        // adapter is tried for this request.
                        logger.error("syn alarm adapter " + (i + 1) +
                                     " failure:", ex);
                    }
                }
                // Without a matching adapter there is no nEmsId, so the row is marked failed by
                // EMS name and device type instead, which affects every active row with that pair.
                if (!findFlag) {
                    try {
                        logger.error("Cannot find a Adaper with name:" + emsName);
                        String sql =
                                "update tEmsSync set nState = -1 ," +
                                "dEndTime = getdate()," +
                                "cResponeMsg = ?" +
                                " where cEmsName = ?" +
                                " and nDevType = ?" +
                                " and nIsActive = 1";
                        logger.info(sql);
                        PreparedStatement remotestmt = remotecon.prepareStatement(sql);
                        remotestmt.setString(1, "执行同步告警有误：Agent找不到 " + emsName);
                        remotestmt.setString(2, emsName);
                        remotestmt.setInt(3, devType);
                        remotestmt.executeUpdate();
                        remotestmt.close();
                        remotecon.commit();
                        logger.info("update tEmsSync set nState = -1 ok");

                    } catch (Exception ex) {
                        logger.error("Update messge:Cannot find a Adaper with name:" +
                                     emsName + ", Error:", ex);
                    }
                }
                break;
            // Single network element: the first adapter for the device type is used, nothing is
            // written to tEmsSync, and a null adapter leaves result empty.
            case 0:
                Ne_T ne = equip.ne();
                devType = ne.devType;
                String neName = ne.NeName;
                adapter = AdapterManager.getAdapter(devType, 3);
                if (adapter != null) {
                    try {
                        result = adapter.getSynAdapter().synNeAlarm(st, et, neName);
                    } catch (Exception ex) {
                        logger.error(" 同步告警有误：", ex);
                        result = "Error:" + ex.getMessage();
                    }
                }
                break;
            // Network element inside an EMS: handled like case 0, using only the device type and
            // element name.
            case 2:
                NeInEms_T neInEms = equip.neinems();
                devType = neInEms.devType;
                neName = neInEms.NeName;
                emsName = neInEms.emsName;
                adapter = AdapterManager.getAdapter(devType, 3);
                if (adapter != null) {
                    try {
                        result = adapter.getSynAdapter().synNeAlarm(st, et, neName);
                    } catch (Exception ex) {
                        logger.error(" 同步告警有误：", ex);
                        result = "Error:" + ex.getMessage();
                    }
                }
                break;

            }
            logger.info("Alarm Sync Result:" + result);
        }
        // The connection is closed once after the whole batch rather than per request, since every
        // EMS request reuses it.
        if (remotecon != null) {
            try {
                remotecon.close();
            } catch (Exception ex1) {
                logger.error("remotecon close fail", ex1);
            }
        }
    }
    /**
     * Opens remotecon from the /Database/Default settings. When /encrypt/enable is "true",
     * DataKeeper first updates config.xml, and the stored password is decrypted with DesModel
     * before connecting; otherwise it is used as read. SQL and driver-loading errors are logged
     * here and leave remotecon null, while other exceptions reach the constructor.
     */
    private void constructConn() throws Exception {
        if (Agent.xmlp.getProperty("/encrypt/enable") != null &&
            "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
            DataKeeper keeper = new DataKeeper();
            keeper.init();
            // The configuration is reloaded only when updateConfigFile returns true, so later
            // property reads see the rewritten file.
            if (keeper.updateConfigFile("config.xml")) {
                try {
                    Agent.xmlp.reload();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        try {
            String driver = Agent.xmlp.getProperty("/Database/Default/db_driver");
            String url = Agent.xmlp.getProperty("/Database/Default/db_url");
            String user = Agent.xmlp.getProperty("/Database/Default/username");
            logger.info("database driver :" + driver);
            logger.info("database url :" + url);
            logger.info("database user :" + user);
            // Loading the driver class registers it with DriverManager for drivers that do not
            // register themselves.
            Class.forName(Agent.xmlp.getProperty("/Database/Default/db_driver"));
            //如果是加密存储的就解密
            if (Agent.xmlp.getProperty("/encrypt/enable") != null &&
                "true".equals(Agent.xmlp.getProperty("/encrypt/enable"))) {
                remotecon = DriverManager.getConnection(Agent.xmlp.getProperty(
                        "/Database/Default/db_url"),
                                                        Agent.xmlp.
                                                        getProperty(
                                "/Database/Default/username"),
                                                        DesModel.decrypt(Agent.
                        xmlp.
                        getProperty(
                                "/Database/Default/password"),
                                "TalriVex"));
            } else {
                remotecon = DriverManager.getConnection(
                        Agent.xmlp.getProperty("/Database/Default/db_url"),
                        Agent.xmlp.getProperty("/Database/Default/username"),
                        Agent.xmlp.getProperty(
                        "/Database/Default/password"));

            }
            logger.info("database connect success");
        } catch (SQLException se) {
            logger.error("init remote main database fail:", se);
        } catch (java.lang.ClassNotFoundException cne) {
            logger.error("init remote main database ClassNotFoundException :",
                         cne);
        }

    }
    /**
     * Requests to process; set only by the array constructor.
     */
    private ManualSyncInfo_T[] in = null;
    /**
     * Static logger taken from LogsMgr and shared by all instances.
     */
    private static Logger logger = LogsMgr.SAD_LOG;
    /**
     * Single connection for the whole batch, opened in constructConn and closed at the end of run;
     * null if opening failed.
     */
    private Connection remotecon = null;

}
