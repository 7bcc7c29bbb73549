/*
 * Keeps one prebuilt raise alarm and one prebuilt clear alarm that the agent reports about itself
 * when too many alarms in a row were forwarded late, along with flags that say whether each one
 * still needs sending. The constructor builds the instance name from the local host address and
 * adapter name, and reads the time limit and count threshold from AgentConfig. It then builds the
 * problem text and both alarms from those fields. The getters return the same two objects each
 * time and stamp them with the current time. isRelatePc decides whether an incoming ProblemCause
 * is this alarm. setSpecificProblems rewrites the text on both alarms when the limits change.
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

public class OTAlarm
{
    /**
     * Time limit in milliseconds; the constructor always replaces this default with the configured
     * value.
     */
    private long otaTime = 20 * 60 * 1000;
    /**
     * Count of late alarms in a row; also replaced from config in the constructor.
     */
    private int otaThreshold = 50;
    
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
     * 特性告警：【超时告警数越限】：连续出现xx条超时处理（在采集到中间库后超过xx min才上报后台）的告警
     */
    private String specificProblems = "";
    
    /**
     * 是否需要发送新告警
     */
    private boolean isNeedSendNewOTAlarm = true;
    
    /**
     * 是否需要发送清除告警
     */
    private boolean isNeedSendClearOTAlarm = true;
    
    /**
     * 特性告警：空字符串
     */
    private String additionalText = "";
    
    /**
     * 特性告警：1、检查告警压力是否过大；2、检查采集进程是否正常 3、此自监控告警在|正常告警数越门限|或|Agent重启时|会自动恢复
     */
    private String proposedRepairActions = "";
    
    /**
     * 对超时告警数进行监控，当连续超时告警数达到所能承受的上限时及时报出
     */
    private NMAlarm newAlarm = null;
    
    /**
     * 当超时告警数回到告警上限以下时，报出告警恢复
     */
    private NMAlarm clearAlarm = null;
    
    /**
     * Guards flag writes only when getIsSyncLocalAlarmToCache is non-zero; the flag getters read
     * without it.
     */
    private byte[] lock;
    
    /**
     * 构造
     */
    public OTAlarm(String adapterName, int devType)
    {
        // moi name is like this:/NetMonitor=TALRIVEX NM/HostAddr=x:x:x:x:./Thread=xxxx
        moiName = "/NetMonitor=TALRIVEX NM/HostAddr=";
        // If the local host lookup throws, the address part stays empty and the name reads
        // ".../HostAddr=/Thread=<adapterName>".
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
        
        otaTime = AgentConfig.getInstn().getMaxOTATime();
        otaThreshold = AgentConfig.getInstn().getMaxOTAThreshold();
        
        // Minutes come from integer division. For example, 1 200 000 ms gives 20, and 90 000 ms
        // gives 1.
        specificProblems = "【超时告警数越限】：连续出现 " + otaThreshold + " 条超时处理（在采集到中间库后超过 " + otaTime / (60 * 1000) + " min才上报后台）的告警";
        
        mocName = "Thread";
        mocId = 2005;      
        proposedRepairActions = "1、检查告警压力是否过大；2、检查采集进程是否正常；3、此自监控告警在|正常告警数越门限|或|Agent重启时|会自动恢复。";
        
        // Initial state: the raise alarm is due to be sent, and the clear alarm is not.
        this.isNeedSendNewOTAlarm = true;
        this.isNeedSendClearOTAlarm = false;
        
        lock = new byte[1];
        
        // Both alarms copy the fields set above, so they must be built after them.
        initNewOTAlarm();
        initClearOTAlarm();
    }
    
    /**
     * 初始化发送新告警
     * <p>@Title initNewOTAlarm</p>
     *
     */
    private void initNewOTAlarm()
    {
        // init the new alarm
        newAlarm = new NMAlarm();
        // set string type attributes DD_domain_id
        constructMA(newAlarm);
        // constructMA has just guaranteed a non-null attribute table, so this put cannot hit a
        // null.
        newAlarm.getMonitoredAttributes().getAttributes().put("DD_DOMAINID", AgentConfig.getInstn().getDomainid());
        // set network type
        newAlarm.setNeType(this.attrDevType);
        // moi setting here
        NMObjectInstance nmoi = new NMObjectInstance();
        newAlarm.setManageredObjectClass(mocName);
        nmoi.setRDN(moiName);
        newAlarm.setManageredObjectInstance(nmoi);
        
        newAlarm.setMocid(mocId);
        newAlarm.setSpecificProblems(specificProblems);
        // This build-time stamp is overwritten by getNewOTAlarm on each call.
        newAlarm.setEventTime(new Date());
        
        newAlarm.setEventType(new NMEventType((short) 1));
        
        // Original and perceived severity share one severity-1 object.
        NMSeverity nmsev = new NMSeverity((byte) 1);
        newAlarm.setOrigSeverity(nmsev);
        newAlarm.setPerceivedSeverity(nmsev);
        
        newAlarm.setAdditionalText(this.additionalText);
        newAlarm.setProposedRepairActions(this.proposedRepairActions);
        
        // netManager
        newAlarm.setNmsname("系统自身监控");
    }
    
    /**
     * 初始化发送清除告警
     * <p>@Title initClearOTAlarm</p>
     *
     */
    private void initClearOTAlarm()
    {
        //init the clear alarm
        clearAlarm = new NMAlarm();
        // set string type attributes DD_domain_id
        constructMA(clearAlarm);
        clearAlarm.getMonitoredAttributes().getAttributes().put("DD_DOMAINID", AgentConfig.getInstn().getDomainid());
        // set network type
        clearAlarm.setNeType(this.attrDevType);
        // moi setting here
        NMObjectInstance nmoi = new NMObjectInstance();
        clearAlarm.setManageredObjectClass(mocName);
        nmoi.setRDN(moiName);
        clearAlarm.setManageredObjectInstance(nmoi);
        
        clearAlarm.setMocid(mocId);
        clearAlarm.setSpecificProblems(specificProblems);
        clearAlarm.setEventTime(new Date());
        
        clearAlarm.setEventType(new NMEventType((short) 1));
        
        // The clear alarm differs from the raise alarm only in its perceived severity of 5; its
        // original severity stays 1.
        NMSeverity nmsev = new NMSeverity((byte) 5);
        clearAlarm.setOrigSeverity(new NMSeverity((byte) 1));
        clearAlarm.setPerceivedSeverity(nmsev);
        
        clearAlarm.setAdditionalText(this.additionalText);
        clearAlarm.setProposedRepairActions(this.proposedRepairActions);
        
        // netManager
        clearAlarm.setNmsname("系统自身监控");
    }
    
    /**
     * 初始化告警对象
     * <p>@Title constructMA</p>
     * @param alarm
     *
     */
    private void constructMA(NMAlarm alarm)
    {
        // Fills in only what is missing: a new attribute holder with a table, or just a table
        // under an existing holder.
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
     *         设置为去最新时间
     */
    public NMAlarm getNewOTAlarm()
    {
        // Returns the same instance on every call, so any caller still holding an earlier
        // reference sees the new times as well.
        Date now = new Date();
        newAlarm.setEventTime(now);
        newAlarm.setNeTime(now);
        newAlarm.setEmsTime(now);
        return newAlarm;
    }
    
    /**
     *         设置为去最新时间
     */
    public NMAlarm getClearOTAlarm()
    {
        Date now = new Date();
        // The event time gets its own Date, while NE and EMS times share now.
        clearAlarm.setEventTime(new Date());
        clearAlarm.setNeTime(now);
        clearAlarm.setEmsTime(now);
        return clearAlarm;
    }
    
    /**
     * 设置是否需要发送新告警
     * @param isSend true-需要发送新告警，false-不重发
     */
    public void setIsNeedSendNewOTAlarm(boolean isSend)
    {
        // Whether to lock depends on the config value at each call, not just at construction.
        if (AgentConfig.getInstn().getIsSyncLocalAlarmToCache() != 0)
        {
            synchronized (this.lock)
            {

                this.isNeedSendNewOTAlarm = isSend;
            }
        }
        else
        {

            this.isNeedSendNewOTAlarm = isSend;
        }
    }
    
    /**
     * 返回是否需要重发新告警标志
     * @return true-需要重发新告警，false-不重发
     */
    public boolean isNeedSendNewOTAlarm()
    {
        return isNeedSendNewOTAlarm;
    }
    
    /**
     * 设置是否需要重发清除告警
     * @param isSend true-需要发送清除告警，false-不重发
     */
    public void setIsNeedSendClearOTAlarm(boolean isSend)
    {
        if (AgentConfig.getInstn().getIsSyncLocalAlarmToCache() != 0)
        {
            synchronized (this.lock)
            {

                this.isNeedSendClearOTAlarm = isSend;
            }
        }
        else
        {

            this.isNeedSendClearOTAlarm = isSend;
        }
    }
    
    /**
     * 返回是否需要重发清除告警标志
     * @return true-需要重发清除告警，false-不重发
     */
    public boolean isNeedSendClearOTAlarm()
    {
        return isNeedSendClearOTAlarm;
    }
    
    /**
     * 返回是否是这个告警
     * @param pc 要比较的告警
     * @return true-是，false-不是
     */
    public boolean isRelatePc(ProblemCause pc)
    {
        // The checks must all pass, in order: device type, problem text, instance name, then
        // network manager name; a null at any step means no match.
        if (pc == null || pc.getneType() != this.attrDevType)
        {
            return false;
        }
        String spc = pc.getspecificProblems();
        // The match is on the fixed marker substring rather than the full text, so it still holds
        // after setSpecificProblems changes the numbers.
        if (spc == null || spc.indexOf("超时告警数越限") == -1)
        {
            return false;
        }
        else
        {
            if (pc.getNMObjectInstance() == null)
                return false;
            // The instance is compared through its toString() against moiName.
            if (!this.moiName.equals(pc.getNMObjectInstance().toString()))
            {
                return false;
            }
            
            if (pc.getNmsname() == null)
                return false;
            if (!"系统自身监控".equals(pc.getNmsname()))
                return false;
        }
        return true;
    }
    
    /**
     * Recomputes the text with the same minute arithmetic as the constructor and pushes it into
     * both built alarms; the send flags are left alone.
     */
    public void setSpecificProblems(long maxOtaTime, int maxOtaThreshold)
    {
        otaTime = maxOtaTime;
        otaThreshold = maxOtaThreshold;
        specificProblems = "【超时告警数越限】：连续出现 " + otaThreshold + " 条超时处理（在采集到中间库后超过 " + otaTime / (60 * 1000) + " min才上报后台）的告警";
        if (newAlarm != null)
            newAlarm.setSpecificProblems(this.specificProblems);
        if (clearAlarm != null)
            clearAlarm.setSpecificProblems(this.specificProblems);
    }
}
