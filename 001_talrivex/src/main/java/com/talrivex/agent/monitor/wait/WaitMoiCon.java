package com.talrivex.agent.monitor.wait;

import org.slf4j.Logger;

public class WaitMoiCon {
	/**
	 * 处理异常的公共处理方法，记录异常并发送对应类型的事件
	 * 
	 * @param log
	 *            Logger　日志对象
	 * @param threadName
	 *            String　线程名称
	 * @param info
	 *            String 提示信息
	 * @param eventType
	 *            int 事件类型
	 * @param e
	 *            Throwable 对于一个异常对象，通常情况下是Exception或者Error的子类型
	 */
	public static void dealExecption(Logger log, String threadName, String info, int eventType, Throwable e) {
		// A null throwable is replaced so that logging and the event always get one. The message
		// sent is then null.
		if(e == null){
			e = new Exception();
		}
		String errInfo = e.getMessage();
		log.error(info, e);
		WaitMoiManager.sendEvent(threadName, info, eventType, errInfo, e);
	}
}
