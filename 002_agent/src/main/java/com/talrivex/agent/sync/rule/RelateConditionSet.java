/*
 * Holds the criteria and parameters of one alarm rule, which CompareUtil reads through the
 * getters. Three constructors fill it: one from defaults, one from attributes of an XML element,
 * and one from columns of a database row. The XML and database constructors go through the
 * setters, so begin and end strings are parsed into dates as they are stored. setBeginTime and
 * setEndTime write each string bound together with its parsed date, and CompareUtil reads both.
 * clone gives a shallow copy.
 */
package com.talrivex.agent.sync.rule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.jdom.Element;

/**
 * <p>
 * 规则条件集合，可由XML元素或数据库结果集构造。
 * <pre>
 * 当BTIME与ETIME同时存在时，表示按TIME_TYPE所指的时间进行范围比较；
 * 只有BTIME且为数字时，表示距当前时间的秒数。
 * </pre>
 * 
 */
public class RelateConditionSet implements Cloneable {

	// 规则序号
	private String iId;

	// 网元类型
	private int iNeType;

	// 告警标题
	private String sSpecificProblem;

	// mocId
	private int iMocId;

	// moiId
	private String sMoiId;

	// moiType
	private String sMoiType;

	// moiName
	private String sMoiName;

	// 规则类型
	private int iRelateType;

	private int iSpecId;

	/**
	 * Raw begin bound: a date string, digits meaning seconds before now, or empty.
	 */
	private String sBeginTime;

	/**
	 * Parsed form of sBeginTime; null when that string is empty or numeric.
	 */
	private Date dtBeginTime;

	private String sEndTime;

	/**
	 * Parsed form of sEndTime; null when that string is empty.
	 */
	private Date dtEndTime;

	// 告警级别
	private byte bSeverity;

	/**
	 * PARAM2 参数：延迟时间、升级时间、最大告警记录数、降级时间
	 */
	private int iUpServerity;

	/**
	 * Filled from the same PARAM2 value as iUpServerity.
	 */
	private int iDelayMSec;

	/**
	 * A value of 0 makes CompareUtil reject alarms marked for attention.
	 */
	private int iIsAttention;

	/**
	 * A value of 0 turns off the user check.
	 */
	private int iUserId;

	private int iIsActive;

	/**
	 * Start of a daily window in milliseconds since midnight; CompareUtil skips the window when
	 * this or lETimeOfDay is 0.
	 */
	private long lBTimeOfDay;

	private long lETimeOfDay;

	private String sNmsName;

	private int nPriority;

	// 可选参数
	// TIME_TYPE
	private int iTimeType;

	/**
	 * Defaults leave every criterion unset in the way CompareUtil reads them: zero ids and types,
	 * blank strings, severity -1 and time type 1. The dates start at the epoch rather than null,
	 * unlike what the setters store for an empty string.
	 */
	public RelateConditionSet() {
		iId = "0";

		iNeType = 0;

		sSpecificProblem = "";

		iMocId = 0;

		sMoiId = "";

		sMoiType = "";

		sMoiName = "";


		iRelateType = 0;

		iSpecId = 0;

		sBeginTime = "";

		dtBeginTime = new Date(0);


		sEndTime = "";

		dtEndTime = new Date(0);

		// 0xff cast to byte is -1, the value CompareUtil treats as any severity.
		bSeverity = (byte)0xff;

		iUpServerity = -1;

		iDelayMSec = -1;

		iIsAttention = 0;

		iUserId = 0;

		iIsActive = 0;

		lBTimeOfDay = 0;

		lETimeOfDay = 0;

		sNmsName = "";

		nPriority = 0;

		iTimeType = 1;

	}

	/**
	 * This constructor does not start from the no-arg defaults, so attributes skipped by the null
	 * checks leave those strings and dates null. A required numeric attribute that is missing or
	 * non-numeric makes the parse call throw NumberFormatException out of the constructor.
	 */
	public RelateConditionSet(Element e) throws Exception {

		setId(e.getAttributeValue("RELATE_ID"));
		setRelateType(Integer.parseInt(e.getAttributeValue("RELATE_TYPE")));
		setNeType(Integer.parseInt(e.getAttributeValue("NDEVTYPE")));
		setMocId(Integer.parseInt(e.getAttributeValue("NMOCID")));
		setSeverity(Byte.parseByte(e.getAttributeValue("PARAM")));
		setSpecId(Integer.parseInt(e.getAttributeValue("NSPEC")));
		if (e.getAttributeValue("ALMSPEC") != null)
			setSpecificProblem(e.getAttributeValue("ALMSPEC"));
		if (e.getAttributeValue("MOIID") != null)
			setMoiId(e.getAttributeValue("MOIID"));
		if (e.getAttributeValue("MOITYPE") != null)
			setMoiType(e.getAttributeValue("MOITYPE"));
		if (e.getAttributeValue("CMOINAME") != null)
			setMoiName(e.getAttributeValue("CMOINAME"));
		// Blank time attributes are skipped so the date parser never sees them.
		if ((e.getAttributeValue("BTIME") != null)
				&& !e.getAttributeValue("BTIME").trim().equals("")) {
			setBeginTime(e.getAttributeValue("BTIME"));
		}
		if ((e.getAttributeValue("ETIME") != null)
				&& !e.getAttributeValue("ETIME").trim().equals("")) {
			setEndTime(e.getAttributeValue("ETIME"));
		}
		// The same PARAM2 value is stored in both the upgrade severity and the delay.
		setUpServerity(Integer.parseInt(e.getAttributeValue("PARAM2")));
		setDelayMSec(Integer.parseInt(e.getAttributeValue("PARAM2")));
		setIsAttention(Integer.parseInt(e.getAttributeValue("ISATTENTION")));
		setUserId(Integer.parseInt(e.getAttributeValue("NUSERID")));
		// Elements built from XML are always marked active, while the database constructor reads
		// the flag from its row.
		setIsActive(1);
		setBTimeOfDay(Long.parseLong(e.getAttributeValue("BTIMEOFDAY")));
		setETimeOfDay(Long.parseLong(e.getAttributeValue("ETIMEOFDAY")));
		setNmsName(e.getAttributeValue("CNMSNAME"));
		setNPriority(Integer.parseInt(e.getAttributeValue("NPRIORITY")));
		// A missing or non-numeric TIME_TYPE falls back to 1, the default time type.
		try {
			setiTimeType(Integer.parseInt(e.getAttributeValue("TIME_TYPE")));
		} catch (NumberFormatException nfex) {
			setiTimeType(1);
		}
	}

	/**
	 * Per JDBC, numeric getters return 0 for SQL NULL, so empty number columns become 0. String
	 * columns that are null skip their setters and leave those fields null, as in the XML
	 * constructor.
	 */
	public RelateConditionSet(ResultSet rs) throws SQLException {

		setId(rs.getString("Relate_Id"));
		setRelateType(rs.getInt("Relate_Type"));
		setNeType(rs.getInt("NDevType"));
		setMocId(rs.getInt("nMocId"));
		setSeverity(rs.getByte("Param"));
		setSpecId(rs.getInt("nSpec"));
		if (rs.getString("AlmSpec") != null)
			setSpecificProblem(rs.getString("AlmSpec"));
		if (rs.getString("MoiId") != null)
			setMoiId(rs.getString("MoiId"));
		if (rs.getString("MoiType") != null)
			setMoiType(rs.getString("MoiType"));
		if (rs.getString("cMoiName") != null)
			setMoiName(rs.getString("cMoiName"));
		if ((rs.getString("BTime") != null)
				&& !rs.getString("BTime").trim().equals("")) {
			setBeginTime(rs.getString("BTime"));
		}
		if ((rs.getString("ETime") != null)
				&& !rs.getString("ETime").trim().equals("")) {
			setEndTime(rs.getString("ETime"));
		}
		setUpServerity(rs.getInt("Param2"));
		setDelayMSec(rs.getInt("Param2"));
		setIsAttention(rs.getInt("IsAttention"));
		setUserId(rs.getInt("nUserId"));
		setIsActive(rs.getInt("nIsActive"));
		setBTimeOfDay(rs.getLong("BTimeOfDay"));
		setETimeOfDay(rs.getLong("ETimeOfDay"));
		setNmsName(rs.getString("cNmsName"));
		setNPriority(rs.getInt("nPriority"));
		setiTimeType(rs.getInt("I_TYPE_TIME"));

	}

	public String toString() {

		// Prints the raw time strings but not the parsed date fields.
		StringBuffer sb = new StringBuffer("RelateConditionSet[ ");

		sb.append("iId: " + iId + "; ");

		sb.append("RelateType: " + iRelateType + "; ");

		sb.append("NeType: " + iNeType + "; ");

		sb.append("SpecId: " + iSpecId + "; ");

		sb.append("Severity: " + bSeverity + "; ");

		sb.append("MocId: " + iMocId + "; ");

		sb.append("Begin: " + sBeginTime + "; ");

		sb.append("End: " + sEndTime + "; ");

		sb.append("SProblem: " + sSpecificProblem + "; ");

		sb.append("MoiType: " + sMoiType + "; ");

		sb.append("MoiId: " + sMoiId + "; ");

		sb.append("MoiName: " + sMoiName + "; ");

		sb.append("iUpServerity: " + iUpServerity + "; ");

		sb.append("iDelayMSec: " + iDelayMSec + "; ");

		sb.append("iIsAttention: " + iIsAttention + "; ");

		sb.append("iUserId: " + iUserId + "; ");

		sb.append("iIsActive: " + iIsActive + "; ");

		sb.append("lBTimeOfDay: " + lBTimeOfDay + "; ");

		sb.append("lETimeOfDay: " + lETimeOfDay + "; ");

		sb.append("sNmsName: " + sNmsName + "; ");

		sb.append("nPriority: " + nPriority + "; ");

		sb.append("iTimeType: " + iTimeType + "; ");

		sb.append("]");

		return sb.toString();

	}

	/**
	 * iId and iRelateType are left out of the hash, and the long bounds are truncated to int.
	 * A null string field counts as 0, since the setters accept null.
	 */
	public int hashCode() {

		// The terms are summed in int arithmetic, so large values wrap silently instead of
		// failing.
		return (Objects.hashCode(sSpecificProblem)
				+ Objects.hashCode(sBeginTime)
				+ Objects.hashCode(sEndTime)
				+ Objects.hashCode(sMoiType)
				+ Objects.hashCode(sMoiId)
				+ Objects.hashCode(sNmsName)
				+ Objects.hashCode(sMoiName) + iNeType * 10000000
				+ iSpecId * 1000000 + bSeverity * 10000 + iUpServerity * 10000
				+ iDelayMSec * 1000000 + iMocId + iIsAttention * 100000
				+ iIsActive * 1000 + iUserId + (int) lBTimeOfDay
				+ (int) lETimeOfDay + nPriority + iTimeType);
	}

	public String getId() {

		return iId;
	}

	public void setId(String id) {

		this.iId = id;
	}

	public int getNeType() {

		return iNeType;
	}

	public void setNeType(int neType) {

		this.iNeType = neType;
	}

	public String getSpecificProblem() {

		return sSpecificProblem;
	}

	public void setSpecificProblem(String s) {

		sSpecificProblem = s;
	}

	public String getMoiId() {

		return sMoiId;
	}

	public void setMoiId(String moiid) {

		sMoiId = moiid;
	}

	public int getMocId() {

		return iMocId;
	}

	public void setMocId(int mocid) {

		iMocId = mocid;
	}

	public String getMoiType() {

		return sMoiType;
	}

	public void setMoiType(String moitype) {

		sMoiType = moitype;
	}

	public String getMoiName() {

		return sMoiName;
	}

	public void setMoiName(String moiname) {

		sMoiName = moiname;
	}

	public int getSpecId() {

		return iSpecId;
	}

	public void setSpecId(int specId) {

		this.iSpecId = specId;

	}

	public String getBeginTime() {

		return sBeginTime;
	}

	public Date getDtBeginTime() {
		return dtBeginTime;
	}

	public void setBeginTime(String time) {

		sBeginTime = time;

		// 纯数字表示距当前时间的秒数，不解析为日期
		if (time == null || time.equals("") || (time.matches("^\\d+$"))) {

			dtBeginTime = null;
		} else {

			// Other strings are parsed as local-time yyyy-MM-dd HH:mm:ss, reading from the start
			// and ignoring trailing text. Because sBeginTime is assigned before parsing, a failure
			// leaves the new string stored next to the old date when IllegalArgumentException is
			// thrown.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			try {

				dtBeginTime = sdf.parse(time);

			} catch (Exception e) {

				throw new IllegalArgumentException("string <" + time
						+ "> cannot be parsed as a circuit alarm."
						+ "check the date format!");

			}

		}

	}

	public String getEndTime() {

		return sEndTime;
	}

	public Date getDtEndTime() {
		return dtEndTime;
	}

	public void setEndTime(String time) {

		sEndTime = time;

		// Unlike setBeginTime, digits get no special case here, so a numeric end string must parse
		// as a date or the setter throws.
		if (time == null || time.equals("")) {
			dtEndTime = null;
		} else {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			try {
				dtEndTime = sdf.parse(time);
			} catch (Exception e) {
				throw new IllegalArgumentException("string <" + time
						+ "> cannot be parsed as a circuit alarm."
						+ "check the date format!");

			}

		}

	}

	public byte getSeverity() {

		return bSeverity;
	}

	public void setSeverity(byte severity) {

		this.bSeverity = severity;

	}

	public int getRelateType() {

		return iRelateType;
	}

	public void setRelateType(int relateType) {

		this.iRelateType = relateType;

	}

	public int getUpServerity() {

		return iUpServerity;
	}

	public void setUpServerity(int upServerity) {

		iUpServerity = upServerity;

	}

	public int getDelayMSec() {

		return iDelayMSec;
	}

	public void setDelayMSec(int delayMSec) {

		iDelayMSec = delayMSec;

	}

	public int getIsAttention() {

		return iIsAttention;
	}

	public void setIsAttention(int isAttention) {

		iIsAttention = isAttention;

	}

	public int getUserId() {

		return iUserId;
	}

	public void setUserId(int userId) {

		iUserId = userId;

	}

	public int getIsActive() {

		return iIsActive;
	}

	public void setIsActive(int isActive) {
		this.iIsActive = isActive;

	}

	public long getBTimeOfDay() {

		return lBTimeOfDay;
	}

	public void setBTimeOfDay(long bTimeOfDay) {
		this.lBTimeOfDay = bTimeOfDay;

	}

	public long getETimeOfDay() {

		return lETimeOfDay;
	}

	public void setETimeOfDay(long eTimeOfDay) {

		this.lETimeOfDay = eTimeOfDay;

	}

	public String getNmsName() {

		return sNmsName;
	}

	public void setNmsName(String value) {

		this.sNmsName = value;

	}
	
	public int getNPriority()
	  {
	    return nPriority;
	  }

	  public void setNPriority(int priority)
	  {
	    this.nPriority = priority;

	  }

	public int getiTimeType() {
		return iTimeType;

	}

	public void setiTimeType(int iTimeType) {
		this.iTimeType = iTimeType;

	}

	/**
	 * 获取克隆对象,浅克隆
	 * 
	 * @return 克隆对象
	 * 
	 */
	public Object clone() {
		// The copy is shallow: the clone shares both Date objects with the original, so changing
		// one date changes both. The catch cannot fire, because the class implements Cloneable.
		Object o = null;

		try {
			o = (RelateConditionSet) super.clone();
		} catch (CloneNotSupportedException e) {
		}

		return o;
	}

}
