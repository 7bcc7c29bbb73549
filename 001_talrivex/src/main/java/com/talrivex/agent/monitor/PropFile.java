/*
 * Keeps string key/value pairs in a properties file on disk. The constructor creates the file if
 * it is missing and loads its entries into the in-memory Properties. getProperty reads from that
 * map, and each setProperty changes the map and then rewrites the whole file from it. close()
 * drops both the file and the map references, so the object must not be used after it.
 */
package com.talrivex.agent.monitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Properties;

public class PropFile{
    public PropFile() {

    }

    /**
     * An empty, newly created file loads as no entries, so every getProperty then returns null.
     */
    public PropFile(String fileName) throws Exception {
         file = new File(fileName);
        if (!file.exists()) {
            ceateFile(fileName);
           }
        FileInputStream in = null;
        in = new FileInputStream(file);
        try {
            props.load(in);
        } finally {
            in.close();
        }
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }

    /**
     * The file is truncated and rewritten with every entry, and the key is used as the header
     * comment. A write failure is printed rather than thrown, and the in-memory value stays
     * changed anyway.
     */
    public void setProperty(String key,String value) {
        OutputStream out = null;
        try {
            props.setProperty(key,value);
            out = new FileOutputStream(file);
            props.store(out,key);
        }
        catch(Exception ex){
            System.err.println("setProperty " + key +"=" + value +",Error:" + ex);
            ex.printStackTrace();
        }  finally {
        	if(null !=out){
        		try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        		out = null;
        	}
        }
    }

    /**
     * When the constructor calls this, the file field is already set, so fileName is used only if
     * file is null. Opening in "rw" mode creates a zero-length file if none exists and leaves an
     * existing file's contents as they are.
     */
    public void ceateFile(String fileName) throws Exception {
        if (file == null) {
          file = new File(fileName);
        }
        RandomAccessFile ra = new RandomAccessFile(file, "rw");
        ra.close();
      }

    public void close(){
        this.props = null;
        this.file = null;
    }

    /**
     * Returns true only when curalarmid, beginalarmid and lastmanclearpcsyntime are all present.
     * An empty value still counts as present.
     */
    public boolean testPropertyExist(){
    	String tmp = props.getProperty("curalarmid");
    	if(tmp==null){
    		return false;
    	}
    	tmp = props.getProperty("beginalarmid");
    	if(tmp==null){
    		return false;
    	}
    	tmp = props.getProperty("lastmanclearpcsyntime");
    	if(tmp==null){
    		return false;
    	}
    	return true;
    }
    
    private File file = null;
    private Properties props = new Properties();
    
    /**
     * 以下为测试代码
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        /**测试代码*/
        try {
            // Key "2" is written before the reads, so the second line prints 8776. Keys missing
            // from the file print null.
            PropFile pfile =  new PropFile("./conf/state.ini");
            pfile.setProperty("2","8776");
            System.out.println(pfile.getProperty("1"));
            System.out.println(pfile.getProperty("2"));
            System.out.println(pfile.getProperty("3"));
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
