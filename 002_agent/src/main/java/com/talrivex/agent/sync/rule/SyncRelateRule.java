/*
 * Keeps an in-memory set of alarm relate rules for each data domain in step with a central source,
 * on a background thread that the singleton accessor starts once. run waits 3 seconds and does a
 * full load, then repeats an incremental pass every manClearPcPeriod milliseconds. Each pass, in
 * syncAlarmRule, fills the rules for every domain either from socket XML or from database queries,
 * stores them in ruleMap, and then rebuilds ruleMapClone, which readers get through
 * getRuleMapClone. The isSyncOnce and isSyncing flags tell callers whether a first load has
 * finished and whether a pass is in progress.
 */
package com.talrivex.agent.sync.rule;

import com.catt.event.AlarmAdapterEventCause;
import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.db.DBOP;
import com.talrivex.adapter.database.monitor.EventManager;
import com.talrivex.agent.Agent;
import com.talrivex.agent.common.Adapter;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.monitor.AdapterManager;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.ProtocolDeal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.slf4j.Logger;

/**
 * Runs as its own thread; the only instance is built and started by getInstn, so start is never
 * called twice.
 */
public class SyncRelateRule extends Thread {
	private static Logger snrlog = LogsMgr.SNR_LOG;
	/**
	 * Comma-separated device types from config, spliced as-is into the SQL IN clauses of
	 * queryRelateCondition and getCondition, so it must read as a valid IN list.
	 */
	private String devTypes = "" ;
	/**
	 * Domain id mapped to (rule id mapped to rule); written only by the sync thread, and also
	 * registered with WaitMoiManager under the name "ruleMap".
	 */
	private Map<String,Map<String,RelateConditionSet>> ruleMap ;
	/**
	 * Snapshot of ruleMap rebuilt after every pass; its own monitor guards the rebuild in
	 * cloneRuleMap.
	 */
	private Map<String,Map<String,RelateConditionSet>> ruleMapClone;
	private volatile boolean runFlag;
	/**
	 * Milliseconds between incremental passes; the 60000 default is replaced by config in the
	 * constructor.
	 */
	private int manClearPcPeriod = 60000;
	
	/**
	 * The constructor sets both flags true; run clears isSyncOnce before the first full load and
	 * sets it again once that load ends.
	 */
	private boolean isSyncOnce = false;
	private boolean isSyncing = false;
	
	private SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ) ;
	/**
	 * Refreshed at the top of each loop iteration, so it records when the last incremental pass
	 * began.
	 */
	protected String hbTime = sdf.format(new Date()); // 心跳时间戳
	protected int cycleTime = 2 * 1000; // 心跳定时
	
	private static volatile SyncRelateRule instance = null;
	/**
	 * Double-checked locking on a volatile field: the first caller builds and starts the thread,
	 * and every later caller gets the same running instance.
	 */
	public static SyncRelateRule getInstn(){
		if( instance == null ){
			synchronized( SyncRelateRule.class ){
				if( instance == null ){
					instance = new SyncRelateRule();
					instance.start();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Reads devtypes and the pass period from AgentConfig and registers with WaitMoiManager before
	 * the thread is started.
	 */
	private SyncRelateRule(){
		isSyncOnce = true ;
		isSyncing = true;
		ruleMap = new HashMap<String,Map<String,RelateConditionSet>>(64) ;
		ruleMapClone = new HashMap<String,Map<String,RelateConditionSet>>(64);
		this.devTypes = AgentConfig.getInstn().getDevtypes() ;
		this.manClearPcPeriod = AgentConfig.getInstn().getManClearPcPeriod() ;
		
		initWaitMoi();
	}

	public void run(){
		try{
			runFlag = true;
			isSyncOnce = false ;
			
			// Waits 3 seconds before the first load.
			threadSleep( 3000 );
			// false selects the full-load path in database mode; socket mode always does a full
			// fetch.
			syncAlarmRule( false ) ;
			isSyncOnce = true ;
			
			// The first incremental pass comes one full period after the initial load.
			threadSleep( manClearPcPeriod ) ;
			while(runFlag){
				hbTime = sdf.format(new Date());
				try{
					syncAlarmRule( true ) ;
				}catch( Exception e){
					snrlog.error("DealManClear_Relate Error:", e);
				}
				threadSleep( manClearPcPeriod ) ;
			}
		}catch(Exception ex){
			snrlog.error("DealManClear_Relate Exception:",ex);
			System.err.println("DealManClear_Relate Exception:"
					+ ex.getMessage());
		} catch(Throwable th){
			snrlog.error("DealManClear_Relate Throwable:", th);
			System.err.println("DealManClear_Relate Throwable:"
					+th.getMessage());
		}
	}
	

	/**
	 * For each domain it takes the existing inner map or a new one, lets the chosen loader change
	 * it in place, and puts it back. The log estimates 3 seconds per domain, so 4 domains are
	 * reported as 12 seconds.
	 */
	private void syncAlarmRule( boolean isUpdate ){
		isSyncing = true;
		String domainid = null ;
		Map<String,RelateConditionSet> domainRuleMap = null ;
		snrlog.info("+++++++++++++++++++++++++++++++++++++++") ;
		snrlog.info("当前数据域集：" + Agent.getInstn().getDomainidSet()) ;
		snrlog.info("准备同步告警规则，整个过程约需 [" + ( Agent.getInstn().getDomainidSet().size() * 3 ) + "] 秒.") ;
		snrlog.info("    ... ... ... ... ... ... ... ...    ") ;
		
		for( Iterator<String> disIt = Agent.getInstn().getDomainidSet().iterator(); disIt.hasNext(); ){
			domainid = disIt.next() ;
			domainRuleMap = this.ruleMap.get( domainid ) ;
			// A domain seen for the first time starts with an empty map.
			if( domainRuleMap == null ){
				domainRuleMap = new HashMap<String,RelateConditionSet>() ;
			}
			
			snrlog.info("开始同步数据域 [" + domainid + "] 的告警规则...") ;
			
			// Socket mode ignores isUpdate and always performs a full fetch.
			if( AgentConfig.getInstn().isInitFromSocket() ){
				queryRelateConditionFromSocket(domainid, domainRuleMap);
			} else {
				if( ! isUpdate ){
					queryRelateCondition(domainid, domainRuleMap) ;
				} else {
					updateRelateCondition( domainid, domainRuleMap ) ;  
				}
			}
			// The map is put back even if it is empty or was left unchanged by a failed load.
			this.ruleMap.put(domainid, domainRuleMap) ;
			
			snrlog.info("同步完成.数据域 [" + domainid + "] 现有规则数：" + domainRuleMap.size()) ;
			snrlog.info("    ... ... ... ... ... ... ... ...    ") ;
		}
		snrlog.info("同步所有数据域 的告警规则完成.") ;
		snrlog.info("---------------------------------------") ;
		
		// The flag is cleared before the snapshot is rebuilt, so isSyncing can be false while
		// cloneRuleMap is still running.
		isSyncing = false;
		cloneRuleMap();
	}
	
	/**
	 * Clears and refills the snapshot while holding its monitor, building fresh inner maps and
	 * copying each rule through its clone().
	 */
	private void cloneRuleMap(){
		synchronized (ruleMapClone) {
			ruleMapClone.clear();
			String domainKey = null ;
			Map<String,RelateConditionSet> domainRule = null ;
			String rcIdKey = null ;
			RelateConditionSet rc = null;
			Map<String,RelateConditionSet> domainRuleClone = null;
			for( Iterator<String> domainKeyIts = ruleMap.keySet().iterator(); domainKeyIts.hasNext(); ){
				domainKey = domainKeyIts.next();
				domainRule = ruleMap.get(domainKey);
				domainRuleClone = new HashMap<String, RelateConditionSet>();
				for( Iterator<String> rcIdKeyIts = domainRule.keySet().iterator(); rcIdKeyIts.hasNext(); ){
					rcIdKey = rcIdKeyIts.next() ;
					rc = domainRule.get(rcIdKey);
					domainRuleClone.put(rcIdKey, (RelateConditionSet)rc.clone());
				}
				ruleMapClone.put(domainKey, domainRuleClone);
			}
		}
	}
	
	/**
	 * An interrupt is only logged and ends the sleep early; the caller carries on as if the full
	 * time had passed.
	 */
	private void threadSleep( long sleepTime){
		try{
			Thread.sleep( sleepTime );
		}catch( InterruptedException e) {
			snrlog.error("线程休眠异常", e);
		}
	}
	
	public boolean isSyncOnce(){
		return isSyncOnce ;
	}
	
	public boolean isSyncing(){
		return isSyncing ;
	}
	
	/**
	 * 停止运行
	 */
	public synchronized void stopRun(){
		this.runFlag = false;
	}
		
	/**
	 * 获取按数据域分组的相关性规则
	 * @return Map
	 */
	public Map<String,Map<String,RelateConditionSet>> getRuleMapClone() {
		// Returns the same map object every time; cloneRuleMap refills that object in place under
		// this monitor.
		synchronized (ruleMapClone) {
			return ruleMapClone;
		}
	}
	
	/**
	 * A null list means the socket was closed or timed out: it returns false, reports
	 * SYNC_RULE_FAILED and leaves domainRuleMap as it was, so the previous rules stay in use. The
	 * return value is the only sign of failure to a caller.
	 */
	public boolean queryRelateConditionFromSocket( String domainid, Map<String,RelateConditionSet> domainRuleMap ){
		boolean isLoadSuccess = true ;
		int ruleCount = 0 ;
		// Reads the device types again from config instead of the devTypes field.
		List<Element> relateRuleList = getRelateRuleData( domainid, AgentConfig.getInstn().getDevtypes() );
		if (relateRuleList == null) {
			snrlog.warn("Socket连接被断开或服务器响应超时，本次规则同步操作中止。以上一次同步的规则为准。");
			isLoadSuccess = false;
			EventManager.getInstn().reportEvent( "适配", "alarm_adapter", new Exception( "Sync Rule Timeout At Send Cmd: 同步网管规则超时" ), AlarmAdapterEventCause.SYNC_RULE_FAILED );
			return isLoadSuccess;
		}
		if( AgentConfig.getInstn().isSyncCommRule() ){ // 同步通用规则的判断
			// Device type "0" requests the common rules, which are appended after the
			// device-specific ones.
			List< Element> commonRelateRuleList = getRelateRuleData(domainid, "0");
			if (commonRelateRuleList != null) {
				relateRuleList.addAll(commonRelateRuleList);
				commonRelateRuleList.clear();
			} else {
				snrlog.warn("Socket连接被断开或服务器响应超时，本次未能同步公共规则[devtype=0]。");
				EventManager.getInstn().reportEvent( "适配", "alarm_adapter", new Exception( "Sync Rule Timeout At Send Cmd： 同步通用规则超时" ), AlarmAdapterEventCause.SYNC_RULE_FAILED );
			}
		} // 同步公共规则的判断结束
		
		int relateRuleSize = relateRuleList.size();
		snrlog.info("从主库加载相关性规则完成.本次共加载规则["
				+ relateRuleSize + "]条.开始同步...");
		// An empty result also keeps the previous rules, because the map is cleared only in the
		// non-empty branch.
		if (relateRuleSize == 0) {
			snrlog.warn("主库无配置相关性规则.");
		} else {
			// The failure event is cleared only when at least one rule arrived.
			EventManager.getInstn().clearEvent("适配", AlarmAdapterEventCause.SYNC_RULE_FAILED );
			Iterator<Element> relateRuleIterator = relateRuleList.iterator();
			Element content = null ;
			// The map is cleared just before refilling, so a rule that fails to parse below is
			// missing after this pass.
			domainRuleMap.clear() ;
			String ruleType = "";
			
			while (relateRuleIterator.hasNext()) {
				content = relateRuleIterator.next();
				ruleType = content.getAttributeValue("RELATE_TYPE");
				// Only these four RELATE_TYPE values are kept; any other element is dropped with a
				// warning.
				if ( !"32".equals(ruleType)
						&& !"36".equals(ruleType)
						&& !"42".equals(ruleType)
						&& !"43".equals(ruleType)) {
					snrlog.warn("丢弃一条规则.该规则不属于 [屏蔽、过滤、延时、级别] 中的一种.");
					continue;
				}
				if( Integer.parseInt( ruleType ) == 35 ) {
					setAdapterThreshold( Integer.parseInt(content.getAttributeValue("NDevType")),
							content.getAttributeValue("CNMSNAME"),
							Integer.parseInt(content.getAttributeValue("PARAM2")) ) ;
					snrlog.warn("丢弃一条规则.该规则属于 [长时间无告警规则].") ;
					continue ;	
				}
				RelateConditionSet rcs = null ;
				try{
					// A parse failure drops just this element and is logged.
					rcs = new RelateConditionSet( content ) ;
				}catch( Exception e ){
					snrlog.error("加载一条规则失败.该规则类型为: " + ruleType, e) ;
					continue ;
				}
				// A later element with the same id replaces an earlier one; since common rules are
				// appended last, a common rule sharing an id with a device rule wins.
				domainRuleMap.put( rcs.getId(), rcs ) ;
				ruleCount++;
			}
		}	
		snrlog.info("同步相关性规则完成.本次成功同步规则["
				+ ruleCount + "]条.");
		
		return isLoadSuccess;
	}
	
	/**
	 * 通过Socket获取当前配置数据域的规则
	 * @param devType
	 * @return
	 */
	
	private List<Element> getRelateRuleData(String devType ){
		// Uses the domain id from config rather than one passed in.
		return getRelateRuleData( AgentConfig.getInstn().getDomainid(), devType );
	}
	
	private List<Element> getRelateRuleData(String domainid, String devType){
		SocketInterfaceWrap sif = null;
		List<Element> list = null;
		
		// Opens a temporary socket for each call, sends the sync request, reads the
		// "SyncAgentRule" response and disconnects; callers treat a null list as a disconnect or
		// timeout.
		sif = SocketInterfaceWrap.getTempSocketIf(domainid);
		list = sif.getDataByResponse(ProtocolDeal.getSyncAgentRuleXML(domainid, devType), "SyncAgentRule");
		sif.disConection();
			
		return list;
	}
	
	/**
	 * 从数据库初始化相关性条件（规则类型 43、32、36、42）
	 */
	@Deprecated
	public void queryRelateCondition( String domainid, Map<String,RelateConditionSet> domainRuleMap )
	{
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			// Both placeholders take the domain id: a row matches if it belongs to the domain or
			// if its attribute 205 value equals the domain. With devTypes "1,2" and common rules
			// on, the clause reads "NDevType in(1,2, 0)".
			conn = DBOP.getInstn().getAimDBConn();
			StringBuffer querySqlBuf = null ;
			querySqlBuf = new StringBuffer( "select * from T_RELATE  left join T_RULE_ATT on I_RULE_ID = Relate_Id and I_ATTR_TYPE = 205 where Relate_Type in (") ;

			querySqlBuf.append( 43) ;
			querySqlBuf.append(",").append(32);
			querySqlBuf.append(",").append(36);
			
			querySqlBuf.append(",").append( 42);
			querySqlBuf.append( ") and nIsActive = 1 and (iDomainId = ?"
					+ " or S_ATTR_VALUE = ?) and NDevType in("  ) ;
			if( AgentConfig.getInstn().isSyncCommRule() ){
				querySqlBuf.append( devTypes + ", 0) ");
			} else {
				querySqlBuf.append( devTypes + ") ");
			}
			
			querySqlBuf.append( " order by nPriority asc") ;
			String querySql = querySqlBuf.toString();
			querySqlBuf = null ;
			snrlog.debug("Alarm Shield and Filter Rule QuerySql=" + querySql);
			st = conn.prepareStatement(querySql);
			// Waits at most 10 seconds for the query.
			st.setQueryTimeout(10);
			st.setString(1, domainid);
			st.setString(2, domainid);
			rs = st.executeQuery();
			querySql = null ;

			snrlog.info("Alarm Shield and Filter  Rule QuerySql : ok");
			
			// The map is replaced only after every row was read, so an error before that point
			// keeps the previous rules.
			Map<String,RelateConditionSet> newRuleMap = new HashMap<String,RelateConditionSet>() ;
			int iCount = 0;
			while( rs.next() )
			{
				if( rs.getInt( "Relate_Type") == 35 ) {
					setAdapterThreshold( rs.getInt("NDevType"), rs.getString("cNmsName"), rs.getInt( "Param2")) ;
					continue ;	
				}
				
				RelateConditionSet condition = null ;
				condition = new RelateConditionSet(rs);

				newRuleMap.put( condition.getId(), condition ) ;
				iCount++;
			}
			domainRuleMap.clear() ;
			domainRuleMap.putAll( newRuleMap ) ;
			snrlog.info("从主库同步相关性规则OK!");
			snrlog.info("Alarm Relate Rule Total: " + iCount + " items ");
		} 
		catch (SQLException e)
		{
			snrlog.error("query Relate Condition err : ",e);
		}
		catch( Exception e )
		{
			snrlog.error("catch Exception:",e);
		}
		finally
		{
			try
			{
				if( rs != null )
				{
					rs.close();
				}
				if( st != null )
				{
					st.close();
				}
				rs = null ;
				st = null ;
			}catch( SQLException e)
			{
				snrlog.error("断开后台库连接失败.",e);
			}finally
			{
				rs = null ;
				st = null ;
			}
			// The connection is handed back to DBOP on every path.
			DBOP.getInstn().close(conn);
		}
		
	}
	
	@Deprecated
	public void updateRelateCondition( String domainid, Map<String,RelateConditionSet> domainRuleMap ){
		Connection conn = null ;
		PreparedStatement ps = null ;
		ResultSet rs = null;
		Map ruleSyncMap = new HashMap();
		try {
			conn = DBOP.getInstn().getAimDBConn();
			String ruleSync = "select * from T_RULE_SYN where I_RULE_TYPE in (43,32,36,42)";
			ps = conn.prepareStatement(ruleSync);
			rs = ps.executeQuery();
			while( rs.next() ){
				RuleSyncObj rsObj = new RuleSyncObj();
				rsObj.setRule_id(rs.getLong("I_RULE_ID"));
				rsObj.setDomain_id(rs.getLong("I_DATA_DOMAIN_ID"));
				rsObj.setRule_type(rs.getInt("I_RULE_TYPE"));
				rsObj.setAction_type(rs.getInt("I_ACTION_TYPE"));
				ruleSyncMap.put(rsObj.getRule_id()+"", rsObj);
			}
		} catch (SQLException e) {
			snrlog.error("query T_RULE_SYN err : ",e);
		} catch( Exception e){
			// Any other failure is printed, and processing goes on with the rows read so far.
			e.printStackTrace();
		} finally {
			try{
				if( rs != null ){
					rs.close();
				}
				if( ps != null ){
					ps.close();
				}
				rs = null ;
				ps = null ;
			}catch( SQLException e){
				e.printStackTrace();
			}finally{
				rs = null ;
				ps = null ;
			}
		}
		
		int addOrUpdate = 0;
		int remove = 0;
		
		if( ruleSyncMap.size() > 0 ){
			Set key = ruleSyncMap.keySet();
			for(Iterator it = key.iterator();it.hasNext();){
				String relate_id = (String) it.next();
				RuleSyncObj rsObj = (RuleSyncObj)ruleSyncMap.get(relate_id);
				int action_type = rsObj.getAction_type();
				if( action_type == 1 || action_type ==2 ){
					// The cheap domain-id comparison comes first, so the attribute query runs only
					// when it fails.
					if( ( domainid.equals( rsObj.getDomain_id() + "" ) ) || ( isApplyCurrDomain(conn,rsObj.getRule_id(),domainid) ) ){//不是限定域的规则，返回值为false
						RelateConditionSet condition = getCondition(conn,rsObj.getRule_id());
						if( condition != null ){
							addOrUpdate ++;
							domainRuleMap.put(condition.getId(), condition);
						} else {
							// A null condition means the rule is inactive, has a device type
							// outside the list, or the query failed; in each case it is removed.
							domainRuleMap.remove(rsObj.getRule_id() + "");
						}
					}
				} else if( action_type == 3 ){
					remove ++;
					domainRuleMap.remove(rsObj.getRule_id() + "");
				}
			}
		}	
		// The connection is closed only after the loop because isApplyCurrDomain and getCondition
		// both use it.
		DBOP.getInstn().close(conn);
		snrlog.info("updateRelateCondition success!add or update condition:"+addOrUpdate+",remove condition:"+remove);
	}
	
	@Deprecated
	private boolean isApplyCurrDomain(Connection conn,long relate_id,String domainid){
		boolean result = false ;
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		
		String queryRule =  "select I_RULE_ID  from T_RULE_ATT where I_RULE_ID = ? and I_ATTR_TYPE = 205 and S_ATTR_VALUE = ?" ;
		try {
			ps = conn.prepareStatement(queryRule);
			ps.setLong(1, relate_id);
			ps.setString(2, domainid);
			rs = ps.executeQuery();
			if( rs.next() ){
				result = true;
			}
		} catch (SQLException e) {
			snrlog.error("query T_RULE_ATT err : ",e);
		} catch( Exception e){
			e.printStackTrace();
		}finally {
			try{
				if( rs != null ){
					rs.close();
				}
				if( ps != null ){
					ps.close();
				}
				rs = null ;
				ps = null ;
			}catch( SQLException e){
				e.printStackTrace();
			}finally{
				rs = null ;
				ps = null ;
			}
		}
		
		return result;
	}
	
	@Deprecated
	private RelateConditionSet getCondition(Connection conn,long relate_id){
		RelateConditionSet condition = null ;
		PreparedStatement ps = null ;
		ResultSet rs = null ;
		
		String queryRelate = "select * from T_RELATE where Relate_Id = ? and nIsActive = 1 and NDevType in (" + devTypes + " , 0)";
		try {
			ps = conn.prepareStatement(queryRelate);
			ps.setLong(1, relate_id);
			rs = ps.executeQuery();
			if( rs.next() ){
				condition = new RelateConditionSet(rs);
			}
		} catch (SQLException e) {
			snrlog.error("query T_RELATE err : ",e);
		} catch( Exception e){
			e.printStackTrace();
		} finally {
			try{
				if( rs != null ){
					rs.close();
				}
				if( ps != null ){
					ps.close();
				}
				rs = null ;
				ps = null ;
			}catch( SQLException e){
				e.printStackTrace();
			}finally{
				rs = null ;
				ps = null ;
			}
		}
		
		return condition;
	}
	
	/**
	 * 设置匹配设备类型和适配器名的适配器的长时间无告警阈值
	 * @param devType
	 * @param adapterName
	 * @param threshold
	 */
	public void setAdapterThreshold( int devType, String adapterName, int threshold ){
		Adapter[] adapters = AdapterManager.getAllAlarmAdapter();
		for(int i=0;adapters!=null&&i<adapters.length;i++ ){
			if( devType != 0 ){
				if( !adapters[i].getDevTypes().contains(devType+"") ){
					continue ;
				}
			}
			if( adapterName != null && !adapterName.trim().equals("")){
				if( !adapterName.equals(adapters[i].getAdapterName() ) ){
					continue ;
				}
			}
			if( threshold > 0 ){
				adapters[i].setThreshold(threshold);
			}
		}
	}

	/**
	 * Registers the thread and ruleMap (not the snapshot) with WaitMoiManager; called from the
	 * constructor before start.
	 */
	protected void initWaitMoi() {
		WaitMoiManager.addThread(this);
		WaitMoiManager.addContainer(this, "ruleMap", "哈希表", ruleMap);
	}
	
	/**
	 * Removes the same thread and container registrations that initWaitMoi added, using the same
	 * names.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		WaitMoiManager.removeThread(this);
		WaitMoiManager.removeContainer(this, "ruleMap", "哈希表");
	}
}
