// Stand-in for JDataStore (com.borland.datastore), not served by any registry: a local store file
// that create() makes (failing if it exists) and open() requires, held open until close().
package com.borland.datastore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

public class DataStore {

    private String fileName;
    private String userName;
    private TxManager txManager;
    private RandomAccessFile file;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTxManager(TxManager txManager) {
        this.txManager = txManager;
    }

    public void create() {
        try {
            if (!new File(fileName).createNewFile()) {
                throw new IOException("store exists: " + fileName);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        open();
    }

    public void open() {
        try {
            if (!new File(fileName).isFile()) {
                throw new IOException("no store: " + fileName);
            }
            file = new RandomAccessFile(fileName, "rw");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            if (file != null) {
                file.close();
                file = null;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
