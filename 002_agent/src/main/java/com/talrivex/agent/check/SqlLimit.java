/*
 * Keeps a singleton whitelist of SQL statements allowed to run. Its only entry is the domain sync
 * query, built once at class load with the configured NMS names.
 */
package com.talrivex.agent.check;

import com.talrivex.agent.config.AgentConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * sql语句允许执行的类
 *
 */
public final class SqlLimit {
	public static final String syncDomainSql = "SELECT S_NE_NAME AS NE_NAME,"
			+ " I_DATA_DOMAIN_ID AS DOMAIN_ID FROM T_NE_LIBRARY "
			+ "WHERE S_EMS_NAME = '"+AgentConfig.getInstn().getNmsnames()+"'";
	
	private Map<String, Boolean> limitMap; 
	
	private static volatile SqlLimit instance = null;
	
	/**
	 * 私有构造函数
	 */
	private SqlLimit() {
		limitMap = new HashMap<String, Boolean>(16);
		limitMap.put(syncDomainSql, true);
		
	}
	
	/**
	 * 获得单例
	 * @return SqlLimit
	 */
	public static SqlLimit getInstn() {
		// Double-checked locking on the volatile field creates the instance once.
		if(instance == null) {
			synchronized(SqlLimit.class) {
				if(instance == null) {
					instance = new SqlLimit();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 检查是否允许
	 * @param sql 待检查的sql字符串
	 * @return boolean
	 */
	public boolean checkAllow(String sql) {
		Boolean isAllow = limitMap.get(sql);
		// Only an exact string match is allowed; unknown or null SQL yields false.
		if(isAllow == null || !isAllow) {
			isAllow = false;
		}
		return isAllow;
	}
}
