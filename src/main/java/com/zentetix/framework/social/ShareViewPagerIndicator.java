/*
 * Draws one oval dot per page of a ShareAdapter and recolours them as pages are selected.
 * setAdapter rebuilds the dots and styleDots applies the colours. onPageSelected only reacts once
 * this view is registered on the pager as its page-change listener.
 */
package com.zentetix.framework.social;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of dots under the share pager, one per page; the dot of the current page is dark. A single
 * page shows no dot.
 */
public class ShareViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Opaque light grey for the other pages and dark grey for the current one.
     */
    private static final int DOT_COLOR = 0xFFCCCCCC;
    private static final int DOT_SELECTED_COLOR = 0xFF333333;

    private int selectedPosition;

    public ShareViewPagerIndicator(Context context) {
        super(context);
    }

    public ShareViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ShareAdapter shareAdapter) {
        removeAllViews();
        int count = shareAdapter.getCount();
        // With fewer than two pages the row stays empty and selectedPosition is left unchanged.
        if (count < 2) return;

        float density = getResources().getDisplayMetrics().density;
        // 6dp dots with 4dp on each side: at density 2.0 that is 12px dots with a 16px gap between
        // neighbours.
        int size = (int) (6 * density);
        int margin = (int) (4 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams dotParams = new LayoutParams(size, size);
            dotParams.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(dotParams);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            addView(dot);
        }
        // Keeps the selection valid when the new adapter has fewer pages: a selection of 3 with 3
        // pages becomes 2.
        selectedPosition = Math.min(selectedPosition, count - 1);
        styleDots();
    }

    private void styleDots() {
        // The cast relies on each child's background being the GradientDrawable set in setAdapter.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == selectedPosition ? DOT_SELECTED_COLOR : DOT_COLOR);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Storing the position lets a later setAdapter keep or clamp it.
        selectedPosition = position;
        styleDots();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
