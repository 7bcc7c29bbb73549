/*
 * Decides whether one alarm meets every criterion of a rule condition set. checkRelateCondition
 * reads the alarm's fields and the condition's getters first, then runs its checks in a fixed
 * order and returns false at the first one that fails. Most criteria are skipped when the
 * condition holds 0, -1 or a blank string. getMoiId supplies the alarm's resource id, and derives
 * one when the alarm carries none.
 */
package com.talrivex.agent.sync.rule;

import com.talrivex.agent.common.AlarmIdentity;
import com.talrivex.common.alarm.ProblemCause;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class CompareUtil {
	
	/**
	 * 判断告警是否满足规则条件
	 * 
	 * @param rcsCondition 规则条件
	 * @param pc 告警
	 * 
	 * @return 满足全部条件时返回true
	 */
	
	@SuppressWarnings("unchecked")
	public boolean checkRelateCondition(RelateConditionSet rcsCondition,
			ProblemCause pc) {
		// A new formatter is made on each call because its time zone is switched to UTC below; a
		// shared instance would keep that switch for later calls.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		boolean pcAttention = pc.getIsAttention(); // 关注状态
		int pcNeType = pc.getneType(); // 网元类型

		byte pcSeverity = pc.getInmsSeverity().getSeverity(); // 告警级别
		String pcMoiId = getMoiId(pc); // 资源IID
		String pcMoiName = pc.getNMObjectInstance() == null ? "" : pc.getNMObjectInstance().toString(); // 资源名称
		int pcMocId = pc.getMocid(); // 资源类型id
		String pcMoiType = pc.getMoiType(); // 资源类型名称
		Vector pcCustomerInfo = pc.getCustomerInfo(); // 用户信息
		String pcNmsName = pc.getNmsname(); // 管理域名称
		Date pcLastUpdateTime = pc.getlastUpdateTime(); // 最后更新时间
		Date pcEmsTime = pc.getEmsTime(); // 拍发时间
		Date pcNetTime = pc.getNeTime(); // 网元时间
		String pcSpecificProblem = pc.getRealSpecificProblems(); // 告警标题

		// 将最后更新时间按本地时间格式化后再按UTC解析，取当天已过的毫秒数
		long pcTimeOfDay = 0;
		// Example: an update at local 08:30:15 formats to a string ending "08:30:15". Read back as
		// UTC, it gives a remainder modulo 86400000 of 30615000. Milliseconds are dropped by the
		// format, and with no update time the value stays 0.
		if (pcLastUpdateTime != null) try {
			String tempDate = sdf.format(pcLastUpdateTime);

			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			Date date = sdf.parse(tempDate);

			pcTimeOfDay = date.getTime() % (1000 * 60 * 60 * 24);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int condAttention = rcsCondition.getIsAttention(); // 关注标识
		String condSpecificProblem = rcsCondition.getSpecificProblem(); // 告警标题
		int condNeType = rcsCondition.getNeType(); // 网元类型
		byte condSeverity = rcsCondition.getSeverity(); // 告警级别
		String condMoiId = rcsCondition.getMoiId(); // 资源IID
		String condMoiName = rcsCondition.getMoiName(); // 资源名称
		int condMocId = rcsCondition.getMocId(); // 资源类型id
		String condMoiType = rcsCondition.getMoiType(); // 资源类型名称
		int condUserId = rcsCondition.getUserId(); // 用户ID
		long condBeginTimeOfDay = rcsCondition.getBTimeOfDay(); // 时间范围（毫秒数）
		long condEndTimeOfDay = rcsCondition.getETimeOfDay(); // 结束时间范围（毫秒数）
		String condNmsName = rcsCondition.getNmsName();// 管理域名称
		int condRelateType = rcsCondition.getRelateType(); // 规则类型
		int condTimeType = rcsCondition.getiTimeType(); // 时间类型
		// 告警开始时间
		String condBeginTime = rcsCondition.getBeginTime();
		Date condDtBeginTime = rcsCondition.getDtBeginTime();
		// 告警结束时间
		String condEndTime = rcsCondition.getEndTime();
		Date condDtEndTime = rcsCondition.getDtEndTime();

		// 关注状态
		if (condAttention == 0 && pcAttention == true) {
			return false;
		}
		// 用户ID
		if (condUserId != 0) {
			if (pcCustomerInfo.contains(new Integer(condUserId)) == false) {
				return false;
			}
		}
		// 告警标题
		//ARITHMETIC - ARITHMETIC_ALARM. ARITHMETIC_ALARM is substring of
		// ARITHMETIC
		if (isNotNull(condSpecificProblem)) {
			// 未包含
			if (!isNotNull(pcSpecificProblem)) {
				return false;
			}
			if (0 > pcSpecificProblem.indexOf(condSpecificProblem)) {
				return false;
			}
		}
		// 网元类型
		if (condNeType != 0 && condNeType != pcNeType) {
			return false;
		}
		// 告警级别
		if (condSeverity != -1 && condSeverity != pcSeverity) {
			if ((pcSeverity == 0 && condSeverity == 5)
					|| (pcSeverity == 5 && condRelateType == RuleType.DEFER_ALARM)) {
			} else {
				return false;
			}
		}
		// 开始/结束时间
		if (isNotNull(condBeginTime) && isNotNull(condEndTime)) {
			switch (condTimeType) {
			case 2:
				// 网元时间
				if (pcNetTime != null
						&& (pcNetTime.before(condDtBeginTime) || pcNetTime
								.after(condDtEndTime))) {
					return false;
				}
				break;
			case 3:
				// 拍发时间
				if (pcEmsTime != null
						&& (pcEmsTime.before(condDtBeginTime) || pcEmsTime
								.after(condDtEndTime))) {
					return false;
				}
				break;
			default:
				// 最后更新时间
				if (pcLastUpdateTime != null
						&& (pcLastUpdateTime.before(condDtBeginTime) || pcLastUpdateTime
								.after(condDtEndTime))) {
					return false;
				}
			}
		} else if (isNotNull(condBeginTime)
				&& condBeginTime.matches("^\\d*$")) {
			// 只有开始时间时，其值为距当前时间的秒数
			long curTime = System.currentTimeMillis();
			// Example: a begin value of "300" gives 300000 ms, so an alarm whose chosen time is
			// later than now minus five minutes is rejected, and only alarms at least that old
			// pass. Time types other than 11, 12 and 13 skip this check.
			long lCondTime = Long.parseLong(condBeginTime) * 1000;
			switch (condTimeType) {
			case 11:
				// 最后更新时间
				if (pcLastUpdateTime != null
						&& pcLastUpdateTime.after(new Date(curTime
								- lCondTime))) {
					return false;
				}
				break;
			case 12:
				// 网元时间
				if (pcNetTime != null
						&& pcNetTime.after(new Date(curTime - lCondTime))) {
					return false;
				}
				break;
			case 13:
				// 拍发时间
				if (pcEmsTime != null
						&& pcEmsTime.after(new Date(curTime - lCondTime))) {
					return false;
				}
				break;
			}
		}
		// 资源IID
		if (isNotNull(condMoiId)) {
			if (!condMoiId.equals(pcMoiId)) {
				return false;
			}
		} else if (isNotNull(condMoiName)) {
			// 未包含
			if (0 > pcMoiName.indexOf(condMoiName)) {
				return false;
			}
			if (isNotNull(condMoiType)) {
				if (condMocId != pcMocId || !condMoiType.equals(pcMoiType)) {
					return false;
				}
			} else {
				if (condMocId == 0 || condMocId == pcMocId) {
				} else {
					return false;
				}
			}
		}
		// 时间范围（毫秒模式）
		if (condBeginTimeOfDay != 0 && condEndTimeOfDay != 0) {
			if (condEndTimeOfDay > condBeginTimeOfDay) {
				if (!(condBeginTimeOfDay <= pcTimeOfDay && pcTimeOfDay <= condEndTimeOfDay)) {
					return false;
				}
			} else if (condBeginTimeOfDay > condEndTimeOfDay) {
				// 跨越零点的时间范围
				if (!(condBeginTimeOfDay < pcTimeOfDay || pcTimeOfDay < condEndTimeOfDay)) {
					return false;
				}
			} else {
				if (pcTimeOfDay != condBeginTimeOfDay) {
					return false;
				}
			}
		}
		// 网管域 过滤条件
		if (isNotNull(condNmsName)) {
			if (!condNmsName.equals(pcNmsName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断字符串是否非空
	 * @param str
	 * @return
	 */
	private boolean isNotNull(String str) {
		if (str == null || "".equals(str.trim())) {
			return false;
		}
		return true;
	}

	/**
	 * 获取过滤条件id号
	 * 
	 * @return 如果设置过id，则返回设置的id；否则，返回默认的(name+nmsname+doamin）的md5码。
	 */
	@SuppressWarnings("deprecation")
	private String getMoiId(ProblemCause currentPC) {
		// Uses the alarm's own id when it is non-empty. Otherwise it hashes the object instance
		// name, cut before its first colon when that colon is not at position 0 ("NE1:slot3"
		// becomes "NE1"), together with the management domain name and domain id. Returns null
		// when there is no object instance.
		String sMoiId = currentPC.getMOIID();
		if (sMoiId == null || sMoiId.length() <= 0) {
			if (currentPC.getNMObjectInstance() == null)
				return null;

			String sMoiName = currentPC.getNMObjectInstance().toString();
			if (sMoiName.indexOf(":") > 0) {
				sMoiName = sMoiName.substring(0, sMoiName.indexOf(":"));
			}
			sMoiId = AlarmIdentity.getMd5(sMoiName, currentPC.getNmsname(),
					currentPC.getDomainid());
		}
		return sMoiId;
	}

}
