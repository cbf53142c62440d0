package com.zentetix.framework.components;

import android.support.v7.widget.RecyclerView;

/**
 * Snaps a list to whole pages of the given size when scrolling stops: the list settles on the
 * nearer page boundary along its scroll direction.
 */
public class MIARecyclerViewPagedScrollListener extends RecyclerView.OnScrollListener {

    private final int pageSize;

    public MIARecyclerViewPagedScrollListener(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE || pageSize <= 0 || recyclerView.getLayoutManager() == null) {
            return;
        }
        boolean horizontal = recyclerView.getLayoutManager().canScrollHorizontally();
        int offset = horizontal ? recyclerView.computeHorizontalScrollOffset() : recyclerView.computeVerticalScrollOffset();
        int rest = offset % pageSize;
        if (rest == 0) {
            return;
        }
        // Less than half a page past the boundary goes back, otherwise on to the next page.
        int delta = rest < pageSize / 2 ? -rest : pageSize - rest;
        if (horizontal) {
            recyclerView.smoothScrollBy(delta, 0);
        } else {
            recyclerView.smoothScrollBy(0, delta);
        }
    }
}
