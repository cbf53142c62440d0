package com.zentetix.framework;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One request of a screen of the framework: a GET of the URL, or a form POST when values are
 * given, while the screen's loading dialog is up; the answer ("" when the request failed) goes to
 * onAnswer on the UI thread.
 */
abstract class RequestTask extends AsyncTask<Void, Void, Void> {

    private final BaseAppActivity screen;
    private final HashMap<String, String> values;

    RequestTask(BaseAppActivity screen, HashMap<String, String> values) {
        super(screen, false);
        this.screen = screen;
        this.values = values;
        screen.showProgressDialog();
    }

    abstract void onAnswer(String answer);

    @Override
    protected Void doInBackground(String... urls) {
        final String answer = values == null ? queryRESTurl(null, urls[0], null, null)
                : queryRESTurlPost(null, urls[0], values, null, null);
        screen.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.hideProgressDialog();
                onAnswer(answer);
            }
        });
        return null;
    }

    @Override
    public String setupRequest() {
        return null;
    }

    @Override
    public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
    }
}
