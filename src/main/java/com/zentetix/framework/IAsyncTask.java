/*
 * Sets the base addresses, the "userid" key name and two 10000 timeouts for REST requests. It
 * declares three steps: building a request, querying a URL with a view to hide and a progress
 * dialog, and handing over the parsed rows.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * AsyncRequest tasks; implementers override the base methods below
 */


public interface IAsyncTask {

    public static final String BASEURI = "http://api.builder-host.example/";
    public static final String BASEURL = "http://api.builder-host.example/v2/";
    public static final String BASEURL_HTTPS = "https://api.builder-host.example/v2/";
    /**
     * The same key name is read by IApis when it builds PAGER_URL and GRID_URL.
     */
    public static final String APP_UNIQUEID = "userid";
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int WAIT_RESPONSE_TIMEOUT = 10000;

    public abstract String setupRequest();

    public abstract String queryRESTurl(Activity act, String request_url, View view_to_hide, ProgressDialog pd);

    public abstract void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> list);
}
