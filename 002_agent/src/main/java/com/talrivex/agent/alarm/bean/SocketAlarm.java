/*
 * Holds one alarm record as flat string fields plus an open-ended map of extra attributes, and
 * turns it into one of four string-keyed maps: add, clear, modify or confirm. Callers fill the
 * fields through the setters and then ask for the map that matches the operation; toString picks
 * that map from the TYPE field. Every field lands in at least one of the four maps, and TYPE, ID,
 * TN_DOMAIN_ID, CALL_TYPE and RETRYE appear in all of them. The extra-attribute map is shared
 * state that the add and modify maps merge in last.
 */
package com.talrivex.agent.alarm.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Each field except three starts as an empty string, so a map built from an untouched instance
 * holds "" values, not nulls. Nulls appear only if a setter is given null, which HashMap accepts
 * as a value.
 */
public class SocketAlarm {
	
	private String TYPE = "";
	private String ID = "";//告警id
	private String USER_EMS_NAME = "";
	private String DEV_TYPE = "";//网元类型
	private String TN_DOMAIN_ID = "";
	private String NOTICE_TYPE = "";//告警类型
	private String ALARM_TYPE = "";//告警性质
	private String OBJ_TYPE = "";
	private String OBJ_ID = "";//告警网元
	private String NE_ALARM_TIME = "";//网元告警时间
	private String EMS_ALARM_TIME = "";//网管告警时间
	private String COLLECT_TIME = "";//采集服务器时间
	private String SYSTEM_TIME = "";//接口程序和程序时间
	private String ALARM_LEVEL = "";//告警级别
	private String PROB_CAUSE = "";//自定义具体告警信息
	private String EMS_PROB_CAUSE = "";//告警原始信息
	private String OBJ_NAME = "";//告警设备
	private String DETAIL_CAUSE = "";
	private String ADD_INFO = "";
	private String CONFIRM_TIME = "";
	private String CONFIRMER = "";
	private String CONFIRM_FLAG = "";
	
	private String COMPRESS_COUNT = "";//压缩次数
	private String DATA_SRC = "";//告警采集系统
	private String REMARK = "";
	
	private String EMS_ALARM_SN = "";//网管告警sn
	private String VD_ALARM_ID = ""; //虚拟设备sn或uuid
	private String COLLECTOR_NAME = "";
	private String TIMESLOT = "";
	private String ASPECT_MANAGE_TYPE = "";
	private String ASPECT_MANAGE_SUBTYPE = "";
	private String EXT_C = "";
	private String CIRCUIT_BANDWIDTH = "";
	private String MASK_FLAG = "";
	
	private String ALARM_UNIQUE = "";
	
	private String CONFIRM_SN = "";
	private String CONFIRM_CAUSE = "";
	private String CLEAR_TYPE = "";
	private String CLR_CONFIRMER_ID = "";
	private String NE_CLEAR_TIME = "";
	private String EMS_CLEAR_TIME = "";
	private String CLEAR_AFTER_CONFIRM = "";
	private String COLLECTOR_CLEAR_TIME = "";
	
	/**
	 * Defaults to "1" rather than empty, so all four maps carry "1" for CALL_TYPE unless a caller
	 * overrides it.
	 */
	private String CALL_TYPE = "1";
	private String ADD_TEXT = "";
	private String REPAIR_ACTIONS = "";
	private String EMS_DETAIL_CAUSE = "";//网管原始详细信息
	/**
	 * Starts at "0" and is copied into all four maps, so an untouched record reports "0" here.
	 */
	private String RETRYE = "0";
	/**
	 * Starts at "0" and, unlike ALARM_LEVEL, is only copied into the add map.
	 */
	private String INIT_ALARM_LEVEL = "0";
	private String RULE_ID = "";
	private String VOLTAGE_VALUE = "";
	
	/**
	 * Entries here are copied into the add and modify maps after the fixed fields, so they can add
	 * keys or overwrite fixed ones; the clear and confirm maps ignore them.
	 */
	private Map<String,String> customAttValMap = new HashMap<String,String>();
	
	/**
	 * Builds a new map on each call with 47 fixed keys, every field except CONFIRM_SN,
	 * CONFIRM_CAUSE, CLR_CONFIRMER_ID and CLEAR_AFTER_CONFIRM, then merges in the custom
	 * attributes. The key strings are literals, so renaming a field leaves its key unchanged.
	 */
	public Map  getAddAlarmMap(){
		
		Map <String,String> map = new HashMap<String,String>();
		map.put("TYPE", TYPE);
		map.put("ID", ID);
		map.put("USER_EMS_NAME", USER_EMS_NAME);
		map.put("DEV_TYPE", DEV_TYPE);
		map.put("TN_DOMAIN_ID", TN_DOMAIN_ID);
		map.put("NOTICE_TYPE", NOTICE_TYPE);
		map.put("ALARM_TYPE", ALARM_TYPE);
		map.put("OBJ_TYPE", OBJ_TYPE);
		map.put("OBJ_ID", OBJ_ID);
		map.put("NE_ALARM_TIME", NE_ALARM_TIME);
		map.put("EMS_ALARM_TIME", EMS_ALARM_TIME);
		map.put("COLLECT_TIME", COLLECT_TIME);
		map.put("SYSTEM_TIME", SYSTEM_TIME);
		
		map.put("ALARM_LEVEL", ALARM_LEVEL);

		map.put("PROB_CAUSE", PROB_CAUSE);
		
		map.put("EMS_PROB_CAUSE", EMS_PROB_CAUSE);
		map.put("OBJ_NAME", OBJ_NAME);
		map.put("DETAIL_CAUSE", DETAIL_CAUSE);
		map.put("ADD_INFO", ADD_INFO);
		map.put("CONFIRMER", CONFIRMER);
		map.put("CONFIRM_TIME", CONFIRM_TIME);
		map.put("CONFIRM_FLAG", CONFIRM_FLAG);
		map.put("COMPRESS_COUNT", COMPRESS_COUNT);
		
		map.put("DATA_SRC", DATA_SRC);
		map.put("REMARK", REMARK);
		
		map.put("EMS_ALARM_SN", EMS_ALARM_SN);
		map.put("VD_ALARM_ID", VD_ALARM_ID);
		map.put("COLLECTOR_NAME", COLLECTOR_NAME);
		map.put("TIMESLOT", TIMESLOT);
		map.put("ASPECT_MANAGE_TYPE", ASPECT_MANAGE_TYPE);
		map.put("ASPECT_MANAGE_SUBTYPE", ASPECT_MANAGE_SUBTYPE);
		map.put("EXT_C", EXT_C);
		map.put("CIRCUIT_BANDWIDTH", CIRCUIT_BANDWIDTH);
		
		map.put("MASK_FLAG", MASK_FLAG);
		map.put("ALARM_UNIQUE", ALARM_UNIQUE);
		
		map.put("CALL_TYPE", CALL_TYPE);
		map.put("ADD_TEXT", ADD_TEXT);
		map.put("REPAIR_ACTIONS", REPAIR_ACTIONS);
		map.put("RETRYE", RETRYE);
		map.put("INIT_ALARM_LEVEL", INIT_ALARM_LEVEL);
		map.put("EMS_DETAIL_CAUSE", EMS_DETAIL_CAUSE);
		map.put("RULE_ID", RULE_ID);
		map.put("VOLTAGE_VALUE", VOLTAGE_VALUE);
		map.put("CLEAR_TYPE", CLEAR_TYPE);
		map.put("COLLECTOR_CLEAR_TIME", COLLECTOR_CLEAR_TIME);
		map.put("NE_CLEAR_TIME", NE_CLEAR_TIME);
		map.put("EMS_CLEAR_TIME", EMS_CLEAR_TIME);
		
		// Runs after the fixed puts so custom values win on a key clash: with ALARM_LEVEL set to
		// "2" and a custom entry ALARM_LEVEL to "3", the map holds "3". If the custom map was
		// replaced with null, keySet throws NullPointerException here.
		Set<String> keys = customAttValMap.keySet();
		for(String key :keys){
			map.put(key,customAttValMap.get(key));
		}
		return map;
	}
	
	/**
	 * Returns 14 keys, the only map carrying CLR_CONFIRMER_ID and CLEAR_AFTER_CONFIRM, and no
	 * custom attributes. toString uses it when TYPE is "DelAlarm".
	 */
	public Map getCleanAlarmMap() {
		Map <String,String> map = new HashMap<String,String>();
		map.put("TYPE", TYPE);
		map.put("ID", ID);
		map.put("TN_DOMAIN_ID", TN_DOMAIN_ID);
		map.put("CLEAR_TYPE", CLEAR_TYPE);
		map.put("CLR_CONFIRMER_ID", CLR_CONFIRMER_ID);
		map.put("NE_CLEAR_TIME", NE_CLEAR_TIME);
		map.put("EMS_CLEAR_TIME", EMS_CLEAR_TIME);
		map.put("COLLECTOR_CLEAR_TIME", COLLECTOR_CLEAR_TIME);
		map.put("COLLECT_TIME", COLLECT_TIME);
		map.put("ALARM_TYPE", ALARM_TYPE);
		map.put("REMARK", REMARK);
		map.put("CLEAR_AFTER_CONFIRM", CLEAR_AFTER_CONFIRM);
		map.put("CALL_TYPE", CALL_TYPE);
		map.put("RETRYE", RETRYE);
		return map;
	}
	
	/**
	 * Returns the 10 keys of the modify operation, among them PROB_CAUSE, ALARM_LEVEL,
	 * COMPRESS_COUNT and ADD_TEXT, followed by the custom attributes.
	 */
	public Map getModifyAlarmMap() {
		Map <String,String> map = new HashMap<String,String>();
		map.put("TYPE", TYPE);
		map.put("ID", ID);
		map.put("TN_DOMAIN_ID", TN_DOMAIN_ID);
		map.put("PROB_CAUSE",PROB_CAUSE );
		map.put("COMPRESS_COUNT", COMPRESS_COUNT);
		map.put("ALARM_LEVEL",ALARM_LEVEL );
		map.put("ADD_INFO", ADD_INFO);
		map.put("CALL_TYPE", CALL_TYPE);
		map.put("RETRYE", RETRYE);
		map.put("ADD_TEXT", ADD_TEXT);
		// Same merge as the add map: custom entries are put last and so replace any fixed key they
		// share, for example a custom ADD_INFO.
		Set<String> keys = customAttValMap.keySet();
		for(String key :keys){
			map.put(key,customAttValMap.get(key));
		}
		return map;
	}
	
	/**
	 * Returns 9 keys and is the only map that includes CONFIRM_SN and CONFIRM_CAUSE; custom
	 * attributes are left out.
	 */
	public Map getConfirmAlarmMap() {
		Map <String,String> map = new HashMap<String,String>();
		map.put("TYPE", TYPE);
		map.put("ID", ID);
		map.put("TN_DOMAIN_ID", TN_DOMAIN_ID);
		map.put("CONFIRM_TIME",CONFIRM_TIME );
		map.put("CONFIRMER", CONFIRMER);
		map.put("CONFIRM_SN",CONFIRM_SN );
		map.put("CONFIRM_CAUSE", CONFIRM_CAUSE);
		map.put("CALL_TYPE", CALL_TYPE);
		map.put("RETRYE", RETRYE);
		return map;
	}
	
	@Override
	public String toString() {
		// The constant goes first in each equals call, so a null TYPE falls through to
		// Object.toString rather than throwing. The match is exact and case-sensitive, so
		// "addalarm" also falls through. Each branch builds a fresh HashMap, so key order in the
		// text is not fixed.
		if("AddAlarm".equals(TYPE)){
			return getAddAlarmMap().toString();
		}else if("DelAlarm".equals(TYPE)){
			return getCleanAlarmMap().toString();
		}else if("ConfirmAlarm".equals(TYPE)){
			return getConfirmAlarmMap().toString();
		}else if("ModifyAlarm".equals(TYPE)){
			return getModifyAlarmMap().toString();
		}
		else
			return super.toString();
	}
	
	/**
	 * Returns the live map, not a copy, so a caller who changes it changes what later add and
	 * modify maps contain.
	 */
	public Map<String, String> getCustomAttValMap() {
		return customAttValMap;
	}

	/**
	 * Replaces the map reference outright; passing null makes addCustomAttVal and the add and
	 * modify builders throw NullPointerException.
	 */
	public void setCustomAttValMap(Map<String, String> customAttValMap) {
		this.customAttValMap = customAttValMap;
	}

	/**
	 * Putting an existing key again replaces its earlier value, so only the last value for a key
	 * is sent.
	 */
	public void addCustomAttVal(String key,String val){
		this.customAttValMap.put(key, val);
	}
	/**
	 * The getters and setters below read and write single fields and check nothing; a value only
	 * reaches output through whichever of the four maps names its field.
	 */
	public String getADD_INFO() {
		return ADD_INFO;
	}

	public void setADD_INFO(String add_info) {
		ADD_INFO = add_info;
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

	public String getALARM_UNIQUE() {
		return ALARM_UNIQUE;
	}

	public void setALARM_UNIQUE(String alarm_unique) {
		ALARM_UNIQUE = alarm_unique;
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

	public String getCIRCUIT_BANDWIDTH() {
		return CIRCUIT_BANDWIDTH;
	}

	public void setCIRCUIT_BANDWIDTH(String circuit_bandwidth) {
		CIRCUIT_BANDWIDTH = circuit_bandwidth;
	}

	/**
	 * CLEAR_AFTER_CONFIRM, like CLR_CONFIRMER_ID, is emitted only by the clear map.
	 */
	public String getCLEAR_AFTER_CONFIRM() {
		return CLEAR_AFTER_CONFIRM;
	}

	public void setCLEAR_AFTER_CONFIRM(String clear_after_confirm) {
		CLEAR_AFTER_CONFIRM = clear_after_confirm;
	}

	public String getCLEAR_TYPE() {
		return CLEAR_TYPE;
	}

	public void setCLEAR_TYPE(String clear_type) {
		CLEAR_TYPE = clear_type;
	}

	public String getCLR_CONFIRMER_ID() {
		return CLR_CONFIRMER_ID;
	}

	public void setCLR_CONFIRMER_ID(String clr_confirmer_id) {
		CLR_CONFIRMER_ID = clr_confirmer_id;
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

	public String getCOMPRESS_COUNT() {
		return COMPRESS_COUNT;
	}

	public void setCOMPRESS_COUNT(String compress_count) {
		COMPRESS_COUNT = compress_count;
	}

	/**
	 * CONFIRM_CAUSE and CONFIRM_SN are emitted only by the confirm map, so setting them does not
	 * change the add or modify maps.
	 */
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

	public String getCONFIRM_SN() {
		return CONFIRM_SN;
	}

	public void setCONFIRM_SN(String confirm_sn) {
		CONFIRM_SN = confirm_sn;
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

	public String getEMS_ALARM_SN() {
		return EMS_ALARM_SN;
	}

	public void setEMS_ALARM_SN(String ems_alarm_sn) {
		EMS_ALARM_SN = ems_alarm_sn;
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

	public String getEMS_PROB_CAUSE() {
		return EMS_PROB_CAUSE;
	}

	public void setEMS_PROB_CAUSE(String ems_prob_cause) {
		EMS_PROB_CAUSE = ems_prob_cause;
	}

	public String getEXT_C() {
		return EXT_C;
	}

	public void setEXT_C(String ext_c) {
		EXT_C = ext_c;
	}

	public String getMASK_FLAG() {
		return MASK_FLAG;
	}

	public void setMASK_FLAG(String mask_flag) {
		MASK_FLAG = mask_flag;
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

	public String getNOTICE_TYPE() {
		return NOTICE_TYPE;
	}

	public void setNOTICE_TYPE(String notice_type) {
		NOTICE_TYPE = notice_type;
	}

	public String getOBJ_ID() {
		return OBJ_ID;
	}

	public void setOBJ_ID(String obj_id) {
		OBJ_ID = obj_id;
	}

	public String getOBJ_TYPE() {
		return OBJ_TYPE;
	}

	public void setOBJ_TYPE(String obj_type) {
		OBJ_TYPE = obj_type;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}

	public String getPROB_CAUSE() {
		return PROB_CAUSE;
	}

	public void setPROB_CAUSE(String prob_cause) {
		PROB_CAUSE = prob_cause;
	}

	public String getREMARK() {
		return REMARK;
	}

	public void setREMARK(String remark) {
		REMARK = remark;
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
	 * Besides its own key in every map, this value decides which map toString prints: "AddAlarm",
	 * "DelAlarm", "ConfirmAlarm" or "ModifyAlarm".
	 */
	public void setTYPE(String type) {
		TYPE = type;
	}

	public String getUSER_EMS_NAME() {
		return USER_EMS_NAME;
	}

	public void setUSER_EMS_NAME(String user_ems_name) {
		USER_EMS_NAME = user_ems_name;
	}

	public String getCALL_TYPE() {
		return CALL_TYPE;
	}

	public void setCALL_TYPE(String call_type) {
		CALL_TYPE = call_type;
	}

	/**
	 * ADD_TEXT goes into both the add and the modify maps.
	 */
	public String getADD_TEXT() {
		return ADD_TEXT;
	}

	public void setADD_TEXT(String add_text) {
		ADD_TEXT = add_text;
	}

	public String getREPAIR_ACTIONS() {
		return REPAIR_ACTIONS;
	}

	public void setREPAIR_ACTIONS(String repair_actions) {
		REPAIR_ACTIONS = repair_actions;
	}

	public String getOBJ_NAME() {
		return OBJ_NAME;
	}

	public void setOBJ_NAME(String obj_name) {
		OBJ_NAME = obj_name;
	}

	public String getRETRYE() {
		return RETRYE;
	}

	/**
	 * The parameter is named retype but sets RETRYE, which every map carries.
	 */
	public void setRETRYE(String retype) {
		RETRYE = retype;
	}

	public String getINIT_ALARM_LEVEL() {
		return INIT_ALARM_LEVEL;
	}

	public void setINIT_ALARM_LEVEL(String init_alarm_level) {
		INIT_ALARM_LEVEL = init_alarm_level;
	}

	/**
	 * EMS_DETAIL_CAUSE, RULE_ID, VOLTAGE_VALUE and VD_ALARM_ID below are emitted only by the add
	 * map.
	 */
	public String getEMS_DETAIL_CAUSE() {
		return EMS_DETAIL_CAUSE;
	}

	public void setEMS_DETAIL_CAUSE(String ems_detail_cause) {
		EMS_DETAIL_CAUSE = ems_detail_cause;
	}
	public String getRULE_ID() {
		return RULE_ID;
	}
	public void setRULE_ID(String rule_id) {
		RULE_ID = rule_id;
	}

	public String getVOLTAGE_VALUE() {
		return VOLTAGE_VALUE;
	}

	public void setVOLTAGE_VALUE(String voltage_value) {
		VOLTAGE_VALUE = voltage_value;
	}

	public String getVD_ALARM_ID() {
		return VD_ALARM_ID;
	}

	public void setVD_ALARM_ID(String vd_alarm_id) {
		VD_ALARM_ID = vd_alarm_id;
	}
	
	
}
