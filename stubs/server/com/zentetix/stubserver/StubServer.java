/*
 * StubServer: a stand-in for the app's backend, NOT the real one. The real backend cannot be had
 * here; this small server answers every path the app's code calls, the way the code reads the
 * answers (HTTP 200 with the error inside the JSON where the callers look for it there). It keeps
 * its own data (the readable folder stubs/server/data) and state (registered users, session
 * tokens, bookings and availability, loyalty points, comments, ratings, uploads...) and computes
 * each answer from the request. It is used by the tests and by the start command.
 *
 * The app names fixed placeholder hosts (*.example); the tests' JVM resolves them to 127.0.0.1
 * (target/hosts) and trusts target/stub-server.p12, so this server listens on 127.0.0.1:80 (http)
 * and 127.0.0.1:443 (https, with that key store) and routes on the path alone.
 *
 * API:
 *   StubServer.start();                       // idempotent: tests in one JVM share one server
 *   StubServer.setNavigation("sidemenu");     // tabbar, sidemenu, sidemenu_expanded, sidemenu_tmpl1,
 *                                             // dashboard, dashboard_paged, dashboard_grouped, tileboard
 *   StubServer.setSetting("app_std_require_login_at_startup", "yes");
 *   StubServer.setBeacons(true);              // list the beacon regions of data/settings.json
 *   StubServer.resetOptions();                // back to data/settings.json as it is
 *   StubServer.stop();
 * System properties (optional): stubserver.data (data folder), stubserver.keystore,
 * stubserver.http.port, stubserver.https.port, stubserver.navigation.
 * From a shell: java ... com.zentetix.stubserver.StubServer [navigation style]
 */
package com.zentetix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    // Robolectric loads test classes once per sandbox class loader, so the live servers and the
    // options are kept in the JVM-wide system properties, which every loader shares.
    private static final String RUNNING = "stubserver.running";
    static final String NAVIGATION = "stubserver.navigation";
    static final String SETTING = "stubserver.setting.";
    static final String REVISION = "stubserver.revision";
    static final String BEACONS = "stubserver.beacons";

    private StubServer() {
    }

    /** Starts the server unless it already runs in this JVM. */
    public static void start() {
        Properties shared = System.getProperties();
        synchronized (shared) {
            if (shared.get(RUNNING) != null) {
                return;
            }
            try {
                Backend backend = new Backend(dataDir());
                HttpHandler handler = new Router(backend);
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                InetAddress local = InetAddress.getByName("127.0.0.1");
                HttpServer http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("stubserver.http.port", 80)), 50);
                http.createContext("/", handler);
                http.setExecutor(pool);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("stubserver.https.port", 443)), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore())));
                https.createContext("/", handler);
                https.setExecutor(pool);
                http.start();
                https.start();
                shared.put(RUNNING, new Object[] {http, https, pool});
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in server could not start: " + e, e);
            }
        }
    }

    /** Stops the server started by {@link #start()} (from any class loader). */
    public static void stop() {
        Properties shared = System.getProperties();
        synchronized (shared) {
            Object[] running = (Object[]) shared.remove(RUNNING);
            if (running != null) {
                ((HttpServer) running[0]).stop(0);
                ((HttpServer) running[1]).stop(0);
                ((ExecutorService) running[2]).shutdownNow();
            }
        }
    }

    /** Chooses the navigation style the next settings document names (see data/settings.json "navigation"). */
    public static void setNavigation(String style) {
        changeOption(NAVIGATION, style);
    }

    /** Overrides one setting of the next settings document. */
    public static void setSetting(String key, String value) {
        changeOption(SETTING + key, value);
    }

    /** Whether the settings document lists the beacon regions of data/settings.json (off by default). */
    public static void setBeacons(boolean on) {
        changeOption(BEACONS, String.valueOf(on));
    }

    /** Drops the navigation choice, the beacons choice and every overridden setting. */
    public static void resetOptions() {
        Properties shared = System.getProperties();
        synchronized (shared) {
            for (Object key : shared.keySet().toArray()) {
                if (key instanceof String && (((String) key).startsWith(SETTING) || key.equals(NAVIGATION) || key.equals(BEACONS))) {
                    shared.remove(key);
                }
            }
            bumpRevision();
        }
    }

    private static void changeOption(String key, String value) {
        Properties shared = System.getProperties();
        synchronized (shared) {
            if (value == null) {
                shared.remove(key);
            } else {
                shared.setProperty(key, value);
            }
            bumpRevision();
        }
    }

    // Every option change is a new settings document, so an app holding an older timestamp gets it.
    private static void bumpRevision() {
        System.setProperty(REVISION, String.valueOf(Long.getLong(REVISION, 0L) + 1));
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            setNavigation(args[0]);
        }
        start();
        System.out.println("stand-in backend on 127.0.0.1:" + Integer.getInteger("stubserver.http.port", 80)
                + " and :" + Integer.getInteger("stubserver.https.port", 443) + ", data " + dataDir());
        Thread.currentThread().join();
    }

    static File dataDir() {
        String given = System.getProperty("stubserver.data");
        if (given != null) {
            return new File(given);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File data = new File(d, "stubs/server/data");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/server/data not found from " + System.getProperty("user.dir"));
    }

    private static File keyStore() {
        String given = System.getProperty("stubserver.keystore");
        return given != null ? new File(given) : new File(dataDir(), "../../../target/stub-server.p12");
    }

    private static SSLContext sslContext(File keyStoreFile) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Robolectric puts Conscrypt first among the security providers; the JDK's TLS classes then
        // fail to initialise (they ask the first provider for EC parameters it cannot give). They
        // are initialised once, here, with the JDK's own providers first, which are then put back.
        List<Provider> ahead = new ArrayList<>();
        for (Provider p : Security.getProviders()) {
            if (p.getName().equals("SUN")) {
                break;
            }
            ahead.add(p);
        }
        for (Provider p : ahead) {
            Security.removeProvider(p.getName());
        }
        try {
            context.createSSLEngine();
        } finally {
            for (int i = 0; i < ahead.size(); i++) {
                Security.insertProviderAt(ahead.get(i), i + 1);
            }
        }
        return context;
    }

    /** One parsed request: path, parameters from the query and the body, uploaded files. */
    static final class Request {
        final String method;
        final String path;
        final String host;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        byte[] body = new byte[0];

        Request(String method, String path, String host) {
            this.method = method;
            this.path = path;
            this.host = host;
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        boolean has(String name) {
            return !param(name).isEmpty();
        }

        /** scheme and host the client used, for links it follows next (paging, zips, QR codes). */
        String base() {
            return "http://" + host;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: always HTTP 200 except for a path no route knows. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] bytes) {
            return new Reply(200, type, bytes);
        }

        static Reply notFound(String path) {
            return new Reply(404, "text/plain; charset=utf-8", ("no route for " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Router implements HttpHandler {
        private final Backend backend;

        Router(Backend backend) {
            this.backend = backend;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Reply reply;
            try {
                reply = backend.handle(parse(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            // a fixed length: the offline-cache download reads exactly Content-Length bytes
            exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes);
            }
        }

        private static Request parse(HttpExchange exchange) throws IOException {
            String rawPath = exchange.getRequestURI().getRawPath();
            // "/v2/comments//postcomment.php" and "/auth/dologin.php?" name the same routes as their tidy forms
            String path = decode(rawPath == null ? "/" : rawPath).replaceAll("/{2,}", "/");
            String host = exchange.getRequestHeaders().getFirst("Host");
            Request request = new Request(exchange.getRequestMethod(), path, host == null ? "127.0.0.1" : host);
            parseForm(exchange.getRequestURI().getRawQuery(), request.params);
            request.body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            // the media type is compared without case; the boundary keeps its own
            String media = type.toLowerCase();
            if (media.startsWith("application/x-www-form-urlencoded")) {
                parseForm(request.bodyText(), request.params);
            } else if (media.startsWith("multipart/form-data")) {
                Multipart.parse(request.body, type, request);
            }
            return request;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Splits a=b&c=d. Some callers send values that are not URL-encoded, so a bad escape stays as written. */
    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(key, value);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }
}
