// Stand-in for the maker's utility library (com.talrivex.utility.version), not served by any
// registry: the older one-entry version record (program name, version, release time, author).
package com.talrivex.utility.version;

public class Version {

    private final String name;
    private final String ver;
    private final String releaseTime;
    private final String author;

    public Version(String name, String ver, String releaseTime, String author) {
        this.name = name;
        this.ver = ver;
        this.releaseTime = releaseTime;
        this.author = author;
    }

    /** True when args are empty or the first is "-v" (as BaseVersion.show). */
    public static boolean isPrintVersionInfo(String[] args) {
        return args == null || args.length == 0 || "-v".equalsIgnoreCase(args[0]);
    }

    @Override
    public String toString() {
        return "name: " + name + "\r\nver: " + ver + "\r\nreleaseTime: " + releaseTime
                + "\r\nauthor: " + author;
    }
}
