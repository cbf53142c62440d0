/*
 * Pull-to-refresh callbacks; the release callback is handed an OnLoadMoreCompleted so the loader
 * can signal when loading ends.
 */
package com.zentetix.framework.components.listeners;

public interface OnListComponentListener {

    public void onPtrActionDown();

    public void onPtrActionUp(OnLoadMoreCompleted onLoadMoreCompleted);
}
