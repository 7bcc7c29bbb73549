/*
 * Keeps an in-memory map of delay alarms keyed by autoId and carries it across restarts in text
 * files under ./file/, with at most 50000 lines per file. The first access builds the singleton.
 * It loads every matching file into the map and, when the configured period is positive, starts
 * this thread, which rewrites the files once per period; a shutdown hook does a final rewrite.
 * Each line holds autoId, remaining delay and write time, separated by commas. Before each
 * rewrite, unmatched records that are too old or below minAutoId are dropped. The map is the lock
 * shared by the writer, the hook and the public accessors.
 */
package com.talrivex.agent.monitor;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.adapter.database.util.FileUtils;
import com.talrivex.adapter.database.util.StandUtils;
import com.talrivex.agent.alarm.bean.DelayAlarm;
import com.talrivex.agent.config.AgentConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class DelayMonitor extends Thread {

	private static Logger mdalog = LogsMgr.MDA_LOG;
	
	// 延时报警记录文件默认目录
	public static final String RECORD_DIR_PATH = "./file/";
	// 延时报警记录文件名前缀
	public static final String RECORD_FILE_PREFIX = "delayAlarm_";
	// 延时报警记录文件名后缀
	public static final String RECORD_FILE_SUFFIX = ".txt";
	// 延时报警记录文件名正则表达式
	public static final String RECORD_FILE_REGEX = "^" + RECORD_FILE_PREFIX + "\\d+" + RECORD_FILE_SUFFIX + "$";
	
	// 延时报警记录文件单文件最大行数
	public static final int MAX_LINE_NUM = 50000;
	// 每个记录文件预估字符量，用作StringBuilder的初始容量
	public static final int ESTIMATED_CHARSET = 1000000;
	
	// 缓存所有监控的延时告警
	private Map<Long, DelayAlarm> delayRecords;
	
	// 更新外存记录的周期
	private long deferRecordPeriod = AgentConfig.getInstn().getDeferRecordPeriod();
	
	/**
	 * 未被匹配的缓存记录，其写入时间距今达到该时长后会被定期清除
	 */
	private long delDeferRecordDaysAgo = AgentConfig.getInstn().getDelDeferRecordDaysAgo();
	// 已被删除的告警中最小自动编号
	private long minAutoId = -1;
	
	// 是否停止
	private volatile boolean isStop = true;
	
	// 单例
	private static volatile DelayMonitor instance = null;
	private DelayMonitor() {
	}
	/**
	 * Double-checked lazy creation: loading the records and registering the hook happen once,
	 * inside the class lock, so a second caller never reloads the files or adds a second hook.
	 */
	public static DelayMonitor getInstn() {
		if(instance == null) {
			synchronized(DelayMonitor.class) {
				if(instance == null) {
					instance = new DelayMonitor();
					// 加载外存中尚未删除的延时记录
					instance.loadDelayRecords();
					// The hook takes the same map lock as the periodic writer, so the final
					// rewrite cannot overlap a scheduled one, and the map is cleared only after
					// its contents are written.
					Runtime.getRuntime().addShutdownHook(new Thread(){
						@Override
						public void run() {
							synchronized(instance.delayRecords) {
								// JVM关闭前先将最新的数据刷入外存
								instance.writeDelayRecords();
								// 清除内存资源
								instance.clearDelayRecords();
							}
							mdalog.info("[延时告警生命监控线程]停止前刷新外存记录完成.");
						}
					});
				}
			}
		}
		return instance;
	}
	
	/**
	 * 获取外存目录中命名符合规则的记录文件路径
	 */
	private List<String> getRecordFilePaths() {
		// Returns an empty list when the directory is absent. The order follows what File.list
		// returns, and that order decides which file a rewrite fills first and which files it
		// deletes.
		List<String> recordFilePaths = new ArrayList<String>(16);
		
		File dir = new File(RECORD_DIR_PATH);
		if(dir != null) {
			if(dir.exists() && dir.isDirectory()) {
				// 寻找当前目录下命名符合规则的记录文件
				String[] files = dir.list();
				int cnt = 0;
				for(int i = 0; i < files.length; i++) {
					String fileName = files[i];
					// Only names of the form delayAlarm_, then digits, then .txt are taken; any
					// other file in the directory is left alone.
					if(fileName.matches(RECORD_FILE_REGEX)) {
						recordFilePaths.add(cnt++, RECORD_DIR_PATH + fileName);
					}
				}
			}
		}
		
		return recordFilePaths;
	}
	
	/**
	 * 加载外存中的记录文件，读取后放入缓存，再通过定时线程写入外存
	 */
	private void loadDelayRecords() {
		List<String> recordFilePaths = getRecordFilePaths();
		// The capacity estimate assumes every file is full: two files give 100000 entries, and
		// with no files it falls back to 512 before StandUtils.getStandardMapSize sizes the map.
		int recordTotal = MAX_LINE_NUM*recordFilePaths.size();
		recordTotal = (recordTotal==0)? 512 : recordTotal;
		// 适当扩容，减少在扩容缓存数据的过程中由迁移而损耗的性能
		delayRecords = new HashMap<Long, DelayAlarm>(StandUtils.getStandardMapSize(recordTotal));
		
		for(String recordFilePath : recordFilePaths) {
			List<String> records = null;
			try {
				// A file that cannot be read is skipped whole, so its alarms start with no stored
				// remaining delay.
				File recordFile = FileUtils.createFile(recordFilePath);
				// 加载记录
				records = FileUtils.readLines(recordFile);
				mdalog.info("加载延时告警的外存记录文件[" + recordFilePath + "]成功.");
			} catch(Throwable e) {
				mdalog.error("加载延时告警的外存记录文件[" + recordFilePath + "]失败,这部分延时告警的延时时长会被重置.", e);
			}
			if(records == null) {
				continue;
			}
			// 通过记录信息重新生成延时告警对象
			for(String record : records) {
				try {
					// Each line is expected as autoId,remainingDelay,writeTime. A short line or a
					// non-numeric id throws, and only that line is skipped; a repeated autoId
					// overwrites the earlier entry.
					String[] tmp = record.split(",");
					Long autoId = Long.parseLong(tmp[0]);
					// setRead(true) marks the entry as loaded from disk. writeDelayRecords then
					// keeps its old write time unless it gets matched, which lets it age out.
					delayRecords.put(autoId, 
							new DelayAlarm()
							.setRead(true)
							.setAutoId(autoId)
							.setRestDelayTime(tmp[1])
							.setWriteTime(tmp[2]));
				} catch(Throwable e) {
					mdalog.error("加载延时告警的记录文件[" + record + "]失败,该告警的延时时长会被重置.", e);
				}
			}
		}
		// The writer thread starts only for a positive period. With zero or less, the records are
		// written only by the shutdown hook, and the accessors do not lock.
		if(isStop && deferRecordPeriod > 0) {
			isStop = false;
			instance.start();
		}
	}
	
	/**
	 * 将缓存中的延时告警记录刷入外存记录文件
	 */
	private void writeDelayRecords() {
		// 清除多余/无意义的延时告警信息
		clearExcessRecords();
		
		List<String> recordFilePaths = getRecordFilePaths();
		int recordFileNum = recordFilePaths.size();
		
		// 目标文件所需数量 
		int cacheRecords = delayRecords.size();
		// Ceiling division: 120000 records need 2 + 1 = 3 files, 100000 need exactly 2, and an
		// empty map needs 0, so every existing file is deleted.
		int needFileNum = cacheRecords/MAX_LINE_NUM + ((cacheRecords%MAX_LINE_NUM==0)? 0 : 1);
		
		// 创建或删除必要文件
		if(recordFileNum < needFileNum) {
			// 需要新增一个或多个记录文件
			int n = 0;
			// Each new file takes the first counter-built name not already in the list, so a new
			// name never overwrites an existing numbered file.
			for(int i = recordFileNum + 1; i <= needFileNum; i++) {
				String newPath;
				do {
					newPath = RECORD_DIR_PATH + RECORD_FILE_PREFIX + StandUtils.getStrNum(++n, 5) + RECORD_FILE_SUFFIX;
				} while(recordFilePaths.contains(newPath));
				recordFilePaths.add(newPath);
			}
		} else if(recordFileNum > needFileNum) {
			// 删除多余的外存文件
			for(int i = recordFileNum - 1; i >= needFileNum; i--) {
				// 获取并从列表中移除指定索引的文件路径
				String filePath = recordFilePaths.remove(i);
				// Surplus paths are taken from the end of the list, so the files kept are the ones
				// listed first.
				File file = new File(filePath);
				if(file != null && file.exists()) {
					file.delete();
				}
			}
		}
		
		// 只获取1次系统时间
		long curTime = System.currentTimeMillis();
		// 写入不同文件的记录信息
		StringBuilder sb = new StringBuilder(ESTIMATED_CHARSET);
		int recordCnt = 0;
		
		// 遍历缓存并写入字符串
		Iterator<DelayAlarm> daIts = delayRecords.values().iterator();
		while(daIts.hasNext()) {
			DelayAlarm da = daIts.next();
			
			// 1.更新记录的剩余延时时长和记录写入时间.
			da.reflashDelayTime(curTime);
			// Entries created in this run, or already matched, get the current time. Unmatched
			// entries loaded from disk keep their old write time, which clearExcessRecords ages
			// against.
			if(!da.isRead() || da.isBeMatched()) {
				// 未被读取过,或被匹配过,写入时间为刷新时间(系统时间)
				da.setWriteTime(curTime);
			}
			
			// 2.将当前记录写入StringBuilder.
			sb.append(da.getAutoId()).append(',');
			sb.append(da.getRestDelayTime()).append(',');
			sb.append(da.getWriteTime()).append("\r\n");
			
			recordCnt++;
			
			// 3.将StringBuilder内一个文件的行数记录整个写入外存
			if(recordCnt >= MAX_LINE_NUM) {
				// The list now holds exactly needFileNum paths, so taking the head each time a
				// chunk fills gives each chunk its own file. A failed write still empties the
				// buffer, so those lines are absent on disk until the next rewrite.
				String recordFilePath = recordFilePaths.remove(0);
				try {
					File file = FileUtils.createFile(recordFilePath);
					FileUtils.fileCover(file, sb.toString(), false);
					mdalog.info("覆写延时告警的外存记录文件[" + recordFilePath + "]成功.");
				} catch(Throwable e) {
					mdalog.error("覆写延时告警的外存记录文件[" + recordFilePath + "]失败,重启后这部分延时告警的延时时长可能会被重置.", e);
				} finally {
					// 清空StringBuilder缓存的记录
					recordCnt = 0;
					sb.setLength(0);
				}
			}
		}
		
		// 将StringBuilder内待写入文件的行数记录写入外存
		if(recordCnt > 0) {
			// Writes the last partial chunk, for example the 20000 lines left after two full files
			// out of 120000 records.
			String recordFilePath = recordFilePaths.remove(0);
			try {
				File file = FileUtils.createFile(recordFilePath);
				FileUtils.fileCover(file, sb.toString(), false);
				mdalog.info("覆写延时告警的外存记录文件[" + recordFilePath + "]成功.");
			} catch(Throwable e) {
				mdalog.error("覆写延时告警的外存记录文件[" + recordFilePath + "]失败,重启后这部分延时告警的延时时长可能会被重置.", e);
			} finally {
				// 清空StringBuilder缓存的记录
				recordCnt = 0;
				sb.setLength(0);
			}
		}
		
	}

	/**
	 * 清除剩余延时时长不会变化且对应告警不可能再出现的数据记录
	 */
	private void clearExcessRecords() {
		// This is the same millisecond clock writeDelayRecords stores as the write time, so
		// delDeferRecordDaysAgo is compared in milliseconds.
		long curTime = System.currentTimeMillis();
		Iterator<Long> idIts = delayRecords.keySet().iterator();
		while(idIts.hasNext()) {
			Long autoId = idIts.next();
			DelayAlarm da = delayRecords.get(autoId);
			if(da == null) {
				continue;
			}
			// i.已经被匹配过的 不删除
			if(da.isBeMatched()) {
				continue;
			}
			// ii.自动编号比已删除过的延迟告警最小的自动编号小，记录可删除
			if(autoId < minAutoId) {
				idIts.remove();
			}
			// iii.写入时间距今超过设定时长的记录删除
			else if(curTime - da.getWriteTime() >= delDeferRecordDaysAgo) {
				idIts.remove();
			}
		}
	}
	
	@Override
	public void run() {
		mdalog.info("[延时告警生命监控线程]启动. 外存记录更新周期:" + deferRecordPeriod/60000 + "min");
		// setStop takes effect only after the current sleep ends. An interrupt is logged, and the
		// loop goes straight on to the stop check and the write.
		while(!isStop) {
			mdalog.info("[延时告警生命监控线程]正常运行...");
			try {
				Thread.sleep(deferRecordPeriod);
			} catch (InterruptedException e) {
				mdalog.error("[延时告警生命监控线程]休眠异常", e);
			}
			if(isStop) {
				break;
			}
			// 定时执行缓存刷新操作（更新告警记录）
			synchronized(delayRecords) {
				writeDelayRecords();
			}
		}
		mdalog.info("[延时告警生命监控线程]停止.");
	}

	/**
	 * 增加一条延时告警记录
	 * @param delayAlarm 待添加的延时告警
	 */
	public void addDelayRecord(DelayAlarm delayAlarm) {
		// Locking depends on the period because a writer thread exists only when it is positive;
		// otherwise the map is used without locking.
		if(deferRecordPeriod > 0) {
			// 与定时写入线程同步
			synchronized(delayRecords) {
				delayRecords.put(delayAlarm.getAutoId(), delayAlarm);
			}
		} else {
			delayRecords.put(delayAlarm.getAutoId(), delayAlarm);
		}
	}
	
	/**
	 * 查找一条延时告警记录
	 */
	public DelayAlarm getDelayRecord(Long autoId) {
		if(deferRecordPeriod > 0) {
			synchronized(delayRecords) {
				return delayRecords.get(autoId);
			}
		}
		return delayRecords.get(autoId);
	}
	
	/**
	 * 删除一条延时告警记录
	 */
	public DelayAlarm removeDelayRecord(Long autoId) {
		if(deferRecordPeriod > 0) {
			synchronized(delayRecords) {
				return delayRecords.remove(autoId);
			}
		}
		return delayRecords.remove(autoId);
	}
	
	/**
	 * 延时告警记录计数
	 */
	public int getRecordSize() {
		if(deferRecordPeriod > 0) {
			synchronized(delayRecords) {
				return delayRecords.size();
			}
		}
		return delayRecords.size();
	}
	
	/**
	 * 清除延时告警资源
	 */
	private void clearDelayRecords() {
		delayRecords.clear();
	}
	
	/** 
	 * 获取已被删除的告警中最小自动编号
	 * @return the minAutoId
	 */
	public long getMinAutoId() {
		return minAutoId;
	}

	/**
	 * 设置已被删除的告警中最小自动编号
	 * @param autoId the minAutoId to set
	 */
	public void setMinAutoId(long autoId) {
		// Only the first positive value is kept; later calls are ignored once it is set, and zero
		// or negative values are always ignored.
		if(autoId > 0 && this.minAutoId < 0) {
			this.minAutoId = autoId;
		}
	}
	
	/**
	 * 检测"延时监控"生命监控线程是否停止
	 */
	public boolean isStop() {
		return isStop;
	}
	
	/**
	 * 设置为"关闭"模式(停止)
	 */
	public void setStop() {
		// Only ends the loop in run; it neither writes records nor interrupts the sleep.
		this.isStop = true;
	}

}
