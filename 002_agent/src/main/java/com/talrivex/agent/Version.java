/*
 * Registers the agent's release history and describes the managed application, both through static
 * fields inherited from BaseVersion. The static block first fills the descriptive fields with
 * defaults, then adds one VersionBean per release via addVersion, in the order listed. The
 * no-argument constructor overwrites the name, domain, specialty and manufacturer from the agent
 * config and the device-type enum file. Because those fields are static, the change is visible to
 * every user of the class. main uses the flag constructor, so printing version information skips
 * all file reading.
 */
package com.talrivex.agent;

import com.catt.pub.connector.bean.VersionBean;
import com.catt.pub.connector.version.BaseVersion;
import com.talrivex.adapter.common.conf.Params;
import com.talrivex.utility.xml.XMLProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 版本信息
 *
 */
public class Version extends BaseVersion {

	// 版本更新列表：新增或编辑时，配置各个版本更新信息
	static {
		// 处理程序名称
		procName = "alarm-adapter-agent-bs";

		// 处理程序说明（具体项目内容描述）
		projectNote = "旧告警适配程序-核心包（BS版）";

		// 部门名称
		teamName = "综合网管-接口组";

		// 默认数据源ID
		defDataSourceId = "";

		// 补丁脚本名称
		supportScriptName = "";

		// 脚本文件编码方式
		scriptCharset = "GBK";

		// 程序启动方式
		cmd = "start.bat/start.sh";

		// 处理对象名称
		processObjName = "告警适配程序";

		// 被管本体名称
		appName = "未知网管";// 由配置项/Agent/agentname覆盖

		// 被管本体的管理区域
		appDomain = "未知区域";// 由配置项/Agent/domainid覆盖

		// 被管本体的管理专业
		appSpec = "未知专业";// 由网元类型枚举中对应devtype的specId覆盖

		// 被管本体的管理厂家
		appManufacturer = "未知厂家";// 由网元类型枚举中对应devtype的facId覆盖

        // 1)版本信息
        VersionBean vb = null;
		// Only this first entry sets an update procedure and a script version; the later entries
		// set just author, version string, release time and change text.
		vb = new VersionBean();
		vb.setAuthor("张三");
		vb.setVer("V5.1.0.1 Beta2");
		vb.setReleaseTime("2014-09-11 18:00:00");
		vb.setLastModifyContent("" //
                + "1、嵌入新待监控告警包 sysself-waitmonitor.jar。\r\n"
                + "2、移除旧待监控告警包的相关代码。\r\n"
                + "3、增加所有异常日志 ./log/error_all.log。\r\n"
                + "4、增加长时间无告警时程序自杀开关<killMyslfByNoAlarm>。\r\n"
                + "5、告警统计上报替换为新待监控接口。\r\n"
                + "6、修正事件上报错误。\r\n"
                + "");
		vb.setUpdateStep("" //
                + "1、替换agent.jar包；\r\n"
                + "2、替换DBAdapter.jar包；\r\n"
                + "3、新增sysself-waitmonitor.jar包；\r\n"
                + "4、新增catt-utils.jar包；\r\n"
                + "5、新增sysself-waitmonitor.jar包；\r\n"
                + "6、新增dom4j-1.6.1.jar包；\r\n"
                + "7、修改启动脚本start.sh/bat；\r\n"
                + "8、增加./conf/JudgeEvent.catt 待监控异常事件配置文件；\r\n"
                + "9、增加./conf/waitmonitor_app_conf.xml 待监控配置文件；\r\n"
                + "10、增加./conf/waitmonitor_conf.xml 待监控配置文件；\r\n"
                + "11、增加./conf/waitmonitor_logback.xml 待监控日志配置文件；\r\n"
                + "12、覆盖./conf/logback.xml日志配置文件；\r\n"
                + "13、重启程序；\r\n"
                + "");
		vb.setScriptVersion(1.0D);
		// Each bean is registered right after it is filled in, and the variable is then pointed at
		// a fresh bean, so the registered object is not touched by the following setters.
		addVersion(vb);

        vb = new VersionBean();
        vb.setAuthor("张三");
        vb.setVer("V5.1.0.1");
        vb.setReleaseTime("2014-09-12 18:00:00");
        vb.setLastModifyContent("" //
                + "1、基线发布。\r\n"
                + "");
        addVersion(vb);
        
        // ---------------------------------------------------
		vb = new VersionBean();
		vb.setAuthor("张三");
		vb.setVer("V5.1.0.2");
		vb.setReleaseTime("2014-10-27 18:00:00");
		vb.setLastModifyContent("" //
                + "1、修改、清除、确认告警上报增加域字段TN_DOMAIN_ID。\r\n"
                + "2、当Agent重启时，延时告警的延时时间不会被重置，剩余延时时间记录在外存./file/delayAlarm.txt。外存记录在程序退出前自动写入，也可配置定时更新。\r\n"
                + "3、迁移告警统计外存记录文件到 ./file/sttcInfo.txt。\r\n"
                + "4、修正sttcInfo.txt记录的日期月份为0-11异常，修正为1-12。\r\n"
                + "5、修正当告警量少时、清除已关联产生，却误判没有关联导致清除没有上报的异常。\r\n"
                + "6、Agent启动时同步后台当前告警的失败间隔增加到30秒，减少日志输出量。\r\n"
                + "7、修正mysql中间库自动创建备份表时，errorType字段的固定值长度不一致导致插入失败异常。\r\n"
                + "8、增加类型转换：mapping的date类型解析字符串时，若传入的为yyyy-MM-dd HH:mm:ss，可支持转换。\r\n"
                + "9、修复Socket监控线程在迭代链表过程中移除元素导致线程终止异常。\r\n"
                + "10、降低延时告警处理频率，当存在大量延时告警时可提高处理效率。\r\n"
                + "11、修复测试外存延时记录时发现的BUG，增加垃圾记录的移除机制。\r\n"
				+ "12、修正Socket重连失败打印日志量过大异常。\r\n"
				+ "13、修正updateAlarmNeName开关始终关闭异常。\r\n"
				+ "14、增加新配置的检查项。\r\n"
				+ "15、修正同步网元表死锁异常。\r\n"
				+ "16、增加事件清除逻辑。\r\n"
                + "");
		addVersion(vb);

        // ---------------------------------------------------
        vb = new VersionBean();
        vb.setAuthor("张三");
        vb.setVer("V5.1.0.3 Beta2");
        vb.setReleaseTime("2014-12-16 18:00:00");
        vb.setLastModifyContent("" //
                + "1、修正同步告警后，线程休眠30秒才判断是否同步成功的异常。\r\n"
                + "2、增加从Socket后台同步告警的失败上限次数，避免程序吊死。\r\n"
                + "3、屏蔽从后台同步告警时，EventType字段解析异常堆栈重复打印的日志。\r\n");
        addVersion(vb);

        // ---------------------------------------------------
        vb = new VersionBean();
        vb.setAuthor("张三");
        vb.setVer("V5.1.0.3 Beta3");
        vb.setReleaseTime("2015-01-04 18:00:00");
        vb.setLastModifyContent("" //
                + "1、修正同步告警后，线程休眠30秒才判断是否同步成功的异常。\r\n"
                + "2、增加从Socket后台同步告警的失败上限次数，避免程序吊死。新增相关配置项<Agent>/<syncAlarmLimit>\r\n"
                + "3、屏蔽从后台同步告警时，EventType字段解析异常堆栈重复打印的日志。\r\n"
                + "4、修正从Socket同步后台数据时频繁超时异常。\r\n");
        addVersion(vb);
		
		// ---------------------------------------------------
        vb = new VersionBean();
        vb.setAuthor("张三");
        vb.setVer("V5.1.0.3 Beta4");
        vb.setReleaseTime("2015-03-27 18:00:00");
        vb.setLastModifyContent("" //
                + "1、修改告警增加自定义标签上报。\r\n");
        addVersion(vb);

		// ---------------------------------------------------
        vb = new VersionBean();
        vb.setAuthor("张三");
        vb.setVer("V5.1.0.3 Beta6");
        vb.setReleaseTime("2015-08-01 18:00:00");
        vb.setLastModifyContent("" //
                + "1、增加手工下发【单网元告警同步】功能支持。\r\n"
                + "2、修复手工下发【全网告警同步】逻辑BUG。\r\n"
                + "3、修正告警规则匹配时，若告警原因为空、但规则原因非空会被匹配上的异常.");
        addVersion(vb);

		// ---------------------------------------------------
        vb = new VersionBean();
        vb.setAuthor("张三");
        vb.setVer("V5.2.0.0");
        vb.setReleaseTime("2015-08-21 18:00:00");
        vb.setLastModifyContent("" //
                + "1、Maven版改造。 \r\n"
                + "2、合并db-adapter.jar。\r\n"
                + "");
        addVersion(vb);
	}

	/**
	 * 程序入口(程序启动) <br>
	 * 功能：打印版本信息及修改说明
	 */
	public static void main(String[] args) {
		// With no arguments, main behaves as if started with -v, so a bare launch still hands show
		// one flag to act on.
		if (args == null || args.length <= 0) {
			args = new String[] { "-v" };
		}
		// Uses the boolean constructor so that printing does not depend on the config or enum
		// files being present; the flag value itself is never read.
		new Version(true).show(args);
	}

	/**
     * 创建版本信息，并从配置文件初始化被管本体信息
     */
	public Version() {
        // The config lookup runs on every construction and rewrites the shared static fields each
        // time.
        init();
    }

    /**
     * 不读取配置文件，全部使用静态块中设置的值
     */
    public Version(boolean force) {
    }

    /**
     * 从配置文件中初始化：Agent名称、Agent所属区域、专业及厂家
     */
    private void init() {
        // Declared outside the try so finally can close it; it stays null when a failure happens
        // before the enum file is opened.
        Reader reader = null;
        try {
            XMLProperties configXml = new XMLProperties(Params.confXml, Params.charset);
            // These two assignments take effect before the enum file is read, so a later failure
            // leaves them updated while appSpec and appManufacturer keep their defaults.
            appName = configXml.getProperty("/Agent/agentname");
            appDomain = configXml.getProperty("/Agent/domainid");
            String devtypes = configXml.getProperty("/Agent/devtypes");
            // Only the first device type in the comma list is used, e.g. "12, 34" yields "12"
            // after the trim.
            String devtype = devtypes.split(",")[0].trim();
            reader = new InputStreamReader(new FileInputStream(new File(Params.devtypeEnumXml)),
                    Params.charset);
            SAXBuilder builder = new SAXBuilder();
            // 禁止解析外部实体
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Also stops a DOCTYPE from making the parser load an external DTD file while the
            // document is built.
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = builder.build(reader);
            // Only direct children of the root that are named devtype are scanned.
            List<Element> devEnumEle = doc.getRootElement().getChildren("devtype");
            String tmpDevtype = null;
            for (Element e : devEnumEle) {
                tmpDevtype = e.getAttributeValue("id");
                // Entries without an id attribute are skipped rather than compared.
                if (tmpDevtype == null) {
                    continue;
                }
                // The first entry whose id equals the chosen type wins; if none matches, the
                // specialty and manufacturer keep the defaults from the static block.
                if (tmpDevtype.equals(devtype)) {
                    // If the matching element lacks specId or facId, JDOM returns null and the
                    // corresponding field becomes null.
                    appSpec = e.getAttributeValue("specId");
                    appManufacturer = e.getAttributeValue("facId");
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing property or an unreadable file, is only reported to
            // standard error, and construction still completes with whatever fields were already
            // set.
            System.err.println("生成Jms注册信息失败");
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // A failure while closing is ignored, because the fields have already been
                    // updated by this point.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}
