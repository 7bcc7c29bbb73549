/*
 * Holds one relation rule's match conditions and action values as mutable fields, which
 * CompareUtil.checkRelateCondition reads. Defaults mean no restriction: 0 for ids, types and times
 * of day, -1 for severity, and empty strings. Begin and end times are stored both as strings and
 * as Dates that the setters parse, so they should be set through setBeginTime and setEndTime to
 * keep both forms in step. toString and hashCode each cover all the stored fields except the
 * parsed Dates.
 */
package com.talrivex.agent.rule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * <p>Title: 关联条件属性集合</p>
 * <p>Description:</p>
 */

public class RelateConditionSet {
    /**
	 * 故障过滤
	 * 故障屏蔽
	 * 主动查询释放告警
	 * 故障限频
	 * 故障长时间无告警
	 * 故障延时上报
	 * 故障延时释放
     */
    public static int ALARM_FILTER = 31;
    /**
     * Rule kind codes, in the order of the list above. 10036 is DEFER_ALARM plus 10000, which
     * places it outside the 31 to 36 range.
     */
    public static int ALARM_SHIELD = 32;
    public static int CLEAR_AFTER_ASKED = 33;
    public static int ALARM_COUNT_RESTRAIN = 34;
    public static int LONGTIME_NO_ALARM = 35;
    public static int DEFER_ALARM = 36;
    public static int DEFER_ALARM_CLEAR = 10036;

    
	/**
	 * Used for logging. The parsed Date fields are left out because the raw time strings are
	 * printed instead.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer("RelateConditionSet[ ");
		sb.append("iId: "+iId+"; ");
		sb.append("RelateType: "+iRelateType+"; ");
		sb.append("NeType: "+iNeType+"; ");
		sb.append("SpecId: "+iSpecId+"; ");
		sb.append("Severity: "+bSeverity+"; ");
		sb.append("MocId: "+iMocId+"; ");
		sb.append("Begin: "+sBeginTime+"; ");
		sb.append("End: "+sEndTime+"; ");
		sb.append("SProblem: "+sSpecificProblem+"; ");
		sb.append("MoiType: "+sMoiType+"; ");
		sb.append("MoiId: "+sMoiId+"; ");
		sb.append("MoiName: "+sMoiName+"; ");

		sb.append("iUpServerity: "+iUpServerity+"; ");
		sb.append("iDelayMSec: "+iDelayMSec+"; ");

		sb.append("iIsAttention: "+iIsAttention+"; ");
		sb.append("iUserId: "+iUserId+"; ");
		sb.append("iIsActive: "+iIsActive+"; ");
		sb.append("lBTimeOfDay: "+lBTimeOfDay+"; ");
		sb.append("lETimeOfDay: "+lETimeOfDay+"; ");
		sb.append("sNmsName: "+sNmsName+"; ");
		sb.append("nPriority: "+nPriority+"; ");

		sb.append("]");
		return sb.toString();
	}

    /**
     * Sums the field hashes, counting a null String field as 0, since the setters
     * accept null. Int products may wrap, and the time-of-day longs are truncated to int. equals
     * is not overridden, so instances still compare by identity.
     */
    public int hashCode(){
    	return Objects.hashCode(sSpecificProblem) + Objects.hashCode(sBeginTime)
    		+Objects.hashCode(sEndTime) + Objects.hashCode(sMoiType)+Objects.hashCode(sMoiId)
    		+ Objects.hashCode(sNmsName) + Objects.hashCode(sMoiName)
    		+ iNeType*10000000 + iSpecId*1000000 
    		+ bSeverity*10000 + iUpServerity*10000 + iDelayMSec*1000000
    		+ iMocId  + iIsAttention*100000 + iIsActive*1000
    		+ iUserId   + (int)lBTimeOfDay +(int)lETimeOfDay+nPriority;

    }


	public String getId(){
		return iId;
	}
	public void setId(String id){
		this.iId = id;
	}

	public int getNeType(){
		return iNeType;
	}
	public void setNeType(int i){
		this.iNeType = i;
	}

	public String getSpecificProblem(){
		return sSpecificProblem;
	}
	public void setSpecificProblem(String s){
		this.sSpecificProblem = s;
	}

    public String getMoiId()
    {
        return sMoiId;
    }
    public void setMoiId( String moiid)
    {
        this.sMoiId = moiid;
    }


    public int getMocId()
    {
        return iMocId;
    }
    public void setMocId( int mocid)
    {
        this.iMocId = mocid;
    }

    public String getMoiType()
    {
        return sMoiType;
    }
    public void setMoiType( String moitype)
    {
        this.sMoiType = moitype;
    }

	public String getMoiName(){
		return sMoiName;
	}
	public void setMoiName(String moiname){
		this.sMoiName = moiname;
	}

	public int getSpecId(){
		return iSpecId;
	}
	public void setSpecId(int i){
		this.iSpecId = i;
	}
	
	public String getBeginTime() {
		return this.sBeginTime;
	}
	public Date getDtBeginTime(){
		return dtBeginTime;
	}
	/**
	 * The string field is assigned before parsing, so a malformed value throws
	 * IllegalArgumentException and leaves sBeginTime changed while dtBeginTime keeps its previous
	 * value. A null or "" value sets the Date to null. The pattern is yyyy-MM-dd HH:mm:ss, for
	 * example "2000-01-31 08:00:00".
	 */
	public void setBeginTime(String d){
		this.sBeginTime = d;
		if ((d == null) || (d.equals(""))) {
			dtBeginTime = null;
			return ;
		}else{
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				dtBeginTime = sdf.parse(d);
			}catch (Exception e) {
				throw new IllegalArgumentException("string <"+d+
												   "> cannot be parsed as a circuit alarm.check the date format!");
			}
		}
	}

	public String getEndTime() {
		return sEndTime;
	}
	public Date getDtEndTime(){
		return dtEndTime;
	}
	/**
	 * Behaves the same as setBeginTime, but for the end of the date range.
	 */
	public void setEndTime(String d){
		sEndTime = d;
		if ((d == null) || (d.equals(""))) {
			dtEndTime = null;
			return ;
		}else{
			SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				dtEndTime = sdf.parse(d);
			}catch (Exception e) {
				throw new IllegalArgumentException("string <"+d+
												   "> cannot be parsed as a circuit alarm.check the date format!");
			}
		}
	}

	public byte getSeverity(){
		return bSeverity;
	}
	public void setSeverity(byte b){
		this.bSeverity = b;
	}

	public int getRelateType(){
		return iRelateType;
	}
	public void setRelateType(int i){
		this.iRelateType = i;
	}

	public int getUpServerity(){
		return iUpServerity;
	}
	public void setUpServerity(int i){
		this.iUpServerity = i;
	}

	public int getDelayMSec(){
		return iDelayMSec;
	}
	public void setDelayMSec(int i){
		this.iDelayMSec = i;
	}
	
    /**
     * Kept as an int rather than a boolean. CompareUtil treats only 0 as excluding
     * attention-flagged faults.
     */
    public int getIsAttention()
    {
        return iIsAttention;
    }

    public void setIsAttention( int i )
    {
        this.iIsAttention = i;
    }
    
	public int getUserId(){
		return iUserId;
	}
	/**
	 * The default of 0 disables the customer check. Any other id must appear in the fault's
	 * customer list.
	 */
	public void setUserId(int i){
		this.iUserId = i;
	}
	
	public int getIsActive(){
		return iIsActive;
	}

	public void setIsActive(int i){
		iIsActive = i;
	}

	public long getBTimeOfDay(){
		return lBTimeOfDay;
	}
	/**
	 * Milliseconds since midnight. If either begin or end is 0, CompareUtil skips the time-of-day
	 * check.
	 */
	public void setBTimeOfDay(long l){
		lBTimeOfDay = l;
	}

	public long getETimeOfDay(){
		return lETimeOfDay;
	}
	public void setETimeOfDay(long l){
		lETimeOfDay = l;
	}

	public String getNmsName(){
		return sNmsName;
	}
	public void setNmsName(String value){
		sNmsName = value;
	}

	public int getNPriority(){
		return nPriority;
	}
	public void setNPriority(int priority){
		nPriority = priority;
	}
    /**
     * The id is kept as a String with default "0".
     */
    private String iId = "0";
	private int iNeType = 0;
	private String sSpecificProblem = "";
	private int iMocId = 0; // default manage all resources
	private String sMoiId = "";
	private String sMoiType = "";
	private String sMoiName = "";
	private int iRelateType = 0;
	private int iSpecId = 0;
	private String sBeginTime = "";
	/**
	 * Both Dates start at epoch 0 while the strings are empty. CompareUtil ignores them until both
	 * strings are non-blank.
	 */
	private Date dtBeginTime = new Date(0);
	private String sEndTime = "";
	private Date dtEndTime = new Date(0);
	/**
	 * -1 accepts any severity in CompareUtil.
	 */
	private byte bSeverity = -1;

	/**
	 * CompareUtil does not read these two action values. They default to -1.
	 */
	private int iUpServerity = -1;
	private int iDelayMSec = -1;

	private int iIsAttention = 0;
	private int iUserId = 0;
	private int iIsActive = 0;
	private long lBTimeOfDay = 0; //0-24*60*60*1000
	private long lETimeOfDay = 0;
	private String sNmsName = "";
	private int nPriority = 0;
    
}
