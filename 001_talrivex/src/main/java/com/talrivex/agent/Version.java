/*
 * Sets the core agent's process name, note, team, start command and script charset, and adds one
 * version record, in a static initializer. main shows this data through BaseVersion.show and uses
 * "-v" when no arguments are given.
 */
package com.talrivex.agent;

import com.catt.pub.connector.bean.VersionBean;
import com.catt.pub.connector.version.BaseVersion;

/**
 * 发布版本
 * 修复，优化，新功能 情况记录
 */
public class Version extends BaseVersion {
	static {
		procName="alarm-adapter-agent-cs-dl";
		projectNote="旧告警适配程序-核心包（CS电力版）";
		teamName="综合网管-接口组";
		cmd="start.bat/start.sh";
		
		defDataSourceId="";  //默认数据源标识为空
		supportScriptName="";  //默认支持ems名为空
		scriptCharset="GBK";
		
		VersionBean vb =null;
		vb=new VersionBean();
		
		
		vb.setAuthor("张三");
		vb.setVer("V4.2.0.0-SNAPSHOT");
		vb.setReleaseTime("2015-08-21 18:00:00");
		vb.setLastModifyContent("1、Maven版改造。 \r\n"
				                        + "2、合并db-adapter.jar。\r\n");
		addVersion(vb);
	}
	



	public static void main(String[] args) {
		// Substituting {"-v"} for null or empty input means a plain launch prints the version.
		if(args==null || args.length<=0)
			args = new String[]{"-v"}; 

		new Version().show(args);
	}

}
