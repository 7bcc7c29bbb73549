package com.talrivex.agent.monitor.wait;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.waitmonitor.MsgSender;
import com.talrivex.waitmonitor.manager.ContainerMgr;
import com.talrivex.waitmonitor.manager.ThreadMgr;
import com.talrivex.waitmonitor.manager.ValueObjMgr;

import org.slf4j.Logger;

public class WaitMoiManager {

	public static Logger log = LogsMgr.WMT_LOG;

	/**
	 * 增加容器
	 * 
	 * @param object
	 *            Object 容器所在类对象
	 * @param name
	 *            String 容器实例名称
	 * @param type
	 *            String 容器类型
	 * @param container
	 *            Object 容器对象
	 */
	public static void addContainer(Object object, String name, String type, Object container) {
		// The key has the form class@hashCode@name@type, e.g. "a.B@1234@queue@列表". removeContainer
		// must rebuild the same key, so it needs the same object, name and type.
		String key = object.getClass().getName() + "@" + object.hashCode() + "@" + name + "@" + type;
		log.debug("进行容器：" + key + "注册");
		ContainerMgr.getInstance().addContainer(key, container);
		log.debug("容器注册完成");
	}

	/**
	 * 卸载容器
	 * 
	 * @param object
	 *            Object 容器所在类对象
	 * @param name
	 *            String 容器实例名称
	 * @param type
	 *            String 容器类型
	 */
	public static void removeContainer(Object object, String name, String type) {
		// If the object's hashCode has changed since registration, this key differs and nothing is
		// removed.
		String key = object.getClass().getName() + "@" + object.hashCode() + "@" + name + "@" + type;
		log.debug("移除容器：" + key);
		ContainerMgr.getInstance().removeContainer(key);
		log.debug("移除容器完成");
	}

	/**
	 * 发送一个事件
	 * 
	 * @param name
	 *            String 出现异常的线程名称
	 * @param title
	 *            String 异常标题
	 * @param type
	 *            int 事件类型
	 * @param desc
	 *            String 异常描述
	 * @param th
	 *            Throwable 抛出的异常类
	 */
	public static void sendEvent(String name, String title, int type, String desc, Throwable th) {
		String msg = MsgSender.getEventInfo(name, title, type, desc, th);
		// If sendData throws, no debug entry is written for the message.
		MsgSender.getInstance().sendData(msg);
		log.debug("发送事件：" + msg);
	}

	/**
	 * 添加线程
	 * 
	 * @param thread
	 *            Thread 线程对象
	 */
	public static void addThread(Thread thread) {
		log.debug("增加线程:" + thread);
		ThreadMgr.getInstance().addThread(thread);
	}

	/**
	 * 移除线程
	 * 
	 * @param thread
	 *            Thread 线程对象
	 */
	public static void removeThread(Thread thread) {
		log.debug("移除线程：" + thread);
		ThreadMgr.getInstance().removeThread(thread);
	}

	/**
	 * 值对象计数
	 * 
	 * @param object
	 *            Object 值对象
	 * @param isAdd
	 *            int 大于0进行值对象注册，否则反注册
	 */
	public static void addObject(Object object, int isAdd) {
		// Only the log wording distinguishes a value above 0 from any other value.
		String active = (isAdd > 0 ? "进行值对象注册" : "进行值对象反注册");
		log.debug("类名：" + object.getClass().getName() + active + "……");
		// isAdd is passed on unchanged as the amount. Counts are keyed by class name only, not by
		// instance.
		ValueObjMgr.getInstance().modAmount(object.getClass().getName(), isAdd);
		log.debug("类名：" + object.getClass().getName() + active + "结束！");
	}
}
