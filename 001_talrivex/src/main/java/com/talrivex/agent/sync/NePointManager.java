/*
 * Keeps an in-memory table of the T_NE_MAP rows whose C_EMS_NAME equals the configured
 * /Agent/nmsnames, and uses it to rewrite the naming (RDN) entries of incoming NMAlarm objects.
 * getInstance builds one instance whose constructor connects and loads the table once, then starts
 * the thread. run then sleeps for the configured period, reconnects and reloads, over and over,
 * because each load closes the connection in its finally block. Each load builds a fresh map and
 * swaps it into the volatile neMap field, so pointNmalarm works on one whole snapshot without
 * locking. stopRun ends the loop once the current sleep and reload finish.
 */
package com.talrivex.agent.sync;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.utility.xml.XMLProperties;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;

public class NePointManager extends Thread{
    private static Logger logger = LogsMgr.SNM_LOG;
    /**
     * Reload period in seconds, since run multiplies it by 1000; stays 0 until the constructor
     * sets it, and falls back to 300.
     */
    private long reflashNeMapPeriod = 0;
    private XMLProperties xmlp = null;
    private volatile boolean runFlag = true;
    /**
     * Each row is stored under two keys, the NE name and the name plus model, both holding {old
     * id, auto id, old EMS name}.
     */
    private volatile Map<String, String[]> neMap = new HashMap<String, String[]>();
    private String neSQL = null;
    String DRIVER = null;
    String URL = null;
    String user = null;
    String password = null;

    /**
     * Set by initConnection and closed and nulled by every flashNeMap, so each load needs a fresh
     * initConnection first.
     */
    Connection inmsConn = null;
    /**
     * xmlp must be read before neSQL and initConnection use it. The period comes from Agent.xmlp,
     * not xmlp: "abc", "0", "-5" or a missing value all end as 300.
     */
    private NePointManager() throws IOException{//构造
        logger.info("开始初始化网元指对模板管理器...");
        xmlp = new XMLProperties(Agent.configfile, "GB2312");
        neSQL = "select C_NE_NAME,C_NE_MODEL ,C_NE_ID_OLD,C_NE_ID_AUTO,C_EMS_NAME_OLD from T_NE_MAP where C_EMS_NAME = '"+xmlp.getProperty("/Agent/nmsnames")+"'";
        initConnection();
        flashNeMap();
        logger.info("成功初始化网元指对模板管理器！");
        String temp = Agent.xmlp.getProperty("/Agent/reflashNeMapPeriod");
        if(temp != null && !temp.equals("")){
            try{
                reflashNeMapPeriod = Long.parseLong(temp);
            }catch(NumberFormatException e){
                reflashNeMapPeriod = 300;
            }
        }
        if(reflashNeMapPeriod <= 0){
            reflashNeMapPeriod = 300;
        }
    }

    /**
     * On a missing driver or SQLException it only logs, leaving inmsConn as it was (null after any
     * earlier load), so the next flashNeMap logs a failure and keeps the old map.
     */
    private void initConnection() {
        DRIVER = xmlp.getProperty("/Database/Default/db_driver");
        URL = xmlp.getProperty("/Database/Default/db_url");

        user = xmlp.getProperty("/Database/Default/username");
        password = xmlp.getProperty("/Database/Default/password");

        try {// 加载数据库JDBC驱动
            Class.forName(DRIVER);
            inmsConn = DriverManager.getConnection(URL, user, password);
        } catch (ClassNotFoundException e) {
            logger.error("找不到数据库驱动类！", e);
            logger.error("连接主库Default失败！！！");
            logger.error("/Database/Default/db_driver = " + DRIVER);
            logger.error("/Database/Default/db_url = " + URL);
            logger.error("/Database/Default/username = " + user);
            logger.error("/Database/Default/password = ******");
            logger.error("连接数据库失败！！！请检查数据库连接的IP地址、端口号、databasename、用户名、口令是否正确");
        } catch (SQLException e) {
            logger.error("连接主库Default失败！！！", e);
            logger.error("连接主库Default失败！！！");
            logger.error("/Database/Default/db_driver = " + DRIVER);
            logger.error("/Database/Default/db_url = " + URL);
            logger.error("/Database/Default/username = " + user);
            logger.error("/Database/Default/password = ******");
            logger.error("连接数据库失败！！！请检查数据库连接的IP地址、端口号、databasename、用户名、口令是否正确");
        }
    }

    /***
     * 此方法中需利用网元名称、网元类型为key值在网元指对map中
     * 查找到匹配的对应关系，其中需利用正则表达式替换掉EMS名称
     */
    public boolean pointNmalarm(NMAlarm nmAlarm){
        // Returns true only when a mapping was found and written into the alarm's RDN map.
        boolean result = false;
        // Local copy, so a reload swapping neMap mid-call cannot change the map this lookup uses.
        Map<String, String[]> tempNeMap = neMap;
        // Empty before the first successful load or when the query found no rows: the alarm is
        // left untouched.
        if(tempNeMap.size() == 0){
            return result;
        }
        String firstKey = null;
        String firstValue = null;
        boolean first = true;
        String neoldKey = null;
        String neoldName = null;
        if(nmAlarm.getManageredObjectInstance() != null &&
                nmAlarm.getManageredObjectInstance().getRDN() != null){
            // The first entry in the RDN map's iteration order is taken as the EMS level. The NE
            // entry is the last key ending in "ne", ignoring case, so for keys "EMS","NE" firstKey
            // is "EMS" and neoldKey is "NE".
            java.util.Map RDNmap = nmAlarm.getManageredObjectInstance().getRDN();
            Iterator<Map.Entry<String, String>> rdnEntrys = RDNmap.entrySet().iterator();
            String key = null;
            String value = null;
            while(rdnEntrys.hasNext()){
                Map.Entry<String, String> entry = rdnEntrys.next();
                key = entry.getKey();
                value = entry.getValue();
                if(first){
                    firstKey = key;
                    firstValue = value;
                    first = false;
                }
                /**替换 网元名称*/
                if(key.toLowerCase().endsWith("ne")){
                    neoldKey = key;
                    neoldName = value;
                }
                value = null;
                key = null;
            }
            String neType = "";
            String specificProblems = nmAlarm.getSpecificProblems();
            // The NE type lies between the markers "@#ADDDA" (7 chars) and "@#ADDDZ". For
            // "x@#ADDDAOSN@#ADDDZ", begin=1 and end=11, so substring(8,11) is "OSN". If the two
            // markers touch, end equals begin+7 and neType stays "".
            int beginIndex = specificProblems.indexOf("@#ADDDA");
            int endIndex = specificProblems.indexOf("@#ADDDZ");
            if(beginIndex != -1 && endIndex != -1 && endIndex > beginIndex + 7){
                neType = specificProblems.substring(beginIndex + 7,endIndex);
            }
            String[] neNewName = null;
            /**检测Agent有没有该部分新旧网元对应关系*/
            //优先以网元名称+网元类型为KEY，获取新老写映射对象[0]老网元id;[1]新网元id;[2]老的EMS名称
            if(tempNeMap.get(neoldName+neType)!=null){
                neNewName = tempNeMap.get(neoldName+neType);
            }else{
                neNewName = tempNeMap.get(neoldName);
            }
            //  若neNewName不为空，则说明本地NE_MAP中可以找到新旧网元对应关系(需检测oldid和newid有无是空)
            if(neNewName != null){
                // The old id wins: it replaces the NE value, and the stripped old EMS name, if
                // any, overwrites the first entry. Only when the old id is empty does the auto id
                // replace the NE value, and then the first entry is removed. If both are empty the
                // row is found but false is returned.
                if(neNewName[0] != null && !neNewName[0].isEmpty()){
                    RDNmap.put(neoldKey, neNewName[0]);
                    logger.info("替换网元名称 成功！");
                    if(neNewName[2] != null && !neNewName[2].isEmpty()){
                        /**替换 EMS名称*/
                        neNewName[2] = neNewName[2].replaceAll("Ems=", "");
                        RDNmap.put(firstKey, neNewName[2]);
                        logger.info("替换EMS层 成功！");
                        /** 替换完成 */
                    }
                    result = true;
                }else if(neNewName[1] != null && !neNewName[1].isEmpty()){
                    RDNmap.put(neoldKey, neNewName[1]);
                    RDNmap.remove(firstKey);//删除EMS层
                    logger.info("替换网元名称、删除EMS层 成功！");
                    result = true;
                }
            }else{
                logger.debug("在T_NE_MAP中找不到旧网元名称为["+neoldName+"]、网元类型为["+neType+" ]的数据，替换旧网元名称失败.");
            }
        }

        return result;
    }

    /**
     * 由定时任务执行,定时刷新内存中neMap的数据
     */
    public void flashNeMap(){
        logger.info("加载后台T_NE_MAP，刷新内存数据...");
        ResultSet resultSet = null;
        Statement statement = null;
        try {
            // No connection: logs and returns, keeping the previous map.
            if (inmsConn == null) {
                logger.error("加载后台T_NE_MAP，刷新内存数据失败！");
                return;
            }
            statement = inmsConn.createStatement();
            resultSet = statement.executeQuery(neSQL);
            String neName = null;
           String neType = null;
            String neKey1 = null;//网元名称+网元类型 对应的网元key1
            String neKey2 = null;//网元名称+网元类型 对应的网元key2
            String emsName = null;
            // Filled aside and published at once after the last row, so an SQLException partway
            // leaves the old map in place.
            Map<String, String[]> newMap = new HashMap<String, String[]>();
            while(resultSet.next()){
                neName = resultSet.getString("C_NE_NAME");
                neType = resultSet.getString("C_NE_MODEL");
                neKey1 = resultSet.getString("C_NE_ID_OLD");
                neKey2 = resultSet.getString("C_NE_ID_AUTO");
                emsName = resultSet.getString("C_EMS_NAME_OLD");
                // Name "NE1" with model "OSN" gives keys "NE1" and "NE1OSN"; a null model gives
                // "NE1null".
                newMap.put(neName, new String[]{neKey1, neKey2,emsName});
                newMap.put(neName+neType, new String[]{neKey1, neKey2,emsName});
                neName = neKey1 = neKey2 =neType=  emsName = null;
            }
            neMap = newMap;
            // Halved because each row adds two keys, e.g. 3 rows and 6 keys log 3. It undercounts
            // when keys collide, as with repeated names or an empty model.
            int cnt = neMap.size();
            if(cnt>0){
                cnt = cnt / 2;
            }
            logger.info("neMap size:"+cnt);//此处的count值是map中存储的两倍参数
            logger.info("加载后台T_NE_MAP，刷新内存数据成功！");
        } catch (SQLException e) {
            logger.error("加载后台T_NE_MAP，刷新内存数据失败！");
            logger.error("加载T_NE_MAP数据表数据异常，查询SQL为："+neSQL,e);
        }finally{
            try {
                if (resultSet != null)
                    resultSet.close();
                if (statement != null)
                    statement.close();
                if (inmsConn != null) {
                    inmsConn.close();
                    inmsConn = null;
                }
            } catch (SQLException e1) {
            }
        }
    }


    private static NePointManager nePointManager = null;
    /**
     * Lazy singleton under the class lock. If the constructor throws IOException the field stays
     * null and the next call tries again.
     */
    public static synchronized NePointManager getInstance() throws IOException{
        if(nePointManager == null){
            nePointManager = new NePointManager();
            nePointManager.start();
        }
        return nePointManager;
    }

    public static void main(String[] args) throws IOException {
        // Run alone, Agent.xmlp (read by the constructor) is not set; each load needs a connection.
        Agent.xmlp = new XMLProperties(Agent.configfile, "GB2312");
        NePointManager nePointManager = NePointManager.getInstance();
        nePointManager.initConnection();
        nePointManager.flashNeMap();
    }

    public void stopRun(){
        runFlag = false;
    }

    /**
     * Sleeps before each reload, so the first reload comes one period after the load in the
     * constructor. An interrupt is printed and the reload just happens early.
     */
    public void run(){
        while(runFlag){
            try {
                // For example, 300 seconds sleeps 300000 ms.
                Thread.sleep(reflashNeMapPeriod * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            initConnection();
            flashNeMap();
        }
    }
}
