/*
 * Stages collected serial alarms in the NT_DEAL_ALARM_LOG table and then runs the
 * SP_BatchDealAlarmLog stored procedure, turning the rows it returns into NtBaseAlarm objects.
 * Callers add UserAlarmObj items through setAlarmList. dealAlarm parses each item with convert,
 * inserts the items in batches of 100 and then clears the list. executeProceure logs the count of
 * unprocessed rows from getSize, calls the procedure and collects the rows of every result set
 * through getNtBaseAlarms. All database work shares one connection: the constructor opens it
 * through initUserdb, which also reopens it after a JZ0C0 SQL state, while a JZ006 state doubles
 * the query timeout up to a configured maximum.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.common.NtBaseAlarm;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.datakeeper.DataKeeper;
import com.talrivex.datakeeper.des.DesModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

/**
 * 处理串行采集数据
 */
public class SerialAlarmDeal {
	
    private static Logger logger = LogsMgr.ASD_LOG;
	
	/**
	 * Each A constant opens a field and the matching Z constant closes it inside the text after
	 * OTHERBEGIN. getValueByTag returns what lies between a pair; for example "@#TSA5@#TSZ" yields
	 * "5" as the time slot.
	 */
	public static final String MANAGENETA ="@#MNETA";
	public static final String MANAGESUBNETA ="@#MSNETA";
	public static final String BADNWIDTHA ="@#BWA";
	public static final String ADDINTIONALTEXTA ="@#ADDTA";
	public static final String EXT_AA ="@#EXTAA";
	public static final String EXT_BA ="@#EXTBA";
	public static final String EXT_CA ="@#EXTCA";
	public static final String TIMESLOTA ="@#TSA";
	
	public static final String MANAGENETZ ="@#MNETZ";
	public static final String MANAGESUBNETZ ="@#MSNETZ";
	public static final String BADNWIDTHZ ="@#BWZ";
	public static final String ADDINTIONALTEXTZ ="@#ADDTZ";
	public static final String EXT_AZ ="@#EXTAZ";
	public static final String EXT_BZ ="@#EXTBZ";
	public static final String EXT_CZ ="@#EXTCZ";
	public static final String TIMESLOTZ ="@#TSZ";
	
	/**
	 * convert splits specificProblems at this marker: the text before it becomes the alarm cause
	 * and the text after it is searched for tagged fields. Without the marker, indexOf returns -1,
	 * the substring call in convert throws, and dealAlarm leaves that alarm out.
	 */
	public static final String OTHERBEGIN = "@#~BEGIN";

	/**
	 * UserAlarmObj List
	 */
	private List alarmList = new ArrayList(); 
	
	
	/**
	 * 串行封装后用户业务对象
	 */
	private List serialAlarmList = new ArrayList();
	
	/**
	 * The constructor replaces this default with Agent.getDomainId(). convert parses the value as
	 * a long for TN_DOMAIN_ID, so it must be numeric.
	 */
	private String domainId="1010001";	
	
	/**
	 * convertStr decodes GBK bytes using this charset. initUserdb reads it from config and uses
	 * ISO-8859-1 when the entry is missing.
	 */
	private String dbCharset;	

    /**
     * database connection
     */
    private Connection usercon = null;	
    
    /**
     * Query timeout in seconds set on insert statements. initUserdb overwrites it from config,
     * falling back to 30 when the value is missing or not a number. A JZ006 state doubles it up to
     * maxAccessDBTimeout; for example, with a maximum of 60, 30 becomes 60 and then stays at 60.
     */
    private int accessDBTimeout = 300;
    
    /**
     * Upper bound for the timeout doubling. It is 60 when the config entry is missing or not a
     * number.
     */
    private int maxAccessDBTimeout;
    
    /**
     * 插入串行数据入库
     */
    private String insertNDAL = "insert into NT_DEAL_ALARM_LOG(ABNORMAL_FLAG,DEAL_FLAG,PC_ID,VD_ALARM_ID,CITY_CODE,CITY_NAME,BSC_CODE,BTS_CODE,NE_CODE,OBJ_TYPE," +
	    		"SYS_PROB_CAUSE_ID,ALARM_LEVEL,PROB_CAUSE,NE_ALARM_TIME,EMS_ALARM_TIME,COLLECT_TIME,ADD_INFO,POSITION_DESC,NE_VENDOR,NE_CLEAR_TIME," +
	    		"EMS_CLEAR_TIME,COLLECTOR_CLEAR_TIME,OBJECT_ID,OBJECT_NAME,VD_OBJECT_NAME,NE_EQ_ID,COLLECTOR_NAME,DEV_TYPE,BREAK_TYPE,NOTICE_TYPE," +
	    		"ALARM_TYPE,TIMESLOT,TN_DOMAIN_ID,USER_EMS_NAME,EMS_PROB_CAUSE,EMS_DETAIL_CAUSE,DETAIL_CAUSE,COMPRESS_COUNT,REMARK,EMS_ALARM_SN," +
	    		"ASPECT_MANAGE_TYPE,ASPECT_MANAGE_SUBTYPE,EXT_C,CIRCUIT_BANDWIDTH,MASK_FLAG) " +
	    		"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * JDBC escape call with one leading OUT parameter, which executeProceure registers as INTEGER.
	 * The code reads only the result sets the call produces.
	 */
	private String bgDealPorc = "{? call SP_BatchDealAlarmLog }";
    
    /**
     * Date columns are written as strings in this pattern. The single instance is shared by every
     * convert call on this object.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
	/**
	 * The connection opens at construction. A failed connect is only logged and leaves usercon
	 * null, so later calls fail inside their own catch blocks.
	 */
	public SerialAlarmDeal(){
		this.domainId = Agent.getDomainId();
		logger.info("initUserDB");
		initUserdb();
	}
	
	/**
	 * 加载配置文件user database 参数
	 * 
	 * @return true or false
	 */
	public boolean initUserdb() {
		// With encryption enabled, DataKeeper rewrites the encrypted entries of config.xml and the
		// config is reloaded, so the reads below see the updated values. A failed reload is only
		// printed.
		if(Agent.xmlp.getProperty("/encrypt/enable") != null && 
    			"true".equals(Agent.xmlp.getProperty("/encrypt/enable"))){
        	//调用DataKeeper更新配置文件中的加密数据
    		DataKeeper dk = new DataKeeper();	
    		dk.init();
    		if(dk.updateConfigFile("config.xml")){
    			try {
					Agent.xmlp.reload();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		}
    	}
		
		boolean conflag = false;
		try {
			// Closes any earlier connection first, so a reconnect does not leave the old one open.
			// Errors from close are ignored.
			if (usercon != null) {
				try {
					usercon.close();
				} catch (Exception ex) {
				}
			}
			

			String driver = Agent.xmlp.getProperty("/Database/User/db_driver");
			String url = Agent.xmlp.getProperty("/Database/User/db_url");
			String user = Agent.xmlp.getProperty("/Database/User/username");
			dbCharset = Agent.xmlp.getProperty("/Database/User/charset");
			if(dbCharset == null){
				dbCharset = "ISO-8859-1";
			}				
			
			logger.info("database driver :" + driver);
			logger.info("database url :" + url);
			logger.info("database user :" + user);	
			logger.info("database charset:"+ dbCharset);
			
			try{
				// A missing entry makes parseInt receive null and throw, which selects the
				// fallback value.
				accessDBTimeout = Integer.parseInt(Agent.xmlp.getProperty("/Database/User/accessDBTimeout"));
			}catch(Exception e){
				logger.error("Get Property /Database/User/accessDBTimeout Exception",e);
				accessDBTimeout = 30;
			}
			
			try{
				maxAccessDBTimeout = Integer.parseInt(Agent.xmlp.getProperty("/Database/User/maxAccessDBTimeout"));
			}catch(Exception e){
				logger.error("Get Property /Database/User/accessDBTimeout Exception",e);
				maxAccessDBTimeout = 60;
			}

			// Loading the driver class lets DriverManager find it. An unknown class lands in the
			// ClassNotFoundException branch, and the method returns false.
			Class.forName(Agent.xmlp.getProperty("/Database/User/db_driver"));
			if(Agent.xmlp.getProperty("/encrypt/enable") != null && 
	    			"true".equals(Agent.xmlp.getProperty("/encrypt/enable"))){
				// When encryption is on, the configured password is stored encrypted and is
				// decrypted with DesModel before connecting.
				usercon = DriverManager.getConnection(Agent.xmlp.getProperty("/Database/User/db_url"),
						Agent.xmlp.getProperty("/Database/User/username"),
						DesModel.decrypt(Agent.xmlp.getProperty("/Database/User/password"),"DES_KEY_PLACEHOLDER"));
				
			}else{
				usercon = DriverManager.getConnection(Agent.xmlp.getProperty("/Database/User/db_url"),
						Agent.xmlp.getProperty("/Database/User/username"),
						Agent.xmlp.getProperty("/Database/User/password"));
			}
			
			// If Agent.checkForWarning flags the new connection's warnings, the method waits 2
			// seconds and calls itself again. This repeats until a connection passes the check,
			// and the result of the last attempt is returned.
			if(Agent.checkForWarning(usercon.getWarnings())){
				logger.warn("connect's SQLState: 010UF, reconnect again...");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException ex1) {
				}
				return initUserdb();
			}
			logger.info("database connect success");
			conflag = true;
		} catch (SQLException se) {
			logger.error("init usercon database fail:",se);
		} catch (ClassNotFoundException cne) {
			logger.error("init usercon database ClassNotFoundException :",cne);
		} catch (Exception e) {
			logger.error("init usercon databaseException :",e);
		}

		// True only when a connection opened and passed the warning check. Every failure is logged
		// and returns false.
		return conflag;
	}

	
	/**
	 * Returns the live list rather than a copy, so changes made by a caller change what dealAlarm
	 * inserts.
	 */
	public List getAlarmList() {
		return alarmList;
	}


	/**
	 * Appends instead of replacing, so several calls before dealAlarm accumulate alarms. A null
	 * argument makes addAll throw NullPointerException.
	 */
	public void setAlarmList(List alarmList) {
		this.alarmList.addAll(alarmList);
	}

	/**
	 * 将待处理的告警分批（每批100条）插入NT_DEAL_ALARM_LOG，处理后清空列表
	 * @return always null
	 */
	public ArrayList dealAlarm () {
		logger.info("deal serial alarm num:"+ alarmList.size());
		int count = 0;
		PreparedStatement ps = null;
	    try {
	    	// The statement is prepared once, before the loop. If this fails, for example on a
	    	// null connection, the loop tries to prepare it again for each alarm.
	    	ps = usercon.prepareStatement(insertNDAL);
	    	ps.setQueryTimeout(accessDBTimeout);
    	 } catch (Exception e) {
    		e.printStackTrace();
    		logger.info("");
    	 }
		
		for (Iterator it = alarmList.iterator();it.hasNext();) {
			// count rises before convert runs, so an alarm that fails conversion still counts. The
			// batch is therefore sent when count reaches 100, even if fewer rows were queued.
			count++;
			UserAlarmObj userAlarm = (UserAlarmObj)it.next();
			try {
	    	  if(ps == null){
	    		ps = usercon.prepareStatement(insertNDAL);
	    		ps.setQueryTimeout(accessDBTimeout);
	    	  }
			      
			  // convert binds all 45 parameters and calls addBatch. If it throws, this alarm is
			  // not queued.
			  this.convert(ps, userAlarm.getPc(), userAlarm.getNmalarm(), userAlarm.getPcState(), userAlarm.getRelateDataList());	
			  // With 250 alarms, batches are sent at counts 100 and 200, and the remaining 50 are
			  // sent after the loop.
			  if(count>=100){
				  ps.executeBatch();
			      ps.clearBatch();
			      count = 0;
			  }
			} catch (BatchUpdateException bue) {
				bue.printStackTrace();
				logger.info("BatchUpdateException Message:" + bue.getMessage());
				logger.info("BatchUpdateException ErrorCode:" + bue.getErrorCode());
				
				// For a JZ006 state the timeout doubles, for example from 30 to 60, and is reset
				// to maxAccessDBTimeout if the doubled value exceeds it.
				if(bue.getSQLState() != null && bue.getSQLState().indexOf("JZ006") != -1){
					accessDBTimeout = accessDBTimeout *2;
					if(accessDBTimeout > maxAccessDBTimeout){
					  accessDBTimeout = maxAccessDBTimeout;
					}else{
					  continue;
					}					
				}else if(bue.getSQLState() != null && bue.getSQLState().indexOf("JZ0C0") != -1){
					try {
						Thread.sleep(1000);
						if(ps != null){
							ps.close();
						}
					} catch (Exception ex1) {								
					}
					ps = null;					
					logger.info("reconnct user db begin");
					boolean ret = initUserdb();
					if(ret){
					  logger.info("reconnct user db ok");
					}else{
					  logger.info("reconnct user db fail");
					  //如果重连不上，需要等待一个周期处理
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				logger.info("Exception:" + e.getLocalizedMessage());
			}
		}
		
		try{
  		  // Sends the final partial batch. count > 0 means at least one alarm was handled since
  		  // the last executeBatch.
  		  if(count>0 && ps != null){
  			  ps.executeBatch();
  			  ps.clearBatch();
  		  }
  	  } catch (SQLException e) {
  		   e.printStackTrace();
  		   logger.info("SQLException Message:" + e.getMessage());
  		   // Same timeout and reconnect handling as inside the loop.
  		   if(e.getSQLState() != null && e.getSQLState().indexOf("JZ006") != -1){
  			   accessDBTimeout = accessDBTimeout *2;
  			   if(accessDBTimeout > maxAccessDBTimeout){
  				   accessDBTimeout = maxAccessDBTimeout;
  			   }
  		   }else if(e.getSQLState() != null && e.getSQLState().indexOf("JZ0C0") != -1){
				try {
					Thread.sleep(1000);
					if(ps != null){
					    ps.close();
					}
				} catch (Exception ex1) {								
				}
				ps = null;					
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if(ret){
				  logger.info("reconnct user db ok");
				}else{
				  logger.info("reconnct user db fail");
				  //如果重连不上，需要等待一个周期处理
				}
           }
  	  }
		
		if(ps != null){
			try {
				ps.close();
			} catch (SQLException ex1) {
			}
		}
		logger.info("serial alarm insert success!");
		// The list is cleared whatever the outcome of the inserts, so the next call does not see
		// these alarms again.
		alarmList.clear();
		
		return null;
		
	}
	
	
	 /**
	    * 串行告警插入方法
	    * @param ProblemCause pc 告警数据对象
	   * @param int state
	    * @param NMAlarm alarm  告警数据对象
	    * @param List relateList 告警关联对象
	    */
	private void convert(PreparedStatement ps,ProblemCause pc,NMAlarm alarm, int state, List relateList) throws Exception {
	  	   
		   //ASPECT_MANAGE_TYPE N 0
		   int aspectManageType = 0;     
		   //ASPECT_MANAGE_SUBTYPE N 0
		   int aspectManageSubType = 0;       
		   //CIRCUIT_BANDWIDTH N 0
		   int bandwidth = 0;
		   
		   // Holds the "<...->" part of otherInfo, from which getValueByLabel reads the labelled
		   // values.
		   String param = null;
		   String timeSlot = null;
		   String ext_a = null;
		   String ext_b = null;
		   String ext_c = null;
//		   告警额外信息
		   String additionalText = null;
		   
		   String newSpecificProblems = null;
		   String otherInfo = null;
		   int otherBeginPos = 0;
		   
		   // 告警类型
		   int alarmType = 0;
		   
		   //告警流水
		   String emsSn = "";		   
		   
		   //CITY_CODE	N	地市编号
		   long CITY_CODE = 0; 
		   //CITY_NAME	V(64)	地市名称
		   String CITY_NAME = ""; 
		   //BSC_CODE	N	所属BSC
		   long BSC_CODE = 0;  
		   //BTS_CODE	N	所属BTS
		   long BTS_CODE = 0;  
		   //NE_CODE	N	所属网元
		   long NE_CODE = 0;   
		   //SYS_PROB_CAUSE_ID	N 	内部系统标准告警原因编号
		   long SYS_PROB_CAUSE_ID = 0; 
		   //POSITION_DESC V(256)	位置信息
		   String POSITION_DESC = "";  
		   // NE_VENDOR	V(64)	网元生产厂商
		   String NE_VENDOR = ""; 
		   // VD_OBJECT_NAME	V(64)	组合层网元对象，对于无源告警为告警接入设备信息
		   String VD_OBJECT_NAME = ""; 
		   //NE_EQ_ID	V(64)	系统级设备唯一标识，用于和其他系统中的设备标识的对应, 如: 宽带无源EQ对象
		   String NE_EQ_ID = "";		  
		   // BREAK_TYPE N 0
		   int BREAK_TYPE = 0;
		   
		   // The default object id is the Agent.getMd5 value of the object instance text and the
		   // NMS name. A non-empty OBJ_ID attribute replaces it.
		   String objId = Agent.getMd5(pc.getNMObjectInstance().toString(),pc.getNmsname());
		   
		   		   
		   String detailCause = null;
		   String addInfo = null;
		   
		   //网元设备上报时间	T
		   Date neAlarmTime = null;
		   
		   //EMS接收告警时间	T	EMS从网管获取告警的本地时间-数据库中
		   Date emsAlarmTime = null;
		   
		   //compressCount
		   int compressCount = pc.getCompressCount();	
		   
		   // Optional overrides come from the alarm's monitored attributes. Text values are used
		   // only when present and not equal to "". Failures to parse or cast are swallowed, which
		   // keeps the default value.
		   if(alarm!=null && alarm.getMonitoredAttributes()!=null){
			   Hashtable table = alarm.getMonitoredAttributes().getAttributes();
			   
			   if (table!=null && table.get("ALARM_TYPE")!=null &&
					   !table.get("ALARM_TYPE").equals("")) {
				   try {
					   alarmType = Integer.parseInt(table.get("ALARM_TYPE").toString());
				   } catch (Exception ex) {

				   }
			   }
			   
			   if (table!=null && table.get("OBJ_ID")!=null &&
					   !table.get("OBJ_ID").equals("")) {
				   try {
					   objId = table.get("OBJ_ID").toString();
					   //如果Object id取消息的obj_id没值,重新生成
					   if(objId == null || objId.trim().equals("")){
						   objId = Agent.getMd5(pc.getNMObjectInstance().toString(),pc.getNmsname());
					   }
				   } catch (Exception ex) {
					  
				   }
			   }
			   
			   if (table!=null && table.get("DETAIL_CAUSE")!=null &&
					   !table.get("DETAIL_CAUSE").equals("")) {
				   try {
					   detailCause = table.get("DETAIL_CAUSE").toString();
				   } catch (Exception ex) {
					   
				   }
			   }
			   
			   if (table!=null && table.get("ADD_INFO")!=null &&
					   !table.get("ADD_INFO").equals("")) {
				   try {
					   addInfo = table.get("ADD_INFO").toString();
				   } catch (Exception ex) {
					   
				   }
			   }
			   
			   // NE_ALARM_TIME and EMS_ALARM_TIME are used only when they are Date objects. Any
			   // other type fails the cast and is ignored.
			   if (table!=null && (table.get("NE_ALARM_TIME")!=null)) {
				   try {
					   neAlarmTime = (Date)table.get("NE_ALARM_TIME");
				   } catch (Exception ex) {

				   }
			   }
			   
			   if (table!=null && (table.get("EMS_ALARM_TIME")!=null)) {
				   try {
					   emsAlarmTime = (Date)table.get("EMS_ALARM_TIME");
				   } catch (Exception ex) {

				   }
			   }
		   }
		   
		   // For example, "cause@#~BEGIN@#TSA3@#TSZ" gives newSpecificProblems "cause" and
		   // otherInfo "@#TSA3@#TSZ".
		   otherBeginPos = pc.getspecificProblems().indexOf(OTHERBEGIN);
		   otherInfo = pc.getspecificProblems().substring(otherBeginPos + OTHERBEGIN.length());
		   newSpecificProblems = pc.getspecificProblems().substring(0,otherBeginPos);
		   
		   emsSn = Agent.getEmsSn(newSpecificProblems);
		   
		   //管理网类型
		   try{
			   // A missing tag returns null, parseInt then throws, and the field becomes -1.
			   // "@#MNETA2@#MNETZ" gives 2.
			   aspectManageType = Integer.parseInt(getValueByTag(MANAGENETA,MANAGENETZ,otherInfo));
		   }catch(Exception e){
			   aspectManageType = -1;
		   }
		   
		   //管理子网类型
		   try{
			   aspectManageSubType = Integer.parseInt(getValueByTag(MANAGESUBNETA,MANAGESUBNETZ,otherInfo));
		   }catch(Exception e){
			   aspectManageSubType = -1;
		   }
		   
		   //缺省带宽
		   try{
			   bandwidth = Integer.parseInt(getValueByTag(BADNWIDTHA,BADNWIDTHZ,otherInfo));
		   }catch(Exception e){
			   bandwidth = -1;
		   }
		   
		   //时隙
		   timeSlot = getValueByTag(TIMESLOTA,TIMESLOTZ,otherInfo);
		   //网管上报的拓展字段A
		   ext_a = getValueByTag(EXT_AA,EXT_AZ,otherInfo);
		   // The try turns a failure of getValueByTag, such as a closing tag found before the end
		   // of the opening tag, into an empty string.
		   try{
			   //网管上报的拓展字段B
		       ext_b = getValueByTag(EXT_BA,EXT_BZ,otherInfo);
		   }catch(Exception e){
		       ext_b = "";
		   }
		   //网管上报的拓展字段C
		   if (detailCause != null  && !detailCause.equals("")) {
			   ext_c = detailCause;
		   } else {
			   try{
				   ext_c = getValueByTag(EXT_CA,EXT_CZ,otherInfo);
			   }catch(Exception e){
				   ext_c = "";
			   }
		   }
		   
		   //告警的补充信息
		   if (addInfo != null  && !addInfo.equals("")) {
			   additionalText = addInfo;
		   } else {
			   additionalText = getValueByTag(ADDINTIONALTEXTA,ADDINTIONALTEXTZ,otherInfo);
		   }
		   
		   
		   // param runs from the first "<" through the end of the last "->". It is used only when
		   // "<" is not at position 0 and comes before that "->". For example, "x<CITY_CODE=12->"
		   // gives "<CITY_CODE=12->", while "<CITY_CODE=12->" gives null.
		   if(otherInfo != null && !"".equals(otherInfo)){
			 int index1 = otherInfo.indexOf("<");
			 int index2 = otherInfo.lastIndexOf("->");
			 if(index1 > 0 && index2 > 0 && index2 > index1){
			   param = otherInfo.substring(index1,index2 + 2);
			   
			 }else{
				 param = null;
			 }
		   }else{
			   param = null;
		   }
		   
		   String temp = "";		   		   
		   // A missing label returns "", which keeps the default. Numeric labels go through
		   // parseLong or parseInt, so a non-number throws out of convert and the alarm is not
		   // queued.
		   temp = getValueByLabel("CITY_CODE",param);
		   if(!"".equals(temp)){
			   CITY_CODE = Long.parseLong(temp);
		   }
		   
		   temp = getValueByLabel("CITY_NAME",param);
		   if(!"".equals(temp)){
			   CITY_NAME = temp;
		   }
		   
		   temp = getValueByLabel("BSC_CODE",param);
		   if(!"".equals(temp)){
			   BSC_CODE = Long.parseLong(temp);
		   }
		   
		   temp = getValueByLabel("BTS_CODE",param);
		   if(!"".equals(temp)){
			   BTS_CODE = Long.parseLong(temp);
		   }
		   
		   temp = getValueByLabel("NE_CODE",param);
		   if(!"".equals(temp)){
			   NE_CODE = Long.parseLong(temp);
		   }
		   
		   temp = getValueByLabel("SYS_PROB_CAUSE_ID",param);
		   if(!"".equals(temp)){
			   SYS_PROB_CAUSE_ID = Long.parseLong(temp);
		   }
		   
		   temp = getValueByLabel("POSITION_DESC",param);
		   if(!"".equals(temp)){
			   POSITION_DESC = temp;
		   }
		   
		   temp = getValueByLabel("NE_VENDOR",param);
		   if(!"".equals(temp)){
			   NE_VENDOR = temp;
		   }		 
		   
		   temp = getValueByLabel("VD_OBJECT_NAME",param);
		   if(!"".equals(temp)){
			   VD_OBJECT_NAME = temp;
		   }		   

		   temp = getValueByLabel("NE_EQ_ID",param);
		   if(!"".equals(temp)){
			   NE_EQ_ID = temp;
		   }
		   
		   temp = getValueByLabel("BREAK_TYPE",param);
		   if(!"".equals(temp)){
			   BREAK_TYPE = Integer.parseInt(temp);
		   }
		   
		   // Bind positions follow the column order of insertNDAL. Every new row gets
		   // ABNORMAL_FLAG 0 and DEAL_FLAG 0, and DEAL_FLAG 0 is the value getSize counts.
		   ps.setInt(1,0);
		   ps.setInt(2,0);
		   ps.setLong(3,pc.getpcId());
		   ps.setString(4,Long.toString(pc.getpcId()));
		   ps.setLong(5,CITY_CODE);
		   ps.setString(6,convertStr(CITY_NAME));
		   ps.setLong(7,BSC_CODE);
		   ps.setLong(8,BTS_CODE);		   
		   
		   ps.setLong(9,NE_CODE);
		   // From here on, alarm must be non-null. A null alarm makes getNeType throw, and the
		   // alarm is left out of the batch.
		   ps.setInt(10,alarm.getNeType());
		   ps.setLong(11,SYS_PROB_CAUSE_ID);
		   ps.setInt(12,pc.getperceivedSverity().getSeverity());		   
		   //告警原因描述
		   ps.setString(13,convertStr(newSpecificProblems.replaceAll("'","''")));
		   
		   // State 1 fills the raise times (14 NE_ALARM_TIME, 15 EMS_ALARM_TIME, 16 COLLECT_TIME)
		   // and nulls the clear times 20 to 22. Any other state does the reverse. Missing
		   // attribute times fall back to lastUpdateTime, and the collector time is the current
		   // time.
		   if(state==1){
			   if(neAlarmTime != null){
				   ps.setString(14,sdf.format(neAlarmTime));
			   }else{
				   ps.setString(14,sdf.format(pc.getlastUpdateTime()));
			   }
			   
			   if(emsAlarmTime != null){
				   ps.setString(15,sdf.format(emsAlarmTime));
			   }else{
				   ps.setString(15,sdf.format(pc.getlastUpdateTime()));
			   }
			   
			   ps.setString(16,sdf.format(new Date()));
			   ps.setString(20,null);
			   ps.setString(21,null);
			   ps.setString(22,null);
		   }else{
			   if(neAlarmTime != null){
				   ps.setString(20,sdf.format(neAlarmTime));
			   }else{
				   ps.setString(20,sdf.format(pc.getlastUpdateTime()));
			   }
			   
			   if(emsAlarmTime != null){
				   ps.setString(21,sdf.format(emsAlarmTime));
			   }else{
				   ps.setString(21,sdf.format(pc.getlastUpdateTime()));
			   }
			   
			   ps.setString(22,sdf.format(new Date()));
			   ps.setString(14,null);
			   ps.setString(15,null);
			   ps.setString(16,null);
		   }
		   
		   // A null additionalText is bound as SQL NULL.
		   if(additionalText != null){
		      ps.setString(17,convertStr(additionalText.replaceAll("'","''")));
		   }else{
			  ps.setString(17,additionalText);
		   }
		   
		   ps.setString(18,convertStr(POSITION_DESC));
		   ps.setString(19,convertStr(NE_VENDOR));
		     
		   ps.setString(23,objId);
		   ps.setString(24,convertStr(pc.getNMObjectInstance().toString()));
		   ps.setString(25,convertStr(VD_OBJECT_NAME));
		   ps.setString(26,convertStr(NE_EQ_ID));
		   ps.setString(27,pc.getNmsname());
		   ps.setInt(28,pc.getneType());
		   ps.setInt(29,BREAK_TYPE);
		   ps.setInt(30,pc.getEventType().getType());
		   ps.setInt(31,alarmType);
	       ps.setString(32,timeSlot);
		   // Throws if domainId is not a number, which leaves this alarm out of the batch.
		   ps.setLong(33,Long.parseLong(domainId));
		   ps.setString(34,convertStr(alarm.getNmsname()));
		   ps.setString(35,pc.getpcId() + new String(""));
		   ps.setString(36,convertStr(pc.getNMObjectInstance().getRdn().replaceAll("'","''")));
		   if(ext_c != null){
		     ps.setString(37,convertStr(ext_c.replaceAll("'","''")));
		   }else{
		     ps.setString(37,ext_c);
		   }
		   ps.setInt(38,compressCount);
		   if(ext_b != null){
		     ps.setString(39,convertStr(ext_b.replaceAll("'","''")));
		   }else{
			 ps.setString(39,ext_b);
		   }
		   ps.setString(40,pc.getcurAlarmId() + new String(""));
		   ps.setInt(41,aspectManageType);
		   ps.setInt(42,aspectManageSubType);
		   ps.setString(43,"");
		   ps.setInt(44,0);
		   ps.setInt(45,bandwidth);
		   
		   // Queues the row. Nothing reaches the database until dealAlarm calls executeBatch.
		   ps.addBatch();	
	   }	
	
	 /**
     * get string between taga and tagz
     * @param taga
     * @param tagz
     * @param value
     * @return   ex: get test form <abctesta123 return test
     */
    public static String getValueByTag(String taga,String tagz,String value){

    	int posa =0,posz=0;	
    	String ret=null; 
    		  
    	// value must be non-null. Null is returned when either tag is missing. The closing tag is
    	// searched from the start of value, so one that appears before the opening tag makes
    	// substring throw. Example: taga "@#TSA", tagz "@#TSZ", value "@#TSA12@#TSZ" gives posa
    	// 0+5=5 and posz 7, so the result is "12".
    	posa = value.indexOf(taga);
    	if(posa==-1){return ret;}
    	posa = posa+taga.length();
    		  
    	posz = value.indexOf(tagz);
    	if(posz==-1) {return ret;}
    	ret = new String(value.substring(posa,posz));
    	
    	return ret;
    }
	
    /**
     * Returns "" when param is null or the label is absent. A label at position 0 is not matched
     * because index must be above 0. The result skips one character after the label and ends at
     * the next "->", so "<NE_CODE=7->" gives "7". If no "->" follows the label, substring throws.
     */
    public String getValueByLabel(String label,String param){  	
    	String result = "";
    	if(param == null){
    		return "";
    	}
    	
    	int index = param.indexOf(label);
    	if(index > 0){
    	    param = param.substring(index + label.length());
    	    result = param.substring(1,param.indexOf("->"));
    	}
  	    
    	return result;
    }

	/**
	 * Encodes the string as GBK bytes and decodes those bytes as dbCharset. With the ISO-8859-1
	 * default, each GBK byte becomes exactly one char. An unsupported charset name leaves the
	 * string unchanged, and null returns null.
	 */
	private String convertStr(String str){
		String s = str;
		try{
			if(str != null)
			s = new String(str.getBytes("GBK"), dbCharset);
		}catch(UnsupportedEncodingException ex){
			
		}
		return s;
	} 	
	
	/**
	 * getSize runs a separate count query only for the log line. On SQLException the method
	 * returns an empty list after adjusting the timeout or reconnecting, and the final success log
	 * line runs in both cases.
	 */
	public List executeProceure(){
		List list = new ArrayList();		

		logger.info("exec SP_BatchDealAlarmLog,deal alarm num :" +getSize());
			
		CallableStatement cstmt = null;
		try {
			cstmt = usercon.prepareCall(bgDealPorc);
			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
			list = getNtBaseAlarms(cstmt);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.info("execute procedure SP_BatchDealAlarmLog fail：" + e.getSQLState() +"，" +e.getMessage());
			if(e.getSQLState() != null && e.getSQLState().indexOf("JZ006") != -1){
				 accessDBTimeout = accessDBTimeout *2;
				 if(accessDBTimeout > maxAccessDBTimeout){
					 accessDBTimeout = maxAccessDBTimeout;
				 }
		    }else if(e.getSQLState() != null && e.getSQLState().indexOf("JZ0C0") != -1){
				try {
					Thread.sleep(1000);
					if(cstmt != null){
					  cstmt.close();
					}
				} catch (Exception ex1) {								
				}
				// Setting cstmt to null after closing it stops the finally block from closing it
				// again.
				cstmt = null;				
				logger.info("reconnct user db begin");
				boolean ret = initUserdb();
				if(ret){
			      logger.info("reconnct user db ok");
				}else{
				  logger.info("reconnct user db fail");
				  //如果重连不上，需要等待一个周期处理
				}
		    }
		} finally {
			if(cstmt != null){
			  try {
				cstmt.close();
			  } catch (SQLException e) {				
				e.printStackTrace();
			  }
			}
		}
		logger.info("execute procedure SP_BatchDealAlarmLog success!");
		
		return list;
	}
	
	/**
	 * Walks every result the procedure produces. Each row becomes an NtBaseAlarm, and a row that
	 * fails construction is logged and skipped. rowsAffected starts at 0, so after a result set
	 * the loop runs once more to read getUpdateCount. It ends only when there is no further result
	 * set and the update count is -1.
	 */
	public List getNtBaseAlarms(CallableStatement cstmt)throws SQLException {
		List nbList = new LinkedList();		
		boolean hasRecord = false;
		ResultSet rs=null;
		boolean results = cstmt.execute();
		int rowsAffected = 0; 
		
		do {
			if (results) {
				// A ResultSet was returned
				rs = cstmt.getResultSet();

				if(rs != null){
					while(rs.next()){
						hasRecord= true;
						NtBaseAlarm nb = null;
						try{
						  nb = new NtBaseAlarm(rs);
						  nbList.add(nb);
						}catch(Exception ex){
							logger.error("contruct NtBaseAlarm:",ex);
						}
					}
					try{rs.close();}catch(SQLException ex1){}
				}
			} else {
				rowsAffected = cstmt.getUpdateCount();
			}
			results = cstmt.getMoreResults();
		} while (results || rowsAffected != -1);
	
		return nbList;
	}

	/**
	 * Counts rows still at DEAL_FLAG 0. Any error is printed and yields 0.
	 */
	public int getSize(){
		 int size = 0;
		 PreparedStatement ps = null;
		 try {
			ps = usercon.prepareStatement("select count(*) from NT_DEAL_ALARM_LOG where DEAL_FLAG = 0");			
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
			  size = rs.getInt(1);
			}
			rs.close();
		 } catch (Exception e) {			
			e.printStackTrace();
		 } finally {
			if(ps != null){
			  try {
				ps.close();
			  } catch (SQLException e) {
			  }
			}
		 }
		 
		 return size;
	}
}
