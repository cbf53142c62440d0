/*
 * Sits over a scrollable target view and decides, for each touch gesture, whether the target or
 * the refresh spinner gets it. onTouchEvent fetches the target from the listener on every event
 * and forwards events to it, shifted into its coordinates. A downward drag from the target's top
 * turns the gesture into a pull: the target gets a synthetic cancel and the spinner follows the
 * finger. The refreshing and pulling flags are shared by the touch handling and setRefreshing,
 * which together decide whether the spinner is shown, at rest or hidden.
 */
package com.zentetix.pulltorefresh;

import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-down-to-refresh layer laid over a scrollable view (the target, asked from the listener).
 * Touches on the layer are passed on to the target; a downward drag that starts while the target
 * is at its top pulls a spinner down instead, and releasing it far enough starts a refresh
 * (PullToRefreshListener.onRefresh) that lasts until setRefreshing(false).
 */
public class PullToRefresh extends FrameLayout {

    private static final int SPINNER_SIZE_DP = 40;
    private static final int TRIGGER_DISTANCE_DP = 64;

    private PullToRefreshListener pullToRefreshListener;
    private final ProgressBar spinner;
    private final int touchSlop;
    private final int spinnerSize;
    private final int triggerDistance;

    private boolean refreshing = false;
    private boolean pulling = false;
    private float downX;
    private float downY;
    private float pullStartY;
    private float pullDistance;

    public PullToRefresh(Context context) {
        super(context);
        // Sizes are given in dp and turned into pixels once; at density 2 the spinner is 80 px and
        // the trigger 128 px.
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinnerSize = (int) (SPINNER_SIZE_DP * density);
        triggerDistance = (int) (TRIGGER_DISTANCE_DP * density);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setLayoutParams(new LayoutParams(spinnerSize, spinnerSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        spinner.setVisibility(View.GONE);
        addView(spinner);
    }

    public void setPullToRefreshListener(PullToRefreshListener pullToRefreshListener) {
        this.pullToRefreshListener = pullToRefreshListener;
    }

    /**
     * Shows the spinner at rest while refreshing, hides it otherwise.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            // The resting place puts the spinner's bottom edge at the trigger distance: at density
            // 2 it sits 128 - 80 = 48 px down.
            spinner.setTranslationY(triggerDistance - spinnerSize);
            spinner.setVisibility(View.VISIBLE);
        } else if (!pulling) {
            spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the target a synthetic event with the given action (e.g. ACTION_CANCEL to release a
     * touch the target is still tracking).
     */
    public void dispatchTouchEventOnTargetView(int motionEventAction) {
        View target = getTarget();
        if (target != null) {
            long now = SystemClock.uptimeMillis();
            // The synthetic event is at 0,0 with no meta state; only its action carries meaning
            // for the target.
            MotionEvent event = MotionEvent.obtain(now, now, motionEventAction, 0, 0, 0);
            target.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View target = getTarget();
        // Without a listener there is no target, so the layer declines the gesture.
        if (target == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pulling = false;
                forward(target, event);
                // Claiming the down keeps the rest of the gesture coming to this layer, which is
                // what lets it take the gesture over later.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing) {
                    float dy = event.getY() - downY;
                    float dx = event.getX() - downX;
                    // A pull needs a drag past the touch slop that is more down than sideways, on
                    // a target that cannot scroll further up; no pull starts during a refresh.
                    if (dy > touchSlop && dy > Math.abs(dx) && !target.canScrollVertically(-1)) {
                        // The drag becomes a pull: the target loses the gesture.
                        pulling = true;
                        pullStartY = event.getY();
                        pullDistance = 0;
                        dispatchTouchEventOnTargetView(MotionEvent.ACTION_CANCEL);
                        spinner.setVisibility(View.VISIBLE);
                    }
                }
                if (pulling) {
                    // The spinner moves at half the finger's speed from where the pull began, and
                    // its translation stops at the trigger distance. At density 2, 200 px of
                    // finger travel gives 100, placing the spinner 100 - 80 = 20 px down, and the
                    // 128 px trigger needs 256 px of travel.
                    pullDistance = Math.max(0, event.getY() - pullStartY) / 2;
                    spinner.setTranslationY(Math.min(pullDistance, triggerDistance) - spinnerSize);
                    return true;
                }
                forward(target, event);
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    pulling = false;
                    // A pull released short of the trigger starts nothing.
                    if (pullDistance >= triggerDistance) {
                        setRefreshing(true);
                        if (pullToRefreshListener != null) {
                            pullToRefreshListener.onRefresh();
                        }
                    } else {
                        // pulling is cleared first, so this call hides the spinner, or puts it
                        // back at rest if a refresh was started from outside during the pull.
                        setRefreshing(refreshing);
                    }
                    return true;
                }
                forward(target, event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    setRefreshing(refreshing);
                    return true;
                }
                forward(target, event);
                return true;
            // Other actions, such as extra pointers, reach the target only outside a pull.
            default:
                if (!pulling) {
                    forward(target, event);
                }
                return true;
        }
    }

    private View getTarget() {
        // Asked anew on each event, so the listener may change its target between gestures.
        return pullToRefreshListener != null ? pullToRefreshListener.onPullToRefreshTargetRequested() : null;
    }

    /**
     * Passes the event to the target in the target's coordinates.
     */
    private void forward(View target, MotionEvent event) {
        int[] own = new int[2];
        int[] other = new int[2];
        getLocationOnScreen(own);
        target.getLocationOnScreen(other);
        MotionEvent copy = MotionEvent.obtain(event);
        // Moves the copy by the offset between the two views on screen: with the layer at y 100
        // and the target at y 150, a touch at y 60 reaches the target at y 10.
        copy.offsetLocation(own[0] - other[0], own[1] - other[1]);
        target.dispatchTouchEvent(copy);
        copy.recycle();
    }
}
