/*
 * Builds socket alarm messages from agent alarm objects and sends them to the alarm server over
 * long-lived socket connections, which are cached per domain. dealAlarmObj calls
 * syncNTBaseAlarm2DB only while the object is not yet marked as inserted. syncNTBaseAlarm2DB
 * resets a shared trace buffer and calls acquireNtBaseAlarm, which updates the timeout statistic
 * and picks one of four builders (add, repeat, confirm, clear) by the alarm's state. Each builder
 * fills a SocketAlarm and sends it through getSocketConnect or getDefaultSocketConnect. The
 * returned flag sets the log stage and the event reported, and disconnects the cached connection
 * if it broke. init must run before any send because it sets the thread name and the statistic,
 * and clean must be the last call because it nulls the connection map.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.simplog.SimpleLogState;
import com.talrivex.adapter.database.monitor.EventManager;
import com.talrivex.agent.alarm.bean.SocketAlarm;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.alarm.deal.EventDeal;
import com.talrivex.agent.alarm.send.interfaze.IUserAlarmSend;
import com.talrivex.agent.common.AlarmIdentity;
import com.talrivex.agent.common.SimpleLogBeanEx;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.monitor.SocketMonitor;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.DealResult;
import com.talrivex.agent.socket.support.SocketStates;
import com.talrivex.agent.statistic.OTAlarmStatistic;
import com.talrivex.agent.statistic.OTAlarmStatisticMgr;
import com.talrivex.agent.rule.RelateData;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMAttributes;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.common.tags.SpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * One instance keeps its own connection cache, trace buffer and date format, and reuses them for
 * every alarm it handles.
 */
public class UserAlarmSendBySocket implements IUserAlarmSend
{
    /**
     * asdlog receives the full multi-line trace of each alarm, and saalog receives one simple-log
     * line per alarm.
     */
    private Logger asdlog;
    private Logger saalog = LogsMgr.SAA_LOG;
    
    /**
     * threadName is set from init's parameter and is used in trace headers and connection monitor
     * names; adapterName is the part of it before the first space.
     */
    private String threadName;
    private String adapterName;
    
    /**
     * Stays null when the manager has no statistic for this adapter, and checkAdapterOTAlarm then
     * does nothing.
     */
    private OTAlarmStatistic otAlarmStatistic;  //超时处理的告警统计
    
    /**
     * One pattern, yyyy-MM-dd HH:mm:ss, is used both to parse OTA_OCCUR_TIME and to format every
     * time field that is sent.
     */
    private SimpleDateFormat sdf;
    
    //多域情况下使用不同的多个Socket接口
    private Map<String,SocketInterfaceWrap> sockIfFactory;
    
    /**
     * Collects the trace of the alarm being processed; syncNTBaseAlarm2DB clears it at the start
     * and writes it to asdlog once at the end.
     */
    private StringBuffer alarmLog;
    /**
     * Each entry is prefixed with " -> " and ends with CRLF, so appAlarmLog("PcId=7") adds " ->
     * PcId=7\r\n".
     */
    private void appAlarmLog(String newAlarmLog)
    {
        this.alarmLog.append(" -> ").append(newAlarmLog).append("\r\n");
    }
    
    /**
     * Constructor
     */
    public UserAlarmSendBySocket()
    {
        // Uses the same logger as UserAlarmDeal, so the traces appear together with that class's
        // log output.
        this.asdlog = UserAlarmDeal.getLogger();
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        alarmLog = new StringBuffer();
        sockIfFactory = new HashMap<String,SocketInterfaceWrap>();
    }
    
    @Override
    public boolean init(Object params)
    {
        // The adapter name is the text before the first space, e.g. "adapterA worker-1" gives
        // "adapterA"; a name without a space is used whole.
        this.threadName = params.toString();
        
        int spaceIndex = this.threadName.indexOf(' ');
        if(spaceIndex != -1)
        {
            this.adapterName = this.threadName.substring(0,spaceIndex);
        }
        else
        {
            this.adapterName = this.threadName;
        }
        
        //获取超告警处理统计工具
        this.otAlarmStatistic = OTAlarmStatisticMgr.getInstn().getOTAlarmStatistic(this.adapterName);
        
        // Always reports success; a missing statistic is allowed and only turns off timeout
        // counting.
        return true;
    }

    @Override
    public void clean()
    {
        // Gives up the monitor of each cached wrapper so that no monitor outlives this sender.
        Iterator<SocketInterfaceWrap> sockIfIts = this.sockIfFactory.values().iterator();
        SocketInterfaceWrap sockIf;
        while(sockIfIts.hasNext())
        {
            sockIf = sockIfIts.next();
            if(sockIf != null)
            {
                SocketMonitor.getInstn().giveupMonitor(sockIf.getMonitorName());
            }
            
        }
        // After the map is nulled, any further send would reach a null map, so clean must be the
        // last call on this instance.
        this.sockIfFactory.clear();
        this.sockIfFactory = null;
    }

    
    /**
     * 
     * (获取默认域的Socket接口)
     * @return
     */
    private SocketInterfaceWrap getDefaultSocketConnect()
    {
        // Looks up the connection for the single domain in AgentConfig; it is used whenever
        // domain-specific sockets are not enabled.
        return getSocketConnect(AgentConfig.getInstn().getDomainid());
    }
    
    
    /**
     * 
     * (获取对应域的长连接Socket接口)
     * @param domainid
     * @return
     */
    private SocketInterfaceWrap getSocketConnect(String domainid)
    {
        //有效的Socket接口
        SocketInterfaceWrap sockIf = this.sockIfFactory.get(domainid);
        // A cached wrapper is reused only if it exists, does not ask for re-init and its socket is
        // not closed; otherwise a new one replaces it.
        if(sockIf == null
                ||
                sockIf.isNeedInit()
                ||
                sockIf.getSocketUtil().isClose())
        {//新建或重新初始化，或者连接已经关闭
            // The monitor name joins thread and domain, e.g. "adapterA worker-1 - 12", so each
            // domain's connection in each thread is monitored separately.
            String monitorName =  this.threadName + " - " + domainid;
            
            sockIf = SocketInterfaceWrap.getLongSocketIf(monitorName, domainid);
            // Overwrites the cache entry, so the next lookup for this domain gets the fresh
            // wrapper.
            this.sockIfFactory.put(domainid, sockIf);
        }
        return sockIf;
    }


    /**
     * 处理主机Agent送过来的告警对象
     */
    @Override
    public boolean dealAlarmObj(UserAlarmObj alarmObj) throws Exception
    {
        // An object that is already marked as inserted is not sent again; the flag read afterwards
        // reflects the result of this attempt.
        if(!alarmObj.isInsertNTBaseAlarmOK())
        {
            this.syncNTBaseAlarm2DB(alarmObj);
        }
        return alarmObj.isInsertNTBaseAlarmOK();
    }

    /**
     * (通过Socket发送告警信息到SOCKET)
     * <p>Description: 告警处理主流程 </p>
     * @param alarmobj
     * @throws Exception
     */
    private boolean syncNTBaseAlarm2DB(UserAlarmObj alarmobj) throws Exception
    {
        // The simple-log bean starts in the send-failed stage, and only the branches below move it
        // to illegal, disconnected or success.
        SimpleLogBeanEx slb = new SimpleLogBeanEx(SimpleLogState.SEND_N_FAIL,alarmobj);
        //根据规则匹配结果，决定如何处理告警
        List relateList = alarmobj.getRelateDataList();
        
        boolean result = false;
        // Clears the trace left by the previous alarm before the header is written.
        this.alarmLog.setLength(0);
        this.appAlarmLog("");
        this.appAlarmLog("ThreadName = 【"+this.threadName+"】 :");
        this.appAlarmLog("++++++++++++++++++++++++++++++++++++");
        this.appAlarmLog("begin dealUserAlarmObj:");
        
        // The resend count is passed as the repeat value, which each builder sends as RETRYE.
        DealResult dealResult = acquireNtBaseAlarm(alarmobj.getPc(),alarmobj.getNmalarm(),
                alarmobj.getPcState(),relateList,alarmobj.getAddInfoMap(),alarmobj.getReSendNum());
        
        // Storing the result on the alarm object lets dealAlarmObj return it and makes later calls
        // skip a successful alarm.
        result = DealResult.getResult(dealResult);
        alarmobj.setInsertNTBaseAlarmOK(result);
        if(dealResult != null)
        {
            // HAS_EXIST only changes the description; success or failure still comes from
            // DealResult.getResult.
            if(SocketStates.HAS_EXIST.ID.equals(dealResult.getRESULT_FLAG()))
            {
                dealResult.setERROR_DES("告警已经存在，无须再上报");
            }
            else if(SocketStates.UNKNOW.ID.equals(dealResult.getRESULT_FLAG()))
            {
                dealResult.setERROR_DES("没有配置的告警类型，不上报");
                slb.setAlmStage(SimpleLogState.SEND_N_ILLEGAL);
            }
            else if(SocketStates.DISCONNECT.ID.equals(dealResult.getRESULT_FLAG()))
            {
                //Socket连接断裂，要初始化Socket选项
                dealResult.setERROR_DES("采集机连接服务器失败，重连Socket服务器");
                //init Socket Connection
                SocketInterfaceWrap sockIf = (AgentConfig.getInstn().isAutoDistingDomain()
                        && AgentConfig.getInstn().isUseDistinctSocket())
                        ? this.sockIfFactory.get(alarmobj.getPc().getDomainid())
                        : this.sockIfFactory.get(AgentConfig.getInstn().getDomainid());
                // Disconnects the connection cached under the domain the alarm was sent on.
                // getSocketConnect later replaces any cached connection whose socket reports
                // closed or that needs init.
                sockIf.disConection();
                // The stage set here stays unless result is true, since the success branch below
                // overwrites the stage.
                slb.setAlmStage(SimpleLogState.SEND_N_DIS_CONN);
            }
            
            // The description is copied before the success check, so failure details reach the
            // simple log even when the stage is later changed.
            slb.setExpInfo(dealResult.getERROR_DES());
            if(result)
            {
                this.appAlarmLog("Deal Alarm SUCCESS!");
                //设置为成功发送至agent
                slb.setAlmStage(SimpleLogState.SEND_Y_SUCCESS);
            }
            else
            {
                this.appAlarmLog("Deal Alarm Fail!");
                // A disconnect is reported as a send timeout, and any other failure as a
                // server-side error, so the two causes can be told apart in events.
                if(SocketStates.DISCONNECT.ID.equals(dealResult.getRESULT_FLAG()))
                {
                    EventManager.getInstn().reportEvent("适配",
                            "alarm_adapter", new Exception("Report Alarm Timeout At Send Cmd: "
                                    +dealResult.getERROR_DES()));
                }
                else
                {
                    EventManager.getInstn().reportEvent("适配",
                            "alarm_adapter", new Exception("Report Alarm Failed By Backstage Error: "
                                    +dealResult.getERROR_DES()));
                }
            }
            // The flag and description are logged on every non-null result, whether it succeeded
            // or failed.
            this.appAlarmLog("RESULT_FLAG:"+dealResult.getRESULT_FLAG()+", ERROR_DES:"
                    +dealResult.getERROR_DES());
        }
        else
        {
            // This branch handles a null result from a builder's send, since acquireNtBaseAlarm's
            // own early and default paths return the non-null UNKNOW result.
            this.appAlarmLog("Deal Alarm Finish!");
            this.appAlarmLog("RESULT_FLAG:-1, ERROR_DES:unknow");
            EventManager.getInstn().reportEvent("适配",
                    "alarm_adapter", new Exception("Report Alarm Failed At Send Cmd: 不支持的告警类型"));
        }
        
        this.appAlarmLog("++++++++++++++++++++++++++++++++++++\r\n");
        
        // The whole trace goes out as one log entry, so the lines of one alarm stay together in
        // the log.
        this.asdlog.info(this.alarmLog.toString());
        
        // One summary line per alarm, whatever the outcome, carrying the final stage and exception
        // text.
        this.saalog.info(slb.toString());
        
        return result;
    }

    /**
     * 
     * (根据告警状态组合并发送告警)
     * <p>状态：1 新增，2 重复，3 确认，4 清除</p>
     * @param pc
     * @param alarm
     * @param state
     * @param relateList
     * @param addInfoMap
     * @param repeat
     * @return
     * @throws Exception
     */
    private DealResult acquireNtBaseAlarm(ProblemCause pc, NMAlarm alarm, int state, List relateList,
            Map addInfoMap, int repeat) throws Exception
    {
        // The UNKNOW default is returned for a null pc and for an unhandled state;
        // syncNTBaseAlarm2DB then marks it "no configured alarm type" with the illegal stage.
        DealResult dealResult = new DealResult();
        dealResult.setRESULT_FLAG(SocketStates.UNKNOW.ID);
        dealResult.setERROR_DES(SocketStates.UNKNOW.DES);
        if(pc == null)
        {
            this.appAlarmLog(" needn't to deal with this syn pc, ps is null");
            return dealResult;
        }
        this.appAlarmLog("AgentAlmId="+pc.getAgentAlmId());
        this.appAlarmLog("PcId="+pc.getpcId());
        this.appAlarmLog("AlarmId="+pc.getcurAlarmId());
        this.appAlarmLog("Moi="+pc.getNMObjectInstance());
        this.appAlarmLog("spectificProblems="+pc.getspecificProblems());
        this.appAlarmLog("perceivedSverity="+pc.getperceivedSverity().getSeverity());
        
        // The timeout statistic is updated before dispatch, so every alarm with a non-null pc is
        // counted, whatever its state or send outcome.
        this.checkAdapterOTAlarm(alarm);
        
        // States 1, 2, 4 and 3 go to add, repeat-modify, clear and confirm; any other value is
        // only logged and keeps the UNKNOW result.
        if(state == 1)
        {
            dealResult = addCommUserAlarm(pc, alarm, relateList, repeat, addInfoMap);
        }
        else if(state == 2)
        {
            dealResult = modifyRepeatHostAlarm(pc, alarm, relateList, repeat);
        }
        else if(state == 4)
        {
            dealResult = clearCommUserAlarm(pc, relateList, repeat);
        }
        else if(state == 3)
        {
            dealResult = modifyConfirmHostAlarm(pc, alarm, repeat);
        }
        else
        {
            this.appAlarmLog(" needn't to deal with this syn pc! Pc_Id:"+pc.getpcId()+" PCState:"+state);
        }
        return dealResult;
    }


    /**
     * Joins the relate ids with the separator: null gives null, an empty list gives "", and ids 5
     * and 9 with ',' give "5,9".
     */
    private String listToString(List<RelateData> list,char separator)   
    {
        if(list == null) 
        {
            return null;
        }
        int size = list.size();
        if(size ==0){return "";}
        
        StringBuilder sb = new StringBuilder();
        
        for(int i=0;i<size;i++)
        {
            sb.append(list.get(i).getRelateId()).append(separator);
        }
        // Every id is followed by the separator, so the last character is cut off; a non-empty
        // list always has one trailing separator to remove.
        return sb.toString().substring(0,sb.toString().length()-1);
    } 

    /**
     * Counts the alarm as timed-out or normal, by comparing its occurrence time with the current
     * time.
     */
    private void checkAdapterOTAlarm(NMAlarm alarm)
    {
        
        if(this.otAlarmStatistic == null 
                || !this.otAlarmStatistic.isNeedStatistic())
        {//没有设置超告警处理的统计对象或配置文件不支持，均直接返回
            return;
        }
        
        if(alarm == null)
        {//告警不存在不统计，此时统计会造成偏差
            // Alarms without the data needed for timing mark the statistic as not needed instead
            // of counting it, so they do not skew the figures.
            this.otAlarmStatistic.setNotNeedStatistic();
            return ;
        }
        //系统自身监控产生的告警不统计
        if("系统自身监控".equals(alarm.getNmsname()))
        {
            return;
        }
        
        //告警存在，两种情况：
        //   1、告警发生时间正常，无须进行超告警处理
        //   2、告警发生时间超时，进行超告警结果统计
        
        //获取告警的可监控属性
        NMAttributes attributes = alarm.getMonitoredAttributes();
        if(attributes == null)
        {//没有可监控属性不进行统计
            this.otAlarmStatistic.setNotNeedStatistic();
            return ;
        }
        
        Hashtable table = attributes.getAttributes();
        if(table == null)
        {//没有可监控属性不进行统计
            this.otAlarmStatistic.setNotNeedStatistic();
            return ;
        }
        
        // The occurrence time must come from the OTA_OCCUR_TIME monitored attribute as a string in
        // the sdf pattern; without it nothing is counted.
        String alarmOccurTime = (String)table.get("OTA_OCCUR_TIME"); //告警发生时间
        if(alarmOccurTime == null || "".equals(alarmOccurTime))
        {//没有配置告警发生时间参数,不进行该项统计
            this.otAlarmStatistic.setNotNeedStatistic();
            return ;
        }
        
        //获取当前时间
        Date occurTime = new Date();
        // sendTime keeps the current time, while occurTime is replaced by the parsed attribute
        // value below.
        Date sendTime = occurTime;
        
        //告警发生时间不为空则重新设置时间值
        if(alarmOccurTime != null && !("".equals(alarmOccurTime)))
        {
            try
            {
                // A value in any other layout throws ParseException, which marks the statistic as
                // not needed and skips counting.
                occurTime = this.sdf.parse(alarmOccurTime);
            }
            catch (ParseException e)
            {
                //格式配置异常，跳过该项统计
                this.asdlog.warn("扩展字段 ALARM_OCCUR_TIME 配置的日期值的格式异常（要求为yyyy-MM-dd HH:mm:ss格式）,无法统计超时处理的告警数",e);
                this.otAlarmStatistic.setNotNeedStatistic();
                return ;
            }    
        }
        
        // The gap is in milliseconds; e.g. an alarm that occurred 600000 ms ago, with a maximum of
        // 300000, is counted as timed-out.
        if(sendTime.getTime() - occurTime.getTime()
                > AgentConfig.getInstn().getMaxOTATime())
        {//告警发生时间超时，进行超告警结果统计,并根据alarm告警等级,进行告警统计
            // Timed-out alarms are counted under their perceived severity, so the statistic can be
            // broken down by level.
            this.otAlarmStatistic.addOTA(alarm.getPerceivedSeverity().getSeverity());
        }
        else
        {//告警发生正常，来报的都是能够处理的告警
            this.otAlarmStatistic.addNormalAlarm();
        }
    }

    
    
    
    /**
     * 
     * (告警确认) 组合发送用的语句
     * @param pc
     * @param alarm
     * @param repeat
     * @return
     */
    private DealResult modifyConfirmHostAlarm(ProblemCause pc, NMAlarm alarm, int repeat)            throws Exception {
        // Confirmer and cause come from the COMFIRMER_SN and COMFIRM_CAUSE attributes and stay
        // empty when those are missing or empty.
        String comfirmerSn = "";
        String comfirmCause = "";
        if(alarm != null){
            if(alarm.getMonitoredAttributes()!=null){
                Hashtable table = alarm.getMonitoredAttributes().getAttributes();
                if(table !=null && table.get("COMFIRMER_SN")!=null && ((!table.get("COMFIRMER_SN").equals("")))){
                    try{
                        comfirmerSn = table.get("COMFIRMER_SN").toString();
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("COMFIRM_CAUSE")!=null && ((!table.get("COMFIRM_CAUSE").equals("")))){
                    try{
                        comfirmCause = table.get("COMFIRM_CAUSE").toString();
                    }catch(Exception ex){}
                }
            }
        }
        
        // The confirm message carries only the pc id, the confirm time and the confirmer fields;
        // the server matches it to the alarm added earlier.
        SocketAlarm sAlarm = new SocketAlarm();
        sAlarm.setTYPE("ConfirmAlarm");
        sAlarm.setID(pc.getpcId()+"");
        // The confirm time is the pc's owned time formatted with sdf.
        sAlarm.setCONFIRM_TIME(this.sdf.format(pc.getownedTime()));
        sAlarm.setCONFIRMER(comfirmerSn);
        // The same confirmer value fills both CONFIRMER and CONFIRM_SN.
        sAlarm.setCONFIRM_SN(comfirmerSn);
        sAlarm.setCONFIRM_CAUSE(comfirmCause);
        sAlarm.setCALL_TYPE("1");
        // A non-empty TN_DOMAIN_ID attribute takes priority over the pc's domain for the message
        // field, though routing below still uses the pc's domain.
        if(alarm.getMonitoredAttributes()!=null){
            
            Object domainTmp = alarm.getMonitoredAttributes().getAttributes().get("TN_DOMAIN_ID");
           if(domainTmp!=null && !"".equals(domainTmp.toString())){
           
               sAlarm.setTN_DOMAIN_ID(domainTmp.toString());
               
           }else
               sAlarm.setTN_DOMAIN_ID(pc.getDomainid());
           
        }else{
            sAlarm.setTN_DOMAIN_ID(pc.getDomainid());
        }
        
        // The repeat count is sent as text, e.g. 2 becomes "2".
        sAlarm.setRETRYE(repeat+"");
        
        //设置customAtt属性
        String regex = "(#@[\\w]+?:).*?(#@[\\w]+?!)";
        // Matches tag pairs such as "#@ROOM:A1#@ROOM!"; the lazy .*? stops at the first closing
        // tag, and group 1 is "#@ROOM:" and group 2 is "#@ROOM!".
        Pattern ptn = Pattern.compile(regex);
        Matcher mth = ptn.matcher(alarm.getSpOtherInfo());
        
        String tagBgn;
        String tagEnd;
        String keyBgn;
        String keyEnd;
        String value;
        while(mth.find())
        {
            tagBgn = mth.group(1);
            tagEnd = mth.group(2);
            if(tagBgn == null || tagEnd == null)
            {
                continue;
            }
            
            // substring(2, length-1) strips the "#@" prefix and the trailing ':' or '!', so both
            // tags give "ROOM".
            keyBgn = tagBgn.substring(2,tagBgn.length()-1);
            keyEnd = tagEnd.substring(2,tagEnd.length()-1);
            // A pair whose opening and closing keys differ, such as "#@A:x#@B!", is skipped, so
            // only well-formed pairs become custom attributes.
            if(keyBgn == null || !keyBgn.equals(keyEnd))
            {
                continue;
            }
            
            // The value is read again through SpUtils using the exact opening and closing tags,
            // and is stored under the bare key.
            value = SpUtils.getTagValue(alarm.getSpOtherInfo(), tagBgn, tagEnd);
            sAlarm.addCustomAttVal(keyBgn, value);
        }
        
        this.appAlarmLog("确认告警："+sAlarm);
        
        //发送到对应域的Socket Server,修改确认需根据已设置的属性，进行多域识别
        if(AgentConfig.getInstn().isAutoDistingDomain() 
                && AgentConfig.getInstn().isUseDistinctSocket())
        {
            // With automatic domain detection and distinct sockets both on, the message goes to
            // the pc's domain connection; otherwise to the default domain.
            return getSocketConnect(pc.getDomainid()).dealAlarm(sAlarm);
        }
        else
        {
            return getDefaultSocketConnect().dealAlarm(sAlarm);
        }
    }
    
    /**
     * 
     * (告警重复处理) 组合发送用的语句
     * @param pc
     * @param alarm
     * @param relateList
     * @param repeat
     * @return
     */
    private DealResult modifyRepeatHostAlarm(ProblemCause pc, NMAlarm alarm, List relateList, int repeat)	throws Exception {
        // The compress count starts from the pc and is replaced by the compressCount attribute
        // only if that parses as an integer.
        int compressCount = pc.getCompressCount();
        String additionalText = "";
        String addInfo = "";
        Date neAlarmTime = null;
        if(alarm != null){
            if(alarm.getMonitoredAttributes()!=null){
                Hashtable table = alarm.getMonitoredAttributes().getAttributes();
                if(table !=null && table.get("compressCount")!=null && ((!table.get("compressCount").equals("")))){
                    try{
                        compressCount = Integer.parseInt(table.get("compressCount").toString());
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("ADD_INFO")!=null && ((!table.get("ADD_INFO").equals("")))){
                    try{
                        addInfo = table.get("ADD_INFO").toString();
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("NE_ALARM_TIME")!=null){
                    try{
                        // A value that is not a Date fails the cast, the exception is swallowed,
                        // and neAlarmTime stays as it was.
                        neAlarmTime = (Date)table.get("NE_ALARM_TIME");
                    }catch(Exception ex){}
                }
            }
        }
        // The pc's NE time, when present, overrides the attribute value.
        if(pc.getNeTime() !=null){
            neAlarmTime = pc.getNeTime();
        }
        // A non-empty ADD_INFO attribute is preferred; otherwise the additional text is taken from
        // between the @#ADDTA and @#ADDTZ tags in the extension info.
        if(addInfo!=null && ((!addInfo.equals("")))){
            additionalText = addInfo;
        }else{
            additionalText =SpUtils.getTagValue(alarm.getSpOtherInfo(), "@#ADDTA", "@#ADDTZ");
        }

        SocketAlarm sAlarm = new SocketAlarm();
        sAlarm.setTYPE("ModifyAlarm");
        sAlarm.setID(pc.getpcId()+"");
        sAlarm.setCOMPRESS_COUNT(compressCount+"");
        // Single quotes are doubled, e.g. it's becomes it''s, as is done for every free-text field
        // sent here.
        sAlarm.setPROB_CAUSE(alarm.getRealSpecificProblems().replaceAll("'", "''"));
        sAlarm.setALARM_LEVEL(pc.getperceivedSverity().getSeverity()+"");
        sAlarm.setADD_INFO(additionalText);
        sAlarm.setCALL_TYPE("1");
        sAlarm.setRETRYE(repeat+"");
        if(alarm.getMonitoredAttributes()!=null){
            Object domainTmp = alarm.getMonitoredAttributes().getAttributes().get("TN_DOMAIN_ID");
           if(domainTmp!=null && !"".equals(domainTmp.toString())){
           
               sAlarm.setTN_DOMAIN_ID(domainTmp.toString());
               
           }else
               sAlarm.setTN_DOMAIN_ID(pc.getDomainid());
           
        }else{
            sAlarm.setTN_DOMAIN_ID(pc.getDomainid());
        }
        
        // When the alarm has no additional text, the literal word "null" is sent in its place.
        String Additional_Text="null";
        if(alarm.getAdditionalText()!=null){
            Additional_Text = alarm.getAdditionalText().replaceAll("'", "''");
        }
        if(neAlarmTime !=null){
            // ADD_TEXT is the time, a newline, the text and two newlines; the NE time is used when
            // known, else the pc's last update time.
            sAlarm.setADD_TEXT(this.sdf.format(neAlarmTime) + "\n" + Additional_Text + "\n\n");
        }else{
            sAlarm.setADD_TEXT(this.sdf.format(pc.getlastUpdateTime()) + "\n" + Additional_Text + "\n\n");
        }
        this.appAlarmLog("修改告警："+sAlarm);
        
        //发送到对应域的Socket Server,修改告警也要根据新增告警时设置的属性,进行多域识别
        if(AgentConfig.getInstn().isAutoDistingDomain() 
                && AgentConfig.getInstn().isUseDistinctSocket())
        {
            return getSocketConnect(pc.getDomainid()).dealAlarm(sAlarm);
        }
        else
        {
            return getDefaultSocketConnect().dealAlarm(sAlarm);
        }
    }
    
    /**
     * 
     * (新增告警处理) 组合发送用的语句
     * @param pc
     * @param alarm
     * @param relateList
     * @param repeat
     * @param addInfoMap
     * @return
     */
    private DealResult addCommUserAlarm(ProblemCause pc, NMAlarm alarm, List relateList, int repeat,Map addInfoMap)	throws Exception {
        // Aspect types default to 0 but are set to -1 below when their tags are missing or not
        // numeric.
        int  aspectManageType = 0;   //方面管理类型
        int aspectManageSubType = 0; //方面管理子类型
        String  timeSlot = null;     //时段
        String  ext_a = null;        //原始厂商告警名称
        String  ext_b = null;        //原始版本告警备注
        String  ext_c = null;        //告警业务类型
        String additionalText = null; //附加信息
        String otherInfo= alarm.getSpOtherInfo(); //扩展标签信息
        int alarmType=0;      //告警类型
        String emsSn=alarm.getEmssn(); //ems告警流水
        // The default object id is an MD5 of the object instance, the NMS name and the configured
        // domain; a non-empty OBJ_ID attribute replaces it.
        String objId = AlarmIdentity.getMd5(pc.getNMObjectInstance().toString(),pc.getNmsname(), 
                AgentConfig.getInstn().getDomainid());//告警对象标识
       
        String detailCause = null;
        String addInfo = null; //告警扩展信息
        Date neAlarmTime = null; //设备发生告警的时间
        Date emsAlarmTime = null; //EMS发生告警的时间
        String voltage_value = ""; //电压值
        if(alarm != null){
            if(alarm.getMonitoredAttributes()!=null){
                Hashtable table = alarm.getMonitoredAttributes().getAttributes();
                
                // The full attribute set is traced, so the inputs of an add can be checked
                // afterwards in the log.
                this.appAlarmLog(alarm.getMonitoredAttributes().toString()); 
                
                if(table !=null && table.get("ALARM_TYPE")!=null && ((!table.get("ALARM_TYPE").equals("")))){
                    try{
                        // A non-numeric ALARM_TYPE throws inside the try, is ignored, and leaves
                        // alarmType at 0.
                        alarmType = Integer.parseInt(table.get("ALARM_TYPE").toString());
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("OBJ_ID")!=null && ((!table.get("OBJ_ID").equals("")))){
                    try{
                        objId = table.get("OBJ_ID").toString();
                        if(objId == null || objId.trim().equals("")){
                            objId = AlarmIdentity.getMd5(pc.getNMObjectInstance().toString(),
                                    pc.getNmsname(), AgentConfig.getInstn().getDomainid());
                        }
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("DETAIL_CAUSE")!=null && ((!table.get("DETAIL_CAUSE").equals("")))){
                    try{
                        detailCause = table.get("DETAIL_CAUSE").toString();
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("ADD_INFO")!=null && ((!table.get("ADD_INFO").equals("")))){
                    try{
                        addInfo = table.get("ADD_INFO").toString();
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("NE_ALARM_TIME")!=null){
                    try{
                        neAlarmTime = (Date)table.get("NE_ALARM_TIME");
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("EMS_ALARM_TIME")!=null){
                    try{
                        emsAlarmTime = (Date)table.get("EMS_ALARM_TIME");
                    }catch(Exception ex){}
                }
                if(table !=null && table.get("VOLTAGE_VALUE")!=null && ((!table.get("VOLTAGE_VALUE").equals("")))){
                    try{
                        voltage_value = table.get("VOLTAGE_VALUE").toString();
                    }catch(Exception ex){}
                }
                
            }
        }
        // Times carried on the pc override the EMS_ALARM_TIME and NE_ALARM_TIME attributes read
        // above.
        if(pc.getEmsTime() !=null){
            emsAlarmTime = pc.getEmsTime();
        }
        if(pc.getNeTime() !=null){
            neAlarmTime = pc.getNeTime();
        }
        try
        {
            // Any exception, including a missing tag or a non-numeric value, sets the type to -1,
            // which marks the value as unknown.
            aspectManageType = Integer.parseInt(SpUtils.getTagValue(otherInfo, "@#MNETA", "@#MNETZ"));   //方面管理类型
        }
        catch (Exception e)
        {
            aspectManageType = -1;
        }

        try
        {
            aspectManageSubType = Integer.parseInt(SpUtils.getTagValue(otherInfo, "@#MSNETA", "@#MSNETZ")); //方面管理子类型
        }
        catch (Exception e)
        {
            aspectManageSubType = -1;
        }
        
        // Time slot and vendor alarm name are taken directly with no catch, so an exception from
        // SpUtils here ends the add.
        timeSlot = SpUtils.getTagValue(otherInfo, "@#TSA", "@#TSZ");                       //时段
        ext_a = SpUtils.getTagValue(otherInfo, "@#EXTAA", "@#EXTAZ");                     //原始厂商告警名称
        try{
        ext_b = SpUtils.getTagValue(otherInfo, "@#EXTBA", "@#EXTBZ");                     //原始版本告警备注
        }catch(Exception ex){
            ext_b="";
        }
        try{
        ext_c = SpUtils.getTagValue(otherInfo, "@#EXTCA", "@#EXTCZ");                     //告警业务类型
        }catch(Exception ex){
            ext_c="";
        }
        // As in the repeat builder, ADD_INFO takes priority over the additional text from the
        // extension tags.
        if(addInfo!=null && ((!addInfo.equals("")))){
            additionalText = addInfo; 
        }else{
            additionalText =SpUtils.getADDT(otherInfo);                                  //附加信息
        }
        SocketAlarm sAlarm = new SocketAlarm();
        
        sAlarm.setTYPE("AddAlarm");
        sAlarm.setID(pc.getpcId()+"");//告警标识
        sAlarm.setUSER_EMS_NAME(pc.getNmsname());//EMS名称
        sAlarm.setDEV_TYPE(pc.getneType()+"");//设备类型
        // The domain field prefers a non-empty TN_DOMAIN_ID attribute, and the trace records which
        // source was used.
        if(alarm.getMonitoredAttributes()!=null){
            
            Object domainTmp = alarm.getMonitoredAttributes().getAttributes().get("TN_DOMAIN_ID");
           if(domainTmp!=null && !"".equals(domainTmp.toString())){
           
               this.appAlarmLog("get domainTmp Value:"+domainTmp);
               
               sAlarm.setTN_DOMAIN_ID(domainTmp.toString());
               
           }else{
               this.appAlarmLog("get domainId Value:"+pc.getDomainid());
               sAlarm.setTN_DOMAIN_ID(pc.getDomainid()); //省列表
           }
               
           
        }else{
            sAlarm.setTN_DOMAIN_ID(pc.getDomainid());         //省列表
        }
        
        sAlarm.setNOTICE_TYPE(pc.getEventType().getType()+"");   //通知类型（告警类型）
        sAlarm.setALARM_TYPE(alarmType+"");//告警类型
        sAlarm.setOBJ_TYPE(pc.getMocid()+"");         //告警对象类型
        sAlarm.setOBJ_ID(objId);//告警对象标识
        // NE and EMS times each fall back to the pc's last update time when neither the attribute
        // nor the pc supplies them.
        if(neAlarmTime != null){
            sAlarm.setNE_ALARM_TIME(this.sdf.format(neAlarmTime));        //告警发生时间（网管）
        }else{
            sAlarm.setNE_ALARM_TIME(this.sdf.format(pc.getlastUpdateTime()));        //告警发生时间（网管）
        }
        if(emsAlarmTime != null){
            sAlarm.setEMS_ALARM_TIME(this.sdf.format(emsAlarmTime));        //告警发生时间（EMS）
        }else{
            sAlarm.setEMS_ALARM_TIME(this.sdf.format(pc.getlastUpdateTime()));        //告警发生时间（EMS）
        }
        // The collect time is the alarm's insert time if set, else the current time formatted with
        // sdf.
        if(alarm.getAlmInsertTime() != null && !"".equals(alarm.getAlmInsertTime())){
            sAlarm.setCOLLECT_TIME(alarm.getAlmInsertTime());        //告警采集时间（采集机）
        }else{
            sAlarm.setCOLLECT_TIME(this.sdf.format(new Date()));        //告警采集时间（采集机）
        }
        
        sAlarm.setSYSTEM_TIME(this.sdf.format(new Date()));            //系统时间
        sAlarm.setALARM_LEVEL(""+pc.getperceivedSverity().getSeverity());                    //告警级别
        sAlarm.setPROB_CAUSE(alarm.getRealSpecificProblems()
                .replaceAll("'", "''"));                  //告警标题
        if(ext_a != null){
            sAlarm.setEMS_PROB_CAUSE(ext_a.replaceAll("'", "''"));        //EMS告警标题
        }
        // The object's RDN fills both EMS_DETAIL_CAUSE and OBJ_NAME.
        sAlarm.setEMS_DETAIL_CAUSE(pc.getNMObjectInstance().getRdn().replaceAll("'", "''"));      //EMS明细原因
        sAlarm.setOBJ_NAME(pc.getNMObjectInstance().getRdn().replaceAll("'", "''"));//告警对象名称
        // The DETAIL_CAUSE attribute is preferred; otherwise the business-type tag value ext_c is
        // used, which may be "" or null.
        if(detailCause != null && !detailCause.equals("")){
        
            sAlarm.setDETAIL_CAUSE(detailCause);  //网管明细原因
        }else{
            sAlarm.setDETAIL_CAUSE(ext_c);  //网管明细原因
        }
        if(additionalText != null){
            sAlarm.setADD_INFO(additionalText.replaceAll("'", "''"));           //网管附加扩展信息
        }
        // New alarms always start unconfirmed and uncompressed, with data source 0.
        sAlarm.setCONFIRMER("0");               //确认人
        sAlarm.setCONFIRM_FLAG("0");            //告警确认标志
        sAlarm.setCOMPRESS_COUNT("0");          //告警压缩次数
        sAlarm.setDATA_SRC("0");                //告警信息来源
        if(ext_b != null){
            sAlarm.setREMARK(ext_b.replaceAll("'", "''"));                      //告警备注
        }
        // An empty EMS serial leaves VD_ALARM_ID blank and uses the current alarm id as the EMS
        // serial; a null emsSn takes the first branch.
        if(!"".equals(emsSn)){
            sAlarm.setEMS_ALARM_SN(emsSn); //EMS流水号
            sAlarm.setVD_ALARM_ID(emsSn);  //告警ID
        }else{
            sAlarm.setVD_ALARM_ID("");     //告警ID
            //没有ems告警流水时使用cur_alarm_id作为EMS流水号
            sAlarm.setEMS_ALARM_SN(pc.getcurAlarmId()+new String(""));//EMS流水号
        }
        sAlarm.setCOLLECTOR_NAME(UserAlarmDeal.agentName); //采集器名
        sAlarm.setTIMESLOT(timeSlot);           //时段
        sAlarm.setASPECT_MANAGE_TYPE(aspectManageType+"");       //方面管理类型
        sAlarm.setASPECT_MANAGE_SUBTYPE(aspectManageSubType+"");         //方面管理子类型
        sAlarm.setEXT_C(ext_c);                  //告警业务类型
        sAlarm.setCIRCUIT_BANDWIDTH("");        //电路带宽
        
        //设置是否触发内部通知规则,约定RULE_TYPE=43 表示新增告警的内部发送
        if(EventDeal.isMatchRelateRule(relateList,43))
        {
            // MASK_FLAG is 1 only when a relate rule of type 43 matched; the clear-type-4 case
            // below also forces it to 1.
            sAlarm.setMASK_FLAG("1");
        }
        else
        {
            sAlarm.setMASK_FLAG("0");
        }
            
        String Additional_Text="null";
        if(alarm.getAdditionalText()!=null){
            Additional_Text = alarm.getAdditionalText().replaceAll("'", "''");
        }
        
        if(neAlarmTime != null){
            sAlarm.setADD_TEXT(this.sdf.format(neAlarmTime) + "\n" + Additional_Text + "\n\n");    
            //告警附加文本信息
        }else{
            sAlarm.setADD_TEXT(this.sdf.format(pc.getlastUpdateTime()) + "\n" + Additional_Text + "\n\n");    
            //告警附加文本信息
        }
        String repair_Actions="null";
        if(alarm.getProposedRepairActions()!=null){
            repair_Actions = alarm.getProposedRepairActions().toString().replaceAll("'", "''");
        }
        sAlarm.setREPAIR_ACTIONS(repair_Actions);                 //修复建议
        sAlarm.setALARM_UNIQUE(otherInfo);               //告警唯一标识
        sAlarm.setCALL_TYPE("1");
        sAlarm.setRETRYE(repeat+"");
        //新增扩展字段INIT_ALARM_LEVEL
        sAlarm.setINIT_ALARM_LEVEL(pc.getOrigSeverity().getSeverity()+"");
        
        // The matched rule ids are sent comma-separated, e.g. "5,9"; null when there is no relate
        // list.
        sAlarm.setRULE_ID(this.listToString(relateList,','));
        //电压值
        sAlarm.setVOLTAGE_VALUE((voltage_value==null?"":voltage_value));
        //设置customAtt属性
        String regex = "(#@[\\w]+?:).*?(#@[\\w]+?!)";
        Pattern ptn = Pattern.compile(regex);
        // The same custom-attribute tag scan as in the confirm builder, here over the extension
        // info already read into otherInfo.
        Matcher mth = ptn.matcher(otherInfo);
        
        String tagBgn;
        String tagEnd;
        String keyBgn;
        String keyEnd;
        String value;
        
        while(mth.find())
        {
            tagBgn = mth.group(1);
            tagEnd = mth.group(2);
            if(tagBgn == null || tagEnd == null)
            {
                continue;
            }
            
            keyBgn = tagBgn.substring(2,tagBgn.length()-1);
            keyEnd = tagEnd.substring(2,tagEnd.length()-1);
            if(keyBgn == null || !keyBgn.equals(keyEnd))
            {
                continue;
            }
            
            value = SpUtils.getTagValue(otherInfo, tagBgn, tagEnd);
            sAlarm.addCustomAttVal(keyBgn, value);
        }
        
        // CLEAR_TYPE "4" in addInfoMap sends the add already cleared: it sets the clear type,
        // forces the mask flag and fills all three clear times.
        if(addInfoMap !=null && "4".equals((String)addInfoMap.get("CLEAR_TYPE"))){
            sAlarm.setCLEAR_TYPE("4");
            sAlarm.setMASK_FLAG("1");
            if(pc.getNeTime() !=null){
                // The clear times use the pc's NE or EMS time when present, else its discharged
                // time; the collector time uses the insert time, else now.
                sAlarm.setNE_CLEAR_TIME(this.sdf.format(pc.getNeTime()));//清除时间(网元时间)
            }else{
                sAlarm.setNE_CLEAR_TIME(this.sdf.format(pc.getdischargedTime()));//清除时间(网元时间)
            }
            if(pc.getEmsTime() !=null){
                sAlarm.setEMS_CLEAR_TIME(this.sdf.format(pc.getEmsTime()));//清除时间(EMS时间)
            }else{
                sAlarm.setEMS_CLEAR_TIME(this.sdf.format(pc.getdischargedTime()));//清除时间(EMS时间)
            }
            if(pc.getAlmInsertTime() != null && !"".equals(pc.getAlmInsertTime())){
                sAlarm.setCOLLECTOR_CLEAR_TIME(pc.getAlmInsertTime());//采集机清除时间
            }else{
                sAlarm.setCOLLECTOR_CLEAR_TIME(this.sdf.format(new Date()));//采集机清除时间
            }
        }else{
            // Otherwise the clear fields are sent as empty strings rather than left unset.
            sAlarm.setCLEAR_TYPE("");//清除类型
            sAlarm.setCOLLECTOR_CLEAR_TIME("");//采集机清除时间
            sAlarm.setNE_CLEAR_TIME("");//清除时间(网元时间)
            sAlarm.setEMS_CLEAR_TIME("");//清除时间(EMS时间)
        }
        
        this.appAlarmLog("新增告警："+sAlarm);
        
        //发送到对应域的Socket Server
        if(AgentConfig.getInstn().isAutoDistingDomain() 
                && AgentConfig.getInstn().isUseDistinctSocket())
        {
            // Routed the same way as the other builders, by the pc's domain only when both domain
            // options are on.
            return getSocketConnect(pc.getDomainid()).dealAlarm(sAlarm);
        }
        else
        {
            return getDefaultSocketConnect().dealAlarm(sAlarm);
        }
    }
    
    /**
     * 
     * (告警清除处理) 组合发送用的语句
     * @param pc
     * @param relateList
     * @param repeat
     * @return
     */
    private DealResult clearCommUserAlarm(ProblemCause pc, List relateList, int repeat)	throws Exception {
        //确认后自动清除标志
        int type = 0;
        
        //匹配RULE_TYPE=33 的规则时设置确认后自动清除
        if(EventDeal.isMatchRelateRule(relateList,33))
        {
            // CLEAR_AFTER_CONFIRM becomes 1 when a relate rule of type 33 matched, and 0
            // otherwise.
            type = 1;
        }

        SocketAlarm sAlarm = new SocketAlarm();
        sAlarm.setTYPE("DelAlarm");
        sAlarm.setID(pc.getpcId()+"");//告警标识
        sAlarm.setCLEAR_TYPE("1");//清除类型
        sAlarm.setCLR_CONFIRMER_ID("0");//清除确认人
        // Unlike the other builders, the clear message always takes the domain from the pc and
        // never reads the TN_DOMAIN_ID attribute.
        sAlarm.setTN_DOMAIN_ID(pc.getDomainid());         //省列表
        if(pc.getNeTime() !=null){
            sAlarm.setNE_CLEAR_TIME(this.sdf.format(pc.getNeTime()));//清除时间(网元时间)
        }else{
            sAlarm.setNE_CLEAR_TIME(this.sdf.format(pc.getdischargedTime()));//清除时间(网元时间)
        }
        if(pc.getEmsTime() !=null){
            sAlarm.setEMS_CLEAR_TIME(this.sdf.format(pc.getEmsTime()));//清除时间(EMS时间)
        }else{
            sAlarm.setEMS_CLEAR_TIME(this.sdf.format(pc.getdischargedTime()));//清除时间(EMS时间)
        }
        if(pc.getAlmInsertTime() != null && !"".equals(pc.getAlmInsertTime())){
            sAlarm.setCOLLECTOR_CLEAR_TIME(pc.getAlmInsertTime());//采集机清除时间
        }else{
            sAlarm.setCOLLECTOR_CLEAR_TIME(this.sdf.format(new Date()));//采集机清除时间
        }
        // A pc without an event type is sent with ALARM_TYPE "0".
        if(null == pc.getEventType()){
            sAlarm.setALARM_TYPE("0");
        }else{
            sAlarm.setALARM_TYPE(pc.getEventType().getType()+"");
        }
        
        sAlarm.setREMARK("");//备注
        sAlarm.setCLEAR_AFTER_CONFIRM(type+"");
        sAlarm.setRETRYE(repeat+"");

        this.appAlarmLog("清除告警："+sAlarm);
        
        //发送到对应域的Socket Server
        if(AgentConfig.getInstn().isAutoDistingDomain() 
                && AgentConfig.getInstn().isUseDistinctSocket())
        {
            // The clear goes to the same domain connection as the add sent earlier for the same
            // pc, provided its domain is unchanged.
            return getSocketConnect(pc.getDomainid()).dealAlarm(sAlarm);
        }
        else
        {
            return getDefaultSocketConnect().dealAlarm(sAlarm);
        }
    }
}
