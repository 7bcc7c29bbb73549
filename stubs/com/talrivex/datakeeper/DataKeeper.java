// Stand-in for the maker's datakeeper library (com.talrivex.datakeeper), not served by any
// registry: keeps the database passwords of config.xml encrypted. updateConfigFile encrypts in
// place (DesModel format) each password that is not yet cipher text for the key in /encrypt/key:
// /Database/Default/password, /Database/User/password, /Agent/Adapter/dataSource/parameter/password.
// The file is read and written as GB2312, like config.xml everywhere in the program.
package com.talrivex.datakeeper;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.talrivex.datakeeper.des.DesModel;
import com.talrivex.utility.xml.XMLProperties;

public class DataKeeper {

    private static final Logger log = LoggerFactory.getLogger(DataKeeper.class);
    private static final String[] PASSWORDS = { "/Database/Default/password", "/Database/User/password",
            "/Agent/Adapter/dataSource/parameter/password" };

    /** Nothing to prepare: the key and passwords are read from the file given to updateConfigFile. */
    public void init() {
    }

    /** True when at least one password was encrypted and the file rewritten. */
    public boolean updateConfigFile(String file) {
        try {
            XMLProperties xp = new XMLProperties(file, "GB2312");
            String key = xp.getProperty("/encrypt/key");
            if (key == null || key.isEmpty()) {
                log.warn("{}: no /encrypt/key, passwords left as they are", file);
                return false;
            }
            boolean changed = false;
            for (String path : PASSWORDS) {
                String pw = xp.getProperty(path);
                if (pw != null && !isCipherText(pw, key)) {
                    xp.setProperty(path, DesModel.encrypt(pw, key));
                    log.info("{}: encrypted {}", file, path);
                    changed = true;
                }
            }
            return changed;
        } catch (IOException | RuntimeException e) {
            log.error("cannot update " + file, e);
            return false;
        }
    }

    private static boolean isCipherText(String text, String key) {
        try {
            DesModel.decrypt(text, key);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
