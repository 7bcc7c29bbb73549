/*
 * Computes the MD5 key that identifies an alarm. The shorter overloads split the original specific
 * problems into its real part, other info and EMSSN, and fill in the configured domain id. The
 * full overload then chooses the key factors, and getMd5 adds the EMS name and domain id when
 * configured before hashing.
 */
package com.talrivex.agent.common;

import com.talrivex.agent.config.AgentConfig;
import com.talrivex.common.tags.SpUtils;
import com.talrivex.utility.Md5;

import java.io.UnsupportedEncodingException;

/**
 * 生成告警唯一标识md5值方法
 * 
 */
public class AlarmIdentity {

	public static String getAlarmKey(String moiName, int probableCause,
			String orgSpecificProblems, String emsName) {
		return getAlarmKey(moiName, probableCause, orgSpecificProblems,
				emsName, AgentConfig.getInstn().getDomainid());
	}

	/**
	 * 获取告警对应md5值
	 * 
	 * @param moiName
	 *            告警源Dn
	 * @param probableCause
	 *            事件类型
	 * @param orgSpecificProblems
	 *            原始specificProblems
	 * @param emsName
	 *            系统名称
	 * @param domainid
	 * @return
	 */
	public static String getAlarmKey(String moiName, int probableCause,
			String orgSpecificProblems, String emsName, String domainid) {
		String realSp = SpUtils.getReadSpFromOrgSp(orgSpecificProblems);
		String spOtherInfo = SpUtils.getOtherInfoFromOrgSp(orgSpecificProblems);
		String emssn = SpUtils.getEMSSN(spOtherInfo);

		return getAlarmKey(moiName, probableCause, realSp, spOtherInfo, emssn,
				emsName, domainid);
	}

	/**
	 * 获取告警对应md5值
	 * 
	 * @param moiName
	 *            告警源Dn
	 * @param probableCause
	 *            事件类型
	 * @param realSp
	 *            事件名称
	 * @param spOtherInfo
	 *            事件描述
	 * @param emssn
	 * @param emsName
	 *            系统名称
	 * @param domainid
	 * @return
	 */
	public static String getAlarmKey(String moiName, int probableCause,
			String realSp, String spOtherInfo, String emssn, String emsName,
			String domainid) {

		/** 截断specificProblems(OtherInfo):按字节长度从左截断 */
		String oiCharset = AgentConfig.getInstn().getSpCharset();
		// Other info is cut to the configured byte count in the configured charset before hashing,
		// so texts that differ only past the limit give the same key. With an unsupported charset,
		// the text is hashed uncut.
		int oiByteLimit = AgentConfig.getInstn().getSpCutByteLimit();
		try {
			byte[] oiByte = spOtherInfo.getBytes(oiCharset);
			if (oiByte.length > oiByteLimit) {
				spOtherInfo = new String(oiByte, 0, oiByteLimit, oiCharset);
			}
		} catch (UnsupportedEncodingException e) {
			System.err.println("\u4e0d\u652f\u6301\u7684\u7f16\u7801\u7c7b\u578b\uff0c\u65e0\u6cd5\u622a\u65adspecificProblems."
					+ e);
		}

		StringBuffer alarmKeySB = new StringBuffer();
		// An EMSSN counts as absent when it is null, blank or the text "null"; when present, it
		// replaces the source DN, cause and problem text as the only factor.
		if (emssn == null || "".equals(emssn.trim())
				|| "null".equalsIgnoreCase(emssn)) {
			// 不存在EMSSN信息，采用MOIname,PC,SP,OI作为Md5计算因子
			alarmKeySB.append(moiName);
			alarmKeySB.append(probableCause);
			alarmKeySB.append(realSp);
			if (AgentConfig.getInstn().isIncludeAddInfo2Md5()) {
				alarmKeySB.append(spOtherInfo);
			} else {
				// Truncation happens first, so if the cut removed the end marker, the ADDT section
				// is kept.
				alarmKeySB.append(removeADDT(spOtherInfo));
			}
		} else {
			// 存在emssn，采用EMSSN作为Md5计算因子
			alarmKeySB.append(emssn);
		}

		return getMd5(alarmKeySB.toString(), emsName, domainid);
	}

	/**
	 * 从specificProblems中去除ADDT段内的信息
	 * 
	 * @param spOtherInfo
	 *            specificProblems的相关信息(形如：SP@#OI@DESC@#ADDTA...@#ADDTZ...)
	 * @return 去掉ADDT段内的信息后的字符串
	 */
	private static String removeADDT(String spOtherInfo) {
		String rstOtherInfo = spOtherInfo;
		if (spOtherInfo != null) {
			int addtBgnIdx = spOtherInfo.indexOf("@#ADDTA");
			int addtEndIdx = spOtherInfo.indexOf("@#ADDTZ");
			// Both markers must exist, with the start before the end. The text between them,
			// markers included, is removed, so "A@#ADDTAx@#ADDTZB" becomes "AB".
			if (addtBgnIdx >= 0 && addtEndIdx >= 0 && addtBgnIdx < addtEndIdx) {
				rstOtherInfo = spOtherInfo.substring(0, addtBgnIdx)
						+ spOtherInfo.substring(addtEndIdx
								+ "@#ADDTZ".length());
			}
		}
		return rstOtherInfo;
	}

	/**
	 * 获取告警对应Md5值
	 * 
	 * @param moiName
	 *            告警源Dn
	 * @param emsName
	 *            系统名称
	 * @param domainid
	 *            domainid
	 * @return
	 */
	public static String getMd5(String moiName, String emsName, String domainid) {
		// The AgentConfig flags alone decide whether the EMS name and domain id join the hashed
		// string, so changing them changes every key.
		StringBuffer buf = new StringBuffer("");
		buf.append(moiName);
		if (AgentConfig.getInstn().isIncludeEms2Md5()) {
			buf.append(emsName);
		}
		if (AgentConfig.getInstn().isIncludeDomainid2Md5()) {
			buf.append(domainid);
		}
		return Md5.getMD5(buf.toString());
	}
}
