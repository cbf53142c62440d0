/*
 * Part of the stand-in backend (StubServer), not the real one: loads the data folder, routes each
 * request on its path, and answers the start-up calls itself (settings document, image pack,
 * fonts zip, CDN images, offline-cache channel zips). Accounts and Content answer the rest.
 */
package com.zentetix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.zentetix.stubserver.StubServer.Reply;
import com.zentetix.stubserver.StubServer.Request;

final class Backend {

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    static final String[] DENSITIES = {"ldpi", "mdpi", "hdpi", "xdpi", "xxdpi"};

    final File dir;
    final Map<String, Object> settings;
    final List<Map<String, Object>> controllers;
    /** content kind (file name in data/content) -> items */
    final Map<String, List<Map<String, Object>>> content = new TreeMap<>();
    final Accounts accounts;
    final Content contentApi;

    @SuppressWarnings("unchecked")
    Backend(File dir) throws IOException {
        this.dir = dir;
        settings = (Map<String, Object>) read("settings.json");
        controllers = (List<Map<String, Object>>) read("controllers.json");
        File[] files = new File(dir, "content").listFiles((d, n) -> n.endsWith(".json"));
        Arrays.sort(files);
        for (File f : files) {
            content.put(f.getName().replace(".json", ""), (List<Map<String, Object>>) read("content/" + f.getName()));
        }
        accounts = new Accounts((Map<String, Object>) read("accounts.json"));
        contentApi = new Content(this, accounts, (Map<String, Object>) read("forms.json"));
    }

    Object read(String name) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dir, name).toPath()), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, Object.class);
        }
    }

    Reply handle(Request r) throws IOException {
        String p = r.path;
        if (p.equals("/v2/getsettings.php")) {
            return settingsDocument(r);
        }
        if (p.matches("/packs/[^/]+/images\\.zip")) {
            return Reply.bytes("application/zip", imagePack());
        }
        if (p.equals("/fonts_android.zip")) {
            return Reply.bytes("application/zip", fonts());
        }
        if (p.startsWith("/cdn/")) {
            return cdn(p);
        }
        if (p.matches("/offline/[^/]+/[^/]+\\.zip")) {
            return offlineChannel(r, p);
        }
        Reply reply = accounts.handle(r);
        if (reply == null) {
            reply = contentApi.handle(r);
        }
        return reply != null ? reply : Reply.notFound(p);
    }

    static Reply json(Object o) {
        return Reply.json(GSON.toJson(o));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static long number(String s, long otherwise) {
        try {
            return (long) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- settings document ----

    long timestamp() {
        return ((Number) settings.get("timestamp")).longValue() + Long.getLong(StubServer.REVISION, 0L);
    }

    @SuppressWarnings("unchecked")
    private Reply settingsDocument(Request r) throws IOException {
        long timestamp = timestamp();
        if (number(r.param("dbtimestamp"), 0) >= timestamp) {
            return json(map("code", 304, "message", "no change since " + r.param("dbtimestamp")));
        }
        String appid = r.param("userid");
        // key -> {value, type}, later entries override earlier ones
        Map<String, String[]> values = new LinkedHashMap<>();
        for (Map<String, Object> s : (List<Map<String, Object>>) settings.get("settings")) {
            values.put((String) s.get("key"), new String[] {String.valueOf(s.get("value")), (String) s.get("type")});
        }
        String style = System.getProperty(StubServer.NAVIGATION, (String) settings.get("default_navigation"));
        Map<String, Object> navigation = (Map<String, Object>) ((Map<String, Object>) settings.get("navigation")).get(style);
        if (navigation == null) {
            navigation = map("app_std_root_controller_type", style);
        }
        for (Map.Entry<String, Object> e : navigation.entrySet()) {
            override(values, e.getKey(), String.valueOf(e.getValue()));
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(StubServer.SETTING)) {
                override(values, key.substring(StubServer.SETTING.length()), System.getProperty(key));
            }
        }
        override(values, "userid", appid);
        override(values, "base_cdn", r.base() + "/cdn/");

        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, String[]> e : values.entrySet()) {
            String[] v = e.getValue();
            if ("image".equals(v[1])) {
                // image settings travel once per density; the app picks its own and falls back
                for (String density : DENSITIES) {
                    out.add(map("key", e.getKey() + "_" + density, "value", v[0], "type", "image"));
                }
            } else {
                out.add(map("key", e.getKey(), "value", v[0], "type", v[1]));
            }
        }
        List<Object> caches = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) settings.get("offline_caches")) {
            caches.add(map("channel", c.get("channel"), "url", r.base() + "/offline/" + appid + "/" + c.get("channel") + ".zip",
                    "timestamp", String.valueOf(timestamp)));
        }
        boolean beacons = Boolean.parseBoolean(System.getProperty(StubServer.BEACONS, "false"));
        return json(map("code", 200,
                "timestamp", timestamp,
                "image_pack_url", r.base() + "/packs/" + appid + "/images.zip",
                "settings", out,
                "deleted_settings", settings.get("deleted_settings"),
                "controllers", controllerRows(),
                "deleted_controllers", settings.get("deleted_controllers"),
                "ibeacons", beacons ? settings.get("ibeacons") : new ArrayList<>(),
                "offline_caches", caches));
    }

    private static void override(Map<String, String[]> values, String key, String value) {
        String[] old = values.get(key);
        values.put(key, new String[] {value, old == null ? "string" : old[1]});
    }

    /** Controller rows: every value a string, controller_args as JSON text (a screen file or inline). */
    private List<Object> controllerRows() throws IOException {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> c : controllers) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : c.entrySet()) {
                if (e.getKey().equals("screen")) {
                    row.put("controller_args", GSON.toJson(withNavbarTint(read("screens/" + e.getValue() + ".json"))));
                } else if (e.getValue() instanceof String) {
                    row.put(e.getKey(), e.getValue());
                } else {
                    row.put(e.getKey(), GSON.toJson(e.getValue()));
                }
            }
            for (String key : new String[] {"active", "has_login", "has_distance", "has_internal_login"}) {
                row.putIfAbsent(key, key.equals("active") ? "YES" : "NO");
            }
            row.putIfAbsent("controller_args", "{}");
            rows.add(row);
        }
        return rows;
    }

    /**
     * The stand-in's house style: a navbar (uid "navbar") draws its title and buttons in the
     * settings' app_navbar_icons_color (1f4e79), as the legacy screens' bars do, so they read on the light
     * navbar ground. A screen's own "navbar" style item comes first and so wins.
     */
    @SuppressWarnings("unchecked")
    private static Object withNavbarTint(Object screen) {
        List<Object> styles = (List<Object>) ((Map<String, Object>) screen).computeIfAbsent("styles", k -> new ArrayList<>());
        styles.add(map("id", "navbar", "rules", map("navbar", map("tint-color", "1f4e79"))));
        return screen;
    }

    // ---- zips and images ----

    /** Every image name the settings and the content use, drawn as placeholders. */
    @SuppressWarnings("unchecked")
    private byte[] imagePack() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        for (Map<String, Object> s : (List<Map<String, Object>>) settings.get("settings")) {
            if ("image".equals(s.get("type"))) {
                names.add(String.valueOf(s.get("value")));
            }
        }
        for (List<Map<String, Object>> items : content.values()) {
            for (Map<String, Object> item : items) {
                for (String field : new String[] {"image", "icon", "cover", "award_image"}) {
                    Object v = item.get(field);
                    if (v instanceof String && ((String) v).contains(".")) {
                        names.add((String) v);
                    }
                }
                if (item.get("gallerypreview") instanceof List) {
                    for (Object o : (List<Object>) item.get("gallerypreview")) {
                        names.add(String.valueOf(o));
                    }
                }
            }
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String name : names) {
            entries.put(name, Png.placeholder(name, 96, 96));
        }
        return zip(entries);
    }

    private byte[] fonts() throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        File[] files = new File(dir, "fonts").listFiles((d, n) -> n.endsWith(".ttf") || n.endsWith(".otf"));
        Arrays.sort(files);
        for (File f : files) {
            entries.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        return zip(entries);
    }

    /** /cdn/<appid>/<W>x<H>[c]/<file>: an uploaded photo as it came, else a placeholder of that size. */
    private Reply cdn(String path) {
        String[] parts = path.split("/", 5);
        if (parts.length < 5) {
            return Reply.notFound(path);
        }
        String file = parts[4];
        byte[] upload = contentApi.upload(file);
        if (upload != null) {
            return Reply.bytes("image/png", upload);
        }
        String[] size = parts[3].replace("c", "").split("x");
        int w = size.length > 0 ? (int) number(size[0], 0) : 0;
        int h = size.length > 1 ? (int) number(size[1], 0) : 0;
        if (w <= 0 && h <= 0) {
            w = h = 320;
        } else if (w <= 0) {
            w = h;
        } else if (h <= 0) {
            h = w * 3 / 4;
        }
        return Reply.bytes("image/png", Png.placeholder(file, Math.min(w, 1024), Math.min(h, 1024)));
    }

    /**
     * The zip of one offline-cache channel: for each language, the answer to the channel's request,
     * named as the app's cache policy names it (MD5 of end point + "?" + the allowed query items in order).
     */
    @SuppressWarnings("unchecked")
    private Reply offlineChannel(Request r, String path) throws IOException {
        String[] parts = path.split("/");
        String appid = parts[2];
        String channel = parts[3].replace(".zip", "");
        for (Map<String, Object> c : (List<Map<String, Object>>) settings.get("offline_caches")) {
            if (!channel.equals(c.get("channel"))) {
                continue;
            }
            Map<String, byte[]> entries = new LinkedHashMap<>();
            URI endPoint = URI.create((String) c.get("end_point"));
            Map<String, Object> fixed = c.get("params") instanceof Map ? (Map<String, Object>) c.get("params") : map();
            for (Object language : (List<Object>) c.get("languages")) {
                Request inner = new Request("GET", endPoint.getPath(), r.host);
                StringBuilder url = new StringBuilder(c.get("end_point") + "?");
                for (Object item : (List<Object>) c.get("allowed_query_items")) {
                    String value = item.equals("userid") ? appid : item.equals("ccode") ? String.valueOf(language)
                            : String.valueOf(fixed.get(item));
                    inner.params.put((String) item, value);
                    url.append(url.charAt(url.length() - 1) == '?' ? "" : "&").append(item).append('=').append(value);
                }
                entries.put(md5(url.toString()), handle(inner).bytes);
            }
            return Reply.bytes("application/zip", zip(entries));
        }
        return Reply.notFound(path);
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
