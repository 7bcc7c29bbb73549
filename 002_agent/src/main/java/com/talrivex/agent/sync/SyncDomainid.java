/*
 * Runs a singleton background thread that, once per period, loads network element name to
 * DOMAIN_ID pairs into a working map, either over a temporary socket or from a database connection
 * as AgentConfig chooses on each round. Only a round that finished loading copies the working map
 * into a clone map under the clone's lock and then empties the working map, so a failed round
 * leaves the last good cache in place. Callers get the singleton from getInstn and start it once
 * with start(long). They read snapshots through getNeDomainidMapClone and stop it with
 * setRun(false), which takes effect after the current round or sleep.
 */
package com.talrivex.agent.sync;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.db.DBOP;
import com.talrivex.agent.check.SqlLimit;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.ProtocolDeal;

import java.math.BigDecimal;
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
 * 定期同步统一网元表的网元名称与DOMAIN_ID对应关系；
 * 提供本地缓存。
 *
 */
public class SyncDomainid extends Thread {

    private Logger log = LogsMgr.DDN_LOG;

    private Map<String, String> neDomainidMap;
    
    private Map<String, String> neDomainidMapClone;

    /**
     * Default period of one hour: 60 * 60 * 1000 = 3,600,000 ms; start(long) replaces it before
     * the thread begins.
     */
    private long syncPeriod = 60 * 60 * 1000L;
    
    private boolean isSyncOnce = false;
    
    private boolean isSyncing = false;

    /**
     * Reset at the top of every round and set only after a load has read all its rows, so it
     * decides whether this round's working map reaches the clone.
     */
    private boolean isSyncOk = false;

    private volatile boolean isRun = false;

    /**
     * Volatile so the double-checked locking in getInstn never hands out a reference to a partly
     * built object.
     */
    private static volatile SyncDomainid instance = null;

    private SyncDomainid() {
    	neDomainidMap = new HashMap<String, String>(2048);
    	neDomainidMapClone = new HashMap<String, String>(2048);
        isSyncOnce = false;
        isRun = true;
    }

    /**
     * getInstn does not start the thread, so this must be called exactly once; a second call makes
     * Thread.start throw IllegalThreadStateException.
     */
    public void start(long syncPeriod) {
        this.syncPeriod = syncPeriod;
        this.start();
    }

    public static SyncDomainid getInstn() {
        if (instance == null) {
            synchronized (SyncDomainid.class) {
                if (instance == null) {
                    instance = new SyncDomainid();
                }
            }
        }
        return instance;
    }

    /**
     * 按同步周期循环同步统一网元表，并将结果复制到克隆表中。
     * 
     */
    @Override
    public void run() {
        log.info("统一网元表同步线程启动.");
        while (isRun) {
        	isSyncing = true;
        	isSyncOk = false;
            try {
                if (AgentConfig.getInstn().isInitFromSocket()) {
                    syncNeDomainidMapFromSocket();
                } else {
                    syncNeDomainidMap();
                }
                // A failed round (no connection, socket timeout, database error) keeps the previous
                // cache. Otherwise the copy happens under the clone's lock, and the working map is
                // then emptied so the next round starts from nothing.
                if (isSyncOk) {
                	synchronized (neDomainidMapClone) {
                		neDomainidMapClone.clear();
                		neDomainidMapClone.putAll(neDomainidMap);
                		neDomainidMap.clear();
                	}
                	log.info("统一网元表同步克隆完成.");
                }
                // Only reached when the sync did not throw. A failed round counts too, so alarms
                // waiting for the first round go on with the default domain.
                isSyncOnce = true;
            } catch (Exception e) {
                log.error("同步统一网元表时发生异常.", e);
            }
            isSyncing = false;
            if (!isRun) {// 停止运行时不需要进入休眠
                break;
            }
            log.info("统一网元表同步线程休眠.");
            // An interrupt only ends this sleep early; the loop goes on while isRun stays true.
            toSleep(syncPeriod);
        }
        log.info("统一网元表同步线程退出.");
    }
    
    
    /**
     * 从后台数据库同步数据
     * 
     */
    @Deprecated
    private void syncNeDomainidMap() {
        // When no connection is obtained the round ends without touching the working map, and
        // isSyncOk stays false.
        Connection conn = DBOP.getInstn().getAimDBConn();
        if (conn != null) {// 数据库正常时才更新
            String querySql = SqlLimit.syncDomainSql;
            Statement st = null;
            ResultSet rs = null;
            try {
                st = conn.createStatement();
                rs = st.executeQuery(querySql);

                // 分开两步，为保证完全更新
                neDomainidMap.clear();
                String neName = "";
                BigDecimal domainid = null;
                while (rs.next()) {
                    neName = rs.getString("NE_NAME");// 网元名称
                    domainid = rs.getBigDecimal("DOMAIN_ID");// DOMAIN_ID
                    // Rows missing either column are skipped; if a name appears twice, the later
                    // row's DOMAIN_ID wins.
                    if (neName != null && domainid != null) {
                    	neDomainidMap.put(neName, domainid.toString());
                    }
                }
                // Reached only after every row is read; an exception mid-loop leaves a partial
                // working map, but it never reaches the clone and the next round clears it first.
                isSyncOk = true;
                log.info("从后台同步统一网元表成功.");
            } catch (SQLException e) {
                log.error("从后台库同步统一网元表失败:SQL [" + querySql + "]。", e);
            } catch (Exception e) {
                log.error("从后台库同步统一网元表失败。", e);
            } finally {
                try {
                	if (rs != null) {
                    	rs.close();
                    }
                    if (st != null) {
                    	st.close();
                    }
                    rs = null;
                    st = null;
                } catch (SQLException e) {
                    log.error("同步统一网元表线程：断开后台库连接失败.", e);
                } finally {
                	rs = null;
                    st = null;
                }
            }
        } else {
            log.warn("同步统一网元表失败：无法连接后台库。");
        }
        DBOP.getInstn().close(conn);
    }
    
    
    /**
     * 从Socket中同步数据
     * 
     */
    private void syncNeDomainidMapFromSocket() {
    	String querySql = SqlLimit.syncDomainSql;
        SocketInterfaceWrap sif = SocketInterfaceWrap.getDefaultTempSocketIf();
        // A null list is treated as a failed round and returns before the working map is touched,
        // so the clone keeps its previous contents.
        List<Element> domainlist = sif.executeSql(ProtocolDeal.getExecuteSqlXML(true, querySql), "ExecuteSql", querySql);
        sif.disConection();
        if (domainlist == null) {
        	log.warn("同步统一网元表失败：Socket连接超时。");
        	return;
        }
        // Clearing first drops anything left from an earlier round that loaded partway and failed,
        // so only rows from this response are copied.
        neDomainidMap.clear();
        String neName = null, domainid = null;
        Element content = null;
        Iterator<Element> domainIts = domainlist.iterator();
        while (domainIts.hasNext()) {
        	content = domainIts.next();
        	neName = content.getAttributeValue("NE_NAME");
            domainid = content.getAttributeValue("DOMAIN_ID");
            if (neName != null && domainid != null) {
            	neDomainidMap.put(neName, domainid);
            }
        }
        isSyncOk = true;
        log.info("从Socket同步统一网元表成功.");
    }

    private void toSleep(long sleepTime) {
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            log.error("线程休眠异常", e);
        }
    }

    /**
     * Returns a copy taken under the clone's lock, so callers may read or iterate it without
     * holding the lock.
     */
    public Map<String, String> getNeDomainidMapClone() {
        synchronized (neDomainidMapClone) {
        	return new HashMap<String, String>(neDomainidMapClone);
        }
    }

    public boolean isSyncing() {
        return isSyncing;
    }

    public boolean isSyncOnce() {
        return isSyncOnce;
    }

    public boolean isRun() {
        return isRun;
    }

    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }
}
