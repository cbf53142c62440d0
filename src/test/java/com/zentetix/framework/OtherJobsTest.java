/*
 * Drives app screens and the two widget and HTTP libraries through the StartApp helpers: prepare
 * loads a configuration, menu and open start screens, next takes the activity a click started, and
 * waitUntil polls until a condition holds. The two photo tests share pickPhotoOnANewsItem and
 * differ only in whether a demo user is logged in first. The remaining tests cover the loyalty
 * home buttons, the QuoCash QR form, the picker dialog that the widget demo's MainActivity shows,
 * and an HTTP client request whose body is read on its own thread.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.idle;
import static com.zentetix.framework.StartApp.menu;
import static com.zentetix.framework.StartApp.next;
import static com.zentetix.framework.StartApp.startApp;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.httpclient.HttpBackgroundTask;
import com.zentetix.httpclient.HttpMethods;
import com.zentetix.httpclient.MIAHttpClient;
import com.zentetix.httpclient.MIAHttpResponse;
import com.zentetix.httpclient.policies.BaseAuthenticationPolicy;
import com.zentetix.httpclient.policies.BaseQueryStringPolicy;
import com.zentetix.miawidgets.MainActivity;
import com.zentetix.miawidgets.picker.PickerDialog;
import com.zentetix.miawidgets.picker.PickerView;
import com.zentetix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * The three-button loyalty home, a photo for a news item's user gallery, the QuoCash form and QR
 * code, the wheel picker demo and the httpclient library (as its README example calls it), against
 * the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class OtherJobsTest {

    // the buttons open their instances (901: the venues); the loyalty button asks for a login first
    @Test
    public void threeButtonHomeOpensItsInstancesAndLoyaltyNeedsALogin() throws Exception {
        // The configuration must be loaded before menu opens instance "1104".
        StartApp.prepare("sidemenu");
        Activity home = menu("1104");
        ViewGroup buttons = (ViewGroup) home.findViewById(R.id.three_buttons_layout);
        // Each button is a group whose first child holds the label, and the button at index 1 is
        // the venues one.
        assertEquals("Venues", ((TextView) ((ViewGroup) buttons.getChildAt(1)).getChildAt(0)).getText().toString());

        buttons.getChildAt(1).performClick();
        next(LocationsListActivity.class);
        home.findViewById(R.id.loyalty_button).performClick();
        // The login screen's class is looked up by name through the factory, so whichever class is
        // mapped to "LoginViewController" is expected.
        next(MIAClassFactory.getInstance().getActivityClass("LoginViewController"));
    }

    // the photo picked from the gallery is uploaded and shows in the item's user gallery
    @Test
    public void photoPickedOnANewsItemShowsInItsUserGallery() throws Exception {
        // Order matters: prepare, start the app, log in, then upload, so the server accepts the
        // photo.
        Application app = StartApp.prepare("sidemenu");
        startApp();
        StartApp.loginDemoUser(app);
        final Activity news = pickPhotoOnANewsItem(app);

        // the screen reloads with the photo in the user gallery
        waitUntil(() -> BaseAppActivity.activity != news && BaseAppActivity.activity.findViewById(R.id.userPhotoGallery) != null
                && BaseAppActivity.activity.findViewById(R.id.userPhotoGallery).getVisibility() == View.VISIBLE);
    }

    // with no login the server refuses the photo, and the screen says so
    @Test
    public void photoPickedLoggedOutShowsTheUploadError() throws Exception {
        final Application app = StartApp.prepare("sidemenu");
        startApp();
        pickPhotoOnANewsItem(app);

        // The latest dialog could still be the earlier source chooser, so its title is checked
        // against the standard error title as well as being shown.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && app.getString(R.string.std_error_title).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
    }

    /** Opens the first news item, taps "Add your photo", picks the gallery and hands back a real PNG. */
    private static Activity pickPhotoOnANewsItem(Application app) throws Exception {
        final NewsListActivity list = (NewsListActivity) StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, "1019"));
        waitUntil(() -> list.listView.getCount() > 0);
        // A null view is enough because the list reacts to the position, here 0, the first item.
        list.listView.performItemClick(null, 0, 0);
        final Activity news = StartApp.open(next(NewsDetailActivity.class));
        // The photo button is found by tag inside share_button and only exists once the item has
        // loaded.
        waitUntil(() -> news.findViewById(R.id.share_button).findViewWithTag("photo") != null);

        news.findViewById(R.id.share_button).findViewWithTag("photo").performClick();
        // The neutral button of the choice dialog is taken as the gallery.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling lets the click's activity start go through before the started intents are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick;
        // Other started-for-result intents are skipped until one asks for ACTION_GET_CONTENT. The
        // assertion fails if none is left.
        do {
            pick = shadowOf(news).getNextStartedActivityForResult();
            assertNotNull("no picker started", pick);
        } while (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        // the gallery app hands back a content URI of the picked image
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 transparent PNG written with ImageIO gives the app real image bytes to read from
        // the URI registered next.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the picked URI as the result data, as the gallery would, which starts the
        // upload.
        shadowOf(news).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return news;
    }

    // the form is sent, the QR code of the payment request and its amount are shown
    @Test
    public void quoCashFormShowsTheQrCodeOfTheRequest() throws Exception {
        StartApp.prepare("sidemenu");
        final Activity form = menu("1103");
        // The form's fields are taken by position: child 1 gets the amount and child 3 the
        // description.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(R.id.container)).getChildAt(0);
        ((EditText) fields.getChildAt(1)).setText("12.5");
        ((EditText) fields.getChildAt(3)).setText("Lesson");
        // Container child 1 is the QR panel, hidden until the request succeeds, and the send
        // button is the first child of child 2.
        final ViewGroup qr = (ViewGroup) ((ViewGroup) form.findViewById(R.id.container)).getChildAt(1);
        ((ViewGroup) ((ViewGroup) form.findViewById(R.id.container)).getChildAt(2)).getChildAt(0).performClick();

        waitUntil(() -> qr.getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) qr.getChildAt(0)).getDrawable());
        // The amount "12.5" is shown with two decimals and the currency, as "12.50 EUR".
        assertEquals("Amount: 12.50 EUR", ((TextView) qr.getChildAt(2)).getText().toString());
    }

    // a tap below the centre moves a picker one row on; Ok gives one value per picker
    @Test
    public void pickerOkGivesTheRowOfEachPicker() throws Exception {
        // Setting up the widget demo's MainActivity shows the PickerDialog, which is then taken as
        // the latest dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        PickerDialog dialog = (PickerDialog) ShadowDialog.getLatestDialog();
        final List<HashMap<String, String>> picked = new ArrayList<HashMap<String, String>>();
        dialog.setOnPickerDismissListener(vals -> picked.addAll(vals));
        // Idles 600 ms so the pickers lay out and their rows exist before they are clicked.
        idle(600);

        PickerView first = (PickerView) dialog.findViewById(0);
        ListView rows = (ListView) first.findViewById(com.zentetix.miawidgets.R.id.list);
        // Visible row 2 sits below the centre row, so the first picker moves one on and reports
        // position 1, while the untouched second picker stays at position 0.
        rows.performItemClick(rows.getChildAt(2), rows.getFirstVisiblePosition() + 2, 0);
        idle(100);
        ((ViewGroup) first.getParent().getParent()).getChildAt(1).performClick();

        // One map per picker, in picker order, and Ok closes the dialog.
        assertEquals(2, picked.size());
        assertEquals("position : 1", picked.get(0).get("option"));
        assertEquals("position : 0", picked.get(1).get("option"));
        assertFalse(dialog.isShowing());
    }

    // the README example of the httpclient library, run as written
    @Test
    public void httpClientReadmeExampleGetsTheNewsItem() throws Exception {
        StubServer.start();
        final String token = "my-token";
        final AtomicReference<String> body = new AtomicReference<String>();
        // -- README example --
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        MIAHttpClient client = new MIAHttpClient(HttpMethods.GET,
                new BaseAuthenticationPolicy() {
                    public String getAuthenticationKey() { return "Authorization"; }
                    public String getAuthenticationValue() { return "Bearer " + token; }
                },
                headers,
                new BaseQueryStringPolicy() {
                    public String getQueryString() { return "?q=timetable"; }
                },
                "http://api.service.example/v2/getnews.php");
        new HttpBackgroundTask(new HttpBackgroundTask.OnHttpRequestListener() {
            public void onHttpRequestStart() { }
            public void onHttpRequestFinish(final MIAHttpResponse response) {
                if (response.getCode() == 200) {
                    new Thread(new Runnable() {
                        public void run() {
                            Scanner in = new Scanner(response.getInputStream(), "UTF-8");
                            // The delimiter "\A" makes the whole stream one token. The value is
                            // set from this separate thread, which is why waitUntil polls for it.
                            body.set(in.useDelimiter("\\A").next());
                            in.close();
                        }
                    }).start();
                }
            }
        }, client).execute();
        // -- end --
        waitUntil(() -> body.get() != null);
        JSONObject json = new JSONObject(body.get());
        // The news feed returns one item, whose title is checked.
        assertEquals(1, json.getJSONArray("data").length());
        assertEquals("Summer timetable", json.getJSONArray("data").getJSONObject(0).getString("title"));
    }
}
