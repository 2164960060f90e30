/*
 * Tests G3URLProvider, which turns an UpgradeInfo's versionUrl into the list of locations to
 * download from, and startDownloadG3, which works through such a list. locations subclasses the
 * provider to capture the list passed as args[0]. It then runs the main looper, because the result
 * arrives as a posted task. downloadG3 expects every download to end COMPLETED with the served
 * bytes in record 9's file. Together the tests cover a normal answer, a domain reached through its
 * loop addresses, fallback to the versionUrl itself, and moving past a refused URL.
 */
package com.letv.upgrade.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.provider.G3URLProvider;
import com.letv.upgrade.status.DownloadStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class G3DownloadTest {

    private static final String TV = "/packages/tv-2.1.0.apk";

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

    private UpgradeInfo info(String versionUrl) {
        UpgradeInfo info = new UpgradeInfo();
        info.setId(9);
        info.setVersionName("2.1.0");
        info.setVersionUrl(versionUrl);
        return info;
    }

    /** The locations that a caller's G3URLProvider is handed. */
    @SuppressWarnings("unchecked")
    private List<String> locations(String domain, String loopDomainIps, UpgradeInfo info) throws Exception {
        // A one-slot array lets the anonymous subclass write the list back. If onGettingResult
        // never runs, the slot stays null and so does the return value.
        final List<?>[] urls = new List<?>[1];
        new G3URLProvider(domain, loopDomainIps, true, info) {
            @Override
            public void onGettingResult(int statusCode, String reasonString, String errorMsg, Object... args) {
                urls[0] = (List<?>) args[0];
            }
        }.request();
        // The provider delivers its result through the main looper, so the posted task must run
        // before urls[0] is read.
        Host.runPosted();
        return (List<String>) urls[0];
    }

    private Host.Recorder downloadG3(UpgradeInfo info, List<String> urls) throws Exception {
        Host.Recorder recorder = new Host.Recorder();
        manager.startDownloadG3(info, urls, "tv.apk", recorder);
        assertEquals(DownloadStatus.COMPLETED, recorder.awaitEnd());
        assertArrayEquals(Host.served("tv-2.1.0.apk"), Host.read(new File(manager.queryRecordQuietly(9).getLocal_path())));
        return recorder;
    }

    @Test
    public void theSchedulingServiceGivesTheLocationsToDownloadFrom() throws Exception {
        UpgradeInfo info = info("http://localhost:" + Host.port + TV);
        List<String> urls = locations(null, null, info);

        assertEquals(Arrays.asList(info.getVersionUrl(), Host.url(TV)), urls);
        downloadG3(info, urls);
    }

    @Test
    public void aDomainThatFailsIsPolledAtItsAddresses() throws Exception {
        // The domain and the first loop address point at a closed port. Only the second address,
        // after the ';', reaches the server, so the list holds just that address with the package
        // path.
        String domain = "http://127.0.0.1:" + Host.deadPort() + "/";
        String address = "127.0.0.3:" + Host.port;
        List<String> urls = locations(domain, "127.0.0.2:" + Host.deadPort() + ";" + address, info(domain + TV.substring(1)));

        assertEquals(Arrays.asList("http://" + address + TV), urls);
    }

    @Test
    public void aBadOrFailedAnswerGivesTheVersionUrl() throws Exception {
        // A missing file and a reply that is not a G3 answer both give a one-item list holding the
        // version URL.
        String missing = Host.url("/packages/none.apk");
        assertEquals(Arrays.asList(missing), locations(null, null, info(missing)));

        String notG3 = Host.url("/mobile/start/bootStrap.json");
        assertEquals(Arrays.asList(notG3), locations(null, null, info(notG3)));
    }

    @Test
    public void theDownloadMovesOnFromAUrlThatFails() throws Exception {
        // The first URL is refused. The download moves on to the second, reported once through
        // onURLChanged, and still completes with the served bytes.
        String refused = "http://127.0.0.1:" + Host.deadPort() + TV;
        Host.Recorder recorder = downloadG3(info(refused), Arrays.asList(refused, Host.url(TV)));

        assertEquals(Arrays.asList(Host.url(TV)), recorder.urls);
    }
}
