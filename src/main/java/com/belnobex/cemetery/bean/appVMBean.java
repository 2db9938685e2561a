/*
 * Exposes one version record through getters only, so nothing in the class sets its fields.
 * updateType is an Integer and may be null, so unboxing it for a comparison throws
 * NullPointerException; updateLevel is an int and reads 0 when unset.
 */
package com.belnobex.cemetery.bean;

/**
 * One version record: updateType 2 is an app update, 1 a new web bundle; updateLevel 1 forces the update.
 */
public class appVMBean {
    private Integer updateType;
    private int updateLevel;
    private String version;
    private String versionDoc;
    private String appApkUrl;
    private String appWebUrl;
    private String webVersion;

    public Integer getUpdateType() {
        return updateType;
    }

    public int getUpdateLevel() {
        return updateLevel;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionDoc() {
        return versionDoc;
    }

    public String getAppApkUrl() {
        return appApkUrl;
    }

    public String getAppWebUrl() {
        return appWebUrl;
    }

    public String getWebVersion() {
        return webVersion;
    }
}
