/*
 * Shows a web page whose address comes from intent extras, and turns js-call links clicked in that
 * page into app actions. onCreate parses the controller_args extra into a map and a component
 * list, then calls onCreateContentView. That method configures the WebView, resolves url from a
 * component and several extras, and posts the load to the main thread. The url field is shared
 * with the retry button, which reloads it, and with WebClient, which compares hosts against it
 * before running a js-call. Progress and offline handling use the inherited showProgressDialog,
 * hideProgressDialog, handleExceptions and haveNet members.
 */
package com.zentetix.framework;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.HashMapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ZenteTixWebViewActivity extends ZenteTixActivity {

    private WebView webView;
    private String url;
    /**
     * Parsed from the controller_args extra, with an empty map as fallback so the components
     * lookup in onCreate never sees a null map.
     */
    private LinkedTreeMap<String, Object> controller_args = null;
    /**
     * Component descriptors read from controller_args. Only the first entry named mia.http_request
     * is used to build url.
     */
    private ArrayList<LinkedTreeMap> components = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout, R.id.container);
        HashMapUtils.printObjectMap(Utils.getBundleValues(ZenteTixWebViewActivity.this));

        try {
            // Any failure here, such as a missing extras bundle or invalid JSON, is logged and
            // leaves an empty map instead.
            controller_args = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(this.getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            controller_args = new LinkedTreeMap<String, Object>();
        }
        try {
            // If the key is absent, components stays null. The loop in onCreateContentView then
            // throws inside its try block, so no component url is built.
            components = (ArrayList<LinkedTreeMap>) controller_args.get("components");
        } catch (Exception e) {
            e.printStackTrace();
            components = new ArrayList<LinkedTreeMap>();
        }
        onCreateContentView();
    }

    @Override
    public void onCreateContentView() {

        // The dialog stays up until the page finishes, an error arrives, or no url is found.
        showProgressDialog();

        tvRetry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateUI();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        // A wide viewport combined with overview mode lays the page out at its declared width and
        // zooms out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebClient());

        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // Forces the view to the full display height instead of the height from its layout.
        params.height = Utils.getDisplayHeight(mContext);
        webView.setLayoutParams(params);

        // Build the url from the first mia.http_request component, if any
        try {
        	 String END_POINT = "";
            for (LinkedTreeMap<String, Object> component : components) {
                Debug.log("# FETCHING : " + component.get("name"));
                if (component.containsKey("name") && component.get("name") != null) {

                    if (component.get("name").toString().equalsIgnoreCase("mia.http_request")) {
                        LinkedTreeMap<String, Object> args = ((LinkedTreeMap<String, Object>) component.get("args"));
                        END_POINT = (String) args.get("end_point");

                        // A '?' is appended only when the end point has none and does not end in
                        // '/'. For example, 'api/items' becomes 'api/items?', while 'api/items/'
                        // is left as is, so its first query_params entry is joined with '&'.
                        if (!END_POINT.contains("?") && !END_POINT.endsWith("/")) {
                            END_POINT += "?";
                        }
                        Debug.log("# FETCHING mia.http_request : END_POINT : " + END_POINT);

                        if (args.containsKey("arr_query_params")) {
                            // arr_query_params takes precedence over query_params. Each entry
                            // resolved by MIASquid.get is appended verbatim with no separator, so
                            // the entries must carry their own '?', '&' or '='.
                            String[] arr_query_params = JSONParser.getInstance().parse(args.get("arr_query_params").toString(), String[].class);
                            Debug.log("# FETCHING mia.http_request : PARAMS : " + arr_query_params.toString());
                            for (int i = 0; i < arr_query_params.length; i++) {
                                String single_param = MIASquid.get(this, arr_query_params[i]);
                                Debug.log("# FETCHING mia.http_request : SINGLE PARAM : " + single_param);
                                END_POINT += single_param;
                            }
                        } else {
                            if (args.containsKey("query_params")) {
                                LinkedTreeMap<String, Object> query_params = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(args.get("query_params").toString(), LinkedTreeMap.class);
                                Debug.log("# FETCHING mia.http_request : PARAMS : " + query_params.toString());
                                // Each pair is joined with '&' unless the address still ends in
                                // '?'. For example, 'api/items?' with id and page resolving to 5
                                // and 2 gives 'api/items?id=5&page=2'.
                                for (Map.Entry<String, Object> entry : query_params.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue().toString();
                                    value = MIASquid.get(this, value);
                                    Debug.log("# FETCHING mia.http_request : SINGLE PARAM : " + key + "=" + value);
                                    END_POINT += (END_POINT.endsWith("?") ? "" : "&") + key + "=" + value;
                                }
                            }
                        }
                        // Every 'tofix=0&' sequence is removed from the built address.
                        url = END_POINT.replace("tofix=0&", "");

                        Debug.log("# FETCHING mia.http_request : FULL_URL_TO_CALL : " + url);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* WEB VIEW URL RESOLVER */
        try {
            // The resolvers below run in order. A String 'url' extra replaces any component url.
            // 'context_url' and controller_args.web_url are tried only while url is still empty.
            // context_args.webview_url, when present, replaces whatever was found before.
            Object obj = Utils.getBundleValue(getIntent(), "url");
            if (obj != null && obj instanceof String)
                url = obj.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (url == null || url.length() == 0) {
                Object obj = Utils.getBundleValue(getIntent(), "context_url");
                if (obj != null && obj instanceof String)
                    url = obj.toString();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            if (url == null || url.length() == 0) {
                Object obj = Utils.getBundleValue(getIntent(), "controller_args");
                // When the extra is missing, obj.toString() throws and the catch leaves url as it
                // was.
                HashMap<String, Object> controllerArgs = (HashMap<String, Object>) JSONParser.getInstance().parse(obj.toString(), HashMap.class);
                url = controllerArgs.get("web_url").toString();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            Object obj = Utils.getBundleValue(getIntent(), "context_args");
            LinkedTreeMap<String, String> vctrl_args = (LinkedTreeMap<String, String>) JSONParser.getInstance().parse(obj.toString(), LinkedTreeMap.class);
            if (vctrl_args.get("webview_url") != null)
                url = vctrl_args.get("webview_url");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        if (url != null && url.endsWith(".pdf")) {
            // A '.pdf' address is wrapped in Google's embedded document viewer, with the original
            // address encoded as its url parameter.
            url = "http://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
        }

        Debug.log("# URL TO CALL : " + url);
        // Posting to the main looper defers the load until after onCreateContentView returns. With
        // no url, the progress dialog is only hidden.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (url != null && url.length() > 0) {
                    webView.loadUrl(url);
                } else {
                    hideProgressDialog();
                }
            }
        });
    }


    /**
     * Retry handler: shows progress again and reloads the already resolved url without resolving
     * it again.
     */
    private void updateUI() {
        showDialog();
        if (webView != null && url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    private void showDialog() {
        showProgressDialog();
    }

    private void dissmissDialog() {
        hideProgressDialog();
    }

    private class WebClient extends WebViewClient {
        /**
         * This is the older four-argument error callback. It shows the offline body when haveNet
         * is false and the no-data body otherwise.
         */
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            dissmissDialog();
            if (!haveNet) {
                handleExceptions(webView, offlineBody, loadingDialog, "nonet");
            } else {
                handleExceptions(webView, offlineBody, loadingDialog, "nodata");
            }
            hideProgressDialog();
        }

        public void onPageFinished(WebView webview, String url) {
            super.onPageFinished(webview, url);
            Debug.log("# WEB VIEW LOADED");
            // Even a page that finished loading is replaced by the offline view when haveNet is
            // false.
            if (!haveNet) {
                handleExceptions(webView, offlineBody, loadingDialog, "nonet");
            }
            dissmissDialog();
            hideProgressDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlConnection) {
            Debug.log("# URL: " + url);

            boolean response = false;
            Debug.log("# URLCONNECTION: " + urlConnection);
            try {
                boolean is_js_call = urlConnection.startsWith("js-call");
                // only pages on the host of the page the app opened may call into the app
                String page_host = view.getUrl() == null ? null : Uri.parse(view.getUrl()).getHost();
                // A js-call from a page with no current URL, or whose host differs from the host
                // of url, is consumed without any action.
                if (is_js_call && (page_host == null || !page_host.equalsIgnoreCase(Uri.parse(url).getHost()))) {
                    hideProgressDialog();
                    return true;
                }
                if (is_js_call) {
                    // Skips the seven-character 'js-call' prefix plus the one character after it.
                    urlConnection = urlConnection.substring(8);
                    Debug.log("# URL BECOMES (1) : " + urlConnection);

                    // Keeps the text from the first '{' to the last '}', so anything around the
                    // JSON object is ignored. A missing brace makes substring throw, and the link
                    // then reaches the catch.
                    urlConnection = urlConnection.substring(urlConnection.indexOf("{"), urlConnection.lastIndexOf("}") + 1);
                    JSONObject jo = new JSONObject(urlConnection);

                    Debug.log("# URL BECOMES (2) : " + urlConnection);
                    String class_ = null;
                    JSONObject args = null;
                    String controller_class = null;
                    String controller_instance_id = null;
                    JSONObject controller_args = null;
                    JSONObject controller_context = null;

                    if (jo.has("class"))
                        class_ = jo.getString("class");
                    if (jo.has("args")) {
                        args = jo.getJSONObject("args");
                        if (args.has("controller_class"))
                            controller_class = args.getString("controller_class");
                        if (args.has("controller_instance_id"))
                            controller_instance_id = args.getString("controller_instance_id");
                        if (args.has("controller_args"))
                            controller_args = args.getJSONObject("controller_args");
                        if (args.has("controller_context"))
                            controller_context = args.getJSONObject("controller_context");
                    }
                    Debug.log("# class : " + class_);
                    Debug.log("# args : " + args);

                    Debug.log("# controller_class : " + controller_class);
                    Debug.log("# controller_instance_id : " + controller_instance_id);
                    Debug.log("# controller_args : " + controller_args);
                    Debug.log("# controller_context : " + controller_context);

                    // The payload takes the shape {class, args: {controller_class,
                    // controller_instance_id, controller_args, controller_context}}. The two maps
                    // are always present, even when empty. Only their top-level entries are copied
                    // out of the JSONObjects, so nested values stay org.json objects.
                    HashMap<String, Object> payload = new HashMap<String, Object>();

                    LinkedTreeMap<String, Object> localArgs = new LinkedTreeMap<String, Object>();
                    LinkedTreeMap<String, Object> localControllerArgs = new LinkedTreeMap<String, Object>();
                    LinkedTreeMap<String, Object> localControllerContext = new LinkedTreeMap<String, Object>();


                    if (controller_args != null) {
                        Iterator<String> keys = controller_args.keys();
                        while (keys.hasNext()) {
                            String _key = keys.next();
                            Object _value = controller_args.get(_key);
                            localControllerArgs.put(_key, _value);
                            Debug.log("# new param in controllerArgsMap : {" + _key + "=" + _value + "}");
                        }
                    }
                    if (controller_context != null) {
                        Iterator<String> keys = controller_context.keys();
                        while (keys.hasNext()) {
                            String _key = keys.next();
                            Object _value = controller_context.get(_key);
                            localControllerContext.put(_key, _value);
                            Debug.log("# new param in controllerContextMap : {" + _key + "=" + _value + "}");
                        }
                    }

                    if (controller_class != null)
                        localArgs.put("controller_class", controller_class);
                    if (controller_instance_id != null)
                        localArgs.put("controller_instance_id", controller_instance_id);
                    localArgs.put("controller_args", localControllerArgs);
                    localArgs.put("controller_context", localControllerContext);

                    payload.put("class", class_);
                    payload.put("args", localArgs);
                    // The action runs with the hosting activity and null for the two remaining
                    // arguments.
                    MIAActionsManager.executeAction(getActivity(), payload, null, null);
                    hideProgressDialog();

                    response = true;
                } else {
                    // Ordinary links load in this same WebView and are reported as handled.
                    view.loadUrl(urlConnection);
                    hideProgressDialog();
                    response = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                hideProgressDialog();
            }
            return response;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Flurry session that onStart registers, pairing the two lifecycle calls.
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.registerFlurryAgent(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
