/*
 * Holds the agent's settings, read once from the /Agent section of the shared XML configuration
 * and then served through getters. The first getInstn call creates the single instance, runs
 * readAgentConfig on it, and only then publishes it, so callers never see half-loaded values.
 * readAgentConfig replaces a field's built-in default only when its key is present and passes a
 * format check, and it converts time settings from seconds, minutes or days into milliseconds as
 * it reads them. Apart from the pause flag, which has a setter, no value changes after loading.
 */
package com.talrivex.agent.config;

import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.utility.xml.XMLProperties;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class AgentConfig
{
    /**
     * Field initialisers are the effective fallbacks: readAgentConfig runs once on a fresh object,
     * so a missing or rejected key leaves exactly these values.
     */
    private String agentname = "AgentBS";
    private String nmsnames = "";
    private String defaulAdapter = null;
	private String domainid = "";
	private String domainidset = "";
	private String devtypes = "3201";
	private int isSyncLocalAlarmToCache = 0;
	/**
	 * Held in milliseconds while the key is in seconds, so this default equals a configured 3600.
	 */
	private int syncLocalAlarmToCacheInterval = 3600000;
	private int syncAlarmLimit = 3;
	private long delDeferClearAlarmDelayTime = 300000;
	/**
	 * Stays -1 unless /Agent/deferRecordPeriod is set; a configured value is taken as minutes.
	 */
	private long deferRecordPeriod = -1;
	/**
	 * Seven days in milliseconds, the same result as configuring 7 (7 * 24 * 3600000).
	 */
	private long delDeferRecordDaysAgo = 604800000;
	private long dealDelayAlarmPeriod = 10000l;
	/**
	 * Milliseconds from a minutes setting; the default matches a configured 20 (20 * 60000).
	 */
	private long maxOTATime = 1200000;
	private int maxOTAThreshold = 50;
	private boolean isInitFromSocket = false;
	private boolean getAlarmIdFromSocket = false;
	/**
	 * Kept as the digit string itself; it is checked against numRegex but never parsed here.
	 */
	private String getAlarmIdNum = "50000";
    private boolean isPauseCollect = false;
    private int spCutByteLimit = 255;
    private String spCharset = "GBK";
    private boolean isAutoDistingDomain = false;
    private boolean isUseDistinctSocket = false;
    private boolean isIncludeDomainid2Md5=false;
    private boolean isIncludeEms2Md5=false;
    private boolean isIncludeAddInfo2Md5=true;
    private long syncDomainPeriod = 3600000; //域联系单发送周期，默认3600秒
    private String appType = "2";
    private boolean isSyncCommRule = true;
    private int manClearPcPeriod = 60000; // 手工清除清单生成周期
    private boolean isSendRuleSttcToSocket = false;
    private boolean updateAlarmNeName = false; // 默认false
    /**
     * Milliseconds from a seconds setting; the default equals a configured 60.
     */
    private int reflashNeMapPeriod = 60000;
    @Deprecated
    private boolean initConnectNameServ = false;
    private boolean getAlarmIdAtStart = true;
    private boolean resendClearAlarm = false;
    private long reSendClearAlarmDelayTime = 600000;
    private boolean isCompressRepeatAlarm = true;
    /**
     * Milliseconds from a minutes setting; the default equals a configured 10.
     */
    private long compressRepearAlarmPeriod = 600000;
    private boolean filter = false;
    /**
     * Stored exactly as configured, with no unit conversion, unlike most time values in this
     * class.
     */
    private int settime = 600;
	private int maxEmsAlarmNum = 2000;
	private int maxDealAlarmNum = 15000;
	@Deprecated
	private int maxInmsAlarmNum = 1000;
	private int maxUserAlarmNum = 1000;
	private String selectPcCondition = "";
	private boolean isFilterManCleanAlarm = false;
	private String manClearTable = "TPC2";
	private boolean killMyselfByNoAlarm = false;

    /**
     * volatile is what makes the double-checked locking in getInstn work: a thread that reads a
     * non-null value without the lock also sees every field set during loading.
     */
    private static volatile AgentConfig instance = null;

    private AgentConfig()
    {

    }

    /**
     * The unlocked check skips synchronisation once the instance exists, and the inner check keeps
     * two racing threads from both loading. The config is read into a local object and assigned
     * last, so instance is never non-null while still being filled.
     */
    public static AgentConfig getInstn()
    {
        if (instance == null)
        {
            synchronized (AgentConfig.class)
            {
                if (instance == null)
                {
                    AgentConfig conf = new AgentConfig();
                    conf.readAgentConfig();
                    instance = conf;
                }
            }
        }
        return instance;
    }

    /**
     * Text keys replace the default when non-empty. Numeric keys must match numRegex, which allows
     * a leading minus, so negatives are accepted unless a guard below resets them. Flag keys only
     * move away from their default, on a case-insensitive "true" or "false"; any other text keeps
     * the default.
     */
    private void readAgentConfig()
    {
        String tmp = "";
        String numRegex = "^-?[0-9]+$"; // 数字类型
        XMLProperties xmlp = ConfigXml.getInstn().getXmlp();
        isPauseCollect = false;// 不做配置，默认每次启动agent都是正常采集

        tmp = xmlp.getProperty("/Agent/agentname");
        if (tmp != null && !"".equals(tmp))
        {
            agentname = tmp;
        }
        tmp = xmlp.getProperty("/Agent/nmsnames");
        if (tmp != null && !"".equals(tmp))
        {
        	nmsnames = tmp;
        }
        tmp = xmlp.getProperty("/Agent/defaulAdapter");
        if (tmp != null && !"".equals(tmp))
        {
        	defaulAdapter = tmp;
        }
        tmp = xmlp.getProperty("/Agent/domainid");
        if (tmp != null && !"".equals(tmp))
        {
            domainid = tmp;
        }
        // Checked after the read, so the warning appears whether the key is missing or empty;
        // loading continues with the empty value.
        if (domainid == null || "".equals(domainid))
        {
            System.err.println("默认数据域 domainid 配置为空，告警可能无法入后台库，请检查配置文件。");
        }
        tmp = xmlp.getProperty("/Agent/domainidset");
        if (tmp != null && !"".equals(tmp))
        {
        	domainidset = tmp;
        }
        tmp = xmlp.getProperty("/Agent/devtypes");
        if (tmp != null && !"".equals(tmp))
        {
        	devtypes = tmp;
        }
        tmp = xmlp.getProperty("/Agent/initFromSocket");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
        	isInitFromSocket = true;
        }
        tmp = xmlp.getProperty("/Agent/getAlarmIdFromSocket");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
            getAlarmIdFromSocket = true;
        }
        tmp = xmlp.getProperty("/Agent/getAlarmIdNum");
        if (tmp != null && tmp.matches(numRegex))
        {
            getAlarmIdNum = tmp;
        }
		
		// Kept as the parsed integer rather than a boolean, so any digits, including negatives,
		// are stored as given.
		tmp = xmlp.getProperty("/Agent/isSyncLocalAlarmToCache");
        if(tmp != null && tmp.matches(numRegex))
        {
        	isSyncLocalAlarmToCache = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/Agent/syncLocalAlarmToCacheInterval");
        if(tmp != null && tmp.matches(numRegex))
        {
        	// Seconds to milliseconds: 3600 becomes 3600000.
        	syncLocalAlarmToCacheInterval = Integer.parseInt(tmp) * 1000;
        }
		tmp = xmlp.getProperty("/Agent/syncAlarmLimit");
        if(tmp != null && tmp.matches(numRegex))
        {
        	syncAlarmLimit = Integer.parseInt(tmp);
        }
		tmp = xmlp.getProperty("/Agent/delDeferClearAlarmDelayTime");
        if(tmp != null && tmp.matches(numRegex))
        {
        	// Seconds to milliseconds: 300 gives the default 300000.
        	delDeferClearAlarmDelayTime = Long.parseLong(tmp) * 1000l;
        }
		
		tmp = xmlp.getProperty("/Agent/deferRecordPeriod");
        if(tmp != null && tmp.matches(numRegex))
        {
        	// Minutes to milliseconds: 5 becomes 300000.
        	deferRecordPeriod = Long.parseLong(tmp) * 60000l;
        }
		
		tmp = xmlp.getProperty("/Agent/delDeferRecordDaysAgo");
        if(tmp != null && tmp.matches(numRegex))
        {
        	// Days to milliseconds: 7 becomes 7 * 24 * 3600000 = 604800000.
        	delDeferRecordDaysAgo = Long.parseLong(tmp) * 24l * 3600000l;
        }
		
        tmp = xmlp.getProperty("/Agent/dealDelayAlarmPeriod");
        if(tmp != null && tmp.matches(numRegex))
        {
        	// Seconds to milliseconds: 10 gives the default 10000.
        	dealDelayAlarmPeriod = Long.parseLong(tmp) * 1000l;
        }
        tmp = xmlp.getProperty("/Agent/maxOTATime");
        if(tmp != null && tmp.matches(numRegex))
        {
        	// Minutes to milliseconds: 20 becomes 1200000.
        	maxOTATime = Long.parseLong(tmp) * 60000l;
        }
        tmp = xmlp.getProperty("/Agent/maxOTAThreshold");
        if(tmp != null && tmp.matches(numRegex))
        {
        	maxOTAThreshold = Integer.parseInt(tmp);
        }
        /**
         * 告警原始清单过长信息截取的统一限制
         * 配置为负值时使用默认值255
         */
        tmp = xmlp.getProperty("/Agent/spCutByteLimit");
        if (tmp != null && tmp.matches(numRegex))
        {
        	spCutByteLimit = Integer.parseInt(tmp);
        	// Zero passes this guard and is kept; only values below zero return to 255.
        	if(spCutByteLimit < 0)
        	{
        		System.err.println("<spCutByteLimit>配置值异常，使用默认值255");
        		spCutByteLimit = 255;
        	}
        }
        /**
         * 告警原始清单过长信息截取字符的编码
         * 默认为GBK
         */
        tmp = xmlp.getProperty("/Agent/spCharset");
        if (tmp != null && !"".equals(tmp))
		{
        	try {
				"testCharset".getBytes(tmp);
				spCharset = tmp;
			} catch (UnsupportedEncodingException e) {
				System.err.println("不支持<spCharset>配置的编码[" + tmp + "]，使用默认编码[GBK]");
				spCharset = "GBK";
			}
		}
        /**
         *  择一使用：自动区分数据域 或 数据域加入MD5
         */
        tmp = xmlp.getProperty("/Agent/isAutoDistingDomain");
        // Must be read before isIncludeDomainid2Md5: that later check requires this flag to be
        // off, so the two settings are never both true, and auto distinction wins when both are
        // configured true.
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
        	isAutoDistingDomain = true;
        	isIncludeDomainid2Md5 = false;
        }
        tmp = xmlp.getProperty("/Agent/isUseDistinctSocket");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
        	isUseDistinctSocket = true;
        }
        tmp = xmlp.getProperty("/Agent/isIncludeDomainid2Md5");
        if (tmp != null && "true".equalsIgnoreCase(tmp) && !isAutoDistingDomain)
        {
        	isIncludeDomainid2Md5 = true;
        }
        tmp = xmlp.getProperty("/Agent/isIncludeEms2Md5");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
        	isIncludeEms2Md5 = true;
        }
        tmp = xmlp.getProperty("/Agent/isIncludeAddInfo2Md5");
        if (tmp != null && "false".equalsIgnoreCase(tmp))
        {
        	isIncludeAddInfo2Md5 = false;
        }
        tmp = xmlp.getProperty("/Agent/syncDomainPeriod");
        if (tmp != null && tmp.matches(numRegex))
        {
        	syncDomainPeriod = Long.parseLong(tmp);
        	// A negative value falls back to 3600 seconds before conversion, so -5 yields 3600000
        	// ms, while 0 passes and yields 0.
        	if(syncDomainPeriod<0)
        	{
        		syncDomainPeriod = 3600;
        	}
        	syncDomainPeriod = syncDomainPeriod * 1000;//配置单位是秒
        }
        /**
         * 用户标识
         */
        tmp = xmlp.getProperty("/Agent/appType");
        if (tmp != null && !"".equals(tmp))
        {
        	appType = tmp;
        }
        
        /**
         * 	是否自动同步规则
         */
        tmp = xmlp.getProperty("/Agent/isSyncCommRule");
        if (tmp != null && "false".equalsIgnoreCase(tmp))
        {
        	isSyncCommRule = false;
        }
        /**
         *  告警清单生成周期，配置单位：秒
         */
        tmp = xmlp.getProperty("/Agent/manClearPcPeriod");
        if (tmp != null && tmp.matches(numRegex))
        {
            // Seconds to milliseconds: 60 gives the default 60000.
            manClearPcPeriod = Integer.parseInt(tmp) * 1000;
        }
        tmp = xmlp.getProperty("/Agent/isSendRuleSttcToSocket");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
        	isSendRuleSttcToSocket = true;
        }
        tmp = xmlp.getProperty("/Agent/updateAlarmNeName");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
            updateAlarmNeName = true;
        }
        /**
         *  网元对应关系缓存刷新周期，配置单位：秒
         */
        tmp = xmlp.getProperty("/Agent/reflashNeMapPeriod");
        if (tmp != null && tmp.matches(numRegex))
        {
            // Seconds to milliseconds: 60 gives the default 60000.
            reflashNeMapPeriod = Integer.parseInt(tmp) * 1000;
        }

        tmp = xmlp.getProperty("/Agent/filter");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
            filter = true;
        }
        tmp = xmlp.getProperty("/Agent/settime");
        if (tmp != null && tmp.matches(numRegex))
        {
        	// Taken as is; any unit is left to the caller.
        	settime = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/Agent/resendClearAlarm");
        if(tmp != null && "true".equalsIgnoreCase(tmp))
        {
        	resendClearAlarm = true;
        }
        tmp = xmlp.getProperty("/Agent/reSendClearAlarmDelayTime");
        if(tmp != null && tmp.matches(numRegex))
        {
        	// Seconds to milliseconds: 600 gives the default 600000.
        	reSendClearAlarmDelayTime = Long.parseLong(tmp) * 1000l;
        }
        tmp = xmlp.getProperty("/Agent/isCompressRepeatAlarm");
        if(tmp != null && "false".equalsIgnoreCase(tmp))
        {
        	isCompressRepeatAlarm = false;
        }
        tmp = xmlp.getProperty("/Agent/compressRepearAlarmPeriod");
        if(tmp != null && tmp.matches(numRegex))
        {
        	// Minutes to milliseconds: 10 gives the default 600000.
        	compressRepearAlarmPeriod = Long.parseLong(tmp) * 60000l;
        }
        tmp = xmlp.getProperty("/Agent/maxEmsAlarmNum");
        if(tmp != null && tmp.matches(numRegex))
        {
        	maxEmsAlarmNum = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/Agent/maxDealAlarmNum");
        if(tmp != null && tmp.matches(numRegex))
        {
        	maxDealAlarmNum = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/Agent/maxInmsAlarmNum");
        if(tmp != null && tmp.matches(numRegex))
        {
        	maxInmsAlarmNum = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/Agent/maxUserAlarmNum");
        if(tmp != null && tmp.matches(numRegex))
        {
        	maxUserAlarmNum = Integer.parseInt(tmp);
        }
        /**
         * 生成清单的查询条件
         */
        tmp = xmlp.getProperty("/Agent/selectPcCondition");
        if (tmp != null && !"".equals(tmp))
        {
        	selectPcCondition = tmp;
        }
        /**
         * 针对Agent的<program>项的配置项读取
         */
        tmp = xmlp.getProperty("/Agent/program/initConnectNameServ");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
        	initConnectNameServ = true;
        }
        tmp = xmlp.getProperty("/Agent/program/getAlarmIdAtStart");
        if (tmp != null && "false".equalsIgnoreCase(tmp))
        {
        	getAlarmIdAtStart = false;
        }
        /**
         * 是否过滤手工清除的告警
         */
        tmp = xmlp.getProperty("/Agent/program/isFilterManCleanAlarm");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
        {
        	isFilterManCleanAlarm = true;
        }
        /**
         * 手动清除的告警清单表
         */
        tmp = xmlp.getProperty("/Agent/manClearTable");
        // Any non-empty text is accepted as the table name without further checks.
        if (tmp != null && !"".equals(tmp))
		{
        	manClearTable = tmp;
		}
        tmp = xmlp.getProperty("/Agent/killMyselfByNoAlarm");
        if (tmp != null && "true".equalsIgnoreCase(tmp))
		{
        	killMyselfByNoAlarm = true;
		}
    }


	public String getAgentname()
	{
		return agentname;
	}


	public String getNmsnames()
	{
		return nmsnames;
	}

	
	public String getDomainid()
	{
		return domainid;
	}


	public String getDomainidset()
	{
		return domainidset;
	}
	
	public String getDevtypes()
	{
		return devtypes;
	}
	
	/** Whether devType is one of the comma-separated /Agent/devtypes. */
	public boolean containsDevtype(String devType)
	{
		// Spaces are stripped before splitting, so "3201, 3202" becomes ["3201", "3202"] and
		// "3202" matches. The match is exact and case-sensitive, and the list is rebuilt on every
		// call.
		return Arrays.asList(devtypes.replace(" ", "").split(",")).contains(devType);
	}
	
	public int getIsSyncLocalAlarmToCache()
	{
		return isSyncLocalAlarmToCache;
	}
	public int getSyncLocalAlarmToCacheInterval()
	{
		return syncLocalAlarmToCacheInterval;
	}
	public int getSyncAlarmLimit()
	{
		return syncAlarmLimit;
	}

	public long getDelDeferClearAlarmDelayTime()
	{
		return delDeferClearAlarmDelayTime;
	}


	public long getDeferRecordPeriod()
	{
		return deferRecordPeriod;
	}


	public long getDelDeferRecordDaysAgo()
	{
		return delDeferRecordDaysAgo;
	}


	public long getDealDelayAlarmPeriod()
	{
		return dealDelayAlarmPeriod;
	}


	public long getMaxOTATime()
	{
		return maxOTATime;
	}


	public int getMaxOTAThreshold()
	{
		return maxOTAThreshold;
	}


	public boolean isInitFromSocket()
	{
		return isInitFromSocket;
	}


	public boolean isGetAlarmIdFromSocket()
	{
		return getAlarmIdFromSocket;
	}
	

	public String getGetAlarmIdNum()
	{
		return getAlarmIdNum;
	}
	
	public boolean isPauseCollect()
	{
        return isPauseCollect;
	}
	
	/**
	 * The only setter in the class; loading always starts this flag at false, so the pause state
	 * never comes from the configuration.
	 */
	public void setPauseCollect(boolean isPauseCollect)
	{
        this.isPauseCollect = isPauseCollect;
	}
	
	public int getSpCutByteLimit()
	{
		return spCutByteLimit;
	}
	
	public String getSpCharset()
	{
		return spCharset;
	}
	
	public boolean isAutoDistingDomain()
	{
		return isAutoDistingDomain;
	}
	
	public boolean isUseDistinctSocket()
	{
		return isUseDistinctSocket;
	}
	
	public String getAppType()
	{
		return appType;
	}
	
	public long getSyncDomainPeriod()
	{
		return syncDomainPeriod;
	}
	
	public int getManClearPcPeriod()
	{
		return manClearPcPeriod;
	}
	
	public boolean isSendRuleSttcToSocket()
	{
		return isSendRuleSttcToSocket;
	}
	
	public boolean isIncludeDomainid2Md5()
	{
		return isIncludeDomainid2Md5;
	}

	public boolean isIncludeEms2Md5()
	{
		return isIncludeEms2Md5;
	}
	
	public boolean isIncludeAddInfo2Md5()
	{
		return isIncludeAddInfo2Md5;
	}
	
	public boolean isUpdateAlarmNeName()
	{
		return updateAlarmNeName;
	}
	
	public int getReflashNeMapPeriod()
	{
		return reflashNeMapPeriod;
	}
	
	public boolean isFilter()
	{
		return filter;
	}
	
	public int getSettime()
	{
		return settime;
	}

	public boolean isCompressRepeatAlarm()
	{
		return isCompressRepeatAlarm;
	}

	public long getCompressRepearAlarmPeriod()
	{
		return compressRepearAlarmPeriod;
	}

	public boolean isResendClearAlarm()
	{
		return resendClearAlarm;
	}

	public long getReSendClearAlarmDelayTime()
	{
		return reSendClearAlarmDelayTime;
	}

	public int getMaxEmsAlarmNum()
	{
		return maxEmsAlarmNum;
	}

	public int getMaxDealAlarmNum()
	{
		return maxDealAlarmNum;
	}

	@Deprecated
	public int getMaxInmsAlarmNum()
	{
		return maxInmsAlarmNum;
	}

	public int getMaxUserAlarmNum()
	{
		return maxUserAlarmNum;
	}

	public String getDefaulAdapter()
	{
		return defaulAdapter;
	}

	@Deprecated
	public boolean isInitConnectNameServ()
	{
		return initConnectNameServ;
	}
	
	public boolean isGetAlarmIdAtStart()
	{
		return getAlarmIdAtStart;
	}

	public boolean isSyncCommRule()
	{
		return isSyncCommRule;
	}
	
	public String getSelectPcCondition()
	{
		return selectPcCondition;
	}

	public boolean isFilterManCleanAlarm()
	{
		return isFilterManCleanAlarm;
	}

	public String getManClearTable()
	{
		return manClearTable;
	}

	public boolean isKillMyselfByNoAlarm()
	{
		return killMyselfByNoAlarm;
	}
	
	
}
