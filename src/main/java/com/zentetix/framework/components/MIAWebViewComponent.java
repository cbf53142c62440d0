/*
 * Hosts a web page inside a full-screen WebView and works out which URL it loads. onCreateView
 * parses the intent's "controller_args", builds the container and WebView, sends page actions to
 * MIAActionsManager, and reports the component ready. Nothing is loaded at that point:
 * onComponentsReady later builds a URL from the first "mia.http_request" descriptor, lets several
 * intent extras replace it, and posts the load to the main thread. onDestroy releases the WebView.
 */
package com.zentetix.framework.components;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.MIAWebView;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.actions.MIAActionsManager;
import com.zentetix.framework.utils.Debug;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;

public class MIAWebViewComponent extends MIABaseFragmentComponent {

    private MIAWebView webView;
    private RelativeLayout container;

    /**
     * Set only in onComponentsReady by a chain of sources, each of which may replace the one
     * before; loadUrl gets whatever is left, which can still be null.
     */
    private String url;

    /**
     * Parsed from the intent extra "controller_args"; any failure, including missing extras,
     * leaves an empty map so the steps after it still run.
     */
    private LinkedTreeMap<String, Object> controller_args = null;
    /**
     * Component descriptors from controller_args; onComponentsReady reads only the first one named
     * "mia.http_request".
     */
    private ArrayList<LinkedTreeMap> components = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        try {
            controller_args = (LinkedTreeMap<String, Object>) JSONParser.getInstance().parse(getActivity().getIntent().getExtras().getString("controller_args"), LinkedTreeMap.class);
        } catch (Exception e) {
            e.printStackTrace();
            controller_args = new LinkedTreeMap<>();
        }

        try {
            // The cast is unchecked and a missing key gives null rather than an exception; the
            // loop in onComponentsReady sits inside a try, so URL resolution then goes on with the
            // intent extras.
            components = (ArrayList<LinkedTreeMap>) controller_args.get("components");
        } catch (Exception e) {
            e.printStackTrace();
            components = new ArrayList<>();
        }


        // The container and the WebView are built in one try; if a step throws, readiness is not
        // reported and the returned container may lack the WebView.
        try {
            this.container = new RelativeLayout(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.container.setLayoutParams(params);

            webView = new MIAWebView(getActivity());
            webView.setActivity(getActivity());
            webView.init();
            webView.setTag("webview");

            // Actions raised by the page go to MIAActionsManager with this activity and the shared
            // message dispatcher, so they are handled like actions from other components.
            webView.setOnActionListener(new MIAWebView.OnActionListener() {
                @Override
                public void onActionRecived(HashMap<String, Object> action) {
                    Debug.log("# WEBVIEW ON ACTION RECEIVED");

                    MIAActionsManager.executeAction(getActivity(), action, null, onMessageDispatcherListener);
                }
            });

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(lp);

            this.container.addView(webView);

            // Readiness is reported only once the WebView is attached, which keeps
            // onComponentsReady's later loadUrl from finding no view.
            onMIADataDispatcherListener.onComponentReady(component.getUid());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return this.container;
    }

    @Override
    public void onDataChanged(String component_id, DataModel Data, boolean debug_mode) {

    }

    @Override
    public void onParamsRequired() {

    }

    @Override
    public void applyStyle(HashMap<String, String> styles) {
        // The styles argument is ignored; the component's own styling goes to the WebView through
        // applyStyleByView.
        applyStyleByView(this.webView);
    }

    @Override
    public void onUserLogin(HashMap<String, String> user) {

    }

    @Override
    public void onUserLogout() {

    }

    @Override
    public void onDataRequired(List<NameValuePair> params, boolean debug_mode) {

    }

    @Override
    public Object onMessageRecived(String sender_component_id, String sender_component_name, Object object) {
        return null;
    }

    @Override
    public DataModel onDataRequestedByComponent(String component_requester_id) {
        return null;
    }

    @Override
    public boolean canReturnData() {
        return false;
    }

    /**
     * Resolution order: the http_request endpoint, then the intent "url" extra, then "context_url"
     * and controller_args "web_url" only while the URL is still empty, and finally
     * "context_args.webview_url", which replaces any earlier value when present.
     */
    @Override
    public void onComponentsReady() {
        try {
            for (LinkedTreeMap component : components) {
                Debug.log("# COMPONENT : " + String.valueOf(component.get("name")));

                // Descriptors without a name are skipped after being logged.
                if (!component.containsKey("name") || component.get("name") == null)
                    continue;

                if (component.get("name").toString().equalsIgnoreCase("mia.http_request")) {
                    LinkedTreeMap args = (LinkedTreeMap) component.get("args");
                    String end_point = (String) args.get("end_point");
                    // A "?" is added only when the endpoint has no query yet and does not end in
                    // "/"; for example, "api/list" becomes "api/list?".
                    if (!(end_point.contains("?") || end_point.endsWith("/")))
                        end_point = end_point + "?";

                    Debug.log("# FETCHING mia.http_request : END_POINT : " + end_point);

                    // "arr_query_params" takes priority over "query_params"; each resolved value
                    // is appended as is, with no key, separator or encoding, so ["a","b"] adds
                    // value(a)+value(b).
                    if (args.containsKey("arr_query_params")) {
                        String[] arr_query_params = JSONParser.getInstance().parse(args.get("arr_query_params").toString(), String[].class);
                        Debug.log("# FETCHING mia.http_request : PARAMS : " + arr_query_params.toString());

                        for (int i = 0; i < arr_query_params.length; i++) {
                            String value = MIASquid.get(getActivity(), arr_query_params[i]);

                            Debug.log("# FETCHING mia.http_request : SINGLE PARAM : " + value);

                            end_point = end_point + value;
                        }
                    } else if (args.containsKey("query_params")) {
                        LinkedTreeMap query_params = JSONParser.getInstance().parse(args.get("query_params").toString(), LinkedTreeMap.class);
                        Debug.log("# FETCHING mia.http_request : PARAMS : " + query_params.toString());

                        // Traced from "api/list?": entries q and r with resolved values v1 and v2
                        // give "api/list?q=v1&r=v2", since "&" is skipped only right after "?".
                        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) query_params.entrySet()) {
                            String key = entry.getKey();
                            String value = MIASquid.get(getActivity(), entry.getValue().toString());

                            Debug.log("# FETCHING mia.http_request : SINGLE PARAM : " + key + "=" + value);

                            // Only the value is URL-encoded as UTF-8; String.valueOf turns a null
                            // value into the text "null".
                            end_point = end_point + (end_point.endsWith("?") ? "" : "&") + key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
                        }
                    }

                    // Every occurrence of the literal "tofix=0&" is removed from the finished URL.
                    this.url = end_point.replace("tofix=0&", "");

                    Debug.log("# FETCHING mia.http_request : FULL_URL_TO_CALL : " + this.url);

                    // Only the first matching descriptor is used.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Whenever the intent carries a String "url", it replaces the endpoint built above.
            Object obj = Utils.getBundleValue(getActivity().getIntent(), "url");
            if (obj != null && obj instanceof String) {
                this.url = obj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (this.url == null || this.url.length() == 0) {
                Object obj = Utils.getBundleValue(getActivity().getIntent(), "context_url");
                if (obj != null && obj instanceof String) {
                    this.url = obj.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (this.url == null || this.url.length() == 0) {
                // If the extra or "web_url" is missing, the exception is caught and the URL keeps
                // its empty value.
                Object obj = Utils.getBundleValue(getActivity().getIntent(), "controller_args");

                HashMap<String, Object> map = (HashMap<String, Object>) JSONParser.getInstance().parse(obj.toString(), HashMap.class);

                this.url = map.get("web_url").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // When present, "webview_url" wins over every earlier source; a missing "context_args"
            // extra just throws and is caught.
            LinkedTreeMap<String, String> context_args = (LinkedTreeMap<String, String>) JSONParser.getInstance().parse(Utils.getBundleValue(getActivity().getIntent(), "context_args").toString(), LinkedTreeMap.class);
            String webview_url = context_args.get("webview_url");
            if (webview_url != null) {
                this.url = webview_url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Debug.log("# URL TO CALL : " + this.url);

        // WebView methods must be called on the main thread, so the load is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Setting the field to null after destroy keeps a second onDestroy from destroying the
        // same view again.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public String getTargetId() {
        return component.getTarget_uid();
    }

    @Override
    public void onRegisterEventListener(String component_id, String trigger_event, String event_listener) {

    }

    @Override
    public void onEventDispatched(String component_id, String trigger_event, String event_listener) {

    }

    @Override
    public String onTargetUidRequested() {
        return getTargetId();
    }
}
