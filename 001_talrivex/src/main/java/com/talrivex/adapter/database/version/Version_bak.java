/*
 * main prints the fixed version record only when isPrintVersionInfo accepts the arguments;
 * otherwise it prints nothing.
 */
package com.talrivex.adapter.database.version;

/**
 * 版本说明
 * @deprecated
 */
@Deprecated
public class Version_bak {
	
	/**
	 * 判断是否打印版本信息
	 * @param args
	 */
	public static void main(String[] args) {
		if (com.talrivex.utility.version.Version.isPrintVersionInfo(args)) {
			System.out.println(version);
		} 
	}
	
	/**
	 * Built once when the class initializes, which happens before main runs.
	 */
	public final static com.talrivex.utility.version.Version version = new com.talrivex.utility.version.Version("数据库适配器(DBAdapter.jar)",
			"5.1.0.3", "2015-04-01 18:00:00", "张三");
			
}
