/*
 * Decides whether one alarm, given as a ProblemCause, satisfies one RelateConditionSet rule.
 * checkRelateCondition reads the needed fields from both objects, then applies the rule's filters
 * in turn and returns false at the first one that fails. A blank string, a zero id or a -1
 * severity in the rule switches that filter off. getMoiId supplies the object id being compared,
 * and derives one when the alarm carries none.
 */
package com.talrivex.agent.rule;

import com.talrivex.agent.Agent;
import com.talrivex.common.alarm.ProblemCause;

import java.util.Date;
import java.util.Vector;

public class CompareUtil {
	private static final String OTHERBEGIN = "@#~BEGIN";

	public boolean checkRelateCondition(RelateConditionSet rcsCondition,
			ProblemCause pc) {
		boolean bPcAttention0 = pc.getIsAttention();
		String sSp0 = null;
		String srcSpecificProblems = pc.getspecificProblems();
		// Only the text before the first marker is matched; with no marker the whole string is
		// used.
		int otherBeginPos = srcSpecificProblems.indexOf("@#~BEGIN");
		if (otherBeginPos == -1)
			sSp0 = srcSpecificProblems;
		else {
			srcSpecificProblems.substring(otherBeginPos
					+ "@#~BEGIN".length());
			sSp0 = srcSpecificProblems.substring(0, otherBeginPos);
		}

		int iNeType0 = pc.getneType();
		byte bSeverity0 = pc.getInmsSeverity().getSeverity();
		pc.getSpecId();
		Date dDate0 = pc.getlastUpdateTime();

		String sMoiId0 = getMoiId(pc);

		String sMoiName0 = (pc.getNMObjectInstance() == null) ? ""
				: pc.getNMObjectInstance().toString();
		int iMocId0 = pc.getMocid();
		String sMoiType0 = pc.getMoiType();

		Vector vCustom = pc.getCustomerInfo();

		// Milliseconds since midnight UTC of the last update, as a day has 86400000 ms; an update
		// at 03:00 UTC gives 10800000.
		long lTimeOfDay0 = dDate0.getTime() % 86400000L;

		String sNmsName0 = pc.getNmsname();

		int iPcAttention1 = rcsCondition.getIsAttention();
		String sSp1 = rcsCondition.getSpecificProblem();
		int iNeType1 = rcsCondition.getNeType();
		byte bSeverity1 = rcsCondition.getSeverity();
		rcsCondition.getSpecId();
		String sDate1 = rcsCondition.getBeginTime();
		Date dDate1 = rcsCondition.getDtBeginTime();
		String sDate2 = rcsCondition.getEndTime();
		Date dDate2 = rcsCondition.getDtEndTime();
		String sMoiId1 = rcsCondition.getMoiId();
		String sMoiName1 = rcsCondition.getMoiName();
		int iMocId1 = rcsCondition.getMocId();
		String sMoiType1 = rcsCondition.getMoiType();
		int iUserId = rcsCondition.getUserId();
		long lBTimeOfDay = rcsCondition.getBTimeOfDay();
		long lETimeOfDay = rcsCondition.getETimeOfDay();
		String sNmsName1 = rcsCondition.getNmsName();
		int relateType = rcsCondition.getRelateType();

		// A rule with attention flag 0 never matches an alarm marked for attention.
		if ((iPcAttention1 == 0) && (bPcAttention0)) {
			return false;
		}

		if ((iUserId != 0) && (!vCustom.contains(new Integer(iUserId))))
			return false;
		// Matching goes on if either side is blank or the alarm's problem text contains the
		// rule's; otherwise the method returns false.
		if ((!isNotNull(sSp0)) || (!isNotNull(sSp1))
				|| (0 <= sSp0.indexOf(sSp1))) {
			if ((iNeType1 == 0) || (iNeType1 == iNeType0)) {
				// Severities must agree unless the rule takes any (-1). Two pairs are exempt:
				// alarm 0 with rule 5, and alarm 5 when the rule's type is DEFER_ALARM. Alarm 3
				// against rule 5 fails.
				if ((bSeverity1 != -1) && (bSeverity1 != bSeverity0)
						&& (((bSeverity0 != 0) || (bSeverity1 != 5))
								&& ((bSeverity0 != 5) || (relateType != RelateConditionSet.DEFER_ALARM)))) {
					return false;
				}

				// The bounds are inclusive, so an update exactly at the begin or end time passes.
				if ((isNotNull(sDate1)) && (isNotNull(sDate2))
						&& ((dDate0.before(dDate1)) || (dDate0.after(dDate2)))) {
					return false;
				}

				// A rule object id needs exact equality and overrides the name, type and class
				// checks. Otherwise the name must be a substring, and a rule type requires both
				// class id and type to be equal.
				if (isNotNull(sMoiId1)) {
					if (!sMoiId1.equals(sMoiId0))
						return false;
				} else if (isNotNull(sMoiName1)) {
					if (0 > sMoiName0.indexOf(sMoiName1)) {
						return false;
					}
					if (isNotNull(sMoiType1)) {
						if ((iMocId1 != iMocId0)
								|| (!sMoiType1.equals(sMoiType0)))
							return false;
					} else if ((iMocId1 != 0) && (iMocId1 != iMocId0))
						return false;
				}

				// Both bounds must be nonzero to apply. With begin 22:00 and end 06:00 the window
				// wraps: 03:00 passes, and 12:00 fails because it lies between end and begin.
				// Equal bounds accept only that exact millisecond.
				if ((lBTimeOfDay != 0L) && (lETimeOfDay != 0L)) {
					if (lETimeOfDay > lBTimeOfDay) {
						if ((lBTimeOfDay > lTimeOfDay0)
								|| (lTimeOfDay0 > lETimeOfDay))
							return false;
					} else if (lBTimeOfDay > lETimeOfDay) {
						// range wraps past midnight
						if ((lBTimeOfDay >= lTimeOfDay0)
								&& (lTimeOfDay0 >= lETimeOfDay))
							return false;
					} else if (lTimeOfDay0 != lBTimeOfDay) {
						return false;
					}

				}

				if ((isNotNull(sNmsName1)) && (!sNmsName1.equals(sNmsName0))) {
					return false;
				}

				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Whitespace-only text counts as empty, so such a rule field disables its filter.
	 */
	private boolean isNotNull(String str) {
		if ((str != null) && (!str.trim().equals("")))
			return true;
		return false;
	}

	/**
	 * With no MOIID, falls back to the instance text cut at the first colon past index 0
	 * ("NE1:port3" becomes "NE1") and passes it with the NMS name to Agent.getMd5. Returns null
	 * when neither source exists.
	 */
	public static String getMoiId(ProblemCause currentPC) {
		String sMoiId = currentPC.getMOIID();
		if ((sMoiId == null) || (sMoiId.length() <= 0)) {
			if (currentPC.getNMObjectInstance() == null)
				return null;

			String sMoiName = currentPC.getNMObjectInstance().toString();
			if (sMoiName.indexOf(":") > 0) {
				sMoiName = sMoiName.substring(0, sMoiName.indexOf(":"));
			}
			sMoiId = Agent.getMd5(sMoiName, currentPC.getNmsname());
		}

		return sMoiId;
	}
}
