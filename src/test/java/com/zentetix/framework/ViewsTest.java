/*
 * Robolectric tests for the app's custom views, each built on a freshly resumed Activity. They
 * cover a button's pressed-state colours, tap routing in a link row, the achievement dialog's flag
 * in the ObjectStore, networked image loading, and the z-order of a styled button. The shared
 * static IPConstants.app_settings map is reset before every test, so colour settings never carry
 * over between tests.
 */
package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIAUIControlComponent;
import com.zentetix.framework.components.uicontrol.UIControl;
import com.zentetix.framework.components.uicontrol.UIMapper;
import com.zentetix.stubserver.StubServer;

import com.zentetix.framework.objectstore.ObjectStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Replacing the static map, rather than editing it, drops any setting an earlier test put
        // there.
        IPConstants.app_settings = new HashMap<String, String>();
        // setup() runs create, start and resume, so the activity can host content views and show
        // dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonBackgroundIsTheSettingColorAndDarkerWhilePressed() {
        IPConstants.app_settings.put("app_std_btn_color_reserve", "#ff0000");
        CustomButton button = new CustomButton(activity, null);
        // The colour looked up for "reserve" is the one stored just above, so the default state
        // must come out as opaque red.
        button.setBackgroundStateColors("reserve", true, false);

        StateListDrawable states = (StateListDrawable) button.getBackground();
        // An empty state set picks the drawable's default, unpressed item.
        states.setState(new int[0]);
        assertEquals(0xffff0000, ((GradientDrawable) states.getCurrent()).getColor().getDefaultColor());
        states.setState(new int[] { android.R.attr.state_pressed });
        // Only a change from the default colour is checked, not the exact darker value.
        assertNotEquals(0xffff0000, ((GradientDrawable) states.getCurrent()).getColor().getDefaultColor());
    }

    @Test
    public void aTapOnTheLabelOfALinkRowClicksTheRow() {
        ClickableLayout row = new ClickableLayout(activity, "share");
        row.setTexts("f064", "Share");
        // A one-element array gives the anonymous listener a counter it can change, since captured
        // locals must be effectively final.
        final int[] clicks = { 0 };
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        activity.setContentView(row);
        // Measuring and laying out by hand gives the children real bounds. Without this, the
        // label's left edge and width would be zero and the tap would miss it.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 400, 100);

        View label = row.getChildAt(1);
        // The tap lands on the label's horizontal centre. If the label spans 100 to 300, x is 200.
        // The y of 50 is the middle of the 100-pixel row.
        float x = label.getLeft() + label.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 50, 0));
        // The main looper is drained so that any click posted by the up event runs before the
        // assertion.
        ShadowLooper.idleMainLooper();

        assertEquals(1, clicks[0]);
    }

    @Test
    public void closingTheAchievementDialogLetsTheNextOneShow() {
        ObjectStore store = new ObjectStore(activity);
        // The flag starts out true, so reading false afterwards shows that tapping OK cleared it.
        store.store("achievement_dialog_on", true);

        AchievementDialog dialog = new AchievementDialog(activity, R.style.Theme_Dialog);
        dialog.setMsg("You earned points");
        dialog.setVal("50");
        dialog.show();
        dialog.findViewById(R.id.ok).performClick();

        assertFalse(store.get("achievement_dialog_on", Boolean.class));
    }

    // with caching off and no memory hit, the fetched image is still decoded, shown and reported
    @Test
    public void networkedImageLoadedWithoutTheCacheIsShown() throws Exception {
        StubServer.start();
        NetworkedCacheableImageView view = new NetworkedCacheableImageView(activity, null);
        final CacheableBitmapDrawable[] loaded = { null };
        view.loadImage("http://api.builder-host.example/cdn/app42/120x90/pool.png", true, new NetworkedCacheableImageView.OnImageLoadedListener() {
            @Override
            public void onImageLoaded(CacheableBitmapDrawable drawable) {
                loaded[0] = drawable;
            }
        }, false);
        // Loading ends on a callback, so the test blocks until the listener has stored a drawable.
        StartApp.waitUntil(() -> loaded[0] != null);
        // assertSame requires the exact object passed to the listener to be the one the view
        // displays.
        assertSame(loaded[0], view.getDrawable());
        assertEquals(120, loaded[0].getBitmap().getWidth());
    }

    // a button styled with a stretched background image keeps its title drawn above that image
    @Test
    public void buttonTitleIsDrawnAboveItsBackgroundImage() {
        ComponentWrapper config = JSONParser.getInstance().parse("{\"components\":[{\"name\":\"mia.uicontrol\",\"uid\":\"book_button\",\"args\":{"
                + "\"ui_view_identifier\":\"mia.ui.button\",\"ui_view_name\":\"book\",\"ui_view_properties\":{\"title\":\"Book a class\"}}}]}", ComponentWrapper.class);
        ComponentWrapper.ComponentModel model = config.getComponents()[0];
        // The control is built from the first parsed component, using its view identifier, name
        // and properties.
        UIControl button = UIMapper.instantiateUIControl(activity, model, null, "mia.ui.button", "book", model.getArgs().getUi_view_properties());
        ViewGroup container = (ViewGroup) button.getView();
        MIAUIControlComponent component = new MIAUIControlComponent();
        LinkedTreeMap<String, Object> style = new LinkedTreeMap<String, Object>();
        style.put("background-image", "main_bg");
        // Styles are keyed by selector. Under "#", the only entry here is a background image.
        component.styles.put("#", style);
        button.styleView(component);
        activity.setContentView(container);

        // A ViewGroup draws its children in index order, so a lower index for the image means the
        // title is painted over it.
        int image = container.indexOfChild(StartApp.find(container, ImageView.class));
        assertTrue(image < container.indexOfChild(StartApp.find(container, "Book a class")));
    }
}
