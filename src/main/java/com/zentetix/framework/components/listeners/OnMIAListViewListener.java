/*
 * Tap and long-press callbacks for a list, each given the position of the touched item.
 */
package com.zentetix.framework.components.listeners;

public interface OnMIAListViewListener {

    public void onItemClickListener(int position);

    public void onLongPressListener(int position);
}
