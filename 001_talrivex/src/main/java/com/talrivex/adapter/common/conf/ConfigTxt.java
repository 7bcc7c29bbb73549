package com.talrivex.adapter.common.conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Values that must survive a restart, kept in the properties file ./Conf.txt: the alarm-ID block
 * (CurAlarmId, EndAlarmId; -1 when never stored, which makes the Agent fetch a new block) and
 * LastManClearPcSyncTime (0 when never stored). Every setter rewrites the file at once.
 */
public class ConfigTxt {

    private static final Logger log = LoggerFactory.getLogger("agent.config");
    private static ConfigTxt instance;

    private final File file;
    private final Properties props = new Properties();

    ConfigTxt(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                log.error("读取" + file + "失败", e);
            }
        }
    }

    public static synchronized ConfigTxt getInstn() {
        if (instance == null) {
            instance = new ConfigTxt(new File("Conf.txt"));
        }
        return instance;
    }

    public long getCurAlarmId() {
        return get("CurAlarmId", -1);
    }

    public void setCurAlarmId(long id) {
        set("CurAlarmId", id);
    }

    public long getEndAlarmId() {
        return get("EndAlarmId", -1);
    }

    public void setEndAlarmId(long id) {
        set("EndAlarmId", id);
    }

    public long getLastManClearPcSyncTime() {
        return get("LastManClearPcSyncTime", 0);
    }

    public void setLastManClearPcSyncTime(long time) {
        set("LastManClearPcSyncTime", time);
    }

    private synchronized long get(String key, long def) {
        String v = props.getProperty(key);
        try {
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            log.error(file + "中" + key + "的值不是数字: " + v);
            return def;
        }
    }

    /** Writes a temporary file and moves it over the store, so a crash leaves the old or new file. */
    private synchronized void set(String key, long value) {
        props.setProperty(key, String.valueOf(value));
        File tmp = new File(file.getPath() + ".tmp");
        try {
            try (OutputStream out = new FileOutputStream(tmp)) {
                props.store(out, null);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            log.error("保存" + key + "=" + value + "到" + file + "失败", e);
        }
    }
}
