/*
 * Runs one manual alarm-sync request on its own thread: the constructor opens a database
 * connection from Agent.xmlp and starts the thread, and run handles each ManualSyncInfo_T in
 * order. For an EMS entry (discriminator 1) it takes the first adapter named like the decoded EMS
 * name, waits for its tEmsSync row to reach state 1, marks it 2, calls synEmsAlarm, then writes 3,
 * or -1 on an "Error:" result. With no matching adapter the rows are set to -1. NE entries (0) and
 * NE-in-EMS entries (2) only call synNeAlarm on the device type's adapter, with no table update.
 * All entries share one connection, closed in the finally block when run ends.
 */
package com.talrivex.agent.sync;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.Agent;
import com.talrivex.agent.SyncAlarm.Ems_T;
import com.talrivex.agent.SyncAlarm.ManualSyncInfo_T;
import com.talrivex.agent.SyncAlarm.NeInEms_T;
import com.talrivex.agent.SyncAlarm.Ne_T;
import com.talrivex.agent.SyncAlarm.NeorEmsorNeInEms_T;
import com.talrivex.agent.monitor.Adapter;
import com.talrivex.agent.monitor.AdapterManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.slf4j.Logger;

/**
 * 每一个具体告警同步任务对应的线程
 */
public class SynAdapterThread extends Thread{
	public SynAdapterThread(){

	}

	/**
	 * A failed connect is only logged; remotecon stays null and each EMS update then fails inside
	 * its own catch.
	 */
	public SynAdapterThread(ManualSyncInfo_T[] in){
		this.in = in;
		try{
			constructConn();//构建主库连接
		}catch(Exception ex){
			logger.error("constructConn Error:", ex);
		}
		// Started last, so run sees in and remotecon already assigned.
		start();
	}

	public void run(){
		try {
		for (int i = 0; i < in.length; i++) {
			String result = "";
			long startTime = in[i].startTime;
			long endTime = in[i].endTime;
			logger.info("startTime:"+startTime+",endTime:"+endTime);
			// Negative times are clamped to 0 before being passed to the adapter.
			if(startTime<0)
				startTime = 0;
			if(endTime<0)
				endTime = 0;
			NeorEmsorNeInEms_T object = in[i].equip;
			/*
			 *按EMS前转
			 */
			if(object.discriminator().value()==1){
				Ems_T ems = object.ems();
				int devType = ems.devType;
				logger.info("syn alarm devtype:"+devType);
				String emsName = ems.emsName;
				logger.info("syn alarm emsname(origin):"+emsName);
				try {
					// Rebuilds the name by taking its chars as ISO-8859-1 bytes and decoding them
					// as GBK; on failure the original name is kept.
					emsName = new String(ems.emsName.getBytes("ISO-8859-1"),"GBK");
				} catch (Exception ex) {
					logger.error("Tansmit emsName faulure!",ex);
				}
				logger.info("syn alarm emsname:"+emsName);
				List adapterList = AdapterManager.getAllAdapter(devType, 3);
				boolean flag = false;
				for (int j = 0; j < adapterList.size(); j++) {
					try {
						Adapter adapter = (Adapter)adapterList.get(j);
						String adapterName = adapter.getAdapterName();
						String nEmsId = "";
						String sql = "";
						// flag makes only the first adapter with a matching name run; later ones
						// with the same name are skipped.
						if(!flag && adapter!=null && adapterName!=null &&
								adapterName.equals(emsName)){
							flag = true;
							logger.info("begin syn alarm adapter "+(j+1)+":"+adapter.getAdapterName());
							Statement remotestmt = remotecon.createStatement();
							sql = "select nEmsId,nState,dSetTime,nTimeOut from tEmsSync where cEmsName ='"+escapeSql(emsName)+"' and nDevType = "+devType+" and nIsActive = 1";
							logger.info(sql);
							int wait_num = 1;
							int state = -1;
							//check table status
							while(wait_num<=3){
								ResultSet rs = remotestmt.executeQuery(sql);
								logger.info(wait_num+":"+"executeQuery success");
								if(rs.next()){
									state = rs.getInt("nState");
									nEmsId = rs.getString("nEmsId");
									if(1==state){
										break;
									}
								}
								try{
									sleep(wait_num*1000);
								}catch(Exception ex){}
								wait_num++;
							}
							// State 2 and the begin time are written before synEmsAlarm, which may
							// run long.
							if(1==state){
								sql = "update tEmsSync set nState = 2 ,dBeginTime = getdate(),cResponeMsg = '同步告警正在执行' where nEmsId = "+nEmsId+" and cEmsName ='"+escapeSql(emsName)+"' and nIsActive = 1" ;
								logger.info(sql);
								remotestmt.execute(sql);
								remotecon.commit();
								/*
								 * 更新要同步的表成功
								 */
								logger.info("update tEmsSync set nState = 2 ok");
								try{
									result = adapter.getSynAdapter().synEmsAlarm(startTime, endTime);
								}catch(Exception ex){
									logger.error(" 同步告警有误：",ex);
									result = "Error:"+ex.getMessage();
								}
							} else{
								logger.error("数据库同步告警状态不在可以同步的情况，同步告警退出");
								remotestmt.close();
								// Leaves the adapter loop; flag is already true, so the not-found
								// update below is skipped and the row keeps its state.
								break;
							}
							/*
							 * 同步告警执行完成，更新表状态
							 */
							if (result.startsWith("Error:")) {
								logger.error("执行同步告警有误:"+result);
								sql = "update tEmsSync set nState = -1 ,dEndTime = getdate(),cResponeMsg = '执行同步告警有误："+escapeSql(result)+"' where nEmsId = "
										+ nEmsId + " and cEmsName ='"+escapeSql(emsName)+"' and nIsActive = 1";
								logger.info(sql);
								remotestmt.executeUpdate(sql);
								remotecon.commit();
								/*
								 * 更新表状态为-1结束成功
								 */
								logger.info("update tEmsSync set nState = -1 ok");
							}else{
								logger.info("执行同步告警成功！");
								sql = "update tEmsSync set nState = 3,dEndTime = getdate(),cResponeMsg = '执行同步告警成功!"+escapeSql(result)+"' where nEmsId = "+nEmsId+" and cEmsName ='"+escapeSql(emsName)+"' and nIsActive = 1";
								logger.info(sql);
								remotestmt.executeUpdate(sql);
								remotecon.commit();
								/*
								 * 更新表状态为3结束成功
								 */
								logger.info("update tEmsSync set nState = 3 ok");
							}
							remotestmt.close();
							logger.info("end syn alarm adapter "+(j+1)+":"+adapter.getAdapterName());
							logger.info("syn alarm adapter "+(j+1)+" resutl:"+result);
						}
					} catch (Exception ex) {
						logger.error("syn alarm adapter "+(j+1)+" failure:",ex);
					}
				}
				// Without a nEmsId, every active row for this name and devType is set to -1.
				if(!flag){
					try {
						logger.error("Cannot find a Adaper with name:"+emsName);
						Statement remotestmt = remotecon.createStatement();
						String sql = "update tEmsSync set nState = -1 ,dEndTime = getdate(),cResponeMsg = '执行同步告警有误：Agent找不到 "+escapeSql(emsName)+"' where cEmsName ='"+escapeSql(emsName)+"' and nDevType = "+devType+" and nIsActive = 1";
						logger.info(sql);
						remotestmt.executeUpdate(sql);
						remotestmt.close();
						remotecon.commit();
						/*
						 * 执行表结束，表状态置位-1
						 */
						logger.info("update tEmsSync set nState = -1 ok");
					} catch (Exception ex) {
						logger.error("Update messge:Cannot find a Adaper with name:"+emsName+", Error:",ex);
					}
				}
			}

			else if (object.discriminator().value() == 0) {
				/*
				 *按网元前转
				 */
				Ne_T ne = object.ne();
				int devType = ne.devType;
				String neName = ne.NeName;
				// No adapter leaves result as "".
				Adapter adapter = AdapterManager.getAdapter(devType, 3);
	    		if (adapter != null) {
	    			try{
	    				result = adapter.getSynAdapter().synNeAlarm(startTime,endTime,neName);
	    			}catch(Exception ex){
	    				logger.error(" 同步告警有误：",ex);
	    				result = "Error:"+ex.getMessage();
	    			}
	    		}
			} else if (object.discriminator().value() == 2) {
				/*
				 *按前转EMS的网元
				 */
				NeInEms_T neInEms = object.neinems();
				int devType = neInEms.devType;
				String neName = neInEms.NeName;
				String emsName = neInEms.emsName;
				Adapter adapter = AdapterManager.getAdapter(devType, 3);
				if(adapter!=null){
					try{
						result = adapter.getSynAdapter().synNeAlarm(startTime,endTime,neName);
					}catch(Exception ex){
						logger.error(" 同步告警有误：",ex);
						result = "Error:"+ex.getMessage();
					}
				}
			}
			logger.info("Alarm Sync Result:"+result);
		}
		} finally {
		// Closed once, after the whole array, because every entry uses the same connection.
		if (remotecon != null) {
			try {
				remotecon.close();
			} catch (Exception ex) {
				logger.error("remotecon close fail", ex);
			}
		}
		}
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value){
		// Doubles each single quote: "O'Neil" becomes "O''Neil". Null stays null and is later
		// concatenated as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * SQL and driver errors are logged and swallowed here, so callers see only other exceptions;
	 * remotecon stays null on failure.
	 */
	private void constructConn() throws Exception {
		try {
			String driver = Agent.xmlp.getProperty("/Database/Default/db_driver");
			String url = Agent.xmlp.getProperty("/Database/Default/db_url");
			String user = Agent.xmlp.getProperty("/Database/Default/username");
			String password = Agent.xmlp.getProperty("/Database/Default/password");
			logger.info("database driver :"+driver);
			logger.info("database url :"+url);
			logger.info("database user/password :"+user+"/******");
			Class.forName(Agent.xmlp.getProperty("/Database/Default/db_driver"));
			remotecon = DriverManager
					.getConnection(
							Agent.xmlp.getProperty("/Database/Default/db_url"),
							Agent.xmlp.getProperty("/Database/Default/username"),
							Agent.xmlp.getProperty("/Database/Default/password"));
			logger.info("database connect success");
		} catch (SQLException se) {
			logger.error("init remote main database fail:",se);
		}catch(ClassNotFoundException cne){
			logger.error("init remote main database ClassNotFoundException :",cne);
		}
	}

	private ManualSyncInfo_T[] in = null;
	private static Logger logger = LogsMgr.SAD_LOG;
	/**
	 * Owned by this thread: opened in constructConn, closed at the end of run.
	 */
	private Connection remotecon = null;
}
