package com.talrivex.adapter.common.conf;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.talrivex.utility.xml.XMLProperties;

/**
 * The one shared reader of the main configuration (Params.confXml in Params.charset). If the file
 * cannot be read, the error is logged, getXmlp() returns null and the next call tries again.
 */
public class ConfigXml {

    private static final Logger log = LoggerFactory.getLogger("agent.config");
    private static ConfigXml instance;

    private final String file;
    private final String charset;
    private XMLProperties xmlp;

    ConfigXml(String file, String charset) {
        this.file = file;
        this.charset = charset;
    }

    public static synchronized ConfigXml getInstn() {
        if (instance == null) {
            instance = new ConfigXml(Params.confXml, Params.charset);
        }
        return instance;
    }

    public synchronized XMLProperties getXmlp() {
        if (xmlp == null) {
            try {
                xmlp = new XMLProperties(file, charset);
            } catch (IOException e) {
                log.error("读取配置文件失败: " + file, e);
            }
        }
        return xmlp;
    }
}
