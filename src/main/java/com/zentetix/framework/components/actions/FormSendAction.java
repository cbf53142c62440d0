/*
 * Builds a query string from the mq_params entries of the action's args, resolving MIASquid
 * references first. It then sends the configured body using the PUT string mode of
 * HttpBackgroundThread. The response listener is created inline for each call and reports only
 * through onActionListener; no loading or error messages are dispatched. conf must hold an args
 * map with an api string, or the casts and lookups fail.
 */
package com.zentetix.framework.components.actions;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.ResponseObject;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.MIASquid;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.utils.LocaleUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends body_params to the "api" URL with the query built from mq_params, then passes the raw
 * response text to onActionListener, or null when the call fails.
 */
public class FormSendAction extends BaseAction {


    public FormSendAction(HashMap<String,Object> conf, Activity activity,
                          OnActionListener onActionListener, OnMessageDispatcherListener onMessageDispatcherListener) {
        super(conf, activity, onActionListener, onMessageDispatcherListener);
    }

    @Override
    public void execute() {
        LinkedTreeMap<String, Object> args = (LinkedTreeMap<String, Object>)conf.get("args");
        LinkedTreeMap<String, Object> mq_params = (LinkedTreeMap<String, Object>)args.get("mq_params");
        // The body is read from the top level of conf, not from args.
        String body = (String)conf.get("body_params");
        String api = (String)args.get("api");
        // The '?' is appended even when there are no query parameters; in that case no ccode is
        // added either.
        api += "?";
        if (mq_params != null && mq_params.size() > 0) {
            int count = 0;
            Iterator<Map.Entry<String, Object>> iterator = mq_params.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<String, Object> next = iterator.next();
                String key = next.getKey();
                Object value = next.getValue();
                String par = "";
                if (value instanceof String) {
                    par = (String)value;
                }
                // A MIASquid reference is resolved from the activity first. If that yields
                // nothing, it is resolved again from the activity's bundle values, using the
                // original text.
                if (MIASquid.isSquid(par)) {
                    par = MIASquid.get(activity, par);
                    if (par == null || par.length() == 0) {
                        par = (String)next.getValue();
                        par = MIASquid.getContext(Utils.getBundleValues(activity), par);
                    }
                }
                // A key whose value resolves to null or empty is left out, but the separator below
                // is still counted. Example: {a:"1", b:"x y"} with language it gives
                // api?a=1&b=x%20y&ccode=it, since Uri.encode turns a space into %20.
                if (par != null && par.length() > 0) {
                    api += key + "=" + Uri.encode(par);
                }
                count++;
                if (count < mq_params.size()) {
                    api += "&";
                }
            }
            api += "&ccode=" + LocaleUtils.getInstance().getLocale(activity).getLanguage();
        }
        // The JSON callback forwards the response text and an error forwards null; image
        // callbacks do nothing.
        HttpBackgroundThread serverCall = new HttpBackgroundThread(activity, api, new HttpBackgroundThread.OnDownloadListener() {
            @Override
            public void onJSONDownloadListener(ResponseObject instance,
                                               Class<?> cls, String tag, String customTag) {
                // The stream is turned into text here and forwarded as is, without parsing.
                if (instance instanceof ResponseObject && onActionListener != null) {
                    String resp = Utils.inputStreamToString((instance).getInputStream());
                    onActionListener.onActionComplete(resp);
                }

            }
            @Override
            public void onError(ResponseObject instance, Class<?> cls,
                                String tag) {
                if (onActionListener != null) {
                    onActionListener.onActionComplete(null);
                }
            }
            @Override
            public void onImageDownloadComplete(ResponseObject instance2,
                                                int array_size, int actual_pos, Class<?> cls, String tag,
                                                String customTag) {

            }
        });
        serverCall.setEntity(body);
        // The request is set up with the string body, the PUT string mode and a stream response
        // before run() is invoked.
        serverCall.setReq_mode(HttpBackgroundThread.REQUEST_PUT_STRING_MODE);
        serverCall.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_INPUTSTREAM);
        serverCall.run();
    }

}
