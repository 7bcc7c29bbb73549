/*
 * Converts an alarm held in an AlarmObj into a MutiDomainAlarm request and sends it through a
 * socket wrapper, choosing the request kind from the numeric CLIENT_LEVEL attribute. dealAlarmObj
 * is the entry point: it checks the input, dispatches to one of four builder methods, runs up to
 * four attempts while a builder throws, and disconnects the socket when a returned result reports
 * failure. Each builder reads the alarm's attribute Hashtable, passes most values through
 * convertStr, and hands the finished request to socketIf. Time values go through parserDate
 * wherever a builder sets them, and that method relies on the instance's shared SimpleDateFormat.
 */
package com.talrivex.agent.alarm.send.mutidomain;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.agent.alarm.bean.AlarmObj;
import com.talrivex.agent.alarm.bean.MutiDomainAlarm;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.DealResult;
import com.talrivex.common.alarm.NMAlarm;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * Each instance keeps its own formatter and charset copy, and sends every request through the
 * socket wrapper that its constructor obtains.
 */
public class MutiDomainAlarmDeal
{
    /**
     * Static logger taken from LogsMgr, shared by all instances, for attempt, dispatch and failure
     * messages.
     */
    private static Logger mdnlog = LogsMgr.MDN_LOG;
    
    
    /**
     * Single formatter shared by parserDate and by the clear-time step in cleanBaseAlarm3, so it
     * fixes the text form of every time built here. SimpleDateFormat keeps mutable parse state, so
     * one instance of this class must not be used from several threads at once.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private String domainId;
    
    /**
     * Sent as COLLECTOR_NAME in every add request; the constructor overwrites the empty initial
     * value with the AgentConfig agent name.
     */
    private String agentName = "";
    
    /**
     * Target charset for convertStr, copied from Params.charset when the instance is created, so a
     * later change to Params.charset does not reach this copy.
     */
    private String dbCharset = Params.charset;
    
    private boolean isInitSuccess = false;
    
    /**
     * Channel that all four builders send through, and the connection that dealAlarmObj closes
     * when a result reports failure.
     */
    private SocketInterfaceWrap socketIf;
    
    
    
    /**
     * Reads the agent name and domain id from the AgentConfig instance and obtains the socket
     * wrapper named "MutiDomain"; no shown method reassigns them afterwards.
     */
    public MutiDomainAlarmDeal()
    {
        this.agentName = AgentConfig.getInstn().getAgentname();
        this.domainId = AgentConfig.getInstn().getDomainid();
        socketIf = SocketInterfaceWrap.getDefaultLongSocketIf("MutiDomain");
    }
    
    /**
     * Returns the value DealResult.getResult gives for the final result. A null AlarmObj or
     * NMAlarm returns false before anything is sent, and the socket stays connected.
     */
    public boolean dealAlarmObj(AlarmObj alarmObj) {
        boolean result=false;
        if (alarmObj == null)
        {
            mdnlog.warn("AlarmObj is null!");
            return result;
        }
        if (alarmObj.getNmalarm() == null)
        {
            mdnlog.warn("AlarmObj's NmAlarm is null!");
            return result;
        }
        // Read once, before the retry loop and outside its try, so a missing or non-numeric
        // CLIENT_LEVEL throws straight to the caller instead of being retried. Example: the text
        // "3" parses to 3 and selects the update path.
        int type = Integer.parseInt(alarmObj.getNmalarm()
                .getMonitoredAttributes().getAttributes().get("CLIENT_LEVEL")
                .toString());
        
        // haveSyn ends the loop once an attempt completes without throwing; reSendAlarmNum counts
        // attempts and is the number written to the log.
        boolean haveSyn=false;
        int reSendAlarmNum=0;
        DealResult dealResult=null;
        
        // The counter starts at 0 and is raised before each attempt, so attempts 1 through 4 can
        // run. After a fourth attempt that throws, the counter is 4, fails the <=3 test, and the
        // loop ends.
        while(!haveSyn&&reSendAlarmNum<=3){
            reSendAlarmNum++;
            mdnlog.info("第"+reSendAlarmNum+"次处理该告警");
            try
            {
                // CLIENT_LEVEL selects the request kind: 1 add, 2 confirm, 3 update, 4 and 5
                // clear.
                if (type == 1)
                {
                    // Add
                    mdnlog.info("This is a new Alarm.");
                    dealResult=addRemoteCommonAlarm(alarmObj);
                }
                else if (type == 2)
                {
                    // Confirm
                    mdnlog.info("This is a ascked Alarm.");
                    dealResult=confirmBaseAlarm2(alarmObj);
                }
                else if (type == 3)
                {
                    // Update
                    mdnlog.info("This is a update Alarm.");
                    dealResult=modifyRepeatAlarm2(alarmObj);
                }
                else if (type == 4)
                {
                    // man clean
                    mdnlog.info("This is a man clear Alarm.");
                    // Types 4 and 5 both call cleanBaseAlarm3 and build the same DelAlarm request.
                    // The type number is not placed in the request, so only copied fields such as
                    // CLEAR_TYPE can differ between them.
                    dealResult=cleanBaseAlarm3(alarmObj);
                }
                else if (type == 5)
                {
                    // Clear
                    mdnlog.info("This is a clear Alarm.");
                    dealResult=cleanBaseAlarm3(alarmObj);
                }
                else
                {
                    // An unknown type sends nothing and leaves dealResult null. haveSyn is still
                    // set below, so this case is not retried.
                    mdnlog.error("unkown this alarm type:" + type);
                }
                // Reached only when the chosen branch returned normally. Because no earlier
                // attempt could have assigned dealResult without also ending the loop, after the
                // loop dealResult holds the result of the final attempt, or null.
                haveSyn=true;
                
            }
            catch(Exception ex){
                // Any exception from a builder or the socket call lands here, for example a
                // missing required key or a ClassCastException on COMFIRM_TIME. The same alarm is
                // tried again, so an error that depends on the data repeats on every attempt.
                mdnlog.error("error:",ex);
            }
         }
        
        // The success flag comes from DealResult.getResult applied to the last result, and a null
        // result is passed to it as well.
        result=DealResult.getResult(dealResult);
        if(dealResult!=null){
            if(result){
                mdnlog.info("Deal Alarm SUCCESS!");
            }
            else{
                mdnlog.info("Deal Alarm Fail!");
                mdnlog.info("RESULT_FLAG:"+dealResult.getRESULT_FLAG()+",ERROR_DES:"+dealResult.getERROR_DES());
                // Only a non-null result that reports failure closes the connection. Exhausted
                // attempts and unknown types leave dealResult null and do not disconnect.
                socketIf.disConection();
            }
        }
        else{
            // A null result here covers an unknown type, a builder that returned null, and four
            // attempts that all threw. The method then returns whatever getResult gave for null.
            mdnlog.info("Deal Alarm Finish!");
        }
        
        return result;
       
    }
    
    
    /**
     * Builds the full AddRemoteAlarm request for type 1 by copying almost every attribute from the
     * table, filling defaults for absent ones, and returns the socket result. Exceptions are not
     * caught here; they reach dealAlarmObj's retry loop.
     */
    public DealResult addRemoteCommonAlarm(AlarmObj alarmObj)
            throws Exception
    {
        // When either reference is null the method returns null without sending. Through
        // dealAlarmObj this test always passes, because both references were checked there first.
        if (alarmObj!=null && alarmObj.getNmalarm() != null)
        {
            NMAlarm alarm = alarmObj.getNmalarm();
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
            
            MutiDomainAlarm mAlarm = new MutiDomainAlarm();
            mAlarm.setTYPE("AddRemoteAlarm");
            
            // Keys handled this way get the field default, here an empty string, when the value is
            // absent or equal to "". Otherwise the value's text goes through convertStr.
            // equals("") is called on the stored object, so a value that is not a String never
            // counts as empty and is always converted.
            if (table.get("TN_DOMAIN_ID") != null
                    && !table.get("TN_DOMAIN_ID").equals(""))
            {
                mAlarm.setTN_DOMAIN_ID(convertStr(table.get("TN_DOMAIN_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setTN_DOMAIN_ID("");
            }
            if (table.get("CIRCUIT_ID") != null
                    && !table.get("CIRCUIT_ID").equals(""))
            {
                mAlarm.setCIRCUIT_ID(convertStr(table.get("CIRCUIT_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setCIRCUIT_ID("");
            }
            
            // Names and free-text keys are checked only for null. A stored empty string is still
            // converted and sent, and since convertStr("") yields "", the outcome matches the
            // default.
            if (table.get("CIRCUIT_NAME") != null)
            {
                mAlarm.setCIRCUIT_NAME(convertStr(table.get("CIRCUIT_NAME")
                        .toString()));
            }
            else
            {
                mAlarm.setCIRCUIT_NAME("");
            }
            if (table.get("PROT_CIRCUIT_ID") != null
                    && !table.get("PROT_CIRCUIT_ID").equals(""))
            {
                mAlarm.setPROT_CIRCUIT_ID(convertStr(table.get(
                        "PROT_CIRCUIT_ID").toString()));
            }
            else
            {
                mAlarm.setPROT_CIRCUIT_ID("");
            }
            if (table.get("PROT_CIRCUIT_NAME") != null)
            {
                mAlarm.setPROT_CIRCUIT_NAME(convertStr(table.get(
                        "PROT_CIRCUIT_NAME").toString()));
            }
            else
            {
                mAlarm.setPROT_CIRCUIT_NAME("");
            }
            
            if (table.get("CIRCUIT_LEVEL") != null
                    && !table.get("CIRCUIT_LEVEL").equals(""))
            {
                mAlarm.setCIRCUIT_LEVEL(convertStr(table.get("CIRCUIT_LEVEL")
                        .toString()));
            }
            else
            {
                mAlarm.setCIRCUIT_LEVEL("");
            }
            
            if (table.get("CIRCUIT_BANDWIDTH") != null
                    && !table.get("CIRCUIT_BANDWIDTH").equals(""))
            {
                mAlarm.setCIRCUIT_BANDWIDTH(convertStr(table.get(
                        "CIRCUIT_BANDWIDTH").toString()));
            }
            else
            {
                mAlarm.setCIRCUIT_BANDWIDTH("");
            }
            if (table.get("CLIENT_SN") != null)
            {
                mAlarm.setCLIENT_SN(convertStr(table.get("CLIENT_SN")
                        .toString()));
            }
            else
            {
                mAlarm.setCLIENT_SN("");
            }
            if (table.get("CLIENT_ID") != null
                    && !table.get("CLIENT_ID").equals(""))
            {
                mAlarm.setCLIENT_ID(convertStr(table.get("CLIENT_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setCLIENT_ID("");
            }
            
            if (table.get("CLIENT_LEVEL") != null
                    && !table.get("CLIENT_LEVEL").equals(""))
            {
                mAlarm.setCLIENT_LEVEL(convertStr(table.get("CLIENT_LEVEL")
                        .toString()));
            }
            else
            {
                mAlarm.setCLIENT_LEVEL("");
            }
            
            if (table.get("CLIENT_NAME") != null)
            {
                mAlarm.setCLIENT_NAME(convertStr(table.get("CLIENT_NAME")
                        .toString()));
            }
            else
            {
                mAlarm.setCLIENT_NAME("");
            }
            
            if (table.get("END_CLIENT_ID") != null
                    && !table.get("END_CLIENT_ID").equals(""))
            {
                mAlarm.setEND_CLIENT_ID(convertStr(table.get("END_CLIENT_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setEND_CLIENT_ID("");
            }
            
            if (table.get("END_CLIENT_SN") != null)
            {
                mAlarm.setEND_CLIENT_SN(convertStr(table.get("END_CLIENT_SN")
                        .toString()));
            }
            else
            {
                mAlarm.setEND_CLIENT_SN("");
            }
            
            if (table.get("END_CLIENT_LEVEL") != null
                    && !table.get("END_CLIENT_LEVEL").equals(""))
            {
                mAlarm.setEND_CLIENT_LEVEL(convertStr(table.get("END_CLIENT_LEVEL").toString()));
            }
            else
            {
                mAlarm.setEND_CLIENT_LEVEL("");
            }
            
            if (table.get("END_CLIENT_NAME") != null)
            {
                mAlarm.setEND_CLIENT_NAME(convertStr(table.get("END_CLIENT_NAME")
                        .toString()));
            }
            else
            {
                mAlarm.setEND_CLIENT_NAME("");
            }
            
            if (table.get("UP_ST_CLIENT_ID") != null
                    && !table.get("UP_ST_CLIENT_ID").equals(""))
            {
                mAlarm.setUP_ST_CLIENT_ID(convertStr(table.get(
                        "UP_ST_CLIENT_ID").toString()));
            }
            else
            {
                mAlarm.setUP_ST_CLIENT_ID("");
            }
            
            if (table.get("UP_END_CLIENT_ID") != null
                    && !table.get("UP_END_CLIENT_ID").equals(""))
            {
                mAlarm.setUP_END_CLIENT_ID(convertStr(table.get(
                        "UP_END_CLIENT_ID").toString()));
            }
            else
            {
                mAlarm.setUP_END_CLIENT_ID("");
            }
            
            if (table.get("ASPECT_TYPE") != null
                    && !table.get("ASPECT_TYPE").equals(""))
            {
                mAlarm.setASPECT_TYPE(convertStr(table.get("ASPECT_TYPE")
                        .toString()));
            }
            else
            {
                mAlarm.setASPECT_TYPE("");
            }
            
            // NOTICE_TYPE, OBJ_TYPE, DEV_TYPE and ALARM_LEVEL come from typed NMAlarm getters
            // rather than the table. Each is turned into text with +"" and none of them goes
            // through convertStr.
            mAlarm.setNOTICE_TYPE(alarm.getEventType().getType()+"");
            
            if (table.get("ALARM_TYPE") != null
                    && !table.get("ALARM_TYPE").equals(""))
            {
                mAlarm.setALARM_TYPE(convertStr(table.get("ALARM_TYPE")
                        .toString()));
            }
            else
            {
                mAlarm.setALARM_TYPE("");
            }
            
            mAlarm.setOBJ_TYPE(alarm.getMocid()+"");
            
            // OBJECT_ID has no null check and skips convertStr. If the key is missing, the call
            // throws NullPointerException and the whole attempt fails.
            mAlarm.setOBJECT_ID(table.get("OBJECT_ID").toString());
            
            // The object name is the managed-object instance's toString text, not a table value.
            mAlarm.setOBJECT_NAME(convertStr(alarm.getManageredObjectInstance()
                    .toString()));
            
            if (table.get("VD_OBJECT_NAME") != null)
            {
                mAlarm.setVD_OBJECT_NAME(convertStr(table.get("VD_OBJECT_NAME")
                        .toString()));
            }
            else
            {
                mAlarm.setVD_OBJECT_NAME("");
            }
            
            if (table.get("BANDWIDTH_ID") != null
                    && !table.get("BANDWIDTH_ID").equals(""))
            {
                mAlarm.setBANDWIDTH_ID(convertStr(table.get("BANDWIDTH_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setBANDWIDTH_ID("");
            }
            
            if (table.get("NE_EQ_ID") != null)
            {
                mAlarm.setNE_EQ_ID(convertStr(table.get("NE_EQ_ID").toString()));
            }
            else
            {
                mAlarm.setNE_EQ_ID("");
            }
            
            if (table.get("NE_EQ_NAME") != null)
            {
                mAlarm.setNE_EQ_NAME(convertStr(table.get("NE_EQ_NAME").toString()));
            }
            else
            {
                mAlarm.setNE_EQ_NAME("");
            }
            
            if (table.get("VD_NE_EQ_NAME") != null)
            {
                mAlarm.setVD_NE_EQ_NAME(convertStr(table.get("VD_NE_EQ_NAME")
                        .toString()));
            }
            else
            {
                mAlarm.setVD_NE_EQ_NAME("");
            }
            
            if (table.get("EMS_ID") != null && !table.get("EMS_ID").equals(""))
            {
                mAlarm.setEMS_ID(convertStr(table.get("EMS_ID").toString()));
            }
            else
            {
                mAlarm.setEMS_ID("");
            }
            
            // Both EMS name fields carry the same NMS name taken from the NMAlarm.
            mAlarm.setVD_EMS_NAME(convertStr(alarm.getNmsname()));
            
            mAlarm.setUSER_EMS_NAME(convertStr(alarm.getNmsname()));
            
            // The collector name is this agent's name, read from AgentConfig at construction.
            mAlarm.setCOLLECTOR_NAME(convertStr(agentName));
            
            if (table.get("REGION_ID") != null
                    && !table.get("REGION_ID").equals(""))
            {
                mAlarm.setREGION_ID(convertStr(table.get("REGION_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setREGION_ID("");
            }
            
            if (table.get("REGION_NAME") != null)
            {
                mAlarm.setREGION_NAME(convertStr(table.get("REGION_NAME")
                        .toString()));
            }
            else
            {
                mAlarm.setREGION_NAME("");
            }
            
            if (table.get("BUILDING_ID") != null
                    && !table.get("BUILDING_ID").equals(""))
            {
                mAlarm.setBUILDING_ID(convertStr(table.get("BUILDING_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setBUILDING_ID("");
            }
            
            if (table.get("BUILDING_NAME") != null)
            {
                mAlarm.setBUILDING_NAME(convertStr(table.get("BUILDING_NAME")
                        .toString()));
            }
            else
            {
                mAlarm.setBUILDING_NAME("");
            }
            
            if (table.get("ROOM_ID") != null
                    && !table.get("ROOM_ID").equals(""))
            {
                mAlarm.setROOM_ID(convertStr(table.get("ROOM_ID").toString()));
            }
            else
            {
                mAlarm.setROOM_ID("");
            }
            
            if (table.get("ROOM_NAME") != null)
            {
                mAlarm.setROOM_NAME(convertStr(table.get("ROOM_NAME")
                        .toString()));
            }
            else
            {
                mAlarm.setROOM_NAME("");
            }
            
            // The network-element and EMS alarm times both come from the single event time through
            // parserDate. Each is null when that time is absent or neither date pattern accepts
            // it.
            mAlarm.setNE_ALARM_TIME(parserDate(alarm.getEventTime()));
            
            mAlarm.setEMS_ALARM_TIME(parserDate(alarm.getEventTime()));
            
            // Collect time and system time are both "now", but they come from two separate new
            // Date() calls, so their texts can differ when a second boundary falls between the
            // calls.
            mAlarm.setCOLLECT_TIME(parserDate(new Date()));
            
            mAlarm.setSYSTEM_TIME(parserDate(new Date()));
            
            // The alarm level is the numeric perceived severity turned into text.
            mAlarm.setALARM_LEVEL(alarm.getPerceivedSeverity().getSeverity()+"");
            
            // PROB_CAUSE is taken from the NMAlarm's real specific problem text. SYS_PROB_CAUSE
            // and DETAIL_CAUSE below are read from the table.
            mAlarm.setPROB_CAUSE(convertStr(alarm.getRealSpecificProblems()));
            
            if (table.get("SYS_PROB_CAUSE_ID") != null
                    && !table.get("SYS_PROB_CAUSE_ID").equals(""))
            {
                mAlarm.setSYS_PROB_CAUSE_ID(convertStr(table.get(
                        "SYS_PROB_CAUSE_ID").toString()));
            }
            else
            {
                mAlarm.setSYS_PROB_CAUSE_ID("");
            }
            
            if (table.get("SYS_PROB_CAUSE") != null)
            {
                mAlarm.setSYS_PROB_CAUSE(convertStr(table.get("SYS_PROB_CAUSE")
                        .toString()));
            }
            else
            {
                mAlarm.setSYS_PROB_CAUSE("");
            }
            
            if (table.get("DETAIL_CAUSE") != null)
            {
                mAlarm.setDETAIL_CAUSE(convertStr(table.get("DETAIL_CAUSE")
                        .toString()));
            }
            else
            {
                mAlarm.setDETAIL_CAUSE("");
            }
            
            if (table.get("ADD_INFO") != null)
            {
                mAlarm.setADD_INFO(convertStr(table.get("ADD_INFO").toString()));
            }
            else
            {
                mAlarm.setADD_INFO("");
            }
            
            if (table.get("SYNC_FLAG") != null
                    && !table.get("SYNC_FLAG").equals(""))
            {
                mAlarm.setSYNC_FLAG(convertStr(table.get("SYNC_FLAG")
                        .toString()));
            }
            else
            {
                mAlarm.setSYNC_FLAG("");
            }
            
            if (table.get("DATA_SRC") != null
                    && !table.get("DATA_SRC").equals(""))
            {
                mAlarm.setDATA_SRC(convertStr(table.get("DATA_SRC").toString()));
            }
            else
            {
                mAlarm.setDATA_SRC("");
            }
            
            if (table.get("REMARK") != null)
            {
                mAlarm.setREMARK(convertStr(table.get("REMARK").toString()));
            }
            else
            {
                mAlarm.setREMARK("");
            }
            
            // The table keys are spelled COMFIRM_FLAG, COMFIRMER, COMFIRM_TIME, COMFIRMER_SN,
            // COMFIRM_CAUSE and CLR_COMFIRMER, while the setters say CONFIRM. Whatever fills the
            // table must use the keys exactly as written here, or the defaults are sent instead.
            if (table.get("COMFIRM_FLAG") != null
                    && !table.get("COMFIRM_FLAG").equals(""))
            {
                mAlarm.setCONFIRM_FLAG(convertStr(table.get("COMFIRM_FLAG")
                        .toString()));
            }
            else
            {
                mAlarm.setCONFIRM_FLAG("");
            }
            
            if (table.get("COMFIRMER") != null
                    && !table.get("COMFIRMER").equals(""))
            {
                mAlarm.setCONFIRMER(convertStr(table.get("COMFIRMER")
                        .toString()));
            }
            else
            {
                mAlarm.setCONFIRMER("");
            }
            
            if (table.get("COMFIRM_TIME") != null
                    && !table.get("COMFIRM_TIME").equals(""))
            {
                // Echoes the raw value to standard output, not to mdnlog, before it is converted.
                System.out.println("COMFIRM_TIME:"
                        + table.get("COMFIRM_TIME").toString());              
                // The stored value must be a java.util.Date. A String value makes the cast throw
                // ClassCastException, which dealAlarmObj catches and retries.
                mAlarm.setCONFIRM_TIME((parserDate((Date)table.get(
                        "COMFIRM_TIME"))));
            }
            else
            {
                mAlarm.setCONFIRM_TIME("");
            }
            
            if (table.get("VD_ALARM_ID") != null)
            {
                mAlarm.setVD_ALARM_ID(convertStr(table.get("VD_ALARM_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setVD_ALARM_ID("");
            }
            
            if (table.get("EVENT_ID") != null
                    && !table.get("EVENT_ID").equals(""))
            {
                mAlarm.setEVENT_ID(convertStr(table.get("EVENT_ID")
                        .toString()));
            }
            else
            {
                mAlarm.setEVENT_ID("");
            }
            
            if (table.get("EXIST_SCHEME") != null
                    && !table.get("EXIST_SCHEME").equals(""))
            {
                mAlarm.setEXIST_SCHEME(convertStr(table.get("EXIST_SCHEME")
                        .toString()));
            }
            else
            {
                mAlarm.setEXIST_SCHEME("");
            }
            
            if (table.get("FAULT_BREAK") != null
                    && !table.get("FAULT_BREAK").equals(""))
            {
                mAlarm.setFAULT_BREAK(convertStr(table.get("FAULT_BREAK")
                        .toString()));
            }
            else
            {
                mAlarm.setFAULT_BREAK("");
            }
            
            if (table.get("FAULT_NUM") != null
                    && !table.get("FAULT_NUM").equals(""))
            {
                mAlarm.setFAULT_NUM(convertStr(table.get("FAULT_NUM")
                        .toString()));
            }
            else
            {
                // This field defaults to "0" rather than empty when absent or empty. ALARM_COUNT,
                // FAULT_BILL_STAT, SUBMIT_COUNT, CONFIRM_RULE_ID, INIT_ALARM_LEVEL,
                // UPGRADE_RULE_ID, FAULT_CLEAN_FLAG, ASPECT_MANAGE_TYPE, ASPECT_MANAGE_SUBTYPE,
                // SYSTEM_ID and CLR_COMFIRMER work the same way; every other defaulted field in
                // this method gets an empty string.
                mAlarm.setFAULT_NUM("0");
            }
            
            if (table.get("FAULT_BILL_CODE") != null)
            {
                mAlarm.setFAULT_BILL_CODE(convertStr(table.get("FAULT_BILL_CODE").toString()));
            }
            else
            {
                mAlarm.setFAULT_BILL_CODE("");
            }
            
            // PC_ID becomes the request ID and is required, since a missing key throws
            // NullPointerException. All four builders set ID from this same key.
            mAlarm.setID(convertStr(table.get("PC_ID").toString()));
            
            if (table.get("ALARM_COUNT") != null
                    && !table.get("ALARM_COUNT").equals(""))
            {
                mAlarm.setALARM_COUNT(convertStr(table.get("ALARM_COUNT")
                        .toString()));
            }
            else
            {
                mAlarm.setALARM_COUNT("0");
            }
            
            mAlarm.setDEV_TYPE(alarm.getNeType()+"");
            
            
            if (table.get("FAULT_BILL_STAT") != null
                    && !table.get("FAULT_BILL_STAT").equals(""))
            {
                mAlarm.setFAULT_BILL_STAT(convertStr(table.get("FAULT_BILL_STAT").toString()));
            }
            else
            {
                mAlarm.setFAULT_BILL_STAT("0");
            }
            
            if (table.get("COMPRESS_COUNT") != null
                    && !table.get("COMPRESS_COUNT").equals(""))
            {
                mAlarm.setCOMPRESS_COUNT(convertStr(table.get("COMPRESS_COUNT").toString()));
            }
            else
            {
                mAlarm.setCOMPRESS_COUNT("");
            }
            
            if (table.get("SUBMIT_COUNT") != null
                    && !table.get("SUBMIT_COUNT").equals(""))
            {
                mAlarm.setSUBMIT_COUNT(convertStr(table.get("SUBMIT_COUNT").toString()));
            }
            else
            {
                mAlarm.setSUBMIT_COUNT("0");
            }
            
            if (table.get("CONFIRM_RULE_ID") != null
                    && !table.get("CONFIRM_RULE_ID").equals(""))
            {
                mAlarm.setCONFIRM_RULE_ID(convertStr(table.get("CONFIRM_RULE_ID").toString()));
            }
            else
            {
                mAlarm.setCONFIRM_RULE_ID("0");
            }
            
            if (table.get("ROOT_PARA") != null
                    && !table.get("ROOT_PARA").equals(""))
            {
                mAlarm.setROOT_PARA(convertStr(table.get("ROOT_PARA").toString()));
            }
            else
            {
                mAlarm.setROOT_PARA("");
            }
            
            if (table.get("INIT_ALARM_LEVEL") != null
                    && !table.get("INIT_ALARM_LEVEL").equals(""))
            {
                mAlarm.setINIT_ALARM_LEVEL(convertStr(table.get("INIT_ALARM_LEVEL").toString()));
            }
            else
            {
                mAlarm.setINIT_ALARM_LEVEL("0");
            }
            
            if (table.get("UPGRADE_RULE_ID") != null
                    && !table.get("UPGRADE_RULE_ID").equals(""))
            {
                mAlarm.setUPGRADE_RULE_ID(convertStr(table.get("UPGRADE_RULE_ID").toString()));
            }
            else
            {
                mAlarm.setUPGRADE_RULE_ID("0");
            }
            
            // Unlike the alarm times above, this key, ROOT_ANALYSE_TIME, LAST_UPDATE_TIME and the
            // four clear times below are sent as the value's toString text rather than through
            // parserDate. A Date value therefore arrives in Date.toString form, not in the sdf
            // pattern.
            if (table.get("UPGRADE_TIME") != null
                    && !table.get("UPGRADE_TIME").equals(""))
            {
                mAlarm.setUPGRADE_TIME(convertStr(table.get("UPGRADE_TIME").toString()));
            }
            else
            {
                mAlarm.setUPGRADE_TIME("");
            }
            
            if (table.get("FAULT_CLEAN_FLAG") != null
                    && !table.get("FAULT_CLEAN_FLAG").equals(""))
            {
                mAlarm.setFAULT_CLEAN_FLAG(convertStr(table.get("FAULT_CLEAN_FLAG").toString()));
            }
            else
            {
                mAlarm.setFAULT_CLEAN_FLAG("0");
            }
            
            if (table.get("ROOT_ANALYSE_TIME") != null
                    && !table.get("ROOT_ANALYSE_TIME").equals(""))
            {
                mAlarm.setROOT_ANALYSE_TIME(convertStr(table.get("ROOT_ANALYSE_TIME").toString()));
            }
            else
            {
                mAlarm.setROOT_ANALYSE_TIME("");
            }
            
            if (table.get("LAST_UPDATE_TIME") != null
                    && !table.get("LAST_UPDATE_TIME").equals(""))
            {
                mAlarm.setLAST_UPDATE_TIME(convertStr(table.get("LAST_UPDATE_TIME").toString()));
            }
            else
            {
                mAlarm.setLAST_UPDATE_TIME("");
            }
            
            if (table.get("EXT_A") != null)
            {
                mAlarm.setEXT_A(convertStr(table.get("EXT_A").toString()));
            }
            else
            {
                mAlarm.setEXT_A("");
            }
            
            if (table.get("EXT_B") != null)
            {
                mAlarm.setEXT_B(convertStr(table.get("EXT_B").toString()));
            }
            else
            {
                mAlarm.setEXT_B("");
            }
            
            if (table.get("EXT_C") != null)
            {
                mAlarm.setEXT_C(convertStr(table.get("EXT_C").toString()));
            }
            else
            {
                mAlarm.setEXT_C("");
            }
            
            if (table.get("TIMESLOT") != null)
            {
                mAlarm.setTIMESLOT(convertStr(table.get("TIMESLOT").toString()));
            }
            else
            {
                mAlarm.setTIMESLOT("");
            }
            
            if (table.get("ASPECT_MANAGE_TYPE") != null
                    && !table.get("ASPECT_MANAGE_TYPE").equals(""))
            {
                mAlarm.setASPECT_MANAGE_TYPE(convertStr(table.get("ASPECT_MANAGE_TYPE").toString()));
            }
            else
            {
                mAlarm.setASPECT_MANAGE_TYPE("0");
            }
            
            if (table.get("ASPECT_MANAGE_SUBTYPE") != null
                    && !table.get("ASPECT_MANAGE_SUBTYPE").equals(""))
            {
                mAlarm.setASPECT_MANAGE_SUBTYPE(convertStr(table.get("ASPECT_MANAGE_SUBTYPE").toString()));
            }
            else
            {
                mAlarm.setASPECT_MANAGE_SUBTYPE("0");
            }
            
            if (table.get("SYSTEM_ID") != null
                    && !table.get("SYSTEM_ID").equals(""))
            {
                mAlarm.setSYSTEM_ID(convertStr(table.get("SYSTEM_ID").toString()));
            }
            else
            {
                mAlarm.setSYSTEM_ID("0");
            }
            
            if (table.get("SYSTEM_NAME") != null)
            {
                mAlarm.setSYSTEM_NAME(convertStr(table.get("SYSTEM_NAME").toString()));
            }
            else
            {
                mAlarm.setSYSTEM_NAME("");
            }
            
            if (table.get("BACKBONE_ID") != null
                    && !table.get("BACKBONE_ID").equals(""))
            {
                mAlarm.setBACKBONE_ID(convertStr(table.get("BACKBONE_ID").toString()));
            }
            else
            {
                mAlarm.setBACKBONE_ID("");
            }
            
            if (table.get("BACKBONE_NAME") != null)
            {
                mAlarm.setBACKBONE_NAME(convertStr(table.get("BACKBONE_NAME").toString()));
            }
            else
            {
                mAlarm.setBACKBONE_NAME("");
            }
            
            if (table.get("COMFIRMER_SN") != null)
            {
                mAlarm.setCONFIRMER_SN(convertStr(table.get("COMFIRMER_SN").toString()));
            }
            else
            {
                mAlarm.setCONFIRMER_SN("");
            }
            
            if (table.get("COMFIRM_CAUSE") != null)
            {
                mAlarm.setCONFIRM_CAUSE(convertStr(table.get("COMFIRM_CAUSE").toString()));
            }
            else
            {
                mAlarm.setCONFIRM_CAUSE("");
            }
            
            if (table.get("CLR_COMFIRMER") != null
                    && !table.get("CLR_COMFIRMER").equals(""))
            {
                mAlarm.setCLR_CONFIRMER(convertStr(table.get("CLR_COMFIRMER").toString()));
            }
            else
            {
                // The clearing confirmer defaults to "0" here, while cleanBaseAlarm3 sends an
                // empty CLR_CONFIRMER_ID for the same missing key.
                mAlarm.setCLR_CONFIRMER("0");
            }
            
            if (table.get("CLEAR_SN") != null)
            {
                mAlarm.setCLEAR_SN(convertStr(table.get("CLEAR_SN").toString()));
            }
            else
            {
                mAlarm.setCLEAR_SN("");
            }
            
            if (table.get("CLEAR_CAUSE") != null)
            {
                mAlarm.setCLEAR_CAUSE(convertStr(table.get("CLEAR_CAUSE").toString()));
            }
            else
            {
                mAlarm.setCLEAR_CAUSE("");
            }
            
            // Clear times are copied as plain text here, so an absent value becomes an empty
            // string. cleanBaseAlarm3 instead reformats the same keys through parserDate.
            if (table.get("NE_CLEAR_TIME") != null
                    && !table.get("NE_CLEAR_TIME").equals(""))
            {
                mAlarm.setNE_CLEAR_TIME(convertStr(table.get("NE_CLEAR_TIME").toString()));
            }
            else
            {
                mAlarm.setNE_CLEAR_TIME("");
            }
            
            if (table.get("EMS_CLEAR_TIME") != null
                    && !table.get("EMS_CLEAR_TIME").equals(""))
            {
                mAlarm.setEMS_CLEAR_TIME(convertStr(table.get("EMS_CLEAR_TIME").toString()));
            }
            else
            {
                mAlarm.setEMS_CLEAR_TIME("");
            }
            
            if (table.get("COLLECTOR_CLEAR_TIME") != null
                    && !table.get("COLLECTOR_CLEAR_TIME").equals(""))
            {
                mAlarm.setCOLLECTOR_CLEAR_TIME(convertStr(table.get("COLLECTOR_CLEAR_TIME").toString()));
            }
            else
            {
                mAlarm.setCOLLECTOR_CLEAR_TIME("");
            }
            
            if (table.get("SYS_CLEAR_TIME") != null
                    && !table.get("SYS_CLEAR_TIME").equals(""))
            {
                mAlarm.setSYS_CLEAR_TIME(convertStr(table.get("SYS_CLEAR_TIME").toString()));
            }
            else
            {
                mAlarm.setSYS_CLEAR_TIME("");
            }
            
            if (table.get("MASK_FLAG") != null
                    && !table.get("MASK_FLAG").equals(""))
            {
                mAlarm.setMASK_FLAG(convertStr(table.get("MASK_FLAG").toString()));
            }
            else
            {
                mAlarm.setMASK_FLAG("");
            }
            
            if (table.get("MOI_ID") != null)
            {
                mAlarm.setMOI_ID(convertStr(table.get("MOI_ID").toString()));
            }
            else
            {
                mAlarm.setMOI_ID("");
            }
            
            if (table.get("MOI_NAME") != null)
            {
                mAlarm.setMOI_NAME(convertStr(table.get("MOI_NAME").toString()));
            }
            else
            {
                mAlarm.setMOI_NAME("");
            }
            
            // Logs TN_DOMAIN_ID and PC_ID straight from the table, before charset conversion, so
            // the log shows the values as received.
            mdnlog.info("begin call AddRemoteCommonAlarm, TN_DOMAIN_ID:"
                    + table.get("TN_DOMAIN_ID") + ",PC_ID:"
                    + table.get("PC_ID"));
            
            // The socket result is returned unchanged. dealAlarmObj decides success from it, and
            // any exception thrown by the send reaches that method's retry loop.
            return socketIf.dealRemoteAlarm(mAlarm);
            
            
        }
        return null;
    }
    
    /**
     * Builds the DelAlarm request for both type 4 and type 5. It sends the ID, clear type,
     * clearing confirmer, clear times, alarm type, remark and an empty CLEAR_AFTER_CONFIRM.
     */
    public DealResult cleanBaseAlarm3(AlarmObj alarmObj)
            throws Exception
    {
        if (alarmObj!=null &&alarmObj.getNmalarm() != null)
        {
            NMAlarm alarm = alarmObj.getNmalarm();
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
            
            MutiDomainAlarm mAlarm = new MutiDomainAlarm();
            mAlarm.setTYPE("DelAlarm");
            // The ID is required, as in the add request; a missing PC_ID throws
            // NullPointerException.
            mAlarm.setID(convertStr(table.get("PC_ID").toString()));
            
            if (table.get("CLEAR_TYPE") != null
                    && !table.get("CLEAR_TYPE").equals(""))
            {
                mAlarm.setCLEAR_TYPE(convertStr(table.get("CLEAR_TYPE")
                        .toString()));
            }
            else
            {
                // CLEAR_TYPE defaults to "0" when the key is absent or equal to "".
                mAlarm.setCLEAR_TYPE("0");
            }
            
            if (table.get("CLR_COMFIRMER") != null
                    && !table.get("CLR_COMFIRMER").equals(""))
            {
                // The clearing confirmer is copied as raw text without convertStr, unlike every
                // other table value in this method.
                mAlarm.setCLR_CONFIRMER_ID(((table.get("CLR_COMFIRMER")
                        .toString())));
            }
            else
            {
                mAlarm.setCLR_CONFIRMER_ID("");
            }
            
             // The raw stored objects go to parserDate. A missing key, or text that neither
             // pattern accepts, yields null rather than an empty string, while a Date or text in
             // the sdf pattern passes through as sdf text.
             mAlarm.setNE_CLEAR_TIME((parserDate(table.get("NE_CLEAR_TIME"))));
             mAlarm.setEMS_CLEAR_TIME((parserDate(table.get("EMS_CLEAR_TIME"))));         
             // The collector clear time is the current time formatted directly with sdf, which
             // gives the same text parserDate(new Date()) would.
             mAlarm.setCOLLECTOR_CLEAR_TIME(sdf.format(new Date()));
            
            if (table.get("ALARM_TYPE") != null
                    && !table.get("ALARM_TYPE").equals(""))
            {
                mAlarm.setALARM_TYPE(convertStr(table.get("ALARM_TYPE")
                        .toString()));
            }
            else
            {
                mAlarm.setALARM_TYPE("");
            }
            
            if (table.get("REMARK") != null)
            {
                mAlarm.setREMARK(convertStr(table.get("REMARK").toString()));
            }
            else
            {
                mAlarm.setREMARK("");
            }
            
            // CLEAR_AFTER_CONFIRM is always sent as an empty string.
            mAlarm.setCLEAR_AFTER_CONFIRM("");
            
            // The result goes back to dealAlarmObj, which disconnects the socket if it reports
            // failure.
            return socketIf.dealRemoteAlarm(mAlarm);
            
            
        }
        return null;
    }
    
    /**
     * Builds the ModifyAlarm request for type 3 updates. It carries only the ID, problem cause,
     * compress count, current severity and extra info.
     */
    public DealResult modifyRepeatAlarm2(AlarmObj alarmObj)
            throws Exception
    {
        if (alarmObj!=null && alarmObj.getNmalarm() != null)
        {
            NMAlarm alarm = alarmObj.getNmalarm();
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
            MutiDomainAlarm mAlarm = new MutiDomainAlarm();
            
            mAlarm.setTYPE("ModifyAlarm");
            mAlarm.setID(convertStr(table.get("PC_ID").toString()));
            // PROB_CAUSE is required here, because it is read from the table with no null check.
            // addRemoteCommonAlarm takes the same field from getRealSpecificProblems instead.
            mAlarm.setPROB_CAUSE(convertStr(table.get("PROB_CAUSE").toString()));
            
            
            if (table.get("COMPRESS_COUNT") != null
                    && !table.get("COMPRESS_COUNT").equals(""))
            {
                mAlarm.setCOMPRESS_COUNT(convertStr(table.get("COMPRESS_COUNT").toString()));
            }
            else
            {
                // Defaults to "0", while addRemoteCommonAlarm sends an empty COMPRESS_COUNT when
                // the value is missing.
                mAlarm.setCOMPRESS_COUNT("0");
            }
            
            // The level is re-read from the current perceived severity, so an update can change
            // the level sent earlier by the add request.
            mAlarm.setALARM_LEVEL(alarm.getPerceivedSeverity().getSeverity()+"");
            
            if (table.get("ADD_INFO") != null)
            {
                mAlarm.setADD_INFO(convertStr(table.get("ADD_INFO").toString()));
            }
            else
            {
                mAlarm.setADD_INFO("");
            }
            
            return socketIf.dealRemoteAlarm(mAlarm);
            
            
        }
        return null;
    }
    
    /**
     * Builds the ConfirmAlarm request for type 2. It carries the ID plus the values stored under
     * COMFIRM_TIME, COMFIRMER, COMFIRMER_SN and COMFIRM_CAUSE.
     */
    public DealResult confirmBaseAlarm2(AlarmObj alarmObj)
            throws Exception
    {
        if (alarmObj!=null &&alarmObj.getNmalarm() != null)
        {
            NMAlarm alarm = alarmObj.getNmalarm();
            Hashtable table = alarm.getMonitoredAttributes().getAttributes();
                        
            MutiDomainAlarm mAlarm = new MutiDomainAlarm();
            
            mAlarm.setTYPE("ConfirmAlarm");
            
            mAlarm.setID(convertStr(table.get("PC_ID").toString()));
            
            if (table.get("COMFIRM_TIME") != null
                    && !table.get("COMFIRM_TIME").equals(""))
            {
                System.out.println("COMFIRM_TIME:"
                        + table.get("COMFIRM_TIME").toString());
                // Uses the same Date-only cast as the add request, so a String value here also
                // throws ClassCastException and triggers a retry.
                mAlarm.setCONFIRM_TIME((parserDate((Date)table.get(
                        "COMFIRM_TIME"))));
            }
            else
            {
                mAlarm.setCONFIRM_TIME("");
            }
            
            if (table.get("COMFIRMER") != null
                    && !table.get("COMFIRMER").equals(""))
            {
                mAlarm.setCONFIRMER(convertStr(table.get("COMFIRMER").toString()));
            }
            else
            {
                // CONFIRMER defaults to "0" here, while addRemoteCommonAlarm sends an empty string
                // for the same missing key.
                mAlarm.setCONFIRMER("0");
            }
            
            if (table.get("COMFIRMER_SN") != null)
            {
                mAlarm.setCONFIRMER_SN(convertStr(table.get("COMFIRMER_SN").toString()));
            }
            else
            {
                mAlarm.setCONFIRMER_SN("");
            }
            
            if (table.get("COMFIRM_CAUSE") != null)
            {
                mAlarm.setCONFIRM_CAUSE(convertStr(table.get("COMFIRM_CAUSE").toString()));
            }
            else
            {
                mAlarm.setCONFIRM_CAUSE("");
            }
            
            // Logs TN_DOMAIN_ID even though this request does not carry that field, so the log can
            // tie the confirm to its domain.
            mdnlog.info("this is remote confirm alarm, TN_DOMAIN_ID:"
                    + table.get("TN_DOMAIN_ID") + ",PC_ID:"
                    + table.get("PC_ID"));
          
            return socketIf.dealRemoteAlarm(mAlarm);
            
        }
        return null;
    }
    
    /**
     * Re-encodes text for the target charset and returns null for null input.
     */
    public String convertStr(String str)
    {
        String s = str;
        try
        {
            if (str != null)
            {
                // Encodes with Params.charset and decodes the bytes with dbCharset. While the two
                // name the same charset, the result equals the input except for characters that
                // charset cannot encode, which String.getBytes replaces.
                s = new String(str.getBytes(Params.charset), dbCharset);
            }
        }
        catch (UnsupportedEncodingException e)
        {
        }
        // An unsupported charset name is swallowed by the empty catch, so the input comes back
        // unchanged.
        return s;
    }
    
    /**
     * Turns a time value into the yyyy-MM-dd HH:mm:ss text of sdf, or null when it cannot. The
     * checks run in a fixed order: null, then Date, then the sdf pattern, then the Date.toString
     * pattern.
     */
    public String parserDate(Object obj){
        if(obj==null){
            return null;
        }
        else if(obj instanceof Date){
            // A Date is formatted straight away in the JVM default time zone.
            return sdf.format((Date)obj);
        }
        
        Date date=null;
        try{
            // DateFormat.parse(String) may stop before the end of the text, and sdf is lenient by
            // default. Text that only begins in the sdf pattern, or that has out-of-range fields,
            // therefore still counts as a match.
            date=sdf.parse(obj.toString());
            if(date!=null){
                // A match returns the caller's original text unchanged rather than reformatting
                // it, so any trailing text survives. sdf.parse throws instead of returning null,
                // so the null test always passes when it is reached.
                return obj.toString();
            }
            
        }
        catch(Exception ex){
            date=null;
        }
        
        try{
            // Second attempt, for the text Date.toString produces: day name, month name, time,
            // zone and year. Locale.US fixes the English names so parsing does not depend on the
            // default locale.
            date=new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",Locale.US).parse(obj.toString());
        }
        catch(Exception ex){
            date=null;
        }
        
        if(date!=null){
            // Only this path reformats: a value in Date.toString form comes back in the sdf
            // pattern, in the default time zone.
            return sdf.format(date);           
        }
 
        // Text that neither pattern accepts, blank text included, ends as null.
        return null;
    }
    
    public boolean isInitSuccess()
    {
        return isInitSuccess;
    }
    
    public static void main(String[] args)
    {
    }
    
}
