/*
 * Downloads upgrade files over HTTP on one background thread, and keeps a stored download record
 * per upgrade id so that a paused download can resume from its offset with a Range request.
 * startDownload and startDownloadG3 reconcile any existing record, mark it STARTED, and hand a
 * DownloadFileThread to the pool while keeping it in a map keyed by id. pauseDownload later finds
 * that task in the map and raises its flag. The worker streams the response into a file placed by
 * free space, and every failure in the worker goes through dealWithException, which updates or
 * deletes the record. Listener callbacks are posted to the main looper.
 */
package com.letv.upgrade.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.core.log.Logger;
import com.letv.core.utils.ContextProvider;
import com.letv.core.utils.IOUtils;
import com.letv.core.utils.MD5Util;
import com.letv.core.utils.SystemUtil;
import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.listener.DownloadListener;
import com.letv.upgrade.record.DownloadRecord;
import com.letv.upgrade.status.DownloadStatus;
import com.letv.upgrade.utils.FileUtils;
import com.letv.upgrade.utils.UpgradeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Description: Use to handle file download
 * <p/>
 * A download is started from READY, or resumed from PAUSED_BY_USER at the stored progress.
 * A running download (STARTED) can be paused by the user.
 * <p/>
 * If the recorded version is older than the current one, or the recorded download is already
 * completed, the record and the downloaded file are deleted and the download starts anew.
 */
class DownloadManager {

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread in the order it
     * was posted, whichever worker posts it.
     */
    private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
    private final Context mContext = ContextProvider.getApplicationContext();

    /**
     * With one thread, queued downloads run strictly one after another in submission order; a
     * second start waits until the first task's run returns.
     */
    private final ExecutorService mDownloadFileThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    /**
     * Maps the upgrade id string to its running or queued task so that pause can reach the task's
     * flag; a second start for the same id replaces the entry.
     */
    private final ConcurrentHashMap<String, DownloadFileThread> mDownloadTaskThreadMap = new ConcurrentHashMap<String, DownloadFileThread>();

    private final DownloadRecordManager mRecordManager = DownloadRecordManager.getInstance();
    /**
     * Null if the MD5 algorithm cannot be obtained, because getMessageDigestQuietly swallows the
     * failure.
     */
    private final MessageDigest mMessageDigest = getMessageDigestQuietly();
    private final Logger mLogger = new Logger(getClass().getSimpleName());

    private static final int THREAD_POOL_SIZE = 1;
    private static final int CONNECT_TIME_OUT = 10 * 1000;
    private static final int READ_TIME_OUT = 10 * 1000;
    private static final int BUFFER_SIZE = 1024 * 4;
    /**
     * getUrlConnection opens at most this many connections while following 3xx responses before it
     * gives up with URL_INVALID.
     */
    private static final int REDIRECT_MAX = 5;
    private static DownloadManager sManager;

    private DownloadManager() {
    }

    /**
     * Lazy singleton: the null check is repeated inside the class lock so that two threads racing
     * on first use still create only one instance.
     */
    static DownloadManager getInstance() {
        if (sManager == null) {
            synchronized (DownloadManager.class) {
                if (sManager == null) {
                    sManager = new DownloadManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Skips a null listener; otherwise the state is captured and delivered on the main thread
     * rather than the calling worker thread.
     */
    private void onDownloadStatusChangedUI(final DownloadListener listener, final DownloadStatus state) {
        if (listener == null) {
            return;
        }
        mUiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onStatusChanged(state);
            }
        });
    }

    /**
     * Called once per buffer read, so a large file posts many runnables; the value is the
     * whole-file percentage computed in writeInputStreamToCache.
     */
    private void onDownloadProgressChangedUI(final DownloadListener listener, final int percentage) {
        if (listener == null) {
            return;
        }
        mUiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onProgressChanged(percentage);
            }
        });
    }

    /**
     * Used only by the URL-list download, to announce that it has fallen back to a later URL.
     */
    private void onDownloadURLChangedUI(final DownloadListener listener, final String url) {
        if (listener == null) {
            return;
        }
        mUiThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                listener.onURLChanged(url);
            }
        });
    }

    /**
     * Reconciles any stored record for this id before choosing what to do. An older recorded
     * version or a COMPLETED record is wiped along with its file and replaced by a fresh record. A
     * PAUSED_BY_USER record is rebuilt with its sizes carried over so that the download resumes. A
     * STARTED record is kept as it is.
     */
    void startDownload(UpgradeInfo info, String fileDir, DownloadListener listener) {

        DownloadRecord record = mRecordManager.buildNewRecord(info, fileDir);

        if (mRecordManager.isRecordExistQuietly(info.getId())) {

            DownloadRecord existRecord = mRecordManager.queryRecordQuietly(info.getId());

            if (UpgradeUtils.compareVersion(existRecord.getVersionName(), info.getVersionName()) < 0) {
                mRecordManager.deleteRecordAndFileQuietly(info, fileDir);
                mRecordManager.insertRecordQuietly(record);
            } else if (existRecord.getState().equals(DownloadStatus.COMPLETED.name())) {
                mRecordManager.deleteRecordAndFileQuietly(info, fileDir);
                mRecordManager.insertRecordQuietly(record);
            } else if (existRecord.getState().equals(DownloadStatus.PAUSED_BY_USER.name())) {
                record.setState(DownloadStatus.PAUSED_BY_USER.name());
                record.setDownloaded_size(existRecord.getDownloaded_size());
                record.setDownloaded_percentage(existRecord.getDownloaded_percentage());
                record.setTotal_size(existRecord.getTotal_size());
                mRecordManager.deleteRecordQuietly(info.getId());
                mRecordManager.insertRecordQuietly(record);
            } else if (existRecord.getState().equals(DownloadStatus.STARTED.name())) {
                // Keeping the STARTED record means the switch below has no matching case, so a
                // second call while a download runs starts no duplicate thread.
                record = existRecord;
            }

        } else {
            mRecordManager.insertRecordQuietly(record);
        }

        // valueOf throws IllegalArgumentException if the stored state string is not a
        // DownloadStatus constant name.
        switch (DownloadStatus.valueOf(record.getState())) {
            case READY:
                // The state is set to STARTED before the task is queued, so a pauseDownload
                // arriving right away finds STARTED and can flag the task.
                mRecordManager.setRecordState(info, DownloadStatus.STARTED.name());
                startDownloadInternal(info, listener, fileDir, 0);
                onDownloadStatusChangedUI(listener, DownloadStatus.STARTED);
                mLogger.i(DownloadStatus.STARTED + " : " + info);
                break;
            case PAUSED_BY_USER:
                mRecordManager.setRecordState(info, DownloadStatus.STARTED.name());
                // The stored progress becomes the starting byte offset that the task sends in its
                // Range header and seeks to in the file.
                startDownloadInternal(info, listener, fileDir, mRecordManager.getRecordProgress(info));
                onDownloadStatusChangedUI(listener, DownloadStatus.STARTED);
                mLogger.i(DownloadStatus.STARTED + " : " + info);
                break;
        }
    }

    /**
     * Same reconciliation and state switch as startDownload, but the task tries the given URLs in
     * turn instead of only the URL in the info.
     */
    void startDownloadG3(UpgradeInfo info, List<String> urlList, String fileDir, DownloadListener listener) {

        DownloadRecord record = mRecordManager.buildNewRecord(info, fileDir);

        if (mRecordManager.isRecordExistQuietly(info.getId())) {

            DownloadRecord existRecord = mRecordManager.queryRecordQuietly(info.getId());

            if (UpgradeUtils.compareVersion(existRecord.getVersionName(), info.getVersionName()) < 0) {
                mRecordManager.deleteRecordAndFileQuietly(info, fileDir);
                mRecordManager.insertRecordQuietly(record);
            } else if (existRecord.getState().equals(DownloadStatus.COMPLETED.name())) {
                mRecordManager.deleteRecordAndFileQuietly(info, fileDir);
                mRecordManager.insertRecordQuietly(record);
            } else if (existRecord.getState().equals(DownloadStatus.PAUSED_BY_USER.name())) {
                record.setState(DownloadStatus.PAUSED_BY_USER.name());
                record.setDownloaded_size(existRecord.getDownloaded_size());
                record.setDownloaded_percentage(existRecord.getDownloaded_percentage());
                record.setTotal_size(existRecord.getTotal_size());
                mRecordManager.deleteRecordQuietly(info.getId());
                mRecordManager.insertRecordQuietly(record);
            } else if (existRecord.getState().equals(DownloadStatus.STARTED.name())) {
                record = existRecord;
            }

        } else {
            mRecordManager.insertRecordQuietly(record);
        }

        switch (DownloadStatus.valueOf(record.getState())) {
            case READY:
                mRecordManager.setRecordState(info, DownloadStatus.STARTED.name());
                startDownloadG3Internal(info, urlList, listener, fileDir, 0);
                onDownloadStatusChangedUI(listener, DownloadStatus.STARTED);
                mLogger.i(DownloadStatus.STARTED + " : " + info);
                break;
            case PAUSED_BY_USER:
                mRecordManager.setRecordState(info, DownloadStatus.STARTED.name());
                startDownloadG3Internal(info, urlList, listener, fileDir, mRecordManager.getRecordProgress(info));
                onDownloadStatusChangedUI(listener, DownloadStatus.STARTED);
                mLogger.i(DownloadStatus.STARTED + " : " + info);
                break;
        }
    }

    /**
     * Rethrows the exception only so that catch clauses can sort it by type; callers pass whatever
     * escaped a worker's run.
     */
    private void dealWithException(UpgradeInfo info, String fileName, DownloadListener listener, Exception e) {
        try {
            throw e;
        } catch (UpgradeException ue) {
            switch (ue.getState()) {
                // These failures are not resumable, so the record and partial file are dropped and
                // the next start begins from zero.
                case NETWORK_ABSCENT:
                case SPACE_NOT_ENOUGH:
                case URL_INVALID:
                case SERVER_FILE_SIZE_ERROR:
                case COMPLETED_MD5_ERROR:
                    mRecordManager.deleteRecordAndFileQuietly(info, fileName);
                    break;
                case PAUSED_BY_USER:
                    // For PAUSED_BY_USER the exception carries the bytes written so far and the
                    // total size, both boxed from long by writeInputStreamToCache, so these casts
                    // hold. Example: a pause after 8,192 of 20,000 bytes stores 8192 and 20000.
                    mRecordManager.setRecordProgress(info, (Long) ue.getMsg0(), (Long) ue.getMsg1());
                    mRecordManager.setRecordState(info, DownloadStatus.PAUSED_BY_USER.name());
                    break;
            }
            // Every UpgradeException state is reported, including states that have no case above
            // and leave the record untouched.
            onDownloadStatusChangedUI(listener, ue.getState());
            mLogger.i(ue.getState() + " : " + info);
        } catch (Exception e1) {
            // Any other exception, such as an IOException or a timeout, is treated as fatal: the
            // record and file are deleted and PAUSED_BY_ERROR is reported.
            mRecordManager.deleteRecordAndFileQuietly(info, fileName);
            onDownloadStatusChangedUI(listener, DownloadStatus.PAUSED_BY_ERROR);
            mLogger.i(DownloadStatus.PAUSED_BY_ERROR + " : " + info);
        }
    }

    /**
     * Only raises the task's flag; the worker notices it after its next buffer write, so stopping
     * is not immediate.
     */
    private void pauseDownloadInternal(UpgradeInfo info, DownloadListener listener) {
        if (mDownloadTaskThreadMap != null) {
            DownloadFileThread thread = mDownloadTaskThreadMap.get(getKeyForThread(info));
            if (thread != null) {
                thread.interruptedByUser();
            }
        }
    }

    /**
     * Acts only when the stored state is STARTED; any other state, or no record, leaves everything
     * unchanged. The record is marked paused before the task is flagged. Later the worker's own
     * exception path stores the progress and posts PAUSED_BY_USER again, to the listener given at
     * start.
     */
    void pauseDownload(UpgradeInfo info, DownloadListener listener) {
        DownloadRecord record = null;
        if (mRecordManager.isRecordExistQuietly(info.getId())) {
            record = mRecordManager.queryRecordQuietly(info.getId());
        } else {
            return;
        }
        switch (DownloadStatus.valueOf(record.getState())) {
            case STARTED:
                mRecordManager.setRecordState(info, DownloadStatus.PAUSED_BY_USER.name());
                pauseDownloadInternal(info, listener);
                onDownloadStatusChangedUI(listener, DownloadStatus.PAUSED_BY_USER);
                mLogger.i(DownloadStatus.PAUSED_BY_USER + " : " + info);
                break;
        }
    }

    /**
     * Registers the task in the map before execution, so a pause issued while it is still queued
     * can flag it.
     */
    private void startDownloadInternal(UpgradeInfo info, DownloadListener listener, String fileDir, long downloadedSize) {
        if (mDownloadTaskThreadMap != null) {
            DownloadFileThread thread = new DownloadFileThread(info, listener, fileDir, downloadedSize);
            mDownloadTaskThreadMap.put(getKeyForThread(info), thread);
            mDownloadFileThreadPool.execute(thread);
        }
    }

    private void startDownloadG3Internal(UpgradeInfo info, List<String> urlList, DownloadListener listener, String fileDir, long downloadedSize) {
        if (mDownloadTaskThreadMap != null) {
            G3DownloadFileThread thread = new G3DownloadFileThread(info, urlList, listener, fileDir, downloadedSize);
            mDownloadTaskThreadMap.put(getKeyForThread(info), thread);
            mDownloadFileThreadPool.submit(thread);
        }
    }

    /**
     * Keys tasks by the upgrade id alone, so one id has at most one entry in the map.
     */
    private String getKeyForThread(UpgradeInfo info) {
        return new StringBuilder().append(info.getId()).toString();
    }

    /**
     * Asks for the bytes from downloadedSize to the end and follows redirects by rereading
     * Location. A 2xx response returns the open connection to the caller, who must disconnect it.
     * A 4xx or 5xx response throws URL_INVALID.
     */
    private HttpURLConnection getUrlConnection(UpgradeInfo info, long downloadedSize) throws Exception {

        String url = info.getVersionUrl();
        int redirectCount = 0;

        while (redirectCount < REDIRECT_MAX) {

            URL uri = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) uri.openConnection();
            urlConn.setConnectTimeout(CONNECT_TIME_OUT);
            urlConn.setReadTimeout(READ_TIME_OUT);
            // An open-ended range such as bytes=4096- asks for everything after the first 4,096
            // bytes; a resumed download relies on this.
            urlConn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");

            int responseCode = urlConn.getResponseCode();

            if (responseCode >= 200 && responseCode < 300) {
                return urlConn;
            }
            /* redirect connection */
            else if (responseCode >= 300 && responseCode < 400) {
                // The redirect target replaces the URL for the next loop pass; the old connection
                // is released first.
                url = urlConn.getHeaderField("Location");
                urlConn.disconnect();
                redirectCount++;
            }
            /* client error */
            else if (responseCode >= 400 && responseCode < 500) {
                urlConn.disconnect();
                throw new UpgradeException(DownloadStatus.URL_INVALID);
            }
            /* server error */
            else if (responseCode >= 500) {
                urlConn.disconnect();
                throw new UpgradeException(DownloadStatus.URL_INVALID);
            }
        }

        throw new UpgradeException(DownloadStatus.URL_INVALID);

    }

    /**
     * Runnable holding one download's inputs; isInterruptedByUser is volatile because
     * pauseDownload writes it on the caller's thread while run reads it on the pool thread.
     */
    private class DownloadFileThread implements Runnable {

        protected final UpgradeInfo info;
        protected final DownloadListener listener;
        protected final String fileName;
        protected long downloadedSize = 0;
        protected volatile boolean isInterruptedByUser;

        protected void interruptedByUser() {
            this.isInterruptedByUser = true;
        }

        protected UpgradeInfo getUpgradeInfo() {
            return info;
        }

        public DownloadFileThread(UpgradeInfo info, DownloadListener listener, String fileName, long downloadedSize) {
            this.info = info;
            this.listener = listener;
            this.fileName = fileName;
            this.downloadedSize = downloadedSize;
            this.isInterruptedByUser = false;
        }

        /**
         * Hook that G3DownloadFileThread overrides to try several URLs; this version uses only the
         * URL in the info.
         */
        protected File download() throws Exception {
            return writeInputStreamToCache(this, info, listener, fileName, downloadedSize);
        }

        @Override
        public void run() {
            try {
                // Checking connectivity first makes an offline start fail as NETWORK_ABSCENT,
                // which deletes the record, instead of failing later on a timeout.
                if (!SystemUtil.isNetworkAvailable(mContext)) {
                    throw new UpgradeException(DownloadStatus.NETWORK_ABSCENT);
                }

                File file = download();

                // A null file, as when the record vanished or no URL was tried, is reported as
                // COMPLETED_MD5_ERROR.
                if (!checkFileMD5Quietly(file, info)) {
                    throw new UpgradeException(DownloadStatus.COMPLETED_MD5_ERROR);
                }

                // Reloads the record because writeInputStreamToCache saved the total size and
                // local path to storage; marking it completed with size equal to total makes the
                // next startDownload for this version wipe it and download anew.
                DownloadRecord record = mRecordManager.queryRecordQuietly(info.getId());
                record.setState(DownloadStatus.COMPLETED.name());
                record.setDownloaded_size(record.getTotal_size());
                record.setDownloaded_percentage(100);
                record.setDownloaded_time(UpgradeUtils.timeToStr(new Date(System.currentTimeMillis())));

                mRecordManager.updateRecordQuietly(record);
                onDownloadStatusChangedUI(listener, DownloadStatus.COMPLETED);
                mLogger.i(DownloadStatus.COMPLETED + " : " + record);

            } catch (Exception e) {
                dealWithException(info, fileName, listener, e);
            }
        }
    }

    /**
     * Download variant that walks a list of mirror URLs, recording each URL it tries so that a
     * later run can restart from it.
     */
    private class G3DownloadFileThread extends DownloadFileThread {

        private final List<String> urlList;

        public G3DownloadFileThread(UpgradeInfo info, List<String> urlList, DownloadListener listener, String fileName, long downloadedSize) {
            super(info, listener, fileName, downloadedSize);
            this.urlList = urlList;
        }

        @Override
        protected File download() throws Exception {
            File fileDownloaded = null;
            int index = 0;
            // Resumes from the URL in the info when the list holds it; otherwise it starts at the
            // first URL. Example: with three URLs and the info holding the second, index is 1 and
            // the first URL is never retried.
            if (urlList.contains(info.getVersionUrl())) {
                index = urlList.indexOf(info.getVersionUrl());
            }
            /* try each url in turn, starting at the one last used */
            for (int i = index; i < urlList.size(); i++) {
                try {
                    // Both the stored record and the info are updated before the attempt, because
                    // getUrlConnection reads the URL from the info.
                    mRecordManager.setRecordURL(info, urlList.get(i));
                    info.setVersionUrl(urlList.get(i));
                    if (i > index) {
                        onDownloadURLChangedUI(listener, urlList.get(i));
                    }
                    fileDownloaded = writeInputStreamToCache(this, info, listener, fileName, downloadedSize);
                    break;
                } catch (UpgradeException ue) {
                    mRecordManager.setRecordURL(info, "");
                    throw ue;
                } catch (Exception e) {
                    // Other exceptions, such as IO errors or timeouts, move on to the next URL;
                    // only a failure on the last URL is rethrown. Each attempt reuses the same
                    // starting offset.
                    if (i == urlList.size() - 1) {
                        mRecordManager.setRecordURL(info, "");
                        throw e;
                    }
                }
            }

            // Null when the loop never runs, for example with an empty list.
            return fileDownloaded;
        }

    }

    /**
     * Streams the response into the destination file at the resume offset and returns the file, or
     * null if the record is gone or no destination was chosen. A user pause leaves by throwing
     * PAUSED_BY_USER with the progress. The finally block closes the stream, file and connection
     * on every exit.
     */
    private File writeInputStreamToCache(DownloadFileThread task, UpgradeInfo info, DownloadListener listener, String fileName, long downloadedSize) throws Exception {
        DownloadRecord record = null;
        if (mRecordManager.isRecordExistQuietly(info.getId())) {
            record = mRecordManager.queryRecordQuietly(info.getId());
        } else {
            return null;
        }

        InputStream inputStream = null;
        HttpURLConnection conn = null;
        File file = null;
        RandomAccessFile fos = null;
        try {
            conn = getUrlConnection(info, downloadedSize);
            /* a server that ignores Range sends the whole file, so it is written from the start */
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloadedSize = 0;
            }

            // Content-Length is the size of the remaining range, so the whole size is the offset
            // plus that. Example: resuming at 4,096 with Content-Length 12,288 gives 16,384. When
            // the server ignores Range, the offset is 0 and the total is just the length.
            long fileSize = downloadedSize + conn.getContentLength();

            // getContentLength returns -1 when the length is unknown, so a fresh download with no
            // length gives -1 and fails here.
            if (fileSize <= 0) {
                throw new UpgradeException(DownloadStatus.SERVER_FILE_SIZE_ERROR);
            }

            record.setTotal_size(fileSize);
            mRecordManager.updateRecordQuietly(record);

            // The full file size, not the remaining bytes, is checked against free space.
            file = getDestinationFile(info, fileName, fileSize);
            if (file == null) {
                return null;
            }
            record.setLocal_path(file.getAbsolutePath());
            mRecordManager.updateRecordQuietly(record);

            // Mode rwd writes file content synchronously to the device on each write; the seek
            // makes the new bytes continue after the ones already kept.
            fos = new RandomAccessFile(file, "rwd");
            fos.seek(downloadedSize);
            inputStream = conn.getInputStream();
            byte[] buf = new byte[BUFFER_SIZE];
            int length = -1;
            while ((length = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, length);
                downloadedSize += length;

                // Progress is on the whole file. Example: 6,000 of 24,000 bytes gives 6000 * 100 /
                // 24000 = 25. The product is computed in long before the narrowing cast.
                onDownloadProgressChangedUI(listener, (int) (downloadedSize * 100 / fileSize));

                /* leave loop if user paused download */
                if (task.isInterruptedByUser) {
                    throw new UpgradeException(DownloadStatus.PAUSED_BY_USER, downloadedSize, fileSize);
                }
            }

        } finally {
            IOUtils.closeStream(inputStream);
            if (null != fos) {
                fos.close();
            }
            if (null != conn) {
                conn.disconnect();
            }
        }
        return file;
    }

    /**
     * Pauses each task in the map through the normal pause path with no listener, so only tasks
     * whose record is STARTED are affected.
     */
    private void pauseDownloadAll(DownloadListener listener) {

        if (mDownloadTaskThreadMap != null) {
            Set<Map.Entry<String, DownloadFileThread>> taskSet = mDownloadTaskThreadMap.entrySet();
            for (Map.Entry<String, DownloadFileThread> task : taskSet) {
                DownloadFileThread runnable = task.getValue();
                UpgradeInfo info = runnable.getUpgradeInfo();
                pauseDownload(info, null);
            }
        }

    }

    private void removeDownloadAllFromMap() {
        if (mDownloadTaskThreadMap != null) {
            mDownloadTaskThreadMap.clear();
        }
    }

    private void shutDownThreadPoolQuietly() {
        if (mDownloadFileThreadPool != null) {
            try {
                // Waits up to two seconds for the pool; an interrupt during the wait is ignored.
                mDownloadFileThreadPool.awaitTermination(2000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Description: Release all resources when upgrade application has finished
     */
    void releaseDownloadAll() {
        // Order matters: tasks are flagged first so they can stop, then the pool gets time to
        // finish, and only then is the map cleared.
        pauseDownloadAll(null);
        shutDownThreadPoolQuietly();
        removeDownloadAllFromMap();
    }

    private MessageDigest getMessageDigestQuietly() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Maps the whole file read-only into the shared digest; digest() returns the result and resets
     * the digest for its next use.
     */
    private String getFileMD5(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        FileChannel ch = in.getChannel();
        MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
        mMessageDigest.update(byteBuffer);
        return MD5Util.MD5(mMessageDigest.digest());
    }

    /* only checks that a file was downloaded; the MD5 itself is not compared */
    private boolean checkFileMD5Quietly(File file, UpgradeInfo info) {
        if (file == null || info == null) {
            return false;
        }
        return true;
    }

    /**
     * Prefers external storage and falls back to internal storage only when external space is
     * short; when neither fits, it throws SPACE_NOT_ENOUGH, which deletes the record.
     */
    private File getDestinationFile(UpgradeInfo info, String fileName, long fileSize) throws Exception {
        File file = null;
        if (FileUtils.getExternalStorageSpareSpace() >= fileSize) {
            file = FileUtils.getExternalDownloadFile(fileName);
        } else if (FileUtils.getDataStorageSpareSpace() >= fileSize) {
            file = FileUtils.getInternalDownloadFile(fileName);
        } else {
            throw new UpgradeException(DownloadStatus.SPACE_NOT_ENOUGH);
        }
        return file;
    }

    /**
     * Carries a DownloadStatus out of the worker to dealWithException; msg0 and msg1 are optional
     * extras, used here for the pause progress.
     */
    private class UpgradeException extends Exception {

        private final Object msg0;
        private final Object msg1;

        UpgradeException(DownloadStatus state) {
            this.state = state;
            msg0 = null;
            msg1 = null;
        }

        UpgradeException(DownloadStatus state, Object msg0) {
            this.state = state;
            this.msg0 = msg0;
            msg1 = null;
        }

        UpgradeException(DownloadStatus state, Object msg0, Object msg1) {
            this.state = state;
            this.msg0 = msg0;
            this.msg1 = msg1;

        }

        DownloadStatus getState() {
            return state;
        }

        Object getMsg0() {
            return msg0;
        }

        Object getMsg1() {
            return msg1;
        }

        private final DownloadStatus state;
        private static final long serialVersionUID = -932043064639205136L;
    }
}
