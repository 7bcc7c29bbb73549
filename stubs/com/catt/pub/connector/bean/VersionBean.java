// Stand-in for the maker's connector library (com.catt.pub.connector), not served by any registry:
// one release entry of a program's version record (see BaseVersion).
package com.catt.pub.connector.bean;

public class VersionBean {

    private String ver;
    private String releaseTime;
    private String author;
    private String lastModifyContent;
    private String updateStep;
    private double scriptVersion;

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLastModifyContent() {
        return lastModifyContent;
    }

    public void setLastModifyContent(String lastModifyContent) {
        this.lastModifyContent = lastModifyContent;
    }

    public String getUpdateStep() {
        return updateStep;
    }

    public void setUpdateStep(String updateStep) {
        this.updateStep = updateStep;
    }

    /** 0 when never set. */
    public double getScriptVersion() {
        return scriptVersion;
    }

    public void setScriptVersion(double scriptVersion) {
        this.scriptVersion = scriptVersion;
    }
}
