package com.zentetix.framework.components.listeners;

/**
 * Asks a component to follow the segue of the given router for the data source row at the given
 * position.
 */
public interface OnServiceComponentListener {
    public void onDispatchSegue(String segueRouterId, int data_source_position);
}
