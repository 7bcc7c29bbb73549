/*
 * Holds the socket connection settings, read once from the /socket section of the shared XML
 * configuration. getInstn creates the single instance with double-checked locking and fills it
 * before publishing it. readSocketConfig keeps each default unless its key passes a check:
 * non-empty text for host and charset, unsigned digits for the numbers.
 */
package com.talrivex.agent.config;

import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.utility.xml.XMLProperties;

public class SocketConfig
{
    private String host = "203.0.113.13";
    private int port = 6601;
    private int overTime = 120000;
    private int heartTime = 60000;
    private int bufferSize = 1024 * 1024 * 10;
    /**
     * Copied from Params.charset when the instance is created, and replaced only by a non-empty
     * /socket/remoteCharset.
     */
    private String remoteCharset = Params.charset;
    
    private static volatile SocketConfig instance = null;

    private SocketConfig()
    {

    }


    public static SocketConfig getInstn()
    {
        if (instance == null)
        {
            synchronized (SocketConfig.class)
            {
                if (instance == null)
                {
                    SocketConfig config = new SocketConfig();
                    config.readSocketConfig();
                    instance = config;
                }
            }
        }
        return instance;
    }

    private void readSocketConfig()
    {
        String tmp = "";
        // Allows one to five digits, so negative or longer port values keep 6601.
        String portRegex = "^[0-9]{1,5}$"; // 数字类型
        String numRegex = "^[0-9]+$"; // 数字类型
        XMLProperties xmlp = ConfigXml.getInstn().getXmlp();
        tmp = xmlp.getProperty("/socket/host");
        if (tmp != null && !"".equals(tmp))
        {
        	host = tmp;
        }
        tmp = xmlp.getProperty("/socket/port");
        if (tmp != null && tmp.matches(portRegex))
        {
        	port = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/socket/overTime");
        if (tmp != null && tmp.matches(numRegex))
        {
        	// Stored as configured, with no conversion, while heartTime below is converted from
        	// seconds.
        	overTime = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/socket/heartTime");
        if (tmp != null && tmp.matches(numRegex))
        {
        	// Seconds to milliseconds: 60 gives the default 60000.
        	heartTime = Integer.parseInt(tmp) * 1000;
        }
        tmp = xmlp.getProperty("/socket/bufferSize");
        if (tmp != null && tmp.matches(numRegex))
        {
        	// Taken as a raw count; the default is 10 * 1024 * 1024 = 10485760.
        	bufferSize = Integer.parseInt(tmp);
        }
        tmp = xmlp.getProperty("/socket/remoteCharset");
        if (tmp != null && !"".equals(tmp))
        {
        	remoteCharset = tmp;
        }
    }
    
    public String getHost()
    {
    	return host;
    }
    
    public int getPort()
    {
    	return port;
    }
    
    public int getOverTime()
    {
    	return overTime;
    }
    
    public int getHeartTime()
    {
    	return heartTime;
    }
    
    public int getBufferSize()
    {
    	return bufferSize;
    }
    
    public String getRemoteCharset()
    {
    	return remoteCharset;
    }
}
