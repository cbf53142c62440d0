// Stand-in for OISinstreamController of the OIS in-stream video ad library
// (com.ois.android.controller), not the library: written from this app's calls.
package com.ois.android.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the prerolls before the app's content. The stand-in shows no third-party ad: after
 * onBeforeContent, on the main thread, a configured preroll runs as an empty ad that loads and
 * ends at once (willShowAd, pauseContent(true), hideControls, linearPreparedToPlay,
 * updateProgress, then showControls and pauseContent(false)); without a preroll the load fails
 * (didFailLoad). Either way it ends with proceedStart, so the content can start.
 */
public class OISinstreamController {

    private final Config config = new Config();
    private ResponseListener listener;

    /** holder: where the ads would play. */
    public OISinstreamController(ViewGroup holder) {
    }

    public void setResponseListener(ResponseListener listener) {
        this.listener = listener;
    }

    public Config config() {
        return config;
    }

    public void onBeforeContent() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (config.prerolls.isEmpty()) {
                    listener.didFailLoad();
                } else {
                    listener.willShowAd();
                    listener.pauseContent(true);
                    listener.hideControls();
                    listener.linearPreparedToPlay();
                    listener.updateProgress(0, 0, 100);
                    listener.showControls();
                    listener.pauseContent(false);
                }
                listener.proceedStart();
            }
        });
    }

    /** Fits a playing ad to its holder; the stand-in has no ad view to fit. */
    public void resize() {
    }

    public static class Config {
        private final List<String> prerolls = new ArrayList<>();
        private int linearCloseButtonDelay;

        /** An empty URL adds no preroll. */
        public void addPreroll(String url) {
            if (url != null && url.length() > 0) {
                prerolls.add(url);
            }
        }

        /** Seconds before a linear ad can be closed. */
        public void setLinearCloseButtonDelay(int seconds) {
            linearCloseButtonDelay = seconds;
        }
    }

    public interface ResponseListener {
        void proceedStart();

        void proceedEnd();

        void updateProgress(int duration, int position, int bufferPercent);

        void showControls();

        void hideControls();

        void didFailLoad();

        boolean handleClickThru(String url);

        void pauseContent(boolean pause);

        void midrollIsActive(boolean isActive);

        int[] updateDimensions(int width, int height);

        void willShowAd();

        void linearPreparedToPlay();
    }
}
