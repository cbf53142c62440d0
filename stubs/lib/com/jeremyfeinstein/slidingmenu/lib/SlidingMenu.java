// Stand-in for SlidingMenu of the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), not the
// library: a small replacement written from this app's calls because no registry serves it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu lying behind the activity's content on the left. Opening slides the content to the right
 * until only behindOffset pixels of it stay on screen; the menu fades in by fadeDegree as it opens.
 * With TOUCHMODE_MARGIN a drag starting at the left edge opens it; while it is open, a tap or a
 * drag on the content closes it. TOUCHMODE_NONE leaves opening to showMenu().
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private static final int DURATION_MS = 250;

    private final FrameLayout behind;
    private final FrameLayout above;
    private final int touchSlop;
    private final int margin;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float fadeDegree;
    private boolean menuShowing;
    private ValueAnimator animator;
    private boolean tracking;
    private boolean dragging;
    private float downX;
    private float downOffset;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        margin = (int) (48 * context.getResources().getDisplayMetrics().density);
        setOffset(0);
    }

    /** LEFT is the only mode: the menu lies left of the content. */
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** The shadow is drawn as wide as the shadow width, which is never set (0): nothing to draw. */
    public void setShadowDrawable(int resId) {
    }

    /** How many pixels of the content stay on screen while the menu is open. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        ((LayoutParams) behind.getLayoutParams()).rightMargin = offset;
        behind.requestLayout();
    }

    /** How much (0 to 1) the menu is faded while closed; it fades in as it opens. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        setOffset(above.getTranslationX());
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Moves the activity's content above the menu and puts this view in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        menuShowing = true;
        slideTo(openOffset());
    }

    public void showContent() {
        menuShowing = false;
        slideTo(0);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a slide started before the first layout had no width to go by: the new size places it
        if (animator != null) {
            animator.cancel();
        }
        setOffset(menuShowing ? openOffset() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = above.getTranslationX();
                dragging = false;
                if (menuShowing) {
                    // The content stays inert while the menu is open.
                    tracking = downX >= above.getTranslationX();
                    return tracking;
                }
                tracking = touchModeAbove == TOUCHMODE_MARGIN && downX <= margin;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracking) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    setOffset(Math.max(0, Math.min(openOffset(), downOffset + event.getX() - downX)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && above.getTranslationX() > openOffset() / 2f) {
                    showMenu();
                } else if (dragging || menuShowing) {
                    showContent();
                }
                tracking = false;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private int openOffset() {
        return Math.max(0, getWidth() - behindOffset);
    }

    private void slideTo(float offset) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(above.getTranslationX(), offset);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Places the content offset pixels to the right and fades the menu to match. */
    private void setOffset(float offset) {
        above.setTranslationX(offset);
        float open = openOffset() > 0 ? offset / openOffset() : 0;
        behind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        behind.setAlpha(1 - fadeDegree * (1 - open));
    }
}
