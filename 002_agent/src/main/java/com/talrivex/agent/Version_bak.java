/*
 * Holds a fixed version record for the agent jar in public static fields, and main prints it when
 * the arguments ask for version output.
 */
package com.talrivex.agent;

/**
 * 版本信息
 */
@Deprecated
public class Version_bak {
	// 处理程序名称
	public static String procName;

	// 版本号
	public static String ver;
	// 发行时间
    public static String releaseTime;
	// 开发人员/修改人员
    public static String author;

	// 版本信息
	public static final com.talrivex.utility.version.Version version;

	static {
		// 旧版本信息，随后被覆盖
		procName = "告警代理(agent.jar)";
		ver = "5.0.6.4";
		releaseTime = "2014-04-04 18:00:00";
		author = "张三";

		// 当前版本信息
		procName = "告警代理(agent.jar)";
		// Overwrites the earlier assignments; the final version object is built from literal
		// values equal to these, not from the fields.
		ver = "5.1.0.1";
		releaseTime = "2014-08-13 18:00:00";
		author = "张三";
		version = new com.talrivex.utility.version.Version("告警代理(agent.jar)", "5.1.0.1",
				"2014-08-13 18:00:00", "张三");
	}

	/**
	 * 程序入口(程序启动) <br>
	 * 功能：打印版本信息
	 */
	public static void main(String[] args) {
		// 若启动参数要求打印版本信息，则在控制台输出
		if (com.talrivex.utility.version.Version.isPrintVersionInfo(args)) {
			// Nothing is printed when isPrintVersionInfo rejects the arguments.
			System.out.println(version);
		}
	}
}
