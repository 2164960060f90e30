package com.letv.upgrade.status;

/**
 * The state of a download; a record keeps its name.
 */
public enum DownloadStatus {
    READY,
    STARTED,
    PAUSED_BY_USER,
    PAUSED_BY_ERROR,
    COMPLETED,
    NETWORK_ABSCENT,
    SPACE_NOT_ENOUGH,
    URL_INVALID,
    SERVER_FILE_SIZE_ERROR,
    COMPLETED_MD5_ERROR
}
