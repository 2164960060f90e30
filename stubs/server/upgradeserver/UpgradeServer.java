/*
 * Stand-in for the upgrade servers, which cannot be had. From the catalogue releases.txt in its
 * folder it answers the TV interface (iptv/api/terminal/terminalEnter.json) and the mobile one
 * (mobile/start/bootStrap.json); it serves the files under packages/, whole or from the asked byte
 * (Range), and answers a POST to one of them, the G3 scheduling request, with the places that hold
 * it. It takes requests sent to it as to a proxy too, so -Dhttp.proxyHost=127.0.0.1 and
 * -Dhttp.proxyPort=<port> point the library's fixed domains at it.
 *
 * Start: java stubs/server/upgradeserver/UpgradeServer.java [port, 8080] [folder, stubs/server]
 */
package upgradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class UpgradeServer implements HttpHandler {

    private static final String TV_INTERFACE = "/iptv/api/terminal/terminalEnter.json";
    private static final String MOBILE_INTERFACE = "/mobile/start/bootStrap.json";
    private static final String PACKAGES = "/packages/";

    private final File mFolder;
    private final HttpServer mServer;

    /** The parameters of the last upgrade query. */
    public volatile Map<String, String> lastQuery;
    /** The Range header of the last package request. */
    public volatile String lastRange;
    /** While set, a package's answer stops after its first part until this opens. */
    public volatile CountDownLatch holdBack;
    /** While set, a package is served whole, whatever Range asks. */
    public volatile boolean ignoreRange;

    public UpgradeServer(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(port), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        UpgradeServer server = new UpgradeServer(new File(args.length > 1 ? args[1] : "stubs/server"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("upgrade server listening on port " + server.start());
    }

    /**
     * @return the port it listens on
     */
    public int start() {
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File file = new File(mFolder, path);
            if (path.equals(TV_INTERFACE) || path.equals(MOBILE_INTERFACE)) {
                answerUpgrade(exchange, path.equals(TV_INTERFACE) ? "installVersion" : "appVersion");
            } else if (!path.startsWith(PACKAGES) || !file.isFile()) {
                send(exchange, 404, "{\"errorMessage\":" + quote("not found: " + path) + "}");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                answerNodes(exchange, path);
            } else {
                servePackage(exchange, file);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Status 5 (mandatory) or 6 (voluntary) when the asked version is older than the latest
     * release, 7 when it is not; an error without data for an application not in the catalogue.
     */
    private void answerUpgrade(HttpExchange exchange, String versionKey) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        lastQuery = query;
        String application = query.get("terminalApplication");
        String[] release = findRelease(application);
        if (release == null) {
            send(exchange, 200, "{\"errorMessage\":" + quote("unknown application: " + application) + "}");
            return;
        }
        boolean older = compareVersions(query.get(versionKey), release[1]) < 0;
        String status = !older ? "7" : "yes".equals(release[2]) ? "5" : "6";
        File file = new File(mFolder, PACKAGES + release[3]);
        send(exchange, 200, "{\"data\":{\"status\":\"" + status + "\""
                + ",\"versionName\":" + quote(release[1])
                + ",\"versionUrl\":" + quote("http://" + exchange.getRequestHeaders().getFirst("Host") + PACKAGES + release[3])
                + ",\"description\":" + quote(application + " " + release[1])
                + ",\"publishTime\":" + quote(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified())))
                + ",\"terminalUuid\":" + quote(query.get("terminalUuid"))
                + ",\"message\":" + quote(older ? "upgrade to " + release[1] : "up to date") + "}}");
    }

    /**
     * The places that hold the package: this server as the client reached it, and at its own address.
     */
    private void answerNodes(HttpExchange exchange, String path) throws IOException {
        Set<String> places = new LinkedHashSet<String>();
        places.add(exchange.getRequestHeaders().getFirst("Host"));
        places.add(exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort());
        StringBuilder nodes = new StringBuilder();
        for (String place : places) {
            nodes.append(nodes.length() == 0 ? "" : ",").append("{\"location\":").append(quote("http://" + place + path)).append('}');
        }
        send(exchange, 200, "{\"nodelist\":[" + nodes + "]}");
    }

    private void servePackage(HttpExchange exchange, File file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        lastRange = range;
        if (ignoreRange) {
            range = null;
        }
        long length = file.length();
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= length) {
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, length - from);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(from);
            OutputStream out = exchange.getResponseBody();
            byte[] buf = new byte[8192];
            int read;
            boolean first = true;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
                CountDownLatch latch = holdBack;
                if (first && latch != null) {
                    out.flush();
                    latch.await();
                }
                first = false;
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        } finally {
            in.close();
        }
    }

    /**
     * The catalogue's line for the application: name, latest version, mandatory, package file.
     */
    private String[] findRelease(String application) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(new File(mFolder, "releases.txt")));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] release = line.trim().split("\\s+");
                if (release.length == 4 && !line.startsWith("#") && release[0].equals(application)) {
                    return release;
                }
            }
            return null;
        } finally {
            reader.close();
        }
    }

    /**
     * Compares dotted versions number by number: "1.10" is newer than "1.9"; a missing one is 0.
     */
    private static int compareVersions(String version1, String version2) {
        String[] parts1 = (version1 == null ? "0" : version1).split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            long difference = number(parts1, i) - number(parts2, i);
            if (difference != 0) {
                return difference < 0 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.length() == 0 ? 0 : Long.parseLong(digits);
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
