/*
 * Maps adapter type names to integer codes.
 */
package com.talrivex.agent.common;

public class AdapterType {
    /**
     * 不支持
     */
	public static final int UNSUPPORTED = 0;
	/**
	 * 告警适配器
	 */
	public static final int ALARM = 1;
	/**
	 * 性能适配器
	 */
	public static final int PERFORM = 2;
	/**
	 * 写操作适配器
	 */
	public static final int OPERATE = 3;
	
	/**
	 * 获得对应的type值
	 * @param typeName 	Alarm|Perform|Operate
	 * @return type
	 */
	public static int getTypeCode(String typeName) {
		int result = 0;
		if(typeName == null) {
			return result;
		}
		// Matching ignores case, so "perform" gives 2; null or any other name gives UNSUPPORTED
		// (0).
		if(typeName.toUpperCase().equals("ALARM")) {
			result = AdapterType.ALARM;
		} else if(typeName.toUpperCase().equals("PERFORM")) {
			result = AdapterType.PERFORM;
		} else if(typeName.toUpperCase().equals("OPERATE")) {
			result = AdapterType.OPERATE;
		}
		return result;
	}
}
