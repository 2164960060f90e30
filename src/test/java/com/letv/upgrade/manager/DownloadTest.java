/*
 * Drives UpgradeManager downloads against the local server and checks them through a Recorder
 * listener, the stored record and the file on disk. The tests cover listener events, resuming by a
 * Range request, restarting after a completion or a version change, and a server that ignores
 * Range. They also cover the download folders, the space margins and cleanup after failures.
 * Host.setUp must run before getInstance, so each test gets a fresh manager and server. Every
 * download uses id 7, so each one reads and replaces the same record.
 */
package com.letv.upgrade.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.record.DownloadRecord;
import com.letv.upgrade.status.DownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The package on the server whose bytes served holds.
     */
    private static final String TV = "/packages/tv-2.1.0.apk";

    private UpgradeManager manager;
    private byte[] served;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        manager = UpgradeManager.getInstance(Host.context);
        served = Host.served("tv-2.1.0.apk");
    }

    @After
    public void tearDown() throws Exception {
        Host.tearDown();
    }

    private UpgradeInfo info(String versionName, String path) {
        UpgradeInfo info = new UpgradeInfo();
        info.setId(7);
        info.setVersionName(versionName);
        info.setVersionUrl(Host.url(path));
        return info;
    }

    /** Downloads as tv.apk, and returns the listener once the download has ended. */
    private Host.Recorder download(UpgradeInfo info) throws Exception {
        Host.Recorder recorder = new Host.Recorder();
        manager.startDownload(info, "tv.apk", recorder);
        recorder.awaitEnd();
        return recorder;
    }

    /**
     * Follows whatever path record 7 holds now, so it always opens the latest download's file.
     */
    private File downloaded() {
        return new File(manager.queryRecordQuietly(7).getLocal_path());
    }

    private void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks as the total, free and available counts for the external
        // directory, so the manager sees it mounted and with room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Starts a download and pauses it with notifyAppTerminated once its first part has come. */
    private long pause(UpgradeInfo info) throws Exception {
        // The server waits on this latch, so the download cannot finish before the pause is
        // issued; counting down afterwards lets it continue.
        Host.server.holdBack = new CountDownLatch(1);
        final Host.Recorder recorder = new Host.Recorder();
        manager.startDownload(info, "tv.apk", recorder);
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !recorder.progress.isEmpty();
            }
        });
        // The pause has to come before the latch is released. The other way round, the rest of the
        // file could arrive and the download would end COMPLETED.
        manager.notifyAppTerminated();
        Host.server.holdBack.countDown();
        // Cleared so that later downloads in the same test are served without waiting.
        Host.server.holdBack = null;
        assertEquals(DownloadStatus.PAUSED_BY_USER, recorder.awaitEnd());
        DownloadRecord record = manager.queryRecordQuietly(7);
        assertEquals(DownloadStatus.PAUSED_BY_USER.name(), record.getState());
        // A true mid-file pause: some bytes but not all, and the record's count matches the file's
        // length, which the resume offset relies on.
        assertTrue(record.getDownloaded_size() > 0 && record.getDownloaded_size() < served.length);
        assertEquals(record.getDownloaded_size(), downloaded().length());
        return record.getDownloaded_size();
    }

    @Test
    public void startDownloadReportsToTheListenerAndKeepsTheRecord() throws Exception {
        Host.Recorder recorder = download(info("2.1.0", TV));

        // Exactly two status callbacks, in this order; any extra status fails the comparison.
        assertEquals(Arrays.asList(DownloadStatus.STARTED, DownloadStatus.COMPLETED), recorder.statuses);
        assertTrue(recorder.onMainThread);
        assertTrue(recorder.progress.size() > 1);
        // Percentages never go down from one callback to the next.
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) >= recorder.progress.get(i - 1));
        }
        assertEquals(100, (int) recorder.progress.get(recorder.progress.size() - 1));
        DownloadRecord record = manager.queryRecordQuietly(7);
        assertEquals(DownloadStatus.COMPLETED.name(), record.getState());
        assertEquals(served.length, record.getTotal_size());
        // No external storage is mounted in this test, so the default folder letv/download/ under
        // the cache directory is used.
        assertEquals(new File(Host.context.getCacheDir(), "letv/download/tv.apk").getPath(), record.getLocal_path());
        assertArrayEquals(served, Host.read(downloaded()));
    }

    @Test
    public void aPausedDownloadResumesFromItsByteAndACompletedOneStartsAfresh() throws Exception {
        // The pause leaves the record PAUSED_BY_USER with some N bytes. The same version then
        // resumes with Range bytes=N- and completes. A third download of the now COMPLETED record
        // asks from bytes=0-.
        long paused = pause(info("2.1.0", TV));

        assertEquals(DownloadStatus.COMPLETED, download(info("2.1.0", TV)).awaitEnd());
        assertEquals("bytes=" + paused + "-", Host.server.lastRange);
        assertArrayEquals(served, Host.read(downloaded()));

        assertEquals(DownloadStatus.COMPLETED, download(info("2.1.0", TV)).awaitEnd());
        assertEquals("bytes=0-", Host.server.lastRange);
        assertArrayEquals(served, Host.read(downloaded()));
    }

    @Test
    public void aNewerVersionOfAPausedDownloadStartsAfresh() throws Exception {
        pause(info("2.9.0", TV));

        // A version name different from the paused one makes the download drop the partial file,
        // ask from byte 0 and store the new name.
        assertEquals(DownloadStatus.COMPLETED, download(info("2.10.0", TV)).awaitEnd());
        assertEquals("bytes=0-", Host.server.lastRange);
        assertEquals("2.10.0", manager.queryRecordQuietly(7).getVersionName());
        assertArrayEquals(served, Host.read(downloaded()));
    }

    @Test
    public void aResumeThatTheServerAnswersWholeWritesTheFileAfresh() throws Exception {
        pause(info("2.1.0", TV));
        // The server now answers the Range request with the whole file. The result must still be
        // exactly the served bytes, not the old part followed by a full copy.
        Host.server.ignoreRange = true;

        assertEquals(DownloadStatus.COMPLETED, download(info("2.1.0", TV)).awaitEnd());
        assertEquals(served.length, manager.queryRecordQuietly(7).getTotal_size());
        assertArrayEquals(served, Host.read(downloaded()));
    }

    @Test
    public void downloadsLandInTheFoldersSet() throws Exception {
        // A static setting joined onto the cache directory, so "/inside/" gives
        // cacheDir/inside/tv.apk; tearDown restores "/letv/download/".
        UpgradeManager.setInternalDownloadDirPath("/inside/");
        download(info("2.1.0", TV));
        assertEquals(new File(Host.context.getCacheDir(), "inside/tv.apk").getPath(), downloaded().getPath());

        mountExternalStorage();
        // An instance setting. With storage mounted, the download goes under the external storage
        // directory instead of the cache directory.
        manager.setExternalDownloadDirPath("/outside/");
        download(info("2.1.0", TV));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "outside/tv.apk").getPath(), downloaded().getPath());
        assertArrayEquals(served, Host.read(downloaded()));
    }

    @Test
    public void spaceMarginsMoveTheDownloadInsideOrEndIt() throws Exception {
        mountExternalStorage();
        // A margin of Integer.MAX_VALUE exceeds the space registered, so external storage counts
        // as full and the download goes to the cache directory. Setting the same margin inside as
        // well leaves nowhere to write, so the download ends SPACE_NOT_ENOUGH and no record is
        // kept.
        UpgradeManager.setExternalSpaceMargin(Integer.MAX_VALUE);
        assertEquals(DownloadStatus.COMPLETED, download(info("2.1.0", TV)).awaitEnd());
        assertEquals(new File(Host.context.getCacheDir(), "letv/download/tv.apk").getPath(), downloaded().getPath());

        UpgradeManager.setInternalSpaceMargin(Integer.MAX_VALUE);
        assertEquals(DownloadStatus.SPACE_NOT_ENOUGH, download(info("2.1.0", TV)).awaitEnd());
        assertFalse(manager.isRecordExistQuietly(7));
    }

    @Test
    public void failedDownloadsEndInTheirStatusWithRecordAndFileGone() throws Exception {
        File file = new File(Host.context.getCacheDir(), "letv/download/tv.apk");
        // A path the server lacks ends URL_INVALID and no network ends NETWORK_ABSCENT. In both
        // cases the record and the file are gone afterwards.
        assertEquals(DownloadStatus.URL_INVALID, download(info("2.1.0", "/packages/none.apk")).awaitEnd());
        assertFalse(manager.isRecordExistQuietly(7) || file.exists());

        Host.setNetwork(false);
        assertEquals(DownloadStatus.NETWORK_ABSCENT, download(info("2.1.0", TV)).awaitEnd());
        assertFalse(manager.isRecordExistQuietly(7) || file.exists());
    }
}
