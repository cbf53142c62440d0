package com.zentetix.pulltorefresh;

/**
 * Interfejs zapewniający obsługę zdarzeń dotyku rodzica.
 */
public interface PullToRefreshTouch {

    /**
     * Zdarzenie dotknięcia rodzica.
     */
    void onParentTouch();

}
