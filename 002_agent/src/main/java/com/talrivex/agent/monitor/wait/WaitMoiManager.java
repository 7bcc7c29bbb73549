package com.talrivex.agent.monitor.wait;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.waitmonitor.manager.ContainerMgr;
import com.talrivex.waitmonitor.manager.ThreadMgr;
import com.talrivex.waitmonitor.manager.ValueObjMgr;

import org.slf4j.Logger;

public class WaitMoiManager {

	public static Logger wmtlog = LogsMgr.WMT_LOG;

	/**
	 * 添加一个监控容器
	 * 
	 * @param o
	 *            容器归属对象
	 * @param objName
	 *            容器标识
	 * @param type
	 *            容器类型
	 * @param container
	 *            监控对象集合
	 */
	public static void addContainer(Object o, String objName, String type, Object container) {
		// The key is class name, hash code, objName and type joined by "@", e.g.
		// "a.B@1234@q@list". removeContainer rebuilds it the same way, so it needs the same
		// arguments and an unchanged hashCode of o.
		String containerName = o.getClass().getName() + "@" + o.hashCode() + "@"
				+ objName + "@" + type;
		wmtlog.debug("进行容器：" + containerName + "注册");
		ContainerMgr.getInstance().addContainer(containerName, container);
		wmtlog.debug("容器注册完成");
	}

	/**
	 * 移除等待对象监控容器
	 * 
	 * @param o
	 *            容器的归属对象
	 * @param objName
	 *            容器标识
	 * @param type
	 *            容器类型
	 */
	public static void removeContainer(Object o, String objName, String type) {
		String containerName = o.getClass().getName() + "@" + o.hashCode() + "@"
				+ objName + "@" + type;
		wmtlog.debug("移除容器：" + containerName);
		ContainerMgr.getInstance().removeContainer(containerName);
		wmtlog.debug("移除容器完成");
	}

	/**
	 * 增加线程
	 * 
	 * @param t
	 *            Thread
	 */
	public static void addThread(Thread t) {
		wmtlog.debug("增加线程:" + t);
		ThreadMgr.getInstance().addThread(t);
	}

	/**
	 * 移除线程
	 * 
	 * @param t
	 *            Thread
	 */
	public static void removeThread(Thread t) {
		wmtlog.debug("移除线程：" + t);
		ThreadMgr.getInstance().removeThread(t);
	}

	/**
	 * 添加值对象
	 * 
	 * @param obj
	 *            Object
	 * @param amount
	 *            int
	 */
	public static void addObject(Object obj, int amount) {
		// Only the log wording depends on the sign, and zero is logged as unregistering. The count
		// is kept per class name, so all instances of one class share it.
		String action = amount > 0 ? "进行值对象注册" : "进行值对象反注册";
		wmtlog.debug("类名：" + obj.getClass().getName() + action + "……");
		ValueObjMgr.getInstance().modAmount(obj.getClass().getName(), amount);
		wmtlog.debug("类名：" + obj.getClass().getName() + action + "结束！");
	}

}
