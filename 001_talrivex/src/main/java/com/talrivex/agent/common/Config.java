/*
 * Reads single values from config.xml, decoded as GB2312, through XMLProperties, and opens the
 * file again on every lookup.
 */
package com.talrivex.agent.common;

import com.talrivex.utility.xml.XMLProperties;

import java.io.IOException;

public class Config {
    private static final String configfile = "config.xml";

    public Config() {

    }

    /**
     * Returns null when the file cannot be opened, in which case the IOException is only printed;
     * otherwise it returns what XMLProperties gives for the path.
     */
    public static String getProperty(String path) {
        String result = null;
        XMLProperties xmlp = null;
        try {
            xmlp = new XMLProperties(configfile, "GB2312");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (xmlp != null) {
            result = xmlp.getProperty(path);
        }
        return result;
    }

    public static String getProperty(String path, String defaultVaule) {
        String temp = getProperty(path);
        // The default is used only when the lookup yields null.
        return (temp != null) ? temp : defaultVaule;
    }

    /**
     * Manual check that prints one lookup, with "test" as the fallback.
     */
    public static void main(String[] args) throws Exception {

        String value = Config.getProperty("/Database/Default/reSendNumTca",
                "test");
        System.out.println(value);

    }
}
