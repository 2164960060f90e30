/*
 * Prepares each test as a device would see it: the Robolectric application context, a connected
 * Wi-Fi network, free space on the data directory, and an UpgradeServer serving stubs/server. HTTP
 * proxy properties point at that server. tearDown stops the server, clears the library's
 * singletons by reflection and restores its static settings, so no state carries into the next
 * test. The rest are helpers: URLs on the server, a closed port, file reading, waiting on the main
 * looper, and the Recorder listener whose awaitEnd the tests use to wait for a download to end.
 */
package com.letv.upgrade.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.letv.core.utils.ContextProvider;
import com.letv.upgrade.listener.DownloadListener;
import com.letv.upgrade.status.DownloadStatus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import upgradeserver.UpgradeServer;

/**
 * The host as a device has it (a network, free space), the servers' stand-in as the proxy, and a
 * library that starts afresh in each test.
 */
class Host {

    static Context context;
    static UpgradeServer server;
    static int port;

    static void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        setNetwork(true);
        // Registers 100000 blocks as the total, free and available counts for the data directory,
        // which the download space checks read.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        server = new UpgradeServer(new File("stubs/server"), 0);
        // port holds the value start returns, which url and the proxy settings below use.
        port = server.start();
        // HTTP clients that honour these system properties send requests for other hosts, such as
        // the upgrade check, to this server. UpgradeCheckTest repoints the port to make the server
        // silent.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void tearDown() throws Exception {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // Only a test that touched the library leaves a manager to reset. getInstance must run
        // here, before sManager is cleared below, so that it resets the test's own manager.
        if (ContextProvider.getApplicationContext() != null) {
            UpgradeManager.getInstance(context).setExternalDownloadDirPath("/letv/download/");
            DownloadRecordManager.getInstance().close();
        }
        // Nulling the singletons and the saved context makes the next test's getInstance build
        // everything again against its own context and server.
        clear(UpgradeManager.class, "sManager");
        clear(DownloadManager.class, "sManager");
        clear(DownloadRecordManager.class, "sManager");
        clear(ContextProvider.class, "sContext");
        // Static settings outlive the instances, so they go back to the values the tests assume:
        // "/letv/download/" and 2 * 1024 * 1024 for both margins.
        UpgradeManager.setInternalDownloadDirPath("/letv/download/");
        UpgradeManager.setExternalSpaceMargin(2 * 1024 * 1024);
        UpgradeManager.setInternalSpaceMargin(2 * 1024 * 1024);
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what DownloadTest uses to end a download NETWORK_ABSCENT.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    /** A port of this machine that nothing listens on. */
    static int deadPort() throws Exception {
        // Binds any free port and closes it at once, so a later connection to that port is
        // refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    static byte[] read(File file) throws Exception {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        // Sized from the file's length cast to int, so only files under 2 GiB can be read.
        byte[] bytes = new byte[(int) in.length()];
        in.readFully(bytes);
        in.close();
        return bytes;
    }

    static byte[] served(String packageFile) throws Exception {
        return read(new File("stubs/server/packages", packageFile));
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Runs the pending main-looper tasks before each check, since listener callbacks and
        // posted results only arrive through the looper. It sleeps 20 ms between tries so that
        // background threads can make progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for a task posted to the main looper, and runs it. */
    static void runPosted() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Spins while nothing is queued, then runs everything queued. It returns once any task has
        // appeared, not a particular one.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records a download's callbacks, and whether all came on the main thread. */
    static class Recorder implements DownloadListener {

        final List<DownloadStatus> statuses = new ArrayList<DownloadStatus>();
        final List<Integer> progress = new ArrayList<Integer>();
        final List<String> urls = new ArrayList<String>();
        boolean onMainThread = true;

        @Override
        public void onStatusChanged(DownloadStatus status) {
            statuses.add(status);
            // &= keeps the flag false once any callback has come off the main thread.
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onProgressChanged(int percentage) {
            progress.add(percentage);
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onURLChanged(String url) {
            urls.add(url);
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
        }

        /** Waits until the download ends, in any state but STARTED, and returns that state. */
        DownloadStatus awaitEnd() throws Exception {
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ended() != null;
                }
            });
            return ended();
        }

        /**
         * Returns the first status other than STARTED, in arrival order, or null while only
         * STARTED has come.
         */
        private DownloadStatus ended() {
            for (DownloadStatus status : statuses) {
                if (status != DownloadStatus.STARTED) {
                    return status;
                }
            }
            return null;
        }
    }
}
