/*
 * Registers the db-adapter's name, team, start command, script charset and one version record with
 * BaseVersion when the class loads. main then shows that information, passing "-v" when it is run
 * with no arguments.
 */
package com.talrivex.adapter.database.version;

import com.catt.pub.connector.bean.VersionBean;
import com.catt.pub.connector.version.BaseVersion;

public class Version extends BaseVersion {
	static {
		procName="db-adapter";
		projectNote="旧告警适配程序-数据库适配器（告警采集器）";
		teamName="综合网管-接口组";
		cmd="start.bat/start.sh";
		
		defDataSourceId="";  //默认数据源标识为空
		supportScriptName="";  //默认支持ems名为空
		scriptCharset="GBK";
		
		VersionBean vb =null;
		vb=new VersionBean();
		vb.setAuthor("张三");
		vb.setVer("V5.1.0.4 (Maven-Final-Version)");
		vb.setReleaseTime("2015-08-21 18:00:00");
		vb.setLastModifyContent("1、新建-Maven版（最终版）, 代码已合并到agent。\r\n"
							);
		addVersion(vb);
		
	}
	



	public static void main(String[] args) {
		// A null or empty argument array becomes {"-v"}, so running the class bare still prints
		// the version.
		if(args==null || args.length<=0)
			args = new String[]{"-v"}; 

		new Version().show(args);
	}

}
