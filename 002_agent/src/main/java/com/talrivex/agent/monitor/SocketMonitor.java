/*
 * Holds a pool of named socket wrappers, runs one heartbeat thread over it, and keeps counters of
 * current and total short and long connections. Callers get a usable wrapper with checkMonitor,
 * register one with applyMonitor and release one with giveupMonitor, which only marks the name.
 * Each round, the thread removes marked names, sends a heartbeat to every pooled wrapper and
 * disconnects those reporting DISCONNECT, then sleeps for heartTime. When the loop ends, all
 * wrappers are disconnected, the pool is emptied and the singleton reference is cleared, so the
 * next getInstn builds and starts a fresh monitor.
 */
package com.talrivex.agent.monitor;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.config.SocketConfig;
import com.talrivex.agent.socket.SocketInterfaceWrap;
import com.talrivex.agent.socket.support.DealResult;
import com.talrivex.agent.socket.support.SocketStates;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Socket连接对象生命监控线程
 */
public class SocketMonitor extends Thread {

	private Logger msklog = LogsMgr.MSK_LOG;
	
	// 监控池
    private Map<String, SocketInterfaceWrap> socketIfMap;
    // 取消的监控定义
	private Set<String> needToRemove;
	
	/**
	 * This is the lock for the two short-connection counters. The long counters have their own
	 * lock, so updating one kind never waits on the other.
	 */
	private byte[] tempSocklock;
	// 当前存活的‘短连接’对象个数
    private int curTempSockIfCnt = 0;
    // 历史创建的‘短连接’对象总数
    private int allTempSockIfCnt = 0;
    
    private byte[] longSocklock;
    // 当前存活的‘长连接’对象个数
    private int curLongSockIfCnt = 0;
    // 历史创建的‘长连接’对象总数
    private int allLongSockIfCnt = 0;

    // 链路监控心跳时间，单位为毫秒，默认1分钟
    private int heartTime = 60000;
    // 线程退出标志
    private volatile boolean isStop = true;
    
    private static volatile SocketMonitor instance = null;
	/**
	 * Creating the instance also starts its thread. Because run sets instance back to null on
	 * exit, a call after the thread ends creates a new monitor with an empty pool.
	 */
	public static SocketMonitor getInstn() {
		if(instance == null) {
			synchronized(SocketMonitor.class) {
				if(instance == null) {
					instance = new SocketMonitor("SocketMonitor");
					instance.start();
				}
			}
		}
		return instance;
	}
    
    private SocketMonitor(String threadName) {
        super(threadName);
        socketIfMap = new HashMap<String, SocketInterfaceWrap>();
        needToRemove = new HashSet<String>();
        heartTime = SocketConfig.getInstn().getHeartTime();
        tempSocklock = new byte[1];
        longSocklock = new byte[1];
        // Stays true until run begins, so isStop() reports stopped between construction and the
        // thread's start.
        isStop = true;
        
        msklog.info("Socket监控线程心跳初始化成功，心跳周期：" + (heartTime/1000) + "秒");
    }
    
    /**
     * 检查线程监控池，返回指定名称的接口包装类（校验该接口是否可监控）
     * @param monitorName
     * @return 可用的接口包装类，不存在或需要重新初始化时为null
     */
    public SocketInterfaceWrap checkMonitor(String monitorName) {
    	SocketInterfaceWrap socketIf;
    	synchronized(socketIfMap) {
    		socketIf = socketIfMap.get(monitorName);
    	}
    	// A wrapper that still needs initialising is treated as absent, so the caller builds a new
    	// one and registers it through applyMonitor.
    	if(socketIf == null || socketIf.isNeedInit()) {
    		socketIf = null;
    	}
    	return socketIf;
    }
    
    /**
     * 申请当前线程监控接口（不管是重初始化的接口还是新接口都需要保持监控状态）
     * @param monitorName
     */
    public void applyMonitor(String monitorName, SocketInterfaceWrap socketIf) {
    	SocketInterfaceWrap oldSocketIf;
    	synchronized(socketIfMap) {
    		oldSocketIf = socketIfMap.get(monitorName);
    	}
    	// The old wrapper is disconnected outside the pool lock, so a slow disconnect does not
    	// hold up heartbeats or lookups.
    	if(oldSocketIf != null) {
    		oldSocketIf.disConection();
    	}
        // 监控池加锁
        synchronized(socketIfMap) {
    		SocketInterfaceWrap replacedIf = socketIfMap.put(monitorName, socketIf);
    		addLongSockIfCnt();
    		
    		// 如果需要删除的监控中包含已添加的监控，以添加的为准，防止误清除
    		synchronized(needToRemove) {
    			// A name marked by giveupMonitor was already decremented, so clearing the mark
    			// keeps the new increment. Replacing a live, unmarked wrapper decrements once, so
    			// the current count stays the same while the total still rises by one.
    			if(!needToRemove.remove(monitorName) && replacedIf != null) {
    				delLongSockIfCnt();
    			}
    		}
    	}
    }
    
    /**
     * 放弃当前监控的接口
     * @param monitorName
     */
    public void giveupMonitor(String monitorName) {
    	// A name that is not pooled changes nothing. For a pooled name, the current long count
    	// drops now, but the wrapper stays in the pool until the thread's next round.
    	if(monitorName == null) {
    		return;
    	}
    	SocketInterfaceWrap socketIf;
    	synchronized(socketIfMap) {
    		socketIf = socketIfMap.get(monitorName);
    	}
    	if(socketIf != null) {
    		delLongSockIfCnt();
    		// 标记为待移除，由监控线程统一清除
    		synchronized(needToRemove) {
    			needToRemove.add(monitorName);
    		}
    	}
    }
    
    /**
     * 放弃所有的监控接口（socket监控线程退出时调用）
     */
    private void giveupAllMonitor() {
        synchronized(socketIfMap) {
        	Iterator<SocketInterfaceWrap> sockIts = socketIfMap.values().iterator();
        	while(sockIts.hasNext()) {
        		SocketInterfaceWrap socketIf = sockIts.next();
        		if(socketIf != null) {
        			socketIf.disConection();
        			delLongSockIfCnt();
        		}
        	}
			// Resetting the current count to 0 after the loop matches it to the empty pool,
			// whatever the earlier increments and decrements were.
			socketIfMap.clear();
			// 防止出现异常状况，需要重置当前长连接个数
			curLongSockIfCnt = 0;
    	}
    	synchronized(needToRemove) {
    		needToRemove.clear();
		}
    }
    
    /**
     * 线程监听方法
     */
    @Override
    public void run() {
    	msklog.info("socket监控线程启动.");
    	
    	String name = null;
    	SocketInterfaceWrap socketIf = null;
    	DealResult dealResult = null;
    	boolean result = false;
    	// This is set here, not in the constructor, so a setStop call made before the thread
    	// starts is overwritten.
    	isStop = false;
    	
    	try {
            while(!isStop) {
                synchronized(socketIfMap) {
                	// 清除已放弃的监控
                	synchronized(needToRemove) {
	                	Iterator<String> mnIts = needToRemove.iterator();
	                	while(mnIts.hasNext()) {
	                		socketIfMap.remove(mnIts.next());
	                	}
	                	needToRemove.clear();
                	}
                	
                	msklog.info("+++++++++++++++++++++++++++++++++++++++");
                	msklog.info("累计创建的Socket短连接数为:" + getAllTempSockIfCnt());
            		msklog.info("当前保持的Socket短连接数为:" + getCurTempSockIfCnt());
            		msklog.info("累计创建的Socket长连接数为:" + getAllLongSockIfCnt());
            		msklog.info("当前保持的Socket长连接数为:" + getCurLongSockIfCnt());
                    Iterator<String> keyIts = socketIfMap.keySet().iterator();
                	while(keyIts.hasNext()) {
                		// 重置心跳结果
                		result = false;
                		
                		name = keyIts.next();
	            		socketIf = socketIfMap.get(name);
	            		if(socketIf == null) {
	            			continue;
	            		}
	                	// 加锁避免误初始化
	                	synchronized(socketIf) {
	                		// 发送心跳
                            dealResult = socketIf.dealHeart();
                            // Only the DISCONNECT flag counts as a failure; any other result flag
                            // is treated as a healthy heartbeat.
                            if(SocketStates.DISCONNECT.ID.equals(dealResult.getRESULT_FLAG())) {
                            	result = false;
                            } else {
                            	result = true;
                            }
	    					
	    					if(result) {
	    						msklog.info("【" + name + "】 socket长连接心跳正常");
							} else {
	    						msklog.info("【" + name + "】 socket长连接心跳异常。已断开socket连接，等待重新初始化。");
	    						
	    						// 心跳异常时，不释放该对象在监控器中的位置
	    						// 断开连接，等待重初始化.
	    						socketIf.disConection();
	    					}
	                	}
                	}
                }
            	
            	// Checked after the round, so a stop requested during heartbeats skips the sleep.
            	if(isStop) {
            		break;
            	}
                
                msklog.info("socket监控线程休眠.");
                msklog.info("---------------------------------------");
            	// heartTime is read on every pass, so setHeartTime takes effect from the next
            	// sleep. An interrupt is only logged, and the loop carries on.
            	try {
            		// 外部给予的线程休眠时间
            		Thread.sleep(heartTime);
    			} catch (InterruptedException e) {
    				msklog.error("线程休眠异常", e);
    			}
            }
    	} catch(Exception e) {
    		// Any exception that escapes a round ends the thread, and the finally block then
    		// releases every wrapper.
    		msklog.error("socket监控线程发生异常.", e);
    	} finally {
    		// 释放线程持有的所有资源，包括socket连接对象
    		giveupAllMonitor();
    		msklog.info("socket监控线程退出.等待监控线程重启..");
    		isStop = true;
    		// Clearing the singleton lets getInstn start a replacement thread; anyone still
    		// holding the old reference sees isStop as true.
    		instance = null;
    	}
    }
    
	/**
	 * 获取当前 ‘短连接’ 个数
	 */
	public int getCurTempSockIfCnt() {
		synchronized(tempSocklock) {
			return curTempSockIfCnt;
		}
	}
	
	/**
	 * 获取创建 ‘短连接’ 总数
	 */
	public int getAllTempSockIfCnt() {
		synchronized(tempSocklock) {
			return allTempSockIfCnt;
		}
	}
    
    /**
     * 增加一次 ‘短连接’ 创建次数
     */
	public void addTempSockIfCnt() {
		synchronized(tempSocklock) {
			curTempSockIfCnt++;
			allTempSockIfCnt++;
		}
	}
	
	/**
	 * 减少一次 ‘短连接’ 保持次数
	 */
	public void delTempSockIfCnt() {
		synchronized(tempSocklock) {
			curTempSockIfCnt--;
		}
	}
	
	/**
	 * 获取当前 ‘长连接’ 个数
	 */
	public int getCurLongSockIfCnt() {
		synchronized(longSocklock) {
			return curLongSockIfCnt;
		}
	}
	
	/**
	 * 获取创建 ‘长连接’ 总数
	 */
	public int getAllLongSockIfCnt() {
		synchronized(longSocklock) {
			return allLongSockIfCnt;
		}
	}
    
    /**
     * 增加一次 ‘长连接’ 创建次数
     */
	public void addLongSockIfCnt() {
		// applyMonitor calls this for every registration, so the total counts registrations,
		// including replacements under the same name.
		synchronized(longSocklock) {
			curLongSockIfCnt++;
			allLongSockIfCnt++;
		}
	}
	
	/**
	 * 减少一次 ‘长连接’ 保持次数
	 */
	public void delLongSockIfCnt() {
		synchronized(longSocklock) {
			curLongSockIfCnt--;
		}
	}
	
	public boolean isStop() {
		return isStop;
	}
	public void setStop() {
		isStop = true;
	}
	
	/**
     * 返回心跳周期
     */
    public int getHeartTime() {
		return heartTime;
	}
    /**
     * 供外部设置链路监控的心跳时间
     * @param heartTime
     */
    public void setHeartTime(int heartTime) {
		this.heartTime = heartTime;
	}
}
