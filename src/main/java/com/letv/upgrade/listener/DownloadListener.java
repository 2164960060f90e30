package com.letv.upgrade.listener;

import com.letv.upgrade.status.DownloadStatus;

/**
 * Download callbacks, all delivered on the main thread.
 */
public interface DownloadListener {

    void onStatusChanged(DownloadStatus status);

    void onProgressChanged(int percentage);

    /**
     * A G3 download moved on to the next URL of its list.
     */
    void onURLChanged(String url);
}
