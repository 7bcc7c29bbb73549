/*
 * Decides whether one fault matches one relation condition set. checkRelateCondition first gathers
 * the fault's and the condition's fields. It then applies checks in a fixed order: attention,
 * customer, description substring, NE type, severity, date range, object location, time of day and
 * NMS name. It returns false at the first mismatch and true only if every check passes. A
 * condition field left at its unset value (0, -1, or a null or blank string) skips its check.
 * getMoiId supplies the fault's object id for the resource comparison.
 */
package com.talrivex.agent.rule;

import com.talrivex.agent.Agent;
import com.talrivex.common.alarm.ProblemCause;

import java.util.Date;
import java.util.Vector;

/**
 * <p>Title:关联条件的比较工具</p>
 * <p>Description: 将故障对象(ProblemCause)与关联条件集合(RelateConditionSet)进行匹配</p>
 */

public class CompareUtil {

    /**
     * 故障描述中'其它'信息的起始标记
     * */
	private static final String OTHERBEGIN = "@#~BEGIN";

	/**
	 * 以指定的关联表达式,分析故障属性以定论是否命中
	 * */
	public boolean checkRelateCondition(RelateConditionSet rcsCondition
									  , ProblemCause pc
                                       ) {
		boolean bPcAttention0 = pc.getIsAttention();
        // 只取'其它'标记之前的故障描述参与比较
		String sSp0 = null ;
		String srcSpecificProblems = pc.getspecificProblems();
        // Only the text before OTHERBEGIN is compared. For example, "Link down@#~BEGINx" is
        // compared as "Link down".
        int otherBeginPos = srcSpecificProblems.indexOf(OTHERBEGIN);
        if(otherBeginPos == -1){
            sSp0 = srcSpecificProblems;
        }else{
            srcSpecificProblems.substring(otherBeginPos + OTHERBEGIN.length());
            sSp0 = srcSpecificProblems.substring(0, otherBeginPos);
        }
		int iNeType0 = pc.getneType();
		byte bSeverity0 = pc.getInmsSeverity().getSeverity();
		pc.getSpecId();
		Date dDate0 = pc.getlastUpdateTime();
        String sMoiId0 = getMoiId(pc);
        String sMoiName0 = pc.getNMObjectInstance() == null ? "" : pc.getNMObjectInstance().toString();
        int iMocId0 = pc.getMocid();
		String sMoiType0 = pc.getMoiType();

		Vector vCustom = pc.getCustomerInfo();
		// Milliseconds since midnight UTC, because epoch milliseconds are reduced modulo
		// 86,400,000. For example, 90,000,000 gives 3,600,000, which is 01:00.
		long lTimeOfDay0 = dDate0.getTime() % (24 * 60 * 60 * 1000);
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

		// 0.是否重要用户不匹配
		if (iPcAttention1 == 0 && bPcAttention0 == true) {
			// A condition with attention 0 rejects attention-flagged faults. Any other value
			// accepts both kinds.
			return false;
		}

		// 1.在此检验申告用户
		if (iUserId != 0) {
			// The fault's customer list must contain the user id boxed as an Integer.
			if (vCustom.contains(new Integer(iUserId)) == false) {
				return false;
			}
		}

		// 2.若指定的故障不被故障描述子串包含，则不匹配
		if (isNotNull(sSp0) && isNotNull(sSp1)) { // NOTNULL
			// Substring test: condition "down" matches fault text "Link down". A blank string on
			// either side skips the check.
			if (0 > sSp0.indexOf(sSp1)) {
				return false;
			}
		}
		// 3.判断网元类型
		if (iNeType1 != 0) {
			if (iNeType1 != iNeType0) {
				return false;
			}

		}// NOTNULL

		// 4.若指定的事件严重度不命中结束
		if (bSeverity1 != -1) {
			// A fault of severity 5 passes any severity condition. Otherwise the values must be
			// equal, except that a fault of 0 also matches condition 5. For example, condition 5
			// with fault 0 matches, while condition 3 with fault 0 does not.
			if (bSeverity0 == 5) { // 严重度为5的故障
				; // 不做严重度判断
			} else {
				if (bSeverity1 != bSeverity0 && !(bSeverity0 == 0 && bSeverity1 == 5)) { // 未命中--------不匹配
					return false;
				}
			}
		}// NOTNULL

		// 5.若故障不落实指定时段,则不匹配
		if ((isNotNull(sDate1) && isNotNull(sDate2))) {
			// Both ends are inclusive. The parsed Dates come from setBeginTime and setEndTime and
			// are read only when both strings are non-blank.
			if (dDate0.before(dDate1) || dDate0.after(dDate2)) {
				return false;
			}
		}// NOTNULL

		// 6.故障定位比较..............................
		// 6.1 统一资源
		if (isNotNull(sMoiId1)) {
			// A resource id in the condition takes precedence. When it is set, the name, type and
			// mocid checks below are skipped.
			if (sMoiId1.equals(sMoiId0) == false) {
				return false;
			}

		}
		// 6.2判断对象实例是否匹配
		else if (isNotNull(sMoiName1)) {
			// The name matches by substring. If a type is given, both the type and the mocid must
			// match exactly; otherwise a non-zero mocid alone must match.
			if (0 > sMoiName0.indexOf(sMoiName1)) {
				return false;
			}
			// 如果有对象实例类型指定
			if (isNotNull(sMoiType1)) {
				// 则精确匹配
				if(iMocId1 != iMocId0 || sMoiType1.equals(sMoiType0) == false){
					return false; 
				}
			}else{
				// 如果有定义设备类型是不会为0的
				if (iMocId1 != 0) {
					// 则精确匹配
					if (iMocId1 != iMocId0) {
						return false; // 没有对象实例类型指定
					}
				}
			}

		} // End 对象实例是否匹配判断..

		// 6.故障定位比较.完成..............................


		// 7.判断时间(一天中的时间)是否在时间范围内
		if ((lBTimeOfDay != 0 && lETimeOfDay != 0)) {
			// With begin before end, the range is inclusive. For example, begin 8h (28,800,000)
			// and end 18h reject a fault at 20h.
			if (lETimeOfDay > lBTimeOfDay) {
				if (lBTimeOfDay > lTimeOfDay0 || lTimeOfDay0 > lETimeOfDay) {
					return false;
				}
			} else if (lBTimeOfDay > lETimeOfDay) {// End Time Less than Begin
													// Time
				if (lBTimeOfDay >= lTimeOfDay0 && lTimeOfDay0 >= lETimeOfDay) {
					// With begin after end, the range wraps past midnight. For example, begin 22h
					// and end 6h reject faults from 06:00 through 22:00, both ends included. The
					// check is skipped unless both begin and end are non-zero.
					return false;
				}
			} else {
				// When begin equals end, only that exact millisecond matches.
				if (lTimeOfDay0 != lBTimeOfDay) {
					return false;
				}

			}
		}// notnull

		// 8.判断网管是否匹配
		if (isNotNull(sNmsName1)) {
			// Exact, case-sensitive comparison.
			if (!sNmsName1.equals(sNmsName0)) {
				return false;
			}
		}// notnull

		return true;
	}
	/**
	 * key是否为非空
	 * 
	 * @param str
	 *            key内容
	 * @return boolean 返回依据空内容决疑的一个判定
	 */
	private boolean isNotNull(String str) {
		// A string of only whitespace counts as empty.
		if (str != null && !str.trim().equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
     * 针对故障计算其对象标识;
     * 故障未带标识时,以对象实例名(冒号之前部分)与网管名称计算MD5
     * @param  currentPC ProblemCause 当前故障对象
     * @return String 对象标识,无对象实例时为null
     */
    public static String getMoiId(ProblemCause currentPC) {
        // The fault's own id is used when it is non-empty. Otherwise the instance name up to its
        // first colon is passed with the NMS name to Agent.getMd5, so "ne1:p3" uses "ne1". A colon
        // at index 0 is kept, since the index must be greater than 0.
        String sMoiId = currentPC.getMOIID();
        if (sMoiId == null || sMoiId.length() <= 0) {
            if (currentPC.getNMObjectInstance() == null) {
                return null;
            }
            String sMoiName = currentPC.getNMObjectInstance().toString();
            if (sMoiName.indexOf(":") > 0) {
                sMoiName = sMoiName.substring(0, sMoiName.indexOf(":"));
            }
            sMoiId = Agent.getMd5(sMoiName, currentPC.getNmsname());
        }
        return sMoiId;
    }
}
