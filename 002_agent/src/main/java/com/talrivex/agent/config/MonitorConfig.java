/*
 * Holds alarm-monitoring settings, read once from the /MonitorAlarm section of the shared XML
 * configuration. getInstn creates the single instance with double-checked locking and loads it
 * before publishing it. readMonitorConfig accepts only unsigned digit strings, so a negative or
 * malformed value leaves the field's default.
 */
package com.talrivex.agent.config;

import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.utility.xml.XMLProperties;

public class MonitorConfig
{
    private long statisticPeriod = 3600000;
    private long monitorPeriod = 120000;
    /**
     * Stays -1 unless a non-negative count is configured, because the digit-only check rejects
     * negatives.
     */
    private int cacheThreshold = -1;
    private int allowSendPeriodNum = 3;
    private long clearPeriod = 1800000;
    
    private static volatile MonitorConfig instance = null;

    private MonitorConfig()
    {

    }

    public static MonitorConfig getInstn()
    {
        if (instance == null)
        {
            synchronized (MonitorConfig.class)
            {
                if (instance == null)
                {
                    MonitorConfig config = new MonitorConfig();
                    config.readMonitorConfig();
                    instance = config;
                }
            }
        }
        return instance;
    }

    private void readMonitorConfig()
    {
        String tmp = "";
        String numRegex = "^[0-9]+$";  // 数字类型
        XMLProperties xmlp = ConfigXml.getInstn().getXmlp();
        
        tmp = xmlp.getProperty("/MonitorAlarm/statisticPeriod");
        if (tmp != null && tmp.matches(numRegex))
        {
        	// Stored as configured, without unit conversion, unlike monitorPeriod and clearPeriod.
        	statisticPeriod = Long.parseLong(tmp);
        }
        tmp = xmlp.getProperty("/MonitorAlarm/allowSendPeriodNum");
        if (tmp != null && tmp.matches(numRegex))
        {
            allowSendPeriodNum = Integer.parseInt(tmp); 
            // Values outside 1 to 24 return to 3; for example, 0 or 30 both become 3.
            if(allowSendPeriodNum < 1 || allowSendPeriodNum > 24)
            {
                allowSendPeriodNum = 3;
            }
        }
        tmp = xmlp.getProperty("/MonitorAlarm/monitorPeriod");
        if (tmp != null && tmp.matches(numRegex))
        {
        	// Seconds to milliseconds: 120 gives the default 120000.
        	monitorPeriod = Long.parseLong(tmp) * 1000;
        }
        tmp = xmlp.getProperty("/MonitorAlarm/cacheThreshold");
        if (tmp != null && tmp.matches(numRegex))
        {
            cacheThreshold  = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/MonitorAlarm/clearPeriod");
        if (tmp != null && tmp.matches(numRegex))
        {
            clearPeriod = Long.parseLong(tmp) * 1000;
        }
	}
    
    
	public int getAllowSendPeriodNum()
	{
		return allowSendPeriodNum;
	}
	
	/**
	 * Unlike readMonitorConfig, this setter applies no range check, so any int is stored.
	 */
	public void setAllowSendPeriodNum(int allowSendPeriodNum)
	{
		this.allowSendPeriodNum = allowSendPeriodNum;
	}

	public long getStatisticPeriod()
	{
		return statisticPeriod;
	}
	
	public long getMonitorPeriod()
	{
		return monitorPeriod;
	}

	public int getCacheThreshold()
	{
		return cacheThreshold;
	}
	
	public long getClearPeriod()
	{
		return clearPeriod;
	}
}
