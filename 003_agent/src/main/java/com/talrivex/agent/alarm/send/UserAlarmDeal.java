/*
 * Writes each collected network alarm into a user database and forwards the base-alarm rows that
 * the database returns to a CORBA structured-event channel. dealAlarmObj takes one alarm through
 * up to three stages, each guarded by a done flag on the alarm: a tAlarm insert (syncAlarm2DB), a
 * tPc insert, update or delete (syncPc2DB), and a stored-procedure call chosen by the alarm's
 * state (syncNTBaseAlarm2DB through acquireNtBaseAlarm), whose result sets become NtBaseAlarm
 * objects. Those objects are pushed through the supplier taken from NotifyManage, optionally
 * copied to a UserAlarmTransmit and, in multi-domain mode, passed to dealRemoteAlarm. All
 * user-database work shares the single usercon connection, which initUserdb opens and reopens, and
 * the accessDBTimeout and reSendAlarmNum fields, which the retry loops adjust. A second connection
 * to a middle database is used only to count its backlog rows, and that count can be appended to
 * an alarm's additional text.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.alarm.collect.NotifyManage;
import com.talrivex.agent.alarm.collect.StructPushSupplierMgr;
import com.talrivex.agent.alarm.send.interfaze.IUserAlarmSend;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.common.NtBaseAlarm;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.config.UserThreadConfig;
import com.talrivex.agent.rule.RelateData;
import com.talrivex.agent.rule.RelateConditionSet;
import com.talrivex.agent.statistic.OTAlarmStatistic;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.datakeeper.DataKeeper;
import com.talrivex.datakeeper.des.DesModel;
import com.talrivex.utility.Md5;
import com.talrivex.utility.corba.ORBComm;
import com.talrivex.utility.xml.XMLProperties;
import com.inprise.vbroker.orb.BufferedEvents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosNotification.StructuredEvent;
import org.slf4j.Logger;

public class UserAlarmDeal
{
    private static Logger logger = LogsMgr.ASD_LOG;
    /**
     * Source of the structured push supplier and the send-to-channel switch; only the NotifyManage
     * constructor sets it, so instances built by the other constructors leave it null.
     */
    private NotifyManage  notifManage;

    private boolean       isSendToChannel;
    /**
     * Both switches are read once in the NotifyManage constructor; when one is off, dealAlarmObj
     * marks the matching stage done on the alarm without writing anything, so a later pass for the
     * same alarm never tries that stage.
     */
    private boolean       isInsertAlarm;
    private boolean       isInsertPc;
    /**
     * Upper bound for the doubling of accessDBTimeout in the three retry loops of dealAlarmObj;
     * initUserdb loads it and falls back to 60 when the property is missing or not a number.
     */
    private int           maxAccessDBTimeout;
    /**
     * When true, an update whose procedure returns no rows and the return value 19058 is sent
     * again as an add by modifyRepeatHostAlarm.
     */
    private boolean       isNeedAddAfterRepeatNull;
    /**
     * convertStr decodes into this charset; initUserdb sets it on every connect and uses
     * ISO-8859-1 when the property is absent.
     */
    private String        dbCharset;                    // 数据库字符集
    /**
     * When true, syncAlarm2DB skips the tAlarm insert for alarms of severity 5 and still marks
     * that stage done on the alarm.
     */
    private boolean       clearAlarmNotInsert    = false;
    /**
     * Pool of alarm ids, kept as strings, that getAlarmIdList fills in batches;
     * dealExceptionAlarmObj removes one from the head per call and refills the pool only when it
     * is empty.
     */
    private List          alarmIdList            = new ArrayList();

    private boolean       isReportExtrusionAlarmCount        = false;  // 是否向用户数据库上报中间库告警挤压数量
    /**
     * Counted in seconds; dealAlarmObj multiplies it by 1000 to compare with millisecond clock
     * differences, so 60 allows at most one backlog refresh per 60000 ms.
     */
    private int           reportPeriod           = 60 * 1; // 上报周期目前默认为60秒
    private int           extrusionAlarmCount    = 0;      // 中间库挤压告警数量
    /**
     * Starts at 0, so the first dealAlarmObj call with the backlog report on always refreshes the
     * count.
     */
    private long          preExtrusionAlarmTime  = 0;

    /**
     * Connection to the middle database, opened by initMiddb only when the backlog report is on;
     * getMidCount refuses to run while it is null.
     */
    private Connection    midConn                = null;

    private UserAlarmTransmit transmit        = null;      // 向默认用户发送策略在UserAlarmDeal中的告警消息处理类
    /**
     * initMiddb replaces this with the name of the first element under the configured structure
     * node; the default remains when that parsing fails.
     */
    private String        midTable               = "KT_ALARM_TEMP";   // 数据挤压所连接的中间库表

    /**
     * Over-time count of this deal's adapter, set by DealUSerAlarm; null counts nothing.
     */
    private OTAlarmStatistic otAlarmStatistic = null;
    
    public UserAlarmDeal()
    {
    }

    /**
     * 通过配置的告警发送类处理告警：加载 UserThreadConfig.getSendClass() 指定的 IUserAlarmSend 并调用其 init，
     * 初始化失败时程序退出。
     */
    public UserAlarmDeal(String UserName)
    {
        // agentName is static, so this assignment is shared by every instance and the most recent
        // constructor run decides its value.
        agentName = AgentConfig.getInstn().getAgentname();
        domainId = AgentConfig.getInstn().getDomainid();
        boolean isInitSuccess = false;
        try
        {
            // The configured class is created through its accessible no-argument constructor; a
            // missing class or failed instantiation is printed and leaves isInitSuccess false.
            alarmSend = (IUserAlarmSend) Class.forName(UserThreadConfig.getInstn().getSendClass()).newInstance();
            isInitSuccess = alarmSend.init(UserName);
        }
        catch (InstantiationException | IllegalAccessException | ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        // A reflection failure and an init that returns false both end the process with status 1,
        // so the agent does not keep running without an alarm sender.
        if (!isInitSuccess)
        {
            logger.info("DealUSerAlarm init fail,program  end");
            System.exit(1);
        }
    }

    /**
     * Reads the switches, takes the push supplier from NotifyManage, then opens the user database
     * and the middle database, in that order.
     */
    public UserAlarmDeal(NotifyManage notif)
    {
        // The first four switches accept true in any letter case; any other value, including a
        // missing property, leaves the default false.
        String tmp = Agent.xmlp.getProperty("/Database/User/isInsertAlarm"); // 入告警开关
        if (null != tmp && tmp.toLowerCase().equals("true"))
        {
            isInsertAlarm = true;
        }

        tmp = Agent.xmlp.getProperty("/Database/User/isInsertPc"); // 更新告警开关
        if (null != tmp && tmp.toLowerCase().equals("true"))
        {
            isInsertPc = true;
        }
        tmp = Agent.xmlp.getProperty("/Agent/isNeedAddAfterRepeatNull");
        if (null != tmp && tmp.toLowerCase().equals("true"))
        {
            isNeedAddAfterRepeatNull = true;
        }

        tmp = Agent.xmlp.getProperty("/Agent/clearAlarmNotInsert");
        if (null != tmp && tmp.toLowerCase().equals("true"))
        {
            clearAlarmNotInsert = true;
        }

        // This constructor takes agentName and domainId from the XML configuration through Agent,
        // while the String constructor takes them from AgentConfig.
        agentName = Agent.xmlp.getProperty("/Agent/agentname");
        domainId = Agent.getDomainId();
        notifManage = notif;
        
        //判断是否向用户数据库上报中间库告警挤压数量
        tmp = Agent.xmlp.getProperty("/Agent/isReportExtrusionAlarmCount");
        // Unlike the switches above, this one must be exactly lowercase true; the period is read
        // only when the report is on, and a non-numeric period throws NumberFormatException out of
        // the constructor.
        if (tmp != null && "true".equals(tmp)) {
            isReportExtrusionAlarmCount = true;
            tmp = Agent.xmlp.getProperty("/Agent/reportExtrusionAlarmCountPeriod");
            if (tmp != null && !"".equals(tmp))
            {
                reportPeriod = Integer.parseInt(tmp);
            }
        } else {
            isReportExtrusionAlarmCount = false;
        } 
        
        // notifManage has to be assigned before these calls; userSps is the supplier that
        // sendNtBaseAlarmToEventChannel pushes through, and a null supplier only produces a log
        // line per alarm.
        userSps = notifManage.getSps();
        isSendToChannel = notifManage.isSendToChannel();
        logger.info("initUserDB");
        // The boolean result is ignored: a failed connect leaves usercon unusable, and each sync
        // loop tries to reconnect when its first statement fails.
        initUserdb();
        //初始化中间库连接
        initMiddb();
    }
    
    /**
     * 初始化中间库连接,并从配置文件读取中间库表名
     */
    public void initMiddb(){
        // Does nothing while the backlog report is off, so midConn stays null and midTable keeps
        // its default.
        if (isReportExtrusionAlarmCount) {
            // The previous connection is closed first so the method can be called again to
            // reconnect without leaving the old connection open.
            if (midConn != null)
            {
                try
                {
                    midConn.close();
                } catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }
            String driver =
                Agent.xmlp
                    .getProperty("/Agent/Adapter/dataSource/parameter/driver");
            String url =
                Agent.xmlp
                    .getProperty("/Agent/Adapter/dataSource/parameter/url");
            String user =
                Agent.xmlp
                    .getProperty("/Agent/Adapter/dataSource/parameter/user");
            String password =
                Agent.xmlp
                    .getProperty("/Agent/Adapter/dataSource/parameter/password");

            try
            {
                Class.forName(driver);
                // When /encrypt/enable is exactly true the configured password is decrypted with
                // DesModel before use; any connect failure is only printed, and midConn keeps
                // whatever value it had.
                if(Agent.xmlp.getProperty("/encrypt/enable")!=null && "true".equals(Agent.xmlp.getProperty("/encrypt/enable")))
                { midConn = DriverManager.getConnection(url, user,
                        DesModel.decrypt(password, "CHANGEME"));
                }else{
                  midConn = DriverManager.getConnection(url, user, password);
                }
            } catch (SQLException e)
            {
                e.printStackTrace();
            } catch (ClassNotFoundException e1)
            {
                e1.printStackTrace();
            } catch (Exception e2)
            {
                e2.printStackTrace();
            }

            InputStreamReader reader = null;
            try
            {
                // The table name is an element's name, not its text, so the configuration file is
                // parsed here with JDOM instead of being read through Agent.xmlp.getProperty.
                reader =
                    new InputStreamReader(new FileInputStream(new File(
                        Agent.configfile)));
                SAXBuilder builder = new SAXBuilder();
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document doc = builder.build(reader);
                Element structure =
                    doc.getRootElement().getChild("Agent").getChild("Adapter")
                        .getChild("dataSource").getChild("parameter")
                        .getChild("structure");
                // Only the first child counts: a structure node whose first child element is named
                // KT_ALARM_TEMP yields midTable KT_ALARM_TEMP whatever other children follow.
                Element element = (Element) structure.getChildren().get(0);
                midTable = element.getName();
            } catch (FileNotFoundException e1)
            {
                e1.printStackTrace();
            } catch (JDOMException e2)
            {
                e2.printStackTrace();
            } catch (IOException e3)
            {
                e3.printStackTrace();
            } finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    } catch (IOException e4)
                    {
                        e4.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * 查询中间库挤压告警数量
     */
    public void getMidCount() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        // The table name comes from the configuration file and is concatenated into the SQL, since
        // JDBC cannot bind a table name as a parameter.
        String countSql = "select count(*) from " + midTable;
        if (midConn == null)
        {
            logger.warn("middle database is not connected, extrusionAlarmCount not updated");
            return;
        }
        try
        {
            ps = midConn.prepareStatement(countSql);
            rs = ps.executeQuery();
            // count(*) returns a single row; on an SQLException the previous count is kept and is
            // still logged below as if updated.
            if (rs.next())
            {
                extrusionAlarmCount = rs.getInt(1);
            }
        } catch (SQLException e)
        {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        logger.info("update extrusionAlarmCount : " + extrusionAlarmCount);
    }

    /**
     * Can be called again for the same alarm: the done flags on alarmObj make each call resume at
     * the stages that did not finish before.
     */
    public void dealAlarmObj(UserAlarmObj alarmObj)
    {
        // Refreshes the middle-database backlog count at most once per reportPeriod seconds;
        // addCommUserAlarm3 appends that count to the additional text. Example: reportPeriod 60
        // and 61000 ms since the last refresh trigger getMidCount and reset the timer.
        if (isReportExtrusionAlarmCount && (new Date().getTime() - preExtrusionAlarmTime) > reportPeriod * 1000) 
        {
            // 查询计算中间库挤压告警数量
            getMidCount();
            preExtrusionAlarmTime = new Date().getTime(); // 重置时间
        }
        List nblist = null;
        boolean filter = false;

        // Each stage runs only when its flag on the alarm is still false, so an alarm handled
        // again after a partial failure repeats only the stages that failed.
        if (isInsertAlarm) // 是否po告警入用户数据库开关
        {
            if (!alarmObj.isInsertAlarmOK()) // 是否已经po入告警的状态
            {
                syncAlarm2DB(alarmObj);
            }          
        }
        else
        {
            // With the switch off the expression is always true, so the stage counts as done
            // without any database access.
            alarmObj.setInsertAlarmOK(!isInsertAlarm);
        }
        if (isInsertPc) // 是否po告警更新入用户数据库开关
        {
            if (!alarmObj.isInsertPcOK()) // 是否已经po入PC的状态
            {
                syncPc2DB(alarmObj);
            }         
        }
        else
        {
            alarmObj.setInsertPcOK(!isInsertPc);
        }

        // The base-alarm result is what gets pushed; when this stage already finished on an
        // earlier pass, or failed after its retries, nblist stays null and the method returns
        // before pushing, forwarding or cross-domain handling.
        if (!alarmObj.isInsertNTBaseAlarmOK()) // 是否已经获取到baseAlarm
        {
            nblist = syncNTBaseAlarm2DB(alarmObj); // 获取基础告警信息
        }

        if (null == nblist)
        {
            logger
                .info("NtBaseAlarm list is null,needn't send to Event Channel!");
            return;
        }
        // relateDate receives the id of the matching rule so it can be logged; a match against
        // ALARM_FILTER suppresses the push and the transmit copy, but the cross-domain step below
        // still runs.
        RelateData relateDate = new RelateData();
        if (EventDeal.isMatchRelateRule(alarmObj.getRelateDataList(),
            RelateConditionSet.ALARM_FILTER, relateDate))
        {
            logger.info(
                "This alarm has been filter,because it is accord to pc filter rule! RelateId="
                    + relateDate.getRelateId());
            filter = true;
        }
        if (!filter)
        {
            for (int j = 0; j < nblist.size(); j++)
            {
                NtBaseAlarm baseAlarm = (NtBaseAlarm) nblist.get(j); // 遍历基础告警列表推送告警到通道
                if (baseAlarm != null)
                {
                    // Rows without ALARM_ID are skipped; sendNtBaseAlarmToEventChannel logs its
                    // own failures instead of throwing, so the transmit copy is attempted even
                    // when the push failed.
                    if (baseAlarm.getALARM_ID() != null)
                    {
                        sendNtBaseAlarmToEventChannel(baseAlarm); // 发送告警到通道
                        if (transmit != null) {
                            transmit.sendBaseAlarmToDB(baseAlarm);  // 用UserAlarmTransmit处理类向其它用户数据库发送告警消息
                        }
                    }
                    else
                    {
                        logger
                            .warn(
                                "NtBaseAlarm 's AlARM_ID is null,needn't send to Event Channel!");
                    }
                }
                else
                {
                    logger.info(
                        "NtBaseAlarm is null,needn't send to Event Channel!");
                }
            }
            if (nblist.size() < 1)
            {
                logger
                    .info(" the size of NtBaseAlarm List is 0,nendn't send to Event Channel!");
            }
        }
        // Uses the state read from alarmObj now, which syncNTBaseAlarm2DB may have changed from 2
        // to 1 during a retry, so such an alarm is handled here as an add.
        if (Agent.isSupportMutiDomain) {
            for (int j = 0; j < nblist.size(); j++)
            {
                NtBaseAlarm baseAlarm = (NtBaseAlarm) nblist.get(j); // 遍历基础告警列表处理跨域告警
                if (baseAlarm != null
                    && baseAlarm.getLong_ServiceNo() != null
                    && !baseAlarm.getLong_ServiceNo().trim().equals(""))
                {
                    dealRemoteAlarm(baseAlarm, alarmObj.getPcState());
                }
            }
        }    
        nblist.clear();
        nblist = null;
    }
    
    /**
     * Writes the alarm into NT_BASE_ALARM_EXCEPTION directly instead of through the stored
     * procedures, consuming one id from alarmIdList per call; failures are logged and the alarm is
     * not retried.
     */
    public void dealExceptionAlarmObj(UserAlarmObj alarmObj)
    {   
        // Ids come from the head of alarmIdList; when it is empty a single SP_GET_IDS call refills
        // it, and an empty refill drops this alarm after logging.
        long alarmId = 0;
        if (alarmIdList.size() > 0) {
            // The pooled ids are result-set strings parsed here; a non-numeric id throws
            // NumberFormatException to the caller.
            alarmId = Long.parseLong((String)alarmIdList.remove(0));
        } else {
            getAlarmIdList(alarmIdList);
            if (alarmIdList.isEmpty()) {
                logger.error("SP_GET_IDS returned no alarm id, exception alarm not written");
                return;
            }
            alarmId = Long.parseLong((String)alarmIdList.remove(0));
        }
        ProblemCause pc = alarmObj.getPc();
        NMAlarm alarm = alarmObj.getNmalarm();
        int state = alarmObj.getPcState();
        PreparedStatement pstmt = null;
        try
        {
            // A clear updates the clear times of an existing exception row when checkPc finds the
            // PC_ID, and otherwise inserts a clear-only row under the new alarm id; every other
            // state inserts a full row built by addExceptionAlarm.
            if (state == 4) { // 清除状态
                if (checkPc(pc.getpcId())) {
                    //更新清除时间
                    pstmt =
                        usercon.prepareStatement(updateExceptionAlarmSql);
                    // The NE and EMS clear times both take the discharged time of the problem
                    // cause, while the collector clear time is the current time.
                    pstmt.setString(1, sdf.format(pc.getdischargedTime()));
                    pstmt.setString(2, sdf.format(pc.getdischargedTime()));
                    pstmt.setString(3, sdf.format(new Date()));
                    pstmt.setLong(4, pc.getpcId());
                } else {
                    //更新pc_id、清除时间
                    pstmt =
                        usercon.prepareStatement(addClearExceptionAlarmSql);
                    pstmt.setLong(1, alarmId);
                    pstmt.setLong(2, pc.getpcId());
                    pstmt.setString(3, sdf.format(pc.getdischargedTime()));
                    pstmt.setString(4, sdf.format(pc.getdischargedTime()));
                    pstmt.setString(5, sdf.format(new Date()));
                }               
            } else {
                //插入表
                pstmt =
                    usercon.prepareStatement(addExceptionAlarmSql);
                addExceptionAlarm(pc, alarm, alarmObj.getRelateDataList(), pstmt, alarmId);
            }
            // Exactly one of the three statements is executed; its SQL errors are logged, and the
            // finally block closes the statement.
            pstmt.execute();
        } catch (SQLException e)
        {
            logger.error("SQLException",e);
        } finally {
            try
            {
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }                
            } catch (SQLException e)
            {
                logger.error("SQLException",e);
            }
        }
    }
    
    /**
     * Binds the 27 parameters of addExceptionAlarmSql in column order from the problem cause, its
     * monitored attributes and the tagged text after OTHERBEGIN; execution is left to
     * dealExceptionAlarmObj.
     */
    private void addExceptionAlarm(ProblemCause pc, NMAlarm alarm,
        List relateList, PreparedStatement pstmt, long alarmId) throws SQLException
    {
        int aspectManageType = 0; // 获取专业网管类型
        int aspectManageSubType = 0;
        int bandwidth = 0; // 获取带宽级别
        String timeSlot = null; // 获取告警时隙信息

        String ext_a = null; // 保留字段（25）
        String ext_b = null; // 保留字段（50）
        String ext_c = null; // 保留字段（100）
        String additionalText = null;

        String newSpecificProblems = null; // 获取PC中的proble_cause字段
        String otherInfo = null;
        int otherBeginPos = 0;

        int alarmType = 0;
        String emsSn = "";
        // objId starts as the MD5 of the object instance and the NMS name; a non-blank OBJ_ID
        // monitored attribute replaces it.
        String objId = Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname());

        String detailCause = null;
        String addInfo = null;
        Date neAlarmTime = null;
        Date emsAlarmTime = null;
        int compressCount = pc.getCompressCount();

        // Monitored attributes override the defaults only when present and non-empty; a value that
        // fails to parse or cast is ignored and the default stays. Example: ALARM_TYPE "7" gives
        // alarmType 7, while ALARM_TYPE "x" leaves 0.
        if (alarm != null && alarm.getMonitoredAttributes() != null)
        {
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
            if (table != null && table.get("ALARM_TYPE") != null && !table.get("ALARM_TYPE").equals(""))
            {
                try
                {
                    alarmType = Integer.parseInt(table.get("ALARM_TYPE").toString());
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("OBJ_ID") != null && !table.get("OBJ_ID").equals(""))
            {
                try
                {
                    objId = table.get("OBJ_ID").toString();
                    if (objId == null || objId.trim().equals("")) objId = Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname());
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("DETAIL_CAUSE") != null && !table.get("DETAIL_CAUSE").equals(""))
            {
                try
                {
                    detailCause = table.get("DETAIL_CAUSE").toString();
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("ADD_INFO") != null && !table.get("ADD_INFO").equals(""))
            {
                try
                {
                    addInfo = table.get("ADD_INFO").toString();
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("NE_ALARM_TIME") != null)
            {
                try
                {
                    neAlarmTime = (Date) table.get("NE_ALARM_TIME");
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("EMS_ALARM_TIME") != null)
            {
                try
                {
                    emsAlarmTime = (Date) table.get("EMS_ALARM_TIME");
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("compressCount") != null && !table.get("compressCount").equals(""))
            {
                try
                {
                    compressCount = Integer.parseInt(table.get("compressCount").toString());
                }
                catch (Exception ex)
                {

                }
            }

        }

        // Precondition: specificProblems must contain OTHERBEGIN, because without it indexOf
        // returns -1 and substring(0, -1) throws. Example: "Link down@#~BEGIN@#BWA2@#BWZ" splits
        // into the description "Link down" and the tagged text "@#BWA2@#BWZ", from which bandwidth
        // 2 is read.
        otherBeginPos = pc.getspecificProblems().indexOf(OTHERBEGIN);
        otherInfo =
            pc.getspecificProblems().substring(otherBeginPos + OTHERBEGIN.length());
        newSpecificProblems =
            pc.getspecificProblems().substring(0, otherBeginPos);

        emsSn = Agent.getEmsSn(newSpecificProblems);

        // A missing tag makes getValueByTag return null and Integer.parseInt(null) throws
        // NumberFormatException, so absent or non-numeric values become -1 in each of the three
        // numeric fields.
        try
        {
            aspectManageType =
                Integer
                    .parseInt(getValueByTag(MANAGENETA, MANAGENETZ, otherInfo));
        }
        catch (Exception e)
        {
            aspectManageType = -1;
        }

        try
        {
            aspectManageSubType =
                Integer.parseInt(getValueByTag(MANAGESUBNETA,
                    MANAGESUBNETZ, otherInfo));
        }
        catch (Exception e)
        {
            aspectManageSubType = -1;
        }

        try
        {
            bandwidth =
                Integer.parseInt(getValueByTag(BADNWIDTHA, BADNWIDTHZ,
                    otherInfo));
        }
        catch (Exception e)
        {
            bandwidth = -1;
        }

        timeSlot = getValueByTag(TIMESLOTA, TIMESLOTZ, otherInfo);

        ext_a = getValueByTag(EXT_AA, EXT_AZ, otherInfo);

        try
        {
            ext_b = getValueByTag(EXT_BA, EXT_BZ, otherInfo);
        }
        catch (Exception e)
        {
            ext_b = "";
        }

        // Attribute values win over tagged text: DETAIL_CAUSE fills ext_c and ADD_INFO fills the
        // additional text, and the tags are read only when those attributes are empty.
        if (detailCause != null && !detailCause.equals(""))
        {
            ext_c = detailCause;
        }
        else
        {
            try
            {
                ext_c = getValueByTag(EXT_CA, EXT_CZ, otherInfo);
            }
            catch (Exception e)
            {
                ext_c = "";
            }
        }

        if (addInfo != null && !addInfo.equals(""))
        {
            additionalText = addInfo;
        }
        else
        {
            additionalText =
                getValueByTag(ADDINTIONALTEXTA, ADDINTIONALTEXTZ,
                    otherInfo);
        }

        logger.info("addCommUserAlarm3: PC_ID:" + pc.getpcId());
        // The current accessDBTimeout applies, so a timeout raised by earlier retries also
        // lengthens this insert.
        pstmt.setQueryTimeout(accessDBTimeout);
        pstmt.setLong(1, alarmId);
        pstmt.setString(2, convertStr(pc.getNmsname()));
        pstmt.setInt(3, pc.getneType());
        pstmt.setLong(4, Long.parseLong(domainId));
        pstmt.setInt(5, pc.getEventType().getType());
        pstmt.setInt(6, alarmType);
        pstmt.setInt(7, pc.getMocid());
        // A missing NE or EMS time falls back to the last update time of the problem cause;
        // parameter 10 always gets the current time.
        if (neAlarmTime != null)
        {
            pstmt.setString(8, sdf.format(neAlarmTime));
        }
        else
        {
            pstmt.setString(8, sdf.format(pc.getlastUpdateTime()));
        }
        if (emsAlarmTime != null)
        {
            pstmt.setString(9, sdf.format(emsAlarmTime));
        }
        else
        {
            pstmt.setString(9, sdf.format(pc.getlastUpdateTime()));
        }
        pstmt.setString(10, sdf.format(new Date()));
        pstmt.setString(11, null);
        pstmt.setInt(12, pc.getperceivedSverity().getSeverity());
        pstmt.setString(13, convertStr(newSpecificProblems.replaceAll("\'", "\'\'")));
        pstmt.setLong(14, pc.getpcId());
        if (ext_c != null)
        {
            pstmt.setString(15, convertStr(ext_c.replaceAll("\'", "\'\'")));
        }
        else
        {
            pstmt.setString(15, ext_c);
        }
        if (additionalText != null)
        {
            pstmt.setString(16, convertStr(additionalText.replaceAll("\'", "\'\'")));
        }
        else
        {
            pstmt.setString(16, additionalText);
        }
        pstmt.setLong(17, 0);
        pstmt.setString(18, null);
        pstmt.setInt(19, 0);
        pstmt.setInt(20, 0);
        pstmt.setString(21, convertStr(agentName));
        pstmt.setString(22, timeSlot);
        pstmt.setInt(23, aspectManageType);
        pstmt.setInt(24, aspectManageSubType);
        if (ext_a != null)
        {
            pstmt.setString(25, convertStr(ext_a.replaceAll("\'", "\'\'")));
        }
        else
        {
            pstmt.setString(25, ext_a);
        }
        pstmt.setInt(26, bandwidth);
        // MASK_FLAG is 1 when the relate data matches an ALARM_FILTER rule and 0 otherwise.
        if (EventDeal.isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER))
        {
            pstmt.setInt(27, 1);
        }
        else
        {
            pstmt.setInt(27, 0);
        }
    }


     /**
      * Returns true when NT_BASE_ALARM_EXCEPTION already holds a row with this PC_ID; an SQL error
      * also returns false, which sends a clear down the insert path.
      */
     private boolean checkPc(long PC_ID) {
         boolean result = false; 
         PreparedStatement pstmt = null;
         ResultSet rs = null;
         try
         {
             pstmt = usercon.prepareStatement(
                 "select count(*) from NT_BASE_ALARM_EXCEPTION where PC_ID = ?");
             pstmt.setLong(1, PC_ID);
             rs = pstmt.executeQuery();
             if (rs.next() && rs.getInt(1) > 0) {
                 result = true;
             }             
         } catch (SQLException e)
         {
             logger.error("SQLException",e);
         } finally {
             try
             {
                 if (pstmt != null) {
                     pstmt.close();
                     pstmt = null;
                 }
                 if (rs != null) {
                     rs.close();
                     rs = null;
                 }
             } catch (SQLException e)
             {
                 logger.error("SQLException",e);
             }
         }
        return result;
     }
     
     /**
      * Appends to the given list rather than replacing it, one entry per row, the first column
      * returned by SP_GET_IDS called with the argument 100; an error is logged and may leave the
      * list unchanged or partly filled.
      */
     public void getAlarmIdList(List alarmIdList) {
         CallableStatement cstmt = null;
         ResultSet rs = null;
         try
         {
             cstmt = usercon.prepareCall(
                 "exec SP_GET_IDS ?");
             cstmt.setInt(1, 100);
             rs = cstmt.executeQuery();
             while (rs.next()) {
                 alarmIdList.add(rs.getString(1));
             }
         } catch (SQLException e)
         {
             logger.error("SQLException",e);
         } finally {
             try
             {
                 if (cstmt != null) {
                     cstmt.close();
                     cstmt = null;
                 }
                 if (rs != null) {
                     rs.close();
                     rs = null;
                 }
             } catch (SQLException e)
             {
                 logger.error("SQLException",e);
             }
         }
     }

    /**
     * Converts the base alarm into a structured event with the shared ORB, pushes it through
     * userSps and flushes the ORB's buffered events right after. Exceptions are logged and not
     * rethrown, so callers cannot tell a failed push from a sent one.
     */
    public void sendNtBaseAlarmToEventChannel(NtBaseAlarm baseAlarm)
    {
        if (baseAlarm == null)
        {
            logger.info("NtBaseAlarm is null!");
            return;
        }
        logger.info(baseAlarm.toString());
        StructuredEvent baseAlarm_e;
        try
        {
            baseAlarm_e = baseAlarm.toStruct(ORBComm.getORB()); // 告警结构化
            if (baseAlarm_e != null)
            {
                if (userSps != null)
                {
                    userSps.push_structured_event(baseAlarm_e); // 发送结构化告警到Event Channel
                    BufferedEvents.flush();
                    baseAlarm_e = null;
                    logger.info(
                        "send baseAlarm=" + baseAlarm.getALARM_ID() + " into visinotify success");
                }
                else
                {
                    logger.info(
                        "userSps is null");
                }
            }
            else
            {
                logger.info(
                    "baseAlarm_e is null");
            }
        }
        catch (Disconnected dis)
        {
            try
            {
                // The message bytes in the platform default charset are decoded as GB2312 for the
                // log; if that charset is unsupported, cosECDisconnect is logged alone.
                logger.error(cosECDisconnect + ":" + new String(dis.getMessage().getBytes(), "GB2312"));
            }
            catch (UnsupportedEncodingException e)
            {
                logger.error(cosECDisconnect);
            }
            logger.error("fail send to notifServer:" + baseAlarm.toString());
            logger.error(
                "send baseAlarm=" + baseAlarm.getALARM_ID() + " into visinotify fail:",
                dis);
        }
        catch (Exception e)
        {
            try
            {
                // String.valueOf turns a null exception message into the text null, so the
                // conversion cannot throw on it.
                logger.error(cosECDisconnect + ":" + new String(String.valueOf(e.getMessage()).getBytes(), "GB2312"));
            }
            catch (UnsupportedEncodingException e1)
            {
                logger.error(cosECDisconnect);
            }
            logger.error("fail send to notifServer:" + baseAlarm.toString());
            logger.error(
                "send baseAlarm=" + baseAlarm.getALARM_ID() + " into visinotify fail:",
                e);
        }
    }

    /**
     * Two-stage path for an AlarmObj: an optional tAlarm insert, then the base-alarm procedures
     * with an empty relate list. Progress lives in the instance fields haveSynAlarm and
     * haveSynNTBA rather than on the alarm, so calls for different alarms must not interleave; a
     * finished base-alarm stage resets both flags for the next alarm.
     */
    public List syncDBAlarmObj(AlarmObj alarmobj)
    {

        Statement stmt = null; // 数据库操作的语句
        List tmp = null;
        try
        {
            if (!alarmobj.isNeedInsertAlarm() || !isNeedInsertUserAlarm)
            {
                // 满足两个条件之一就认为已经入入了tAlarm成功了
                // 一个是本身标志不需要入告警
                // 一个是配置文件中没有打开插入默认用户数据库开关,不进行告警入库操作
                haveSynAlarm = true;
            }
            // After a timeout, a reconnect or a non-SQL error in the base-alarm stage,
            // haveSynAlarm stays true, so the next call for the same alarm skips the tAlarm insert
            // and goes straight to the procedures.
            if (isNeedInsertUserAlarm && alarmobj.isNeedInsertAlarm()
                && !haveSynAlarm)
            {
                stmt = usercon.createStatement();
                stmt.setQueryTimeout(accessDBTimeout);
                // 往默认用户数据库tAlarm表中插入告警
                reSendAlarmNum++;
                syncAlarm(stmt, alarmobj.getNmalarm(), alarmobj.getPc());
                haveSynAlarm = true;
            }
            if (!haveSynNTBA)
            {
                // 同步基础告警信息
                reSendNTBANum++;
                tmp =
                    acquireNtBaseAlarm(alarmobj.getPc(), alarmobj.getNmalarm(),
                        alarmobj.getPcState(), new ArrayList(),
                        alarmobj.getAddInfoMap());

                // 本条告警处理完成,复位标志以便处理下一条告警
                haveSynAlarm = false;
                haveSynNTBA = false;
                return tmp;
            }
            else
            {

                // 同步基础告警信息已经完成直接返回
                return null;
            }
        }
        catch (SQLException sqlex)
        {
            logger.error("SyncUserDBAlarmObj SQLError:", sqlex);
            System.err.println("SyncUserUDBAlarmObj SQLError:" + sqlex);

            // A timeout doubles the timeout and gives up for this call. A connection loss
            // reconnects. Any other error gives up the pending stage: a failed tAlarm insert is
            // marked done, and a failed base-alarm stage ends the alarm and clears both flags.
            if (sqlex.getSQLState() != null
                && sqlex.getSQLState().indexOf("JZ006") != -1)
            {
                // 访问超时,加大超时时间
                accessDBTimeout *= 2;
                return null;
            }

            else if ((sqlex.getSQLState() != null && sqlex.getSQLState().indexOf(
                "JZ0C0") != -1))
            {
                // 重试

                try
                {
                    Thread.sleep(1000);

                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (Exception ex1)
                {
                }
                stmt = null;
                // 首先尝试重新建立与数据库的连接
                logger.info("reconnct user db begin");
                boolean ret = false;
                ret = initUserdb();
                if (ret)
                {
                    logger.info("reconnct user db ok");
                    return null;
                }
                else
                {
                    logger.info("reconnct user db fail");
                    return null;

                }
            }
            else if (!haveSynAlarm)
            {
                // 其它错误 数据库操作过程不顺利就放弃这次告警的插入操作
                haveSynAlarm = true;
                return null;
            }
            else
            {
                haveSynAlarm = false;
                haveSynNTBA = false;
                return null;
            }
        }
        catch (Exception ex)
        {
            logger.error("SyncUserDBAlarmObj Error:", ex);
            System.err.println("SyncUserDBAlarmObj Error:" + ex);
            if (usercon == null)
            {
                logger.info("reconnct user db begin");

                boolean ret = false;
                ret = initUserdb();
                if (ret)
                {
                    logger.info("reconnct user db ok");
                    return null;
                }
                else
                {
                    logger.info("reconnct user db fail");

                }
            }
            return null;
        }

        finally
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException ex2)
            {
                ex2.printStackTrace();
            }
            stmt = null;
        }

    }

    /**
     * Tries the tAlarm insert up to reSendNumTca times and marks the alarm on success. A timeout
     * doubles accessDBTimeout up to maxAccessDBTimeout, a connection-loss state or a closed
     * connection leads to a pause and a reconnect, and any other SQL error just uses up an
     * attempt; after the last failed attempt the alarm's flag stays false and the method returns
     * normally.
     */
    public void syncAlarm2DB(UserAlarmObj alarmobj)
    {
        Statement stmt = null;
        boolean haveSyn = false;
        // reSendAlarmNum is a field that this method and its two sibling loops each reset, so the
        // three loops must run one after another, as dealAlarmObj calls them.
        reSendAlarmNum = 0;
        while (!haveSyn && reSendAlarmNum < reSendNumTca)
        {
            try
            {                
                // With clearAlarmNotInsert on, this branch ends the loop without touching the
                // database or the attempt counter.
                if (clearAlarmNotInsert && alarmobj.getNmalarm().getPerceivedSeverity().getSeverity() == 5 ) { // 清除级别
                    haveSyn = true;
                    alarmobj.setInsertAlarmOK(haveSyn);
                    logger.info("this Alarm Alarm_Id =" + alarmobj.getPc().getcurAlarmId() + ",Pc_Id=" + alarmobj.getPc().getpcId() + ",is a clear Alarm,and not insert into tAlarm.");
                } else {
                    reSendAlarmNum++;
                    stmt = usercon.createStatement();
                    stmt.setQueryTimeout(accessDBTimeout);
                    // 往默认用户数据库tAlarm表中插入告警
                    syncAlarm(stmt, alarmobj.getNmalarm(), alarmobj.getPc());
                    haveSyn = true;
                    alarmobj.setInsertAlarmOK(haveSyn);
                }
            }
            catch (SQLException sqlex)
            {
                logger.error("syncAlarm2DB SQLError:", sqlex);
                System.err.println("syncAlarm2DB SQLError:" + sqlex);

                if (sqlex.getSQLState() != null
                    && sqlex.getSQLState().indexOf("JZ006") != -1)
                {
                    // 访问超时,加大超时时间后重试
                    accessDBTimeout *= 2;
                    // Example with the fallback values 30 and 60: the first timeout raises the
                    // limit to 60 seconds and every later timeout keeps it at 60.
                    if (accessDBTimeout > maxAccessDBTimeout) {
                        accessDBTimeout = maxAccessDBTimeout;
                    }
                    continue;
                }
                else if (
                    (sqlex.getSQLState() != null
                        && sqlex.getSQLState().indexOf("JZ0C0") != -1) || connIsClose())
                {
                    // 重试
                    try
                    {
                        // The pause comes before initUserdb closes usercon and opens a new
                        // connection; whether the reconnect works or not, the loop tries again
                        // while attempts remain.
                        Thread.sleep(1000);
                        if (stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    catch (Exception ex1)
                    {
                    }
                    stmt = null;
                    // 首先尝试重新建立与数据库的连接
                    logger.info("reconnct user db begin");

                    boolean ret = false;
                    ret = initUserdb();
                    if (ret)
                    {
                        logger.info("reconnct user db ok");
                        continue;
                    }
                    else
                    {
                        logger.info("reconnct user db fail");
                        // 不退出,等待再次同步

                    }
                }
            }
            catch (Exception ex)
            {
                logger.error("syncAlarm2DB Error:", ex);
                System.err.println("syncAlarm2DB Error:" + ex);
                // A non-SQL error triggers a reconnect only when usercon is null, for example when
                // initUserdb never succeeded and createStatement threw NullPointerException.
                if (usercon == null)
                {
                    logger.info("reconnct user db begin");

                    boolean ret = false;
                    ret = initUserdb();
                    if (ret)
                    {
                        logger.info("reconnct user db ok");
                        continue;
                    }
                    else
                    {
                        logger.info("reconnct user db fail");
                        // 不退出,等待再次同步

                    }
                }
                // 不退出,等待再次同步
            }
            finally
            {
                // The statement is closed after every attempt, successful or not, so each retry
                // creates a fresh one on the current connection.
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (SQLException ex2)
                {
                    ex2.printStackTrace();
                }
                stmt = null;
            }
        }
    }

    /**
     * Applies the same retry rules as syncAlarm2DB to the tPc change that syncPc picks from the
     * alarm's state; success sets the alarm's PC flag.
     */
    public void syncPc2DB(UserAlarmObj alarmobj)
    {
        Statement stmt = null;
        boolean haveSyn = false;
        reSendAlarmNum = 0;
        while (!haveSyn && reSendAlarmNum < reSendNumTca)
        {
            try
            {
                reSendAlarmNum++;
                stmt = usercon.createStatement();
                stmt.setQueryTimeout(accessDBTimeout);
                // 同步默认用户数据库tPc表
                syncPc(stmt, alarmobj.getPc(), alarmobj.getPcState());
                haveSyn = true;
                alarmobj.setInsertPcOK(haveSyn);
            }
            catch (SQLException sqlex)
            {
                logger.error("syncPc2DB SQLError:", sqlex);
                System.err.println("syncPc2DB SQLError:" + sqlex);

                if (sqlex.getSQLState() != null
                    && sqlex.getSQLState().indexOf("JZ006") != -1)
                {
                    // 访问超时,加大超时时间后重试
                    accessDBTimeout *= 2;
                    if (accessDBTimeout > maxAccessDBTimeout) {
                        accessDBTimeout = maxAccessDBTimeout;
                    }
                    continue;
                }
                else if (
                    (sqlex.getSQLState() != null
                        && sqlex.getSQLState().indexOf("JZ0C0") != -1)
                        || connIsClose())
                {
                    // 重试
                    try
                    {
                        Thread.sleep(1000);
                        if (stmt != null)
                        {
                            stmt.close();
                        }
                    }
                    catch (Exception ex1)
                    {
                    }
                    stmt = null;
                    // 首先尝试重新建立与数据库的连接
                    logger.info("reconnct user db begin");

                    boolean ret = false;
                    ret = initUserdb();
                    if (ret)
                    {
                        logger.info("reconnct user db ok");
                        continue;
                    }
                    else
                    {
                        logger.info("reconnct user db fail");
                        // 不退出,等待再次同步

                    }

                }
            }
            catch (Exception ex)
            {
                logger.error("syncPc2DB Error:", ex);
                System.err.println("syncPc2DB Error:" + ex);
                if (usercon == null)
                {
                    logger.info("reconnct user db begin");

                    boolean ret = false;
                    ret = initUserdb();
                    if (ret)
                    {
                        logger.info("reconnct user db ok");
                        continue;
                    }
                    else
                    {
                        logger.info("reconnct user db fail");
                        // 不退出,等待再次同步

                    }
                }
                // 不退出,等待再次同步
            }
            finally
            {
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (SQLException ex2)
                {
                    ex2.printStackTrace();
                }
                stmt = null;
            }
        }
    }

    /**
     * Runs acquireNtBaseAlarm with the same retry budget and returns its list on the first
     * success, marking the alarm. It returns null when attempts run out or the alarm is dropped,
     * and the alarm's flag then stays false.
     */
    public List syncNTBaseAlarm2DB(UserAlarmObj alarmobj)
    {
        List tmp = null;
        boolean haveSyn = false;
        reSendAlarmNum = 0;
        List relateList = alarmobj.getRelateDataList();
        while (!haveSyn && reSendAlarmNum < reSendNumTca)
        {
            try
            {
                reSendAlarmNum++;
                // 同步基础告警信息
                tmp =
                    acquireNtBaseAlarm(alarmobj.getPc(), alarmobj.getNmalarm(),
                        alarmobj.getPcState(), relateList,
                        alarmobj.getAddInfoMap());
                haveSyn = true;
                alarmobj.setInsertNTBaseAlarmOK(haveSyn);
                return tmp;
            }
            catch (SQLException sqlex)
            {
                logger.error("syncNTBaseAlarm2DB SQLError:", sqlex);
                System.err.println("syncNTBaseAlarm2DB SQLError:" + sqlex);

                if (sqlex.getSQLState() != null
                    && sqlex.getSQLState().indexOf("JZ006") != -1)
                {
                    // 访问超时,加大超时时间后重试
                    accessDBTimeout *= 2;
                    if (accessDBTimeout > maxAccessDBTimeout) {
                        accessDBTimeout = maxAccessDBTimeout;
                    }
                    continue;
                }
                else if (
                    (sqlex.getSQLState() != null
                        && sqlex.getSQLState().indexOf("JZ0C0") != -1)
                        || connIsClose())
                {
                    // 重试

                    try
                    {
                        // No statement needs closing here, because each procedure method closes
                        // its own CallableStatement in finally before the exception arrives.
                        Thread.sleep(1000);
                    }
                    catch (Exception ex1)
                    {
                        ex1.printStackTrace();
                    }
                    // 首先尝试重新建立与数据库的连接
                    logger.info("reconnct user db begin");

                    boolean ret = false;
                    ret = initUserdb();

                    if (ret)
                    {
                        logger.info("reconnct user db ok");
                    }
                    else
                    {
                        logger.info("reconnct user db fail");
                    }
                }
                else if (
                    (sqlex.getSQLState() != null
                        && sqlex.getSQLState().indexOf("JZ0R2") != -1))
                {
                    // For an update (state 2) an SQL state containing JZ0R2 changes the alarm
                    // itself to state 1 and retries it as an add after a 100 ms pause; for any
                    // other state the alarm is dropped and null is returned. The change persists,
                    // so the later steps of dealAlarmObj see state 1.
                    logger.error(sqlex.getMessage());
                    if (alarmobj.getPcState() == 2) // 告警状态为更新时,改为新增状态后重试
                    {
                        logger.info("this AlarmObj's state = _STATE_UPDATE");
                        alarmobj.setPcState(1);
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (Exception ex1)
                        {
                            ex1.printStackTrace();
                        }
                    }
                    else
                    {
                        haveSyn = true; // 丢失该告警,结束循环不再重试
                    }
                }
            }
            catch (Exception ex)
            {
                logger.error("syncNTBaseAlarm2DB Error:", ex);
                System.err.println("syncNTBaseAlarm2DB Error:" + ex);
                // Non-SQL errors, such as StringIndexOutOfBoundsException from a description
                // without OTHERBEGIN, use up an attempt, and a reconnect happens only when usercon
                // is null.
                if (usercon == null)
                {
                    logger.info("reconnct user db begin");

                    boolean ret = false;
                    ret = initUserdb();
                    if (ret)
                    {
                        logger.info("reconnct user db ok");
                        continue;
                    }
                    else
                    {
                        logger.info("reconnct user db fail");
                        // 不退出,等待再次同步

                    }
                }
            }

        }
        return null;
    }

    /*
     * 负责通过存储过程往基础告警表中写告警所走的程序
     */
    public List acquireNtBaseAlarm(ProblemCause pc, NMAlarm alarm, int state,
        List relateList, Map addInfoMap) throws Exception
    {
        // A null problem cause returns null; syncNTBaseAlarm2DB still marks the stage done, and
        // dealAlarmObj then pushes nothing.
        if (pc == null)
        {
            logger.info(
                " needn't to deal with this syn pc,ps is null");
            return null;
        }
        // Runs before dispatch for every state, so an alarm sent again after a failure counts again.
        checkAdapterOTAlarm(alarm);
        List nbList = null;
        // Any state other than the four handled ones logs and returns null, while each handled
        // state returns the rows from its stored procedure call, possibly an empty list.
        if (state == 1) // 新增
        {
            nbList = addCommUserAlarm3(pc, alarm, relateList);
        }
        else if (state == 2) // 更新
        {
            nbList = modifyRepeatHostAlarm(pc, alarm, relateList);
        }
        else if (state == 4) // 清除
        {
            // Clears that match a DEFER_ALARM_CLEAR relate rule go to the collector procedure,
            // which receives the full alarm description; other clears use the short procedure
            // keyed by PC_ID.
            if (EventDeal.isMatchRelateRule(relateList, RelateConditionSet.DEFER_ALARM_CLEAR))
            {
                nbList =
                    cleanAlarmForCollector(pc, alarm, relateList, addInfoMap);
            }
            else
            {
                nbList = clearCommUserAlarm2(pc, relateList);
            }
        }
        else if (state == 3) // 确认
        {
            nbList = modifyConfirmHostAlarm(pc, alarm);
        }
        else
            logger.info(
                " needn't to deal with this syn pc! Pc_Id:" + pc.getpcId() + " PCState:"
                    + state);
        return nbList;
    }

    /**
     * Closes any previous usercon and opens a new one from /Database/User, reloading the timeouts
     * and the charset on every call, so a reconnect also resets accessDBTimeout to its configured
     * value. Exceptions are logged and turn into false, leaving usercon null or closed.
     */
    public boolean initUserdb()
    {
        
        // With encryption enabled, DataKeeper updates config.xml first, and Agent.xmlp is reloaded
        // when updateConfigFile returns true, so the properties read below reflect that update.
        if(Agent.xmlp.getProperty("/encrypt/enable")!=null && "true".equals(Agent.xmlp.getProperty("/encrypt/enable")))
        { DataKeeper keeper = new DataKeeper();
          keeper.init();
          if(keeper.updateConfigFile("config.xml"))
          {
            try
            {
                Agent.xmlp.reload();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
          }
        }
        boolean conflag = false;
        try
        {
            if (usercon != null)
            {
                // 首先关闭之前的建立的连接
                try
                {
                    usercon.close();
                }
                catch (Exception ex)
                {
                }
            }
            // These locals serve the log lines below; the password is read but not logged.
            String driver = Agent.xmlp.getProperty("/Database/User/db_driver");
            String url = Agent.xmlp.getProperty("/Database/User/db_url");
            String user = Agent.xmlp.getProperty("/Database/User/username");
            String password =
                Agent.xmlp.getProperty("/Database/User/password");
            dbCharset = Agent.xmlp.getProperty("/Database/User/charset");
            if (dbCharset == null)
            {
                dbCharset = "ISO-8859-1";
            }
            logger.info("database driver :" + driver);
            logger.info("database url :" + url);
            logger.info("database user :" + user);
            logger.info("database charset:" + dbCharset);
            // Missing or non-numeric values give 30 seconds for accessDBTimeout and 60 for its
            // ceiling.
            try
            {
                accessDBTimeout =
                    Integer.parseInt(Agent.xmlp.getProperty("/Database/User/accessDBTimeout"));
            }
            catch (Exception e)
            {
                logger.error("Get Property /Database/User/accessDBTimeout Exception",e);
                accessDBTimeout = 30;
            }
            try
            {
                maxAccessDBTimeout =
                    Integer.parseInt(Agent.xmlp.getProperty("/Database/User/maxAccessDBTimeout"));
            }
            catch (Exception e)
            {
                logger.error("Get Property /Database/User/accessDBTimeout Exception",e);
                maxAccessDBTimeout = 60;
            }

            Class.forName(Agent.xmlp.getProperty("/Database/User/db_driver"));
            if(Agent.xmlp.getProperty("/encrypt/enable")!=null && "true".equals(Agent.xmlp.getProperty("/encrypt/enable")))
            { usercon = DriverManager.getConnection(Agent.xmlp
                    .getProperty("/Database/User/db_url"),
                    Agent.xmlp.getProperty("/Database/User/username"),
                    DesModel.decrypt(Agent.xmlp.getProperty("/Database/User/password"),"CHANGEME"));
            }else{
              usercon = DriverManager.getConnection(Agent.xmlp
                    .getProperty("/Database/User/db_url"),
                    Agent.xmlp.getProperty("/Database/User/username"),
                    Agent.xmlp.getProperty("/Database/User/password"));
            }
            // When Agent.checkForWarning flags the new connection, the method waits 2 s and
            // connects again. The nested call closes this connection first, and its result is
            // returned.
            if (Agent.checkForWarning(usercon.getWarnings())) {
                // The nested call closes this connection first and its result is returned, so
                // repeated warnings keep reconnecting every 2 seconds.
                logger.warn("connect's SQLState: 010UF, reconnect again...");
                try {
                    Thread.sleep(2000l);
                } catch (InterruptedException e1) {
                }
                return initUserdb();
            }
            logger.info("database connect success");
            conflag = true;
        }

        catch (SQLException se)
        {
            logger.error("init usercon database fail:",se);
            conflag = false;
        }
        catch (java.lang.ClassNotFoundException cne)
        {
            logger.error("init usercon database ClassNotFoundException :",cne);
            conflag = false;
        }
        catch (Exception e)
        {
            logger.error("init usercon database Exception :",e);
            conflag = false;
        }
        return conflag;
    }

    /**
     * Inserts one tAlarm row: numeric columns are written into the SQL text and every string
     * column is bound through executeUpdate in the order of the question marks. Absent optional
     * values become the literal text null rather than SQL NULL, and each indicator column holds 1
     * only when its value has non-empty text.
     */
    public void syncAlarm(Statement stmt, NMAlarm nmalarm, ProblemCause pc)
        throws SQLException
    {
        if (pc == null)
        {
            logger.debug(
                "pc is null,do not syncAlarm to main db" + nmalarm.toString());
            return;
        }

        short Probable_Cause = 0;
        if (nmalarm.getProbableCause() != null)
        {
            Probable_Cause = nmalarm.getProbableCause().getProbableCause();
        }

        // Same precondition as the procedure paths: a non-null specific problems text must contain
        // OTHERBEGIN or substring(0, -1) throws; only the part before the marker is stored.
        String Specific_Problems = "null";
        if (nmalarm.getSpecificProblems() != null)
        {
            // 取"@#~BEGIN"之前的部分
            String srcSpecificProblems = nmalarm.getSpecificProblems();
            int otherBeginPos =
                srcSpecificProblems.indexOf(OTHERBEGIN);
            Specific_Problems =
                srcSpecificProblems.substring(0, otherBeginPos);
        }

        byte Trend_Indication = 0;
        if (nmalarm.getTrendIndication() != null)
            Trend_Indication = nmalarm.getTrendIndication().getIndication();

        byte Backed_Up_Status = 0;
        if (nmalarm.getBackedUpStatus())
            Backed_Up_Status = 1;

        String Back_Up_Object = "null";
        if (nmalarm.getBackUpObject() != null)
            Back_Up_Object =
                nmalarm.getBackUpObject().toString();

        String Threshold_Info = "null";
        if (nmalarm.getThresholdInfo() != null)
            Threshold_Info =
                nmalarm.getThresholdInfo().toString();

        String Monitored_Attributes = "null";
        if (nmalarm.getMonitoredAttributes() != null)
            Monitored_Attributes =
                nmalarm
                    .getMonitoredAttributes()
                    .toString();

        String Proposed_Repair_Actions = "null";
        if (nmalarm.getProposedRepairActions() != null)
            Proposed_Repair_Actions =
                nmalarm
                    .getProposedRepairActions()
                    .toString();

        String Correlated_Notifications = "null";
        if (nmalarm.getNotificationIdentitier() != null)
            Correlated_Notifications =
                nmalarm.getNotificationIdentitier();

        byte State_Change_Definitions_Ind = 0;
        if ((nmalarm.getStateChangeDefinition() != null)
            && (nmalarm.getStateChangeDefinition().toString().length() > 0))
        {
            State_Change_Definitions_Ind = 1;
        }

        String Additional_Text = "null";
        if (nmalarm.getAdditionalText() != null)
        {
            Additional_Text = nmalarm.getAdditionalText();
        }

        byte Additional_Info_Ind = 0;
        if ((nmalarm.getAdditionalInfomation() != null)
            && (nmalarm.getAdditionalInfomation().toString().length() > 0))
        {
            Additional_Info_Ind = 1;
        }

        String Source_Nms_Name = "null";
        if (nmalarm.getNmsname() != null)
        {
            Source_Nms_Name = nmalarm.getNmsname();
        }

        StringBuffer inalmsqlBuf = new StringBuffer("insert into tAlarm(");
        inalmsqlBuf.append(
            "Alarm_Id,Pc_Id,Event_Type,");
        inalmsqlBuf.append(
            "Ne_Type,Event_Time,Log_Time,");
        inalmsqlBuf.append(
            "nMocId,cMocSourceName,cMoiName,");
        inalmsqlBuf.append(
            "nMoiId,cMoiShortName,Mo_Admin_State,");
        inalmsqlBuf.append(
            "Notification_Identifier,Probable_Cause,Specific_Problems,");
        inalmsqlBuf.append(
            "Perceived_Severity,Trend_Indication,Backed_Up_Status,");
        inalmsqlBuf.append(
            "Back_Up_Object,Threshold_Info,Monitored_Attributes,");
        inalmsqlBuf.append(
            "Proposed_Repair_Actions,Correlated_Notifications,State_Change_Definitions_Ind,");
        inalmsqlBuf.append(
            "Additional_Text,Additional_Info_Ind,Source_Nms_Name,");
        inalmsqlBuf.append(
            "Orig_Severity,nSubTypeId,dOccurDate)");
        inalmsqlBuf.append(" values(");
        inalmsqlBuf.append(pc.getcurAlarmId());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(pc.getpcId());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(nmalarm.getEventType().getType());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(nmalarm.getNeType());
        inalmsqlBuf.append(",");
        // Event_Time and Log_Time are stored as epoch milliseconds, while dOccurDate at the end is
        // bound as the formatted event time.
        inalmsqlBuf.append(nmalarm.getEventTime().getTime());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(pc.getInsertTime().getTime());
        inalmsqlBuf.append(",");
        inalmsqlBuf.append(nmalarm.getMocid());
        // The 13 question marks are filled in order by the 13 strings passed below: four object
        // columns (the MD5 of instance and NMS name goes to nMoiId), Specific_Problems, five text
        // columns, Additional_Text, Source_Nms_Name and dOccurDate.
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
        inalmsqlBuf.append(",?)");

        String inalmsql = inalmsqlBuf.toString();
        inalmsqlBuf = null;
        logger.info("inmsAlarm syn sql= " + inalmsql);
        executeUpdate(stmt, inalmsql, new String[] {
            String.valueOf(nmalarm.getManageredObjectClass()),
            nmalarm.getManageredObjectInstance().toString(),
            Agent.getMd5(nmalarm.getManageredObjectInstance().toString(), nmalarm.getNmsname()),
            String.valueOf(nmalarm.getShortname()),
            Specific_Problems,
            Back_Up_Object,
            Threshold_Info,
            Monitored_Attributes,
            Proposed_Repair_Actions,
            Correlated_Notifications,
            Additional_Text,
            Source_Nms_Name,
            sdf.format(new Date(nmalarm.getEventTime().getTime())) });
        inalmsql = null;
        logger.info("syncAlarm:insert into tAlarm OK");
    }

    /**
     * 取出value中两个标签之间的值,找不到标签时返回null
     */
    public static String getValueByTag(String taga, String tagz, String value)
    {
        // The end tag is searched from the start of value, not after the start tag, so it must
        // first occur after the start tag. Example: "@#BWA2@#BWZ" with the bandwidth tags gives
        // "2", and text without @#BWZ gives null; a null value throws NullPointerException.
        String ret = null;

        int posa = 0, posz = 0;
        posa = value.indexOf(taga);
        if (posa == -1)
        {
            return ret;
        }
        posa += taga.length();
        posz = value.indexOf(tagz);
        if (posz == -1)
        {
            return ret;
        }
        ret = new String(value.substring(posa, posz));
        return ret;
    }

    public void getOtherFromSpecProblem(String otherInfo,
        int aspectManageType, int aspectManageSubType, int bandwidth,
        String timeSlot, String ext_a, String additionalText)
    {
        try
        {
            aspectManageType =
                Integer
                    .parseInt(getValueByTag(MANAGENETA, MANAGENETZ, otherInfo));
        }
        catch (Exception e)
        {
            aspectManageType = -1;
        }

        try
        {
            aspectManageSubType =
                Integer.parseInt(getValueByTag(MANAGESUBNETA,
                    MANAGESUBNETZ, otherInfo));
        }
        catch (Exception e)
        {
            aspectManageSubType = -1;
        }

        try
        {
            bandwidth =
                Integer.parseInt(getValueByTag(BADNWIDTHA, BADNWIDTHZ,
                    otherInfo));
        }
        catch (Exception e)
        {
            bandwidth = -1;
        }

        timeSlot = getValueByTag(TIMESLOTA, TIMESLOTZ, otherInfo);

        ext_a = getValueByTag(EXT_AA, EXT_AZ, otherInfo);

        additionalText =
            getValueByTag(ADDINTIONALTEXTA, ADDINTIONALTEXTZ,
                otherInfo);
    }

    /**
     * add common alarm(for EMS)
     */
    public List addCommUserAlarm3(ProblemCause pc, NMAlarm alarm, List relateList)
        throws Exception
    {
        // Calls SP_AddCommonAlarm3 with the alarm's description, times, tagged fields and filter
        // flag, and returns the NtBaseAlarm rows from its result sets; SQL errors are logged and
        // rethrown so syncNTBaseAlarm2DB can classify them, and the statement is closed either
        // way.
        List nbList = null;

        int aspectManageType = 0; // 获取专业网管类型
        int aspectManageSubType = 0;
        int bandwidth = 0; // 获取带宽级别
        String timeSlot = null; // 获取告警时隙信息

        String ext_a = null; // 保留字段（25）
        String ext_b = null; // 保留字段（50）
        String ext_c = null; // 保留字段（100）
        String additionalText = null;

        String newSpecificProblems = null; // 获取PC中的proble_cause字段
        String otherInfo = null;
        int otherBeginPos = 0;

        int alarmType = 0; // 事件类型
        String emsSn = "";
        String objId = Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname());

        String detailCause = null;
        String addInfo = null;
        Date neAlarmTime = null;
        Date emsAlarmTime = null;
        int compressCount = pc.getCompressCount();

        if (alarm != null && alarm.getMonitoredAttributes() != null)
        {
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
            if (table != null && table.get("ALARM_TYPE") != null && !table.get("ALARM_TYPE").equals(""))
            {
                try
                {
                    alarmType = Integer.parseInt(table.get("ALARM_TYPE").toString());
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("OBJ_ID") != null && !table.get("OBJ_ID").equals(""))
            {
                try
                {
                    objId = table.get("OBJ_ID").toString();
                    if (objId == null || objId.trim().equals("")) objId = Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname());
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("DETAIL_CAUSE") != null && !table.get("DETAIL_CAUSE").equals(""))
            {
                try
                {
                    detailCause = table.get("DETAIL_CAUSE").toString();
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("ADD_INFO") != null && !table.get("ADD_INFO").equals(""))
            {
                try
                {
                    addInfo = table.get("ADD_INFO").toString();
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("NE_ALARM_TIME") != null)
            {
                try
                {
                    neAlarmTime = (Date) table.get("NE_ALARM_TIME");
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("EMS_ALARM_TIME") != null)
            {
                try
                {
                    emsAlarmTime = (Date) table.get("EMS_ALARM_TIME");
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("compressCount") != null && !table.get("compressCount").equals(""))
            {
                try
                {
                    compressCount = Integer.parseInt(table.get("compressCount").toString());
                }
                catch (Exception ex)
                {

                }
            }
        }

        otherBeginPos = pc.getspecificProblems().indexOf(OTHERBEGIN);
        otherInfo =
            pc.getspecificProblems().substring(otherBeginPos + OTHERBEGIN.length());
        newSpecificProblems =
            pc.getspecificProblems().substring(0, otherBeginPos);

        // Here the EMS serial number is read from the tagged text after OTHERBEGIN; it is bound at
        // index 25, or the current alarm id takes its place.
        emsSn = Agent.getEmsSn(otherInfo);

        try
        {
            aspectManageType =
                Integer
                    .parseInt(getValueByTag(MANAGENETA, MANAGENETZ, otherInfo));
        }
        catch (Exception e)
        {
            aspectManageType = -1;
        }

        try
        {
            aspectManageSubType =
                Integer.parseInt(getValueByTag(MANAGESUBNETA,
                    MANAGESUBNETZ, otherInfo));
        }
        catch (Exception e)
        {
            aspectManageSubType = -1;
        }

        try
        {
            bandwidth =
                Integer.parseInt(getValueByTag(BADNWIDTHA, BADNWIDTHZ,
                    otherInfo));
        }
        catch (Exception e)
        {
            bandwidth = -1;
        }

        timeSlot = getValueByTag(TIMESLOTA, TIMESLOTZ, otherInfo);

        ext_a = getValueByTag(EXT_AA, EXT_AZ, otherInfo);

        try
        {
            ext_b = getValueByTag(EXT_BA, EXT_BZ, otherInfo);
        }
        catch (Exception e)
        {
            ext_b = "";
        }

        if (detailCause != null && !detailCause.equals(""))
        {
            ext_c = detailCause;
        }
        else
        {
            try
            {
                ext_c = getValueByTag(EXT_CA, EXT_CZ, otherInfo);
            }
            catch (Exception e)
            {
                ext_c = "";
            }
        }

        if (addInfo != null && !addInfo.equals(""))
        {
            additionalText = addInfo;
        }
        else
        {
            additionalText =
                getValueByTag(ADDINTIONALTEXTA, ADDINTIONALTEXTZ,
                    otherInfo);
        }

        logger.info("addCommUserAlarm3: PC_ID:" + pc.getpcId());
        // Index 1 is the procedure's integer return value, read in finally for the log; the inputs
        // start at index 2.
        CallableStatement cstmt =
            usercon.prepareCall(addCommUserAlarmSql3);
        cstmt.setQueryTimeout(accessDBTimeout);
        cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
        cstmt.setString(2, convertStr(pc.getNmsname()));
        cstmt.setInt(3, pc.getneType());
        cstmt.setLong(4, Long.parseLong(domainId));
        cstmt.setInt(5, pc.getEventType().getType());
        cstmt.setInt(6, alarmType);
        cstmt.setInt(7, pc.getMocid());
        cstmt.setString(8, objId);
        if (neAlarmTime != null)
        {
            cstmt.setString(9, sdf.format(neAlarmTime));
        }
        else
        {
            cstmt.setString(9, sdf.format(pc.getlastUpdateTime()));
        }
        if (emsAlarmTime != null)
        {
            cstmt.setString(10, sdf.format(emsAlarmTime));
        }
        else
        {
            cstmt.setString(10, sdf.format(pc.getlastUpdateTime()));
        }
        cstmt.setString(11, sdf.format(new Date()));
        cstmt.setString(12, null);
        cstmt.setInt(13, pc.getperceivedSverity().getSeverity());
        cstmt.setString(14, convertStr(newSpecificProblems.replaceAll("\'", "\'\'")));
        cstmt.setString(15, pc.getpcId() + new String(""));
        cstmt.setString(16, convertStr(pc.getNMObjectInstance().getRdn().replaceAll("\'", "\'\'")));

        if (ext_c != null)
        {
            cstmt.setString(17, convertStr(ext_c.replaceAll("\'", "\'\'")));
        }
        else
        {
            cstmt.setString(17, ext_c);
        }
        // With the backlog report on, index 18 gets the additional text followed by a label and
        // extrusionAlarmCount, so a count of 12 ends the text with the label and 12; without
        // additional text the label and count stand alone. The count is the one dealAlarmObj last
        // refreshed.
        if (isReportExtrusionAlarmCount) {

            if (additionalText != null)
            {
                cstmt.setString(18,
                        convertStr(additionalText.replaceAll("\'", "\'\'")) +convertStr(";中间库告警挤压数量:") + extrusionAlarmCount);
            }
            else
            {
                cstmt.setString(18,
                    convertStr(";中间库告警挤压数量:") + extrusionAlarmCount);
            }
        } else {
            if (additionalText != null)
            {
                cstmt.setString(18, convertStr(additionalText.replaceAll("\'", "\'\'")));
            }
            else
            {
                cstmt.setString(18, additionalText);
            }
        }
        
        cstmt.setLong(19, 0);
        cstmt.setString(20, null);
        cstmt.setInt(21, 0);
        cstmt.setInt(22, compressCount);
        cstmt.setInt(23, 0);
        if (ext_b != null)
        {
            cstmt.setString(24, convertStr(ext_b.replaceAll("\'", "\'\'")));
        }
        else
        {
            cstmt.setString(24, ext_b);
        }
        if (emsSn != "")
        {
            cstmt.setString(25, emsSn);
        }
        else
        {
            cstmt.setString(25, pc.getcurAlarmId() + new String(""));
        }
        cstmt.setString(26, convertStr(agentName));
        cstmt.setString(27, timeSlot);
        cstmt.setInt(28, aspectManageType);
        cstmt.setInt(29, aspectManageSubType);
        if (ext_a != null)
        {
            cstmt.setString(30, convertStr(ext_a.replaceAll("\'", "\'\'")));
        }
        else
        {
            cstmt.setString(30, ext_a);
        }
        cstmt.setInt(31, bandwidth);
        if (EventDeal.isMatchRelateRule(relateList, RelateConditionSet.ALARM_FILTER))
        {
            cstmt.setInt(32, 1);
        }
        else
        {
            cstmt.setInt(32, 0);
        }

        // Agent.isInsertPc is a static flag separate from this instance's isInsertPc field; when
        // it is false, indexes 33 to 35 carry the full additional text, the raw tagged text and
        // the repair actions, and alarm must not be null here.
        if (!Agent.isInsertPc)
        {

            String Additional_Text = "null";
            if (alarm.getAdditionalText() != null)
            {
                Additional_Text = alarm.getAdditionalText().replaceAll("\'", "\'\'");
            }
            cstmt.setString(33, Additional_Text);
            cstmt.setString(34, otherInfo == null ? "null" : otherInfo.replaceAll("\'", "\'\'"));

            String repair_Actions = "null";
            if (alarm.getProposedRepairActions() != null)
            {
                repair_Actions =
                    alarm
                        .getProposedRepairActions()
                        .toString()
                        .replaceAll("\'", "\'\'");
            }
            cstmt.setString(35, repair_Actions);
        }
        
        boolean hasRecord = false;
        ResultSet rs = null;
        try
        {
            // getNtBaseAlarms executes the call and returns a non-null list; an empty one only
            // leads to the warning below.
            nbList = getNtBaseAlarms(cstmt, pc.getNMObjectInstance().getRdn());
            if (nbList != null && nbList.size() > 0)
            {
                hasRecord = true;
            }
        }
        catch (java.sql.SQLException sqlex)
        {
            String expStr = "";
            try
            {
                expStr =
                    new String(sqlex.getMessage().getBytes(), "GB2312");
                logger.error(
                    "addCommUserAlarm3 fail :" + expStr + ":" + pc.toString());
                System.err.println(
                    "addCommUserAlarm3 fail :" + expStr + ":"
                        + pc.toString());
            }
            catch (Exception ee)
            {
            }
            throw sqlex;
        }
        finally
        {
            try
            {
                try
                {
                    // The return value is read after every result has been consumed, as JDBC
                    // expects output parameters to be read after the results; a failure to read it
                    // is ignored.
                    String rt1 = cstmt.getString(1);
                    logger.info("call SP_AddCommonAlarm3 returnRS:" + rt1);
                }
                catch (Exception ex)
                {
                }

                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch (Exception ex)
            {
            }
        }
        if (!hasRecord)
        {
            logger.warn("UserDB not return record !");
        }
        return nbList;

    }

    /**
     * modify repeat host alarm
     */
    public List modifyRepeatHostAlarm(ProblemCause pc, NMAlarm alarm,
        List relateList) throws Exception
    {
        String specificProblems;
        // Unlike the add path, a description without OTHERBEGIN is used whole, so an update
        // accepts text that has no tagged fields.
        int otherBeginPos =
            pc.getspecificProblems().indexOf(OTHERBEGIN);
        if (otherBeginPos == -1)
        {
            specificProblems = pc.getspecificProblems();
        }
        else
        {

            specificProblems =
                pc.getspecificProblems().substring(0, otherBeginPos);
        }

        List nbList = null;
        int compressCount = pc.getCompressCount();
        

        if (alarm != null && alarm.getMonitoredAttributes() != null)
        {
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
            // A compressCount monitored attribute overrides the count held by the problem cause;
            // "5" sends 5, while a non-numeric value keeps the cause's count.
            if (table != null && table.get("compressCount") != null && !table.get("compressCount").equals(""))
            {
                try
                {
                    compressCount = Integer.parseInt(table.get("compressCount").toString());
                }
                catch (Exception ex)
                {

                }
            }            
           
        }

        logger.info("modifyRepeatHostAlarm:Pc_Id="+pc.getpcId()+";PROB_CAUSE="+specificProblems+";CompressCount="+compressCount);

        // With /Agent/updateAlarmLevel true, the field modifyRepeatAlarmSql is replaced by the
        // four-argument call and the INMS severity is bound at index 5; the replacement stays on
        // this instance for later calls.
        if (Agent.xmlp.getProperty("/Agent/updateAlarmLevel") != null && "true".equals(Agent.xmlp.getProperty("/Agent/updateAlarmLevel")))
        {
            modifyRepeatAlarmSql = "{? = call SP_ModifyRepeatAlarm(?,?,?,?)}";
        }

        CallableStatement cstmt =
            usercon.prepareCall(modifyRepeatAlarmSql);
        cstmt.setQueryTimeout(accessDBTimeout);
        cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
        cstmt.setLong(2, pc.getpcId());
        cstmt.setString(3, convertStr(specificProblems.replaceAll("\'", "\'\'")));
        cstmt.setInt(4, compressCount);

        if (Agent.xmlp.getProperty("/Agent/updateAlarmLevel") != null
            && "true".equals(Agent.xmlp.getProperty("/Agent/updateAlarmLevel")))
        {
            cstmt.setInt(5, pc.getInmsSeverity().getSeverity());
            logger.info(" update alarm level :" + pc.getInmsSeverity().getSeverity());
        }

        boolean hasRecord = false;
        ResultSet rs = null;
        String rt1 = "";
        try
        {
            nbList = getNtBaseAlarms(cstmt, pc.getNMObjectInstance().getRdn());
            if (nbList != null && nbList.size() > 0)
            {
                hasRecord = true;
            }
        }
        catch (java.sql.SQLException sqlex)
        {
            String expStr = "";
            try
            {
                expStr =
                    new String(sqlex.getMessage().getBytes(), "GB2312");
                logger.error(
                    "modifyRepeatHostAlarm fail :" + expStr + ":" + pc.toString());
                System.err.println(
                    "modifyRepeatHostAlarm fail :" + expStr + ":" + pc.toString());
            }
            catch (Exception ee)
            {
            }
            throw sqlex;
        }
        finally
        {
            try
            {
                try
                {
                    rt1 = cstmt.getString(1);
                    logger.info("call SP_ModifyRepeatAlarm returnRS:" + rt1);
                }
                catch (Exception ex)
                {
                }

                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch (Exception ex)
            {
               
            }
        }
        if (!hasRecord)
        {
            logger.warn("UserDB not return record !");
            // The fallback needs an empty result, the switch isNeedAddAfterRepeatNull and the
            // return value 19058 read in finally; the same alarm then goes through
            // addCommUserAlarm3 and its rows are returned instead.
            if(isNeedAddAfterRepeatNull&&rt1.equals("19058")){
                logger.warn("PC_ID is not exist,then addCommUserAlarm3!");
                return addCommUserAlarm3(pc, alarm, relateList);
            }
        }
        return nbList;
    }

    /**
     * Comfirm host alarm
     */

    public List modifyConfirmHostAlarm(ProblemCause pc, NMAlarm alarm)
        throws Exception
    {
        // The confirmer serial and cause come from the COMFIRMER_SN and COMFIRM_CAUSE attributes
        // and default to empty strings; the confirm time sent is the owned time of the problem
        // cause.
        List nbList = null;
        String comfirmerSn = "";
        String comfirmCause = "";
        if (alarm != null && alarm.getMonitoredAttributes() != null)
        {
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
            if (table != null && table.get("COMFIRMER_SN") != null && !table.get("COMFIRMER_SN").equals(""))
            {
                try
                {
                    comfirmerSn = table.get("COMFIRMER_SN").toString();
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("COMFIRM_CAUSE") != null && !table.get("COMFIRM_CAUSE").equals(""))
            {
                try
                {
                    comfirmCause = table.get("COMFIRM_CAUSE").toString();
                }
                catch (Exception ex)
                {

                }
            }

        }
        logger.info("SP_ConfirmBaseAlarmByCollector:Pc_Id="+pc.getpcId()+";COMFIRMER_SN="+comfirmerSn+";COMFIRM_CAUSE="+comfirmCause+";COMFIRM_TIME ="+pc.getownedTime());
        CallableStatement cstmt =
            usercon.prepareCall(confirmBaseAlarmByCollectorSql);
        cstmt.setQueryTimeout(accessDBTimeout);
        cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
        cstmt.setLong(2, pc.getpcId());
        cstmt.setString(3, sdf.format(pc.getownedTime()));
        cstmt.setString(4, comfirmerSn);
        cstmt.setString(5, comfirmCause);

        boolean hasRecord = false;
        ResultSet rs = null;
        try
        {
            nbList = getNtBaseAlarms(cstmt, pc.getNMObjectInstance().getRdn());
            if (nbList != null && nbList.size() > 0)
            {
                hasRecord = true;
            }
        }
        catch (java.sql.SQLException sqlex)
        {
            String expStr = "";
            try
            {
                expStr =
                    new String(sqlex.getMessage().getBytes(), "GB2312");
                logger.error(expStr);                
            }
            catch (Exception ee)
            {
                expStr = "";
            }
            // The exception is rethrown so the retry loop in syncNTBaseAlarm2DB sees its SQL
            // state.
            throw sqlex;
        }
        finally
        {
            try
            {
                try
                {
                    String rt1 = cstmt.getString(1);
                    logger.info("call SP_ConfirmBaseAlarmByCollector returnRS:" + rt1);
                }
                catch (Exception ex)
                {
                }

                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch (Exception ex)
            {
               
            }
        }
        if (!hasRecord)
        {
            logger.warn("UserDB not return record !");        
        }
        return nbList;

    }

    /**
     * clear common alarm .
     */
    public List clearCommUserAlarm2(ProblemCause pc, List relateList) throws Exception
    {
        // type is 1 when a CLEAR_AFTER_ASKED relate rule matches and 0 otherwise; it goes to index
        // 10, while indexes 3 and 4 are fixed at 1 and 0.
        List nbList = null;
        int type = 0;
        if (EventDeal.isMatchRelateRule(relateList, RelateConditionSet.CLEAR_AFTER_ASKED))
        {
            type = 1;
        }
        logger.info("clearCommUserAlarm2:Pc_Id=" + pc.getpcId() +";ClEAR_TIME =" + pc.getdischargedTime() + " Type =" + type);
        CallableStatement cstmt =
            usercon.prepareCall(clearBaseAlarmSql2);
        cstmt.setQueryTimeout(accessDBTimeout);
        cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
        cstmt.setLong(2, pc.getpcId());
        cstmt.setInt(3, 1);
        cstmt.setInt(4, 0);
        // The NE and EMS clear times both take the discharged time, the collector time is now, and
        // a missing event type is sent as 0.
        cstmt.setString(5, sdf.format(pc.getdischargedTime()));
        cstmt.setString(6, sdf.format(pc.getdischargedTime()));
        cstmt.setString(7, sdf.format(new Date()));
        if (null == pc.getEventType())
        {
            cstmt.setInt(8, 0);
        }
        else
        {
            cstmt.setInt(8, pc.getEventType().getType());
        }
        cstmt.setString(9, null);
        cstmt.setInt(10, type);

        boolean hasRecord = false;
        ResultSet rs = null;
        try
        {
            nbList = getNtBaseAlarms(cstmt, pc.getNMObjectInstance().getRdn());
            if (nbList != null && nbList.size() > 0)
            {
                hasRecord = true;
            }
        }
        catch (java.sql.SQLException sqlex)
        {
            String expStr = "";
            try
            {
                expStr =
                    new String(sqlex.getMessage().getBytes(), "GB2312");
                logger.error(
                    "clearCommUserAlarm2 fail :" + expStr + ":" + pc.toString());
                System.err.println(
                    "clearCommUserAlarm2 fail :" + expStr + ":"
                        + pc.toString());
            }
            catch (Exception ee)
            {
            }
            throw sqlex;
        }
        finally
        {
            try
            {
                try
                {
                    String rt1 = cstmt.getString(1);
                    logger.info("call SP_CleanBaseAlarm2 returnRS:" + rt1);
                }
                catch (Exception ex)
                {
                }

                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch (Exception ex)
            {
            }
        }
        if (!hasRecord)
        {
            logger.warn("UserDB not return record !");
        }
        return nbList;

    }

    // 匹配延迟清除规则时的告警清除过程
    public List cleanAlarmForCollector(ProblemCause pc, NMAlarm alarm,
        List relateList, Map addInfoMap) throws Exception
    {
        // Sends the whole alarm together with its clear times for clears that match a
        // DEFER_ALARM_CLEAR rule. NE_ALARM_TIME from addInfoMap (default: last update time) fills
        // indexes 9 and 10, ALARM_COLLECT_TIME (default: now) fills 11, and indexes 32 to 34 carry
        // the last update time twice and then now.
        List nbList = null;

        int aspectManageType = 0; // 获取专业网管类型
        int aspectManageSubType = 0;
        int bandwidth = 0; // 获取带宽级别
        String timeSlot = null; // 获取告警时隙信息

        String ext_a = null; // 保留字段（25）
        String ext_b = null; // 保留字段（50）
        String ext_c = null; // 保留字段（100）
        String additionalText = null;

        String newSpecificProblems = null; // 获取PC中的proble_cause字段
        String otherInfo = null;
        int otherBeginPos = 0;

        int alarmType = 0; // 事件类型
        Date neAlarmTime = pc.getlastUpdateTime();
        if (addInfoMap != null && addInfoMap.get("NE_ALARM_TIME") != null)
        {
            neAlarmTime = (Date) addInfoMap.get("NE_ALARM_TIME");
        }
        Date collectTime = new Date();
        if (addInfoMap != null && addInfoMap.get("ALARM_COLLECT_TIME") != null)
        {
            collectTime = (Date) addInfoMap.get("ALARM_COLLECT_TIME");
        }
        String objId = Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname());

        if (alarm != null && alarm.getMonitoredAttributes() != null)
        {
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
            if (table != null && table.get("ALARM_TYPE") != null && !table.get("ALARM_TYPE").equals(""))
            {
                try
                {
                    alarmType = Integer.parseInt(table.get("ALARM_TYPE").toString());
                }
                catch (Exception ex)
                {

                }
            }
            if (table != null && table.get("OBJ_ID") != null && !table.get("OBJ_ID").equals(""))
            {
                try
                {
                    objId = table.get("OBJ_ID").toString();
                    if (objId == null || objId.trim().equals("")) objId = Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname());
                }
                catch (Exception ex)
                {

                }
            }
        }
        // Same OTHERBEGIN precondition as the add path; the DETAIL_CAUSE and ADD_INFO attributes
        // are not read here, so ext_c and the additional text come only from tags.
        otherBeginPos =
            pc.getspecificProblems().indexOf(OTHERBEGIN);
        otherInfo =
            pc
                .getspecificProblems()
                .substring(otherBeginPos + OTHERBEGIN.length());
        newSpecificProblems =
            pc.getspecificProblems().substring(0, otherBeginPos);

        try
        {
            aspectManageType =
                Integer
                    .parseInt(getValueByTag(MANAGENETA, MANAGENETZ, otherInfo));
        }
        catch (Exception e)
        {
            aspectManageType = -1;
        }

        try
        {
            aspectManageSubType =
                Integer.parseInt(getValueByTag(MANAGESUBNETA,
                    MANAGESUBNETZ, otherInfo));
        }
        catch (Exception e)
        {
            aspectManageSubType = -1;
        }

        try
        {
            bandwidth =
                Integer.parseInt(getValueByTag(BADNWIDTHA, BADNWIDTHZ,
                    otherInfo));
        }
        catch (Exception e)
        {
            bandwidth = -1;
        }

        timeSlot = getValueByTag(TIMESLOTA, TIMESLOTZ, otherInfo);

        ext_a = getValueByTag(EXT_AA, EXT_AZ, otherInfo);

        try
        {
            ext_b = getValueByTag(EXT_BA, EXT_BZ, otherInfo);
        }
        catch (Exception e)
        {
            ext_b = "";
        }

        try
        {
            ext_c = getValueByTag(EXT_CA, EXT_CZ, otherInfo);
        }
        catch (Exception e)
        {
            ext_c = "";
        }

        additionalText =
            getValueByTag(ADDINTIONALTEXTA, ADDINTIONALTEXTZ, otherInfo);

        logger.info("CleanAlarmForCollector: PC_ID:" + pc.getpcId());
        CallableStatement cstmt =
            usercon.prepareCall(cleanAlarmForCollectorSql);
        cstmt.setQueryTimeout(accessDBTimeout);
        cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
        cstmt.setString(2, convertStr(pc.getNmsname()));
        cstmt.setInt(3, pc.getneType());
        cstmt.setLong(4, Long.parseLong(domainId));
        cstmt.setInt(5, pc.getEventType().getType());
        cstmt.setInt(6, alarmType);
        cstmt.setInt(7, pc.getMocid());
        cstmt.setString(8, objId);
        cstmt.setString(9, sdf.format(neAlarmTime));
        cstmt.setString(10, sdf.format(neAlarmTime));
        cstmt.setString(11, sdf.format(collectTime));
        cstmt.setString(12, null);
        cstmt.setInt(13, pc.getperceivedSverity().getSeverity());
        cstmt.setString(14, convertStr(newSpecificProblems.replaceAll("\'", "\'\'")));
        cstmt.setString(15, pc.getpcId() + new String(""));
        cstmt.setString(16, convertStr(pc.getNMObjectInstance().getRdn().replaceAll("\'", "\'\'")));

        if (ext_c != null)
        {
            cstmt.setString(17, convertStr(ext_c.replaceAll("\'", "\'\'")));
        }
        else
        {
            cstmt.setString(17, ext_c);
        }

        if (additionalText != null)
        {
            cstmt.setString(18, convertStr(additionalText.replaceAll("\'", "\'\'")));
        }
        else
        {
            cstmt.setString(18, additionalText);
        }

        cstmt.setLong(19, 0);
        cstmt.setString(20, null);
        cstmt.setInt(21, 0);
        // Index 22 is 0 here, where the add path sends compressCount.
        cstmt.setInt(22, 0);
        cstmt.setInt(23, 0);
        if (ext_b != null)
        {
            cstmt.setString(24, convertStr(ext_b.replaceAll("\'", "\'\'")));
        }
        else
        {
            cstmt.setString(24, ext_b);
        }
        cstmt.setString(25, pc.getcurAlarmId() + new String(""));
        cstmt.setString(26, convertStr(agentName));
        cstmt.setString(27, timeSlot);
        cstmt.setInt(28, aspectManageType);
        cstmt.setInt(29, aspectManageSubType);
        if (ext_a != null)
        {
            cstmt.setString(30, convertStr(ext_a.replaceAll("\'", "\'\'")));
        }
        else
        {
            cstmt.setString(30, ext_a);
        }
        cstmt.setInt(31, bandwidth);
        cstmt.setString(32, sdf.format(pc.getlastUpdateTime()));
        cstmt.setString(33, sdf.format(pc.getlastUpdateTime()));
        cstmt.setString(34, sdf.format(new Date()));

        boolean hasRecord = false;
        ResultSet rs = null;
        try
        {
            nbList = getNtBaseAlarms(cstmt, pc.getNMObjectInstance().getRdn());
            if (nbList != null && nbList.size() > 0)
            {
                hasRecord = true;
            }
        }
        catch (java.sql.SQLException sqlex)
        {
            String expStr = "";
            try
            {
                expStr =
                    new String(sqlex.getMessage().getBytes(), "GB2312");
                logger.error(
                    "CleanAlarmForCollector fail :" + expStr + ":" + pc.toString());
                System.err.println(
                    "CleanAlarmForCollector fail :" + expStr + ":"
                        + pc.toString());
            }
            catch (Exception ee)
            {
            }
            throw sqlex;
        }
        finally
        {
            try
            {
                try
                {
                    String rt1 = cstmt.getString(1);
                    logger.info("call SP_CleanAlarmForCollector returnRS:" + rt1);
                }
                catch (Exception ex)
                {
                }

                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if (cstmt != null)
                {
                    cstmt.close();
                    cstmt = null;
                }
            }
            catch (Exception ex)
            {
            }
        }
        if (!hasRecord)
        {
            logger.warn("UserDB not return record !");
        }
        return nbList;

    }

    public void testRs(CallableStatement stmt) throws SQLException
    {
        // Dump out any result sets.

        ResultSet rs = null;
        boolean results = stmt.execute();
        int rsnum = 0;
        int rowsAffected = 0;
        while (true)
        {
            if (results)
            {
                rs = stmt.getResultSet();
                System.out.println("\n\nDisplaying ResultSet: " + rsnum + "\n");
                // Show data from the result set.
                while (rs.next())
                    System.out.println(rs.getString(1));

                rsnum++;
                rs.close();
            }
            else
            {
                rowsAffected = stmt.getUpdateCount();
                if (rowsAffected >= 0)
                    System.out.println(rowsAffected + " rows Affected.\n");
            }

            results = stmt.getMoreResults();

            // Done with result sets.
            if (results == false && rowsAffected == -1)
            {
                break;
            }
        }
    }

    /**
     * Executes the prepared call and collects one NtBaseAlarm per row, from every result set in
     * order, into a new LinkedList that is returned even when empty; rows that NtBaseAlarm cannot
     * build are logged and skipped.
     */
    public List getNtBaseAlarms(CallableStatement cstmt, String ObjName)
        throws SQLException
    {
        List nbList = new LinkedList();
        boolean hasRecord = false;
        ResultSet rs = null;

        // Caters for statments that can return more than one ResultSet object.
        boolean results = cstmt.execute();
        int rowsAffected = 0;

        // Loop through the available result sets.
        while (true)
        {
            if (results)
            {
                rs = cstmt.getResultSet();
                if (rs != null)
                {
                    while (rs.next())
                    {
                        hasRecord = true;
                        NtBaseAlarm nb = null;
                        try
                        {
                            nb = new NtBaseAlarm(rs);
                            nbList.add(nb);
                        }
                        catch (Exception ex)
                        {
                            logger.error("contruct NtBaseAlarm:", ex);
                        }
                    }
                    try
                    {
                        rs.close();
                    }
                    catch (SQLException ex)
                    {
                    }
                }
            }
            else
            {
                rowsAffected = cstmt.getUpdateCount();
            }

            // Trace for a single result set: execute returns true and the rows are read,
            // getMoreResults returns false while rowsAffected is still 0, so one more pass reads
            // getUpdateCount; when that is -1 the next check breaks.
            results = cstmt.getMoreResults();

            // Done with result sets.
            if (results == false && rowsAffected == -1)
            {
                break;
            }
        }
        return nbList;
    }

    /**
     * Maps the state to one tPc change: 1 inserts, 2 updates, 4 deletes and 3 records the
     * acknowledgement; any other state only logs.
     */
    public void syncPc(Statement stmt, ProblemCause pc, int state)
        throws SQLException
    {

        if (state == 1) // 新增
        {
            syncNewPc(stmt, pc);
        }
        else if (state == 2) // 更新
        {
            syncUpdatePc(stmt, pc);
        }
        else if (state == 4) // 清除
        {
            syncClearPc(stmt, pc);
        }
        else if (state == 3) // 确认
        {
            syncAckedPc(stmt, pc);
        }
        else
            logger.info(
                " needn't to deal with this syn pc! Pc_Id:" + pc.getpcId() + " PCState:"
                    + state);
    }

    /**
     * Inserts the tPc row with State 1; numeric values are part of the SQL text and eight strings
     * fill the question marks in order.
     */
    private void syncNewPc(Statement stmt, ProblemCause pc)
        throws SQLException
    {
        if (pc == null)
        {
            return;
        }
        String srcSpecificProblems = pc.getspecificProblems();
        int otherBeginPos =
            srcSpecificProblems.indexOf(OTHERBEGIN);
        String otherInfo =
            srcSpecificProblems.substring(
                otherBeginPos + OTHERBEGIN.length());
        String specificProblems =
            srcSpecificProblems.substring(0, otherBeginPos);
        StringBuffer inpcsqlBuf = new StringBuffer("insert into tPc(");
        inpcsqlBuf.append(
            "Pc_Id,Current_Alarm_Id,Event_Type,");
        inpcsqlBuf.append(
            "Ne_Type,nMocId,cMocSourceName,");
        inpcsqlBuf.append(
            "cMoiName,cMoiShortName,Probable_Cause,");
        inpcsqlBuf.append(
            "Specific_Problems,Perceived_Severity,Last_Update_Time,");
        inpcsqlBuf.append(
            "State,nMoiId,Source_Nms_Name,");
        inpcsqlBuf.append(
            "Orig_Severity,Inms_Severity,Other_Info,");
        inpcsqlBuf.append(
            "Acked,IsOwned,Owned_By,");
        inpcsqlBuf.append(
            "nCompressCount,nSubTypeId,dOccurDate) values(");
        inpcsqlBuf.append(pc.getpcId());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getcurAlarmId());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getEventType());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getneType());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getMocid());
        inpcsqlBuf.append(",?,?,?,");
        inpcsqlBuf.append(pc.getproblemCause());
        inpcsqlBuf.append(",?,");
        inpcsqlBuf.append(pc.getperceivedSverity().getSeverity());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getlastUpdateTime().getTime());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(1); // state
        inpcsqlBuf.append(",?,?,");
        inpcsqlBuf.append(pc.getOrigSeverity());
        inpcsqlBuf.append(",");
        inpcsqlBuf.append(pc.getInmsSeverity());
        inpcsqlBuf.append(",?,");
        // An acked cause is stored as Acked 1, IsOwned 1 and a fixed owner text, otherwise as 0, 0
        // and an empty owner; both branches end with nCompressCount 1.
        if (pc.getAcked())
        {
            inpcsqlBuf.append("1,1,\'专业网管\',1,");
        }
        else
        {
            inpcsqlBuf.append("0,0,\'\',1,");
        }
        inpcsqlBuf.append(pc.getSubEventType());
        inpcsqlBuf.append(",?)");
        String inpcsql = inpcsqlBuf.toString();
        inpcsqlBuf = null;
        logger.info("pcsyn new pc sql = " + inpcsql);
        // Order matters: cMocSourceName, cMoiName, cMoiShortName, Specific_Problems, nMoiId (MD5
        // of instance and NMS name), Source_Nms_Name, Other_Info and dOccurDate.
        executeUpdate(stmt, inpcsql, new String[] {
            String.valueOf(pc.getManageredObjectClass()),
            pc.getNMObjectInstance().toString(),
            String.valueOf(pc.getShortname()),
            specificProblems,
            Agent.getMd5(pc.getNMObjectInstance().toString(), pc.getNmsname()),
            String.valueOf(pc.getNmsname()),
            otherInfo == null ? "null" : otherInfo,
            sdf.format(pc.getlastUpdateTime()) });
        inpcsql = null;
        logger.info("pcsyn new pc ok ");
    }

    private void syncUpdatePc(Statement stmt, ProblemCause pc)
        throws SQLException
    {
        if (pc == null)
        {
            return;
        }

        String srcSpecificProblems = pc.getspecificProblems();
        int otherBeginPos =
            srcSpecificProblems.indexOf(OTHERBEGIN);
        String specificProblems;
        if (otherBeginPos == -1)
        {
            specificProblems = srcSpecificProblems;
        }
        else
        {
            specificProblems =
                srcSpecificProblems.substring(0, otherBeginPos);
        }
        // Last_Update_Time is written as epoch milliseconds; only Specific_Problems is bound,
        // everything else sits in the SQL text.
        StringBuffer remoteUpdateSqlBuf = new StringBuffer("update tPc set ");
        remoteUpdateSqlBuf.append("Last_Update_Time=");
        remoteUpdateSqlBuf.append(pc.getlastUpdateTime().getTime());
        remoteUpdateSqlBuf.append(",");
        remoteUpdateSqlBuf.append("Specific_Problems=?,");
        remoteUpdateSqlBuf.append("nCompressCount=");
        remoteUpdateSqlBuf.append(pc.getCompressCount());
        remoteUpdateSqlBuf.append(",");
        remoteUpdateSqlBuf.append("Current_Alarm_Id=");
        remoteUpdateSqlBuf.append(pc.getcurAlarmId());
        remoteUpdateSqlBuf.append(" where Pc_Id=");
        remoteUpdateSqlBuf.append(pc.getpcId());
        String remoteUpdateSql = remoteUpdateSqlBuf.toString();
        remoteUpdateSqlBuf = null;

        logger.debug("Remote Update Sql:" + remoteUpdateSql);
        executeUpdate(stmt, remoteUpdateSql, new String[] { specificProblems });
        remoteUpdateSql = null;
        logger.debug("pcsyn update pc ok ");
    }

    private void syncAckedPc(Statement stmt, ProblemCause pc)
        throws SQLException
    {
        if (pc == null)
        {
            return;
        }

        // Booleans are stored as 1 or 0; the owner is bound through String.valueOf, so a null
        // owner becomes the text null.
        int acked = 0, owned = 0;
        acked = pc.getAcked() ? 1 : 0;
        owned = pc.getIsOwned() ? 1 : 0;

        StringBuffer remoteUpdateSqlBuf = new StringBuffer("update tPc set ");

        remoteUpdateSqlBuf.append("Acked=");
        remoteUpdateSqlBuf.append(acked);
        remoteUpdateSqlBuf.append(",");
        remoteUpdateSqlBuf.append("IsOwned=");
        remoteUpdateSqlBuf.append(owned);
        remoteUpdateSqlBuf.append(",");
        remoteUpdateSqlBuf.append("Owned_Time=");
        remoteUpdateSqlBuf.append(pc.getownedTime().getTime());
        remoteUpdateSqlBuf.append(",");
        remoteUpdateSqlBuf.append("Owned_By=?");
        remoteUpdateSqlBuf.append(" where Pc_Id=");
        remoteUpdateSqlBuf.append(pc.getpcId());

        String remoteUpdateSql = remoteUpdateSqlBuf.toString();
        remoteUpdateSqlBuf = null;
        logger.debug("Remote Update Sql:" + remoteUpdateSql);
        executeUpdate(stmt, remoteUpdateSql, new String[] { String.valueOf(pc.getOwner()) });
        remoteUpdateSql = null;
        logger.info("pcsyn acked pc ok ");

    }

    private void syncClearPc(Statement stmt, ProblemCause pc)
        throws SQLException
    {
        if (pc == null)
        {
            return;
        }

        // A clear deletes the tPc row rather than updating it, executed on stmt directly because
        // nothing needs binding.
        StringBuffer updateSqlBuf = new StringBuffer("delete from  tPc  ");
        updateSqlBuf.append("where Pc_Id=");
        updateSqlBuf.append(pc.getpcId());

        String updatesql = updateSqlBuf.toString();
        updateSqlBuf = null;
        logger.debug("Clear Pc Remote Update Sql:" + updatesql);
        stmt.executeUpdate(updatesql);
        updatesql = null;
        logger.debug("pcsyn clear pc ok ");
    }

    /**
     * Prepares sql on the connection of stmt, copies its query timeout and binds params as strings
     * from index 1, returning the updated row count; the prepared statement is closed in finally
     * even when binding or execution throws, and stmt itself is never executed.
     */
    private int executeUpdate(Statement stmt, String sql, String[] params)
        throws SQLException
    {
        PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql);
        try
        {
            pstmt.setQueryTimeout(stmt.getQueryTimeout());
            for (int i = 0; i < params.length; i++)
            {
                pstmt.setString(i + 1, params[i]);
            }
            return pstmt.executeUpdate();
        }
        finally
        {
            pstmt.close();
        }
    }

    /**
     * Adds cross-domain source messages for a base alarm: state 1 calls SP_AddSrcMsgForAlarmAdd
     * with ALARM_ID, state 4 calls SP_AddSrcMsgForAlarmClear2 with PC_ID and CIRCUIT_ID, and other
     * states do nothing. Failures, including non-numeric ids, are logged and not retried.
     */
    public void dealRemoteAlarm(NtBaseAlarm nbAlarm, int state)
    {
        CallableStatement cstmt = null;

        if (state == 1) // 新增
        {
            logger.info(
                "addSrcMsgForAlarmAdd:ALARM_ID =" + nbAlarm.getALARM_ID());
            try
            {
                cstmt =
                    usercon.prepareCall(addSrcMsgForAlarmAddSql);
                cstmt.setQueryTimeout(accessDBTimeout);
                cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
                cstmt.setLong(2, Long.parseLong(nbAlarm.getALARM_ID()
                    .toString()));
                // getNtBaseAlarms is used here to execute the call and drain its results before
                // the return value is read; the rows it builds are discarded.
                getNtBaseAlarms(cstmt, nbAlarm.getOBJECT_NAME());
                String rt1 = cstmt.getString(1);
                logger.info(
                    "call SP_AddSrcMsgForAlarmAdd  returnRS:" + rt1);

            }
            catch (Exception ex)
            {
                logger.error("call SP_AddSrcMsgForAlarmAdd errer:", ex);
            }
            finally
            {
                try
                {
                    if (cstmt != null)
                    {
                        cstmt.close();
                        cstmt = null;
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }
        else if (state == 2) // 更新
        {

        }
        else if (state == 4) // 清除
        {
            logger.info(
                "addSrcMsgForAlarmClear2:PC_ID =" + nbAlarm.getPC_ID());
            logger.info(
                "addSrcMsgForAlarmClear2:CIRCUIT_ID =" + nbAlarm.getCIRCUIT_ID());

            try
            {
                cstmt =
                    usercon.prepareCall(addSrcMsgForAlarmClearSql2);
                cstmt.setQueryTimeout(accessDBTimeout);
                cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
                cstmt.setLong(2, Long.parseLong(nbAlarm.getPC_ID().toString()));
                cstmt.setLong(3, Long.parseLong(nbAlarm.getCIRCUIT_ID()
                    .toString()));
                getNtBaseAlarms(cstmt, nbAlarm.getOBJECT_NAME());
                String rt1 = cstmt.getString(1);
                logger.info(
                    "call SP_AddSrcMsgForAlarmClear2  returnRS:" + rt1);

            }
            catch (Exception ex)
            {
                logger.error("call SP_AddSrcMsgForAlarmClear2 errer:", ex);
            }
            finally
            {
                try
                {
                    if (cstmt != null)
                    {
                        cstmt.close();
                        cstmt = null;
                    }
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    /**
     * Treats a null connection, or one whose isClosed check throws, as closed; the retry loops use
     * this to reconnect even when the SQL state is not the connection-loss one.
     */
    public boolean connIsClose()
    {
        if (usercon == null)
        {
            return true;
        }
        else
        {
            try
            {
                return usercon.isClosed();
            }
            catch (SQLException ex)
            {
                return true;
            }
        }
    }

    /**
     * The single user-database connection that every statement in this class runs on; initUserdb
     * replaces it, and it is null until the first successful connect.
     */
    private java.sql.Connection usercon = null;

    private String              addCommUserAlarmSql                  = "{call SP_AddCommonAlarm(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    private String              addCommUserAlarmSql2                 = "{? call SP_AddCommonAlarm2(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    /**
     * Chosen from Agent.isInsertPc when the instance is created, matching the extra indexes 33 to
     * 35 that addCommUserAlarm3 binds when that flag is false; a later change of the flag does not
     * rebuild it.
     */
    private String              addCommUserAlarmSql3                 = Agent.isInsertPc ? "{? call SP_AddCommonAlarm3(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}" : "{? call SP_AddCommonAlarm3(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
    /**
     * modifyRepeatHostAlarm may overwrite this field with the four-argument form, which then stays
     * for the life of the instance.
     */
    private String              modifyRepeatAlarmSql                 = "{? call SP_ModifyRepeatAlarm(?,?,?)}";
    private String              confirmBaseAlarmByCollectorSql       = "{? call SP_ConfirmBaseAlarmByCollector(?,?,?,?)}";
    private String              modifyAlarmClearSql                  = "{? call SP_ModifyAlarmClear(?,?)}";
    private String              clearBaseAlarmSql2                   = "{? call SP_CleanBaseAlarm2(?,?,?,?,?,?,?,?,?)}";
    private String              addSrcMsgForAlarmAddSql              = "{? call SP_AddSrcMsgForAlarmAdd(?)}";
    private String              addSrcMsgForAlarmClearSql            = "{? call SP_AddSrcMsgForAlarmClear(?)}";
    private String              addSrcMsgForAlarmClearSql2           = "{? call SP_AddSrcMsgForAlarmClear2(?,?)}";

    private String              cleanAlarmForCollectorSql            = "{? call SP_CleanAlarmForCollector(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";

    /** 异常告警插入语句 */
    private String              addExceptionAlarmSql =
        "INSERT INTO NT_BASE_ALARM_EXCEPTION(" +
        "ALARM_ID," +
        "USER_EMS_NAME," +
        "DEV_TYPE," +
        "TN_DOMAIN_ID ," +
        "NOTICE_TYPE ," +
        "ALARM_TYPE," +
        "OBJ_TYPE," +
        "NE_ALARM_TIME," +
        "EMS_ALARM_TIME," +
        "COLLECT_TIME," +
        "SYSTEM_TIME," +
        "ALARM_LEVEL ," +
        "PROB_CAUSE," +
        "PC_ID ," +
        "DETAIL_CAUSE," +
        "ADD_INFO ," +
        "COMFIRMER," +
        "COMFIRM_TIME," +
        "COMFIRM_FLAG ," +
        "DATA_SRC," +
        "COLLECTOR_NAME," +
        "TIMESLOT," +
        "ASPECT_MANAGE_TYPE," +
        "ASPECT_MANAGE_SUBTYPE," +
        "EXT_C," +
        "CIRCUIT_BANDWIDTH," +
        "MASK_FLAG)" +
        " values(" +
        "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    
    /**
     * Used when a clear arrives for a PC_ID that checkPc finds; addClearExceptionAlarmSql below
     * covers the case where no row exists yet.
     */
    private String              updateExceptionAlarmSql = 
        "update NT_BASE_ALARM_EXCEPTION set " +
        "NE_CLEAR_TIME = ?, " +
        "EMS_CLEAR_TIME = ?," +
        "COLLECTOR_CLEAR_TIME = ? " +
        "where  PC_ID = ? ";
    
    private String              addClearExceptionAlarmSql = 
        "INSERT INTO NT_BASE_ALARM_EXCEPTION(" +
        "ALARM_ID," +      
        "PC_ID," +               
        "NE_CLEAR_TIME," +
        "EMS_CLEAR_TIME," +
        "COLLECTOR_CLEAR_TIME)" +                    
        " values(" +
        "?,?,?,?,?)";
    
    /**
     * 格式化时间方法
     */
    private java.text.SimpleDateFormat sdf                   =
        new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** sps */
    private StructPushSupplierMgr      userSps               = null;
    /** 告警所属域id */
    private String              domainId             = "1010001";
    /** agentname */
    public static String        agentName            = "";
    /** 告警发送接口（UserAlarmDeal(String) 加载） */
    private IUserAlarmSend      alarmSend;
    /**
     * agent端是否写tAlarm标志
     */
    private boolean             isNeedInsertUserAlarm = false;
    /** md5 */
    private Md5                 md5                   = new Md5();
    /**
     * cos异常信息
     */
    private String              cosECDisconnect       = "";

    /**
     * Query timeout in seconds for every user-database statement; 300 until initUserdb loads the
     * configured value, then doubled by the retry loops on timeouts.
     */
    private int                 accessDBTimeout       = 300;      // 操作默认用户数据库超时时间

    /**
     * Each tagged field after OTHERBEGIN is wrapped as start tag, value, end tag, the ...A
     * constants opening and the ...Z constants closing; for example "@#MNETA3@#MNETZ" gives
     * aspectManageType 3 through getValueByTag.
     */
    public static final String  MANAGENETA           = "@#MNETA";
    public static final String  MANAGESUBNETA        = "@#MSNETA";
    public static final String  BADNWIDTHA           = "@#BWA";
    public static final String  ADDINTIONALTEXTA     = "@#ADDTA";
    public static final String  EXT_AA               = "@#EXTAA";
    public static final String  EXT_BA               = "@#EXTBA";
    public static final String  EXT_CA               = "@#EXTCA";
    public static final String  TIMESLOTA            = "@#TSA";
    public static final String  MANAGENETZ           = "@#MNETZ";
    public static final String  MANAGESUBNETZ        = "@#MSNETZ";
    public static final String  BADNWIDTHZ           = "@#BWZ";
    public static final String  ADDINTIONALTEXTZ     = "@#ADDTZ";
    public static final String  EXT_AZ               = "@#EXTAZ";
    public static final String  EXT_BZ               = "@#EXTBZ";
    public static final String  EXT_CZ               = "@#EXTCZ";
    public static final String  TIMESLOTZ            = "@#TSZ";
    /**
     * Separates the plain problem description from the tagged fields in specificProblems; the add,
     * exception, collector-clear and tAlarm paths require it to be present.
     */
    public static final String  OTHERBEGIN           = "@#~BEGIN";

    /**
     * 是否已经已告警同步为主
     */
    private boolean             haveSynAlarm          = false;

    /**
     * 是否已经已基础告警同步为主
     */
    private boolean             haveSynNTBA           = false;
    /**
     * 最大重试次数
     */
    private static int          reSendNumTca          = 3;

    /**
     * 重试次数
     */
    private int                 reSendAlarmNum        = 0;

    /**
     * 重试次数
     */
    private int                 reSendNTBANum         = 0;

    public void test()
    {
        ResultSet rs = null;
        try
        {
            Statement stmt = usercon.createStatement();
            rs =
                stmt
                    .executeQuery(
                        "select * from NT_BASE_ALARM where ALARM_ID = 101002000039753");
            if (rs.next())
            {
                NtBaseAlarm nb = new NtBaseAlarm(rs);
                nb.toStruct(ORBComm.getORB());
                System.out.println(nb.toString());
            }
            else
            {
                logger.warn("UserDB not return record !");
            }
            CallableStatement cstmt =
                usercon
                    .prepareCall("{ ? call Sming_Test(?) }",
                        ResultSet.TYPE_FORWARD_ONLY,
                        ResultSet.CONCUR_READ_ONLY);

            cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
            cstmt.setLong(2, 361000002);
            rs = cstmt.executeQuery();
            if (rs.next())
            {
                NtBaseAlarm nb = new NtBaseAlarm(rs);
            }
            else
            {
                logger.warn("UserDB not return record !");
            }
            String rs1 = cstmt.getString(1);
            logger.info("returnRS:" + rs1);

        }
        catch (SQLException sqlex)
        {
            logger.error("test error:", sqlex);
            try
            {
                Thread.sleep(100);
            }
            catch (Exception ex)
            {
            }
            logger.info("reconnect to user db...");
            initUserdb();

        }
        catch (Exception ex)
        {
            logger.error("modifyHostAlarmClear error:", ex);
        }

    }
    
    public String convertStr(String str){
        
        String s=str;
        try{
            if(str!=null)s=new String(str.getBytes("GBK"),dbCharset);
        }catch(UnsupportedEncodingException ex){}
        return s;
        
    }
    
    public static void main(String[] args)
    {
        try
        {
            UserAlarmDeal test = new UserAlarmDeal();

            Agent.xmlp = new XMLProperties("newConfig_hwsdh.xml", "GB2312");
            test.initUserdb();
            CallableStatement cstmt = null;
            cstmt = test.usercon.prepareCall("{call Test_getMoreRs}");
            test.getNtBaseAlarms(cstmt, "");
            List nblist = null;
            List relateList = new ArrayList();
            String sp =
                "47501057234;46890000106;1;2005;3201;Thread;/NetMonitor=EXAMPLE NM/HostAddr=203.0.113.13/Process=Agent/Thread=????????MSTP\u00d7\u00a8??????;0;??????????MSTP\u00d7\u00a8????????????????????@#~BEGINnull;1;1157596814000;2;1163206932000;0;null;;null;null;false;false;false;null;null;false;1;1;0;1;0;false;0;1157596814000;";
            ProblemCause pc = new ProblemCause(sp);
            nblist = test.addCommUserAlarm3(pc, null, relateList); // 添加主机告警
            for (int i = 0; i < nblist.size(); i++)
            {
                NtBaseAlarm nb = (NtBaseAlarm) nblist.get(i);
                System.out.println(nb);
            }
            nblist = test.modifyRepeatHostAlarm(pc, null, relateList);
            for (int i = 0; i < nblist.size(); i++)
            {
                NtBaseAlarm nb = (NtBaseAlarm) nblist.get(i);
                System.out.println(nb);
            }
            nblist = test.clearCommUserAlarm2(pc, relateList);
            for (int i = 0; i < nblist.size(); i++)
            {
                NtBaseAlarm nb = (NtBaseAlarm) nblist.get(i);
                System.out.println(nb);
                nb.toStruct(ORBComm.getORB());
            }
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static Logger getLogger()
    {
        return logger;
    }

    public IUserAlarmSend getAlarmSend()
    {
        return alarmSend;
    }

    /**
     * 设置向用户数据库上报告警处理类
     */
    public void setTransmit(UserAlarmTransmit transmit)
    {
        // A non-null transmit receives each base alarm with an ALARM_ID that dealAlarmObj pushes,
        // unless the alarm matched an ALARM_FILTER rule.
        this.transmit = transmit;
    }

    public void setOTAlarmStatistic(OTAlarmStatistic otAlarmStatistic)
    {
        this.otAlarmStatistic = otAlarmStatistic;
    }

    /**
     * Counts the alarm as over-time when its monitored attribute OTA_OCCUR_TIME
     * ("yyyy-MM-dd HH:mm:ss") lies more than /Agent/maxOTATime before now, else as normal.
     * Self-monitoring alarms are skipped; an alarm without that attribute turns the count off
     * for this adapter.
     */
    private void checkAdapterOTAlarm(NMAlarm alarm)
    {
        if (this.otAlarmStatistic == null || !this.otAlarmStatistic.isNeedStatistic())
        {
            return;
        }
        if (alarm == null)
        {
            this.otAlarmStatistic.setNotNeedStatistic();
            return;
        }
        if ("系统自身监控".equals(alarm.getNmsname()))
        {
            return;
        }
        Hashtable table = alarm.getMonitoredAttributes() == null ? null
            : alarm.getMonitoredAttributes().getAttributes();
        String alarmOccurTime = table == null ? null : (String) table.get("OTA_OCCUR_TIME");
        if (alarmOccurTime == null || "".equals(alarmOccurTime))
        {
            this.otAlarmStatistic.setNotNeedStatistic();
            return;
        }
        Date occurTime;
        try
        {
            occurTime = this.sdf.parse(alarmOccurTime);
        }
        catch (java.text.ParseException e)
        {
            logger.warn("OTA_OCCUR_TIME is not yyyy-MM-dd HH:mm:ss, over-time alarms are not counted", e);
            this.otAlarmStatistic.setNotNeedStatistic();
            return;
        }
        // The elapsed time is in milliseconds, so getMaxOTATime is compared as milliseconds: with
        // a limit of 600000, an alarm that occurred 900000 ms ago counts as over-time with its
        // severity, and one from 300000 ms ago counts as normal.
        if (new Date().getTime() - occurTime.getTime() > AgentConfig.getInstn().getMaxOTATime())
        {
            this.otAlarmStatistic.addOTA(alarm.getPerceivedSeverity().getSeverity());
        }
        else
        {
            this.otAlarmStatistic.addNormalAlarm();
        }
    }
}
