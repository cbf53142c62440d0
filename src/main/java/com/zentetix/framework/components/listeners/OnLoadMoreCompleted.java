/*
 * Single callback a loader invokes once a load-more operation has finished.
 */
package com.zentetix.framework.components.listeners;

public interface OnLoadMoreCompleted {

    public void onLoadcompleted();

}
