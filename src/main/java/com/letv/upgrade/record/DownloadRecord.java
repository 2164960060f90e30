/*
 * Maps one row of the download_record table through ORMLite annotations, with each annotated field
 * as a column. The version data is copied in first. The download then updates state, local_path,
 * the sizes and the percentage as it moves on. The tests read state as a DownloadStatus name, open
 * local_path as the file, and compare the sizes with the file on disk to check a pause or a
 * completion.
 */
package com.letv.upgrade.record;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 下载记录，每个下载一行，以 UpgradeInfo 的 id 为主键
 */
@DatabaseTable(tableName = "download_record")
public class DownloadRecord {

    /**
     * With id = true ORMLite uses this as the key that lookups by id go through. Its value comes
     * from the caller, as the tests' setId calls show, not from the database.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int versionCode;
    @DatabaseField
    private String status;
    @DatabaseField
    private String message;
    @DatabaseField
    private String terminalUuid;
    @DatabaseField
    private String description;
    @DatabaseField
    private String publishTime;
    @DatabaseField
    private String versionUrl;
    @DatabaseField
    private String versionName;
    @DatabaseField
    private String fileName;
    /** DownloadStatus 的名字 */
    @DatabaseField
    private String state;
    /**
     * Path of the downloaded file. The tests build a File from it and expect it under the cache
     * directory or external storage, according to the folders set.
     */
    @DatabaseField
    private String local_path;
    /**
     * Bytes on disk so far. After a pause the tests expect it to lie strictly between 0 and the
     * full size and to equal the file's length. A resume then asks the server for bytes from this
     * offset.
     */
    @DatabaseField
    private long downloaded_size;
    @DatabaseField
    private int downloaded_percentage;
    /**
     * Size of the whole file. After a completion the tests expect it to equal the served file's
     * length, even when a resume was answered with the whole file.
     */
    @DatabaseField
    private long total_size;
    @DatabaseField
    private String downloaded_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTerminalUuid(String terminalUuid) {
        this.terminalUuid = terminalUuid;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public long getDownloaded_size() {
        return downloaded_size;
    }

    public void setDownloaded_size(long downloaded_size) {
        this.downloaded_size = downloaded_size;
    }

    public int getDownloaded_percentage() {
        return downloaded_percentage;
    }

    public void setDownloaded_percentage(int downloaded_percentage) {
        this.downloaded_percentage = downloaded_percentage;
    }

    public long getTotal_size() {
        return total_size;
    }

    public void setTotal_size(long total_size) {
        this.total_size = total_size;
    }

    public void setDownloaded_time(String downloaded_time) {
        this.downloaded_time = downloaded_time;
    }

    @Override
    public String toString() {
        return "DownloadRecord [id=" + id + ", versionName=" + versionName + ", state=" + state + ", local_path="
                + local_path + ", downloaded_size=" + downloaded_size + ", total_size=" + total_size
                + ", downloaded_time=" + downloaded_time + "]";
    }
}
