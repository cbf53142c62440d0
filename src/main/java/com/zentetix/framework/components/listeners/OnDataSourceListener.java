package com.zentetix.framework.components.listeners;

import com.zentetix.framework.components.MIAFilterDataComponent;

/**
 * Lets a filter component ask the data source it targets for its data; the answer comes back
 * through the requester's onDataChanged.
 */
public interface OnDataSourceListener {
    public void onDataRequested(String requesterUid, String targetUid, MIAFilterDataComponent requester);
}
