/*
 * Runs the app from launch under Robolectric with chosen server settings and checks its ad
 * screens. Each test calls prepare, sets settings on StubServer and then calls launch. It then
 * follows the started activities, waiting up to STEP_MS for each. The first two tests cover the
 * clip shown at start when app_std_smart_clip_adv is YES. The third covers a banner whose request
 * URL and publisher come from adv_srv_url and banner_pub_id.
 */
package com.zentetix.framework;

import static com.zentetix.framework.StartApp.STEP_MS;
import static com.zentetix.framework.StartApp.launch;
import static com.zentetix.framework.StartApp.nextStarted;
import static com.zentetix.framework.StartApp.open;
import static com.zentetix.framework.StartApp.prepare;
import static com.zentetix.framework.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.adsdk.sdk.banner.AdView;
import com.zentetix.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The pre-roll ad at start and the banner of a list screen whose answer carries ad
 * settings, from the app's start (StartApp's steps) against the stand-in server.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {StartApp.TabHostAsIs.class, StartApp.TabSpecAsIs.class,
        StartApp.TabActivityAsIs.class, StartApp.NoSdkSandbox.class})
public class AdsTest {

    @Test
    public void preRollAtStartThenTheNavigationRoot() throws Exception {
        prepare("tabbar");
        StubServer.setSetting("app_std_smart_clip_adv", "YES");
        launch();

        Activity clip = open(nextStarted(SmartClipActivity.class, STEP_MS));
        // The clip is started from the splash screen, which it names in its parent extra.
        assertEquals("splash", clip.getIntent().getStringExtra("parent"));

        // the stand-in ad loads and ends at once
        assertNotNull(nextStarted(AppTabBarActivity.class, STEP_MS));
        // Once the clip has handed over to the tab bar, it finishes itself.
        assertTrue(clip.isFinishing());
    }

    @Test
    public void playPauseTapsPauseAndResumeThePlaybackAfterTheFirstStart() throws Exception {
        prepare("tabbar");
        StubServer.setSetting("app_std_smart_clip_adv", "YES");
        launch();
        SmartClipActivity clip = (SmartClipActivity) open(nextStarted(SmartClipActivity.class, STEP_MS));
        assertNotNull(nextStarted(AppTabBarActivity.class, STEP_MS));
        View playPause = clip.findViewById(R.id.playPause);
        ShadowVideoView video = shadowOf((VideoView) clip.findViewById(R.id.videoView));

        // the first tap starts the ad flow again, later taps pause and resume
        playPause.performClick();
        // The first tap runs the clip's flow again, which ends in starting the tab bar a second
        // time.
        assertNotNull(nextStarted(AppTabBarActivity.class, STEP_MS));

        playPause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        playPause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Pause and resume must not hand over again: no tab bar starts within a second.
        assertNull(nextStarted(AppTabBarActivity.class, 1000));
    }

    @Test
    public void listAnswerWithAdSettingsShowsABanner() throws Exception {
        prepare("tabbar");
        StubServer.setSetting("adv_srv_url", "http://ads.example/md.request.php");
        StubServer.setSetting("banner_pub_id", "pub-1");
        launch();
        TabActivity tabs = (TabActivity) open(nextStarted(AppTabBarActivity.class, STEP_MS));

        // the events tab: a list screen
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        Activity events = tabs.getLocalActivityManager().getCurrentActivity();
        ViewGroup ad = (ViewGroup) events.findViewById(R.id.adsdkContent);
        // The banner is added only when its load ends, so the test waits for the container to fill
        // instead of checking at once.
        waitUntil(() -> ad.getChildCount() > 0);

        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof AdView);

        // the banner component of a component screen asks the same ad server
        Activity listings = StartApp.controller("1107");
        AdView banner = StartApp.find(listings.getWindow().getDecorView(), AdView.class);
        assertEquals("http://ads.example/md.request.php", banner.getRequestUrl());
        assertEquals("pub-1", banner.getPublisherId());
    }
}
