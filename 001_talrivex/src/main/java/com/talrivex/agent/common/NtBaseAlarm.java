/*
 * Turns one alarm row from a JDBC result set into an object that can be published as a CORBA
 * Notification Service structured event. The ResultSet constructor copies each column into a
 * field. Along the way it cuts the text after the first dot from most id columns, renders
 * timestamps through a per-instance yyyy-MM-dd HH:mm:ss formatter, and tolerates five columns that
 * a query may leave out. toStruct reads those fields back in a fixed order into 89 named
 * properties, re-encoding most text as GB2312 bytes carried in Latin-1 strings, and returns null
 * instead of throwing when anything fails. toString gives the same data as semicolon-separated
 * name:value text.
 */
package com.talrivex.agent.common;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.omg.CORBA.ORB;
import org.omg.CosNotification.EventHeader;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.FixedEventHeader;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;

/**
 * Fields are plain mutable state, filled by the ResultSet constructor or by the few setters and
 * read by toStruct and toString. Nothing is validated except the ALARM_ID check at the start of
 * toStruct's property list.
 */
public class NtBaseAlarm {

	/** 主键 */
	private String ALARM_ID;
	/** 传输域标识 */
	private String TN_DOMAIN_ID;
	/** 电路标识 */
	private String CIRCUIT_ID;
	/** 电路名称 */
	private String CIRCUIT_NAME;
	/** 被保护电路标识 */
	private String PROT_CIRCUIT_ID;
	/** 被保护电路名称 */
	private String PROT_CIRCUIT_NAME;
	/** 电路级别 */
	private short CIRCUIT_LEVEL;
	/** 电路带宽 */
	private int CIRCUIT_BANDWIDTH;
	/** 客户业务流水号 */
	private String CLIENT_SN;
	/** 客户标识 */
	private String CLIENT_ID;
	/** 客户级别 */
	private short CLIENT_LEVEL;
	/** 客户名称 */
	private String CLIENT_NAME;

	/** 对端客户标识 */
	private String END_CLIENT_ID;
	/** 对端客户编号 */
	private String END_CLIENT_SN;

	/** 对端客户级别 */
	private short END_CLIENT_LEVEL;

	/** 对端客户名称 */
	private String END_CLIENT_NAME;
	/** 上级起始客户标识 */
	private String UP_ST_CLIENT_ID;
	/** 上级对端客户标识 */
	private String UP_END_CLIENT_ID;
	/** 护电类别 */
	private short ASPECT_TYPE;
	/** 告警类别 */
	private short NOTICE_TYPE;
	/** 告警种类 */
	private short ALARM_TYPE;

	/** 告警对象类型 */
	private short OBJ_TYPE;
	/** 告警对象ID */
	private String OBJECT_ID;
	/** 告警对象名称 */
	private String OBJECT_NAME;
	/** 对象全称 */
	private String VD_OBJECT_NAME;
	/** 告警对象带宽 */
	private int BANDWIDTH_ID;
	/** 产生告警的设备标识 */
	private String NE_EQ_ID;
	/** 设备名称 */
	private String NE_EQ_NAME;
	/** 设备全称 */
	private String VD_NE_EQ_NAME;
	/** EMS标识 */
	private String EMS_ID;
	/** EMS名称 */
	private String VD_EMS_NAME;
	/** 用户EMS名称 */
	private String USER_EMS_NAME;
	/** 性能采集器名称 */
	private String COLLECTOR_NAME;

	/** 区段标识 */
	private String REGION_ID;
	/** 区段名称 */
	private String REGION_NAME;
	/** 局站标识 */
	private String BUILDING_ID;
	/** 局站名称 */
	private String BUILDING_NAME;

	/** 房间标识 */
	private String ROOM_ID;
	/** 房间名称 */
	private String ROOM_NAME;

	/** 网管告警时间 */
	private String NE_ALARM_TIME;
	/** EMS告警时间 */
	private String EMS_ALARM_TIME;
	/** EMS收集时间 */
	private String COLLECT_TIME;

	/** 系统时间 */
	private String SYSTEM_TIME;
	/** 告警级别 */
	private short ALARM_LEVEL;
	/** 网管规范告警原因 */
	private String PROB_CAUSE;
	/** 系统告警原因标识 */
	private int SYS_PROB_CAUSE_ID;
	/** 系统告警原因 */
	private String SYS_PROB_CAUSE;

	/** 详细告警原因 */
	private String DETAIL_CAUSE;

	/** 额外信息 */
	private String ADD_INFO;

	/** 用于表识系统是否已经同步成功 */
	private int SYNC_FLAG;

	/** 告警数据源 */
	private int DATA_SRC;

	/** 备注 */
	private String REMARK;
	/** 是否确认 */
	private short COMFIRM_FLAG;
	/** 确认人 */
	private String COMFIRMER;
	/** 确认时间 */
	private String COMFIRM_TIME;
	/** 告警全称 */
	private String VD_ALARM_ID;
	/** 事件标识 */
	private String EVENT_ID;
	/** 是否有应急方案 */
	private short EXIST_SCHEME;
	/** 故障业务描述 */
	private String FAULT_BREAK;

	private int FAULT_NUM; // 故障性能数
	private String FAULT_BILL_CODE; // 故障单号
	private String PC_ID; // 性能采集器标志
	private int ALARM_COUNT; // 告警累计次数
	private int DEV_TYPE; // 设备类型
	private short FAULT_BILL_STAT; // 故障单状态
	private int COMPRESS_COUNT; // 故障单的告警压缩数
	private int SUBMIT_COUNT; // 告警已生成工单个数
	private String CONFIRM_RULE_ID; // 确认规则标识
	private short ROOT_PARA; // 告警参数属性
	private int INIT_ALARM_LEVEL; // 初始告警级别
	private String UPGRADE_RULE_ID; // 告警升级规则标识
	private String UPGRADE_TIME; // 上次告警升级时间
	private short FAULT_CLEAN_FLAG; // 故障清除标识
	private String ROOT_ANALYSE_TIME; // 故障根源分析时间
	private String LAST_UPDATE_TIME; // 记录最近一次更新的时间
	private String EXT_A; // 扩展字段A
	private String EXT_B; // 扩展字段B
	private String EXT_C; // 扩展字段C
	private String TIMESLOT; // 时隙

	/**
	 * Read with getShort and sent as a CORBA short under the same name; a NULL column gives 0.
	 */
	private short ASPECT_MANAGE_TYPE;
	private short ASPECT_MANAGE_SUBTYPE;

	/**
	 * Optional column: set to 0 when the result set has no such column, and sent as a CORBA
	 * unsigned long.
	 */
	private int CIRCUIT_ALARM_LEVEL; // 电路告警级别
	private int CLIENT_ALARM_LEVEL; // 客户告警级别
	/**
	 * Optional column, null when absent. toString prints it, but toStruct carries it in none of
	 * its properties.
	 */
	private String Long_ServiceNo; // 业务流水号

	/**
	 * Optional column: an empty string when the column is absent, so it is null only when the
	 * stored value itself is NULL.
	 */
	private String MOI_ID;

	private String MOI_NAME;

	/**
	 * The four clear times are formatted like the alarm times. Their columns are read without a
	 * try, so a result set lacking them makes the constructor throw.
	 */
	private String NE_CLEAR_TIME;
	private String EMS_CLEAR_TIME;
	private String COLLECTOR_CLEAR_TIME;
	private String SYS_CLEAR_TIME;

	/**
	 * Leaves every reference field null and every number 0. toStruct on such an instance returns
	 * null unless setALARM_ID has first stored a non-empty id.
	 */
	public NtBaseAlarm() {
	}

	/**
	 * Reads only the row the cursor is on, so the caller must have positioned it with next()
	 * first. Apart from the five optional columns, every label read here must exist; a missing one
	 * raises SQLException out of the constructor and no object is made. Steps run in field order,
	 * so the first failing read stops the rest.
	 */
	public NtBaseAlarm(ResultSet rs) throws Exception {

		// For a value such as 4501.0, the text from the first dot onward is removed, leaving 4501.
		this.ALARM_ID = rs.getString("ALARM_ID");
		// indexOf > 0 skips a dot at position 0, so .5 stays .5, while 1.2.3 becomes 1. The same
		// cut is repeated below for most id columns, but not for names, the SN columns, OBJECT_ID,
		// NE_EQ_ID, VD_ALARM_ID or MOI_ID.
		if(null!=ALARM_ID&&ALARM_ID.indexOf(".")>0){
			ALARM_ID=ALARM_ID.substring(0,ALARM_ID.indexOf(".")); 
		}
		this.TN_DOMAIN_ID = rs.getString("TN_DOMAIN_ID");
		if(null!=TN_DOMAIN_ID&&TN_DOMAIN_ID.indexOf(".")>0){
			TN_DOMAIN_ID=TN_DOMAIN_ID.substring(0,TN_DOMAIN_ID.indexOf(".")); 
		}
		this.CIRCUIT_ID = rs.getString("CIRCUIT_ID");
		if(null!=CIRCUIT_ID&&CIRCUIT_ID.indexOf(".")>0){
			CIRCUIT_ID =CIRCUIT_ID.substring(0,CIRCUIT_ID.indexOf(".")); 
		}
		// Name columns are kept whole even when they contain dots; only the id-like columns get
		// the cut.
		this.CIRCUIT_NAME = rs.getString("CIRCUIT_NAME");
		this.PROT_CIRCUIT_ID = rs.getString("PROT_CIRCUIT_ID");
		if(null!=PROT_CIRCUIT_ID&&PROT_CIRCUIT_ID.indexOf(".")>0){
			PROT_CIRCUIT_ID =PROT_CIRCUIT_ID.substring(0,PROT_CIRCUIT_ID.indexOf(".")); 
		}
	    this.PROT_CIRCUIT_NAME = rs.getString("PROT_CIRCUIT_NAME");
		// getShort returns 0 for a NULL column, so a missing circuit level reads as level 0.
		this.CIRCUIT_LEVEL = rs.getShort("CIRCUIT_LEVEL");
		this.CIRCUIT_BANDWIDTH = rs.getInt("CIRCUIT_BANDWIDTH");
		this.CLIENT_SN = rs.getString("CLIENT_SN");
		this.CLIENT_ID = rs.getString("CLIENT_ID");
		if(null!=CLIENT_ID&&CLIENT_ID.indexOf(".")>0){
			CLIENT_ID =CLIENT_ID.substring(0,CLIENT_ID.indexOf(".")); 
		}
		this.CLIENT_LEVEL = rs.getShort("CLIENT_LEVEL");
		this.CLIENT_NAME = rs.getString("CLIENT_NAME");
		this.END_CLIENT_ID = rs.getString("END_CLIENT_ID");
		if(null!=END_CLIENT_ID&&END_CLIENT_ID.indexOf(".")>0){
			END_CLIENT_ID =END_CLIENT_ID.substring(0,END_CLIENT_ID.indexOf(".")); 
		}
		this.END_CLIENT_SN = rs.getString("END_CLIENT_SN");
		this.END_CLIENT_LEVEL = rs.getShort("END_CLIENT_LEVEL");
		this.END_CLIENT_NAME = rs.getString("END_CLIENT_NAME");
		this.UP_ST_CLIENT_ID = rs.getString("UP_ST_CLIENT_ID");
		if(null!=UP_ST_CLIENT_ID&&UP_ST_CLIENT_ID.indexOf(".")>0){
			UP_ST_CLIENT_ID =UP_ST_CLIENT_ID.substring(0,UP_ST_CLIENT_ID.indexOf(".")); 
		}
		this.UP_END_CLIENT_ID = rs.getString("UP_END_CLIENT_ID");
		if(null!=UP_END_CLIENT_ID&&UP_END_CLIENT_ID.indexOf(".")>0){
			UP_END_CLIENT_ID =UP_END_CLIENT_ID.substring(0,UP_END_CLIENT_ID.indexOf(".")); 
		}
		this.ASPECT_TYPE = rs.getShort("ASPECT_TYPE");
		this.NOTICE_TYPE = rs.getShort("NOTICE_TYPE");
		this.ALARM_TYPE = rs.getShort("ALARM_TYPE");
		this.OBJ_TYPE = rs.getShort("OBJ_TYPE");
		// OBJECT_ID is not cut at a dot, and neither is NE_EQ_ID a few steps below, so 12.0 stays
		// 12.0 in both.
		this.OBJECT_ID = rs.getString("OBJECT_ID");
		this.OBJECT_NAME = rs.getString("OBJECT_NAME");
		this.VD_OBJECT_NAME = rs.getString("VD_OBJECT_NAME");
		this.BANDWIDTH_ID = rs.getInt("BANDWIDTH_ID");
		this.NE_EQ_ID = rs.getString("NE_EQ_ID");
		this.NE_EQ_NAME = rs.getString("NE_EQ_NAME");
		this.VD_NE_EQ_NAME = rs.getString("VD_NE_EQ_NAME");
		this.EMS_ID = rs.getString("EMS_ID");
		if(null!=EMS_ID&&EMS_ID.indexOf(".")>0){
			EMS_ID =EMS_ID.substring(0,EMS_ID.indexOf(".")); 
		}
		this.VD_EMS_NAME = rs.getString("VD_EMS_NAME");
		this.USER_EMS_NAME = rs.getString("USER_EMS_NAME");
		this.COLLECTOR_NAME = rs.getString("COLLECTOR_NAME");
		this.REGION_ID = rs.getString("REGION_ID");
		if(null!=REGION_ID&&REGION_ID.indexOf(".")>0){
			REGION_ID =REGION_ID.substring(0,REGION_ID.indexOf(".")); 
		}
		this.REGION_NAME = rs.getString("REGION_NAME");
		this.BUILDING_ID = rs.getString("BUILDING_ID");
		if(null!=BUILDING_ID&&BUILDING_ID.indexOf(".")>0){
			BUILDING_ID =BUILDING_ID.substring(0,BUILDING_ID.indexOf(".")); 
		}
		this.BUILDING_NAME = rs.getString("BUILDING_NAME");
		this.ROOM_ID = rs.getString("ROOM_ID");
		if(null!=ROOM_ID&&ROOM_ID.indexOf(".")>0){
			ROOM_ID =ROOM_ID.substring(0,ROOM_ID.indexOf(".")); 
		}
		this.ROOM_NAME = rs.getString("ROOM_NAME");
		// The timestamp is fetched twice: once to test for NULL and once to format. sdf is already
		// set here because instance field initializers run before the constructor body, even
		// though sdf is declared further down the class.
		if (rs.getTimestamp("NE_ALARM_TIME") != null) {
			this.NE_ALARM_TIME = sdf.format(rs.getTimestamp("NE_ALARM_TIME"));
		} else {
			// NULL becomes an empty string rather than null. As a result, toStruct's null branch
			// for time fields is reached only on instances from the no-argument constructor.
			this.NE_ALARM_TIME = "";
		}
		if (rs.getTimestamp("EMS_ALARM_TIME") != null) {
			this.EMS_ALARM_TIME = sdf
					.format(rs.getTimestamp("EMS_ALARM_TIME"));
		} else {
			this.EMS_ALARM_TIME = "";
		}
		if (rs.getTimestamp("COLLECT_TIME") != null) {
			this.COLLECT_TIME = sdf.format(rs.getTimestamp("COLLECT_TIME"));
		} else {
			this.COLLECT_TIME = "";
		}
		if (rs.getTimestamp("SYSTEM_TIME") != null) {
			this.SYSTEM_TIME = sdf.format(rs.getTimestamp("SYSTEM_TIME"));
		} else {
			this.SYSTEM_TIME = "";

		}
		this.ALARM_LEVEL = rs.getShort("ALARM_LEVEL");
		this.PROB_CAUSE = rs.getString("PROB_CAUSE");
		this.SYS_PROB_CAUSE_ID = rs.getInt("SYS_PROB_CAUSE_ID");
		this.SYS_PROB_CAUSE = rs.getString("SYS_PROB_CAUSE");
		this.DETAIL_CAUSE = rs.getString("DETAIL_CAUSE");
		this.ADD_INFO = rs.getString("ADD_INFO");
		// SYNC_FLAG and DATA_SRC are plain ints and travel as 32-bit CORBA longs at property
		// indices 49 and 50.
		this.SYNC_FLAG = rs.getInt("SYNC_FLAG");
		this.DATA_SRC = rs.getInt("DATA_SRC");
		this.REMARK = rs.getString("REMARK");
		this.COMFIRM_FLAG = rs.getShort("COMFIRM_FLAG");
		this.COMFIRMER = rs.getString("COMFIRMER");
		// COMFIRMER gets the same first-dot cut as the id columns, so a value such as a.b is
		// shortened to a.
		if(null!=COMFIRMER&&COMFIRMER.indexOf(".")>0){
			COMFIRMER =COMFIRMER.substring(0,COMFIRMER.indexOf(".")); 
		}
		if (rs.getTimestamp("COMFIRM_TIME") != null) {
			this.COMFIRM_TIME = sdf.format(rs.getTimestamp("COMFIRM_TIME"));
		} else {
			this.COMFIRM_TIME = "";
		}
		// VD_ALARM_ID is kept whole, while EVENT_ID just after it is cut at its first dot.
		this.VD_ALARM_ID = rs.getString("VD_ALARM_ID");
		this.EVENT_ID = rs.getString("EVENT_ID");
		if(null!=EVENT_ID&&EVENT_ID.indexOf(".")>0){
			EVENT_ID =EVENT_ID.substring(0,EVENT_ID.indexOf(".")); 
		}
		this.EXIST_SCHEME = rs.getShort("EXIST_SCHEME");
		this.FAULT_BREAK = rs.getString("FAULT_BREAK");
		this.FAULT_NUM = rs.getInt("FAULT_NUM");
		this.FAULT_BILL_CODE = rs.getString("FAULT_BILL_CODE");
		this.PC_ID = rs.getString("PC_ID");
		if(null!=PC_ID&&PC_ID.indexOf(".")>0){
			PC_ID =PC_ID.substring(0,PC_ID.indexOf(".")); 
		}
		this.ALARM_COUNT = rs.getInt("ALARM_COUNT");
		this.DEV_TYPE = rs.getInt("DEV_TYPE");
		this.FAULT_BILL_STAT = rs.getShort("FAULT_BILL_STAT");
		this.COMPRESS_COUNT = rs.getInt("COMPRESS_COUNT");
		this.SUBMIT_COUNT = rs.getInt("SUBMIT_COUNT");
		this.CONFIRM_RULE_ID = rs.getString("CONFIRM_RULE_ID");
		if(null!=CONFIRM_RULE_ID&&CONFIRM_RULE_ID.indexOf(".")>0){
			CONFIRM_RULE_ID =CONFIRM_RULE_ID.substring(0,CONFIRM_RULE_ID.indexOf(".")); 
		}
		this.ROOT_PARA = rs.getShort("ROOT_PARA");
		this.INIT_ALARM_LEVEL = rs.getInt("INIT_ALARM_LEVEL");
		this.UPGRADE_RULE_ID = rs.getString("UPGRADE_RULE_ID");
		if(null!=UPGRADE_RULE_ID&&UPGRADE_RULE_ID.indexOf(".")>0){
			UPGRADE_RULE_ID =UPGRADE_RULE_ID.substring(0,UPGRADE_RULE_ID.indexOf(".")); 
		}
		if (rs.getTimestamp("UPGRADE_TIME") != null) {
			this.UPGRADE_TIME = sdf.format(rs.getTimestamp("UPGRADE_TIME"));
		} else {
			this.UPGRADE_TIME = "";
		}

		this.FAULT_CLEAN_FLAG = rs.getShort("FAULT_CLEAN_FLAG");
		if (rs.getTimestamp("ROOT_ANALYSE_TIME") != null) {
			this.ROOT_ANALYSE_TIME = sdf.format(rs
					.getTimestamp("ROOT_ANALYSE_TIME"));
		} else {
			this.ROOT_ANALYSE_TIME = "";
		}
		
		if (rs.getTimestamp("LAST_UPDATE_TIME") != null) {
			this.LAST_UPDATE_TIME = sdf
					.format(rs.getTimestamp("LAST_UPDATE_TIME"));
		} else {
			this.LAST_UPDATE_TIME = "";
		}
		this.EXT_A = rs.getString("EXT_A");
		this.EXT_B = rs.getString("EXT_B");
		this.EXT_C = rs.getString("EXT_C");
		// TIMESLOT and the three EXT columns are copied as stored. toStruct later re-encodes EXT_A
		// to EXT_C but inserts TIMESLOT unchanged.
		this.TIMESLOT = rs.getString("TIMESLOT"); 
		this.ASPECT_MANAGE_TYPE = rs.getShort("ASPECT_MANAGE_TYPE");
		this.ASPECT_MANAGE_SUBTYPE = rs.getShort("ASPECT_MANAGE_SUBTYPE");
		// optional columns: default when the result set lacks them
		try {
			// Only SQLException is caught. JDBC raises it for an unknown column label, and the
			// field then takes the default set in the handler.
			Long_ServiceNo = rs.getString("Long_ServiceNo"); //业务流水号
		} catch (SQLException ex) {
			Long_ServiceNo = null;
		}

		try {
			CIRCUIT_ALARM_LEVEL = rs.getInt("CIRCUIT_ALARM_LEVEL"); //电路告警级别
		} catch (SQLException ex) {
			// 0 doubles as the default, so an absent column and a stored 0 look the same
			// afterwards.
			CIRCUIT_ALARM_LEVEL = 0;
		}
		try {
			CLIENT_ALARM_LEVEL = rs.getInt("CLIENT_ALARM_LEVEL"); //客户告警级别
		} catch (SQLException ex) {
			CLIENT_ALARM_LEVEL = 0;
		}
		
		try{
			MOI_ID= rs.getString("MOI_ID");
		}catch(SQLException ex){
			// Absent MOI columns become empty strings, while an absent Long_ServiceNo stays null;
			// toString shows this as an empty value versus the word null.
			MOI_ID=""; 
		}
		try{
			MOI_NAME= rs.getString("MOI_NAME");
		}catch(SQLException ex){
			MOI_NAME=""; 
		}
		// From here on the columns are required again. These reads sit outside any try, so a query
		// without the clear-time columns fails the whole constructor.
		if (rs.getTimestamp("NE_CLEAR_TIME") != null) {
			this.NE_CLEAR_TIME = sdf.format(rs.getTimestamp("NE_CLEAR_TIME"));
		} else {
			this.NE_CLEAR_TIME = "";
		}
		if (rs.getTimestamp("EMS_CLEAR_TIME") != null) {
			this.EMS_CLEAR_TIME = sdf.format(rs.getTimestamp("EMS_CLEAR_TIME"));
		} else {
			this.EMS_CLEAR_TIME = "";
		}
		if (rs.getTimestamp("COLLECTOR_CLEAR_TIME") != null) {
			this.COLLECTOR_CLEAR_TIME = sdf.format(rs.getTimestamp("COLLECTOR_CLEAR_TIME"));
		} else {
			this.COLLECTOR_CLEAR_TIME = "";
		}
		if (rs.getTimestamp("SYS_CLEAR_TIME") != null) {
			this.SYS_CLEAR_TIME = sdf.format(rs.getTimestamp("SYS_CLEAR_TIME"));
		} else {
			this.SYS_CLEAR_TIME = "";
		}
	}

	/**
	 * Builds a new event on each call from the current field values; the ORB serves only as a
	 * factory for Any values. Any exception is printed and turned into a null return, so callers
	 * must check for null before pushing the result. This covers a null ALARM_ID, an unsupported
	 * charset name, or a failure in toBaseAlarmObjString.
	 */
	public StructuredEvent toStruct(ORB orb) {
		try {
			StructuredEvent structed = new StructuredEvent();
			FixedEventHeader fixedheader = new FixedEventHeader();
			// The fixed header is the same for every event. The domain alarm and type ntbasealarm
			// pair is what CosNotification type filters match against.
			fixedheader.event_name = "inms_user";
			fixedheader.event_type = new EventType();
			fixedheader.event_type.domain_name = "alarm";
			fixedheader.event_type.type_name = "ntbasealarm";
			// One variable-header property whose name and string value are both counter; it
			// carries no per-event data.
			Property[] variableHeader = new Property[1];
			// The Property is built around a fresh Any, which is then filled in place through its
			// value field.
			variableHeader[0] = new Property("counter", orb.create_any());
			variableHeader[0].value.insert_string("counter");
			EventHeader eheader = new EventHeader(fixedheader, variableHeader);
			structed.header = eheader;

			// Sized for exactly indices 0 through 88, each assigned once below. Adding a property
			// needs a larger array, or the new slot would fall outside it.
			Property[] pcprops = new Property[89];
			// Checked after the header is built but before any property is filled. An empty id
			// returns null here, and a null id throws on length() and reaches the catch, which
			// also returns null.
			if (this.ALARM_ID.length() <= 0) {
				return null;
			}
			Property prop0 = new Property();
			prop0.name = "ALARM_ID";
			prop0.value = orb.create_any();
			// ALARM_ID is inserted as stored, without the GB2312 step used for most text fields
			// below.
			prop0.value.insert_string(this.ALARM_ID);
			pcprops[0] = prop0;

			Property prop1 = new Property();
			prop1.name = "TN_DOMAIN_ID";
			prop1.value = orb.create_any();
			// Every string slot substitutes an empty string for null, so each property always
			// carries a string value.
			if (this.TN_DOMAIN_ID != null) {
				prop1.value.insert_string(this.TN_DOMAIN_ID);
			} else {
				prop1.value.insert_string("");
			}
			pcprops[1] = prop1;

			Property prop2 = new Property();
			prop2.name = "CIRCUIT_ID";
			prop2.value = orb.create_any();
			if (this.CIRCUIT_ID != null) {
				prop2.value.insert_string(this.CIRCUIT_ID);
			} else {
				prop2.value.insert_string("");
			}
			pcprops[2] = prop2;

			Property prop3 = new Property();
			prop3.name = "CIRCUIT_NAME";
			prop3.value = orb.create_any();
			if (this.CIRCUIT_NAME != null) {
				// The text is encoded to GB2312 bytes, and those bytes are read back as
				// ISO-8859-1, giving one char per byte with codes 0 to 255. A two-byte Chinese
				// character thus becomes two Latin-1 chars, and a receiver must turn the chars
				// back into bytes and decode them as GB2312. Characters outside GB2312 become
				// question marks in getBytes.
				prop3.value.insert_string(new String(this.CIRCUIT_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop3.value.insert_string("");
			}
			pcprops[3] = prop3;

			Property prop4 = new Property();
			prop4.name = "PROT_CIRCUIT_ID";
			prop4.value = orb.create_any();
			if (this.PROT_CIRCUIT_ID != null) {
				prop4.value.insert_string(new String(this.PROT_CIRCUIT_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop4.value.insert_string("");
			}
			pcprops[4] = prop4;

			Property prop5 = new Property();
			prop5.name = "PROT_CIRCUIT_NAME";
			prop5.value = orb.create_any();
			if (this.PROT_CIRCUIT_NAME != null) {
				prop5.value.insert_string(new String(this.PROT_CIRCUIT_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop5.value.insert_string("");
			}
			pcprops[5] = prop5;

			Property prop6 = new Property();
			prop6.name = "CIRCUIT_LEVEL";
			prop6.value = orb.create_any();
			// Short fields go in as CORBA shorts, so the value passes unchanged.
			prop6.value.insert_short(CIRCUIT_LEVEL);
			pcprops[6] = prop6;

			Property prop7 = new Property();
			prop7.name = "CIRCUIT_BANDWIDTH";
			prop7.value = orb.create_any();
			// insert_long takes a Java int because an IDL long is 32 bits, so the int passes
			// unchanged with no narrowing.
			prop7.value.insert_long(CIRCUIT_BANDWIDTH);
			pcprops[7] = prop7;

			Property prop8 = new Property();
			prop8.name = "CLIENT_SN";
			prop8.value = orb.create_any();
			if (this.CLIENT_SN != null) {
				prop8.value.insert_string(new String(this.CLIENT_SN
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop8.value.insert_string("");
			}
			pcprops[8] = prop8;

			Property prop9 = new Property();
			prop9.name = "CLIENT_ID";
			prop9.value = orb.create_any();
			if (this.CLIENT_ID != null) {
				prop9.value.insert_string(new String(this.CLIENT_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop9.value.insert_string("");
			}
			pcprops[9] = prop9;

			Property prop10 = new Property();
			prop10.name = "CLIENT_LEVEL";
			prop10.value = orb.create_any();
			prop10.value.insert_short(CLIENT_LEVEL);
			pcprops[10] = prop10;

			Property prop11 = new Property();
			prop11.name = "CLIENT_NAME";
			prop11.value = orb.create_any();
			if (this.CLIENT_NAME != null) {
				prop11.value.insert_string(new String(this.CLIENT_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop11.value.insert_string("");
			}
			pcprops[11] = prop11;

			Property prop12 = new Property();
			prop12.name = "END_CLIENT_ID";
			prop12.value = orb.create_any();
			if (this.END_CLIENT_ID != null) {
				prop12.value.insert_string(new String(this.END_CLIENT_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop12.value.insert_string("");
			}
			pcprops[12] = prop12;

			Property prop13 = new Property();
			prop13.name = "END_CLIENT_SN";
			prop13.value = orb.create_any();
			if (this.END_CLIENT_SN != null) {
				prop13.value.insert_string(new String(this.END_CLIENT_SN
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop13.value.insert_string("");
			}
			pcprops[13] = prop13;

			Property prop14 = new Property();
			prop14.name = "END_CLIENT_LEVEL";
			prop14.value = orb.create_any();
			prop14.value.insert_short(END_CLIENT_LEVEL);
			pcprops[14] = prop14;

			Property prop15 = new Property();
			prop15.name = "END_CLIENT_NAME";
			prop15.value = orb.create_any();
			if (this.END_CLIENT_NAME != null) {
				prop15.value.insert_string(new String(this.END_CLIENT_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop15.value.insert_string("");
			}
			pcprops[15] = prop15;

			Property prop16 = new Property();
			prop16.name = "UP_ST_CLIENT_ID";
			prop16.value = orb.create_any();
			if (this.UP_ST_CLIENT_ID != null) {
				prop16.value.insert_string(new String(this.UP_ST_CLIENT_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop16.value.insert_string("");
			}
			pcprops[16] = prop16;

			Property prop17 = new Property();
			prop17.name = "UP_END_CLIENT_ID";
			prop17.value = orb.create_any();
			if (this.UP_END_CLIENT_ID != null) {
				// This id is copied as is, without the GB2312 step applied to the neighbouring
				// client ids.
				prop17.value.insert_string(new String(this.UP_END_CLIENT_ID));
			} else {
				prop17.value.insert_string("");
			}
			pcprops[17] = prop17;

			Property prop18 = new Property();
			prop18.name = "ASPECT_TYPE";
			prop18.value = orb.create_any();
			prop18.value.insert_short(ASPECT_TYPE);
			pcprops[18] = prop18;

			Property prop19 = new Property();
			prop19.name = "NOTICE_TYPE";
			prop19.value = orb.create_any();
			prop19.value.insert_short(NOTICE_TYPE);
			pcprops[19] = prop19;

			Property prop20 = new Property();
			prop20.name = "ALARM_TYPE";
			prop20.value = orb.create_any();
			prop20.value.insert_short(ALARM_TYPE);
			pcprops[20] = prop20;

			Property prop21 = new Property();
			prop21.name = "OBJ_TYPE";
			prop21.value = orb.create_any();
			prop21.value.insert_short(OBJ_TYPE);
			pcprops[21] = prop21;

			Property prop22 = new Property();
			prop22.name = "OBJECT_ID";
			prop22.value = orb.create_any();
			if (this.OBJECT_ID != null) {
				prop22.value.insert_string(new String(this.OBJECT_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop22.value.insert_string("");
			}
			pcprops[22] = prop22;

			Property prop23 = new Property();
			prop23.name = "OBJECT_NAME";
			prop23.value = orb.create_any();
			if (this.OBJECT_NAME != null) {
				prop23.value.insert_string(new String(this.OBJECT_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop23.value.insert_string("");
			}
			pcprops[23] = prop23;

			Property prop24 = new Property();
			prop24.name = "VD_OBJECT_NAME";
			prop24.value = orb.create_any();
			if (this.VD_OBJECT_NAME != null) {
				prop24.value.insert_string(new String(this.VD_OBJECT_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop24.value.insert_string("");
			}
			pcprops[24] = prop24;

			Property prop25 = new Property();
			prop25.name = "BANDWIDTH_ID";
			prop25.value = orb.create_any();
			prop25.value.insert_long(BANDWIDTH_ID);
			pcprops[25] = prop25;

			Property prop26 = new Property();
			prop26.name = "NE_EQ_ID";
			prop26.value = orb.create_any();
			if (this.NE_EQ_ID != null) {
				prop26.value.insert_string(new String(this.NE_EQ_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop26.value.insert_string("");
			}
			pcprops[26] = prop26;

			Property prop27 = new Property();
			prop27.name = "NE_EQ_NAME";
			prop27.value = orb.create_any();
			if (this.NE_EQ_NAME != null) {
				prop27.value.insert_string(new String(this.NE_EQ_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop27.value.insert_string("");
			}
			pcprops[27] = prop27;

			Property prop28 = new Property();
			prop28.name = "VD_NE_EQ_NAME";
			prop28.value = orb.create_any();
			if (this.VD_NE_EQ_NAME != null) {
				prop28.value.insert_string(new String(this.VD_NE_EQ_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop28.value.insert_string("");
			}
			pcprops[28] = prop28;

			Property prop29 = new Property();
			prop29.name = "EMS_ID";
			prop29.value = orb.create_any();
			if (this.EMS_ID != null) {
				prop29.value.insert_string(new String(this.EMS_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop29.value.insert_string("");
			}
			pcprops[29] = prop29;

			Property prop30 = new Property();
			prop30.name = "VD_EMS_NAME";
			prop30.value = orb.create_any();
			if (this.VD_EMS_NAME != null) {
				prop30.value.insert_string(new String(this.VD_EMS_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop30.value.insert_string("");
			}
			pcprops[30] = prop30;

			Property prop31 = new Property();
			prop31.name = "USER_EMS_NAME";
			prop31.value = orb.create_any();
			if (this.USER_EMS_NAME != null) {
				prop31.value.insert_string(new String(this.USER_EMS_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop31.value.insert_string("");
			}
			pcprops[31] = prop31;

			Property prop32 = new Property();
			prop32.name = "COLLECTOR_NAME";
			prop32.value = orb.create_any();
			if (this.COLLECTOR_NAME != null) {
				prop32.value.insert_string(new String(this.COLLECTOR_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop32.value.insert_string("");
			}
			pcprops[32] = prop32;

			Property prop33 = new Property();
			prop33.name = "REGION_ID";
			prop33.value = orb.create_any();
			if (this.REGION_ID != null) {
				prop33.value.insert_string(new String(this.REGION_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop33.value.insert_string("");
			}
			pcprops[33] = prop33;

			Property prop34 = new Property();
			prop34.name = "REGION_NAME";
			prop34.value = orb.create_any();
			if (this.REGION_NAME != null) {
				prop34.value.insert_string(new String(this.REGION_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop34.value.insert_string("");
			}
			pcprops[34] = prop34;

			Property prop35 = new Property();
			prop35.name = "BUILDING_ID";
			prop35.value = orb.create_any();
			if (this.BUILDING_ID != null) {
				prop35.value.insert_string(new String(this.BUILDING_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop35.value.insert_string("");
			}
			pcprops[35] = prop35;

			Property prop36 = new Property();
			prop36.name = "BUILDING_NAME";
			prop36.value = orb.create_any();
			if (this.BUILDING_NAME != null) {
				prop36.value.insert_string(new String(this.BUILDING_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop36.value.insert_string("");
			}
			pcprops[36] = prop36;

			Property prop37 = new Property();
			prop37.name = "ROOM_ID";
			prop37.value = orb.create_any();
			if (this.ROOM_ID != null) {
				prop37.value.insert_string(new String(this.ROOM_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop37.value.insert_string("");
			}
			pcprops[37] = prop37;

			Property prop38 = new Property();
			prop38.name = "ROOM_NAME";
			prop38.value = orb.create_any();
			if (this.ROOM_NAME != null) {
				prop38.value.insert_string(new String(this.ROOM_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop38.value.insert_string("");
			}
			pcprops[38] = prop38;

			Property prop39 = new Property();
			prop39.name = "NE_ALARM_TIME";
			prop39.value = orb.create_any();
			if (this.NE_ALARM_TIME != null) {
				// Time strings go in without the GB2312 step, as the formatter's output or an
				// empty string.
				prop39.value.insert_string(this.NE_ALARM_TIME);
			} else {
				prop39.value.insert_string("");
			}
			pcprops[39] = prop39;

			Property prop40 = new Property();
			prop40.name = "EMS_ALARM_TIME";
			prop40.value = orb.create_any();
			if (this.EMS_ALARM_TIME != null) {
				prop40.value.insert_string(this.EMS_ALARM_TIME);
			} else {
				prop40.value.insert_string("");
			}
			pcprops[40] = prop40;

			Property prop41 = new Property();
			prop41.name = "COLLECT_TIME";
			prop41.value = orb.create_any();
			if (this.COLLECT_TIME != null) {
				prop41.value.insert_string(this.COLLECT_TIME);
			} else {
				prop41.value.insert_string("");
			}
			pcprops[41] = prop41;

			Property prop42 = new Property();
			prop42.name = "SYSTEM_TIME";
			prop42.value = orb.create_any();
			if (this.SYSTEM_TIME != null) {
				prop42.value.insert_string(this.SYSTEM_TIME);
			} else {
				prop42.value.insert_string("");
			}
			pcprops[42] = prop42;

			Property prop43 = new Property();
			prop43.name = "ALARM_LEVEL";
			prop43.value = orb.create_any();
			// ALARM_LEVEL keeps the short read from the row, 0 if the column was NULL.
			prop43.value.insert_short(ALARM_LEVEL);
			pcprops[43] = prop43;

			Property prop44 = new Property();
			prop44.name = "PROB_CAUSE";
			prop44.value = orb.create_any();
			if (this.PROB_CAUSE != null) {
				prop44.value.insert_string(new String(this.PROB_CAUSE
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop44.value.insert_string("");
			}
			pcprops[44] = prop44;

			Property prop45 = new Property();
			prop45.name = "SYS_PROB_CAUSE_ID";
			prop45.value = orb.create_any();
			prop45.value.insert_long(SYS_PROB_CAUSE_ID);
			pcprops[45] = prop45;

			Property prop46 = new Property();
			prop46.name = "SYS_PROB_CAUSE";
			prop46.value = orb.create_any();
			if (this.SYS_PROB_CAUSE != null) {
				prop46.value.insert_string(new String(this.SYS_PROB_CAUSE
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop46.value.insert_string("");
			}
			pcprops[46] = prop46;

			Property prop47 = new Property();
			prop47.name = "DETAIL_CAUSE";
			prop47.value = orb.create_any();
			if (this.DETAIL_CAUSE != null) {
				prop47.value.insert_string(new String(this.DETAIL_CAUSE
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop47.value.insert_string("");
			}
			pcprops[47] = prop47;

			Property prop48 = new Property();
			prop48.name = "ADD_INFO";
			prop48.value = orb.create_any();
			if (this.ADD_INFO != null) {
				prop48.value.insert_string(new String(this.ADD_INFO
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop48.value.insert_string("");
			}
			pcprops[48] = prop48;

			Property prop49 = new Property();
			prop49.name = "SYNC_FLAG";
			prop49.value = orb.create_any();
			prop49.value.insert_long(SYNC_FLAG);
			pcprops[49] = prop49;

			Property prop50 = new Property();
			prop50.name = "DATA_SRC";
			prop50.value = orb.create_any();
			prop50.value.insert_long(DATA_SRC);
			pcprops[50] = prop50;

			Property prop51 = new Property();
			prop51.name = "REMARK";
			prop51.value = orb.create_any();
			if (this.REMARK != null) {
				prop51.value.insert_string(new String(this.REMARK
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop51.value.insert_string("");
			}
			pcprops[51] = prop51;

			Property prop52 = new Property();
			prop52.name = "COMFIRM_FLAG";
			prop52.value = orb.create_any();
			prop52.value.insert_short(COMFIRM_FLAG);
			pcprops[52] = prop52;

			Property prop53 = new Property();
			prop53.name = "COMFIRMER";
			prop53.value = orb.create_any();
			if (this.COMFIRMER != null) {
				// new String copies the same chars. Like UP_END_CLIENT_ID, COMFIRMER skips the
				// GB2312 step.
				prop53.value.insert_string(new String(this.COMFIRMER));
			} else {
				prop53.value.insert_string("");
			}
			pcprops[53] = prop53;

			Property prop54 = new Property();
			prop54.name = "COMFIRM_TIME";
			prop54.value = orb.create_any();
			if (this.COMFIRM_TIME != null) {
				prop54.value.insert_string(this.COMFIRM_TIME);
			} else {
				prop54.value.insert_string("");
			}
			pcprops[54] = prop54;

			Property prop55 = new Property();
			prop55.name = "VD_ALARM_ID";
			prop55.value = orb.create_any();
			if (this.VD_ALARM_ID != null) {
				// VD_ALARM_ID, EVENT_ID, PC_ID and the two rule ids are inserted as stored,
				// without re-encoding.
				prop55.value.insert_string(this.VD_ALARM_ID);
			} else {
				prop55.value.insert_string("");
			}
			pcprops[55] = prop55;

			Property prop56 = new Property();
			prop56.name = "EVENT_ID";
			prop56.value = orb.create_any();
			if (this.EVENT_ID != null) {
				prop56.value.insert_string(this.EVENT_ID);
			} else {
				prop56.value.insert_string("");
			}
			pcprops[56] = prop56;

			Property prop57 = new Property();
			prop57.name = "EXIST_SCHEME";
			prop57.value = orb.create_any();
			prop57.value.insert_short(EXIST_SCHEME);
			pcprops[57] = prop57;

			Property prop58 = new Property();
			prop58.name = "FAULT_BREAK";
			prop58.value = orb.create_any();
			if (this.FAULT_BREAK != null) {
				prop58.value.insert_string(new String(this.FAULT_BREAK
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop58.value.insert_string("");
			}
			pcprops[58] = prop58;

			Property prop59 = new Property();
			prop59.name = "FAULT_NUM";
			prop59.value = orb.create_any();
			prop59.value.insert_long(FAULT_NUM);
			pcprops[59] = prop59;

			Property prop60 = new Property();
			prop60.name = "FAULT_BILL_CODE";
			prop60.value = orb.create_any();
			if (this.FAULT_BILL_CODE != null) {
				prop60.value.insert_string(new String(this.FAULT_BILL_CODE
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop60.value.insert_string("");
			}
			pcprops[60] = prop60;

			Property prop61 = new Property();
			prop61.name = "PC_ID";
			prop61.value = orb.create_any();
			if (this.PC_ID != null) {
				prop61.value.insert_string(this.PC_ID);
			} else {
				prop61.value.insert_string("");
			}
			pcprops[61] = prop61;

			Property prop62 = new Property();
			prop62.name = "ALARM_COUNT";
			prop62.value = orb.create_any();
			// ALARM_COUNT, DEV_TYPE, COMPRESS_COUNT and SUBMIT_COUNT all travel as 32-bit CORBA
			// longs.
			prop62.value.insert_long(ALARM_COUNT);
			pcprops[62] = prop62;

			Property prop63 = new Property();
			prop63.name = "DEV_TYPE";
			prop63.value = orb.create_any();
			prop63.value.insert_long(DEV_TYPE);
			pcprops[63] = prop63;

			Property prop64 = new Property();
			prop64.name = "FAULT_BILL_STAT";
			prop64.value = orb.create_any();
			prop64.value.insert_short(FAULT_BILL_STAT);
			pcprops[64] = prop64;

			Property prop65 = new Property();
			prop65.name = "COMPRESS_COUNT";
			prop65.value = orb.create_any();
			prop65.value.insert_long(COMPRESS_COUNT);
			pcprops[65] = prop65;

			Property prop66 = new Property();
			prop66.name = "SUBMIT_COUNT";
			prop66.value = orb.create_any();
			prop66.value.insert_long(SUBMIT_COUNT);
			pcprops[66] = prop66;

			Property prop67 = new Property();
			prop67.name = "CONFIRM_RULE_ID";
			prop67.value = orb.create_any();
			if (this.CONFIRM_RULE_ID != null) {
				prop67.value.insert_string(this.CONFIRM_RULE_ID);
			} else {
				prop67.value.insert_string("");
			}
			pcprops[67] = prop67;

			Property prop68 = new Property();
			prop68.name = "ROOT_PARA";
			prop68.value = orb.create_any();
			prop68.value.insert_short(ROOT_PARA);
			pcprops[68] = prop68;

			Property prop69 = new Property();
			prop69.name = "INIT_ALARM_LEVEL";
			prop69.value = orb.create_any();
			prop69.value.insert_long(INIT_ALARM_LEVEL);
			pcprops[69] = prop69;

			Property prop70 = new Property();
			prop70.name = "UPGRADE_RULE_ID";
			prop70.value = orb.create_any();
			if (this.UPGRADE_RULE_ID != null) {
				prop70.value.insert_string(this.UPGRADE_RULE_ID);
			} else {
				prop70.value.insert_string("");
			}
			pcprops[70] = prop70;

			Property prop71 = new Property();
			prop71.name = "UPGRADE_TIME";
			prop71.value = orb.create_any();
			if (this.UPGRADE_TIME != null) {
				prop71.value.insert_string(this.UPGRADE_TIME);
			} else {
				prop71.value.insert_string("");
			}
			pcprops[71] = prop71;

			Property prop72 = new Property();
			prop72.name = "FAULT_CLEAN_FLAG";
			prop72.value = orb.create_any();
			prop72.value.insert_short(FAULT_CLEAN_FLAG);
			pcprops[72] = prop72;

			Property prop73 = new Property();
			prop73.name = "ROOT_ANALYSE_TIME";
			prop73.value = orb.create_any();
			if (this.ROOT_ANALYSE_TIME != null) {
				prop73.value.insert_string(this.ROOT_ANALYSE_TIME);
			} else {
				prop73.value.insert_string("");
			}
			pcprops[73] = prop73;

			Property prop74 = new Property();
			prop74.name = "LAST_UPDATE_TIME";
			prop74.value = orb.create_any();
			if (this.LAST_UPDATE_TIME != null) {
				prop74.value.insert_string(this.LAST_UPDATE_TIME);
			} else {
				prop74.value.insert_string("");
			}
			pcprops[74] = prop74;

			Property prop75 = new Property();
			prop75.name = "EXT_A";
			prop75.value = orb.create_any();
			if (this.EXT_A != null) {
				prop75.value.insert_string(new String(this.EXT_A
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop75.value.insert_string("");
			}
			pcprops[75] = prop75;

			Property prop76 = new Property();
			prop76.name = "EXT_B";
			prop76.value = orb.create_any();
			if (this.EXT_B != null) {
				prop76.value.insert_string(new String(this.EXT_B
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop76.value.insert_string("");
			}
			pcprops[76] = prop76;

			Property prop77 = new Property();
			prop77.name = "EXT_C";
			prop77.value = orb.create_any();
			if (this.EXT_C != null) {
				prop77.value.insert_string(new String(this.EXT_C
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop77.value.insert_string("");
			}
			pcprops[77] = prop77;

			Property prop78 = new Property();
			prop78.name = "TIMESLOT";
			prop78.value = orb.create_any();
			// TIMESLOT is inserted unchanged, without the GB2312 step used for EXT_A to EXT_C just
			// above.
			if (this.TIMESLOT != null) {
				prop78.value.insert_string(this.TIMESLOT);
			} else {
				prop78.value.insert_string("");
			}
			pcprops[78] = prop78;

			Property prop79 = new Property();
			prop79.name = "ASPECT_MANAGE_TYPE";
			prop79.value = orb.create_any();
			prop79.value.insert_short(ASPECT_MANAGE_TYPE);
			pcprops[79] = prop79;

			Property prop80 = new Property();
			prop80.name = "ASPECT_MANAGE_SUBTYPE";
			prop80.value = orb.create_any();
			prop80.value.insert_short(ASPECT_MANAGE_SUBTYPE);
			pcprops[80] = prop80;

			Property prop81 = new Property();
			prop81.name = "CIRCUIT_ALARM_LEVEL";
			prop81.value = orb.create_any();
			// insert_ulong also takes a Java int. A receiver reading it as unsigned sees a
			// negative value plus 2^32, so -1 would read as 4294967295. An absent column arrives
			// as 0.
			prop81.value.insert_ulong(CIRCUIT_ALARM_LEVEL);
			pcprops[81] = prop81;

			Property prop82 = new Property();
			prop82.name = "CLIENT_ALARM_LEVEL";
			prop82.value = orb.create_any();
			prop82.value.insert_ulong(CLIENT_ALARM_LEVEL);
			pcprops[82] = prop82;

			Property prop83 = new Property();
			prop83.name = "MOI_ID";
			prop83.value = orb.create_any();
			if (this.MOI_ID != null) {
				// The MOI fields are re-encoded like the other names; an absent column gives an
				// empty string either way.
				prop83.value.insert_string(new String(this.MOI_ID
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop83.value.insert_string("");
			}
			pcprops[83] = prop83;

			Property prop84 = new Property();
			prop84.name = "MOI_NAME";
			prop84.value = orb.create_any();
			if (this.MOI_NAME != null) {
				prop84.value.insert_string(new String(this.MOI_NAME
						.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop84.value.insert_string("");
			}
			pcprops[84] = prop84;
			
			Property prop85 = new Property();
			prop85.name = "NE_CLEAR_TIME";
			prop85.value = orb.create_any();
			if (this.NE_CLEAR_TIME != null) {
				// Unlike the other time fields, the clear times pass through the GB2312 step. For
				// ASCII text the two encodings agree byte for byte, so an ASCII time string comes
				// out unchanged.
				prop85.value.insert_string(new String(this.NE_CLEAR_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop85.value.insert_string("");
			}
			pcprops[85] = prop85;
			
			Property prop86 = new Property();
			prop86.name = "EMS_CLEAR_TIME";
			prop86.value = orb.create_any();
			if (this.EMS_CLEAR_TIME != null) {
				prop86.value.insert_string(new String(this.EMS_CLEAR_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop86.value.insert_string("");
			}
			pcprops[86] = prop86;
			
			Property prop87 = new Property();
			prop87.name = "COLLECTOR_CLEAR_TIME";
			prop87.value = orb.create_any();
			if (this.COLLECTOR_CLEAR_TIME != null) {
				prop87.value.insert_string(new String(this.COLLECTOR_CLEAR_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop87.value.insert_string("");
			}
			pcprops[87] = prop87;
			
			Property prop88 = new Property();
			prop88.name = "SYS_CLEAR_TIME";
			prop88.value = orb.create_any();
			if (this.SYS_CLEAR_TIME != null) {
				prop88.value.insert_string(new String(this.SYS_CLEAR_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop88.value.insert_string("");
			}
			pcprops[88] = prop88;
			
			// The properties become the filterable data in index order. remainder_of_body holds
			// the re-encoded text of toBaseAlarmObjString.
			structed.filterable_data = pcprops;
			structed.remainder_of_body = orb.create_any();
			// toBaseAlarmObjString is called last, so an exception from it also yields null for
			// the whole event.
			structed.remainder_of_body.insert_string(new String(
					toBaseAlarmObjString().getBytes("GB2312"), "ISO-8859-1"));
			return structed;
		} catch (Exception e) {
			// The stack trace goes to standard error, and the caller learns of the failure only
			// through the null result.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Supplies the body text that toStruct places in remainder_of_body after the GB2312 step. Here
	 * it returns a constant string.
	 */
	public String toBaseAlarmObjString() {
		return "no Implement";
	}

	/**
	 * Returns the id after the constructor's first-dot cut, or whatever setALARM_ID last stored.
	 */
	public String getALARM_ID() {
		return ALARM_ID;
	}

	@Override
	public String toString() {
		// The order matches toStruct's properties up to ASPECT_MANAGE_SUBTYPE. It then adds
		// Long_ServiceNo and places MOI_ID and MOI_NAME before the two level fields.
		StringBuffer sb = new StringBuffer();
		// String concatenation prints null fields as the word null, and text appears as stored,
		// without the GB2312 step.
		sb.append("ALARM_ID:" + ALARM_ID + ";");
		sb.append("TN_DOMAIN_ID:" + TN_DOMAIN_ID + ";");
		sb.append("CIRCUIT_ID:" + CIRCUIT_ID + ";");
		sb.append("CIRCUIT_NAME:" + CIRCUIT_NAME + ";");
		sb.append("PROT_CIRCUIT_ID:" + PROT_CIRCUIT_ID + ";");
		sb.append("PROT_CIRCUIT_NAME:" + PROT_CIRCUIT_NAME + ";");
		sb.append("CIRCUIT_LEVEL:" + CIRCUIT_LEVEL + ";");
		sb.append("CIRCUIT_BANDWIDTH:" + CIRCUIT_BANDWIDTH + ";");
		sb.append("CLIENT_SN:" + CLIENT_SN + ";");
		sb.append("CLIENT_ID:" + CLIENT_ID + ";");
		sb.append("CLIENT_LEVEL:" + CLIENT_LEVEL + ";");
		sb.append("CLIENT_NAME:" + CLIENT_NAME + ";");
		sb.append("END_CLIENT_ID:" + END_CLIENT_ID + ";");
		sb.append("END_CLIENT_SN:" + END_CLIENT_SN + ";");
		sb.append("END_CLIENT_LEVEL:" + END_CLIENT_LEVEL + ";");
		sb.append("END_CLIENT_NAME:" + END_CLIENT_NAME + ";");
		sb.append("UP_ST_CLIENT_ID:" + UP_ST_CLIENT_ID + ";");
		sb.append("UP_END_CLIENT_ID:" + UP_END_CLIENT_ID + ";");
		sb.append("ASPECT_TYPE:" + ASPECT_TYPE + ";");
		sb.append("NOTICE_TYPE:" + NOTICE_TYPE + ";");
		sb.append("ALARM_TYPE:" + ALARM_TYPE + ";");
		sb.append("OBJ_TYPE:" + OBJ_TYPE + ";");
		sb.append("OBJECT_ID:" + OBJECT_ID + ";");
		sb.append("OBJECT_NAME:" + OBJECT_NAME + ";");
		sb.append("VD_OBJECT_NAME:" + VD_OBJECT_NAME + ";");
		sb.append("BANDWIDTH_ID:" + BANDWIDTH_ID + ";");
		sb.append("NE_EQ_ID:" + NE_EQ_ID + ";");
		sb.append("NE_EQ_NAME:" + NE_EQ_NAME + ";");
		sb.append("VD_NE_EQ_NAME:" + VD_NE_EQ_NAME + ";");
		sb.append("EMS_ID:" + EMS_ID + ";");
		sb.append("VD_EMS_NAME:" + VD_EMS_NAME + ";");
		sb.append("USER_EMS_NAME:" + USER_EMS_NAME + ";");
		sb.append("COLLECTOR_NAME:" + COLLECTOR_NAME + ";");
		sb.append("REGION_ID:" + REGION_ID + ";");
		sb.append("REGION_NAME:" + REGION_NAME + ";");
		sb.append("BUILDING_ID:" + BUILDING_ID + ";");
		sb.append("BUILDING_NAME:" + BUILDING_NAME + ";");
		sb.append("ROOM_ID:" + ROOM_ID + ";");
		sb.append("ROOM_NAME:" + ROOM_NAME + ";");
		sb.append("NE_ALARM_TIME:" + NE_ALARM_TIME + ";");
		sb.append("EMS_ALARM_TIME:" + EMS_ALARM_TIME + ";");
		sb.append("COLLECT_TIME:" + COLLECT_TIME + ";");
		sb.append("SYSTEM_TIME:" + SYSTEM_TIME + ";");
		sb.append("ALARM_LEVEL:" + ALARM_LEVEL + ";");
		sb.append("PROB_CAUSE:" + PROB_CAUSE + ";");
		sb.append("SYS_PROB_CAUSE_ID:" + SYS_PROB_CAUSE_ID + ";");
		sb.append("SYS_PROB_CAUSE:" + SYS_PROB_CAUSE + ";");
		sb.append("DETAIL_CAUSE:" + DETAIL_CAUSE + ";");

		sb.append("ADD_INFO:" + ADD_INFO + ";");

		sb.append("SYNC_FLAG:" + SYNC_FLAG + ";");

		sb.append("DATA_SRC:" + DATA_SRC + ";");

		sb.append("REMARK:" + REMARK + ";");
		sb.append("COMFIRM_FLAG:" + COMFIRM_FLAG + ";");
		sb.append("COMFIRMER:" + COMFIRMER + ";");
		sb.append("COMFIRM_TIME:" + COMFIRM_TIME + ";");
		sb.append("VD_ALARM_ID:" + VD_ALARM_ID + ";");
		sb.append("EVENT_ID:" + EVENT_ID + ";");
		sb.append("EXIST_SCHEME:" + EXIST_SCHEME + ";");
		sb.append("FAULT_BREAK:" + FAULT_BREAK + ";");
		sb.append("FAULT_NUM:" + FAULT_NUM + ";");
		sb.append("FAULT_BILL_CODE:" + FAULT_BILL_CODE + ";");
		sb.append("PC_ID:" + PC_ID + ";");
		sb.append("ALARM_COUNT:" + ALARM_COUNT + ";");
		sb.append("DEV_TYPE:" + DEV_TYPE + ";");
		sb.append("FAULT_BILL_STAT:" + FAULT_BILL_STAT + ";");
		sb.append("COMPRESS_COUNT:" + COMPRESS_COUNT + ";");
		sb.append("SUBMIT_COUNT:" + SUBMIT_COUNT + ";");
		sb.append("CONFIRM_RULE_ID:" + CONFIRM_RULE_ID + ";");
		sb.append("ROOT_PARA:" + ROOT_PARA + ";");
		sb.append("INIT_ALARM_LEVEL:" + INIT_ALARM_LEVEL + ";");
		sb.append("UPGRADE_RULE_ID:" + UPGRADE_RULE_ID + ";");
		sb.append("UPGRADE_TIME:" + UPGRADE_TIME + ";");
		sb.append("FAULT_CLEAN_FLAG:" + FAULT_CLEAN_FLAG + ";");
		sb.append("ROOT_ANALYSE_TIME:" + ROOT_ANALYSE_TIME + ";");
		sb.append("LAST_UPDATE_TIME:" + LAST_UPDATE_TIME + ";");
		sb.append("EXT_A:" + EXT_A + ";");
		sb.append("EXT_B:" + EXT_B + ";");
		sb.append("EXT_C:" + EXT_C + ";");
		sb.append("TIMESLOT:" + TIMESLOT + ";");
		sb.append("ASPECT_MANAGE_TYPE:" + ASPECT_MANAGE_TYPE + ";");
		sb.append("ASPECT_MANAGE_SUBTYPE:" + ASPECT_MANAGE_SUBTYPE + ";");

		sb.append("Long_ServiceNo:" + Long_ServiceNo + ";");

		sb.append("MOI_ID:" + MOI_ID + ";");
		sb.append("MOI_NAME:" + MOI_NAME + ";");

		sb.append("CIRCUIT_ALARM_LEVEL:" + CIRCUIT_ALARM_LEVEL + ";");
		sb.append("CLIENT_ALARM_LEVEL:" + CLIENT_ALARM_LEVEL + ";");
		
		sb.append("NE_CLEAR_TIME:" + NE_CLEAR_TIME + ";");
		sb.append("EMS_CLEAR_TIME:" + EMS_CLEAR_TIME + ";");
		sb.append("COLLECTOR_CLEAR_TIME:" + COLLECTOR_CLEAR_TIME + ";");
		// The last pair has no trailing semicolon, so splitting the result on ; gives one entry
		// per pair unless a value itself contains a semicolon.
		sb.append("SYS_CLEAR_TIME:" + SYS_CLEAR_TIME);
		
		return sb.toString();
	}

	/**
	 * Declared after the constructor but initialized before its body runs. Each instance creates
	 * its own formatter, which uses the JVM's default time zone, so the rendered times depend on
	 * that setting.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getOBJECT_NAME() {
		return OBJECT_NAME;
	}

	/**
	 * Replaces the name without re-encoding; toStruct applies the GB2312 step when it builds the
	 * event.
	 */
	public void setOBJECT_NAME(String object_name) {
		OBJECT_NAME = object_name;
	}

	public String getPC_ID() {
		return PC_ID;
	}

	/**
	 * Null when the row lacked the Long_ServiceNo column.
	 */
	public String getLong_ServiceNo() {
		return Long_ServiceNo;
	}

	/**
	 * Stores the id as given, without the first-dot cut the constructor applies. An empty or null
	 * id makes toStruct return null.
	 */
	public void setALARM_ID(String alarm_id) {
		ALARM_ID = alarm_id;
	}

	/**
	 * Also skips the first-dot cut, so 7.0 stays 7.0 here but becomes 7 when read from a row.
	 */
	public void setPC_ID(String pc_id) {
		PC_ID = pc_id;
	}
}
