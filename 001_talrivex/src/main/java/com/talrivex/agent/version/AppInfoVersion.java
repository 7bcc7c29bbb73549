/*
 * Loads agent registration details into public static fields that start with placeholder defaults,
 * once, when the class is first initialized. The agent name and domain come from ./config.xml,
 * which also gives a device type id. That id is then looked up in ./conf/devtypeEnum.xml to fill
 * in the specialty and manufacturer. Both files are read as GB2312.
 */
package com.talrivex.agent.version;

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
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 生成agent注册信息的版本类
 *
 */
public class AppInfoVersion extends Version {

    public static String cmd = "start.sh/start.bat";

    /**
     * 告警处理的程序名
     */
    public static String processObjName = "告警适配程序";

    /**
     * 网管名称
     */
    public static String appName = "未知网管";
    /**
     * 区域域值
     */
    public static String appDomain = "未知区域";
    /**
     * 设备专业
     */
    public static String appSpec = "未知专业";

    /**
     * 设备厂家
     */
    public static String appManufacturer = "未知厂家";

    /**
     * 从config.xml读取网管名称、区域和设备类型，再在devtypeEnum.xml中查找该设备类型对应的专业和厂家
     */
    private static void init() {
        try {
            XMLProperties configXml = new XMLProperties("./config.xml",
                    "GB2312");
            // These two are assigned before the second file is opened, so a failure reading
            // devtypeEnum.xml still leaves them set from config.xml.
            appName = configXml.getProperty("/Agent/agentname");
            appDomain = configXml.getProperty("/Agent/domainid");
            String devtype = configXml.getProperty("/Agent/devtypes");

            Reader reader = new InputStreamReader(new FileInputStream(new File(
                    "./conf/devtypeEnum.xml")), "GB2312");
            try {
            SAXBuilder builder = new SAXBuilder();
                Document doc = builder.build(reader);
            Element root = doc.getRootElement();
            List<Element> devEnumEle = root.getChildren("devtype");
            // The first devtype element whose id equals the configured type wins. With no match,
            // or a null configured type, appSpec and appManufacturer keep their defaults.
            for (Element e : devEnumEle) {
                String tmpDevtype = e.getAttributeValue("id");
                if (tmpDevtype != null && tmpDevtype.equals(devtype)) {
                    appSpec = e.getAttributeValue("specId");
                    appManufacturer = e.getAttributeValue("facId");
                    break;
                }
            }
            } finally {
                // Closing in finally releases the file even when building the document throws, and
                // the outer catch then reports the error.
                reader.close();
            }

        } catch (IOException e) {
            System.err.println("生成Jms注册信息失败");
            e.printStackTrace();
        } catch (JDOMException e) {
            System.err.println("生成Jms注册信息失败");
            e.printStackTrace();
        }
        System.err.println("生成Jms注册信息成功");
    }

    static {
        init();
    }

}
