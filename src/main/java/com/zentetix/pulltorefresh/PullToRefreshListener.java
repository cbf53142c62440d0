package com.zentetix.pulltorefresh;

import android.view.View;

/**
 * Interfejs zapewniający obsługę zdarzeń odświeżania przez przeciągnięcie.
 */
public interface PullToRefreshListener {

    /**
     * Zdarzenie odświeżenia.
     */
    void onRefresh();

    /**
     * Zdarzenie żądania obserwowanego widoku.
     * @return obserwowany obiekt <code>View</code>.
     */
    View onPullToRefreshTargetRequested();

}
