/*
 * Tests the UpgradeManager's record lifecycle outside of a download. leaveRecords writes rows and
 * empty files straight through UpgradeDBHelper's DAO before any manager exists, as a previous run
 * would leave them. Creating the manager must then delete only the STARTED download.
 * deleteRecordAndFileQuietly must remove the rest, whatever their state. A completed download
 * stays listed in getUpgradedPackages until notifyInstallCompleted, which removes its file and
 * record.
 */
package com.letv.upgrade.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.letv.core.utils.ContextProvider;
import com.letv.upgrade.db.UpgradeDBHelper;
import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.record.DownloadRecord;
import com.letv.upgrade.status.DownloadStatus;
import com.letv.upgrade.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() throws Exception {
        Host.tearDown();
    }

    /** Records 1 (STARTED), 2 (COMPLETED) and 3 (PAUSED_BY_USER), each with its file, as a last run left them. */
    private File[] leaveRecords() throws Exception {
        // Initialised here because no UpgradeManager has been created yet in this test, and the
        // helper and file paths below need the context.
        ContextProvider.initIfNotInited(Host.context);
        UpgradeDBHelper helper = UpgradeDBHelper.getHelper(Host.context);
        Dao<DownloadRecord, Integer> dao = helper.getDownloadRecordDao();
        DownloadStatus[] states = { DownloadStatus.STARTED, DownloadStatus.COMPLETED, DownloadStatus.PAUSED_BY_USER };
        File[] files = new File[states.length];
        for (int i = 0; i < states.length; i++) {
            // Empty files in the internal download folder, so the tests can see which files the
            // manager deletes.
            files[i] = FileUtils.getInternalDownloadFile("app" + (i + 1) + ".apk");
            new FileOutputStream(files[i]).close();
            DownloadRecord record = new DownloadRecord();
            record.setId(i + 1);
            record.setFileName(files[i].getName());
            record.setLocal_path(files[i].getPath());
            record.setState(states[i].name());
            // create inserts a new row; fields not set here stay null or zero.
            dao.create(record);
        }
        // Closed, so the manager opens the database afresh and reads these rows as a new start
        // would.
        helper.close();
        return files;
    }

    @Test
    public void startDeletesUnfinishedDownloadsOnly() throws Exception {
        File[] files = leaveRecords();

        // Creating the manager runs the start-up cleanup. The STARTED record 1 and its file go,
        // while COMPLETED 2 and PAUSED_BY_USER 3 stay, with their files.
        UpgradeManager manager = UpgradeManager.getInstance(Host.context);

        assertFalse(manager.isRecordExistQuietly(1));
        assertFalse(files[0].exists());
        assertEquals(DownloadStatus.COMPLETED.name(), manager.queryRecordQuietly(2).getState());
        assertEquals(DownloadStatus.PAUSED_BY_USER.name(), manager.queryRecordQuietly(3).getState());
        assertTrue(files[1].exists() && files[2].exists());
    }

    @Test
    public void deleteRecordAndFileQuietlyDeletesEveryRecordAndFile() throws Exception {
        File[] files = leaveRecords();
        UpgradeManager manager = UpgradeManager.getInstance(Host.context);

        // Returns true and removes the rows and files of both the COMPLETED and the PAUSED_BY_USER
        // download.
        assertTrue(manager.deleteRecordAndFileQuietly());

        assertFalse(manager.isRecordExistQuietly(2) || manager.isRecordExistQuietly(3));
        assertFalse(files[1].exists() || files[2].exists());
    }

    @Test
    public void completedPackagesAreListedUntilInstalled() throws Exception {
        UpgradeManager manager = UpgradeManager.getInstance(Host.context);
        UpgradeInfo info = new UpgradeInfo();
        info.setId(5);
        info.setVersionName("3.0");
        info.setVersionUrl(Host.url("/packages/phone-3.0.apk"));
        Host.Recorder recorder = new Host.Recorder();
        manager.startDownload(info, "phone.apk", recorder);
        assertEquals(DownloadStatus.COMPLETED, recorder.awaitEnd());
        File file = new File(manager.queryRecordQuietly(5).getLocal_path());

        assertEquals(Arrays.asList(file.getPath()), manager.getUpgradedPackages());
        assertArrayEquals(Host.served("phone-3.0.apk"), Host.read(file));

        // After this call the listed package's file and record 5 are gone, and the list is empty.
        manager.notifyInstallCompleted();

        assertFalse(file.exists());
        assertFalse(manager.isRecordExistQuietly(5));
        assertEquals(Collections.emptyList(), manager.getUpgradedPackages());
    }
}
