package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings, configuration and controllers as the start-up (SettingsTaskLoader) stores and reads
 * them.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreSettingsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{SQLiteHelper.class, DbManager.class, SettingsManager.class}) {
            clear(c, "instance");
        }
        IPConstants.app_settings = null;
        context = RuntimeEnvironment.getApplication();
        // As SettingsTaskLoader does at start-up.
        SettingsManager.createInstance(context);
        DbManager.getInstance(context).checkDBFiles();
    }

    private static void clear(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static Hashtable<String, String> setting(String key, String value) {
        Hashtable<String, String> setting = new Hashtable<String, String>();
        setting.put("key", key);
        setting.put("value", value);
        setting.put("type", "string");
        return setting;
    }

    @Test
    public void savedSettingsAreReadBackAfterRestart() throws Exception {
        SettingsManager.getInstance().saveAllSettings(new ArrayList<Hashtable<String, String>>(
                Arrays.asList(setting("userid", "demoapp01"), setting("app_std_title_color", "333333"))));

        clear(SettingsManager.class, "instance");
        SettingsManager.createInstance(context);
        IPConstants.app_settings = SettingsManager.getInstance().getAllSavedSettings();

        assertEquals("demoapp01", IPConstants.getKeySafely("userid"));
        assertEquals("333333", IPConstants.getKeySafely("app_std_title_color"));
    }

    @Test
    public void deletedSettingsAreRemoved() throws Exception {
        SettingsManager.getInstance().saveAllSettings(new ArrayList<Hashtable<String, String>>(
                Arrays.asList(setting("userid", "demoapp01"), setting("obsolete_key", "x"))));
        IPConstants.app_settings = SettingsManager.getInstance().getAllSavedSettings();

        SettingsManager.getInstance().removeDeletedSettings(new ArrayList<String>(Arrays.asList("obsolete_key")));

        assertFalse(IPConstants.app_settings.containsKey("obsolete_key"));
        clear(SettingsManager.class, "instance");
        SettingsManager.createInstance(context);
        assertFalse(SettingsManager.getInstance().getAllSavedSettings().containsKey("obsolete_key"));
        assertEquals("demoapp01", SettingsManager.getInstance().getAllSavedSettings().get("userid"));
    }

    @Test
    public void configurationIsReadAndMissingConfigurationGivesNull() {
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
    public void activeControllersFromTheDatabaseMakeTheNavigation() {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getWritableDatabase();
        String[][] rows = {{"news", "1001", "YES", "2"}, {"home", "1000", "YES", "1"}, {"detail", "1002", "NO", "3"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("id", row[0]);
            values.put("instance_id", row[1]);
            values.put("android_controller", "ComponentContainer");
            values.put("active", row[2]);
            values.put("ordering", row[3]);
            db.insert(QueryFactory.TABLE_NAME_CONTROLLERS, null, values);
        }

        // NavigationFactory makes one entry per controller of getAllControllersFromDB, in order.
        List<ConcurrentHashMap<String, String>> controllers = SettingsManager.getInstance().getAllControllersFromDB();
        assertEquals(2, controllers.size());
        assertEquals("1000", controllers.get(0).get("instance_id"));
        assertEquals("", controllers.get(0).get("controller_args"));
        // An inactive controller is no navigation entry but can still be opened by its instance or name.
        assertEquals("detail", SettingsManager.getInstance().getControllerByInstance("1002").get("id"));
        assertNotNull(SettingsManager.getInstance().getControllerByNameFromDB("detail"));
        Cursor c = SQLiteHelper.getInstance(context).executeSimpleQuery("select count(*) from app_controllers");
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        c.close();
    }
}
