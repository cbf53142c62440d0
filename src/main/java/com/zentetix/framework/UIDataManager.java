/*
 * Turns action descriptions, given as maps or JSON text, into on-screen results: starting an
 * activity, showing an achievement dialog after a points request to the server, posting a local
 * notification or opening an external URL. dispatchAction routes by the action's "class" value.
 * Scan data passed to showController(String) goes through UIDataParser, which calls back into
 * onParsedData or onErrorData on this object. onParsedData reads "args" for either a controller
 * class or an instance id plus two maps of extras, builds an Intent and starts it from the held
 * activity, falling back to the visible activity tracked by UIService. Errors reach the optional
 * OnUIDataManagerListener as a code and a message.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.components.MIAClassFactory;
import com.zentetix.framework.utils.Debug;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class UIDataManager implements UIDataParser.OnUIDataListener {
    
    public interface OnUIDataManagerListener {
        /**
         * Receives errors from onErrorData; the code is 0 when the error map lacks a usable code.
         */
        void onError(int code, String message);
    }

    private Activity           activity;
    // Shared parser for dispatchAction(String); downloadAction creates its own.
    private Gson               gsonParser = null;
    private OnUIDataManagerListener onUIDataManagerListener;

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public UIDataManager(Activity activity) {
        this.activity = activity;
        gsonParser = new Gson();
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public boolean dispatchAction(HashMap<String, Object> action) {
        // Compares the "class" value case-insensitively against three names. The checks are
        // independent, so only the matching handler sets the result and an unknown class returns
        // false. A map without a "class" entry throws NullPointerException here.
        boolean actionDispatched = false;
        
        String class_s = (String) action.get("class");
      
    	if (class_s.compareToIgnoreCase("showcontroller") == 0)
            actionDispatched = showController(action);
        
        if(class_s.compareToIgnoreCase("localnotification") == 0)
        	actionDispatched = LocalNotificationManager.showNotification(action);
        if(class_s.compareToIgnoreCase("externalurl") == 0)
        	actionDispatched = UIService.launchExternalUrlFromService(action);

        return actionDispatched;
    }

    public boolean dispatchAction(String data) {
        boolean actionDispatched = false;

        // Gson maps the JSON object to a HashMap whose nested objects arrive as LinkedTreeMap and
        // whose numbers arrive as Double; the casts in onParsedData and onErrorData rely on this.
        // The routing below repeats the map overload.
        HashMap<String, Object> action = gsonParser.fromJson(data, HashMap.class);
      
      
        String class_s = (String) action.get("class");
        if (class_s.compareToIgnoreCase("showcontroller") == 0)
        	actionDispatched =  showController(action);
        
        if(class_s.compareToIgnoreCase("localnotification") == 0)
        	actionDispatched = LocalNotificationManager.showNotification(action);
        
        if(class_s.compareToIgnoreCase("externalurl") == 0)
        	actionDispatched = UIService.launchExternalUrlFromService(action);

        return actionDispatched;
    }

    // Null or empty scan data only prints a stack trace and returns, and nothing reaches the
    // listener. Otherwise the parser downloads or decodes the data and calls onParsedData or
    // onErrorData on this object.
    public void showController(String data) {
    	
    	if(data == null || data.length() == 0)
    	{
    		try {
				throw new Exception("qrCode data is empty or null");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
    	}
    	
        UIDataParser parser = new UIDataParser(activity, this);
        parser.parseActions(data);
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public boolean showController(HashMap<String, Object> action) {
        boolean shown = false;
        // A null or empty map returns false without calling onParsedData.
        if (action != null && action.size() > 0)
        {
            shown = onParsedData(action);
        }
        
        return shown;
    }

    @Override
    public boolean onParsedData(HashMap<String, Object> model) {
    	Debug.log("# QR-SCAN : ON PARSED DATA!");
        
        // Starts true and only the failure paths clear it, so the result reports that the chosen
        // path ran to the end, not that a screen appeared.
        boolean ret = true;

        // Lets an instance built with a null activity still start intents, using whatever activity
        // UIService registered last.
        if (activity == null)
            activity = UIService.getVisibleActivity();

        String _class = null;
        String _instance = null;
        LinkedTreeMap _args = null;
        LinkedTreeMap controller_args = null;
        LinkedTreeMap controller_context = null;

        try {
            // controller_class wins over controller_instance_id when both are present. A missing
            // "args" map, or a value that is not a map, throws here and returns false.
            _args =  (LinkedTreeMap) model.get("args");
            if (_args.containsKey("controller_class"))
                _class = (String) _args.get("controller_class");
            else
            if (_args.containsKey("controller_instance_id"))
                _instance = (String) _args.get("controller_instance_id");

            controller_args = (LinkedTreeMap) _args.get("controller_args");
            controller_context = (LinkedTreeMap) _args.get("controller_context");
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (_class == null && _instance == null)
        {
            Debug.log("# CLASS OR INSTANCE NOT FOUND");
            ret = false;
        }
        else {
            // Matches the AchievementDialog class name in any letter case. This branch needs a
            // login token and contacts the server instead of starting an activity.
            if (_class != null && _class.toLowerCase().compareToIgnoreCase(AchievementDialog.class.getSimpleName()) == 0) {

                if (activity == null)
                    ret = false;
                else{

                	if(!SessionProvider.haveLoginToken(activity)){
                      
                        ret = false;
                    }
                    else {
                        String token = SessionProvider.getSessionToken(activity);
                        String message = "";
                        String value = "";
                        String action_tmpl = "";

                        try {
                            // Reads controller_args.action.args.message and .value plus
                            // controller_args.action.name; any missing level throws and returns
                            // false.
                            LinkedTreeMap action = (LinkedTreeMap) controller_args.get("action");
                            LinkedTreeMap action_args = (LinkedTreeMap) action.get("args");
                            message = (String) action_args.get("message");
                            
                            // Form-encodes the message for the URL query, so "well done" becomes
                            // "well+done".
                            message = URLEncoder.encode(message, "UTF-8");
                            
                            value = Utils.parseObjectToString(action_args.get("value"));

                            LinkedTreeMap action_ = (LinkedTreeMap) controller_args.get("action");
                            action_tmpl = (String) action_.get("name");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        
                        String url = UrlsFactory.getRegisterPoints(token, MainApplication.getResourceDescriptor().getUser_id(), message, action_tmpl, value);
               
                        // Blocking request on the calling thread; a null or empty reply, or one
                        // carrying an "error" entry, gives false.
                        HashMap<String, Object> action_data = downloadAction(url);

                        if (action_data == null || action_data.size() == 0)
                            ret = false;
                        else if (action_data.get("error") != null)
                            ret = false;
                        else {
                            String message_ = (String) action_data.get("message");
                            // Gson delivers JSON numbers as Double, so a reply value of 10 becomes
                            // the string "10.0".
                            String value_ = String.valueOf((Double) action_data.get("value"));

                            String animation_tmpl_ = (String) controller_args.get("animation_tmpl");
                            String ui_tmpl_ = (String) controller_args.get("ui_tmpl");

                            // The dialog is posted to the UI thread, so true here only means that
                            // a visible activity existed.
                            ret = UIService.showActionDialog(message_, value_, animation_tmpl_, ui_tmpl_);
                        }
                    }
                }
            }
            else {
            	Debug.log("# _args : " + _args);
                Debug.log("# _class : " + _class);
                Debug.log("# _instance : " + _instance);
                Debug.log("# controller_args : " + controller_args);
                Debug.log("# controller_context : " + controller_context);

                    Intent inte = null;
                    
                    if(_class != null){
                    	Debug.log("# GETTING INTENT BY CLASS");
						
						// The class name is first resolved to an activity path and loaded by
						// reflection; if that fails, the class factory is asked for the same name.
						// If both fail, inte stays null.
						String activityPath = ClassUtils.getActivityPath(_class);
	                    try{
	                    	
	                         inte = new Intent(activity, Class.forName(activityPath));
	                   }catch(Exception ex){
	                	   ex.printStackTrace();
	                           try{
	                        	   
	                        	   inte = new Intent(activity, MIAClassFactory.getInstance().getActivityClass(_class));
	                        	   
	                           }
	                           catch(Exception exx){
	                        	   exx.printStackTrace(); 
	                           }
	                   	}
	                    
                    }else
                    	if(_instance != null){
                    		Debug.log("# GETTING INTENT BY INSTANCE");
                    		 try{
                       	
                           inte = NavigationFactory.getInstance().getIntentByInstance(activity, _instance);
                    		 }catch(Exception ex){
                                 ex.printStackTrace();
                                
                    	    }
                    }
                    		

                   
                    try {
                        // controller_args are copied into the extras before controller_context, so
                        // a key present in both is copied twice, with the context value last.
                        if (controller_args != null && controller_args.size() > 0) {

                            for (Iterator<Map.Entry<String, Object>> iterator = controller_args.entrySet().iterator(); iterator.hasNext();) {

                                Map.Entry<String, Object> item = iterator.next();

                                String key = item.getKey();

                                Utils.copyBundleValue(key, item.getValue(), inte);
                            }
                        }

                        if (controller_context != null && controller_context.size() > 0) {

                            for (Iterator<Map.Entry<String, Object>> iterator = controller_context.entrySet().iterator(); iterator.hasNext(); ) {

                                Map.Entry<String, Object> item = iterator.next();

                                String key = item.getKey();

                                Utils.copyBundleValue(key, item.getValue(), inte);
                            }
                        }

                        // setFlags replaces any flags the intent already carries. When no intent
                        // was built, the null intent fails within this block and the caught
                        // exception makes the result false.
                        inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Every activity started this way receives isChild = true.
                        Utils.copyBundleValue("isChild", true, inte);
                        activity.startActivity(inte);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        ret = false;
                    }
            }
        }

        return ret;
    }

    public void setOnUIDataManagerListener(OnUIDataManagerListener onUIDataManagerListener) {
        this.onUIDataManagerListener = onUIDataManagerListener;
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    @Override
    public void onErrorData(HashMap error) {
    	// Expects {"error": {"message": ..., "code": ...}}, the shape UIDataParser.notifyError
    	// builds. The code is read as a Number so Gson's Double 404.0 becomes 404. If the
    	// structure differs, the exception is printed and an empty message with code 0 is still
    	// reported.
    	Debug.log("# QR-SCAN : ON ERROR DATA!");
        
        String message = "";
        int code = 0;
        try {
            LinkedTreeMap _error = (LinkedTreeMap) error.get("error");
            message = (String) _error.get("message");
            code = ((Number) _error.get("code")).intValue();
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (onUIDataManagerListener != null)
            onUIDataManagerListener.onError(code, message);
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =

    public HashMap<String, Object> downloadAction(String url) {
        // Performs a blocking GET and parses the body as a JSON object. Returns null when no
        // stream is available or when the JSON cannot be parsed. The reader, stream and connection
        // are closed in that order before returning.
        HashMap<String, Object> action = null;

        HTTPConnection conn = new HTTPConnection();

        InputStream is = conn.doGet(url).getInputStream();
        if (is == null) {
            conn.closeGetConnection();
            return null;
        }
        else {
            Gson parser = new Gson();
            InputStreamReader isr = new InputStreamReader(is);

            try {
                action = parser.fromJson(isr, HashMap.class);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            } catch (JsonIOException e1) {
                e1.printStackTrace();
            }

            try {
                isr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            conn.closeGetConnection();

            return action;
        }
    }

    //= == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == == =
}
