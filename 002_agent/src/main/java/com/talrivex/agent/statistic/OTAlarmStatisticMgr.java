/*
 * Lazily creates one process-wide registry that hands out a single OTAlarmStatistic per adapter
 * name, building it on the first request for that name.
 */
package com.talrivex.agent.statistic;

import com.talrivex.agent.config.SocketConfig;

import java.util.HashMap;
import java.util.Map;

public class OTAlarmStatisticMgr {
	private Map<String, OTAlarmStatistic> statistics;
	private static volatile OTAlarmStatisticMgr instance=null;
	private OTAlarmStatisticMgr(){
		statistics=new HashMap<String, OTAlarmStatistic>();
	}
	public static OTAlarmStatisticMgr getInstn(){
		if(instance==null){
			synchronized(SocketConfig.class){
				if(instance==null){
					instance= new OTAlarmStatisticMgr();
				}
			}
		}
		return instance;
	}
	/**
	 * Synchronized so two first requests for the same name receive the same object and the HashMap
	 * is never changed concurrently.
	 */
	public synchronized OTAlarmStatistic getOTAlarmStatistic(String adapterName){
		OTAlarmStatistic oTAlarmStatistic=statistics.get(adapterName);
		if(null==oTAlarmStatistic){
			oTAlarmStatistic=new OTAlarmStatistic(adapterName);
			statistics.put(adapterName, oTAlarmStatistic);
		}
		return oTAlarmStatistic;
	}
}
