/*
 * Checks an agent's XML configuration file and reports what it finds, mostly through the log. The
 * file is decoded as GB2312 and parsed with JDOM. The check first walks the Agent element
 * (appType, domainid, devtypes, nmsnames), then the Database flags that matter for that appType,
 * then each Adapter child, comparing it with the agent-level lists. Two static lookup tables turn
 * codes into display labels, and they affect only log text. The process exits with status 1 only
 * for a missing file, an unsupported encoding, a parse error or a non-integer appType; every other
 * finding is logged or sent as an event, and checking goes on.
 */
package com.talrivex.agent.check;

import com.talrivex.adapter.common.LogsMgr;
import com.talrivex.agent.monitor.wait.WaitMoiCon;
import com.talrivex.agent.monitor.wait.WaitMoiManager;
import com.talrivex.waitmonitor.common.EventType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

/**
 * 检查Agent配置文件的配置项
 */
public class ConfigCheck {
	/**
	 * Shared by the static method below; every check result goes through this logger.
	 */
	private static Logger logger = LogsMgr.CCK_LOG;
	/**
	 * Maps a domain id string to a region label; it is used only to print the region or report an
	 * unknown domainid.
	 */
	private static Map domainMap = new HashMap();
	/**
	 * Maps a device type code string to a display label; lookups use the exact token text, so a
	 * code surrounded by spaces is not found.
	 */
	private static Map devMap = new HashMap();

	static {
		// Fills both tables once, when the class loads; checkAgentConfigFile reads them.
		domainMap.put("1010001", "长途传输网");
		domainMap.put("1020002", "广州");
		domainMap.put("1020003", "清远");
		domainMap.put("1020004", "韶关");
		domainMap.put("1030005", "深圳");
		domainMap.put("1030006", "中山");
		domainMap.put("1030007", "江门");
		domainMap.put("1030022", "珠海");
		domainMap.put("1040008", "东莞");
		domainMap.put("1040009", "惠州");
		domainMap.put("1040010", "河源");
		domainMap.put("1050011", "佛山");
		domainMap.put("1050012", "肇庆");
		domainMap.put("1050013", "云浮");
		domainMap.put("1050014", "茂名");
		domainMap.put("1050015", "阳江");
		domainMap.put("1050016", "湛江");
		domainMap.put("1060017", "汕尾");
		domainMap.put("1060018", "揭阳");
		domainMap.put("1060019", "汕头");
		domainMap.put("1060020", "潮州");
		domainMap.put("1060021", "梅州");

		// Some labels start with padding spaces, and that padding is copied as-is into the logged
		// devtypes string.
		devMap.put("1", "   S1240");
		devMap.put("2", "   5ESS");
		devMap.put("3", "   CC08");
		devMap.put("4", "   EWSD");
		devMap.put("5", "   F150");
		devMap.put("6", "   HARRIS");
		devMap.put("7", "   AXE10");
		devMap.put("8", "   DMS100");
		devMap.put("9", "   ZXJ10");
		devMap.put("10", "  SP30");
		devMap.put("11", "  HJD04");
		devMap.put("12", "  NEAX");
		devMap.put("13", "  SDTB");
		devMap.put("100", " SWITCH");

		devMap.put("201", " CC08 NGN");
		devMap.put("401", " UT CORE");
		devMap.put("402", " ZTE PAS");
		devMap.put("403", " UT WIRELESS");
		devMap.put("404", " LUCENT WIRELESS");
		devMap.put("405", " UT SM");
		devMap.put("406", " UT IPAS");
		devMap.put("500", " ZteCDMA WIRELESS");
		devMap.put("501", " ZteCDMA CORE");

		devMap.put("801", " NEC SDH");
		devMap.put("802", " LUCENT SDH");
		devMap.put("803", " HUAWEI SDH");
		devMap.put("804", " MARCONI SDH");
		devMap.put("805", " NEC PDH");
		devMap.put("806", " HUAWEI DWDM");
		devMap.put("807", " ZTE DWDM");
		devMap.put("808", " ZTE SDH");
		devMap.put("809", " SIEMENTS SDH");
		devMap.put("810", " SIEMENTS SDH");
		devMap.put("811", " HUAWEI RMS");
		devMap.put("812", " Nortel SDH");
		devMap.put("813", " HUAWEI GN");
		devMap.put("814", " ECI_XDM");
		devMap.put("815", " ECI_SYNCOM");
		devMap.put("816", " LUCENT DWDM");
		devMap.put("817", " LUCENT DXC");
		devMap.put("818", " FUJITSU SDH");
		devMap.put("819", " FUJITSU MW");
		devMap.put("820", " ALCATEL SDH");
		devMap.put("821", " FiberHome SDH");
		devMap.put("822", " ERICSSON SDH");
		devMap.put("823", " DaTang SDH");
		devMap.put("824", " FiberHome PDH");
		devMap.put("825", " ERICSSON DXC");
		devMap.put("826", " ZTE SDH");
		devMap.put("827", " ECI SDH");
		devMap.put("828", " GTX");
		devMap.put("830", " catt SDH");
		devMap.put("831", " FH SDH");

		devMap.put("1201", "NORTEL ATM");
		devMap.put("1202", "CISCO ROUTER");
		devMap.put("1203", "HUAWEI N2000");
		devMap.put("1204", "ALCATEL BN");
		devMap.put("1205", "NOKIA ADSL");
		devMap.put("1206", "IP MNA");
		devMap.put("1207", "HUAWEI N2000");
		devMap.put("1208", "LUCENT ATM");
		devMap.put("1209", "NET DDN");
		devMap.put("1210", "JUNIPER IP");
		devMap.put("1211", "DLINK IP");
		devMap.put("1212", "UT DSLAM");
		devMap.put("1213", "CISCO IP");
		devMap.put("1214", "DATA OTHER");
		devMap.put("1215", "TONGZE DSLAM");
		devMap.put("1216", "ZHUOXIN IP");
		devMap.put("1217", "RUISIKANGDA IP"); 
		devMap.put("1218", "ZHONGZE IP");
		devMap.put("1219", "ZTE DSLAM");
		devMap.put("1220", "FiberHome IP");
		devMap.put("1221", "DigitalNetSky IP");
		devMap.put("1222", "Harbour ADSL");
		devMap.put("1230", "MARCONI ATM");
		devMap.put("1233", "ALCATEL ADSL ");
		
		devMap.put("1601","POWER");
		devMap.put("1602", "EMERSON POWER ");
		devMap.put("1603", "EMERSON POWER  ");
		devMap.put("1604", "ZTE POWER ");
		devMap.put("1605", "VCOM POWER");
		devMap.put("1606", "KangDa Power");
		devMap.put("1607", "XinMei Power");
		
		devMap.put("1701", "Seaway System");

		devMap.put("1801", "ZTE GW");

		devMap.put("2001", "SINO BITS");
		devMap.put("2002", "HP BITS");
		
	    devMap.put("2401", "HUAWEI AN");
	    devMap.put("2402", "UT AN");
	    devMap.put("2403", "UT AN");
	    devMap.put("2404", "ZTE AN");
	    devMap.put("2405", "LUCENT AN");
		devMap.put("2406", "Huawei An");
		
		devMap.put("2801", "ZCXC NO7");

		devMap.put("3201", "TALRIVEX NM");
		devMap.put("3232", "TongBo Tivoli");
		devMap.put("3601", "DCN");
		devMap.put("3602", "IBM HM");
		
		devMap.put("5000", "F-engine Wview");
		devMap.put("5001", "Hua Huan ");

		devMap.put("9527", "IBM Tivoli");

	}

	/**
	 * Reads and checks the file in a single pass; each section's results are logged in document
	 * order, and the lists built early (devList, nmsList) are reused to check every Adapter.
	 */
	public static void checkAgentConfigFile(String filename) {
		logger.info("开始检查Agent配置文件：" + filename);
		File file = new File(filename);
		Reader reader = null;
		try {
			// The charset is fixed here rather than taken from the XML declaration, because the
			// parser is handed a Reader, not a byte stream.
			reader = new InputStreamReader(new FileInputStream(file), "GB2312");
			SAXBuilder builder = new SAXBuilder();
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Also skips fetching any DTD named in a DOCTYPE, so parsing needs no file or network
			// access beyond the config itself.
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = builder.build(reader);
			Element rootElm = doc.getRootElement();
			// getChild returns null when there is no Agent element; the next line then throws, and
			// the general catch reports it without exiting.
			Element agentElm = rootElm.getChild("Agent");
			logger.info("Agent 名称：" + agentElm.getChildText("agentname"));

			int appType = 0;

			try {
				// The text is not trimmed, so "3 " or a missing appType element fails to parse and
				// takes the exit(1) path below.
				appType = Integer.parseInt(agentElm.getChildText("appType"));
			} catch (Exception ex) {
				System.err.println("/Agent/appType配置有误：" + ex);
				WaitMoiCon.dealExecption(logger, Thread.currentThread()
						.getName(), "/Agent/appType配置有误",
						EventType.CONFIGFILE_ITEM_EXCEPTION, ex);
				System.exit(1);
			}

			// Values 1 to 5 are accepted; any other value is reported but checking continues, and
			// the Database checks below are skipped because they run only for 1, 2 and 3.
			if (appType == 1) {
				logger.info("Agent 类型：1.综合告警"); 
			} else if (appType == 2 ) {
				logger.info("Agent 类型：2.大客户");
			} else if (appType == 3) {
				logger.info("Agent 类型：3.综合告警和大客户");
			} else if (appType == 4) {
				logger.info("Agent 类型：4.多域分发");
			} else if (appType == 5) {
				logger.info("Agent 类型：5.穿透转发");
			} else {
				System.err.println("不支持的agent类型：appType=" + appType);
				logger.error("不支持的agent类型：appType=" + appType);
				WaitMoiManager.sendEvent(Thread.currentThread().getName(),
						"配置项不存在或异常", EventType.CONFIGFILE,
						"不支持的agent类型：appType=" + appType, null);

			}

			// domainid
			String domainId = agentElm.getChildText("domainid");
			// A missing domainid element gives null, HashMap.get(null) returns null, and the error
			// reads "domainid=null".
			if (domainMap.get(domainId) != null) {
				logger.info("Agent 区域：" + domainMap.get(domainId) + "(" + domainId 
						+ ")");
			} else {
				System.err.println("不确定的区域：domainid=" + domainId);
				logger.error("不确定的区域：domainid=" + domainId);
			}

			// devtypes
			String devtypes = agentElm.getChildTextTrim("devtypes");
			List devList = new ArrayList();
			// Tokens are not trimmed: "801, 802" yields "801" and " 802", and the second is then
			// logged as an uncertain device type.
			StringTokenizer st = new StringTokenizer(devtypes, ",");
			while (st.hasMoreTokens()) {
				devList.add(st.nextToken());
			}
			// devtypes is reused to hold the readable form; for "801,9999" it becomes
			// "<label>(801),!不确定的设备类型(9999),". devList keeps the raw tokens for the adapter
			// checks.
			devtypes = "";
			for (int i = 0; i < devList.size(); i++) {
				if (devMap.get(devList.get(i)) != null) {
					devtypes = devtypes + devMap.get(devList.get(i)) + "("
							+ devList.get(i) + "),";
				} else {
					logger.warn("不确定的设备类型：" + devList.get(i));
					devtypes = devtypes + "!不确定的设备类型(" + devList.get(i)
							+ "),";
				}
			}
			logger.info("Agent 采集的设备类型(devtypes)：" + devtypes);

			// nmsnames
			List nmsList = new ArrayList();
			// nmsnames is optional; when it is absent nmsList stays empty, and the size() > 0
			// guards below then skip every name-membership check.
			String nmsnames = agentElm.getChildTextTrim("nmsnames");
			if (nmsnames != null) {
				st = new StringTokenizer(nmsnames, ",");
				while (st.hasMoreTokens()) {
					nmsList.add(st.nextToken());
				}
			}
			logger.info("Agent 采集的网管名称(nmsnames)："
					+ (nmsnames == null ? "" : nmsnames));

			// Dereferenced only for appType 1, 2 or 3; for those types a missing Database, User or
			// Default element ends up in the general catch.
			Element dbElm = rootElm.getChild("Database");
			String user_url = "";
			boolean user_isInsertPc = false;
			boolean user_isInsertAlarm = false;

			String default_url = "";
			boolean default_isInsertPc = false;
			boolean default_isInsertAlarm = false;
			// /Database/User/db_url
			// /Database/User/isInsertPc
			// /Database/User/isInsertAlarm
			if (appType == 2 || appType == 3) {
				user_url = dbElm.getChild("User").getChildTextTrim("db_url");
				if ((dbElm.getChild("User").getChild("isInsertPc") != null)
						&& (dbElm.getChild("User").getChildTextTrim("isInsertPc")
								.toLowerCase().equals("true"))) {
					user_isInsertPc = true;
				}
				if ((dbElm.getChild("User").getChild("isInsertAlarm") != null)
						&& (dbElm.getChild("User").getChildTextTrim(
								"isInsertAlarm").toLowerCase().equals("true"))) {
					user_isInsertAlarm = true;
				}
				// A User-only agent (appType 2) must have both User flags true.
				if ((appType == 2) && (!user_isInsertPc)) {
					logger.error("User DB 中isInsertPc 应设为true");
				}
				if ((appType == 2) && (!user_isInsertAlarm)) {
					logger.error("User DB 中isInsertAlarm 应设为true");
				}
			}
			// /Database/Default/db_url
			// /Database/Default/isInsertPc
			// /Database/Default/isInsertAlarm
			if (appType == 1 || appType == 3) {
				default_url = dbElm.getChild("Default").getChildTextTrim(
						"db_url");
				if ((dbElm.getChild("Default").getChild("isInsertPc") != null)
						&& (dbElm.getChild("Default").getChildTextTrim(
								"isInsertPc").toLowerCase().equals("true"))) {
					default_isInsertPc = true;
				}
				if ((dbElm.getChild("Default").getChild("isInsertAlarm") != null)
						&& (dbElm.getChild("Default").getChildTextTrim(
								"isInsertAlarm").toLowerCase().equals("true"))) {
					default_isInsertAlarm = true;
				}

				if ((appType == 1) && (!default_isInsertPc)) {
					logger.error("Default DB 中isInsertPc 应设为true");
				}
				if ((appType == 1) && (!default_isInsertAlarm)) {
					logger.error("Default DB 中isInsertAlarm 应设为true");
				}
			}

			// With both sections present, the urls decide the rule. When they match, each flag
			// pair must differ: for example, isInsertPc true in both sections is an error, and so
			// is false in both.
			if (appType == 3) {
				if (user_url.equals(default_url)) {
					if (default_isInsertPc == user_isInsertPc) {
						logger
								.error("User 和 Defual 中的 url 设置一样，isInsertPc 必须一个为true,另一个为false。");
					}
					if (default_isInsertAlarm == user_isInsertAlarm) {
						logger
								.error("User 和 Defual 中的 url 设置一样，isInsertAlarm 必须一个为true,另一个为false。");
					}
				} else {
					// /Agent/getPcFromAppType
					int getPcFromAppType = Integer.parseInt(agentElm.getChildTextTrim("getPcFromAppType"));
					if (getPcFromAppType == 1 && !default_isInsertPc) {
						logger
								.error("设置了从综合告警获取Pc(getPcFromAppType=1),/Database/Default/isInsertPc 就必须设为true。");
					}
					if (getPcFromAppType == 2 && !user_isInsertPc) {
						logger
								.error("设置了从大客户获取Pc(getPcFromAppType=2),/Database/User/isInsertPc 就必须设为true。");
					}
				}
			}

			// ---------------------------
			// 检测Adapter的配置项
			logger.info("开始检测Adapter...");
			String adapno;
			// Each Adapter child is checked on its own, and adapno numbers them from 1 in document
			// order for the messages.
			List tmpList = agentElm.getChildren("Adapter");
			logger.info("总共有Adapter数量：" + tmpList.size());
			for (int i = 0; i < tmpList.size(); i++) {
				Element adapterElm = (Element) tmpList.get(i);
				adapno = "Adapter" + String.valueOf(i + 1);
				logger.info("开始检测" + adapno);
				String adpName = "";
				String adpType = "";
				String adpDevTypes = "";
				List adpDevList = new ArrayList();
				// name
				if (adapterElm.getAttribute("name") != null) {
					adpName = adapterElm.getAttributeValue("name");
					logger.info(adapno + " 名称："
							+ adapterElm.getAttributeValue("name"));
					// Membership is checked only when the agent lists nmsnames. A name outside
					// that list is both logged and sent as a configuration event.
					if (nmsList.size() > 0 && !nmsList.contains(adpName)) {
						logger
								.error(adapno
										+ " 中的name属性没有包括在Agent中的nmsnames中，name="
										+ adpName);
						WaitMoiManager
								.sendEvent(Thread.currentThread().getName(),
										"配置项不存在或异常",
										EventType.CONFIGFILE,
										adapno
												+ " 中的name属性没有包括在Agent中的nmsnames中，name="
												+ adpName, null);
					}

				} else {
					logger.error(adapno + ":Adapter 必须配置 name 属性");
				}
				// type
				if (adapterElm.getAttribute("type") != null) {
					adpType = adapterElm.getAttributeValue("type");
					// Only "alarm" and "operate" are recognised. When type is absent adpType stays
					// "", and the threshold check below treats that the same as alarm.
					if (adpType.equals("alarm")) {
						logger.info(adapno + " 类型：实时告警(alarm)");
					} else if (adpType.equals("operate")) {
						logger.info(adapno + " 类型：实时告警(alarm)");
					}else {
						logger.error(adapno + " 不确定的adapter类型 type="
								+ adpType);
					}
				} else {
					logger.warn(adapno + ":没有配置type属性,默认为 实时告警(alarm)");
				}
				// devtypes
				if (adapterElm.getAttribute("devtypes") != null) {
					// Parsed the same way as the agent devtypes. adpDevList keeps the raw tokens,
					// while adpDevTypes is rebuilt into the labelled form.
					adpDevTypes = adapterElm.getAttributeValue("devtypes");
					st = new StringTokenizer(adpDevTypes, ",");
					while (st.hasMoreTokens()) {
						adpDevList.add(st.nextToken());
					}

					adpDevTypes = "";
					for (int j = 0; j < adpDevList.size(); j++) {
						if (devMap.get(adpDevList.get(j)) != null) {
							adpDevTypes = adpDevTypes
									+ devMap.get(adpDevList.get(j)) + "("
									+ adpDevList.get(j) + "),";
						} else {
							logger.warn("不确定的设备类型："
									+ adpDevList.get(j));
							adpDevTypes = adpDevTypes + "!不确定的设备类型("
									+ adpDevList.get(j) + "),";
						}
					}
					logger.info(adapno + " 设备类型(devtypes)：" + adpDevTypes);

					// Compares raw tokens, so the adapter list must be a subset of the agent's:
					// with agent "801,802", an adapter with "802" passes and one with "803" is
					// reported.
					if (!devList.containsAll(adpDevList)) {
						logger.error("Agent中的devtypes"
								+ " 不包含" + adapno
								+ " devtypes。Agent devtypes＝" + devtypes
								+ ";" + adapno + " devtypes=" + adpDevTypes);
					}
				} else {
					logger.warn(adapno + ":没有配置devtypes属性");
				}

				// 不会产生长期没告警的告警信息，除非配置了属性devtypes和threshold
				// /Agent/Adapter/threshold
				if ((adpType.equals("") || adpType.equals("alarm"))
						&& (adpDevTypes.equals("") || adapterElm
								.getAttribute("threshold") == null)) {
					logger
							.warn(adapno
									+ " 不会产生长期没告警的告警信息，除非配置了属性 devtypes 和 threshold");
				}
				// mapping
				if (adapterElm.getChild("mapping") != null) {// 实时告警
					// Only the first child of mapping is examined; an empty mapping element makes
					// get(0) throw into the general catch.
					Element alarmElm = (Element) adapterElm.getChild("mapping")
							.getChildren().get(0); // 只取mapping下的第一个元素
					// mapping/alarm/attributes
					Element alarmAtrElm = alarmElm.getChild("attributes");
					// neType
					if (!alarmAtrElm.getChildTextTrim("neType")
							.startsWith("$")) {
						if (!devList
								.contains(alarmAtrElm.getChildTextTrim("neType"))) {
							logger.error(adapno
									+ " 中的neType没有包括在Agent中的devtypes中，neType="
									+ alarmAtrElm.getChildTextTrim("neType"));
						}
						if (adpDevList.size() > 0
								&& !adpDevList.contains(alarmAtrElm
										.getChildTextTrim("neType"))) {
							logger
									.error(adapno
											+ " 中的neType没有包括在Adapter中的devtypes中，neType="
											+ alarmAtrElm
													.getChildTextTrim("neType"));
						}
					}
					// nmsname
					if (!alarmAtrElm.getChildTextTrim("nmsname").startsWith("$")) {
						// Double quotes are stripped first, so "\"X\"" is compared as X. An
						// adapter without a name attribute has adpName "", so any literal nmsname
						// is then reported as unequal.
						String nmsName = alarmAtrElm.getChildTextTrim("nmsname").replaceAll("\"", "");
						if (nmsList.size() > 0 && !nmsList.contains(nmsName)) {
							logger
									.error(adapno
											+ " 中的nmsname没有包括在Agent中的nmsnames中，nmsname="
											+ nmsName);
						}
						if (!nmsName.equals(adpName)) {
							logger
									.error(adapno
											+ " 中的name属性不等于nmsname，name="
											+ adpName + ";nmsname=" + nmsName);
						}
					}
				}
			}// for i

		} catch (FileNotFoundException fe) {
			// The first three handlers report the problem and exit with status 1. The last one
			// reports but lets the method return normally.
			System.err.println("WARNING: 文件" + filename + " 不存在！");
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"WARNING: 文件" + filename + " 不存在！",
					EventType.CONFIGFILE_ITEM_EXCEPTION, fe);
			System.exit(1);
		} catch (UnsupportedEncodingException ee) {
			System.err.println("文件编码不支持" + ee);
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"文件编码不支持", EventType.CONFIGFILE_ITEM_EXCEPTION, ee);
			System.exit(1);
		} catch (JDOMException jde) {
			System.err.println("解析xml文件出错 " + filename + ":" + jde);
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"解析xml文件出错", EventType.CONFIGFILE_ITEM_EXCEPTION, jde);
			System.exit(1);
		} catch (Exception ade) {
			System.err.println("检查配置文件出错" + ade);
			WaitMoiCon.dealExecption(logger, Thread.currentThread().getName(),
					"检查配置文件出错", EventType.CONFIGFILE_ITEM_EXCEPTION, ade);
		} finally {
			try {
				// Closes the reader and empties both lookup tables; anything thrown here is only
				// logged.
				reader.close();
				domainMap.clear();
				devMap.clear();
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	public static void main(String[] args) {
		// The default file name is resolved against the working directory; the first argument, if
		// given, replaces it.
		String fileName = "config.xml";
		if (args.length > 0) {
			fileName = args[0];
		}

		ConfigCheck.checkAgentConfigFile(fileName);
	}

}
