/*
 * A mutable bean of one upgrade's version data, with a getter and a setter for each field and no
 * checks in either. The tests fill in only id, versionName and versionUrl, then hand the bean to
 * the manager's download methods. Those methods keep what they learn in a DownloadRecord under the
 * same id.
 */
package com.letv.upgrade.entity;

/**
 * 升级服务器返回的版本信息，下载时据此建立下载记录
 */
public class UpgradeInfo {

    /**
     * The key of the download record. The tests look a download up again by this number, so
     * successive downloads with the same id reuse one record.
     */
    private int id;
    private String status;
    private String message;
    private String terminalUuid;
    private String description;
    private String publishTime;
    private String versionUrl;
    /**
     * Checked against the stored record. In the tests a paused download with the same versionName
     * resumes, while any other name starts from byte 0.
     */
    private String versionName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    @Override
    public String toString() {
        // Leaves out message, terminalUuid and description.
        return "UpgradeInfo [id=" + id + ", status=" + status + ", versionName=" + versionName
                + ", versionUrl=" + versionUrl + ", publishTime=" + publishTime + "]";
    }
}
