/*
 * Holds one alarm record in a large set of fields, fills them from the current row of a JDBC
 * ResultSet, and turns them into a CORBA CosNotification StructuredEvent or a flat key:value text.
 * The ResultSet constructor reads a core set of columns that must exist. It then reads optional
 * columns inside try/catch blocks, so a query without them still yields an object with "" or 0
 * defaults. A non-empty NE_CODE turns on a second block of columns. toStruct and toString test
 * that same condition, so the event carries 138 or 93 filterable properties. toStruct needs a
 * non-null, non-empty ALARM_ID and reports any failure by returning null rather than throwing.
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
 * Most fields are public and are read or assigned directly by callers; the private block further
 * down has no accessors here and surfaces only through toStruct and toString. The field set, the
 * column labels read in the ResultSet constructor and the property names in toStruct must stay in
 * step by hand. A column added to one place but not the others is silently left out of the event.
 */
public class NtBaseAlarm {

	/**
	 * First filterable property of every event; toStruct returns null when this is null or empty,
	 * so an object without it can never be turned into an event.
	 */
	public String ALARM_ID;
	public String TN_DOMAIN_ID;
	public String CIRCUIT_ID;
	public String CIRCUIT_NAME;
	public String PROT_CIRCUIT_ID;
	public String PROT_CIRCUIT_NAME;
	/**
	 * Short and int fields are filled with getShort/getInt, which give 0 for an SQL NULL, so a 0
	 * here can mean either a stored zero or no value at all.
	 */
	public short CIRCUIT_LEVEL;
	public int CIRCUIT_BANDWIDTH;
	public String CLIENT_SN;
	public String CLIENT_ID;
	public short CLIENT_LEVEL;
	public String CLIENT_NAME;
	public String END_CLIENT_ID;
	public String END_CLIENT_SN;
	public short END_CLIENT_LEVEL;
	public String END_CLIENT_NAME;
	public String UP_ST_CLIENT_ID;
	public String UP_END_CLIENT_ID;
	public short ASPECT_TYPE;
	public short NOTICE_TYPE;
	public short ALARM_TYPE;
	public short OBJ_TYPE;
	public String OBJECT_ID;
	public String OBJECT_NAME;
	public String VD_OBJECT_NAME;
	public int BANDWIDTH_ID;
	public String NE_EQ_ID;
	public String NE_EQ_NAME;
	public String VD_NE_EQ_NAME;
	public String EMS_ID;
	public String VD_EMS_NAME;
	public String USER_EMS_NAME;
	public String COLLECTOR_NAME;
	public String REGION_ID;
	public String REGION_NAME;
	public String BUILDING_ID;
	public String BUILDING_NAME;
	public String ROOM_ID;
	public String ROOM_NAME;
	/**
	 * After the ResultSet constructor these four times, COMFIRM_TIME, UPGRADE_TIME,
	 * ROOT_ANALYSE_TIME and LAST_UPDATE_TIME hold either text in the sdf pattern "yyyy-MM-dd
	 * HH:mm:ss" or "" for an SQL NULL, never null; built with the no-arg constructor they stay
	 * null until assigned.
	 */
	public String NE_ALARM_TIME;
	public String EMS_ALARM_TIME;
	public String COLLECT_TIME;
	public String SYSTEM_TIME;
	public short ALARM_LEVEL;
	public String PROB_CAUSE;
	public int SYS_PROB_CAUSE_ID;
	public String SYS_PROB_CAUSE;
	public String DETAIL_CAUSE;
	public String ADD_INFO;
	public int SYNC_FLAG;
	public short DATA_SRC;
	public String REMARK;
	public short COMFIRM_FLAG;
	public String COMFIRMER;
	public String COMFIRM_TIME;
	public String VD_ALARM_ID;
	public String EVENT_ID;
	public short EXIST_SCHEME;
	public String FAULT_BREAK;
	public int FAULT_NUM;
	public String FAULT_BILL_CODE;
	public String PC_ID;
	public int ALARM_COUNT;
	public int DEV_TYPE;
	public short FAULT_BILL_STAT;
	public int COMPRESS_COUNT;
	public int SUBMIT_COUNT;
	public String CONFIRM_RULE_ID;
	public short ROOT_PARA;
	public int INIT_ALARM_LEVEL;  
	public String UPGRADE_RULE_ID;
	public String UPGRADE_TIME;
	public short FAULT_CLEAN_FLAG; 
	public String  ROOT_ANALYSE_TIME; 
	public String LAST_UPDATE_TIME;
	public String EXT_A;
	public String EXT_B;
	public String EXT_C;
	public String  TIMESLOT;
	public short ASPECT_MANAGE_TYPE;
	public short ASPECT_MANAGE_SUBTYPE;
	
	/**
	 * Optional columns: when the query lacks them they stay 0, and toStruct sends both as IDL
	 * unsigned long.
	 */
	public int CIRCUIT_ALARM_LEVEL;
	public int CLIENT_ALARM_LEVEL;
 
	/**
	 * Optional column that defaults to null, not "", when missing; toString prints it, but
	 * toStruct never puts it into the event.
	 */
	public String Long_ServiceNo;
	
	/**
	 * Optional columns defaulting to "" when missing; the four clear times are read with getString
	 * rather than getTimestamp, so their text is whatever the driver renders and is not
	 * reformatted with sdf like the alarm times above.
	 */
	public String MOI_ID;
	public String MOI_NAME;
	public String NE_CLEAR_TIME;
	public String EMS_CLEAR_TIME;
	public String COLLECTOR_CLEAR_TIME;
	public String SYS_CLEAR_TIME;
	public String COMFIRMER_SN;
	public String COMFIRM_CAUSE;

	/**
	 * Loaded only when NE_CODE is non-empty; otherwise they keep Java defaults (null or 0) and are
	 * left out of both the event and the toString text, so their defaults are never sent.
	 */
	private String CITY_CODE;
	private String CITY_NAME;
	private String BSC_CODE;
	private String BTS_CODE;
	private String OMC_CODE;
	private String NE_CODE;
	private String NE_OPERATOR;
	private String STAFF_NO;
	private short BREAK_FLAG;
	private String POSITION_DESC;
	private String NE_VENDOR;
	private short BTS_LEVEL;
	private String BTS_ADDR;
	private short STATION_TYPE;
	private short VIP_FLAG;
	private short VIP_LEVEL;
	private String VIP_NAME;
	private int VIP_NUM;
	private String VIP_MANAGER;
	private String VIP_TEL;
	private int CURR_USER;
	private String LONGITUDE;
	private String LATITUDE;
	private short TN_FLAG;
	private short NE_STATE;
	/**
	 * Ten string slots and ten int slots, sent in this order right after NE_STATE in the large
	 * branch of toStruct.
	 */
	private String SP1;
	private String SP2;
	private String SP3;
	private String SP4;
	private String SP5;
	private String SP6;
	private String SP7;
	private String SP8;
	private String SP9;
	private String SP10;
	private int IP1;
	private int IP2;
	private int IP3;
	private int IP4;
	private int IP5;
	private int IP6;
	private int IP7;
	private int IP8;
	private int IP9;
	private int IP10;

	/**
	 * Read whether or not NE_CODE is set, and always emitted as the last two filterable properties
	 * in either branch of toStruct.
	 */
	public String SYSTEM_ID;


	public String SYSTEM_NAME;
 

	/**
	 * Leaves every field at its Java default; ALARM_ID is then null, so toStruct returns null
	 * until the caller assigns at least ALARM_ID directly.
	 */
	public NtBaseAlarm() {
	 
	}

	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it there first
	 * (for example with rs.next()). Columns read without a try/catch are required: a missing one
	 * makes the SQLException leave this constructor and no object is built. Columns are looked up
	 * by label, so their order in the query does not matter.
	 */
	public NtBaseAlarm(ResultSet rs) throws Exception {
		this.ALARM_ID = rs.getString("ALARM_ID");
		  
		// Drops everything from the first dot on, e.g. "1024.0" becomes "1024". The test is
		// indexOf > 0, so ".5" (dot at position 0) and "1024" (no dot, -1) are kept as they are. A
		// null value skips the test and stays null.
		if (null != ALARM_ID && ALARM_ID.indexOf(".") > 0) {
			ALARM_ID = ALARM_ID.substring(0, ALARM_ID.indexOf("."));
		}
		// The same dot cut is applied to TN_DOMAIN_ID, CIRCUIT_ID, PROT_CIRCUIT_ID, CLIENT_ID,
		// END_CLIENT_ID, UP_ST_CLIENT_ID, UP_END_CLIENT_ID, EMS_ID, REGION_ID, BUILDING_ID,
		// ROOM_ID, COMFIRMER, EVENT_ID, PC_ID, CONFIRM_RULE_ID and UPGRADE_RULE_ID, and to no
		// other field.
		TN_DOMAIN_ID = rs.getString("TN_DOMAIN_ID");
		if (null != TN_DOMAIN_ID && TN_DOMAIN_ID.indexOf(".") > 0) {
			TN_DOMAIN_ID = TN_DOMAIN_ID.substring(0, TN_DOMAIN_ID.indexOf("."));
		}
		CIRCUIT_ID = rs.getString("CIRCUIT_ID");
		if (null != CIRCUIT_ID && CIRCUIT_ID.indexOf(".") > 0) {
			CIRCUIT_ID = CIRCUIT_ID.substring(0, CIRCUIT_ID.indexOf("."));
		}
		// Names are not cut at a dot, so a name such as "A.B" keeps its full text.
		CIRCUIT_NAME = rs.getString("CIRCUIT_NAME");
		PROT_CIRCUIT_ID = rs.getString("PROT_CIRCUIT_ID");
		if (null != PROT_CIRCUIT_ID && PROT_CIRCUIT_ID.indexOf(".") > 0) {
			PROT_CIRCUIT_ID = PROT_CIRCUIT_ID.substring(0, PROT_CIRCUIT_ID.indexOf("."));
		}

		PROT_CIRCUIT_NAME = rs.getString("PROT_CIRCUIT_NAME");
		// getShort returns 0 when the column is NULL, and CIRCUIT_BANDWIDTH below likewise gets 0
		// from getInt.
		CIRCUIT_LEVEL = rs.getShort("CIRCUIT_LEVEL");
		CIRCUIT_BANDWIDTH = rs.getInt("CIRCUIT_BANDWIDTH");

		// CLIENT_SN is stored as read; only CLIENT_ID gets the dot cut.
		CLIENT_SN = rs.getString("CLIENT_SN");
		CLIENT_ID = rs.getString("CLIENT_ID");
		if (null != CLIENT_ID && CLIENT_ID.indexOf(".") > 0) {
			CLIENT_ID = CLIENT_ID.substring(0, CLIENT_ID.indexOf("."));
		}
		CLIENT_LEVEL = rs.getShort("CLIENT_LEVEL");
		CLIENT_NAME = rs.getString("CLIENT_NAME");
		END_CLIENT_ID = rs.getString("END_CLIENT_ID");
		if (null != END_CLIENT_ID && END_CLIENT_ID.indexOf(".") > 0) {
			END_CLIENT_ID = END_CLIENT_ID.substring(0, END_CLIENT_ID.indexOf("."));
		}
		END_CLIENT_SN = rs.getString("END_CLIENT_SN");
		END_CLIENT_LEVEL = rs.getShort("END_CLIENT_LEVEL");
		END_CLIENT_NAME = rs.getString("END_CLIENT_NAME");
		UP_ST_CLIENT_ID = rs.getString("UP_ST_CLIENT_ID");
		if (null != UP_ST_CLIENT_ID && UP_ST_CLIENT_ID.indexOf(".") > 0) {
			UP_ST_CLIENT_ID = UP_ST_CLIENT_ID.substring(0, UP_ST_CLIENT_ID.indexOf("."));
		}
		UP_END_CLIENT_ID = rs.getString("UP_END_CLIENT_ID");
		if (null != UP_END_CLIENT_ID && UP_END_CLIENT_ID.indexOf(".") > 0) {
			UP_END_CLIENT_ID = UP_END_CLIENT_ID.substring(0, UP_END_CLIENT_ID.indexOf("."));
		}

		// These type codes are stored as plain shorts and forwarded unchanged as IDL short
		// properties; nothing in this class checks their range.
		ASPECT_TYPE = rs.getShort("ASPECT_TYPE");
		NOTICE_TYPE = rs.getShort("NOTICE_TYPE");
		ALARM_TYPE = rs.getShort("ALARM_TYPE");

		OBJ_TYPE = rs.getShort("OBJ_TYPE");
		// OBJECT_ID, unlike most *_ID columns, is not cut at a dot, so "7.1" stays "7.1".
		OBJECT_ID = rs.getString("OBJECT_ID");
		OBJECT_NAME = rs.getString("OBJECT_NAME");
		VD_OBJECT_NAME = rs.getString("VD_OBJECT_NAME");
		BANDWIDTH_ID = rs.getInt("BANDWIDTH_ID");
		// NE_EQ_ID is also stored as read, with no dot cut.
		NE_EQ_ID = rs.getString("NE_EQ_ID");

		NE_EQ_NAME = rs.getString("NE_EQ_NAME");
		VD_NE_EQ_NAME = rs.getString("VD_NE_EQ_NAME");
		// EMS_ID gets the dot cut, so e.g. "12.0" becomes "12".
		EMS_ID = rs.getString("EMS_ID");
		if (null != EMS_ID && EMS_ID.indexOf(".") > 0) {
			EMS_ID = EMS_ID.substring(0, EMS_ID.indexOf("."));
		}
		VD_EMS_NAME = rs.getString("VD_EMS_NAME");
		USER_EMS_NAME = rs.getString("USER_EMS_NAME");
		COLLECTOR_NAME = rs.getString("COLLECTOR_NAME");
		REGION_ID = rs.getString("REGION_ID");
		if (null != REGION_ID && REGION_ID.indexOf(".") > 0) {
			REGION_ID = REGION_ID.substring(0, REGION_ID.indexOf("."));
		}
		REGION_NAME = rs.getString("REGION_NAME");
		BUILDING_ID = rs.getString("BUILDING_ID");
		if (null != BUILDING_ID && BUILDING_ID.indexOf(".") > 0) {
			BUILDING_ID = BUILDING_ID.substring(0, BUILDING_ID.indexOf("."));
		}
		BUILDING_NAME = rs.getString("BUILDING_NAME");
		ROOM_ID = rs.getString("ROOM_ID");
		if (null != ROOM_ID && ROOM_ID.indexOf(".") > 0) {
			ROOM_ID = ROOM_ID.substring(0, ROOM_ID.indexOf("."));
		}
		ROOM_NAME = rs.getString("ROOM_NAME");

		// Each timestamp column is fetched twice, once for the null test and once for formatting.
		// A NULL becomes "" so that later code never sees null here. sdf is usable although
		// declared further down because instance field initializers run before this constructor
		// body. It formats in the JVM default time zone because none is set on it.
		if (rs.getTimestamp("NE_ALARM_TIME") != null) {
			NE_ALARM_TIME =  sdf.format(rs.getTimestamp("NE_ALARM_TIME"));
		} else {
			NE_ALARM_TIME = "";
		}
		if (rs.getTimestamp("EMS_ALARM_TIME") != null) {
			EMS_ALARM_TIME =  sdf.format(rs.getTimestamp("EMS_ALARM_TIME"));
		} else {
			EMS_ALARM_TIME = "";
		}
		if (rs.getTimestamp("COLLECT_TIME") != null) {
			COLLECT_TIME = sdf.format(rs.getTimestamp("COLLECT_TIME"));
		} else {
			COLLECT_TIME = "";
		}
		if (rs.getTimestamp("SYSTEM_TIME") != null) {
			SYSTEM_TIME =  sdf.format(rs.getTimestamp("SYSTEM_TIME"));
		} else {
			SYSTEM_TIME = "";
		}

		// ALARM_LEVEL is read as a short and sent as IDL short; INIT_ALARM_LEVEL further down is
		// read as an int and sent as IDL long.
		ALARM_LEVEL = rs.getShort("ALARM_LEVEL");
		PROB_CAUSE = rs.getString("PROB_CAUSE");
		SYS_PROB_CAUSE_ID = rs.getInt("SYS_PROB_CAUSE_ID");
		SYS_PROB_CAUSE = rs.getString("SYS_PROB_CAUSE");
		DETAIL_CAUSE = rs.getString("DETAIL_CAUSE");
		ADD_INFO = rs.getString("ADD_INFO");
		// SYNC_FLAG is an int that toStruct sends as unsigned long.
		SYNC_FLAG = rs.getInt("SYNC_FLAG");
		DATA_SRC = rs.getShort("DATA_SRC");
		REMARK = rs.getString("REMARK");
		COMFIRM_FLAG = rs.getShort("COMFIRM_FLAG");
		COMFIRMER = rs.getString("COMFIRMER");
		// COMFIRMER is a text column but still gets the dot cut, so "a.b" is stored as "a".
		if (null != COMFIRMER && COMFIRMER.indexOf(".") > 0) {
			COMFIRMER = COMFIRMER.substring(0, COMFIRMER.indexOf("."));
		}
		// Same NULL-to-"" rule as the alarm times above.
		if (rs.getTimestamp("COMFIRM_TIME") != null) {
			COMFIRM_TIME = sdf.format(rs.getTimestamp("COMFIRM_TIME"));
		} else {
			COMFIRM_TIME = "";
		}

		// VD_ALARM_ID keeps any dot; EVENT_ID just below is cut at its first dot.
		VD_ALARM_ID = rs.getString("VD_ALARM_ID");
		EVENT_ID = rs.getString("EVENT_ID");
		if (null != EVENT_ID && EVENT_ID.indexOf(".") > 0) {
			EVENT_ID = EVENT_ID.substring(0, EVENT_ID.indexOf("."));
		}

		// Counters and flags from here to ROOT_PARA give 0 for NULL like every other
		// getShort/getInt read.
		EXIST_SCHEME = rs.getShort("EXIST_SCHEME");
		FAULT_BREAK = rs.getString("FAULT_BREAK");
		FAULT_NUM = rs.getInt("FAULT_NUM");
		FAULT_BILL_CODE = rs.getString("FAULT_BILL_CODE");
		PC_ID = rs.getString("PC_ID");
		// PC_ID is cut at its first dot; getPC_ID returns the cut value.
		if (null != PC_ID && PC_ID.indexOf(".") > 0) {
			PC_ID = PC_ID.substring(0, PC_ID.indexOf("."));
		}
		ALARM_COUNT = rs.getInt("ALARM_COUNT");
		DEV_TYPE = rs.getInt("DEV_TYPE");

		FAULT_BILL_STAT = rs.getShort("FAULT_BILL_STAT");
		COMPRESS_COUNT = rs.getInt("COMPRESS_COUNT");
		SUBMIT_COUNT = rs.getInt("SUBMIT_COUNT");
		CONFIRM_RULE_ID = rs.getString("CONFIRM_RULE_ID");
		if (null != CONFIRM_RULE_ID && CONFIRM_RULE_ID.indexOf(".") > 0) {
			CONFIRM_RULE_ID = CONFIRM_RULE_ID.substring(0, CONFIRM_RULE_ID.indexOf("."));
		}
		ROOT_PARA = rs.getShort("ROOT_PARA");
		INIT_ALARM_LEVEL = rs.getInt("INIT_ALARM_LEVEL");

		// Cut at the first dot like CONFIRM_RULE_ID above.
		UPGRADE_RULE_ID = rs.getString("UPGRADE_RULE_ID");
		if (null != UPGRADE_RULE_ID && UPGRADE_RULE_ID.indexOf(".") > 0) {
			UPGRADE_RULE_ID = UPGRADE_RULE_ID.substring(0, UPGRADE_RULE_ID.indexOf("."));
		}
		// Same NULL-to-"" formatting rule as the other timestamps.
		if (rs.getTimestamp("UPGRADE_TIME") != null) {
			UPGRADE_TIME =  sdf.format(rs.getTimestamp("UPGRADE_TIME"));
		} else {
			UPGRADE_TIME = "";
		}

		FAULT_CLEAN_FLAG = rs.getShort("FAULT_CLEAN_FLAG");
		if (rs.getTimestamp("ROOT_ANALYSE_TIME") != null) {
			ROOT_ANALYSE_TIME = sdf.format(rs.getTimestamp("ROOT_ANALYSE_TIME"));
		} else {
			ROOT_ANALYSE_TIME = "";
		}
		// Same NULL-to-"" formatting rule; LAST_UPDATE_TIME is the last timestamp read with sdf.
		if (rs.getTimestamp("LAST_UPDATE_TIME") !=null) {
		  
			LAST_UPDATE_TIME =  sdf.format(rs.getTimestamp("LAST_UPDATE_TIME"));
			
		}else{
			LAST_UPDATE_TIME = "";
		}
		
		// Extension columns are stored as read, NULL staying null; toStruct turns a null into "".
		EXT_A = rs.getString("EXT_A");
		EXT_B = rs.getString("EXT_B");
		EXT_C = rs.getString("EXT_C");

		TIMESLOT = rs.getString("TIMESLOT");
		ASPECT_MANAGE_TYPE = rs.getShort("ASPECT_MANAGE_TYPE");
		ASPECT_MANAGE_SUBTYPE = rs.getShort("ASPECT_MANAGE_SUBTYPE");

		// From here on every read sits in its own try/catch. If a column is missing, or the read
		// fails for any other SQLException, only that field falls back to a default and
		// construction goes on. Long_ServiceNo falls back to null, the int fields to 0 and the
		// string fields to "".
		try {
			Long_ServiceNo = rs.getString("Long_ServiceNo");
		} catch (SQLException ex) {
			Long_ServiceNo = null;
		}
		
		// A missing column gives 0, which is also what a present but NULL column gives through
		// getInt.
		try {
			CIRCUIT_ALARM_LEVEL = rs.getInt("CIRCUIT_ALARM_LEVEL");
		} catch (SQLException ex) {
			CIRCUIT_ALARM_LEVEL = 0;
		}
		
		
		try {
			CLIENT_ALARM_LEVEL = rs.getInt("CLIENT_ALARM_LEVEL");
		} catch (SQLException ex) {
			CLIENT_ALARM_LEVEL = 0;
		}
		
		// Falls back to "" rather than null, so toStruct sends "" in both cases; a present but
		// NULL column still gives null here.
		try {
			MOI_ID = rs.getString("MOI_ID");
		} catch (SQLException ex) {
			MOI_ID ="";
		}
		  
		try {
			MOI_NAME = rs.getString("MOI_NAME");
		} catch (SQLException ex) {
			MOI_NAME ="";
		}
		  
		// Read as a plain string, so no sdf formatting and no NULL-to-"" rule: a NULL column
		// leaves null, a missing column leaves "".
		try {
			NE_CLEAR_TIME = rs.getString("NE_CLEAR_TIME");
		} catch (SQLException ex) {
			NE_CLEAR_TIME ="";
		}
			
		try {
			EMS_CLEAR_TIME = rs.getString("EMS_CLEAR_TIME");
		} catch (SQLException ex) {
			EMS_CLEAR_TIME ="";
		}
		  
		try {
			COLLECTOR_CLEAR_TIME = rs.getString("COLLECTOR_CLEAR_TIME");
		} catch (SQLException ex) {
			COLLECTOR_CLEAR_TIME ="";
		}
		
		try {
			SYS_CLEAR_TIME = rs.getString("SYS_CLEAR_TIME");
		} catch (SQLException ex) {
			SYS_CLEAR_TIME ="";
		}
		  
		try {
			COMFIRMER_SN = rs.getString("COMFIRMER_SN");
		} catch (SQLException ex) {
			COMFIRMER_SN ="";
		}
		  
		try {
			COMFIRM_CAUSE = rs.getString("COMFIRM_CAUSE");
		} catch (SQLException ex) {
			COMFIRM_CAUSE ="";
		}
		
		
		
		// NE_CODE is read first because its value decides whether the whole next block is read. A
		// missing column gives "" and an SQL NULL gives null, and either one skips the block.
		try {
			NE_CODE = rs.getString("NE_CODE");
		}catch (SQLException ex) {
			NE_CODE = "";
		}
		// This non-null, non-empty test is repeated in toStruct (array size and branch) and in
		// toString. If the tests drift apart, toStruct can write 138 properties into a 93-slot
		// array. The resulting index exception is caught there and the method returns null.
		if( NE_CODE !=null && !NE_CODE.equals("")){
			try {
				// Inside the block each column is optional on its own: a missing CITY_CODE gives
				// "" while the rest are still read.
				CITY_CODE = rs.getString("CITY_CODE");
			}catch (SQLException ex) {
				CITY_CODE = "";
			}
			try {
				CITY_NAME= rs.getString("CITY_NAME");
			}catch (SQLException ex) {
				CITY_NAME = "";
			}
			try {
				BSC_CODE= rs.getString("BSC_CODE");
			}catch (SQLException ex) {
				BSC_CODE = "";
			}
			try {
				BTS_CODE = rs.getString("BTS_CODE");
			}catch (SQLException ex) {
				BTS_CODE = "";
			}
			
			try {
				OMC_CODE= rs.getString("OMC_CODE");
			}catch (SQLException ex) {
				OMC_CODE = "";
			}
			
			try {
				NE_OPERATOR = rs.getString("NE_OPERATOR");
			}catch (SQLException ex) {
				NE_OPERATOR = "";
			}
			try {
				STAFF_NO = rs.getString("STAFF_NO");
			}catch (SQLException ex) {
				STAFF_NO = "";
			}
			// Short flags in this block fall back to 0 when the column is missing, matching what
			// getShort returns for NULL.
			try {
				BREAK_FLAG= rs.getShort("BREAK_FLAG");
			}catch (SQLException ex) {
				BREAK_FLAG = 0;
			}
			try {
				POSITION_DESC = rs.getString("POSITION_DESC");
			}catch (SQLException ex) {
				POSITION_DESC = "";
			}
			try {
				NE_VENDOR= rs.getString("NE_VENDOR");
			}catch (SQLException ex) {
				NE_VENDOR = "";
			}
		 
  
			// BTS_LEVEL, STATION_TYPE, VIP_FLAG, VIP_LEVEL, TN_FLAG and NE_STATE are shorts and
			// are sent as IDL short.
			try {
				BTS_LEVEL = rs.getShort("BTS_LEVEL");
			}catch (SQLException ex) {
				BTS_LEVEL = 0;
			}
			
			try {
				BTS_ADDR = rs.getString("BTS_ADDR");
			}catch (SQLException ex) {
				BTS_ADDR = "";
			}
			
			try {
				STATION_TYPE = rs.getShort("STATION_TYPE");
			}catch (SQLException ex) {
				STATION_TYPE = 0;
			}
		 
		
			try {
				VIP_FLAG = rs.getShort("VIP_FLAG");
			}catch (SQLException ex) {
				VIP_FLAG = 0;
			}
		 
			
			
			try {
				VIP_LEVEL = rs.getShort("VIP_LEVEL");
			}catch (SQLException ex) {
				VIP_LEVEL = 0;
			}
			

			try {
				VIP_NAME = rs.getString("VIP_NAME");
			}catch (SQLException ex) {
				VIP_NAME = "";
			}
		 
			
			
			// VIP_NUM and CURR_USER are ints, sent as IDL long.
			try {
				VIP_NUM = rs.getInt("VIP_NUM");
			}catch (SQLException ex) {
				VIP_NUM= 0;
			}
		 
			
			
			try {
				VIP_MANAGER = rs.getString("VIP_MANAGER");
			}catch (SQLException ex) {
				VIP_MANAGER = "";
			}
			
			
			
			try {
				VIP_TEL = rs.getString("VIP_TEL");
			}catch (SQLException ex) {
				VIP_TEL = "";
			}
		 
			
			
			
			try {
				CURR_USER = rs.getInt("CURR_USER");
			}catch (SQLException ex) {
				CURR_USER= 0;
			}
			// Coordinates are kept as strings, so no numeric parsing or range check happens here.
			try {
				LONGITUDE = rs.getString("LONGITUDE");
			}catch (SQLException ex) {
				LONGITUDE = "";
			}
			try {
				LATITUDE = rs.getString("LATITUDE");
			}catch (SQLException ex) {
				LATITUDE = "";
			}
			try {
				TN_FLAG = rs.getShort("TN_FLAG");
			}catch (SQLException ex) {
				TN_FLAG= 0;
			}
			try {
				NE_STATE = rs.getShort("NE_STATE");
			}catch (SQLException ex) {
				NE_STATE= 0;
			}
			// SP1 to SP10 follow the same string pattern, each falling back to "" when its column
			// is missing.
			try {
				SP1 = rs.getString("SP1");
			}catch (SQLException ex) {
				SP1 = "";
			}
			try {
				SP2 = rs.getString("SP2");
			}catch (SQLException ex) {
				SP2 = "";
			}
			try {
				SP3 = rs.getString("SP3");
			}catch (SQLException ex) {
				SP3 = "";
			}
			try {
				SP4 = rs.getString("SP4");
			}catch (SQLException ex) {
				SP4 = "";
			}
			try {
				SP5 = rs.getString("SP5");
			}catch (SQLException ex) {
				SP5 = "";
			}
			try {
				SP6 = rs.getString("SP6");
			}catch (SQLException ex) {
				SP6 = "";
			}
			try {
				SP7 = rs.getString("SP7");
			}catch (SQLException ex) {
				SP7 = "";
			}
			try {
				SP8 = rs.getString("SP8");
			}catch (SQLException ex) {
				SP8 = "";
			}
			try {
				SP9 = rs.getString("SP9");
			}catch (SQLException ex) {
				SP9 = "";
			}
			try {
				SP10 = rs.getString("SP10");
			}catch (SQLException ex) {
				SP10 = "";
			}
			
			
			// IP1 to IP10 follow the same int pattern, each falling back to 0.
			try {
				IP1 = rs.getInt("IP1");
			}catch (SQLException ex) {
				IP1= 0;
			}
			try {
				IP2 = rs.getInt("IP2");
			}catch (SQLException ex) {
				IP2= 0;
			}
			try {
				IP3 = rs.getInt("IP3");
			}catch (SQLException ex) {
				IP3= 0;
			}
			try {
				IP4 = rs.getInt("IP4");
			}catch (SQLException ex) {
				IP4= 0;
			}
			try {
				IP5 = rs.getInt("IP5");
			}catch (SQLException ex) {
				IP5= 0;
			}
			try {
				IP6 = rs.getInt("IP6");
			}catch (SQLException ex) {
				IP6= 0;
			}
			
			try {
				IP7 = rs.getInt("IP7");
			}catch (SQLException ex) {
				IP7= 0;
			}
			try {
				IP8 = rs.getInt("IP8");
			}catch (SQLException ex) {
				IP8= 0;
			}
			try {
				IP9 = rs.getInt("IP9");
			}catch (SQLException ex) {
				IP9= 0;
			}
			try {
				IP10 = rs.getInt("IP10");
			}catch (SQLException ex) {
				IP10= 0;
			}			
 
		}	
		 
		// Read for every row, outside the NE_CODE block, because both branches of toStruct send
		// SYSTEM_ID and SYSTEM_NAME.
		try {
			SYSTEM_ID = rs.getString("SYSTEM_ID");
		}catch (SQLException ex) {
			SYSTEM_ID = "";
		}
		
		try {
			SYSTEM_NAME = rs.getString("SYSTEM_NAME");
		}catch (SQLException ex) {
			SYSTEM_NAME = "";
		}		
		
	}

 

	/**
	 * Builds the event in four parts: a fixed header, a one-entry variable header, the
	 * filterable_data properties in a fixed order and a string body. Every string property is
	 * null-mapped to "" and re-encoded. Shorts are sent as IDL short, most ints as IDL long and
	 * three ints as IDL unsigned long. It returns null for an empty ALARM_ID or on any exception,
	 * so callers must check for null before pushing the event.
	 */
	public StructuredEvent toStruct(ORB orb) {
		try {
			StructuredEvent structed = new StructuredEvent();
			FixedEventHeader fixedheader = new FixedEventHeader();
			// Consumers that filter on event name, domain or type see these literal values on
			// every event this class builds.
			fixedheader.event_name = "inms_user";
			fixedheader.event_type = new EventType();
			fixedheader.event_type.domain_name = "alarm";
			fixedheader.event_type.type_name = "ntbasealarm";

			// Holds a single property named "counter" whose string value is the same word; i never
			// moves from 0.
			Property[] variableHeader = new Property[1];
			int i = 0;
			variableHeader[i] = new Property("counter", orb.create_any());
			variableHeader[i].value.insert_string("counter");
			EventHeader eheader = new EventHeader(fixedheader, variableHeader);
			structed.header = eheader;

			// j is the next free slot in pcprops and is bumped after every property. It ends at 91
			// + 2 = 93 in the short branch and 91 + 47 = 138 in the long one, filling the array
			// exactly.
			int j = 0;

			// 93 = properties 0-90 plus SYSTEM_ID and SYSTEM_NAME; 138 = properties 0-137. Both
			// counts depend on the exact number of properties written below.
			Property[] pcprops = new Property[93];
			if( NE_CODE !=null && !NE_CODE.equals("")){		
				pcprops = new Property[138];
			}
 

			// An empty ALARM_ID returns null at once. A null ALARM_ID makes length() throw a
			// NullPointerException, which the catch at the end also turns into null.
			if (ALARM_ID.length() <= 0) {
				return null;
			} else {
				Property prop0 = new Property();
				prop0.name = "ALARM_ID";
				prop0.value = orb.create_any();
				// Encodes the text as GB2312 bytes and then maps each byte to one ISO-8859-1
				// character. A character GB2312 stores in two bytes becomes two Latin-1
				// characters, while ASCII text such as "1024" passes through unchanged. The
				// receiver gets the original text back by taking the ISO-8859-1 bytes and decoding
				// them as GB2312. Characters GB2312 cannot encode are replaced during getBytes.
				prop0.value.insert_string(new String(ALARM_ID.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop0;
			}

			Property prop1 = new Property();
			prop1.name = "TN_DOMAIN_ID";
			prop1.value = orb.create_any();
			if (TN_DOMAIN_ID != null) {
				prop1.value.insert_string(new String(TN_DOMAIN_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				// A null field is sent as "", so every property is always present and consumers
				// never see a missing entry.
				prop1.value.insert_string("");
			}
			pcprops[j++] = prop1;

			Property prop2 = new Property();
			prop2.name = "CIRCUIT_ID";
			prop2.value = orb.create_any();
			if (CIRCUIT_ID != null) {
				prop2.value.insert_string(new String(CIRCUIT_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop2.value.insert_string("");
			}
			pcprops[j++] = prop2;

			Property prop3 = new Property();
			prop3.name = "CIRCUIT_NAME";
			prop3.value = orb.create_any();
			if (CIRCUIT_NAME != null) {
				prop3.value.insert_string(new String(CIRCUIT_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop3.value.insert_string("");
			}
			pcprops[j++] = prop3;

			Property prop4 = new Property();
			prop4.name = "PROT_CIRCUIT_ID";
			prop4.value = orb.create_any();
			if (PROT_CIRCUIT_ID != null) {
				prop4.value.insert_string(new String(PROT_CIRCUIT_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop4.value.insert_string("");
			}
			pcprops[j++] = prop4;

			Property prop5 = new Property();
			prop5.name = "PROT_CIRCUIT_NAME";
			prop5.value = orb.create_any();
			if (PROT_CIRCUIT_NAME != null) {
				prop5.value.insert_string(new String(PROT_CIRCUIT_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop5.value.insert_string("");
			}
			pcprops[j++] = prop5;

			Property prop6 = new Property();
			prop6.name = "CIRCUIT_LEVEL";
			prop6.value = orb.create_any();
			// insert_short carries the Java short as IDL short unchanged.
			prop6.value.insert_short(CIRCUIT_LEVEL);
			pcprops[j++] = prop6;

			Property prop7 = new Property();
			prop7.name = "CIRCUIT_BANDWIDTH";
			prop7.value = orb.create_any();
			// insert_long carries a Java int as IDL long, which is also 32 bits wide.
			prop7.value.insert_long(CIRCUIT_BANDWIDTH);
			pcprops[j++] = prop7;

			Property prop8 = new Property();
			prop8.name = "CLIENT_SN";
			prop8.value = orb.create_any();
			if (CLIENT_SN != null) {
				prop8.value.insert_string(new String(CLIENT_SN.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop8.value.insert_string("");
			}
			pcprops[j++] = prop8;

			Property prop9 = new Property();
			prop9.name = "CLIENT_ID";
			prop9.value = orb.create_any();
			if (CLIENT_ID != null) {
				prop9.value.insert_string(new String(CLIENT_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop9.value.insert_string("");
			}
			pcprops[j++] = prop9;

			Property prop10 = new Property();
			prop10.name = "CLIENT_LEVEL";
			prop10.value = orb.create_any();
			prop10.value.insert_short(CLIENT_LEVEL);
			pcprops[j++] = prop10;

			Property prop11 = new Property();
			prop11.name = "CLIENT_NAME";
			prop11.value = orb.create_any();
			if (CLIENT_NAME != null) {
				prop11.value.insert_string(new String(CLIENT_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop11.value.insert_string("");
			}
			pcprops[j++] = prop11;

			Property prop12 = new Property();
			prop12.name = "END_CLIENT_ID";
			prop12.value = orb.create_any();
			if (END_CLIENT_ID != null) {
				prop12.value.insert_string(new String(END_CLIENT_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop12.value.insert_string("");
			}
			pcprops[j++] = prop12;

			Property prop13 = new Property();
			prop13.name = "END_CLIENT_SN";
			prop13.value = orb.create_any();
			if (END_CLIENT_SN != null) {
				prop13.value.insert_string(new String(END_CLIENT_SN.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop13.value.insert_string("");
			}
			pcprops[j++] = prop13;

			Property prop14 = new Property();
			prop14.name = "END_CLIENT_LEVEL";
			prop14.value = orb.create_any();
			prop14.value.insert_short(END_CLIENT_LEVEL);
			pcprops[j++] = prop14;

			Property prop15 = new Property();
			prop15.name = "END_CLIENT_NAME";
			prop15.value = orb.create_any();
			if (END_CLIENT_NAME != null) {
				prop15.value.insert_string(new String(END_CLIENT_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop15.value.insert_string("");
			}
			pcprops[j++] = prop15;

			Property prop16 = new Property();
			prop16.name = "UP_ST_CLIENT_ID";
			prop16.value = orb.create_any();
			if (UP_ST_CLIENT_ID != null) {
				prop16.value.insert_string(new String(UP_ST_CLIENT_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop16.value.insert_string("");
			}
			pcprops[j++] = prop16;

			Property prop17 = new Property();
			prop17.name = "UP_END_CLIENT_ID";
			prop17.value = orb.create_any();
			if (UP_END_CLIENT_ID != null) {
				// Unlike the other string properties, this value is inserted as is, without the
				// GB2312/ISO-8859-1 re-encoding. For ASCII ids the wire text is the same either
				// way.
				prop17.value.insert_string(new String(UP_END_CLIENT_ID));
			} else {
				prop17.value.insert_string("");
			}
			pcprops[j++] = prop17;

			Property prop18 = new Property();
			prop18.name = "ASPECT_TYPE";
			prop18.value = orb.create_any();
			prop18.value.insert_short(ASPECT_TYPE);
			pcprops[j++] = prop18;

			Property prop19 = new Property();
			prop19.name = "NOTICE_TYPE";
			prop19.value = orb.create_any();
			prop19.value.insert_short(NOTICE_TYPE);
			pcprops[j++] = prop19;

			Property prop20 = new Property();
			prop20.name = "ALARM_TYPE";
			prop20.value = orb.create_any();
			prop20.value.insert_short(ALARM_TYPE);
			pcprops[j++] = prop20;

			Property prop21 = new Property();
			prop21.name = "OBJ_TYPE";
			prop21.value = orb.create_any();
			prop21.value.insert_short(OBJ_TYPE);
			pcprops[j++] = prop21;

			Property prop22 = new Property();
			prop22.name = "OBJECT_ID";
			prop22.value = orb.create_any();
			if (OBJECT_ID != null) {
				prop22.value.insert_string(new String(OBJECT_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop22.value.insert_string("");
			}
			pcprops[j++] = prop22;

			Property prop23 = new Property();
			prop23.name = "OBJECT_NAME";
			prop23.value = orb.create_any();
			if (OBJECT_NAME != null) {
				prop23.value.insert_string(new String(OBJECT_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop23.value.insert_string("");
			}
			pcprops[j++] = prop23;

			Property prop24 = new Property();
			prop24.name = "VD_OBJECT_NAME";
			prop24.value = orb.create_any();
			if (VD_OBJECT_NAME != null) {
				prop24.value.insert_string(new String(VD_OBJECT_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop24.value.insert_string("");
			}
			pcprops[j++] = prop24;

			Property prop25 = new Property();
			prop25.name = "BANDWIDTH_ID";
			prop25.value = orb.create_any();
			// BANDWIDTH_ID is an int, so it goes out as IDL long.
			prop25.value.insert_long(BANDWIDTH_ID);
			pcprops[j++] = prop25;

			Property prop26 = new Property();
			prop26.name = "NE_EQ_ID";
			prop26.value = orb.create_any();
			if (NE_EQ_ID != null) {
				prop26.value.insert_string(new String(NE_EQ_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop26.value.insert_string("");
			}
			pcprops[j++] = prop26;

			Property prop27 = new Property();
			prop27.name = "NE_EQ_NAME";
			prop27.value = orb.create_any();
			if (NE_EQ_NAME != null) {
				prop27.value.insert_string(new String(NE_EQ_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop27.value.insert_string("");
			}
			pcprops[j++] = prop27;

			Property prop28 = new Property();
			prop28.name = "VD_NE_EQ_NAME";
			prop28.value = orb.create_any();
			if (VD_NE_EQ_NAME != null) {
				prop28.value.insert_string(new String(VD_NE_EQ_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop28.value.insert_string("");
			}
			pcprops[j++] = prop28;

			Property prop29 = new Property();
			prop29.name = "EMS_ID";
			prop29.value = orb.create_any();
			if (EMS_ID != null) {
				prop29.value.insert_string(new String(EMS_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop29.value.insert_string("");
			}
			pcprops[j++] = prop29;

			Property prop30 = new Property();
			prop30.name = "VD_EMS_NAME";
			prop30.value = orb.create_any();
			if (VD_EMS_NAME != null) {
				prop30.value.insert_string(new String(VD_EMS_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop30.value.insert_string("");
			}
			pcprops[j++] = prop30;

			Property prop31 = new Property();
			prop31.name = "USER_EMS_NAME";
			prop31.value = orb.create_any();
			if (USER_EMS_NAME != null) {
				prop31.value.insert_string(new String(USER_EMS_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop31.value.insert_string("");
			}
			pcprops[j++] = prop31;

			Property prop32 = new Property();
			prop32.name = "COLLECTOR_NAME";
			prop32.value = orb.create_any();
			if (COLLECTOR_NAME != null) {
				prop32.value.insert_string(new String(COLLECTOR_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop32.value.insert_string("");
			}
			pcprops[j++] = prop32;

			Property prop33 = new Property();
			prop33.name = "REGION_ID";
			prop33.value = orb.create_any();
			if (REGION_ID != null) {
				prop33.value.insert_string(new String(REGION_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop33.value.insert_string("");
			}
			pcprops[j++] = prop33;

			Property prop34 = new Property();
			prop34.name = "REGION_NAME";
			prop34.value = orb.create_any();
			if (REGION_NAME != null) {
				prop34.value.insert_string(new String(REGION_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop34.value.insert_string("");
			}
			pcprops[j++] = prop34;

			Property prop35 = new Property();
			prop35.name = "BUILDING_ID";
			prop35.value = orb.create_any();
			if (BUILDING_ID != null) {
				prop35.value.insert_string(new String(BUILDING_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop35.value.insert_string("");
			}
			pcprops[j++] = prop35;

			Property prop36 = new Property();
			prop36.name = "BUILDING_NAME";
			prop36.value = orb.create_any();
			if (BUILDING_NAME != null) {
				prop36.value.insert_string(new String(BUILDING_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop36.value.insert_string("");
			}
			pcprops[j++] = prop36;

			Property prop37 = new Property();
			prop37.name = "ROOM_ID";
			prop37.value = orb.create_any();
			if (ROOM_ID != null) {
				prop37.value.insert_string(new String(ROOM_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop37.value.insert_string("");
			}
			pcprops[j++] = prop37;

			Property prop38 = new Property();
			prop38.name = "ROOM_NAME";
			prop38.value = orb.create_any();
			if (ROOM_NAME != null) {
				prop38.value.insert_string(new String(ROOM_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop38.value.insert_string("");
			}
			pcprops[j++] = prop38;

			Property prop39 = new Property();
			prop39.name = "NE_ALARM_TIME";
			prop39.value = orb.create_any();
			if (NE_ALARM_TIME != null) {
				// Alarm times are already "" rather than null after the ResultSet constructor, so
				// the null branch matters only for objects built with the no-arg constructor.
				prop39.value.insert_string(new String(NE_ALARM_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop39.value.insert_string("");
			}
			pcprops[j++] = prop39;

			Property prop40 = new Property();
			prop40.name = "EMS_ALARM_TIME";
			prop40.value = orb.create_any();
			if (EMS_ALARM_TIME != null) {
				prop40.value.insert_string(new String(EMS_ALARM_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop40.value.insert_string("");
			}
			pcprops[j++] = prop40;

			Property prop41 = new Property();
			prop41.name = "COLLECT_TIME";
			prop41.value = orb.create_any();
			if (COLLECT_TIME != null) {
				prop41.value.insert_string(new String(COLLECT_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop41.value.insert_string("");
			}
			pcprops[j++] = prop41;

			Property prop42 = new Property();
			prop42.name = "SYSTEM_TIME";
			prop42.value = orb.create_any();
			if (SYSTEM_TIME != null) {
				prop42.value.insert_string(new String(SYSTEM_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop42.value.insert_string("");
			}
			pcprops[j++] = prop42;

			Property prop43 = new Property();
			prop43.name = "ALARM_LEVEL";
			prop43.value = orb.create_any();
			prop43.value.insert_short(ALARM_LEVEL);
			pcprops[j++] = prop43;

			Property prop44 = new Property();
			prop44.name = "PROB_CAUSE";
			prop44.value = orb.create_any();
			if (PROB_CAUSE != null) {
				prop44.value.insert_string(new String(PROB_CAUSE.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop44.value.insert_string("");
			}
			pcprops[j++] = prop44;

			Property prop45 = new Property();
			prop45.name = "SYS_PROB_CAUSE_ID";
			prop45.value = orb.create_any();
			prop45.value.insert_long(SYS_PROB_CAUSE_ID);
			pcprops[j++] = prop45;

			Property prop46 = new Property();
			prop46.name = "SYS_PROB_CAUSE";
			prop46.value = orb.create_any();
			if (SYS_PROB_CAUSE != null) {
				prop46.value.insert_string(new String(SYS_PROB_CAUSE.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop46.value.insert_string("");
			}
			pcprops[j++] = prop46;

			Property prop47 = new Property();
			prop47.name = "DETAIL_CAUSE";
			prop47.value = orb.create_any();
			if (DETAIL_CAUSE != null) {
				prop47.value.insert_string(new String(DETAIL_CAUSE.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop47.value.insert_string("");
			}
			pcprops[j++] = prop47;

			Property prop48 = new Property();
			prop48.name = "ADD_INFO";
			prop48.value = orb.create_any();
			if (ADD_INFO != null) {
				prop48.value.insert_string(new String(ADD_INFO.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop48.value.insert_string("");
			}
			pcprops[j++] = prop48;

			Property prop49 = new Property();
			prop49.name = "SYNC_FLAG";
			prop49.value = orb.create_any();
			// insert_ulong writes the int bit pattern as IDL unsigned long, so a negative value
			// such as -1 reads as 4294967295 on the receiving side.
			prop49.value.insert_ulong(SYNC_FLAG);
			pcprops[j++] = prop49;

			Property prop50 = new Property();
			prop50.name = "DATA_SRC";
			prop50.value = orb.create_any();
			prop50.value.insert_short(DATA_SRC);
			pcprops[j++] = prop50;

			Property prop51 = new Property();
			prop51.name = "REMARK";
			prop51.value = orb.create_any();
			if (REMARK != null) {
				prop51.value.insert_string(new String(REMARK.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop51.value.insert_string("");
			}
			pcprops[j++] = prop51;

			Property prop52 = new Property();
			prop52.name = "COMFIRM_FLAG";
			prop52.value = orb.create_any();
			prop52.value.insert_short(COMFIRM_FLAG);
			pcprops[j++] = prop52;

			Property prop53 = new Property();
			prop53.name = "COMFIRMER";
			prop53.value = orb.create_any();
			if (COMFIRMER != null) {
				prop53.value.insert_string(new String(COMFIRMER.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop53.value.insert_string("");
			}
			pcprops[j++] = prop53;

			Property prop54 = new Property();
			prop54.name = "COMFIRM_TIME";
			prop54.value = orb.create_any();
			if (COMFIRM_TIME != null) {
				prop54.value.insert_string(new String(COMFIRM_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop54.value.insert_string("");
			}
			pcprops[j++] = prop54;

			Property prop55 = new Property();
			prop55.name = "VD_ALARM_ID";
			prop55.value = orb.create_any();
			if (VD_ALARM_ID != null) {
				prop55.value.insert_string(new String(VD_ALARM_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop55.value.insert_string("");
			}
			pcprops[j++] = prop55;

			Property prop56 = new Property();
			prop56.name = "EVENT_ID";
			prop56.value = orb.create_any();
			if (EVENT_ID != null) {
				prop56.value.insert_string(new String(EVENT_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop56.value.insert_string("");
			}
			pcprops[j++] = prop56;


			Property prop57 = new Property();
			prop57.name = "EXIST_SCHEME";
			prop57.value = orb.create_any();
			prop57.value.insert_short(EXIST_SCHEME);
			pcprops[j++] = prop57;

			Property prop58 = new Property();
			prop58.name = "FAULT_BREAK";
			prop58.value = orb.create_any();
			if (FAULT_BREAK != null) {
				prop58.value.insert_string(new String(FAULT_BREAK.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop58.value.insert_string("");
			}
			pcprops[j++] = prop58;

			Property prop59 = new Property();
			prop59.name = "FAULT_NUM";
			prop59.value = orb.create_any();
			// FAULT_NUM and the counters that follow are ints sent as IDL long.
			prop59.value.insert_long(FAULT_NUM);
			pcprops[j++] = prop59;

			Property prop60 = new Property();
			prop60.name = "FAULT_BILL_CODE";
			prop60.value = orb.create_any();
			if (FAULT_BILL_CODE != null) {
				prop60.value.insert_string(new String(FAULT_BILL_CODE.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop60.value.insert_string("");
			}
			pcprops[j++] = prop60;

			Property prop61 = new Property();
			prop61.name = "PC_ID";
			prop61.value = orb.create_any();
			if (PC_ID != null) {
				prop61.value.insert_string(new String(PC_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop61.value.insert_string("");
			}
			pcprops[j++] = prop61;

			Property prop62 = new Property();
			prop62.name = "ALARM_COUNT";
			prop62.value = orb.create_any();
			prop62.value.insert_long(ALARM_COUNT);
			pcprops[j++] = prop62;

			Property prop63 = new Property();
			prop63.name = "DEV_TYPE";
			prop63.value = orb.create_any();
			prop63.value.insert_long(DEV_TYPE);
			pcprops[j++] = prop63;

			Property prop64 = new Property();
			prop64.name = "FAULT_BILL_STAT";
			prop64.value = orb.create_any();
			prop64.value.insert_short(FAULT_BILL_STAT);
			pcprops[j++] = prop64;

			Property prop65 = new Property();
			prop65.name = "COMPRESS_COUNT";
			prop65.value = orb.create_any();
			prop65.value.insert_long(COMPRESS_COUNT);
			pcprops[j++] = prop65;

			Property prop66 = new Property();
			prop66.name = "SUBMIT_COUNT";
			prop66.value = orb.create_any();
			prop66.value.insert_long(SUBMIT_COUNT);
			pcprops[j++] = prop66;

			Property prop67 = new Property();
			prop67.name = "CONFIRM_RULE_ID";
			prop67.value = orb.create_any();
			if (CONFIRM_RULE_ID != null) {
				prop67.value.insert_string(new String(CONFIRM_RULE_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop67.value.insert_string("");
			}
			pcprops[j++] = prop67;

			Property prop68 = new Property();
			prop68.name = "ROOT_PARA";
			prop68.value = orb.create_any();
			prop68.value.insert_short(ROOT_PARA);
			pcprops[j++] = prop68;

			Property prop69 = new Property();
			prop69.name = "INIT_ALARM_LEVEL";
			prop69.value = orb.create_any();
			prop69.value.insert_long(INIT_ALARM_LEVEL);
			pcprops[j++] = prop69;

			Property prop70 = new Property();
			prop70.name = "UPGRADE_RULE_ID";
			prop70.value = orb.create_any();
			if (UPGRADE_RULE_ID != null) {
				prop70.value.insert_string(new String(UPGRADE_RULE_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop70.value.insert_string("");
			}
			pcprops[j++] = prop70;

			Property prop71 = new Property();
			prop71.name = "UPGRADE_TIME";
			prop71.value = orb.create_any();
			if (UPGRADE_TIME != null) {
				prop71.value.insert_string(new String(UPGRADE_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop71.value.insert_string("");
			}
			pcprops[j++] = prop71;

			Property prop72 = new Property();
			prop72.name = "FAULT_CLEAN_FLAG";
			prop72.value = orb.create_any();
			prop72.value.insert_short(FAULT_CLEAN_FLAG);
			pcprops[j++] = prop72;

			Property prop73 = new Property();
			prop73.name = "ROOT_ANALYSE_TIME";
			prop73.value = orb.create_any();
			if (ROOT_ANALYSE_TIME != null) {
				// Same encoding and null rule as the other time strings.
				prop73.value.insert_string(new String(
						ROOT_ANALYSE_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop73.value.insert_string("");
			}
			pcprops[j++] = prop73;
			Property prop74 = new Property();
			prop74.name = "LAST_UPDATE_TIME";
			prop74.value = orb.create_any();
			if (LAST_UPDATE_TIME != null) {
				prop74.value.insert_string(new String(
						LAST_UPDATE_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop74.value.insert_string("");
			}
			// LAST_UPDATE_TIME fills slot 74, right after ROOT_ANALYSE_TIME.
			pcprops[j++] = prop74;
			 

			Property prop75 = new Property();
			prop75.name = "EXT_A";
			prop75.value = orb.create_any();
			if (EXT_A != null) {
				prop75.value.insert_string(new String(EXT_A.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop75.value.insert_string("");
			}
			pcprops[j++] = prop75;

			Property prop76 = new Property();
			prop76.name = "EXT_B";
			prop76.value = orb.create_any();
			if (EXT_B != null) {
				prop76.value.insert_string(new String(EXT_B.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop76.value.insert_string("");
			}
			pcprops[j++] = prop76;

			Property prop77 = new Property();
			prop77.name = "EXT_C";
			prop77.value = orb.create_any();
			if (EXT_C != null) {
				prop77.value.insert_string(new String(EXT_C.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop77.value.insert_string("");
			}
			pcprops[j++] = prop77;

			Property prop78 = new Property();
			prop78.name = "TIMESLOT";
			prop78.value = orb.create_any();
			if (TIMESLOT != null) {
				prop78.value.insert_string(new String(TIMESLOT.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop78.value.insert_string("");
			}
			pcprops[j++] = prop78;

			Property prop79 = new Property();
			prop79.name = "ASPECT_MANAGE_TYPE";
			prop79.value = orb.create_any();
			// ASPECT_MANAGE_TYPE and its subtype fill slots 79 and 80 as shorts.
			prop79.value.insert_short(ASPECT_MANAGE_TYPE);
			pcprops[j++] = prop79;
			
			Property prop80 = new Property();
			prop80.name = "ASPECT_MANAGE_SUBTYPE";
			prop80.value = orb.create_any();
			prop80.value.insert_short(ASPECT_MANAGE_SUBTYPE);
			pcprops[j++] = prop80;
			
			Property prop81 = new Property();
			prop81.name = "CIRCUIT_ALARM_LEVEL";
			prop81.value = orb.create_any();
			// Like SYNC_FLAG, both alarm-level ints go out as unsigned long; a missing column
			// gives 0.
			prop81.value.insert_ulong(CIRCUIT_ALARM_LEVEL);
			pcprops[j++] = prop81;
			
			Property prop82 = new Property();
			prop82.name = "CLIENT_ALARM_LEVEL";
			prop82.value = orb.create_any();
			prop82.value.insert_ulong(CLIENT_ALARM_LEVEL);
			pcprops[j++] = prop82;
			Property prop83 = new Property();
			prop83.name = "MOI_ID";
			prop83.value = orb.create_any();
			// The optional fields from here to COMFIRM_CAUSE are "" when their column was missing,
			// and the null branch covers a present but NULL column.
			if (MOI_ID != null) {
				prop83.value.insert_string(new String(MOI_ID.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop83.value.insert_string("");
			}
			pcprops[j++] = prop83;
			Property prop84 = new Property();
			prop84.name = "MOI_NAME";
			prop84.value = orb.create_any();
			if (MOI_NAME != null) {
				prop84.value.insert_string(new String(MOI_NAME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop84.value.insert_string("");
			}
			pcprops[j++] = prop84;
			Property prop85 = new Property();
			prop85.name = "NE_CLEAR_TIME";
			prop85.value = orb.create_any();
			if (NE_CLEAR_TIME != null) {
				prop85.value.insert_string(new String(NE_CLEAR_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop85.value.insert_string("");
			}
			pcprops[j++] = prop85;
			Property prop86 = new Property();
			prop86.name = "EMS_CLEAR_TIME";
			prop86.value = orb.create_any();
			if (EMS_CLEAR_TIME != null) {
				prop86.value.insert_string(new String(EMS_CLEAR_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop86.value.insert_string("");
			}
			pcprops[j++] = prop86;
			Property prop87 = new Property();
			prop87.name = "COLLECTOR_CLEAR_TIME";
			prop87.value = orb.create_any();
			if (COLLECTOR_CLEAR_TIME != null) {
				prop87.value.insert_string(new String(COLLECTOR_CLEAR_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop87.value.insert_string("");
			}
			pcprops[j++] = prop87;
			Property prop88 = new Property();
			prop88.name = "SYS_CLEAR_TIME";
			prop88.value = orb.create_any();
			if (SYS_CLEAR_TIME != null) {
				prop88.value.insert_string(new String(SYS_CLEAR_TIME.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop88.value.insert_string("");
			}
			pcprops[j++] = prop88;
			Property prop89 = new Property();
			prop89.name = "COMFIRMER_SN";
			prop89.value = orb.create_any();
			if (COMFIRMER_SN != null) {
				prop89.value.insert_string(new String(COMFIRMER_SN.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop89.value.insert_string("");
			}
			pcprops[j++] = prop89;
			Property prop90 = new Property();
			prop90.name = "COMFIRM_CAUSE";
			prop90.value = orb.create_any();
			if (COMFIRM_CAUSE != null) {
				prop90.value.insert_string(new String(COMFIRM_CAUSE.getBytes("GB2312"), "ISO-8859-1"));
			} else {
				prop90.value.insert_string("");
			}
			// COMFIRM_CAUSE fills slot 90, the last slot shared by both branches; the branch below
			// decides what goes into slots 91 and up.
			pcprops[j++] = prop90;
			// Same test as the array sizing at the top, so this branch writes slots 91-137 only
			// when the array was created with 138 slots.
			if( NE_CODE !=null && !NE_CODE.equals("")){
				Property prop91 = new Property();
				prop91.name = "CITY_CODE";
				prop91.value = orb.create_any();
				// Null becomes "", otherwise the value gets the same byte re-encoding as the
				// fields above.
				prop91.value.insert_string(CITY_CODE==null?"":new String(CITY_CODE.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop91;
 
				Property prop92 = new Property();
				prop92.name = "CITY_NAME";
				prop92.value = orb.create_any();
				prop92.value.insert_string(CITY_NAME==null?"":new String(CITY_NAME.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop92;
 
				Property prop93 = new Property();
				prop93.name = "BSC_CODE";
				prop93.value = orb.create_any();
				prop93.value.insert_string(BSC_CODE==null?"":new String(BSC_CODE.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop93;

				Property prop94 = new Property();
				prop94.name = "BTS_CODE";
				prop94.value = orb.create_any();
				prop94.value.insert_string(BTS_CODE==null?"":new String(BTS_CODE.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop94;

				Property prop95 = new Property();
				prop95.name = "OMC_CODE";
				prop95.value = orb.create_any();
				prop95.value.insert_string(OMC_CODE==null?"":new String(OMC_CODE.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop95;

				Property prop96 = new Property();
				prop96.name = "NE_CODE";
				prop96.value = orb.create_any();
				// Inside this branch NE_CODE has already passed the non-null test, so the encoding
				// side of the ternary is the one taken.
				prop96.value.insert_string(NE_CODE==null?"":new String(NE_CODE.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop96;

				Property prop97 = new Property();
				prop97.name = "NE_OPERATOR";
				prop97.value = orb.create_any();
				prop97.value.insert_string(NE_OPERATOR==null?"":new String(NE_OPERATOR.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop97;

				Property prop98 = new Property();
				prop98.name = "STAFF_NO";
				prop98.value = orb.create_any();
				prop98.value.insert_string(STAFF_NO==null?"":new String(STAFF_NO.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop98;

				Property prop99 = new Property();
				prop99.name = "BREAK_FLAG";
				prop99.value = orb.create_any();
				// Short flags in this block go out as IDL short.
				prop99.value.insert_short(BREAK_FLAG);
				pcprops[j++] = prop99;
				
				Property prop100 = new Property();
				prop100.name = "POSITION_DESC";
				prop100.value = orb.create_any();
				prop100.value.insert_string(POSITION_DESC==null?"":new String(POSITION_DESC.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop100;
				
				Property prop101= new Property();
					prop101.name = "NE_VENDOR";
					prop101.value = orb.create_any();
					prop101.value.insert_string(NE_VENDOR==null?"":new String(NE_VENDOR.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop101;
					
					
					
				Property prop102 = new Property();
					prop102.name = "BTS_LEVEL";
					prop102.value = orb.create_any();
					prop102.value.insert_short(BTS_LEVEL);
					pcprops[j++] = prop102;
			
					
				
				Property prop103 = new Property();
					prop103.name = "BTS_ADDR";
					prop103.value = orb.create_any();
					prop103.value.insert_string(BTS_ADDR==null?"":new String(BTS_ADDR.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop103;
				
				
				
				Property prop104 = new Property();
					prop104.name = "STATION_TYPE";
					prop104.value = orb.create_any();
					prop104.value.insert_short(STATION_TYPE);
					pcprops[j++] = prop104;
				
				
				Property prop105 = new Property();
					prop105.name = "VIP_FLAG";
					prop105.value = orb.create_any();
					prop105.value.insert_short(VIP_FLAG);
					pcprops[j++] = prop105;
				
				
				Property prop106 = new Property();
					prop106.name = "VIP_LEVEL";
					prop106.value = orb.create_any();
					prop106.value.insert_short(VIP_LEVEL);
					pcprops[j++] = prop106;
				
				
				Property prop107 = new Property();
					prop107.name = "VIP_NAME";
					prop107.value = orb.create_any();
					prop107.value.insert_string(VIP_NAME==null?"":new String(VIP_NAME.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop107;
				
				
				Property prop108 = new Property();
					prop108.name = "VIP_NUM";
					prop108.value = orb.create_any();
					// VIP_NUM and CURR_USER go out as IDL long.
					prop108.value.insert_long(VIP_NUM);
					pcprops[j++] = prop108;
				
				
				Property prop109 = new Property();
					prop109.name = "VIP_MANAGER";
					prop109.value = orb.create_any();
					prop109.value.insert_string(VIP_MANAGER==null?"":new String(VIP_MANAGER.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop109;
				
				
				Property prop110 = new Property();
					prop110.name = "VIP_TEL";
					prop110.value = orb.create_any();
					prop110.value.insert_string(VIP_TEL==null?"":new String(VIP_TEL.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop110;
				
				
					Property prop111 = new Property();
					prop111.name = "CURR_USER";
					prop111.value = orb.create_any();
					prop111.value.insert_long(CURR_USER);
					pcprops[j++] = prop111;
				
				
					Property prop112 = new Property();
					prop112.name = "LONGITUDE";
					prop112.value = orb.create_any();
					prop112.value.insert_string(LONGITUDE==null?"":new String(LONGITUDE.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop112;
				
				
					Property prop113 = new Property();
					prop113.name = "LATITUDE";
					prop113.value = orb.create_any();
					prop113.value.insert_string(LATITUDE==null?"":new String(LATITUDE.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop113;
					
					
					Property prop114 = new Property();
					prop114.name = "TN_FLAG";
					prop114.value = orb.create_any();
					prop114.value.insert_short(TN_FLAG);
					pcprops[j++] = prop114;
					
					
					Property prop115 = new Property();
					prop115.name = "NE_STATE";
					prop115.value = orb.create_any();
					prop115.value.insert_short(NE_STATE);
					pcprops[j++] = prop115;
					
					
					Property prop116 = new Property();
					prop116.name = "SP1";
					prop116.value = orb.create_any();
					// SP1-SP10 fill slots 116-125 in numeric order.
					prop116.value.insert_string(SP1==null?"":new String(SP1.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop116;
					
					
					Property prop117 = new Property();
					prop117.name = "SP2";
					prop117.value = orb.create_any();
					prop117.value.insert_string(SP2==null?"":new String(SP2.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop117;
					
					
					
					Property prop118 = new Property();
					prop118.name = "SP3";
					prop118.value = orb.create_any();
					prop118.value.insert_string(SP3==null?"":new String(SP3.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop118;
					
					
					
					Property prop119 = new Property();
					prop119.name = "SP4";
					prop119.value = orb.create_any();
					prop119.value.insert_string(SP4==null?"":new String(SP4.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop119;
					
					
					
					Property prop120 = new Property();
					prop120.name = "SP5";
					prop120.value = orb.create_any();
					prop120.value.insert_string(SP5==null?"":new String(SP5.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop120;
					
					
					
					Property prop121 = new Property();
					prop121.name = "SP6";
					prop121.value = orb.create_any();
					prop121.value.insert_string(SP6==null?"":new String(SP6.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop121;
					
					
					
					Property prop122 = new Property();
					prop122.name = "SP7";
					prop122.value = orb.create_any();
					prop122.value.insert_string(SP7==null?"":new String(SP7.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop122;
					
					
					
					Property prop123 = new Property();
					prop123.name = "SP8";
					prop123.value = orb.create_any();
					prop123.value.insert_string(SP8==null?"":new String(SP8.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop123;
					
					
					
					Property prop124 = new Property();
					prop124.name = "SP9";
					prop124.value = orb.create_any();
					prop124.value.insert_string(SP9==null?"":new String(SP9.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop124;
					
					
					
					Property prop125 = new Property();
					prop125.name = "SP10";
					prop125.value = orb.create_any();
					prop125.value.insert_string(SP10==null?"":new String(SP10.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop125;
					
					
					
					Property prop126 = new Property();
					prop126.name = "IP1";
					prop126.value = orb.create_any();
					// IP1-IP10 fill slots 126-135 in numeric order.
					prop126.value.insert_long(IP1);
					pcprops[j++] = prop126;
					
					
					Property prop127 = new Property();
					prop127.name = "IP2";
					prop127.value = orb.create_any();
					prop127.value.insert_long(IP2);
					pcprops[j++] = prop127;
					
					
					Property prop128 = new Property();
					prop128.name = "IP3";
					prop128.value = orb.create_any();
					prop128.value.insert_long(IP3);
					pcprops[j++] = prop128;
					
					
					Property prop129 = new Property();
					prop129.name = "IP4";
					prop129.value = orb.create_any();
					prop129.value.insert_long(IP4);
					pcprops[j++] = prop129;
					
					
					Property prop130 = new Property();
					prop130.name = "IP5";
					prop130.value = orb.create_any();
					prop130.value.insert_long(IP5);
					pcprops[j++] = prop130;
					
					
					Property prop131 = new Property();
					prop131.name = "IP6";
					prop131.value = orb.create_any();
					prop131.value.insert_long(IP6);
					pcprops[j++] = prop131;
					
					
					Property prop132 = new Property();
					prop132.name = "IP7";
					prop132.value = orb.create_any();
					prop132.value.insert_long(IP7);
					pcprops[j++] = prop132;
					
					
					Property prop133 = new Property();
					prop133.name = "IP8";
					prop133.value = orb.create_any();
					prop133.value.insert_long(IP8);
					pcprops[j++] = prop133;
						
					
					Property prop134 = new Property();
					prop134.name = "IP9";
					prop134.value = orb.create_any();
					prop134.value.insert_long(IP9);
					pcprops[j++] = prop134;		
					
					Property prop135 = new Property();
					prop135.name = "IP10";
					prop135.value = orb.create_any();
					prop135.value.insert_long(IP10);
					pcprops[j++] = prop135;
					
					Property prop136 = new Property();
					prop136.name = "SYSTEM_ID";
					prop136.value = orb.create_any();
					// SYSTEM_ID and SYSTEM_NAME take the last two slots, 136 and 137.
					prop136.value.insert_string(SYSTEM_ID==null?"":new String(SYSTEM_ID.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop136;
					
				
					Property prop137 = new Property();
					prop137.name = "SYSTEM_NAME";
					prop137.value = orb.create_any();
					prop137.value.insert_string(SYSTEM_NAME==null?"":new String(SYSTEM_NAME.getBytes("GB2312"), "ISO-8859-1"));
					pcprops[j++] = prop137;
			 	
			}else{
				 
				// Without NE_CODE the private block is skipped entirely, and SYSTEM_ID and
				// SYSTEM_NAME take slots 91 and 92 of the 93-slot array.
				Property prop91 = new Property();
				prop91.name = "SYSTEM_ID";
				prop91.value = orb.create_any();
				prop91.value.insert_string(SYSTEM_ID==null?"":new String(SYSTEM_ID.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop91;
				
				Property prop92 = new Property();
				prop92.name = "SYSTEM_NAME";
				prop92.value = orb.create_any();
				prop92.value.insert_string(SYSTEM_NAME==null?"":new String(SYSTEM_NAME.getBytes("GB2312"), "ISO-8859-1"));
				pcprops[j++] = prop92;
				 
			}
			// The array is assigned whole; consumers find each property by name, so what matters
			// to them is the property set, not the slot positions.
			structed.filterable_data = pcprops;

			structed.remainder_of_body = orb.create_any();
			// The body is whatever toBaseAlarmObjString returns, passed through the same
			// GB2312/ISO-8859-1 re-encoding as the string properties.
			structed.remainder_of_body.insert_string(new String(toBaseAlarmObjString().getBytes("GB2312"), "ISO-8859-1"));
 

			return structed;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Supplies the event body for toStruct. It is public and non-final, so a subclass can override
	 * it; in this class it returns a fixed text.
	 */
	public String toBaseAlarmObjString() {
		return "no Implement";
	}
	
	/**
	 * Returns the value after the dot cut done in the ResultSet constructor.
	 */
	public String getALARM_ID() {
		return ALARM_ID;
	}


	/**
	 * Lists the fields as key:value text with null fields printed as "null". Unlike toStruct it
	 * includes Long_ServiceNo. It uses the same NE_CODE test to decide whether the private block
	 * is listed.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Up to CIRCUIT_ALARM_LEVEL each entry ends with ";", e.g.
		// "ALARM_ID:1024;TN_DOMAIN_ID:null;".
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
		// From here on no separator follows an entry, so the text runs on, e.g.
		// "CLIENT_ALARM_LEVEL:0NE_CLEAR_TIME:"; anything parsing this output cannot split these
		// entries on ";".
		sb.append("CLIENT_ALARM_LEVEL:" + CLIENT_ALARM_LEVEL);
		sb.append("NE_CLEAR_TIME:" + NE_CLEAR_TIME);
		sb.append("EMS_CLEAR_TIME:" + EMS_CLEAR_TIME);
		sb.append("COLLECTOR_CLEAR_TIME:" + COLLECTOR_CLEAR_TIME);
		sb.append("SYS_CLEAR_TIME:" + SYS_CLEAR_TIME);
		
		sb.append("COMFIRMER_SN:" + COMFIRMER_SN);
		sb.append("COMFIRM_CAUSE:" + COMFIRM_CAUSE);
 
		// Same NE_CODE test as in the constructor and toStruct, so the private fields are listed
		// only when they were loaded.
		if( NE_CODE !=null && !NE_CODE.equals("")){
			sb.append("CITY_CODE:" + CITY_CODE);
			sb.append("CITY_NAME:" + CITY_NAME);
			sb.append("BSC_CODE:" + BSC_CODE);
			sb.append("BTS_CODE:" + BTS_CODE);
			sb.append("OMC_CODE:" + OMC_CODE);
			sb.append("NE_CODE:" + NE_CODE);
			sb.append("NE_OPERATOR:" + NE_OPERATOR);
			sb.append("STAFF_NO:" + STAFF_NO);
			sb.append("BREAK_FLAG:" + BREAK_FLAG);
			
			sb.append("POSITION_DESC:" + POSITION_DESC);
			sb.append("NE_VENDOR:" + NE_VENDOR);
		
			sb.append("BTS_LEVEL:" + BTS_LEVEL);
			sb.append("BTS_ADDR:" + BTS_ADDR);
			
			
			sb.append("STATION_TYPE:" + STATION_TYPE);
			
			
			sb.append("VIP_FLAG:" + VIP_FLAG);
			
			sb.append("VIP_LEVEL:" + VIP_LEVEL);
			sb.append("VIP_NAME:" + VIP_NAME);
			sb.append("VIP_NUM:" + VIP_NUM);
			sb.append("VIP_MANAGER:" + VIP_MANAGER);
			sb.append("VIP_TEL:" + VIP_TEL);
			
			sb.append("CURR_USER:" + CURR_USER);
			sb.append("LONGITUDE:" + LONGITUDE);
			sb.append("LATITUDE:" + LATITUDE);
			sb.append("TN_FLAG:" + TN_FLAG);
			sb.append("NE_STATE:" + NE_STATE);
			sb.append("SP1:" + SP1);
			sb.append("SP2:" + SP2);
			sb.append("SP3:" + SP3);
			sb.append("SP4:" + SP4);
			sb.append("SP5:" + SP5);
			sb.append("SP6:" + SP6);
			sb.append("SP7:" + SP7);
			sb.append("SP8:" + SP8);
			sb.append("SP9:" + SP9);
			sb.append("SP10:" + SP10);
			sb.append("IP1:" + IP1);
			sb.append("IP2:" + IP2);
			sb.append("IP3:" + IP3);
			sb.append("IP4:" + IP4);
			sb.append("IP5:" + IP5);
			sb.append("IP6:" + IP6);
			sb.append("IP7:" + IP7);
			sb.append("IP8:" + IP8);
			sb.append("IP9:" + IP9);
			sb.append("IP10:" + IP10);
		}
		// SYSTEM_ID and SYSTEM_NAME close the text in both cases, mirroring their last position in
		// toStruct.
		sb.append("SYSTEM_ID:" + SYSTEM_ID);
		sb.append("SYSTEM_NAME:" + SYSTEM_NAME);
		return sb.toString();

	}

	/**
	 * Each object gets its own formatter. It uses the pattern "yyyy-MM-dd HH:mm:ss" with the JVM
	 * default time zone, and the ResultSet constructor uses it for every timestamp column.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getOBJECT_NAME() {
		return OBJECT_NAME;
	}
 
	 
	/**
	 * The only setter shown; every other public field is assigned directly.
	 */
	public void setOBJECT_NAME(String object_name) {
		OBJECT_NAME = object_name;
	}
	
	public String getPC_ID() {
		return PC_ID;
	}

	/**
	 * Null when the query had no Long_ServiceNo column or the column was NULL.
	 */
	public String getLong_ServiceNo() {
		return Long_ServiceNo;
	}

	/**
	 * Returns the value after the dot cut, so "1024.0" in the row reads back as "1024".
	 */
	public String getCIRCUIT_ID() {
		return CIRCUIT_ID;
	}
	
	

}
