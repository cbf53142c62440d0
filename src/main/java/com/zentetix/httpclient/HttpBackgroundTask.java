/*
 * Runs one MIAHttpClient request on the AsyncTask thread pool and reports its start and finish to
 * an OnHttpRequestListener on the UI thread. Both the listener and the client must be set, by the
 * constructor or the setters, before execute(), because onPreExecute and doInBackground use them
 * without null checks.
 */
package com.zentetix.httpclient;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class HttpBackgroundTask extends AsyncTask<Void, Void, MIAHttpResponse> {

    private OnHttpRequestListener onHttpRequestListener = null;
    private MIAHttpClient client = null;


    public HttpBackgroundTask() {

    }

    public HttpBackgroundTask(OnHttpRequestListener onHttpRequestListener, MIAHttpClient client) {
        super();
        this.onHttpRequestListener = onHttpRequestListener;
        this.client = client;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onHttpRequestListener.onHttpRequestStart();
    }

    @Override
    protected MIAHttpResponse doInBackground(Void... arg0) {
        // Created up front so that a protocol or I/O failure still hands a non-null, empty
        // response to onHttpRequestFinish instead of null.
        MIAHttpResponse response = new MIAHttpResponse();
        try {
            response = client.execute();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(MIAHttpResponse result) {
        onHttpRequestListener.onHttpRequestFinish(result);
        super.onPostExecute(result);
    }

    /**
     * Uses the thread pool executor so several requests can run at once instead of queuing on the
     * default serial executor.
     */
    public void execute() {
        this.executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    public OnHttpRequestListener getOnHttpRequestListener() {
        return onHttpRequestListener;
    }

    public void setOnHttpRequestListener(OnHttpRequestListener onHttpRequestListener) {
        this.onHttpRequestListener = onHttpRequestListener;
    }

    public MIAHttpClient getClient() {
        return client;
    }

    public void setClient(MIAHttpClient client) {
        this.client = client;
    }

    public static interface OnHttpRequestListener {
        /**
         * Called before the network operation starts
         */
        void onHttpRequestStart();

        /**
         *
         * Called once the network operation has finished.
         * The result object will be an empty response if there has been an error.
         * Use this method to interact with the UI.
         *
         * @param response
         */
        void onHttpRequestFinish(MIAHttpResponse response);
    }

}
