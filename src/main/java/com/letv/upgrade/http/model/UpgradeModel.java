/*
 * A plain bean of the upgrade reply: the same seven text fields as UpgradeInfo, but with no id.
 * Each setter stores its argument unchanged, and the class does no parsing or validation of its
 * own. Its fields therefore hold whatever was set, including null.
 */
package com.letv.upgrade.http.model;

/**
 * 升级接口返回的数据
 */
public class UpgradeModel {

    private String status;
    private String message;
    private String terminalUuid;
    private String description;
    private String publishTime;
    /**
     * Holds the address the package would be fetched from; UpgradeInfo carries a field of the same
     * name.
     */
    private String versionUrl;
    private String versionName;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTerminalUuid() {
        return terminalUuid;
    }

    public void setTerminalUuid(String terminalUuid) {
        this.terminalUuid = terminalUuid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
