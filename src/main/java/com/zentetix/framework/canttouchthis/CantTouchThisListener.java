package com.zentetix.framework.canttouchthis;

/**
 * Told about each touch a CantTouchThis layout swallowed.
 */
public interface CantTouchThisListener {
    void onTouchThis();
}
