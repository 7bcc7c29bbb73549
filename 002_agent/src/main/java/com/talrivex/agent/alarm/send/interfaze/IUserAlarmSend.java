package com.talrivex.agent.alarm.send.interfaze;

import com.talrivex.agent.alarm.bean.UserAlarmObj;

/**
 * UserAlarmDeal creates implementations by reflection, so each needs a public no-argument
 * constructor.
 */
public interface IUserAlarmSend {
		/**
		 * @param param
		 * @return true 初始化成功		    false初始化失败
		 * 初始化，比如创建数据库连接，数据通道连接等，完成一些发送告警前的准备工作。
		 */
		public boolean init(Object param);
		
		
		/**
		 * @param  alarmObj
		 * @return true 告警发送成功 false 告警发送失败
		 * 对解析出来的标准告警进步对比，并把处理进行发送给客户告警系统
		 */
		public boolean dealAlarmObj(UserAlarmObj alarmObj) throws Exception;
		
		
		
		/**
		 * 清理
		 */
		public void clean(); 
}
