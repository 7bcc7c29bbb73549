/*
 * Loads the alarm sender class named in the user thread configuration, initialises it with this
 * handler's name, and passes each user alarm to it for delivery to the customer alarm system.
 * Construction also refreshes the shared static agent name, domain id and resend count from
 * configuration. It ends the process when the sender cannot be created or initialised, so a
 * constructed instance holds a sender whose init returned true. convertStr is a separate static
 * helper that re-decodes strings with the database charset.
 */
package com.talrivex.agent.alarm.send;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.common.conf.DatabaseConfig;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.agent.alarm.bean.UserAlarmObj;
import com.talrivex.agent.alarm.send.interfaze.IUserAlarmSend;
import com.talrivex.agent.config.AgentConfig;
import com.talrivex.agent.config.UserThreadConfig;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;

/**
 * 
 * 通过配置的告警发送类处理告警，并发送给客户告警系统
 * 
 */
public class UserAlarmDeal {

	/**
	 * 告警日志
	 */
	private static Logger asdlog = LogsMgr.ASD_LOG;

	/**
	 * 该UserAlarmDeal的名称
	 */
	private String name = "";

	
	/**
	 * 告警发送接口
	 */
	private IUserAlarmSend alarmSend;

	/**
	 * 数据库字符集
	 */
	private static String dbCharset = Params.charset;
	
	/**
	 * Set only by the constructor, and can only be read as true afterwards, because a false value
	 * ends the process before the constructor returns.
	 */
	private boolean isInitSuccess=false;
	
	/**
	 * tca告警重发次数
	 */
	public static int reSendNumTca = 3;
	
	/**
	 * 所属域id
	 */
	public static String domainId = AgentConfig.getInstn().getDomainid();

	/**
	 * agent名称
	 */
	public static String agentName = "";
	
	/**
	 * @param UserName
	 *            初始化告警发送类，初始化失败时程序退出。
	 */
	public UserAlarmDeal(String UserName) {
		this.name = UserName;
		
		// These are static, so every new instance overwrites the values that earlier instances
		// read.
		agentName = AgentConfig.getInstn().getAgentname();
		domainId = AgentConfig.getInstn().getDomainid();
		reSendNumTca = DatabaseConfig.getUserInstn().getReSendNumTca();
		
		String sendClass=UserThreadConfig.getInstn().getSendClass();	
		try {
			// The named class needs an accessible no-argument constructor; the reflection errors
			// caught below are handled the same way as init returning false.
			alarmSend=(IUserAlarmSend)Class.forName(sendClass).newInstance();
			isInitSuccess=alarmSend.init(UserName);
		} catch (InstantiationException e) {
			e.printStackTrace();
			isInitSuccess=false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			isInitSuccess=false;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			isInitSuccess=false;
		}
		
		if(!isInitSuccess){
			asdlog.info("DealUSerAlarm init fail,program  end");
			System.exit(1);
		}
	}

	/**
	 * @param alarmObj
	 * @return true 告警发送成功 false 告警发送失败
	 * @description
	 *              交给告警发送类处理告警信息，并向客户系统转发。
	 */
	
	public boolean dealAlarmObj(UserAlarmObj alarmObj) throws Exception{
		return alarmSend.dealAlarmObj(alarmObj);
	}
	
	/**
	 * @param str
	 * @return 用数据库的字符集把string 转换成字节后，再用数据库字符集转换成字符串，达到用数据库字符集把以数据库字符集编码的string进行解码 说明，java程序内部用的是unicode
	 *         编码。原始数据库字符集编码的string在转换内部编码后，必须再用数据库字符集把字符串的字节码进行解码，得到告警的原始值。
	 *         如果数据库是中文数据库，这个参数就要配置成gbk. GBK 中文字符集 8859_1 is8859 西欧字符集 UTF8 国际编码
	 */
	public static String convertStr(String str) {
		String s = str;
		try {
			// Null is returned unchanged; if a charset is unsupported, the error is logged and the
			// input string is returned as it was.
			if (str != null)
				s = new String(str.getBytes(Params.charset), dbCharset);

		} catch (UnsupportedEncodingException ex) {
			asdlog.error("UnsupportedEncodingException", ex);

		}

		return s;
	}


	/**
	 * 
	 * @return createSuccess
	 */
	public boolean isInitSuccess() {
		return isInitSuccess;
	}

	public static Logger getLogger() {
		return asdlog;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param string
	 */
	public void setName(String string) {
		name = string;
	}

	/**
	 * @return Returns the alarmSend.
	 */
	public IUserAlarmSend getAlarmSend() {
		return alarmSend;
	}

}
