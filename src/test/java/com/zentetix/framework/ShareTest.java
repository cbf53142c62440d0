/*
 * Checks two ways the app shares, in the app started through StartApp with side-menu navigation.
 * The news test registers a fake WhatsApp target with Robolectric's package manager and opens a
 * news item from controller 1002. It taps that target on the share panel, checks the ACTION_SEND
 * intent, then reports RESULT_OK and waits for the user's points to rise by 10. The app test opens
 * controller 1111 and checks the subject, text and type of the send intent. sent() drains
 * Robolectric's queue of started activities up to the first ACTION_SEND.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.find;
import static com.zentetix.framework.StartApp.tap;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Sharing on the started app (StartApp) and the stand-in server: a news item shared from
 * its detail screen through the share panel, and the app shared from its menu entry.
 */
@RunWith(AppTestRunner.class)
public class ShareTest {

    /**
     * Set fresh before each test, and used by the helpers for the package manager, resources and
     * started-activity queue.
     */
    private Application app;

    @Before
    public void startApp() throws Exception {
        // prepare resets the app's statics and configures the server before anything starts;
        // startApp then runs the splash and opens the navigation root, so each test begins at the
        // root.
        app = StartApp.prepare("sidemenu");
        StartApp.startApp();
    }

    @Test
    public void newsSharedOnWhatsappEarnsItsPoints() throws Exception {
        // The points before sharing, the baseline for the check at the end.
        long points = login();
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.nonLocalizedLabel = "WhatsApp";
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsapp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsapp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        // Tied to ACTION_SEND with type text/plain, so a package-manager query for that intent
        // returns this entry; its label "WhatsApp" is what the test taps later.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsapp);

        // The list fills from a server answer, so the item's title is polled rather than looked up
        // once.
        final View list = StartApp.controller("1002").getWindow().getDecorView();
        waitUntil(() -> find(list, "Summer timetable") != null);
        tap(find(list, "Summer timetable"));
        // next waits up to STEP_MS for the detail screen's intent, and open builds and sets up
        // that activity.
        final NewsDetailActivity news = (NewsDetailActivity) StartApp.open(StartApp.next(NewsDetailActivity.class));
        // Polled because the view tagged "share" inside the button may not be there right after
        // setup.
        waitUntil(() -> news.findViewById(R.id.share_button).findViewWithTag("share") != null);
        news.findViewById(R.id.share_button).findViewWithTag("share").performClick();
        waitUntil(() -> news.sharePanel.isOpened());
        tap(find(news.getWindow().getDecorView(), "WhatsApp"));

        Intent sent = sent();
        assertEquals("com.whatsapp.ContactPicker", sent.getComponent().getClassName());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The text is the assertion message, so a failure shows what was actually sent.
        assertTrue(text, text.startsWith("Summer timetable\n") && text.contains("http://apphost.example/sepes/news/n1"));

        // WhatsApp reports the message sent: the share earns the points of its channel
        shadowOf(news).receiveResult(sent, Activity.RESULT_OK, null);
        // Each poll logs in again and reads the points from the new session; with a baseline of
        // 120, the test passes once a session answers 130.
        waitUntil(() -> login() == points + 10);
    }

    @Test
    public void shareAppEntrySendsTheAppText() throws Exception {
        Activity share = StartApp.open(NavigationFactory.getInstance().getIntentByInstance(app, "1111"));

        Intent sent = sent();
        assertEquals("text/plain", sent.getType());
        assertEquals(app.getString(R.string.casait_app_share_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.casait_app_share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        // The entry starts the send and finishes itself.
        assertTrue(share.isFinishing());
    }

    /** The demo user logs in (the session the login screen stores); answers the user's points. */
    private long login() {
        try {
            return StartApp.loginDemoUser(app).getLong("points");
        } catch (Exception e) {
            // Any login failure becomes a test failure with its cause attached.
            throw new AssertionError(e);
        }
    }

    /** The next ACTION_SEND the app started. */
    private Intent sent() throws Exception {
        // A one-element array, because the lambda can only write to an effectively final variable.
        final Intent[] sent = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            // Intents taken from the queue before the send are dropped, and the loop stops at the
            // first ACTION_SEND found.
            while (sent[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (Intent.ACTION_SEND.equals(intent.getAction()))
                    sent[0] = intent;
            }
            // False makes waitUntil idle 25 ms and poll again, up to STEP_MS.
            return sent[0] != null;
        });
        return sent[0];
    }
}
