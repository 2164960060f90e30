/*
 * Tests the two upgrade checks, upgradePackages and upgradePackages4Mobile, against the local
 * server. Each check sends the package name and the installed version. At the latest version the
 * reply starts no download; at an older one, the package is downloaded as record 0, named after
 * the package, and listed by getUpgradedPackages. Error replies, an unreachable server and null or
 * empty query lists must leave no record. The server's lastQuery shows which parameter names each
 * check sent.
 */
package com.letv.upgrade.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.letv.upgrade.entity.UpgradeQuery;
import com.letv.upgrade.record.DownloadRecord;
import com.letv.upgrade.status.DownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {

    private UpgradeManager manager;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        manager = UpgradeManager.getInstance(Host.context);
    }

    @After
    public void tearDown() throws Exception {
        Host.tearDown();
    }

    private void upgrade(boolean mobile, String name, String version) {
        // Both checks take the same list, brand and series; only the method differs, and with it
        // the parameter that carries the version.
        List<UpgradeQuery> queries = Arrays.asList(new UpgradeQuery(name, version));
        if (mobile) {
            manager.upgradePackages4Mobile(queries, "brand", "series");
        } else {
            manager.upgradePackages(queries, "brand", "series");
        }
    }

    /**
     * At the latest version nothing is downloaded; at an older one the package lands as
     * "name.apk" with the served bytes, and is listed as upgraded.
     */
    private void assertUpgrades(boolean mobile, String name, String latest, String older, String versionKey,
            String packageFile) throws Exception {
        upgrade(mobile, name, latest);
        // Waits for the reply's task on the main looper first, so a missing record 0 means no
        // upgrade was offered, not that the reply was still on its way.
        Host.runPosted();
        assertFalse(manager.isRecordExistQuietly(0));

        upgrade(mobile, name, older);
        // These methods take no listener, so the test watches the stored record until its state
        // reads COMPLETED.
        Host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadRecord record = manager.queryRecordQuietly(0);
                return record != null && record.getState().equals(DownloadStatus.COMPLETED.name());
            }
        });
        // The server saw the package name as terminalApplication and the installed version under
        // the key this check uses, installVersion or appVersion.
        assertEquals(name, Host.server.lastQuery.get("terminalApplication"));
        assertEquals(older, Host.server.lastQuery.get(versionKey));
        File file = new File(manager.queryRecordQuietly(0).getLocal_path());
        assertEquals(name + ".apk", file.getName());
        assertArrayEquals(Host.served(packageFile), Host.read(file));
        // The completed download is listed by its local path, and it is the only entry.
        assertEquals(Arrays.asList(file.getPath()), manager.getUpgradedPackages());
    }

    @Test
    public void upgradePackagesDownloadsAMandatoryUpgrade() throws Exception {
        assertUpgrades(false, "com.example.tv", "2.1.0", "2.0.10", "installVersion", "tv-2.1.0.apk");
    }

    @Test
    public void upgradePackages4MobileDownloadsAVoluntaryUpgrade() throws Exception {
        assertUpgrades(true, "com.example.phone", "3.0", "2.9.1", "appVersion", "phone-3.0.apk");
    }

    @Test
    public void errorRepliesSilentServersAndEmptyQueriesDownloadNothing() throws Exception {
        // null and an empty list must not throw, and the later checks see no record from them.
        manager.upgradePackages(null, "brand", "series");
        manager.upgradePackages4Mobile(new ArrayList<UpgradeQuery>(), "brand", "series");

        // The server answers an unknown package with an error reply, and no download starts.
        upgrade(false, "com.example.unknown", "1.0");
        Host.runPosted();
        assertFalse(manager.isRecordExistQuietly(0));

        // With the proxy on a closed port the request gets no reply. The failure still posts a
        // task, which runPosted waits for; otherwise runPosted would time out.
        System.setProperty("http.proxyPort", String.valueOf(Host.deadPort()));
        upgrade(true, "com.example.phone", "1.0");
        Host.runPosted();
        assertFalse(manager.isRecordExistQuietly(0));
    }
}
