package com.talrivex.adapter.common.conf;

/**
 * Paths and charset of the configuration files. confXml is replaced by the one "*.xml" argument
 * the Agent is started with.
 */
public class Params {

    /** Main configuration file. */
    public static String confXml = "config.xml";

    /** Charset of the configuration files (the config readers read GB2312). */
    public static String charset = "GB2312";

    /** Device-type enumeration file. */
    public static String devtypeEnumXml = "./conf/devtypeEnum.xml";
}
