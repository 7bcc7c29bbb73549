/*
 * Keeps a class-wide registry of Adapters by name, with one map for ALARM adapters and one for
 * OPERATE, and every static accessor synchronized on the class. Lookup methods return fresh lists
 * or arrays, so callers can iterate after the lock is released. An instance runs as a thread:
 * after a 5-second delay it checks each ALARM adapter every 10 seconds and hands the silence alarm
 * or its clear to the listener. It flips the ProcessAlarm flags so the two alternate. The instance
 * update-time methods forward traffic notices to every ALARM adapter, and each adapter decides
 * whether the notice applies.
 */
package com.talrivex.agent.monitor;

import com.talrivex.agent.alarm.collect.NotifyEventListener;
import com.talrivex.common.InmsEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AdapterManager extends Thread {
	public AdapterManager() {
	}
	
	public AdapterManager(NotifyEventListener listener) {
		this.listener=listener;
	}
	/**
	 * Types other than ALARM and OPERATE are dropped; a second adapter with the same name replaces
	 * the first.
	 */
	public static synchronized void addAdapter(Adapter adapter) {
		if (adapter.getAdapterType() == AdapterType.ALARM) {
			almAdapterMap.put(adapter.getAdapterName(), adapter);
		} else if (adapter.getAdapterType() == AdapterType.OPERATE) {
			operAdapterMap.put(adapter.getAdapterName(), adapter);
		}
	}

	public static synchronized void delelteAdapter(String adapterName,
			int adapterType) {
		if (adapterType == AdapterType.ALARM) {
			almAdapterMap.remove(adapterName);
		} else if (adapterType == AdapterType.OPERATE) {
			operAdapterMap.remove(adapterName);
		}
	}

	public static synchronized Adapter getAdapter(String adapterName,
			int adapterType) {
		if (adapterType == AdapterType.ALARM) {
			return (Adapter) almAdapterMap.get(adapterName);
		} else if (adapterType == AdapterType.OPERATE) {
			return (Adapter) operAdapterMap.get(adapterName);
		}
		return null;
	}

	/**
	 * Returns the first match in HashMap order, which is unspecified. When several adapters list
	 * the same devType, any one of them may come back; it returns null if none matches or for any
	 * other type.
	 */
	public static synchronized Adapter getAdapter(int devType, int adapterType) {
		if (adapterType == AdapterType.ALARM) {
			Iterator it = almAdapterMap.values().iterator();
			while (it.hasNext()) {
				Adapter adapter = (Adapter) it.next();
				if (adapter.isDevTypeInAdapter(devType + "")) {
					return adapter;
				}
			}
		} else if (adapterType == AdapterType.OPERATE) {
			Iterator it = operAdapterMap.values().iterator();
			while (it.hasNext()) {
				Adapter adapter = (Adapter) it.next();
				if (adapter.isDevTypeInAdapter(devType + "")) {
					return adapter;
				}
			}
		}
		return null;
	}

	public static synchronized Adapter getAlarmAdapter(String adapterName) {
		return getAdapter(adapterName, AdapterType.ALARM);
	}

	/**
	 * The array is sized from the map under the same lock, so it holds exactly the adapters
	 * present at the call.
	 */
	public static synchronized Adapter[] getAllAlarmAdapter() {
		Adapter[] adapters = new Adapter[almAdapterMap.values().size()];

		Iterator it = almAdapterMap.values().iterator();
		int i = 0;
		while (it.hasNext()) {
			adapters[i++] = (Adapter) it.next();
		}
		return adapters;
	}

	public static synchronized List getAllAdapter(int devType, int adapterType) {
		List adapterList = new LinkedList();
		if (adapterType == AdapterType.ALARM) {
			Iterator it = almAdapterMap.values().iterator();
			while (it.hasNext()) {
				Adapter adapter = (Adapter) it.next();
				if (adapter.isDevTypeInAdapter(devType + "")) {
					adapterList.add(adapter);
				}
			}
		} else if (adapterType == AdapterType.OPERATE) {
			Iterator it = operAdapterMap.values().iterator();
			while (it.hasNext()) {
				Adapter adapter = (Adapter) it.next();
				if (adapter.isDevTypeInAdapter(devType + "")) {
					adapterList.add(adapter);
				}
			}
		}
		return adapterList;
	}

	/**
	 * Any other type gives an empty list, not null.
	 */
	public static synchronized List getAllAdapter(int adapterType) {
		List adapterList = new LinkedList();
		if (adapterType == AdapterType.ALARM) {
			Iterator it = almAdapterMap.values().iterator();
			while (it.hasNext()) {
				Adapter adapter = (Adapter) it.next();
				adapterList.add(adapter);
			}
		} else if (adapterType == AdapterType.OPERATE) {
			Iterator it = operAdapterMap.values().iterator();
			while (it.hasNext()) {
				Adapter adapter = (Adapter) it.next();
				adapterList.add(adapter);
			}
		}
		return adapterList;
	}

	public void modifyAdapterUpdateTime(String nmsName, int devType) {

		// Every ALARM adapter gets the notice; Adapter.modifyAdapterUpdateTime decides by devType
		// or name whether it counts.
		Iterator it = getAllAdapter(AdapterType.ALARM).iterator();
		while (it.hasNext()) {
			Adapter adapter = (Adapter) it.next();
			adapter.modifyAdapterUpdateTime(nmsName, devType);

		}

	}

	public void modifyAdapterUpdateTime(String adapterName, int devType,
			String nmsName) {
		Iterator it = getAllAdapter(AdapterType.ALARM).iterator();
		while (it.hasNext()) {
			Adapter adapter = (Adapter) it.next();
			adapter.modifyAdapterUpdateTime(adapterName, devType, nmsName);
		}
	}

	/**
	 * true marks a clear as pending and holds back the new alarm, and false does the reverse;
	 * returns true if at least one adapter had the name.
	 */
	public boolean setAdapterIsNeedSendClearAlarm(String adapterName,
			boolean flag) {
		Iterator it = getAllAdapter(AdapterType.ALARM).iterator();
		boolean rs = false;
		while (it.hasNext()) {
			Adapter adapter = (Adapter) it.next();
			if (adapter.getAdapterName().equals(adapterName)) {
				adapter.getProcessAlarm().setIsNeedSendClearAlarm(flag);
				adapter.getProcessAlarm().setIsNeedSendNewAlarm(!flag);
				rs = true;
			}
		}
		return rs;
	}

	public void run() {
		try {
			try {
				sleep(5 * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			while (true) {
				try {
					Iterator it = getAllAdapter(AdapterType.ALARM).iterator();
					while (it.hasNext()) {
						Adapter adapter = (Adapter) it.next();
						// The exception check comes first. After sending, modifyAdapterUpdateTime
						// pushes expLastUpdateTime forward, so the same alarm repeats no sooner
						// than threshold minutes later.
						if (adapter.isNeedSendAdapterCollectExceptionAlarm()) {
							InmsEvent inmsEvent = new InmsEvent(adapter
									.getProcessAlarm().getInmsNewAlarm()
									.toElement());
							listener.onEvent(inmsEvent);
							adapter.modifyAdapterUpdateTime();
							adapter.getProcessAlarm().setIsNeedSendClearAlarm(
									true);
							adapter.getProcessAlarm().setIsNeedSendNewAlarm(
									false);
							System.out
									.println((new Date())
											+ "********AAAAAAA*********send CollectExceptionAlarm");

						} else if (adapter
								.isNeedSendAdapterCollectExceptionClearAlarm()
								&& adapter.getProcessAlarm()
										.isNeedSendClearAlarm()) {
							// Sent only when traffic is again within threshold and a clear is
							// pending. Both flags start true, so an adapter whose stamps are fresh
							// sends one clear on the first pass.
							InmsEvent inmsEvent = new InmsEvent(adapter
									.getProcessAlarm().getInmsClearAlarm()
									.toElement());
							listener.onEvent(inmsEvent);
							adapter.getProcessAlarm().setIsNeedSendClearAlarm(
									false);
							adapter.getProcessAlarm().setIsNeedSendNewAlarm(
									true);
							System.out
									.println((new Date())
											+ "********CCCCCC*********send CollectExceptionClear");

						}
					}

					sleep(10 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						sleep(10 * 1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			System.err.println("AdapterManager Exception:" + ex);
		} catch (Throwable th) {
			System.err.println("AdapterManager Throwable:" + th);
		}
	}

	/**
	 * Static, so these maps are shared by every AdapterManager instance and reached only through
	 * the synchronized static methods.
	 */
	private static HashMap almAdapterMap = new HashMap();
	private static HashMap operAdapterMap = new HashMap();

	/**
	 * Set only by the listener constructor; run sends every alarm event through it.
	 */
	private NotifyEventListener listener=null;

}
