/*
 * Declares four callbacks: one returns a target View, one triggers loading, and two answer state
 * questions.
 */
package com.zentetix.framework.components;

import android.view.View;

public interface LoadMoreListener {

  View onLoadMoreTargetRequested();
  void onLoadMore();
  boolean hasReachedBottom();
  boolean needsLoadMore();

}
