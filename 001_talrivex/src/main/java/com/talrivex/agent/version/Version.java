/*
 * Holds the agent's process name, version, release time and author as static strings, and wraps
 * them in a utility Version object that main prints when the arguments ask for version info.
 */
package com.talrivex.agent.version;

@Deprecated
public class Version {



    public static String processObjName = "告警适配程序";
    public static String cmd = "start.sh/start.bat";

    public static String procName = "告警代理(agent_oracle.jar)";
    public static String ver = "4.1.0.0 (CSDL)";
    public static String releaseTime = "2014-07-11 18:00:00";
    public static String author = "示例作者";
 
    public static final com.talrivex.utility.version.Version version = new com.talrivex.utility.version.Version(procName, 
    		ver, releaseTime,  author);
    
    public static void main(String[] args){
    	if (com.talrivex.utility.version.Version.isPrintVersionInfo(args)){
    		System.out.println(version);
    	}
    }
}
