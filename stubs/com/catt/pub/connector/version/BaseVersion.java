// Stand-in for the maker's connector library (com.catt.pub.connector), not served by any registry:
// the version record a program's Version subclass fills in its static block (the fields and
// addVersion are static, so one record per JVM), and the banner printed from it.
package com.catt.pub.connector.version;

import java.util.ArrayList;
import java.util.List;

import com.catt.pub.connector.bean.VersionBean;

public class BaseVersion {

    public static String procName;
    public static String projectNote;
    public static String teamName;
    public static String cmd;
    public static String processObjName;
    public static String defDataSourceId;
    public static String supportScriptName;
    public static String scriptCharset;
    public static String appName;
    public static String appDomain;
    public static String appSpec;
    public static String appManufacturer;

    private static final List<VersionBean> versions = new ArrayList<>();

    /** Adds a release entry; entries are kept in the order added, the last is the current one. */
    public static synchronized void addVersion(VersionBean vb) {
        versions.add(vb);
    }

    /** Banner: the program's fields that are set, then every release entry, oldest first. */
    public String getPrint() {
        StringBuilder sb = new StringBuilder();
        String line = "==============================================================\r\n";
        sb.append(line);
        field(sb, "procName", procName);
        field(sb, "projectNote", projectNote);
        field(sb, "teamName", teamName);
        field(sb, "cmd", cmd);
        field(sb, "processObjName", processObjName);
        field(sb, "appName", appName);
        field(sb, "appDomain", appDomain);
        field(sb, "appSpec", appSpec);
        field(sb, "appManufacturer", appManufacturer);
        field(sb, "defDataSourceId", defDataSourceId);
        field(sb, "supportScriptName", supportScriptName);
        field(sb, "scriptCharset", scriptCharset);
        synchronized (BaseVersion.class) {
            for (VersionBean vb : versions) {
                sb.append("--------------------------------------------------------------\r\n");
                field(sb, "ver", vb.getVer());
                field(sb, "releaseTime", vb.getReleaseTime());
                field(sb, "author", vb.getAuthor());
                if (vb.getScriptVersion() != 0) {
                    field(sb, "scriptVersion", String.valueOf(vb.getScriptVersion()));
                }
                field(sb, "lastModifyContent", vb.getLastModifyContent());
                field(sb, "updateStep", vb.getUpdateStep());
            }
            if (!versions.isEmpty()) {
                sb.append(line);
                field(sb, "current version", versions.get(versions.size() - 1).getVer());
            }
        }
        return sb.append(line).toString();
    }

    /** Prints the banner to standard output when args are empty or the first is "-v". */
    public void show(String[] args) {
        if (args == null || args.length == 0 || "-v".equalsIgnoreCase(args[0])) {
            System.out.println(getPrint());
        }
    }

    private static void field(StringBuilder sb, String name, String value) {
        if (value != null && !value.isEmpty()) {
            String v = value.endsWith("\r\n") ? value : value + "\r\n";
            sb.append(name).append(value.contains("\n") ? ":\r\n" : ": ").append(v);
        }
    }
}
