/*
 * Performs a configured server request: it shows the loading view, builds a GET or POST URL from
 * the nested args and hands it to HttpBackgroundThread with a shared listener. On a response, the
 * body is parsed as JSON. A response without an "error" key dismisses the loader and passes the
 * JSON text to onActionListener. An error response dismisses the loader and forwards the error map
 * to the error view. The message dispatcher and the nested args maps must be present.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.ResponseObject;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.utils.Debug;
import com.zentetix.framework.utils.LocaleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServerCallAction extends BaseAction {


    public ServerCallAction(HashMap<String, Object> conf, Activity activity, OnActionListener l_actionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
        super(conf, activity, l_actionListener, onMessageDispatcherListener);
    }

    @Override
    public void execute() {
        // The matching dismiss is sent from onJSONDownloadListener or onError.
        HashMap<String, String> val = new HashMap<String, String>();
        val.put("loading", "loading");
        onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val);

    	LinkedTreeMap<String, Object> args = (LinkedTreeMap<String, Object>)conf.get("args");
    	String url = (String)args.get("api");
        Debug.log("# API : " + url);

        // The request method and query parameters live one level deeper, in args.args, while the
        // URL is in args.api.
        LinkedTreeMap<String, Object> args_2 = (LinkedTreeMap<String, Object>)args.get("args");
        String method = (String)args_2.get("method");
        Debug.log("# METHOD : " + method);

        LinkedTreeMap<String, Object> mq_params = (LinkedTreeMap<String, Object>)args_2.get("mq_params");
        ArrayList<NameValuePair> pairs = prepareUrl(mq_params);

        if (!url.endsWith("?")) {
            url += "?";
        }

        for (NameValuePair pair : pairs) {
            url += (url.endsWith("?") ? "" : "&");
            try {
                url += pair.getName() + "=" + URLEncoder.encode(pair.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url += pair.getName() + "=" + pair.getValue();
            }
        }

        Debug.log("# URL : " + url);

    	HttpBackgroundThread thread = new HttpBackgroundThread(activity, url, onDownloadListener);
        thread.setCls(null);
        thread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
        // Any method other than GET, in any letter case, is sent as POST.
        thread.setReq_mode(method.equalsIgnoreCase("GET") ? "GET" : "POST");
        thread.run();
    }

    /**
     * Turns params into name/value pairs in iteration order, converting each value with toString
     * and a null value to an empty string. ccode is put into the given map itself, so the conf's
     * mq_params gains or overwrites ccode; a new map is created when there is none.
     */
    private ArrayList<NameValuePair> prepareUrl(LinkedTreeMap<String, Object> params) {
        if (params == null) {
            params = new LinkedTreeMap<String, Object>();
        }
        params.put("ccode", LocaleUtils.getInstance().getLocale(activity).getLanguage());
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> par = iterator.next();
            String par_key = par.getKey();
            String par_value = "";
            if (par.getValue() != null) {
                par_value = par.getValue().toString();
            }
            // A MIASquid reference is looked up from the activity first. When that lookup returns
            // the reference unchanged (ignoring case), it is looked up as a context value. When
            // that result is null, still a reference, the text "null" or empty, the context lookup
            // is repeated with the original value.
            if (MIASquid.isSquid(par_value)) {
                par_value = MIASquid.get(activity, par_value);
                if (par_value.equalsIgnoreCase(par.getValue() != null ? par.getValue().toString() : "")) {
                    par_value = MIASquid.getContext(activity, par_value);
                    if (par_value == null || MIASquid.isSquid(par_value) || par_value.equalsIgnoreCase("null") || par_value.length() == 0) {
                        par_value = MIASquid.getContext(activity, par.getValue() != null ? par.getValue().toString() : "");
                    }
                }
            }
            pairs.add(new BasicNameValuePair(par_key, par_value));
        }
        return pairs;
    }

    private HttpBackgroundThread.OnDownloadListener onDownloadListener = new HttpBackgroundThread.OnDownloadListener() {
        @Override
        public void onJSONDownloadListener(ResponseObject instance, Class<?> cls, String tag, String customTag) {
            HashMap<String, Object> val = null;
            try {
                Object json = JSONParser.getInstance().parse(instance.getInputStream(), cls);
                val = (HashMap<String, Object>) JSONParser.getInstance().parse(json.toString(), HashMap.class);
                // Throwing here sends both a missing map and an error response into the catch
                // block, which shares the dismiss step.
                if (val == null || val.containsKey("error")) {
                    throw new Exception();
                }
                Debug.log("# SUCCESS! CALLING RESPONSE.");
                HashMap<String, String> val_load = new HashMap<String, String>();
                val_load.put("dismiss", "dismiss");
                onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val_load);
                if (onActionListener != null) {
                    onActionListener.onActionComplete(json.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Debug.log("# GOT AN ERROR.");
                HashMap<String, String> val_load = new HashMap<String, String>();
                val_load.put("dismiss", "dismiss");
                onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val_load);
                try {
                    // When val is null, this lookup fails and the second catch swallows it, so no
                    // error_view message is sent. onActionListener is not called on either failure
                    // path.
                    LinkedTreeMap<String, Object> errorMap = (LinkedTreeMap<String, Object>)val.get("error");
                    HashMap<String, Object> message = Utils.parseLinkedTreeMapToHashMap(errorMap);
                    onMessageDispatcherListener.dispatchMessageByComponentName("error_view", message);
                } catch (Exception f) {
                    f.printStackTrace();
                }
            }
        }
        @Override
        public void onImageDownloadComplete(ResponseObject instance2, int array_size, int actual_pos, Class<?> cls, String tag, String customTag) {

            Debug.log("# SERVER_CALL_ACTION onImageDownloadComplete");

        }
        // Only the loader is dismissed; neither the action listener nor the error view hears about
        // the failure.
        @Override
        public void onError(ResponseObject instance, Class<?> cls, String tag) {

            Debug.log("# SERVER_CALL_ACTION onError");
            HashMap<String, String> val_load = new HashMap<String, String>();
            val_load.put("dismiss", "dismiss");
            onMessageDispatcherListener.dispatchMessageByComponentName("loading_view", val_load);

        }
    };

}
