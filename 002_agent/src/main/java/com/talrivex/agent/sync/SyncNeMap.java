/*
 * Runs a singleton background thread, started by the first getInstance call, that reloads T_NE_MAP
 * rows every reflashNeMapPeriod milliseconds, either over a temporary socket or from a database
 * connection as AgentConfig chooses on each round. Each row is stored twice, under the element
 * name and under name plus model, with the value {C_NE_ID_OLD, C_NE_ID_AUTO, C_EMS_NAME_OLD}. A
 * refresh builds a new map and swaps the field under neMapLock, so readers of getNeMap see either
 * the whole old map or the whole new one, never a half-filled one. A failed load keeps the
 * previous map.
 */
package com.talrivex.agent.sync;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.db.DBOP;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.ProtocolDeal;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.slf4j.Logger;

/**
 * 从后数据库定期同步T_NE_MAP表信息的线程类，采用单例模式实现。
 * 
 */
public class SyncNeMap extends Thread {
    // 日志对象
    private static Logger snmlog = LogsMgr.SNM_LOG;

    /**
     * Because each row adds two keys, the entry count is about twice the row count; a null model
     * still yields a second key ending in the text null.
     */
    private Map<String, String[]> neMap; // 保存网元的基本信息，以网元名及网元名加网元类型为键

    private final Object neMapLock = new Object();

    private volatile boolean runFlag = true;

    /**
     * Read once in the constructor, so a later change in AgentConfig does not affect the running
     * thread.
     */
    private long reflashNeMapPeriod = 0; //从配置信息取的网元映射表刷新周期

    private volatile boolean isSyncOnce = false;// 同步一次标识

    private static volatile SyncNeMap instance = null;

    private SyncNeMap() {
        neMap = new HashMap<String, String[]>(1024);
        reflashNeMapPeriod = AgentConfig.getInstn().getReflashNeMapPeriod();
        isSyncOnce = false;
        runFlag = true;
    }

    /**
     * 返回实例对象，首次创建时启动同步线程
     * 
     * @return SyncNeMap
     */
    public static SyncNeMap getInstance() {
        if (instance == null) {
            synchronized (SyncNeMap.class) {
                if (instance == null) {
                    instance = new SyncNeMap();
                    // Started inside the lock, so only the call that created the instance starts
                    // it, and only once.
                    instance.start();
                }
            }
        }
        return instance;
    }

    /** 停止同步线程 */
    public void stopRun() {
        // The thread is not interrupted, so it exits only after its current sleep, up to one full
        // period later.
        runFlag = false;
    }

    /** 线程是否还在运行 */
    public boolean isRunning() {
        return runFlag;
    }

    /** 线程功能实现，定期同步T_NE_MAP表信息 */
    @Override
    public void run() {
        snmlog.info("网元映射表同步线程开始运行.");
        snmlog.info("同步网元映射表周期：" + reflashNeMapPeriod);
        try {
            while (runFlag) {
                snmlog.info("同步网元映射表开始..");
                flashNeMap();
                // Set even when the load failed, since neither load path reports failure here; a
                // caller waiting on it only learns that a round was attempted.
                isSyncOnce = true;
                snmlog.info("同步网元映射表完成.");
                // 休眠一个刷新周期
                try {
                    Thread.sleep(reflashNeMapPeriod);
                } catch (InterruptedException e) {
                    snmlog.error("线程休眠异常", e);
                }
            }
        } catch (Exception e) {
            snmlog.info("网元映射表同步线程异常.", e);
        } finally {
            snmlog.info("网元映射表同步线程退出.");
            // This clears the map object getNeMap last returned, so callers still holding it see
            // it empty.
            neMap.clear();
        }
    }

    /** 刷新整个neMap */
    private void flashNeMap() {
        snmlog.info("加载后台T_NE_MAP，刷新内存数据...");
        if (AgentConfig.getInstn().isInitFromSocket()) {
            initNeMapFromSocket();
        } else {
            initNeMap();
        }
        // Halving estimates the row count from the two keys per row, e.g. 300 entries gives 150;
        // repeated names or colliding keys make the estimate low.
        int cnt = getNeMap().size();
        if (cnt > 0) {
            cnt = cnt / 2;
        }
        snmlog.info("neMap size:" + cnt);
        snmlog.info("加载后台T_NE_MAP，刷新内存数据成功！");
    }

    /** 加载 T_NE_MAP 数据表数据到neMap中 */
    @Deprecated
    private void initNeMap() {
        // Only rows whose C_EMS_NAME equals the configured NMS name are loaded.
        String neSQL = "select C_NE_NAME,C_NE_MODEL ,C_NE_ID_OLD,C_NE_ID_AUTO,C_EMS_NAME_OLD from T_NE_MAP "
                + "where C_EMS_NAME = '" + AgentConfig.getInstn().getNmsnames() + "'";
        // 连接inms数据库
        Connection inmsConn = null;
        Statement statement = null;
        ResultSet resultSet = null;
        // 建立或得到数据库连接
        inmsConn = DBOP.getInstn().getAimDBConn();
        // Returning here keeps the previous map in place.
        if (inmsConn == null) {
            snmlog.error("加载T_NE_MAP数据表数据异常，数据库连接为空，查询SQL为：" + neSQL);
            return;
        }
        try {
            statement = inmsConn.createStatement();
            resultSet = statement.executeQuery(neSQL);
            String neName = null; // 网元名称
            String neType = null; // 网元类型
            String neKey1 = null; // 定长ID
            String neKey2 = null; // 变长ID
            String emsName = null; // 定长ID所属系统
            Map<String, String[]> newMap = new HashMap<String, String[]>();
            while (resultSet.next()) {
                neName = resultSet.getString("C_NE_NAME");
                neType = resultSet.getString("C_NE_MODEL");
                neKey1 = resultSet.getString("C_NE_ID_OLD");
                neKey2 = resultSet.getString("C_NE_ID_AUTO");
                emsName = resultSet.getString("C_EMS_NAME_OLD");
                // A repeated name or name-plus-model key is overwritten by the later row.
                newMap.put(neName,new String[]{neKey1, neKey2, emsName});
                newMap.put(neName + neType,new String[]{neKey1, neKey2, emsName});
                // gc这些对象
                emsName = null;
                neType = null;
                neName = null;
                neKey2 = null;
                neKey1 = null;
            }
            // The old map is left as it is for a caller still holding it, and goes to GC after.
            synchronized (neMapLock) {
                neMap = newMap;
            }
        } catch (SQLException e) {
            // The swap happens only after every row is read, so on an SQL error the previous map
            // stays.
            snmlog.error("加载T_NE_MAP数据表数据异常，查询SQL为：" + neSQL, e);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (Exception exp) {
            }
            // The connection is handed back even when closing the result set or statement failed,
            // since those errors are swallowed above.
            DBOP.getInstn().close(inmsConn);
        }
    }
    
    
    /**
     * 通过Socket方式进行定时刷新
     * 
     * @return boolean
     */
    private boolean initNeMapFromSocket() {
        boolean isLoadSuccess = true;
        List<Element> localNeMapList = getNeMapDataBySocket();
        // A null or empty result is treated as failure and the current map is kept, so an empty
        // response never wipes the cache; flashNeMap ignores the returned flag.
        if (localNeMapList == null || localNeMapList.size() == 0) {
            isLoadSuccess = false;
            snmlog.info("warn: NeMap table is null!");
        } else {
            Iterator<Element> localNeMapIterator = localNeMapList.iterator();
            Element content = null;
            Map<String, String[]> newMap = new HashMap<String, String[]>();
            while(localNeMapIterator.hasNext()) {
            	content = localNeMapIterator.next();
            	String neName = content.getAttributeValue("C_NE_NAME");
                String neType = content.getAttributeValue("C_NE_MODEL");
                String neKey1 = content.getAttributeValue("C_NE_ID_OLD");
                String neKey2 = content.getAttributeValue("C_NE_ID_AUTO");
                String emsName = content.getAttributeValue("C_EMS_NAME_OLD");
                newMap.put(neName,new String[]{neKey1, neKey2, emsName});
                newMap.put(neName + neType,new String[]{neKey1, neKey2, emsName});
                // gc这些对象
                emsName = null;
                neType = null;
                neName = null;
                neKey2 = null;
                neKey1 = null;
            }
            synchronized (neMapLock) {
                neMap = newMap;
            }
        }
        return isLoadSuccess;
    }
    
    /**
     * 通过socket获取网元映射信息
     * @return List<Element>
     */
    @SuppressWarnings("deprecation")
	private List<Element> getNeMapDataBySocket() {
        SocketInterfaceWrap sif = null;
        List<Element> list = null;
        sif = SocketInterfaceWrap.getDefaultTempSocketIf();
        list = sif.getDataByResponse(ProtocolDeal.getSyncNeMapXML(),
                "SyncAgentNeMap");
        // The temporary socket is disconnected once the response list is obtained; a null list is
        // handled by initNeMapFromSocket.
        sif.disConection();
        return list;
    }

    /** 提供API获取 neMap 对象 */
    public Map<String, String[]> getNeMap() {
        // Returns the live map reference. A refresh swaps in a new map and leaves this one unchanged.
        synchronized (neMapLock) {
            return neMap;
        }
    }

    /** 同步一次标识 */
    public boolean isSyncOnce() {
        return isSyncOnce;
    }

}
