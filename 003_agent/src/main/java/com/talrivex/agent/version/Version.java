/*
 * Holds the program's name, version and release details as public static fields. The static block
 * overwrites the initial field values and builds a utility Version object. main prints that object
 * when the utility's isPrintVersionInfo accepts the command-line arguments.
 */
package com.talrivex.agent.version;

@Deprecated
public class Version {
	public static String procName = "告警代理(agentGZ.jar)";
	public static String ver = "3.0.5.0";
	public static String cmd = "start.sh/start.bat";
	

	public static String processObjName = "告警适配程序";
	public static String releaseTime = "2014-01-03 18:00:00";
	public static String author = "王小明";
	
	public static final com.talrivex.utility.version.Version version;
	
	static {
		procName = "告警代理(agentGZ.jar)";
		ver = "3.1.0.0 (CSDX)";
		releaseTime = "2014-07-11 18:00:00";
		author = "王小明";
		// The constructor receives the same name, version, release time and author that the block
		// assigns to the fields above.
		version = new com.talrivex.utility.version.Version("告警代理(agentGZ.jar)", "3.1.0.0 (CSDX)",
				"2014-07-11 18:00:00", "王小明");
	}
	
	public static void main(String[] args) {
		if (com.talrivex.utility.version.Version.isPrintVersionInfo(args)) {
			System.out.println(version);
		}
	}
}
