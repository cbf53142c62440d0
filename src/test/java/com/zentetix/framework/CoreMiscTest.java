/*
 * Exercises several framework services, some against a local JDK HttpServer: unpacking a
 * downloaded zip into the image folder, the permission manager's request flow, the file cache's
 * areas, and the offline cache service together with the read-only HTTP policy. serve() starts a
 * server that answers every path with one body and counts requests in hits. stopServer() shuts it
 * down after each test. JUnit makes a new instance per test, so hits starts at zero in each.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zentetix.framework.cache.MIAOfflineCacheService;
import com.zentetix.framework.permissions.Permission;
import com.zentetix.framework.permissions.PermissionManager;
import com.zentetix.framework.permissions.ResponseCallback;
import com.zentetix.framework.policies.BasePolicyCallbacks;
import com.zentetix.framework.policies.HttpReadOnlyPolicy;
import com.zentetix.framework.services.MIAServiceLocator;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreMiscTest {

    /**
     * Set only by serve(); it stays null in tests that never call it, hence the null check in
     * stopServer.
     */
    private HttpServer server;
    /**
     * Counts every request the server answers; the offline cache test reads it to tell whether a
     * download took place.
     */
    private final AtomicInteger hits = new AtomicInteger();

    /** Serves body at http://127.0.0.1:port/file.zip, with a Content-Length or chunked. */
    private String serve(final byte[] body, final boolean chunked) throws IOException {
        // Port 0 lets the system pick a free port, and the real port is read back when building
        // the URL. A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches any path, so the "/file.zip" in the URL is only there for the
        // client.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                // A length of 0 makes the JDK server use chunked transfer encoding; a positive
                // length is sent as Content-Length.
                exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/file.zip";
    }

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    /**
     * Builds the zip in memory; names and contents are paired by index, so contents needs at least
     * as many entries as names.
     */
    private static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            zos.putNextEntry(new ZipEntry(names[i]));
            zos.write(contents[i]);
            zos.closeEntry();
        }
        // Closing writes the zip's central directory; reading the bytes before this would give an
        // incomplete archive.
        zos.close();
        return bytes.toByteArray();
    }

    @Test
    public void imagePackZipIsUnpackedWhereImageManagerReadsIt() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 2x2 PNG, so the unpacked file can be decoded as an image.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = serve(zip(new String[]{"splash.png"}, new byte[][]{png.toByteArray()}), true);
        // The assertion looks the image up by this settings key, which maps to the file name
        // inside the zip.
        IPConstants.app_settings = new HashMap<String, String>();
        IPConstants.app_settings.put("app_std_splash_bg", "splash.png");
        String imgDir = PathManager.getInstance(ctx).getImgDir();

        // The assertion follows at once, so the test relies on the download and unpack finishing
        // within this call.
        new ZipManager().downloadAndUnpackZIP(url, imgDir);

        assertNotNull(new ImageManager(ctx).getImageF("app_std_splash_bg"));
    }

    @Test
    public void permissionRequestSplitsGrantedAndDenied() {
        // Location is already granted and camera denied, so only camera is left to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<Object> answer = new ArrayList<Object>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponseReady(ArrayList<String> groups, ArrayList<Permission> granted, ArrayList<Permission> denied) {
                answer.add(groups);
                answer.add(names(granted));
                answer.add(names(denied));
            }
        };

        // nothing to ask: answered at once, with empty lists
        PermissionManager.getInstance().buildRequest(activity, new String[0], callback);
        // Three empty lists: groups, granted, denied.
        assertEquals(Arrays.asList(new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>()), answer);
        answer.clear();

        PermissionManager.getInstance().buildRequest(activity, new String[]{Manifest.permission_group.LOCATION, Manifest.permission_group.CAMERA}, callback);
        // The request is made through a started RequestActivity; Robolectric does not launch it,
        // so the test builds it from the recorded intent.
        Intent request = shadowOf(activity).getNextStartedActivity();
        PermissionManager.RequestActivity dialog = Robolectric.buildActivity(PermissionManager.RequestActivity.class, request).setup().get();
        // Only CAMERA is asked of the system, since both location permissions are already held.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(dialog).getLastRequestedPermission().requestedPermissions);
        // Answers the request as a user denial, with the same request code.
        dialog.onRequestPermissionsResult(shadowOf(dialog).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(Arrays.asList(Manifest.permission_group.LOCATION, Manifest.permission_group.CAMERA), answer.get(0));
        // The LOCATION group yields its fine and coarse permissions, in that order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), answer.get(1));
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), answer.get(2));
        // The request activity finishes once it has answered.
        assertTrue(dialog.isFinishing());
    }

    /**
     * Reduces Permission objects to their names so they can be compared with lists of strings.
     */
    private static ArrayList<String> names(ArrayList<Permission> permissions) {
        ArrayList<String> names = new ArrayList<String>();
        for (Permission permission : permissions) names.add(permission.getName());
        return names;
    }

    @Test
    public void fileCacheAddsListsAndRemovesEntriesByArea() {
        MIAFileCache cache = MIAFileCache.getInstance(RuntimeEnvironment.getApplication());
        cache.addCache("{\"n\":\"b\"}", "b", "notes");
        cache.addCache("{\"n\":\"a\"}", "a", "notes");
        cache.addCache("{\"id\":\"x/1\"}", "x/1", "faves");

        // "b" was added before "a", yet the entries come back as a then b.
        assertEquals(Arrays.asList("{\"n\":\"a\"}", "{\"n\":\"b\"}"), cache.getCacheEntries("notes"));
        assertTrue(cache.exist("x/1", "faves"));

        // After that ordering, position 0 is "a", so only "b" remains.
        cache.removeCachePosition(0, "notes");
        // removeCache takes only the key, no area, and still removes the "faves" entry.
        cache.removeCache("x/1");

        assertEquals(Arrays.asList("{\"n\":\"b\"}"), cache.getCacheEntries("notes"));
        assertNull(cache.getCache("x/1", "faves"));
        // An unknown area gives an empty list, not null.
        assertTrue(cache.getCacheEntries("unknown").isEmpty());
    }

    @Test
    public void offlineCacheChannelIsServedByRequestUrlAndItsTimestampKept() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        HttpReadOnlyPolicy policy = new HttpReadOnlyPolicy(ctx, new ArrayList<String>(Arrays.asList("id", "ccode")),
                new ArrayList<String>(Arrays.asList("it")), "news", false, new ArrayList<String>());
        byte[] content = "{\"data\":[1]}".getBytes("UTF-8");
        // The zip entry is named after the policy's hash of the request URL, so the policy can
        // later find what the cache service stores.
        String hash = policy.getHash("http://api.example/v2/getnews.php?id=7&ccode=it");
        // Served with a Content-Length this time, unlike the chunked download above.
        String url = serve(zip(new String[]{hash}, new byte[][]{content}), false);
        SettingsModel.OfflineCache[] channels = {new Gson().fromJson(
                "{\"channel\":\"news\",\"url\":\"" + url + "\",\"timestamp\":\"5\"}", SettingsModel.OfflineCache.class)};

        // the locator is process-wide: drop what an earlier test in this JVM left in it
        Field locator = MIAServiceLocator.class.getDeclaredField("instance");
        locator.setAccessible(true);
        // With the static instance null, getInstance builds a fresh locator.
        locator.set(null, null);
        MIAOfflineCacheService service = MIAServiceLocator.getInstance(ctx).getMIAOfflineCacheService("app1");
        // Steps in order: initialize, update with the channel list, finalizeService. Together they
        // fetch the channel once.
        service.initialize();
        service.update(channels);
        service.finalizeService();
        // One request: the single channel was downloaded once.
        assertEquals(1, hits.get());

        // after a restart the stored timestamp is read back: the same timestamp downloads nothing
        MIAOfflineCacheService restarted = new MIAOfflineCacheService(ctx, "app1");
        restarted.initialize();
        restarted.update(channels);
        assertEquals(1, hits.get());

        // other parameter order, a parameter that is not part of the key: same entry
        final byte[][] read = new byte[1][];
        // The query swaps id and ccode and adds ts=99, yet finds the entry hashed from
        // id=7&ccode=it. The key is built only from "id" and "ccode", whatever their order.
        policy.read("http://api.example/v2/getnews.php?ts=99&ccode=it&id=7", new BasePolicyCallbacks.Reader() {
            @Override
            public void onDataReaded(byte[] data) {
                read[0] = data;
            }
        });
        // Runs the main looper and sleeps in 20 ms steps, up to 250 times (about 5 s), until the
        // reader has been called.
        for (int i = 0; i < 250 && read[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The bytes read are exactly the content that was zipped and served.
        assertArrayEquals(content, read[0]);
    }
}
