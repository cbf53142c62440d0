// Stand-in for AdManager of the adsdk ad library (com.adsdk.sdk), not the library: written from this
// app's calls because no registry serves it.
package com.adsdk.sdk;

import android.content.Context;

/**
 * Interstitial (video) ads. The stand-in shows no third-party ad: requestAd loads an empty ad at
 * once, and showAd uses it up.
 */
public class AdManager {

    private boolean adLoaded;

    /** Throws IllegalArgumentException when the request URL or the publisher id is empty. */
    public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
        if (requestUrl == null || requestUrl.length() == 0 || publisherId == null || publisherId.length() == 0) {
            throw new IllegalArgumentException("Request URL and publisher ID must be set");
        }
    }

    public void requestAd() {
        adLoaded = true;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void showAd() {
        adLoaded = false;
    }

    public void release() {
        adLoaded = false;
    }
}
