/*
 * Single callback that returns a String-keyed map when asked.
 */
package com.zentetix.framework.components;

import java.util.HashMap;

public abstract interface RecyclerViewHeaderListener {
    public abstract HashMap<String, Object> onRecyclerViewHeaderTargetRequested();
}
