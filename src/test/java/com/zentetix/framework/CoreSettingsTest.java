/*
 * Checks the settings start-up path against an in-process HTTP server that answers getsettings
 * with whatever JSON the test last put in response. Each test starts from fresh singletons. setUp
 * nulls the static instance fields of the SQLite helper, the database manager and the settings
 * manager by reflection, and clears both IPConstants settings maps. It then creates the settings
 * manager and checks the database files as the loader's start-up does. update points a
 * SettingsLoader at the local server. The tests then read the outcome back through
 * SettingsManager, SQLiteHelper, ConfigurationParser and NavigationFactory.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;

import com.sun.net.httpserver.HttpServer;
import com.zentetix.framework.components.MIAClassFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings, configuration and controllers as the start-up (SettingsTaskLoader) stores and reads
 * them, against a local server answering getsettings.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreSettingsTest {

    /**
     * Canned getsettings reply: three settings (one image keyed with a density suffix, one deleted
     * later), and three controllers listed out of ordering order, the last one inactive. It also
     * has one beacon. Only the news controller carries controller_args, given as an escaped JSON
     * string.
     */
    private static final String SETTINGS = "{\"code\":200,\"timestamp\":1718000000,"
            + "\"image_pack_url\":\"http://api.studio-one.example/packs/demoapp01/images.zip\","
            + "\"settings\":[{\"key\":\"userid\",\"value\":\"demoapp01\",\"type\":\"string\"},"
            + "{\"key\":\"obsolete_key\",\"value\":\"x\",\"type\":\"string\"},"
            + "{\"key\":\"main_bg_hdpi\",\"value\":\"main_bg.png\",\"type\":\"image\"}],"
            + "\"controllers\":["
            + "{\"id\":\"news\",\"instance_id\":\"1001\",\"android_controller\":\"ComponentContainer\",\"active\":\"YES\",\"ordering\":\"2\",\"controller_args\":\"{\\\"components\\\":[]}\"},"
            + "{\"id\":\"home\",\"instance_id\":\"1000\",\"android_controller\":\"ComponentContainer\",\"active\":\"YES\",\"ordering\":\"1\"},"
            + "{\"id\":\"detail\",\"instance_id\":\"1002\",\"android_controller\":\"ComponentContainer\",\"active\":\"NO\",\"ordering\":\"3\"}],"
            + "\"ibeacons\":[{\"identifier\":\"hall\",\"uuid\":\"f7826da6-4fa2-4e98-8024-bc5b71e0893e\",\"major\":1}]}";

    private Context context;
    private HttpServer server;
    /**
     * Body the handler returns for the next request. update sets it before the loader runs, and
     * the handler reads it on the server's thread.
     */
    private String response;

    @Before
    public void setUp() throws Exception {
        // Without this reset, each getInstance would return the object an earlier test built,
        // carrying its database and cached settings into this one.
        for (Class<?> c : new Class<?>[]{SQLiteHelper.class, DbManager.class, SettingsManager.class}) {
            clear(c, "instance");
        }
        IPConstants.app_settings = null;
        IPConstants.app_settings_deleted = null;
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, which update reads back through getAddress. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/getsettings.php", exchange -> {
            // The length sent is the UTF-8 byte count rather than the string length, so the header
            // matches what is written.
            byte[] body = response.getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // As SettingsTaskLoader does before its update.
        SettingsManager.createInstance(context);
        DbManager.getInstance(context).checkDBFiles();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Passing null as the receiver to f.set works only for static fields. getDeclaredField throws
     * if the class declares no field of that name.
     */
    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Sends the query the app sends, with dbtimestamp taken from the settings manager's last
     * update, so a second call asks only for changes since the stored timestamp. The tests expect
     * true on a code 200 reply and false on 304.
     */
    private boolean update(String json) {
        response = json;
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/getsettings.php?userid=demoapp01&dbtimestamp="
                + SettingsManager.getInstance().getLastUpdate() + "&platform=Android&app_version=3&density=hdpi&version_code=1";
        return new SettingsLoader(context, url).updateSettings();
    }

    @Test
    public void settingsUpdateIsSavedAndReadBackAfterRestart() throws Exception {
        assertTrue(update(SETTINGS));

        // Dropping and re-creating the instance forces the settings to be read back from storage,
        // not from the object that saved them.
        clear(SettingsManager.class, "instance");
        SettingsManager.createInstance(context);
        SettingsManager settingsManager = SettingsManager.getInstance();
        HashMap<String, String> settings = settingsManager.getAllSavedSettings();
        assertEquals("demoapp01", settings.get("userid"));
        assertEquals("main_bg.png", settings.get("main_bg_hdpi"));
        // The image setting is expected under its own key and also under the key without the
        // density suffix: main_bg_hdpi also gives main_bg.
        assertEquals("main_bg.png", settings.get("main_bg"));
        assertEquals(1718000000L, settingsManager.getLastUpdate());
        assertEquals("http://api.studio-one.example/packs/demoapp01/images.zip", settingsManager.getImagePackUrl());
        assertEquals("hall", settingsManager.getBeaconsSettings()[0].get("identifier"));

        // Nothing new: the stored settings stay.
        assertFalse(update("{\"code\":304}"));
        assertEquals("demoapp01", settingsManager.getAllSavedSettings().get("userid"));
    }

    @Test
    public void deletedSettingsAreRemoved() {
        assertTrue(update(SETTINGS));
        // The second reply has a newer timestamp, no settings and one deleted key. The next lines
        // rely on the loader having left that key in IPConstants.app_settings_deleted, which setUp
        // cleared.
        assertTrue(update("{\"code\":200,\"timestamp\":1718000001,\"settings\":[],\"deleted_settings\":[\"obsolete_key\"]}"));

        // The shared map is installed first because removeDeletedSettings is expected to drop the
        // key both from IPConstants.app_settings and from the app_settings table.
        IPConstants.app_settings = SettingsManager.getInstance().getAllSavedSettings();
        SettingsManager.getInstance().removeDeletedSettings(IPConstants.app_settings_deleted);

        assertFalse(IPConstants.app_settings.containsKey("obsolete_key"));
        assertEquals("demoapp01", IPConstants.getKeySafely("userid"));
        Cursor c = SQLiteHelper.getInstance(context).executeSimpleQuery("select key from app_settings where key = 'obsolete_key'");
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void configurationIsReadAndMissingConfigurationGivesNull() {
        // With the real assets, the configuration is read and carries the user id. A wrapper that
        // returns an AssetManager with no asset paths leaves nothing to read, and
        // getResourceDescriptor then returns null rather than throwing.
        assertEquals("demoapp01", new ConfigurationParser(context).getResourceDescriptor().getUser_id());

        Context withoutAssets = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
        assertNull(new ConfigurationParser(withoutAssets).getResourceDescriptor());
    }

    @Test
    public void activeControllersFromTheDatabaseBecomeTheNavigation() {
        assertTrue(update(SETTINGS));
        // The class factory is initialised before prepare, as the intents below are expected to
        // resolve the ComponentContainer name to that activity class.
        MIAClassFactory.initialize(context);

        NavigationFactory.getInstance().prepare(context);
        List<ConcurrentHashMap<String, String>> controllers = NavigationFactory.getInstance().getControllers(context);
        // Only the two active controllers remain, sorted by ordering. Home (1000, ordering 1) is
        // at index 0 and news (1001, ordering 2) at index 1, although the reply lists news first.
        assertEquals(2, controllers.size());
        assertEquals("1000", controllers.get(0).get("instance_id"));
        // Position 1 is the news entry. Its escaped controller_args arrive unescaped as a string
        // extra.
        Intent news = NavigationFactory.getInstance().getIntent(context, 1);
        assertEquals(ComponentContainer.class.getName(), news.getComponent().getClassName());
        assertEquals("{\"components\":[]}", news.getStringExtra("controller_args"));

        // An inactive controller is no navigation entry but can still be opened by its instance.
        assertNotNull(NavigationFactory.getInstance().getIntentByInstance(context, "1002"));
    }
}
