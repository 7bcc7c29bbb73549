/*
 * Checks two configuration readers against files in a JUnit temporary folder. ConfigTxt is driven
 * through its setters and then reopened on the same file, and the raw file is also parsed as
 * java.util.Properties to show that each set reaches disk at once. ConfigXml is given a
 * GB2312-encoded document and queried by slash-separated paths through the XMLProperties it
 * exposes, and a missing file yields no reader at all.
 */
package com.talrivex.adapter.common.conf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talrivex.utility.xml.XMLProperties;

/** ConfigTxt's persisted store and ConfigXml's shared reader of the main configuration. */
class ConfigTest {

    /**
     * JUnit injects a fresh directory for each test, so every test starts with no Conf.txt.
     */
    @TempDir
    Path dir;

    @Test
    void alarmIdBlockSurvivesReload() throws Exception {
        File store = dir.resolve("Conf.txt").toFile();
        ConfigTxt txt = new ConfigTxt(store);
        // A store built on an absent file starts at -1 for both alarm ids and 0 for the sync time.
        assertEquals(-1, txt.getCurAlarmId());
        assertEquals(-1, txt.getEndAlarmId());
        assertEquals(0, txt.getLastManClearPcSyncTime());

        txt.setCurAlarmId(5001);
        txt.setEndAlarmId(6000);
        txt.setLastManClearPcSyncTime(1700000000000L);
        // Setting CurAlarmId a second time overwrites 5001, so both the file and the reload must
        // show 5100.
        txt.setCurAlarmId(5100);

        // Parsing with Properties rather than ConfigTxt shows the values are already on disk
        // before any reload.
        Properties written = new Properties();
        try (InputStream in = new FileInputStream(store)) {
            written.load(in);
        }
        assertEquals("5100", written.getProperty("CurAlarmId"));
        assertEquals("6000", written.getProperty("EndAlarmId"));

        ConfigTxt reloaded = new ConfigTxt(store);
        assertEquals(5100, reloaded.getCurAlarmId());
        assertEquals(6000, reloaded.getEndAlarmId());
        assertEquals(1700000000000L, reloaded.getLastManClearPcSyncTime());
    }

    @Test
    void unreadableValueGivesDefault() throws Exception {
        File store = dir.resolve("Conf.txt").toFile();
        // "abc" does not parse as a number, so its getter falls back to -1 while the valid key
        // beside it still reads 6000.
        Files.writeString(store.toPath(), "CurAlarmId=abc\nEndAlarmId=6000\n");
        ConfigTxt txt = new ConfigTxt(store);
        assertEquals(-1, txt.getCurAlarmId());
        assertEquals(6000, txt.getEndAlarmId());
    }

    @Test
    void configXmlReadsValuesAndNullForMissingPath() throws Exception {
        Path conf = dir.resolve("config.xml");
        // The bytes use the charset the XML declaration names, so the non-ASCII agent name comes
        // back intact only if ConfigXml decodes as GB2312.
        Files.write(conf, ("<?xml version=\"1.0\" encoding=\"GB2312\"?>\n<config>"
                + "<Agent><agentname>告警代理</agentname><appType>2</appType></Agent>"
                + "<Database><User><db_url>jdbc:mariadb://db/alarm</db_url></User></Database>"
                + "</config>").getBytes(Charset.forName("GB2312")));

        XMLProperties xmlp = new ConfigXml(conf.toString(), "GB2312").getXmlp();
        assertEquals("告警代理", xmlp.getProperty("/Agent/agentname"));
        assertEquals("2", xmlp.getProperty("/Agent/appType"));
        assertEquals("jdbc:mariadb://db/alarm", xmlp.getProperty("/Database/User/db_url"));
        // A missing element under an existing parent and a whole missing branch both read as null,
        // not as an empty string.
        assertNull(xmlp.getProperty("/Database/User/password"));
        assertNull(xmlp.getProperty("/NoSuch/key"));
    }

    @Test
    void missingConfigFileGivesNoReader() {
        // No exception reaches the test; getXmlp simply returns null.
        assertNull(new ConfigXml(dir.resolve("absent.xml").toString(), "GB2312").getXmlp());
    }
}
