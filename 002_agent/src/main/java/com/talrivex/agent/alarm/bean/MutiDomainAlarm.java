/*
 * Holds one alarm record as a flat set of string fields and renders it as one of four request
 * maps: add, clear, modify or confirm. Callers fill the fields through setters and set TYPE to
 * pick the request kind. They then read the matching map, or call toString, which picks the map
 * from TYPE and prints it. Each map is a new HashMap keyed by field name, except one renamed key
 * in the confirm map. The add map carries nearly every field, while the clear, modify and confirm
 * maps carry small subsets. CALL_TYPE is the only field with a preset value; the others stay null
 * until set, and null values are copied into the maps as null.
 */
package com.talrivex.agent.alarm.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the implicit no-argument constructor exists, so a new instance has TYPE null and renders
 * through Object.toString until TYPE is set. Setters store values as given, with no checks,
 * trimming or conversion.
 */
public class MutiDomainAlarm {

    /**
     * Matched case-sensitively in toString against AddRemoteAlarm, DelAlarm, ConfirmAlarm and
     * ModifyAlarm; any other value, including null, selects no map. It is also copied into each of
     * the four maps under the key TYPE.
     */
    private String TYPE;

    /**
     * Copied into each of the four maps under the key ID, so it is the one identifying value that
     * every request kind carries.
     */
    private String ID;

    /**
     * Starts as "1" for every new instance and is copied into the add, clear and modify maps but
     * not into the confirm map. Setting it to null makes those three maps hold a null CALL_TYPE.
     */
    private String CALL_TYPE = "1";

    /**
     * TN_DOMAIN_ID through NOTICE_TYPE below appear only in the add map; none of the clear, modify
     * or confirm builders reads them.
     */
    private String TN_DOMAIN_ID;

    private String CIRCUIT_ID;

    private String CIRCUIT_NAME;

    private String PROT_CIRCUIT_ID;

    private String PROT_CIRCUIT_NAME;

    private String CIRCUIT_LEVEL;

    private String CIRCUIT_BANDWIDTH;

    private String CLIENT_SN;

    private String CLIENT_ID;

    private String CLIENT_LEVEL;

    private String CLIENT_NAME;

    private String END_CLIENT_ID;

    private String END_CLIENT_SN;

    private String END_CLIENT_LEVEL;

    private String END_CLIENT_NAME;

    private String UP_ST_CLIENT_ID;

    private String UP_END_CLIENT_ID;

    private String ASPECT_TYPE;

    private String NOTICE_TYPE;

    /**
     * Copied into both the add and the clear maps, unlike the fields around it, so it is the one
     * type field a clear request carries besides TYPE.
     */
    private String ALARM_TYPE;

    /**
     * OBJ_TYPE through ROOM_NAME below appear only in the add map.
     */
    private String OBJ_TYPE;

    private String OBJECT_ID;

    private String OBJECT_NAME;

    private String VD_OBJECT_NAME;

    private String BANDWIDTH_ID;

    private String NE_EQ_ID;

    private String NE_EQ_NAME;

    private String VD_NE_EQ_NAME;

    private String EMS_ID;

    private String VD_EMS_NAME;

    private String USER_EMS_NAME;

    private String COLLECTOR_NAME;

    private String REGION_ID;

    private String REGION_NAME;

    private String BUILDING_ID;

    private String BUILDING_NAME;

    private String ROOM_ID;

    private String ROOM_NAME;

    /**
     * Times here are kept as strings; nothing in this class parses, checks or reformats them. The
     * maps carry exactly the text that was set, and an empty or badly formed time passes through
     * unchanged.
     */
    private String NE_ALARM_TIME;

    private String EMS_ALARM_TIME;

    private String COLLECT_TIME;

    private String SYSTEM_TIME;

    /**
     * Copied into both the add and modify maps, so a modify request can resend the level.
     */
    private String ALARM_LEVEL;

    /**
     * Like ALARM_LEVEL, copied into the add and modify maps; SYS_PROB_CAUSE_ID and SYS_PROB_CAUSE
     * below go only into the add map.
     */
    private String PROB_CAUSE;

    private String SYS_PROB_CAUSE_ID;

    private String SYS_PROB_CAUSE;

    private String DETAIL_CAUSE;

    /**
     * The one field besides TYPE and ID that is present in the add, modify and confirm maps; the
     * clear map leaves it out.
     */
    private String ADD_INFO;

    private String SYNC_FLAG;

    private String DATA_SRC;

    /**
     * Copied into the add and clear maps, so a clear request carries whatever remark text is set
     * at the time the clear map is built.
     */
    private String REMARK;

    private String CONFIRM_FLAG;

    /**
     * CONFIRMER and CONFIRM_TIME go into both the add and confirm maps; CONFIRM_FLAG above goes
     * only into the add map.
     */
    private String CONFIRMER;

    private String CONFIRM_TIME;

    private String VD_ALARM_ID;

    private String EVENT_ID;

    private String EXIST_SCHEME;

    private String FAULT_BREAK;

    private String FAULT_NUM;

    private String FAULT_BILL_CODE;

    /**
     * Counts such as this one, COMPRESS_COUNT and SUBMIT_COUNT are strings, so no arithmetic or
     * range check happens here. A caller that increments one must parse and reformat the value
     * itself.
     */
    private String ALARM_COUNT;

    private String DEV_TYPE;

    private String FAULT_BILL_STAT;

    /**
     * Copied into the add and modify maps; in the modify map it sits with PROB_CAUSE, ALARM_LEVEL
     * and ADD_INFO.
     */
    private String COMPRESS_COUNT;

    private String SUBMIT_COUNT;

    private String CONFIRM_RULE_ID;

    private String ROOT_PARA;

    private String INIT_ALARM_LEVEL;

    private String UPGRADE_RULE_ID;

    private String UPGRADE_TIME;

    private String FAULT_CLEAN_FLAG;

    private String ROOT_ANALYSE_TIME;

    private String LAST_UPDATE_TIME;

    private String EXT_A;

    private String EXT_B;

    private String EXT_C;

    private String TIMESLOT;

    private String ASPECT_MANAGE_TYPE;

    private String ASPECT_MANAGE_SUBTYPE;

    private String SYSTEM_ID;

    private String SYSTEM_NAME;

    private String BACKBONE_ID;

    private String BACKBONE_NAME;

    /**
     * Sent by the add map under its own name but by the confirm map under the key CONFIRM_SN, so
     * code reading a confirm map must look up CONFIRM_SN.
     */
    private String CONFIRMER_SN;

    /**
     * Copied into the add and confirm maps under its own name.
     */
    private String CONFIRM_CAUSE;

    /**
     * Copied only into the add map; the clear map carries CLR_CONFIRMER_ID instead and does not
     * read this field.
     */
    private String CLR_CONFIRMER;

    private String CLEAR_SN;

    private String CLEAR_CAUSE;

    /**
     * NE_CLEAR_TIME, EMS_CLEAR_TIME and COLLECTOR_CLEAR_TIME go into both the add and clear maps,
     * while SYS_CLEAR_TIME goes only into the add map.
     */
    private String NE_CLEAR_TIME;

    private String EMS_CLEAR_TIME;

    private String COLLECTOR_CLEAR_TIME;

    private String SYS_CLEAR_TIME;

    /**
     * MASK_FLAG, MOI_ID and MOI_NAME are the last fields the add map copies; they appear in no
     * other map.
     */
    private String MASK_FLAG;

    private String MOI_ID;

    private String MOI_NAME;

    /**
     * Read by none of the four map builders, so it never appears in toString output and is
     * reachable only through its getter.
     */
    private String RETRYE;

    /**
     * This field and the two below are copied only into the clear map, never into the add map, so
     * an add request cannot carry them.
     */
    private String CLEAR_TYPE;/*清除方式*/

    private String CLR_CONFIRMER_ID; /*清除確認人工號*/

    private String CLEAR_AFTER_CONFIRM;/*確認後清除*/

    public String getADD_INFO() {
        return ADD_INFO;
    }

    /**
     * Takes effect in the next add, modify or confirm map built. Maps already returned keep the
     * old value, since each builder copies the field when it is called.
     */
    public void setADD_INFO(String add_info) {
        ADD_INFO = add_info;
    }

    public String getALARM_COUNT() {
        return ALARM_COUNT;
    }

    public void setALARM_COUNT(String alarm_count) {
        ALARM_COUNT = alarm_count;
    }

    public String getALARM_LEVEL() {
        return ALARM_LEVEL;
    }

    public void setALARM_LEVEL(String alarm_level) {
        ALARM_LEVEL = alarm_level;
    }

    public String getALARM_TYPE() {
        return ALARM_TYPE;
    }

    public void setALARM_TYPE(String alarm_type) {
        ALARM_TYPE = alarm_type;
    }

    public String getASPECT_MANAGE_SUBTYPE() {
        return ASPECT_MANAGE_SUBTYPE;
    }

    public void setASPECT_MANAGE_SUBTYPE(String aspect_manage_subtype) {
        ASPECT_MANAGE_SUBTYPE = aspect_manage_subtype;
    }

    public String getASPECT_MANAGE_TYPE() {
        return ASPECT_MANAGE_TYPE;
    }

    public void setASPECT_MANAGE_TYPE(String aspect_manage_type) {
        ASPECT_MANAGE_TYPE = aspect_manage_type;
    }

    public String getASPECT_TYPE() {
        return ASPECT_TYPE;
    }

    public void setASPECT_TYPE(String aspect_type) {
        ASPECT_TYPE = aspect_type;
    }

    public String getBACKBONE_ID() {
        return BACKBONE_ID;
    }

    public void setBACKBONE_ID(String backbone_id) {
        BACKBONE_ID = backbone_id;
    }

    public String getBACKBONE_NAME() {
        return BACKBONE_NAME;
    }

    public void setBACKBONE_NAME(String backbone_name) {
        BACKBONE_NAME = backbone_name;
    }

    public String getBANDWIDTH_ID() {
        return BANDWIDTH_ID;
    }

    public void setBANDWIDTH_ID(String bandwidth_id) {
        BANDWIDTH_ID = bandwidth_id;
    }

    public String getBUILDING_ID() {
        return BUILDING_ID;
    }

    public void setBUILDING_ID(String building_id) {
        BUILDING_ID = building_id;
    }

    public String getBUILDING_NAME() {
        return BUILDING_NAME;
    }

    public void setBUILDING_NAME(String building_name) {
        BUILDING_NAME = building_name;
    }

    /**
     * Returns "1" until setCALL_TYPE is called on this instance.
     */
    public String getCALL_TYPE() {
        return CALL_TYPE;
    }

    /**
     * Replaces the "1" preset for this instance only; the new value reaches the add, clear and
     * modify maps built afterward.
     */
    public void setCALL_TYPE(String call_type) {
        CALL_TYPE = call_type;
    }

    public String getCIRCUIT_BANDWIDTH() {
        return CIRCUIT_BANDWIDTH;
    }

    public void setCIRCUIT_BANDWIDTH(String circuit_bandwidth) {
        CIRCUIT_BANDWIDTH = circuit_bandwidth;
    }

    public String getCIRCUIT_ID() {
        return CIRCUIT_ID;
    }

    public void setCIRCUIT_ID(String circuit_id) {
        CIRCUIT_ID = circuit_id;
    }

    public String getCIRCUIT_LEVEL() {
        return CIRCUIT_LEVEL;
    }

    public void setCIRCUIT_LEVEL(String circuit_level) {
        CIRCUIT_LEVEL = circuit_level;
    }

    public String getCIRCUIT_NAME() {
        return CIRCUIT_NAME;
    }

    public void setCIRCUIT_NAME(String circuit_name) {
        CIRCUIT_NAME = circuit_name;
    }

    public String getCLEAR_CAUSE() {
        return CLEAR_CAUSE;
    }

    public void setCLEAR_CAUSE(String clear_cause) {
        CLEAR_CAUSE = clear_cause;
    }

    public String getCLEAR_SN() {
        return CLEAR_SN;
    }

    public void setCLEAR_SN(String clear_sn) {
        CLEAR_SN = clear_sn;
    }

    public String getCLIENT_ID() {
        return CLIENT_ID;
    }

    public void setCLIENT_ID(String client_id) {
        CLIENT_ID = client_id;
    }

    public String getCLIENT_LEVEL() {
        return CLIENT_LEVEL;
    }

    public void setCLIENT_LEVEL(String client_level) {
        CLIENT_LEVEL = client_level;
    }

    public String getCLIENT_NAME() {
        return CLIENT_NAME;
    }

    public void setCLIENT_NAME(String client_name) {
        CLIENT_NAME = client_name;
    }

    public String getCLIENT_SN() {
        return CLIENT_SN;
    }

    public void setCLIENT_SN(String client_sn) {
        CLIENT_SN = client_sn;
    }

    public String getCLR_CONFIRMER() {
        return CLR_CONFIRMER;
    }

    public void setCLR_CONFIRMER(String clr_confirmer) {
        CLR_CONFIRMER = clr_confirmer;
    }

    public String getCOLLECT_TIME() {
        return COLLECT_TIME;
    }

    public void setCOLLECT_TIME(String collect_time) {
        COLLECT_TIME = collect_time;
    }

    public String getCOLLECTOR_CLEAR_TIME() {
        return COLLECTOR_CLEAR_TIME;
    }

    public void setCOLLECTOR_CLEAR_TIME(String collector_clear_time) {
        COLLECTOR_CLEAR_TIME = collector_clear_time;
    }

    public String getCOLLECTOR_NAME() {
        return COLLECTOR_NAME;
    }

    public void setCOLLECTOR_NAME(String collector_name) {
        COLLECTOR_NAME = collector_name;
    }

    public String getCONFIRM_CAUSE() {
        return CONFIRM_CAUSE;
    }

    public void setCONFIRM_CAUSE(String confirm_cause) {
        CONFIRM_CAUSE = confirm_cause;
    }

    public String getCONFIRM_FLAG() {
        return CONFIRM_FLAG;
    }

    public void setCONFIRM_FLAG(String confirm_flag) {
        CONFIRM_FLAG = confirm_flag;
    }

    public String getCONFIRM_TIME() {
        return CONFIRM_TIME;
    }

    public void setCONFIRM_TIME(String confirm_time) {
        CONFIRM_TIME = confirm_time;
    }

    public String getCONFIRMER() {
        return CONFIRMER;
    }

    public void setCONFIRMER(String confirmer) {
        CONFIRMER = confirmer;
    }

    public String getCONFIRMER_SN() {
        return CONFIRMER_SN;
    }

    /**
     * The value set here is what the confirm map publishes under CONFIRM_SN and the add map under
     * CONFIRMER_SN.
     */
    public void setCONFIRMER_SN(String confirmer_sn) {
        CONFIRMER_SN = confirmer_sn;
    }

    public String getCOMPRESS_COUNT() {
        return COMPRESS_COUNT;
    }

    public void setCOMPRESS_COUNT(String compress_count) {
        COMPRESS_COUNT = compress_count;
    }

    public String getCONFIRM_RULE_ID() {
        return CONFIRM_RULE_ID;
    }

    public void setCONFIRM_RULE_ID(String confirm_rule_id) {
        CONFIRM_RULE_ID = confirm_rule_id;
    }

    public String getDATA_SRC() {
        return DATA_SRC;
    }

    public void setDATA_SRC(String data_src) {
        DATA_SRC = data_src;
    }

    public String getDETAIL_CAUSE() {
        return DETAIL_CAUSE;
    }

    public void setDETAIL_CAUSE(String detail_cause) {
        DETAIL_CAUSE = detail_cause;
    }

    public String getDEV_TYPE() {
        return DEV_TYPE;
    }

    public void setDEV_TYPE(String dev_type) {
        DEV_TYPE = dev_type;
    }

    public String getEMS_ALARM_TIME() {
        return EMS_ALARM_TIME;
    }

    public void setEMS_ALARM_TIME(String ems_alarm_time) {
        EMS_ALARM_TIME = ems_alarm_time;
    }

    public String getEMS_CLEAR_TIME() {
        return EMS_CLEAR_TIME;
    }

    public void setEMS_CLEAR_TIME(String ems_clear_time) {
        EMS_CLEAR_TIME = ems_clear_time;
    }

    public String getEMS_ID() {
        return EMS_ID;
    }

    public void setEMS_ID(String ems_id) {
        EMS_ID = ems_id;
    }

    public String getEND_CLIENT_ID() {
        return END_CLIENT_ID;
    }

    public void setEND_CLIENT_ID(String end_client_id) {
        END_CLIENT_ID = end_client_id;
    }

    public String getEND_CLIENT_LEVEL() {
        return END_CLIENT_LEVEL;
    }

    public void setEND_CLIENT_LEVEL(String end_client_level) {
        END_CLIENT_LEVEL = end_client_level;
    }

    public String getEND_CLIENT_NAME() {
        return END_CLIENT_NAME;
    }

    public void setEND_CLIENT_NAME(String end_client_name) {
        END_CLIENT_NAME = end_client_name;
    }

    public String getEND_CLIENT_SN() {
        return END_CLIENT_SN;
    }

    public void setEND_CLIENT_SN(String end_client_sn) {
        END_CLIENT_SN = end_client_sn;
    }

    public String getEVENT_ID() {
        return EVENT_ID;
    }

    public void setEVENT_ID(String event_id) {
        EVENT_ID = event_id;
    }

    public String getEXIST_SCHEME() {
        return EXIST_SCHEME;
    }

    public void setEXIST_SCHEME(String exist_scheme) {
        EXIST_SCHEME = exist_scheme;
    }

    public String getEXT_A() {
        return EXT_A;
    }

    public void setEXT_A(String ext_a) {
        EXT_A = ext_a;
    }

    public String getEXT_B() {
        return EXT_B;
    }

    public void setEXT_B(String ext_b) {
        EXT_B = ext_b;
    }

    public String getEXT_C() {
        return EXT_C;
    }

    public void setEXT_C(String ext_c) {
        EXT_C = ext_c;
    }

    public String getFAULT_BILL_CODE() {
        return FAULT_BILL_CODE;
    }

    public void setFAULT_BILL_CODE(String fault_bill_code) {
        FAULT_BILL_CODE = fault_bill_code;
    }

    public String getFAULT_BILL_STAT() {
        return FAULT_BILL_STAT;
    }

    public void setFAULT_BILL_STAT(String fault_bill_stat) {
        FAULT_BILL_STAT = fault_bill_stat;
    }

    public String getFAULT_BREAK() {
        return FAULT_BREAK;
    }

    public void setFAULT_BREAK(String fault_break) {
        FAULT_BREAK = fault_break;
    }

    public String getFAULT_CLEAN_FLAG() {
        return FAULT_CLEAN_FLAG;
    }

    public void setFAULT_CLEAN_FLAG(String fault_clean_flag) {
        FAULT_CLEAN_FLAG = fault_clean_flag;
    }

    public String getFAULT_NUM() {
        return FAULT_NUM;
    }

    public void setFAULT_NUM(String fault_num) {
        FAULT_NUM = fault_num;
    }

    public String getID() {
        return ID;
    }

    public void setID(String id) {
        ID = id;
    }

    public String getINIT_ALARM_LEVEL() {
        return INIT_ALARM_LEVEL;
    }

    public void setINIT_ALARM_LEVEL(String init_alarm_level) {
        INIT_ALARM_LEVEL = init_alarm_level;
    }

    public String getLAST_UPDATE_TIME() {
        return LAST_UPDATE_TIME;
    }

    public void setLAST_UPDATE_TIME(String last_update_time) {
        LAST_UPDATE_TIME = last_update_time;
    }

    public String getMASK_FLAG() {
        return MASK_FLAG;
    }

    public void setMASK_FLAG(String mask_flag) {
        MASK_FLAG = mask_flag;
    }

    public String getMOI_ID() {
        return MOI_ID;
    }

    public void setMOI_ID(String moi_id) {
        MOI_ID = moi_id;
    }

    public String getMOI_NAME() {
        return MOI_NAME;
    }

    public void setMOI_NAME(String moi_name) {
        MOI_NAME = moi_name;
    }

    public String getNE_ALARM_TIME() {
        return NE_ALARM_TIME;
    }

    public void setNE_ALARM_TIME(String ne_alarm_time) {
        NE_ALARM_TIME = ne_alarm_time;
    }

    public String getNE_CLEAR_TIME() {
        return NE_CLEAR_TIME;
    }

    public void setNE_CLEAR_TIME(String ne_clear_time) {
        NE_CLEAR_TIME = ne_clear_time;
    }

    public String getNE_EQ_ID() {
        return NE_EQ_ID;
    }

    public void setNE_EQ_ID(String ne_eq_id) {
        NE_EQ_ID = ne_eq_id;
    }

    public String getNE_EQ_NAME() {
        return NE_EQ_NAME;
    }

    public void setNE_EQ_NAME(String ne_eq_name) {
        NE_EQ_NAME = ne_eq_name;
    }

    public String getNOTICE_TYPE() {
        return NOTICE_TYPE;
    }

    public void setNOTICE_TYPE(String notice_type) {
        NOTICE_TYPE = notice_type;
    }

    public String getOBJ_TYPE() {
        return OBJ_TYPE;
    }

    public void setOBJ_TYPE(String obj_type) {
        OBJ_TYPE = obj_type;
    }

    public String getOBJECT_ID() {
        return OBJECT_ID;
    }

    public void setOBJECT_ID(String object_id) {
        OBJECT_ID = object_id;
    }

    public String getOBJECT_NAME() {
        return OBJECT_NAME;
    }

    public void setOBJECT_NAME(String object_name) {
        OBJECT_NAME = object_name;
    }

    public String getPROB_CAUSE() {
        return PROB_CAUSE;
    }

    public void setPROB_CAUSE(String prob_cause) {
        PROB_CAUSE = prob_cause;
    }

    public String getPROT_CIRCUIT_ID() {
        return PROT_CIRCUIT_ID;
    }

    public void setPROT_CIRCUIT_ID(String prot_circuit_id) {
        PROT_CIRCUIT_ID = prot_circuit_id;
    }

    public String getPROT_CIRCUIT_NAME() {
        return PROT_CIRCUIT_NAME;
    }

    public void setPROT_CIRCUIT_NAME(String prot_circuit_name) {
        PROT_CIRCUIT_NAME = prot_circuit_name;
    }

    public String getREGION_ID() {
        return REGION_ID;
    }

    public void setREGION_ID(String region_id) {
        REGION_ID = region_id;
    }

    public String getREGION_NAME() {
        return REGION_NAME;
    }

    public void setREGION_NAME(String region_name) {
        REGION_NAME = region_name;
    }

    public String getREMARK() {
        return REMARK;
    }

    public void setREMARK(String remark) {
        REMARK = remark;
    }

    public String getROOM_ID() {
        return ROOM_ID;
    }

    public void setROOM_ID(String room_id) {
        ROOM_ID = room_id;
    }

    public String getROOM_NAME() {
        return ROOM_NAME;
    }

    public void setROOM_NAME(String room_name) {
        ROOM_NAME = room_name;
    }

    public String getROOT_ANALYSE_TIME() {
        return ROOT_ANALYSE_TIME;
    }

    public void setROOT_ANALYSE_TIME(String root_analyse_time) {
        ROOT_ANALYSE_TIME = root_analyse_time;
    }

    public String getROOT_PARA() {
        return ROOT_PARA;
    }

    public void setROOT_PARA(String root_para) {
        ROOT_PARA = root_para;
    }

    public String getSUBMIT_COUNT() {
        return SUBMIT_COUNT;
    }

    public void setSUBMIT_COUNT(String submit_count) {
        SUBMIT_COUNT = submit_count;
    }

    public String getSYNC_FLAG() {
        return SYNC_FLAG;
    }

    public void setSYNC_FLAG(String sync_flag) {
        SYNC_FLAG = sync_flag;
    }

    public String getSYS_CLEAR_TIME() {
        return SYS_CLEAR_TIME;
    }

    public void setSYS_CLEAR_TIME(String sys_clear_time) {
        SYS_CLEAR_TIME = sys_clear_time;
    }

    public String getSYS_PROB_CAUSE() {
        return SYS_PROB_CAUSE;
    }

    public void setSYS_PROB_CAUSE(String sys_prob_cause) {
        SYS_PROB_CAUSE = sys_prob_cause;
    }

    public String getSYS_PROB_CAUSE_ID() {
        return SYS_PROB_CAUSE_ID;
    }

    public void setSYS_PROB_CAUSE_ID(String sys_prob_cause_id) {
        SYS_PROB_CAUSE_ID = sys_prob_cause_id;
    }

    public String getSYSTEM_ID() {
        return SYSTEM_ID;
    }

    public void setSYSTEM_ID(String system_id) {
        SYSTEM_ID = system_id;
    }

    public String getSYSTEM_NAME() {
        return SYSTEM_NAME;
    }

    public void setSYSTEM_NAME(String system_name) {
        SYSTEM_NAME = system_name;
    }

    public String getSYSTEM_TIME() {
        return SYSTEM_TIME;
    }

    public void setSYSTEM_TIME(String system_time) {
        SYSTEM_TIME = system_time;
    }

    public String getTIMESLOT() {
        return TIMESLOT;
    }

    public void setTIMESLOT(String timeslot) {
        TIMESLOT = timeslot;
    }

    public String getTN_DOMAIN_ID() {
        return TN_DOMAIN_ID;
    }

    public void setTN_DOMAIN_ID(String tn_domain_id) {
        TN_DOMAIN_ID = tn_domain_id;
    }

    public String getTYPE() {
        return TYPE;
    }

    /**
     * Changes which map later toString calls render; for example, setting "ModifyAlarm" switches
     * the output to the seven-entry modify map. The map getters only copy TYPE and do not branch
     * on it, so any of them can be called whatever TYPE holds.
     */
    public void setTYPE(String type) {
        TYPE = type;
    }

    public String getUP_END_CLIENT_ID() {
        return UP_END_CLIENT_ID;
    }

    public void setUP_END_CLIENT_ID(String up_end_client_id) {
        UP_END_CLIENT_ID = up_end_client_id;
    }

    public String getUP_ST_CLIENT_ID() {
        return UP_ST_CLIENT_ID;
    }

    public void setUP_ST_CLIENT_ID(String up_st_client_id) {
        UP_ST_CLIENT_ID = up_st_client_id;
    }

    public String getUPGRADE_RULE_ID() {
        return UPGRADE_RULE_ID;
    }

    public void setUPGRADE_RULE_ID(String upgrade_rule_id) {
        UPGRADE_RULE_ID = upgrade_rule_id;
    }

    public String getUPGRADE_TIME() {
        return UPGRADE_TIME;
    }

    public void setUPGRADE_TIME(String upgrade_time) {
        UPGRADE_TIME = upgrade_time;
    }

    public String getUSER_EMS_NAME() {
        return USER_EMS_NAME;
    }

    public void setUSER_EMS_NAME(String user_ems_name) {
        USER_EMS_NAME = user_ems_name;
    }

    public String getVD_ALARM_ID() {
        return VD_ALARM_ID;
    }

    public void setVD_ALARM_ID(String vd_alarm_id) {
        VD_ALARM_ID = vd_alarm_id;
    }

    public String getVD_EMS_NAME() {
        return VD_EMS_NAME;
    }

    public void setVD_EMS_NAME(String vd_ems_name) {
        VD_EMS_NAME = vd_ems_name;
    }

    public String getVD_NE_EQ_NAME() {
        return VD_NE_EQ_NAME;
    }

    public void setVD_NE_EQ_NAME(String vd_ne_eq_name) {
        VD_NE_EQ_NAME = vd_ne_eq_name;
    }

    public String getVD_OBJECT_NAME() {
        return VD_OBJECT_NAME;
    }

    public void setVD_OBJECT_NAME(String vd_object_name) {
        VD_OBJECT_NAME = vd_object_name;
    }

    public String getRETRYE() {
        return RETRYE;
    }

    /**
     * Stores the value without affecting any map.
     */
    public void setRETRYE(String retrye) {
        RETRYE = retrye;
    }

    /**
     * Builds a new raw HashMap keyed by field name. It holds every field except RETRYE,
     * CLEAR_TYPE, CLR_CONFIRMER_ID and CLEAR_AFTER_CONFIRM. Unset fields are stored as null
     * values, which HashMap accepts, so the key set is the same 98 keys whatever was set. Each
     * call returns a fresh map, and changes made to it do not reach the fields.
     */
    public Map getAddRemoteAlarmMap() {
        Map map = new HashMap();
        map.put("TYPE", TYPE);
        map.put("ID", ID);
        map.put("CALL_TYPE", CALL_TYPE);
        map.put("TN_DOMAIN_ID", TN_DOMAIN_ID);
        map.put("CIRCUIT_ID", CIRCUIT_ID);
        map.put("CIRCUIT_NAME", CIRCUIT_NAME);
        map.put("PROT_CIRCUIT_ID", PROT_CIRCUIT_ID);
        map.put("PROT_CIRCUIT_NAME", PROT_CIRCUIT_NAME);
        map.put("CIRCUIT_LEVEL", CIRCUIT_LEVEL);
        map.put("CIRCUIT_BANDWIDTH", CIRCUIT_BANDWIDTH);
        map.put("CLIENT_SN", CLIENT_SN);
        map.put("CLIENT_ID", CLIENT_ID);
        map.put("CLIENT_LEVEL", CLIENT_LEVEL);
        map.put("CLIENT_NAME", CLIENT_NAME);
        map.put("END_CLIENT_ID", END_CLIENT_ID);
        map.put("END_CLIENT_SN", END_CLIENT_SN);
        map.put("END_CLIENT_LEVEL", END_CLIENT_LEVEL);
        map.put("END_CLIENT_NAME", END_CLIENT_NAME);
        map.put("UP_ST_CLIENT_ID", UP_ST_CLIENT_ID);
        map.put("UP_END_CLIENT_ID", UP_END_CLIENT_ID);
        map.put("ASPECT_TYPE", ASPECT_TYPE);
        map.put("NOTICE_TYPE", NOTICE_TYPE);
        map.put("ALARM_TYPE", ALARM_TYPE);
        map.put("OBJ_TYPE", OBJ_TYPE);
        map.put("OBJECT_ID", OBJECT_ID);
        map.put("OBJECT_NAME", OBJECT_NAME);
        map.put("VD_OBJECT_NAME", VD_OBJECT_NAME);
        map.put("BANDWIDTH_ID", BANDWIDTH_ID);
        map.put("NE_EQ_ID", NE_EQ_ID);
        map.put("NE_EQ_NAME", NE_EQ_NAME);
        map.put("VD_NE_EQ_NAME", VD_NE_EQ_NAME);
        map.put("EMS_ID", EMS_ID);
        map.put("VD_EMS_NAME", VD_EMS_NAME);
        map.put("USER_EMS_NAME", USER_EMS_NAME);
        map.put("COLLECTOR_NAME", COLLECTOR_NAME);
        map.put("REGION_ID", REGION_ID);
        map.put("REGION_NAME", REGION_NAME);
        map.put("BUILDING_ID", BUILDING_ID);
        map.put("BUILDING_NAME", BUILDING_NAME);
        map.put("ROOM_ID", ROOM_ID);
        map.put("ROOM_NAME", ROOM_NAME);
        map.put("NE_ALARM_TIME", NE_ALARM_TIME);
        map.put("EMS_ALARM_TIME", EMS_ALARM_TIME);
        map.put("COLLECT_TIME", COLLECT_TIME);
        map.put("SYSTEM_TIME", SYSTEM_TIME);
        map.put("ALARM_LEVEL", ALARM_LEVEL);
        map.put("PROB_CAUSE", PROB_CAUSE);
        map.put("SYS_PROB_CAUSE_ID", SYS_PROB_CAUSE_ID);
        map.put("SYS_PROB_CAUSE", SYS_PROB_CAUSE);
        map.put("DETAIL_CAUSE", DETAIL_CAUSE);
        map.put("ADD_INFO", ADD_INFO);
        map.put("SYNC_FLAG", SYNC_FLAG);
        map.put("DATA_SRC", DATA_SRC);
        map.put("REMARK", REMARK);
        map.put("CONFIRM_FLAG", CONFIRM_FLAG);
        map.put("CONFIRMER", CONFIRMER);
        map.put("CONFIRM_TIME", CONFIRM_TIME);
        map.put("VD_ALARM_ID", VD_ALARM_ID);
        map.put("EVENT_ID", EVENT_ID);
        map.put("EXIST_SCHEME", EXIST_SCHEME);
        map.put("FAULT_BREAK", FAULT_BREAK);
        map.put("FAULT_NUM", FAULT_NUM);
        map.put("FAULT_BILL_CODE", FAULT_BILL_CODE);
        map.put("ALARM_COUNT", ALARM_COUNT);
        map.put("DEV_TYPE", DEV_TYPE);
        map.put("FAULT_BILL_STAT", FAULT_BILL_STAT);
        map.put("COMPRESS_COUNT", COMPRESS_COUNT);
        map.put("SUBMIT_COUNT", SUBMIT_COUNT);
        map.put("CONFIRM_RULE_ID", CONFIRM_RULE_ID);
        map.put("ROOT_PARA", ROOT_PARA);
        map.put("INIT_ALARM_LEVEL", INIT_ALARM_LEVEL);
        map.put("UPGRADE_RULE_ID", UPGRADE_RULE_ID);
        map.put("UPGRADE_TIME", UPGRADE_TIME);
        map.put("FAULT_CLEAN_FLAG", FAULT_CLEAN_FLAG);
        map.put("ROOT_ANALYSE_TIME", ROOT_ANALYSE_TIME);
        map.put("LAST_UPDATE_TIME", LAST_UPDATE_TIME);
        map.put("EXT_A", EXT_A);
        map.put("EXT_B", EXT_B);
        map.put("EXT_C", EXT_C);
        map.put("TIMESLOT", TIMESLOT);
        map.put("ASPECT_MANAGE_TYPE", ASPECT_MANAGE_TYPE);
        map.put("ASPECT_MANAGE_SUBTYPE", ASPECT_MANAGE_SUBTYPE);
        map.put("SYSTEM_ID", SYSTEM_ID);
        map.put("SYSTEM_NAME", SYSTEM_NAME);
        map.put("BACKBONE_ID", BACKBONE_ID);
        map.put("BACKBONE_NAME", BACKBONE_NAME);
        map.put("CONFIRMER_SN", CONFIRMER_SN);
        map.put("CONFIRM_CAUSE", CONFIRM_CAUSE);
        map.put("CLR_CONFIRMER", CLR_CONFIRMER);
        map.put("CLEAR_SN", CLEAR_SN);
        map.put("CLEAR_CAUSE", CLEAR_CAUSE);
        map.put("NE_CLEAR_TIME", NE_CLEAR_TIME);
        map.put("EMS_CLEAR_TIME", EMS_CLEAR_TIME);
        map.put("COLLECTOR_CLEAR_TIME", COLLECTOR_CLEAR_TIME);
        map.put("SYS_CLEAR_TIME", SYS_CLEAR_TIME);
        map.put("MASK_FLAG", MASK_FLAG);
        map.put("MOI_ID", MOI_ID);
        map.put("MOI_NAME", MOI_NAME);
        // Same key and value as the earlier CALL_TYPE put, so HashMap replaces that entry with an
        // identical value and the map still holds 98 keys.
        map.put("CALL_TYPE", CALL_TYPE);
        return map;
    }

    /**
     * Builds a new eleven-entry map: TYPE, ID, CLEAR_TYPE, CLR_CONFIRMER_ID, three clear times,
     * ALARM_TYPE, REMARK, CLEAR_AFTER_CONFIRM and CALL_TYPE. SYS_CLEAR_TIME, CLEAR_SN and
     * CLEAR_CAUSE are not included, so values set on them reach only the add map.
     */
    public Map getCleanAlarmMap() {
        Map map = new HashMap();
        map.put("TYPE", TYPE);
        map.put("ID", ID);
        map.put("CLEAR_TYPE", CLEAR_TYPE);
        map.put("CLR_CONFIRMER_ID", CLR_CONFIRMER_ID);
        map.put("NE_CLEAR_TIME", NE_CLEAR_TIME);
        map.put("EMS_CLEAR_TIME", EMS_CLEAR_TIME);
        map.put("COLLECTOR_CLEAR_TIME", COLLECTOR_CLEAR_TIME);
        map.put("ALARM_TYPE", ALARM_TYPE);
        map.put("REMARK", REMARK);
        map.put("CLEAR_AFTER_CONFIRM", CLEAR_AFTER_CONFIRM);
        map.put("CALL_TYPE", CALL_TYPE);
        return map;
    }

    /**
     * Builds a new seven-entry map with TYPE, ID, CALL_TYPE, PROB_CAUSE, COMPRESS_COUNT,
     * ALARM_LEVEL and ADD_INFO. Every other field is left out, even if it changed since the add
     * map was built.
     */
    public Map getModifyAlarmMap() {
        Map map = new HashMap();
        map.put("TYPE", TYPE);
        map.put("ID", ID);
        map.put("PROB_CAUSE", PROB_CAUSE);
        map.put("COMPRESS_COUNT", COMPRESS_COUNT);
        map.put("ALARM_LEVEL", ALARM_LEVEL);
        map.put("ADD_INFO", ADD_INFO);
        map.put("CALL_TYPE", CALL_TYPE);
        return map;
    }
    /*确认*/

    public Map getConfirmAlarmMap() {
        // Builds a new seven-entry map. Unlike the other three builders it puts no CALL_TYPE
        // entry, so the preset "1" is not part of a confirm map.
        Map map = new HashMap();
        map.put("TYPE", TYPE); /*请求类型*/
        map.put("ID", ID); /*原始告警ID*/
        map.put("CONFIRM_TIME", CONFIRM_TIME); /*确认时间*/
        map.put("CONFIRMER", CONFIRMER); /*确认人*/
        // The key CONFIRM_SN differs from the name CONFIRMER_SN used for the same field in the add
        // map.
        map.put("CONFIRM_SN", CONFIRMER_SN); /*确认人工号*/
        map.put("ADD_INFO", ADD_INFO); /*附加信息*/
        map.put("CONFIRM_CAUSE", CONFIRM_CAUSE); /*确认原因*/
        return map;
    }

    /**
     * Picks the map by calling equals on each constant with TYPE as the argument, so a null TYPE
     * causes no exception. For example, TYPE "DelAlarm" prints the eleven-entry clear map as
     * {key=value, ...} in HashMap iteration order, which is not fixed, while "delalarm" matches
     * nothing.
     */
    @Override
    public String toString() {
        if("AddRemoteAlarm".equals(TYPE)) {//新建
            return getAddRemoteAlarmMap().toString();
        } else if("DelAlarm".equals(TYPE)) {//清除
            return getCleanAlarmMap().toString();
        } else if("ConfirmAlarm".equals(TYPE)) {//确认
            return getConfirmAlarmMap().toString();
        } else if("ModifyAlarm".equals(TYPE)) {//更新
            return getModifyAlarmMap().toString();
        }
        // Reached when TYPE is null or matches none of the four names. Object.toString then gives
        // the class name, an @ and the hash code in hex, with no field values.
        return super.toString();
    }

    public String getCLEAR_TYPE() {
        return CLEAR_TYPE;
    }

    /**
     * Read only by getCleanAlarmMap.
     */
    public void setCLEAR_TYPE(String clear_type) {
        CLEAR_TYPE = clear_type;
    }

    public String getCLR_CONFIRMER_ID() {
        return CLR_CONFIRMER_ID;
    }

    /**
     * Read only by getCleanAlarmMap, so it is not sent with add, modify or confirm requests.
     */
    public void setCLR_CONFIRMER_ID(String clr_confirmer_id) {
        CLR_CONFIRMER_ID = clr_confirmer_id;
    }

    public String getCLEAR_AFTER_CONFIRM() {
        return CLEAR_AFTER_CONFIRM;
    }

    /**
     * Like CLEAR_TYPE, this value appears only in the clear map, and so in toString output only
     * when TYPE is DelAlarm.
     */
    public void setCLEAR_AFTER_CONFIRM(String clear_after_confirm) {
        CLEAR_AFTER_CONFIRM = clear_after_confirm;
    }
}
