/*
 * Sends loyalty tracking requests to a fixed backend URL. loyaltyCall fills in the user id,
 * session token and language code, then passes the map to dailyAccessCall or shareContentCall
 * depending on the call type. Both turn the map into POST pairs, append task=trackshare plus a
 * channel value, and build an HttpBackgroundThread through prepareHttpBackgroundThread. They then
 * log each parameter with the token masked and run the thread. Responses go through parseResponse
 * and are only logged, and the error and image callbacks do nothing. No state is kept between
 * calls, so each call builds its own thread and listener.
 */
package com.zentetix.framework.utils;

import android.app.Activity;

import com.zentetix.framework.HttpBackgroundThread;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.MainApplication;
import com.zentetix.framework.ResponseObject;
import com.zentetix.framework.SessionProvider;
import com.zentetix.framework.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoyaltyManager {

    private final static String BASE_URL = "https://api.loyalty-backend.example/v2/loyalty/loyaltymanager.php";

    /**
     * A null map is replaced with a new one; otherwise the caller's map is changed in place. The
     * three standard keys overwrite any keys of the same name that the caller passed.
     */
    public static void loyaltyCall(final Activity activity, HashMap<String, String> paramsMap, final CallType callType) {
        // Setting post params of the call
        if (paramsMap == null) paramsMap = new HashMap<String, String>();
        // Each value is put in its own try block, so a failure reading one source only drops that
        // key and the other two are still sent.
        try {paramsMap.put("userid", MainApplication.getResourceDescriptor().getUser_id());} catch (Exception e) {e.printStackTrace();}
        try {paramsMap.put("token", SessionProvider.getSessionToken(activity));} catch (Exception e) {e.printStackTrace();}
        try {paramsMap.put("ccode", LocaleUtils.getInstance().getLocale(activity).getLanguage());} catch (Exception e) {e.printStackTrace();}

        // Perform calls to server (different instances of same class as params change)
        if (callType == CallType.DAILY_ACCESS) {
            dailyAccessCall(activity, paramsMap);
        } else {
            shareContentCall(activity, paramsMap, callType);
        }
    }

    /**
     * Holds the request setup shared by both paths: POST to BASE_URL with the given pairs, a JSON
     * response expected, no progress dialog and tag "POST". The caller still has to run the
     * returned thread.
     */
    private static HttpBackgroundThread prepareHttpBackgroundThread(Activity activity,
                                                                    ArrayList<NameValuePair> nameValuePairs,
                                                                    HttpBackgroundThread.OnDownloadListener onDownloadListener) {
        HttpBackgroundThread httpBackgroundThread = new HttpBackgroundThread(activity, BASE_URL, onDownloadListener);
        httpBackgroundThread.setTag("POST");
        httpBackgroundThread.setReq_mode(HttpBackgroundThread.REQUEST_POST_MODE);
        httpBackgroundThread.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
        httpBackgroundThread.setShowDialog(false);
        httpBackgroundThread.setPostParams(nameValuePairs);

        return httpBackgroundThread;
    }

    private static void dailyAccessCall(final Activity activity, final HashMap<String, String> paramsMap) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // HashMap iteration order is not defined, so the caller's parameters are sent in no fixed
        // order; only task and channel are known to come last.
        Iterator it = paramsMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> pairBuffer = (Map.Entry<String, String>) it.next();

            NameValuePair paramBuffer = new BasicNameValuePair(pairBuffer.getKey(), pairBuffer.getValue());
            pairs.add(paramBuffer);
        }

        // These are appended after the map entries, so a caller map that already holds task or
        // channel produces two pairs with that name.
        pairs.add(new BasicNameValuePair("task", "trackshare"));
        pairs.add(new BasicNameValuePair("channel", "daily_access"));

        HttpBackgroundThread.OnDownloadListener onDownloadListener = new HttpBackgroundThread.OnDownloadListener() {
            @Override
            public void onJSONDownloadListener(ResponseObject responseObject, Class<?> data_class, String tag, String req_mode) {
                // The response is only logged; a parse failure logs null.
                String jsonResponse = parseResponse(responseObject, data_class);
                Debug.log("@ LOYALTY DAILY ACCESS CALL RESPONSE : "+jsonResponse);
            }

            @Override
            public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> data_class, String tag, String req_mode) {

            }

            @Override
            public void onError(ResponseObject responseObject, Class<?> error_class, String tag) {

            }
        };

        HttpBackgroundThread httpBackgroundThread = prepareHttpBackgroundThread(activity, pairs, onDownloadListener);

        // The session token is masked in the log
        for (NameValuePair nvp : pairs) {
            Debug.log("@ LOYALTY CALL PARAM : "+nvp.getName() + "=" + ("token".equals(nvp.getName()) ? "***" : nvp.getValue()));
        }

        httpBackgroundThread.run();
    }

    private static void shareContentCall(final Activity activity, final HashMap<String, String> paramsMap, final CallType callType) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        Iterator it = paramsMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, String> pairBuffer = (Map.Entry<String, String>) it.next();

            NameValuePair paramBuffer = new BasicNameValuePair(pairBuffer.getKey(), pairBuffer.getValue());
            pairs.add(paramBuffer);
        }

        pairs.add(new BasicNameValuePair("task", "trackshare"));

        // Maps each share type to its channel string. DAILY_ACCESS and the default case add no
        // channel, so such a request would carry only task=trackshare.
        switch (callType) {
            case SHARE_EMAIL:
                pairs.add(new BasicNameValuePair("channel", "email"));
                break;

            case SHARE_FACEBOOK:
                pairs.add(new BasicNameValuePair("channel", "facebook"));
                break;

            case SHARE_TWITTER:
                pairs.add(new BasicNameValuePair("channel", "twitter"));
                break;

            case SHARE_WHATSAPP:
                pairs.add(new BasicNameValuePair("channel", "whatsapp"));
                break;
            default:
            case DAILY_ACCESS:
                break;
        }

        HttpBackgroundThread.OnDownloadListener onDownloadListener = new HttpBackgroundThread.OnDownloadListener() {
            @Override
            public void onJSONDownloadListener(ResponseObject responseObject, Class<?> data_class, String tag, String req_mode) {
                String jsonResponse = parseResponse(responseObject, data_class);
                Debug.log("@ LOYALTY SHARE CONTENT CALL RESPONSE : "+jsonResponse);

                switch (callType) {
                    case SHARE_EMAIL:

                        break;

                    case SHARE_FACEBOOK:

                        break;

                    case SHARE_TWITTER:

                        break;

                    case SHARE_WHATSAPP:

                        break;
                    default:
                    case DAILY_ACCESS:
                        break;
                }
            }

            @Override
            public void onImageDownloadComplete(ResponseObject responseObject, int array_size, int actual_pos, Class<?> data_class, String tag, String req_mode) {

            }

            @Override
            public void onError(ResponseObject responseObject, Class<?> error_class, String tag) {

            }
        };

        HttpBackgroundThread httpBackgroundThread = prepareHttpBackgroundThread(activity, pairs, onDownloadListener);

        // The session token is masked in the log
        for (NameValuePair nvp : pairs) {
            Debug.log("@ LOYALTY CALL PARAM : "+nvp.getName() + "=" + ("token".equals(nvp.getName()) ? "***" : nvp.getValue()));
        }

        httpBackgroundThread.run();
    }

    /**
     * Reads the whole response stream into a byte array, wraps it in a new stream and parses it as
     * data_class, returning the parsed object's toString(). Any exception along the way is printed
     * and null is returned, so callers must accept null.
     */
    private static String parseResponse(ResponseObject responseObject, Class<?> data_class) {
        String jsonResponse = null;

        try {
            byte[] byte_array = Utils.wrapToByteArray(responseObject.getInputStream());
            InputStream inputStream = new ByteArrayInputStream(byte_array);

            jsonResponse = JSONParser.getInstance().parse(inputStream, data_class).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonResponse;
    }

    /**
     * Selects the request path and, for shares, the channel value sent to the server.
     */
    public enum CallType {
        DAILY_ACCESS, SHARE_FACEBOOK, SHARE_TWITTER, SHARE_EMAIL, SHARE_WHATSAPP
    }

}
