/*
 * Holds one relate rule: the alarm fields it matches on, its relate type and a few action values,
 * with plain getters and setters read by CompareUtil.checkRelateCondition. The constructor's
 * defaults leave every filter switched off, since the matcher skips blank strings, zero ids and
 * severity -1. The begin and end time setters keep both the raw string and a parsed Date, and the
 * matcher uses the Date only when the string is nonblank. The public static ints are relate type
 * codes, and DEFER_ALARM changes how severity is matched.
 */
package com.talrivex.agent.rule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class RelateConditionSet {
	public static int ALARM_FILTER = 31;

	public static int ALARM_SHIELD = 32;

	public static int CLEAR_AFTER_ASKED = 33;

	public static int ALARM_COUNT_RESTRAIN = 34;

	public static int LONGTIME_NO_ALARM = 35;

	/**
	 * For a rule of this type, CompareUtil lets an alarm of severity 5 pass the severity check
	 * whatever severity the rule names.
	 */
	public static int DEFER_ALARM = 36;

	public static int LEVEL_ALARM = 3;

	public static int DEFER_ALARM_CLEAR = 10036;
	private String iId;
	private int iNeType;
	private String sSpecificProblem;
	private int iMocId;
	private String sMoiId;
	private String sMoiType;
	private String sMoiName;
	private int iRelateType;
	private int iSpecId;
	private String sBeginTime;
	private Date dtBeginTime;
	private String sEndTime;
	private Date dtEndTime;
	private byte bSeverity;
	private int iUpServerity;
	private int iDelayMSec;
	private int iIsAttention;
	private int iUserId;
	private int iIsActive;
	private long lBTimeOfDay;
	private long lETimeOfDay;
	private String sNmsName;
	private int nPriority;

	public RelateConditionSet() {
		this.iId = "0";

		this.iNeType = 0;
		this.sSpecificProblem = "";

		this.iMocId = 0;
		this.sMoiId = "";
		this.sMoiType = "";
		this.sMoiName = "";

		this.iRelateType = 0;
		this.iSpecId = 0;
		this.sBeginTime = "";

		// These epoch Dates pair with empty strings, so the matcher ignores them until a setter
		// runs; a setter given null or "" stores null instead.
		this.dtBeginTime = new Date(0L);
		this.sEndTime = "";
		this.dtEndTime = new Date(0L);

		// -1 means any severity when matching. With this and the next two -1 values, a fresh
		// object hashes to -10000 - 10000 - 1000000 = -1020000, since every empty string hashes to
		// 0.
		this.bSeverity = -1;
		this.iUpServerity = -1;
		this.iDelayMSec = -1;

		this.iIsAttention = 0;
		this.iUserId = 0;
		this.iIsActive = 0;

		// The matcher checks the window only when both bounds are nonzero, so 0 disables it.
		this.lBTimeOfDay = 0L;
		this.lETimeOfDay = 0L;

		this.sNmsName = "";
		this.nPriority = 0;
	}

	public String toString() {
		// The parsed dates are left out; only their source strings appear.
		StringBuffer sb = new StringBuffer("RelateConditionSet[ ");

		sb.append("iId: " + this.iId + "; ");
		sb.append("RelateType: " + this.iRelateType + "; ");
		sb.append("NeType: " + this.iNeType + "; ");
		sb.append("SpecId: " + this.iSpecId + "; ");
		sb.append("Severity: " + this.bSeverity + "; ");
		sb.append("MocId: " + this.iMocId + "; ");
		sb.append("Begin: " + this.sBeginTime + "; ");
		sb.append("End: " + this.sEndTime + "; ");
		sb.append("SProblem: " + this.sSpecificProblem + "; ");
		sb.append("MoiType: " + this.sMoiType + "; ");
		sb.append("MoiId: " + this.sMoiId + "; ");
		sb.append("MoiName: " + this.sMoiName + "; ");
		sb.append("iUpServerity: " + this.iUpServerity + "; ");
		sb.append("iDelayMSec: " + this.iDelayMSec + "; ");
		sb.append("iIsAttention: " + this.iIsAttention + "; ");
		sb.append("iUserId: " + this.iUserId + "; ");
		sb.append("iIsActive: " + this.iIsActive + "; ");

		sb.append("lBTimeOfDay: " + this.lBTimeOfDay + "; ");
		sb.append("lETimeOfDay: " + this.lETimeOfDay + "; ");

		sb.append("sNmsName: " + this.sNmsName + "; ");

		sb.append("nPriority: " + this.nPriority + "; ");
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Every field except iId and the parsed dates contributes; the dates enter only through their
	 * strings. Arithmetic is int and wraps on overflow, and the time-of-day longs are cut to int.
	 * A null string field counts as 0, since the setters accept null.
	 */
	public int hashCode() {
		return Objects.hashCode(this.sSpecificProblem)
				+ Objects.hashCode(this.sBeginTime)
				+ Objects.hashCode(this.sEndTime)
				+ Objects.hashCode(this.sMoiType)
				+ Objects.hashCode(this.sMoiId)
				+ Objects.hashCode(this.sNmsName)
				+ Objects.hashCode(this.sMoiName) + this.iNeType * 10000000
				+ this.iSpecId * 1000000 + this.bSeverity * 10000
				+ this.iUpServerity * 10000 + this.iDelayMSec * 1000000
				+ this.iMocId + this.iIsAttention * 100000 + this.iIsActive
				* 1000 + this.iUserId + (int) this.lBTimeOfDay
				+ (int) this.lETimeOfDay + this.nPriority;
	}

	public String getId() {
		return this.iId;
	}

	public void setId(String id) {
		this.iId = id;
	}

	public int getNeType() {
		return this.iNeType;
	}

	public void setNeType(int neType) {
		this.iNeType = neType;
	}

	public String getSpecificProblem() {
		return this.sSpecificProblem;
	}

	/**
	 * Matched as a substring of the alarm's problem text before its marker; blank matches every
	 * alarm.
	 */
	public void setSpecificProblem(String specificProblem) {
		this.sSpecificProblem = specificProblem;
	}

	public String getMoiId() {
		return this.sMoiId;
	}

	/**
	 * A nonblank id makes the matcher compare ids exactly and ignore name, type and class id.
	 */
	public void setMoiId(String moiid) {
		this.sMoiId = moiid;
	}

	public int getMocId() {
		return this.iMocId;
	}

	public void setMocId(int mocid) {
		this.iMocId = mocid;
	}

	public String getMoiType() {
		return this.sMoiType;
	}

	/**
	 * When nonblank and reached through a name match, both this type and the class id must equal
	 * the alarm's.
	 */
	public void setMoiType(String moitype) {
		this.sMoiType = moitype;
	}

	public String getMoiName() {
		return this.sMoiName;
	}

	public void setMoiName(String moiname) {
		this.sMoiName = moiname;
	}

	public int getSpecId() {
		return this.iSpecId;
	}

	public void setSpecId(int specId) {
		this.iSpecId = specId;
	}

	public String getBeginTime() {
		return this.sBeginTime;
	}

	public Date getDtBeginTime() {
		return this.dtBeginTime;
	}

	/**
	 * The string is stored before parsing, so after an IllegalArgumentException it holds the
	 * rejected text while the previous Date stays. A whitespace-only string is not "" and fails to
	 * parse.
	 */
	public void setBeginTime(String beginTime) {
		this.sBeginTime = beginTime;
		if ((beginTime != null) && (!beginTime.equals(""))) {
			// Parses in the default time zone; DateFormat.parse may stop before the end of the
			// text and still succeed, so trailing text after a valid time is ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				this.dtBeginTime = sdf.parse(beginTime);
			} catch (Exception e) {
				throw new IllegalArgumentException("string <" + beginTime
						+ "> cannot be parsed as a circuit alarm."
						+ "check the date format!");
			}
		} else {
			this.dtBeginTime = null;
		}
	}

	public String getEndTime() {
		return this.sEndTime;
	}

	public Date getDtEndTime() {
		return this.dtEndTime;
	}

	/**
	 * Mirrors setBeginTime: same pattern, null for "" or null input, and the raw string is kept
	 * even when parsing throws.
	 */
	public void setEndTime(String endTime) {
		this.sEndTime = endTime;
		if ((endTime != null) && (!endTime.equals(""))) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				this.dtEndTime = sdf.parse(endTime);
			} catch (Exception e) {
				throw new IllegalArgumentException("string <" + endTime
						+ "> cannot be parsed as a circuit alarm."
						+ "check the date format!");
			}
		} else {
			this.dtEndTime = null;
		}
	}

	public byte getSeverity() {
		return this.bSeverity;
	}

	/**
	 * -1 accepts any severity; other values must equal the alarm's severity, apart from the pairs
	 * CompareUtil exempts.
	 */
	public void setSeverity(byte severity) {
		this.bSeverity = severity;
	}

	public int getRelateType() {
		return this.iRelateType;
	}

	public void setRelateType(int relateType) {
		this.iRelateType = relateType;
	}

	public int getUpServerity() {
		return this.iUpServerity;
	}

	public void setUpServerity(int upServerity) {
		this.iUpServerity = upServerity;
	}

	public int getDelayMSec() {
		return this.iDelayMSec;
	}

	public void setDelayMSec(int delayMSec) {
		this.iDelayMSec = delayMSec;
	}

	public int getIsAttention() {
		return this.iIsAttention;
	}

	/**
	 * 0 makes the rule reject alarms flagged for attention; any other value accepts them.
	 */
	public void setIsAttention(int isAttention) {
		this.iIsAttention = isAttention;
	}

	public int getUserId() {
		return this.iUserId;
	}

	/**
	 * 0 matches any customer; otherwise the alarm's customer info must contain this id as an
	 * Integer.
	 */
	public void setUserId(int userId) {
		this.iUserId = userId;
	}

	public int getIsActive() {
		return this.iIsActive;
	}

	public void setIsActive(int isActive) {
		this.iIsActive = isActive;
	}

	public long getBTimeOfDay() {
		return this.lBTimeOfDay;
	}

	/**
	 * Milliseconds after midnight UTC, compared with the alarm's update time modulo one day; a
	 * begin greater than the end means a window across midnight.
	 */
	public void setBTimeOfDay(long bTimeOfDay) {
		this.lBTimeOfDay = bTimeOfDay;
	}

	public long getETimeOfDay() {
		return this.lETimeOfDay;
	}

	public void setETimeOfDay(long eTimeOfDay) {
		this.lETimeOfDay = eTimeOfDay;
	}

	public String getNmsName() {
		return this.sNmsName;
	}

	/**
	 * Blank matches any NMS; otherwise the alarm's NMS name must be equal.
	 */
	public void setNmsName(String nmsName) {
		this.sNmsName = nmsName;
	}

	public int getNPriority() {
		return this.nPriority;
	}

	public void setNPriority(int priority) {
		this.nPriority = priority;
	}
}
