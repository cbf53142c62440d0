package com.zentetix.framework;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;

@SuppressWarnings({"rawtypes", "unchecked"})
public class UIDataParser  {

    public interface OnUIDataListener {
        boolean onParsedData(HashMap<String, Object> model);
        void onErrorData(HashMap<String, Object> error);
    }

    private            Activity               activity;
    private            OnUIDataListener onUIDataListener;
    // Holds the result of the latest parse, and each call to parseActions replaces it. Its class,
    // HashMap, also tells the downloader and Gson what type to produce.
    private HashMap<String, Object> model = new HashMap<String, Object>();

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public UIDataParser(Activity activity, OnUIDataListener onUIDataListener) {
        this.activity = activity;
        this.onUIDataListener = onUIDataListener;
    }

    // Wraps a message as {"error": {"message", "code": 0}} so the listener's onErrorData reads it
    // the same way as a server error.
    private void notifyError(String message) {
        LinkedTreeMap<String, Object> detail = new LinkedTreeMap<String, Object>();
        detail.put("message", message);
        detail.put("code", 0);
        HashMap<String, Object> error = new HashMap<String, Object>();
        error.put("error", detail);
        onUIDataListener.onErrorData(error);
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public void parseActions(String qrCode) {

        String url = null;
        // Read before it is known whether the token will be used; it is appended only in the https
        // same-host case below.
        String token = SessionProvider.sessionManager(activity).get(UserData.KEY_TOKEN);

        if (qrCode != null && qrCode.length() > 0 && (qrCode.startsWith("http://") || qrCode.startsWith("https://"))){
        	url = qrCode;

            HashMap<String, String> map = Utils.deserializeUrl(url);

            // the session token goes only to the app's own host, over https
            if (qrCode.startsWith("https://") && Uri.parse(UrlsFactory.getZentetixBaseUrl()).getHost().equalsIgnoreCase(Uri.parse(qrCode).getHost())) {
                Debug.log("# QR-SCAN : token appended to url");
                // A non-empty map from Utils.deserializeUrl joins the token with '&'; an empty one
                // starts the query with '?'.
                if (map.size() > 0)
                    url += "&token=" + token;
                else
                    url += "?token=" + token;
            }
        }

        if (url != null && url.length() > 0) {
        	Debug.log("# QR-SCAN : PIECE 1");
        	
        	HttpBackgroundThread downloader = new HttpBackgroundThread(activity, url,
                    new HttpBackgroundThread.OnDownloadListener() {
						

						@Override
						public void onError(ResponseObject responseObject,
								Class<?> cls, String url) {

							Debug.log("# QR-SCAN : onError");
							notifyError("download failed");
							
						}

						@Override
						public void onJSONDownloadListener(
								ResponseObject responseObject, Class<?> cls,
								String url, String resp_type) {
							
							Debug.log("# QR-SCAN : onJSONDownloadListener");
                            
                            Object json= null;
							json = JSONParser.getInstance().parse(responseObject.getInputStream(), cls);
							// A null result or one that is not a map is reported as "invalid data"
							// and goes no further.
							if(!(json instanceof HashMap))
								notifyError("invalid data");
							if(json != null){
								Debug.log("# QR-SCAN : onJSONDownloadListener DATA : " + json.toString());    	
								if(json instanceof HashMap){
									model = (HashMap<String, Object>) json;
									if (model.containsKey("error"))
										onUIDataListener.onErrorData(model);
									else
										onUIDataListener.onParsedData(model);
										
								}	
							}
							
						}

						@Override
						public void onImageDownloadComplete(
								ResponseObject responseObject, int array_size,
								int actual_pos, Class<?> cls, String url,
								String resp_type) {

							Debug.log("# QR-SCAN : onImageDownloadComplete");
							
						}
					});
			// The downloader is told to expect a HashMap, the same type the inline branch
			// produces.
			downloader.setCls(model.getClass());
			downloader.setReq_mode(HttpBackgroundThread.REQUEST_GET_MODE);
			downloader.setResp_type(HttpBackgroundThread.RESPONSE_TYPE_JSON);
			downloader.setShowDialog(false);
			downloader.run();
            
        } else {
        	Debug.log("# QR-SCAN : PIECE 2");
        	if(qrCode != null && qrCode.length() > 0){
        		// Removes every single backslash (the regex "\\\\" matches one), so escaped input
        		// such as {\"class\":\"x\"} becomes {"class":"x"} before parsing.
        		qrCode=qrCode.replaceAll("\\\\", "");
        	}
        	
            Gson parser = new Gson();
            try {
                // Malformed JSON is reported through notifyError and stops here. A null or empty
                // string makes Gson return null, and that null model then goes to onParsedData.
                model = parser.fromJson(qrCode, model.getClass());
                
            } catch (JsonSyntaxException e) {

                e.printStackTrace();
                notifyError(e.getMessage());
                return;
            }
            

            if (model != null && model.containsKey("error"))
                onUIDataListener.onErrorData(model);
            else
                onUIDataListener.onParsedData(model);
        }
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
}
