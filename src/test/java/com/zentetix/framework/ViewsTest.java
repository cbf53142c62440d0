package com.zentetix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
        IPConstants.app_settings = new HashMap<String, String>();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void buttonBackgroundIsTheSettingColorAndDarkerWhilePressed() {
        IPConstants.app_settings.put("app_std_btn_color_reserve", "#ff0000");
        CustomButton button = new CustomButton(activity, null);
        button.setBackgroundStateColors("reserve", true, false);

        StateListDrawable states = (StateListDrawable) button.getBackground();
        states.setState(new int[0]);
        assertEquals(0xffff0000, ((GradientDrawable) states.getCurrent()).getColor().getDefaultColor());
        states.setState(new int[] { android.R.attr.state_pressed });
        assertNotEquals(0xffff0000, ((GradientDrawable) states.getCurrent()).getColor().getDefaultColor());
    }

    @Test
    public void aTapOnTheLabelOfALinkRowClicksTheRow() {
        ClickableLayout row = new ClickableLayout(activity, "share");
        row.setTexts("f064", "Share");
        final int[] clicks = { 0 };
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        activity.setContentView(row);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 400, 100);

        View label = row.getChildAt(1);
        float x = label.getLeft() + label.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 50, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(1, clicks[0]);
    }

    @Test
    public void closingTheAchievementDialogLetsTheNextOneShow() {
        ObjectStore store = new ObjectStore(activity);
        store.store("achievement_dialog_on", true);

        AchievementDialog dialog = new AchievementDialog(activity, R.style.Theme_Dialog);
        dialog.setMsg("You earned points");
        dialog.setVal("50");
        dialog.show();
        dialog.findViewById(R.id.ok).performClick();

        assertFalse(store.get("achievement_dialog_on", Boolean.class));
    }
}
