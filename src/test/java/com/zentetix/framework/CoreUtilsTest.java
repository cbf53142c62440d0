/*
 * Checks the framework's shared helpers in isolation under Robolectric, with the test application
 * as context. Most tests push one helper through its edge cases: the shape JSON text takes for
 * each target class, values kept by one ObjectStore and reread by a new one, and colour strings
 * with and without defaults. Another covers a session built from separate UserData saves and ended
 * by logout. The location test works through the shadowed LocationManager and must run the main
 * looper before a fix reaches its listener. The query test runs QueryFactory's SQL on a throwaway
 * in-memory database, not the app's own.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.DataModel;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.OnSessionChangeListener;
import com.zentetix.framework.objectstore.ObjectStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreUtilsTest {

    /**
     * Taken from RuntimeEnvironment when JUnit builds the test instance, which it does once per
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void jsonOfEachShapeParsesAsTheCallersCastIt() {
        JSONParser parser = JSONParser.getInstance();

        // With an untyped map as target, Gson turns JSON numbers into Double and nested objects
        // into LinkedTreeMap, so the code 404 reads back as 404.0.
        HashMap<String, Object> map = parser.parse("{\"error\":{\"code\":404,\"message\":\"x\"}}", HashMap.class);
        LinkedTreeMap<String, Object> error = (LinkedTreeMap<String, Object>) map.get("error");
        assertEquals(404.0, (Double) error.get("code"), 0);

        LinkedTreeMap<String, Object> args = parser.parse("{\"styles\":[{\"items\":[]}]}", LinkedTreeMap.class);
        assertTrue(args.get("styles") instanceof ArrayList);

        // With an ArrayList target, each element object arrives as a LinkedTreeMap.
        ArrayList<LinkedTreeMap> list = parser.parse("[{\"value\":\"Roma\"}]", ArrayList.class);
        assertEquals("Roma", list.get(0).get("value"));

        // The data array becomes the model's rows, while status is read back through
        // getLoyaltyData and must compare equal to 2.
        DataModel model = parser.parse("{\"data\":[{\"uniqueid\":\"a\"}],\"status\":2,\"next\":\"EOF\"}", DataModel.class);
        assertEquals(2, model.getLoyaltyData().get("status"));
        assertEquals("a", model.getData().get(0).get("uniqueid"));

        // String.class: an object stays raw text, an array of objects becomes HashMap[]
        assertEquals("{\"a\":1}", parser.parse("{\"a\":1}", String.class));
        Object suggestions = parser.parse("[{\"key\":\"1\",\"value\":\"Milano\"}]", String.class);
        assertEquals("Milano", ((HashMap[]) suggestions)[0].get("value"));

        // Malformed text gives null rather than an exception, so callers must check for null.
        assertNull(parser.parse("not json {", HashMap.class));
    }

    @Test
    public void objectStoreKeepsValuesAcrossInstances() {
        HashMap<String, Object> styles = new HashMap<String, Object>();
        styles.put("color", "#ff0000");
        styles.put("size", 12);
        // Each write and each read uses a new ObjectStore, so the values must come from persistent
        // storage rather than from an instance.
        new ObjectStore(context).storeMap("rating_widget_styles", styles);
        new ObjectStore(context).store("achievement_dialog_on", true);

        ObjectStore store = new ObjectStore(context);
        Map<String, Object> back = store.getMap("rating_widget_styles", String.class, Object.class);
        assertTrue(back instanceof HashMap);
        assertEquals("#ff0000", back.get("color"));
        // The Integer 12 comes back as the Double 12.0, so storeMap does not keep the number's
        // Java type.
        assertEquals(12.0, (Double) back.get("size"), 0);
        assertTrue(store.get("achievement_dialog_on", Boolean.class));

        store.remove("achievement_dialog_on");
        assertFalse(new ObjectStore(context).contains("achievement_dialog_on"));
        // A removed key reads as null, not false, through the Boolean get.
        assertNull(store.get("achievement_dialog_on", Boolean.class));
    }

    @Test
    public void colorsParseWithAndWithoutHashAndFallBackToTheirDefault() {
        // A six-digit colour without a hash is taken as opaque: fed44f becomes 0xFFFED44F.
        assertEquals(0xFFFED44F, ColorParser.parseColor("fed44f"));
        assertEquals(0xFF333333, ColorParser.parseColor("#333333"));
        assertEquals(Color.TRANSPARENT, ColorParser.parseColor("clear"));
        // parseColorWithAlfa takes the alpha from the last two digits: ffffff4d becomes
        // 0x4DFFFFFF, white at alpha 0x4D.
        assertEquals(0x4DFFFFFF, ColorParser.parseColorWithAlfa("ffffff4d"));
        // A float alpha scales 255. Half of it is 127.5, and the expected 0x80 (128) shows it is
        // rounded up, giving 0x80FF0000 for red.
        assertEquals(0x80FF0000, ColorParser.parseColor("ff0000", 0.5f));
        // The two-argument form returns its default both for an empty string and for an unparsable
        // one.
        assertEquals(Color.WHITE, ColorParser.parseColor("", Color.WHITE));
        assertEquals(Color.TRANSPARENT, ColorParser.parseColor("not a colour", Color.TRANSPARENT));
        try {
            ColorParser.parseColor("zzz");
            fail("an unparsable colour has no default in the one-argument form");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aLocationSquidWithoutAFixStopsListeningOnceTheFixArrives() {
        // The permission is granted first, so that the lookup below can register a listener with
        // the shadowed LocationManager.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));

        // With no fix yet, the latitude reads as 0.0 and exactly one update listener is
        // registered.
        assertEquals("0.0", MIASquid.get(context, "$mia.location.lat"));
        assertEquals(1, locations.getLocationUpdateListeners().size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.46);
        fix.setLongitude(9.19);
        locations.simulateLocation(fix);
        // Location callbacks are posted to the main looper, and idling it delivers the fix before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Once the fix has arrived, the listener is removed and the latitude comes from the fix.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
        assertEquals("45.46", MIASquid.get(context, "$mia.location.lat"));
    }

    @Test
    public void sessionLastsFromLoginUntilLogoutAndSurvivesProfileUpdates() {
        // Before any login there is no token, and the session token reads as the empty string, not
        // null.
        assertFalse(SessionProvider.haveLoginToken(context));
        assertEquals("", SessionProvider.getSessionToken(context));

        // A one-element array lets the anonymous listener set a flag the test reads later, since a
        // captured local must be effectively final.
        final boolean[] loggedOut = { false };
        MIAUserSessionManager.getInstance(context).addListener(new OnSessionChangeListener() {
            @Override
            public void onUserLogin(HashMap<String, String> session) {
            }

            @Override
            public void onUserLogout() {
                loggedOut[0] = true;
            }
        });

        HashMap<String, String> login = new HashMap<String, String>();
        login.put(UserData.KEY_TOKEN, "t0k3n");
        login.put(UserData.KEY_EMAIL, "a@b.example");
        UserData.getInstance(context).saveUserData(login);
        // a later profile save without a token keeps the session
        HashMap<String, String> profile = new HashMap<String, String>();
        profile.put(UserData.KEY_USER_FIRST_NAME, "Ada");
        UserData.getInstance(context).saveUserData(profile);

        assertTrue(SessionProvider.haveLoginToken(context));
        assertEquals("t0k3n", SessionProvider.getSessionToken(context));
        // Once the email and first name are saved, the session map holds more than the token.
        assertTrue(SessionProvider.sessionManager(context).size() > 1);
        assertEquals("Ada", SessionProvider.sessionManager(context).get(UserData.KEY_USER_FIRST_NAME));

        // Logout blanks the token to the empty string and drops the profile fields, so the first
        // name reads as null. It also calls each listener's onUserLogout.
        SessionProvider.logout(context);
        assertFalse(SessionProvider.haveLoginToken(context));
        assertEquals("", SessionProvider.sessionManager(context).get(UserData.KEY_TOKEN));
        assertNull(SessionProvider.sessionManager(context).get(UserData.KEY_USER_FIRST_NAME));
        assertTrue(loggedOut[0]);
    }

    @Test
    public void aOneCharacterTokenIsNoSession() {
        HashMap<String, String> login = new HashMap<String, String>();
        login.put(UserData.KEY_TOKEN, "x");
        UserData.getInstance(context).saveUserData(login);
        // The token is saved, yet a single character does not count as a login, so a stored token
        // alone is not enough for haveLoginToken.
        assertFalse(SessionProvider.haveLoginToken(context));
    }

    // a select with both a group and an order column runs on the database, grouped then ordered
    @Test
    public void selectQueriesWithGroupAndOrderRunOnTheDatabase() {
        // create(null) opens an in-memory database that disappears on close, keeping this test off
        // the app's database files.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
        db.execSQL("create table app_events (uniqueid text, category text)");
        db.execSQL("insert into app_events values ('a','yoga'),('b','yoga'),('c','pilates'),('d','spinning')");
        ArrayList<String> fields = new ArrayList<String>();
        fields.add("category");

        // Grouping by category collapses the four rows to three categories. DESC ordering puts
        // yoga first (yoga, spinning, pilates).
        android.database.Cursor all = db.rawQuery(QueryFactory.getSelectQuery(fields, "app_events", null, "category", "DESC", "category"), null);
        assertEquals(3, all.getCount());
        all.moveToFirst();
        assertEquals("yoga", all.getString(0));

        // The where clause removes d, the only spinning row, leaving yoga and pilates. With a null
        // direction, pilates comes first, so the order is ascending.
        android.database.Cursor some = db.rawQuery(QueryFactory.getSelectQueryWhere(fields, "app_events", "uniqueid <> 'd'", "category", null, "category", "5"), null);
        assertEquals(2, some.getCount());
        some.moveToFirst();
        assertEquals("pilates", some.getString(0));
        db.close();
    }

    @Test
    public void structuredExtrasTravelAsJsonTextThatTheNextScreenParses() {
        LinkedTreeMap<String, Object> legacyArgs = new LinkedTreeMap<String, Object>();
        legacyArgs.put("detail_context", "news");
        Intent intent = new Intent();
        // A map extra is stored as JSON text, so the next screen parses it back. A boolean goes in
        // as a plain boolean extra.
        Utils.copyBundleValue("legacy_args", legacyArgs, intent);
        Utils.copyBundleValue("isChild", true, intent);
        LinkedTreeMap<String, Object> read = JSONParser.getInstance().parse(
                intent.getExtras().getString("legacy_args"), LinkedTreeMap.class);
        assertEquals("news", read.get("detail_context"));
        assertTrue(intent.getBooleanExtra("isChild", false));
    }
}
