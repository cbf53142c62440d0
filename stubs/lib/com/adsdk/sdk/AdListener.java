// Stand-in for AdListener of the adsdk ad library (com.adsdk.sdk), not the library: written from this
// app's calls.
package com.adsdk.sdk;

public interface AdListener {
    void adClicked();

    void adClosed(Ad ad, boolean completed);

    void adLoadSucceeded(Ad ad);

    void adShown(Ad ad, boolean succeeded);

    void noAdFound();
}
