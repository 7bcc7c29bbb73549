/*
 * Loads the user report thread settings once per process from the shared XML configuration and
 * exposes them read-only. getInstn builds the single instance under a class lock with a double
 * null check. The XML is read before the instance is published, so callers only ever get values
 * that have already been read.
 */
package com.talrivex.agent.config;

import com.talrivex.adapter.common.conf.ConfigXml;
import com.talrivex.utility.xml.XMLProperties;

/**
 * 用户上报线程配置
 */
public class UserThreadConfig {
    
    /**
     * 旧版本的发送类名
     */
    @SuppressWarnings("unused")
    private final String SEND_CLASS_OLD_VER = "com.talrivex.agent.send.UserAlarmSendBySocket";
    /**
     * Default send class, kept when /UserThread/User/sendClass is missing or empty.
     */
    private String sendClass = "com.talrivex.agent.alarm.send.UserAlarmSendBySocket";
    private boolean useHashTabel = false;
    
    /*
     * 提供单例模式
     */
    private static volatile UserThreadConfig instance = null;
    
    /**
     * 私有构造函数
     */
    private UserThreadConfig() {
        
    }
    
    /**
     * 获取用户上报线程配置实例
     * @return 实例
     */
    public static UserThreadConfig getInstn() {
        if (instance == null) {
            synchronized (UserThreadConfig.class) {
                if (instance == null) {
                    // The instance is filled in a local variable and only then assigned to the
                    // volatile field, so a thread passing the first null check never gets an
                    // instance whose XML has not been read yet.
                    UserThreadConfig config = new UserThreadConfig();
                    config.readUserThreadConfig();
                    instance = config;
                }
            }
        }
        return instance;
    }
    
    /**
     * 读取用户上报线程配置，对应xml中
     * <User>
     *     <sendClass>...</sendClass>
     *     <useHashTabel>...</useHashTabel>
     * </User>
     */
    private void readUserThreadConfig() {
        String tmp = "";
        XMLProperties xmlp = ConfigXml.getInstn().getXmlp();
        
        /**
         * 判断sendClass是否有设定
         */
        tmp = xmlp.getProperty("/UserThread/User/sendClass");
        if (tmp != null && !"".equals(tmp)) {
            sendClass = tmp;
            // 对上一版本的设置进行转义
            if ("com.talrivex.agent.send.UserAlarmSendBySocket".equals(tmp)) {
                sendClass = "com.talrivex.agent.alarm.send.UserAlarmSendBySocket";
            }
        }
        
        /**
         * 判断是否使用内存表
         */
        tmp = xmlp.getProperty("/UserThread/User/useHashTabel");
        // Only the text "true" in any letter case turns the memory table on; any other value, or
        // no value, keeps the default false.
        if (tmp != null && "true".equalsIgnoreCase(tmp)) {
            useHashTabel = true;
        }
    }
    
    /**
     * @return the sendClass
     */
    public String getSendClass() {
        return sendClass;
    }

    /**
     * @return the useHashTabel
     */
    public boolean isUseHashTabel() {
        return useHashTabel;
    }

}
