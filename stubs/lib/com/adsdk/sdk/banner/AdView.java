// Stand-in for the banner AdView of the adsdk ad library (com.adsdk.sdk.banner), not the library:
// written from this app's calls because no registry serves it.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

/**
 * A banner view that shows no third-party ad: once on screen it reports an empty ad that loaded
 * and was shown (adLoadSucceeded, adShown), and release() reports it closed (adClosed).
 */
public class AdView extends FrameLayout {

    private final Ad ad = new Ad() {
    };
    private AdListener listener;
    private boolean shown;

    private final String requestUrl;
    private final String publisherId;

    public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) {
        super(context);
        this.requestUrl = requestUrl;
        this.publisherId = publisherId;
    }

    /** The ad server the banner would ask (kept for a look at the banner; the stand-in asks none). */
    public String getRequestUrl() {
        return requestUrl;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.adLoadSucceeded(ad);
                        listener.adShown(ad, true);
                    }
                }
            });
        }
    }

    public void release() {
        if (shown && listener != null) {
            listener.adClosed(ad, true);
        }
        shown = false;
        listener = null;
    }
}
