/*
 * Provides static helpers for the alarm agent; no state is kept between calls. insert_getPc stores
 * an NMAlarm through the stored procedure p_insert_alarm and builds a ProblemCause from its out
 * parameters, turning the returned time strings into dates with getDatebystring. It then writes
 * optional extension rows keyed by the new alarm id. The other helpers open a JkDbDataSource,
 * compare two dates by a gap in seconds, wrap events or alarms in InmsClassEvent, create or open a
 * DataStore file, and print a ResultSet.
 */
package com.talrivex.agent.util;

import com.borland.datastore.DataStore;
import com.borland.datastore.TxManager;
import com.talrivex.agent.Agent;
import com.talrivex.agent.alarm.collect.InmsClassEvent;
import com.talrivex.common.InmsEvent;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.ProblemCause;
import com.talrivex.utility.Md5;
import com.talrivex.utility.database.JkDbDataSource;
import com.talrivex.utility.database.JkDbException;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jdom.Element;

/**
 * <p>Description: 提供一些工具函数</p>
 */

public class NMTools {
  public NMTools() {
  }
  /**
   * 初始化数据库连接
   * @return
   */
  public static JkDbDataSource initDB(){
    try {
      JkDbDataSource dbSource = new JkDbDataSource();
      return dbSource;
    }
    catch (JkDbException e) {
      e.printStackTrace();
      return null;
    }
  }
  public static JkDbDataSource initDB(String node){
    try {
      JkDbDataSource dbSource = new JkDbDataSource(node);
      return dbSource;
    }
    catch (JkDbException e) {
      e.printStackTrace();
      return null;
    }
  }


  /**
   * Parameters 1 to 9 are outputs read back after execute, and 10 to 31 are inputs taken from the
   * alarm. Absent text is sent as the literal string "null" and absent numbers as 0, and
   * getDatebystring treats a returned "null" time as no date. Returns null when parameter 2 is not
   * 1, on a SQLException, or on any other exception, such as a null event type, severity or
   * managed object instance.
   */
  public static ProblemCause insert_getPc(NMAlarm alarmunit,JkDbDataSource dbSource){
    CallableStatement cstmt = null;
    ProblemCause p1 = null;
        try {
          String insql = "{call p_insert_alarm" +
                         "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
          cstmt = dbSource.getCallableStmt(insql);
          cstmt.registerOutParameter(1, java.sql.Types.NUMERIC); //ALARM_ID
          cstmt.registerOutParameter(2, java.sql.Types.NUMERIC); //是否成功
          cstmt.registerOutParameter(3, java.sql.Types.NUMERIC); //PC_ID
          cstmt.registerOutParameter(4, java.sql.Types.VARCHAR); //LAST_UPDATE_TIME

          cstmt.registerOutParameter(5, java.sql.Types.NUMERIC); //流转状态
          cstmt.registerOutParameter(6, java.sql.Types.VARCHAR);//DISCHARGED_TIME
          cstmt.registerOutParameter(7, java.sql.Types.NUMERIC);//OWNED
          cstmt.registerOutParameter(8, java.sql.Types.VARCHAR);//OWNED_TIME
          cstmt.registerOutParameter(9, java.sql.Types.NUMERIC);//TT_ID
          cstmt.setInt(10, alarmunit.getEventType().getType());//EVENT_TYPE
          cstmt.setInt(11, alarmunit.getNeType());  //NE_TYPE

          SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

          String evttime = formatter.format(alarmunit.getEventTime());
          cstmt.setString(12, evttime);//EVENT_TIME
          System.out.println(evttime);
          cstmt.setString(13, alarmunit.getManageredObjectClass());  //MO_CLASS
          cstmt.setString(14, alarmunit.getManageredObjectInstance().toString()); //MO_INSTANCE
          cstmt.setString(15, "null");//MO_NAME
          cstmt.setInt(16, 0); //MO_PARENT_INDEX
          cstmt.setLong(17, 0);   //MO_PARENT_ID

            if ( alarmunit.getProbableCause() == null) {
              cstmt.setShort(18, (short) 0);
            }else{
              cstmt.setShort(18, alarmunit.getProbableCause().getProbableCause());   //PROBABLE_CASE
            }

            if ( alarmunit.getSpecificProblems() == null) {
              cstmt.setString(19, "null");
            }else{
              cstmt.setString(19, alarmunit.getSpecificProblems());      //SPECIFIC_PROBLEMS
            }

          cstmt.setByte(20, alarmunit.getPerceivedSeverity().getSeverity());   //PERCEIVED_SEVERITY
            if ( alarmunit.getTrendIndication() == null) {
              cstmt.setInt(21, 0);
            }else{
              cstmt.setByte(21, alarmunit.getTrendIndication().getIndication());
            }

            if ( alarmunit.getBackedUpStatus() ) {
              cstmt.setInt(22, 1);
            }else{
              cstmt.setInt(22, 0);
            }

            if ( alarmunit.getBackUpObject() == null) {
              cstmt.setString(23, "null");
            }else{
              cstmt.setString(23, alarmunit.getBackUpObject().toString());
            }

            if ( alarmunit.getThresholdInfo() == null) {
              cstmt.setString(24, "null");
            }else{
              cstmt.setString(24, alarmunit.getThresholdInfo().toString());
            }

            if ( alarmunit.getMonitoredAttributes() == null) {
              cstmt.setString(25, "null");
            }else{
              cstmt.setString(25, alarmunit.getMonitoredAttributes().toString());
            }

            if ( alarmunit.getProposedRepairActions() == null) {
              cstmt.setString(26, "null");
            }else{
              cstmt.setString(26, alarmunit.getProposedRepairActions().toString());
            }

            if ( alarmunit.getCorrelatedNotifications() == null) {
              cstmt.setString(27, "null");
            }else{
              cstmt.setString(27, alarmunit.getCorrelatedNotifications().toString());
            }

            // Flags 28 and 30 are 1 exactly when the same conditions hold that later trigger the
            // extension inserts below.
            if ( ((alarmunit.getStateChangeDefinition() != null) && (alarmunit.getStateChangeDefinition().toString().length() != 0)) ) {
              cstmt.setInt(28, 1);
            }else{
              cstmt.setInt(28, 0);
            }

            if ( alarmunit.getAdditionalText() == null) {
              cstmt.setString(29, "null");
            }else{
              cstmt.setString(29, alarmunit.getAdditionalText());
            }
            if ( ((alarmunit.getAdditionalInfomation() != null) && (alarmunit.getAdditionalInfomation().toString().length() != 0)) ) {
              cstmt.setInt(30, 1);
            }else{
              cstmt.setInt(30, 0);
            }

            new Md5();
            // ALARM_KEY is the Agent.getMd5 value of the managed object instance string and the
            // NMS name.
            cstmt.setString(31, Agent.getMd5(alarmunit.getManageredObjectInstance().toString(), alarmunit.getNmsname()));  //ALARM_KEY

          cstmt.execute();
          System.out.println(cstmt.getString(1));

          int suc = cstmt.getInt(2);
          System.out.println("the return is"+suc);
          System.out.println(cstmt.getString(3));
          System.out.println(cstmt.getString(4));
          System.out.println(cstmt.getString(5));
          System.out.println(cstmt.getString(6));
          System.out.println(cstmt.getString(7));
          System.out.println(cstmt.getString(8));
          System.out.println(cstmt.getString(9));

          // With any result other than 1, no ProblemCause is built and no extension rows are
          // written.
          if (suc != 1) {
            cstmt.close();
            return null;
          }

          // Ids, state, owner, ticket and the three times come from the procedure's outputs; the
          // descriptive fields are copied from the alarm.
          p1 = new ProblemCause();
          p1.setpcId(cstmt.getLong(3));
          p1.setcurAlarmId(cstmt.getLong(1));
          p1.setstate(cstmt.getByte(5));
          p1.setownedBy(cstmt.getShort(7));
          p1.setttId(cstmt.getString(9));

          p1.setlastUpdateTime(NMTools.getDatebystring(cstmt.getString(4)));
          p1.setdischargedTime(NMTools.getDatebystring(cstmt.getString(6)));
          p1.setownedTime(NMTools.getDatebystring(cstmt.getString(8)));

          p1.setEventType(alarmunit.getEventType());
          p1.setneType( alarmunit.getNeType());
          p1.setManageredObjectClass(alarmunit.getManageredObjectClass());
          p1.setproblemCause(alarmunit.getProbableCause());
          p1.setspecificProblems(alarmunit.getSpecificProblems());
          p1.setperceivedSverity( alarmunit.getPerceivedSeverity() );
          p1.setNMObjectInstance(alarmunit.getManageredObjectInstance());

          // Closed before the extension inserts reuse cstmt. The finally block closes whichever
          // statement cstmt last held, and closing an already closed JDBC statement has no effect.
          cstmt.close();

          //处理扩展表的内容
          String sSql;
          // If an extension insert fails, the exception reaches the catch blocks and null is
          // returned, even though the procedure has already stored the alarm.
          if( (alarmunit.getStateChangeDefinition() != null) &&
              (alarmunit.getStateChangeDefinition().toString().length() > 0) )
          {
            sSql = "INSERT INTO TSTATE_CHANGE_DEFINITIONS(ALARM_ID,ADDITIONAL_INFO) VALUES (?,?)";
            cstmt = dbSource.getCallableStmt(sSql);
            try {
              cstmt.setLong(1, p1.getcurAlarmId());
              cstmt.setString(2, alarmunit.getStateChangeDefinition().toString());
              cstmt.executeUpdate();
            } finally {
              cstmt.close();
            }
          }
          if( (alarmunit.getAdditionalInfomation() != null) &&
              (alarmunit.getAdditionalInfomation().toString().length() > 0) )
          {
            sSql = "INSERT INTO TADDITIONAL_INFO(ALARM_ID,ADDITIONAL_INFO) VALUES (?,?)";
            cstmt = dbSource.getCallableStmt(sSql);
            try {
              cstmt.setLong(1, p1.getcurAlarmId());
              cstmt.setString(2, alarmunit.getAdditionalInfomation().toString());
              cstmt.executeUpdate();
            } finally {
              cstmt.close();
            }
          }

          return p1;
        }
        catch (SQLException ex) {
            System.out.println("\n*****Exception*******\n");
            // Prints the SQL state, message and vendor code of the caught exception, then returns
            // null.
            while (ex != null) {
                System.out.println("sqlstate:" + ex.getSQLState());
                System.out.println("Message:" + ex.getMessage());
                System.out.println("Vendor:" + ex.getErrorCode());
                System.out.println("");
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cstmt != null) {
              try {
                cstmt.close();
              } catch (SQLException e) {
              }
            }
        }
    return null;
  }

  /**
   * Expects the form yyyy-MM-dd HH:mm:ss and reads fixed positions: year 0-3, month 5-6, day 8-9,
   * hour 11-12, minute 14-15, second 17-18. Calendar months count from 0, so month text 03 becomes
   * 2. The literal "null" gives null, and so does a string that is too short or has non-digits in
   * those places, through the empty catch.
   */
  public static Date getDatebystring(String dateStr ){
    if (dateStr.equals("null") ) {
      return null;
    }
    Date almdate = null;
    GregorianCalendar cOne = new GregorianCalendar();
    try {
      cOne.set(Integer.parseInt(dateStr.substring(0,4)),
               Integer.parseInt(dateStr.substring(5,7))-1,
               Integer.parseInt(dateStr.substring(8,10)),
               Integer.parseInt(dateStr.substring(11,13)),
               Integer.parseInt(dateStr.substring(14,16)),
               Integer.parseInt(dateStr.substring(17,19)));
      // set does not touch the MILLISECOND field, so the result keeps the millisecond part of the
      // moment the calendar was created.
      almdate = cOne.getTime();
      return  almdate;
    }
    catch (Exception ee) {
    }

    return null;
  }

  /**
   * True when dat2 is at least the given number of seconds after dat1. With seconds 30, a gap of
   * 30000 ms or more gives true, and with positive seconds a dat2 before dat1 gives false. seconds
   * * 1000 is int arithmetic and overflows above 2147483 seconds.
   */
  public static boolean compareDate(Date dat1,Date dat2 , int seconds){
    if ( ( dat2.getTime() - dat1.getTime()) >= seconds*1000  ) {
      return true;
    }else {
      return false;
    }
  }

  /**
   * 将事件对象转换为InmsClassEvent
   * @param event InmsEvent
   * @return InmsClassEvent
   */
  public static InmsClassEvent dealInmsEvent(InmsEvent event){
    InmsClassEvent icevent = null;
    Element eleEvent = event.getEleRecord();
    if (eleEvent.getAttributeValue("sType").equals("alarm") ) {
      Element almele = eleEvent.getChild("alarm");
      icevent = new InmsClassEvent((short) 1);
      icevent.setAlarmInstance(new NMAlarm(almele));
    }else
    if (eleEvent.getAttributeValue("sType").equals("traffic") ) {
      eleEvent.getChildren("record");

    }else
    if (eleEvent.getAttributeValue("sType").equals("config") ) {
      icevent = new InmsClassEvent((short) 3);
      eleEvent.getChild("mo");
    }
    return icevent;
  }

  /**
   * Wraps an already parsed alarm, giving the same type-1 event that dealInmsEvent builds for an
   * alarm record.
   */
  public static InmsClassEvent dealInmsAlarm(NMAlarm alm) {
      InmsClassEvent icevent = null;
      icevent = new InmsClassEvent((short) 1);
      icevent.setAlarmInstance(alm);
      return icevent;
  }


  public static void inmslog(String ilog){
  }

  /**
   * Creates the store file when it is missing, otherwise opens it, then closes it at once, so the
   * only lasting effect is that the file exists.
   */
  public static void createDataStore(String storefile){
    com.borland.datastore.DataStore dbstore;

    dbstore = new com.borland.datastore.DataStore();
    dbstore.setFileName(storefile);
    File f = new File(dbstore.getFileName());
    dbstore.setUserName("common");
    dbstore.setTxManager(new com.borland.datastore.TxManager());

    if (f.exists() == false) {
      dbstore.create();
    }else{
      dbstore.open();
    }
    dbstore.close();
  }

  /**
   * Prints a header of column names, then one line per row to standard output, with each value
   * followed by a comma; a row holding 1 and null prints "1,null,". Reads the result set to its
   * end without closing it. Returns "sql end!\n" on success, or the exception text if reading
   * fails.
   */
  public static String formatResultSet(ResultSet rs){
    try {
          ResultSetMetaData rsmd = rs.getMetaData();
          int numberOfColumns = rsmd.getColumnCount();
          String ret = "";

          for (int i = 1; i <= numberOfColumns; i++) {
            String columnName = rsmd.getColumnName(i);
            ret += columnName + ",";
          }
          System.out.println(ret+"\n");
          ret = "";
          while (rs.next()) {
            for (int i = 1; i <= numberOfColumns; i++) {
              ret += rs.getString(i)+ ",";
            }
            System.out.println(ret+"\n");
            ret = "";
          }
          return "sql end!\n";
    }catch (Exception e) {
      return e.toString();
    }
  }


}
