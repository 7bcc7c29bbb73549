/*
 * Describes this program to the inherited version reporting. The static initializer fills the base
 * class's static description fields and registers one change record through addVersion, and main
 * hands the arguments to show.
 */
package com.talrivex.agent;

import com.catt.pub.connector.bean.VersionBean;
import com.catt.pub.connector.version.BaseVersion;

public class Version extends BaseVersion{
	public Version(){
		super();
	}
	public static void main(String args[]){
		// With no arguments, main acts as if "-v" were given, so show always receives at least one
		// option.
		if(args==null||args.length<=0) args= new String[]{"-v"};
        new Version().show(args);		
	}	
	
	static{
		procName = "alarm-adapter-agent-cs-dx";
		projectNote = "旧告警适配程序-核心包（CS电信版）";
		teamName = "综合网管-接口组";
		cmd="start.bat/start.sh";//启动命令
		defDataSourceId = "";//该程序要用到数据源名称
		supportScriptName = "";//该程序要用到的脚本名称
		scriptCharset = "GBK";//该程序的脚本字符编码
		VersionBean vb = null;		
		
		
		//更新记录
		vb =  new VersionBean();
		vb.setAuthor("张三");
		vb.setVer("V3.2.0.0-SNAPSHOT");
		vb.setReleaseTime("2015-08-21 18:00:00");
		vb.setLastModifyContent(
				"1、Maven版改造。 \r\n"+
				"2、合并db-adapter.jar。\r\n"
		);
		addVersion(vb);		
	}		
}
