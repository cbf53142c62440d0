package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentetix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.UUID;

/** The stand-in backend answers the app's own request code the way the app's screens read the answers. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerContractTest {

    private static final String LOGIN = "http://api.service.example/auth/dologin.php?";
    private static final String REGISTER = "https://api.builder.example/auth/doregister.php?";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void loginFailsWithAWrongPasswordAndSucceedsAfterRegistering() throws Exception {
        String email = UUID.randomUUID() + "@sepes.example";
        // the login screen treats any "code" or "message" key as a failed login
        assertTrue(post(LOGIN, login(email, "secret1")).has("code"));

        JSONObject registered = post(REGISTER, form("usr", email, "pwd", Md5Encoder.encode("secret1"), "appid", "demoapp01"));
        assertEquals("200", registered.getString("code"));

        assertTrue(post(LOGIN, login(email, "not-it")).has("code"));
        JSONObject session = post(LOGIN, login(email, "secret1"));
        assertFalse(session.has("code") || session.has("message"));
        assertTrue(session.getString("token").length() > 1);
    }

    @Test
    public void bookingAClassLowersItsAvailability() throws Exception {
        IPConstants.app_settings = new HashMap<String, String>();
        IPConstants.app_settings.put("userid", "demoapp01");
        String email = UUID.randomUUID() + "@sepes.example";
        post(REGISTER, form("usr", email, "pwd", Md5Encoder.encode("secret1"), "appid", "demoapp01"));
        String token = post(LOGIN, login(email, "secret1")).getString("token");
        AsyncTask<Void, Void, Void> task = requests();
        // the requests BookNowActivityNew makes: the planner detail, then the booking provider
        String planner = task.getBaseUrl("getplanner") + "&location_id=l2&week_day=2&uniqid=p3&token=" + token + "&app_version=2";
        int available = bookingOptions(task, planner).getInt("available");

        JSONObject booked = new JSONObject(task.queryRESTurlPost(null, task.getBaseUrl("bookingprovider.php?"),
                form("userid", "demoapp01", "task", "bookitem", "booking_id", "p3", "token", token), null, null));
        assertEquals("success", booked.getString("status"));

        JSONObject after = bookingOptions(task, planner);
        assertEquals(available - 1, after.getInt("available"));
        assertEquals("booked", after.getString("user_status"));
    }

    private static JSONObject bookingOptions(AsyncTask<Void, Void, Void> task, String url) throws Exception {
        return new JSONObject(task.queryRESTurl(null, url, null, null)).getJSONObject("booking_options");
    }

    private static HashMap<String, String> login(String email, String password) {
        return form("usr", Md5Encoder.encode(email), "pwd", Md5Encoder.encode(password), "appid", "demoapp01");
    }

    private static JSONObject post(String url, HashMap<String, String> form) throws Exception {
        return new JSONObject(requests().queryRESTurlPost(null, url, form, null, null));
    }

    private static HashMap<String, String> form(String... keysAndValues) {
        HashMap<String, String> form = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }

    private static AsyncTask<Void, Void, Void> requests() {
        return StartApp.requests(RuntimeEnvironment.getApplication());
    }
}
