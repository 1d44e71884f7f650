/*
 * Carries an update notice from the server: whether it is mandatory, where to download it, its
 * version and a description.
 */
package com.lannezo.mobidines.components.vo.base;

/**
 * Value Object representing an application update notice
 * returned by the pogo server.
 *
 */
public class AppUpdateVo {


    /**
     * Kept as a string, "0" until the server's value is set.
     */
    private String mandatory = "0";
    private String downloadUrl;
    private String appVersion;
    private String description;

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
