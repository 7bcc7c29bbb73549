/*
 * Keeps one prebuilt raise alarm and one prebuilt clear alarm that the agent reports about itself
 * when no alarm data arrived within a given number of minutes, along with flags that say whether
 * each one still needs sending. It follows the same pattern as the late-alarm self alarm, with
 * three differences. The minute window is passed in rather than read from config. Both flags start
 * false. Neither alarm gets an event time until its getter is called. isRelatePc recognises a
 * matching ProblemCause, and setSpecificProblems updates the window text on both alarms.
 */
package com.talrivex.agent.monitor.selfAlarm;

import com.talrivex.agent.config.AgentConfig;
import com.talrivex.common.alarm.NMAlarm;
import com.talrivex.common.alarm.NMAttributes;
import com.talrivex.common.alarm.NMEventType;
import com.talrivex.common.alarm.NMObjectInstance;
import com.talrivex.common.alarm.NMSeverity;
import com.talrivex.common.alarm.ProblemCause;

import java.net.InetAddress;
import java.util.Date;
import java.util.Hashtable;

public class ProcessAlarm
{
    /**
     * 特性告警：协议类型（告警源设备网络层类型，含义见附录）
     */
    private int attrDevType = 0;
    
    /**
     * 告警对应的实例结点，特性告警：网管名字=线程名
     */
    private String moiName = "";
    
    /**
     * 对象类名，用于告警，特性告警：Thread
     */
    private String mocName = "";
    
    /**
     * 对象类型码，特性告警：2005
     */
    private int mocId = 0;
    
    /**
     * 特性告警：定时用实际长时间没有获取到告警数据
     */
    private String specificProblems = "";
    
    /**
     * 是否需要发送新告警
     */
    private boolean isNeedSendNewAlarm = true;
    
    /**
     * 是否需要发送清除告警
     */
    private boolean isNeedSendClearAlarm = true;
    
    /**
     * 特性告警：空字符串
     */
    private String additionalText = "";
    
    /**
     * 特性告警：1、检查对方接口是否正常；2、检查网络情况是否正常；3、检查采集进程是否正常
     */
    private String proposedRepairActions = "";
    
    private NMAlarm newAlarm = null;
    
    private NMAlarm clearAlarm = null;
    
    /**
     * Used for flag writes only when getIsSyncLocalAlarmToCache is non-zero.
     */
    private byte[] lock;
    
    /**
     * 构造
     */
    public ProcessAlarm(String adapterName, int scanMinutes, int devType)
    {
        // moi name is like this:/NetMonitor=TALRIVEX NM/HostAddr=x:x:x:x:./Thread=xxxx
        moiName = "/NetMonitor=TALRIVEX NM/HostAddr=";
        // A failed host lookup leaves the address part empty and does not stop construction.
        try
        {
            moiName += InetAddress.getLocalHost().getHostAddress();
        }
        catch (Exception ex)
        {
        	//ignore
        }
        moiName += "/Thread=" + adapterName;
        
        this.attrDevType = devType;
        
        // For example, scanMinutes 10 gives "在10分钟内没有收到告警数据".
        this.specificProblems = "在" + scanMinutes + "分钟内没有收到告警数据";
        
        mocName = "Thread";
        mocId = 2005;
        
        this.proposedRepairActions = "1、检查对方接口是否正常；2、检查网络情况是否正常；3、检查采集进程是否正常";
        
        this.lock = new byte[1];
        
        // Neither alarm is due at start; callers must set a flag before anything is sent.
        this.isNeedSendNewAlarm = false;
        this.isNeedSendClearAlarm = false;
        
        // Both builders only read fields that are already set, and neither reads the other, so
        // their order does not matter.
        initInmsProcessClearAlarm();
        initInmsProcessNewAlarm();
    }
    
    /**
     *         设置为去最新时间
     */
    public NMAlarm getInmsNewAlarm()
    {
        // The same object comes back on every call, with all three times overwritten to the
        // current moment.
        Date now = new Date();
        newAlarm.setEventTime(now);
        newAlarm.setNeTime(now);
        newAlarm.setEmsTime(now);
        return newAlarm;
    }
    
    /**
     *         设置为去最新时间
     */
    public NMAlarm getInmsClearAlarm()
    {
        Date now = new Date();
        // The event time uses a separate Date from the NE and EMS times.
        clearAlarm.setEventTime(new Date());
        clearAlarm.setNeTime(now);
        clearAlarm.setEmsTime(now);
        return clearAlarm;
    }
    
    /**
     * <p>@Title initInmsProcessNewAlarm</p>
     *
     */
    private void initInmsProcessNewAlarm()
    {
        newAlarm = new NMAlarm();
        // set the monitored attributes
        constructMA(newAlarm);
        // constructMA ensures the table exists before this put.
        newAlarm.getMonitoredAttributes().getAttributes().put("DD_DOMAINID", AgentConfig.getInstn().getDomainid());
        // set network type
        newAlarm.setNeType(this.attrDevType);
        // moi setting here
        NMObjectInstance moi = new NMObjectInstance();
        newAlarm.setManageredObjectClass(this.mocName);
        moi.setRDN(this.moiName);
        newAlarm.setManageredObjectInstance(moi);
        
        newAlarm.setMocid(mocId);
        // No event time is set here; getInmsNewAlarm supplies it along with the NE and EMS times.
        newAlarm.setSpecificProblems(specificProblems);
        
        newAlarm.setEventType(new NMEventType((short) 1));
        
        // One severity-1 object is shared by perceived and original severity.
        NMSeverity nmsev = new NMSeverity((byte) 1);
        newAlarm.setPerceivedSeverity(nmsev);
        newAlarm.setOrigSeverity(nmsev);
        
        newAlarm.setAdditionalText(this.additionalText);
        newAlarm.setProposedRepairActions(this.proposedRepairActions);
        
        // netManager
        newAlarm.setNmsname("系统自身监控");
    }
    
    /**
     * <p>@Title initInmsProcessClearAlarm</p>
     *
     */
    private void initInmsProcessClearAlarm()
    {
        clearAlarm = new NMAlarm();
        // set the monitored attributes
        constructMA(clearAlarm);
        clearAlarm.getMonitoredAttributes().getAttributes().put("DD_DOMAINID", AgentConfig.getInstn().getDomainid());
        
        // set network type
        clearAlarm.setNeType(this.attrDevType);
        
        // moi setting here
        NMObjectInstance moi = new NMObjectInstance();
        clearAlarm.setManageredObjectClass(this.mocName);
        moi.setRDN(moiName);
        clearAlarm.setManageredObjectInstance(moi);
        
        clearAlarm.setMocid(mocId);
        clearAlarm.setSpecificProblems(specificProblems);
        
        clearAlarm.setEventType(new NMEventType((short) 1));
        
        // Perceived severity 5 against an original severity of 1 is what sets the clear alarm
        // apart from the raise alarm.
        NMSeverity nmsev = new NMSeverity((byte) 5);
        clearAlarm.setOrigSeverity(new NMSeverity((byte) 1));
        clearAlarm.setPerceivedSeverity(nmsev);
        
        clearAlarm.setAdditionalText(this.additionalText);
        clearAlarm.setProposedRepairActions(this.proposedRepairActions);
        
        // netManager
        clearAlarm.setNmsname("系统自身监控");
    }
    
    /**
     * Adds a holder and table when the holder is missing, or only a table when the holder exists
     * but has none.
     */
    private void constructMA(NMAlarm alarm)
    {
        if (alarm.getMonitoredAttributes() == null)
        {
            alarm.setMonitoredAttributes(new NMAttributes());
            alarm.getMonitoredAttributes().setAttributes(new Hashtable<>());
        }
        else if (alarm.getMonitoredAttributes().getAttributes() == null)
        {
            alarm.getMonitoredAttributes().setAttributes(new Hashtable<>());
        }
    }
    
    /**
     * 设置是否需要发送新告警
     * @param isSend true-需要发送新告警，false-不重发
     */
    public void setIsNeedSendNewAlarm(boolean isSend)
    {
        // The lock choice is read from config on every call.
        if (AgentConfig.getInstn().getIsSyncLocalAlarmToCache() != 0)
        {
            synchronized (this.lock)
            {

                this.isNeedSendNewAlarm = isSend;
            }
        }
        else
        {

            this.isNeedSendNewAlarm = isSend;
        }
    }
    
    /**
     * 返回是否需要重发新告警标志
     * @return true-需要重发新告警，false-不重发
     */
    public boolean isNeedSendNewAlarm()
    {
        return isNeedSendNewAlarm;
    }
    
    /**
     * 设置是否需要重发清除告警
     * @param isSend true-需要发送清除告警，false-不重发
     */
    public void setIsNeedSendClearAlarm(boolean isSend)
    {
        if (AgentConfig.getInstn().getIsSyncLocalAlarmToCache() != 0)
        {
            synchronized (this.lock)
            {

                this.isNeedSendClearAlarm = isSend;
            }
        }
        else
        {

            this.isNeedSendClearAlarm = isSend;
        }
    }
    
    /**
     * 返回是否需要重发清除告警标志
     * @return true-需要重发清除告警，false-不重发
     */
    public boolean isNeedSendClearAlarm()
    {
        return isNeedSendClearAlarm;
    }
    
    /**
     * 返回是否是这个告警
     * @param pc 要比较的告警
     * @return true-是，false-不是
     */
    public boolean isRelatePc(ProblemCause pc)
    {
        // A null argument or a different device type fails at once.
        if (pc == null)
            return false;
        if (pc.getneType() != this.attrDevType)
            return false;
        String spc = pc.getspecificProblems();
        // The match is on the marker text without the number, so it matches whatever scanMinutes
        // was used.
        if (spc == null || spc.indexOf("分钟内没有收到告警数据") == -1)
        {
            return false;
        }
        else
        {
            if (pc.getNMObjectInstance() == null)
                return false;
            // Compares toString() of the incoming instance against this agent's moiName.
            if (!pc.getNMObjectInstance().toString().equals(this.moiName))
                return false;
            if (pc.getNmsname() == null)
                return false;
            if (!pc.getNmsname().equals("系统自身监控"))
                return false;
        }
        return true;
    }
    
    /**
     * Rebuilds the window text and pushes it into both existing alarms, leaving the send flags
     * unchanged.
     */
    public void setSpecificProblems(int scanMinutes)
    {
        this.specificProblems = "在" + scanMinutes + "分钟内没有收到告警数据";
        if (newAlarm != null)
            newAlarm.setSpecificProblems(this.specificProblems);
        if (clearAlarm != null)
            clearAlarm.setSpecificProblems(this.specificProblems);
    }
}
