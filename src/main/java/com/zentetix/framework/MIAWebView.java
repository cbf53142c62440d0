/*
 * A web view that loads pages behind a progress dialog and turns links starting with "js-call"
 * into action messages for native code. After construction, init must run to install the clients,
 * settings and dialog. setActivity lets the dialog show only while that activity is alive, and
 * setOnActionListener receives the parsed messages. CustomWebViewClient drives the flow: page
 * start shows the dialog and page finish dismisses it. A URL override either parses a js-call into
 * a map for the listener or loads the URL in the same view.
 */
package com.zentetix.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.utils.Debug;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MIAWebView extends AdvancedWebView {

	private OnActionListener onActionListener;
	/**
	 * Created in init and used by onPageStarted and onPageFinished, so init must run before any
	 * page loads.
	 */
	private ProgressDialog dialog;
	/**
	 * Stays null until setActivity is called, and while it is null the dialog is never shown.
	 */
	private Activity activity;
	
	public interface OnActionListener
	{
		public void onActionRecived(HashMap<String, Object> payload);
	}
	
	public MIAWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MIAWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MIAWebView(Context context) {
		super(context);
	}

	@SuppressLint("SetJavaScriptEnabled") 
	public void init(){
		
		// An initial scale of 1 percent, together with wide viewport and overview mode below,
		// starts pages zoomed out to fit the width.
		setInitialScale(1);
		
		// This client only logs load progress; the dialog is driven by the page start and finish
		// callbacks instead.
		WebChromeClient wvcc = new WebChromeClient(){
		
			@Override
		    public void  onProgressChanged(WebView view, int newProgress)
		    {
				super.onProgressChanged(view, newProgress);
				
				Debug.log("# PROGRESS : " + newProgress);
		    }
		
		};
		
		this.setWebChromeClient(wvcc);
	    
	    this.setWebViewClient(new CustomWebViewClient());
	    
		this.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		this.setScrollbarFadingEnabled(false);
	    this.getSettings().setPluginState(WebSettings.PluginState.ON);
	    this.getSettings().setBuiltInZoomControls(true);
	    this.getSettings().setUseWideViewPort(true);
		
	    this.getSettings().setSupportMultipleWindows(true);
	    this.getSettings().setJavaScriptEnabled(true);
	    // A cached copy is used when present, even if stale, and the network only when nothing is
	    // cached.
	    this.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	    this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    this.getSettings().setDomStorageEnabled(true);
	    this.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	    this.getSettings().setLoadsImagesAutomatically(true);
	    this.getSettings().setLightTouchEnabled(true);
	    this.getSettings().setDomStorageEnabled(true);
	    this.getSettings().setLoadWithOverviewMode(true);
	    
	    dialog = new ProgressDialog(getContext());  
	    dialog.setMessage(getResources().getString(R.string.loading));  
		
	}
	
	public OnActionListener getOnActionListener() {
		return onActionListener;
	}

	public void setOnActionListener(OnActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}
	
	public class CustomWebViewClient extends WebViewClient
    {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
			
			Debug.log("# WEBVIEW LOAD START : " + url);
			
			try {
				
				// The dialog is not shown for a finishing activity, and any exception from show is
				// printed and swallowed so the page load goes on.
				if(activity != null && !activity.isFinishing())
					dialog.show(); 
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Returns true when this method handled the URL (a js-call, or a load in this view) and
		 * false when parsing threw, which leaves the WebView to load the URL itself.
		 */
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Debug.log("# WEBVIEW OVERRIDE URL LOADING");
			
			boolean res = false;
			
			try {
				
				if(url.startsWith("js-call"))
				{
					// Drops the first 8 characters, which are the 7-character "js-call" prefix
					// plus one separator character, then keeps the span from the first '{' to the
					// last '}' inclusive. For example, js-call:{"class":"Nav","args":{}} yields
					// {"class":"Nav","args":{}}; input with no braces throws and falls into the
					// catch.
					url = url.substring(8);
					Debug.log("# URL BECOMES (1) : " + url);
					
					url = url.substring(url.indexOf("{"), url.lastIndexOf("}") + 1);
					JSONObject urlObject;
					urlObject = new JSONObject(url);
					
					Debug.log("# URL BECOMES (2) : " + url);
						
					String clazz = null;
					JSONObject args = null;
					String controller_class = null;
					String controller_instance_id = null;
					JSONObject controller_args = null;
					JSONObject controller_context = null;
					
					// Every key is optional: absent fields stay null and are logged as null.
					if(urlObject.has("class"))
						clazz = urlObject.getString("class");
						
					if(urlObject.has("args"))
					{
						args = urlObject.getJSONObject("args");
					
						if(args.has("controller_class"))
							controller_class = args.getString("controller_class");
						
						if(args.has("controller_instance_id"))
							controller_instance_id = args.getString("controller_instance_id");

						if(args.has("controller_args"))
							controller_args = args.getJSONObject("controller_args");
						
						if(args.has("controller_context"))
							controller_context = args.getJSONObject("controller_context");
					}
					
					Debug.log("# class : " + clazz);
					Debug.log("# args : " + args);
					Debug.log("# controller_class : " + controller_class);
					Debug.log("# controller_instance_id : " + controller_instance_id);
					Debug.log("# controller_args : " + controller_args);
					Debug.log("# controller_context : " + controller_context);
					
					// The message always has "class" (possibly null) and "args". Args always
					// carries controller_args and controller_context maps, empty when missing,
					// while controller_class and controller_instance_id are added only when
					// present.
					HashMap<String, Object> msg = new HashMap<String, Object>();
					LinkedTreeMap<String, Object> argsMap = new LinkedTreeMap<String, Object>();
					LinkedTreeMap<String, Object> controller_argsMap = new LinkedTreeMap<String, Object>();
					LinkedTreeMap<String, Object> controller_contextMap = new LinkedTreeMap<String, Object>();
					
					if(controller_args != null)
					{
						// Only top-level keys are copied; nested values go into the map as the
						// JSON objects or arrays that org.json returns.
						Iterator<String> keys = controller_args.keys();
						while(keys.hasNext())
						{
							String key = keys.next();
							Object value = controller_args.get(key);
							controller_argsMap.put(key, value);
						}
					}
					
					if(controller_context != null)
					{
						Iterator<String> keys = controller_context.keys();
						while(keys.hasNext())
						{
							String key = keys.next();
							Object value = controller_context.get(key);
							controller_contextMap.put(key, value);
						}
					}
					
					if(controller_class != null)
						argsMap.put("controller_class", controller_class);
					if(controller_instance_id != null)
						argsMap.put("controller_instance_id", controller_instance_id);
					
					argsMap.put("controller_args", controller_argsMap);
					argsMap.put("controller_context", controller_contextMap);
					
					msg.put("class", clazz);
					msg.put("args", argsMap);
					
					// The js-call is consumed even with no listener set, so that URL is never
					// loaded.
					if(onActionListener != null)
						onActionListener.onActionRecived(msg);
					
					res = true;
				}	
				else
				{
					// Any other URL is loaded in this same view and reported as handled.
					view.loadUrl(url);
					res = true;
				}
			
			} catch (Exception e) {
				
				e.printStackTrace();
				res = false;
			}
			
			return res;
	    }
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			
			Debug.log("# WEBVIEW LOAD FINISH : " + url);
			
			// Dismisses the dialog whether or not onPageStarted showed it.
			dialog.dismiss();
		}
		
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) 
		{
			// This and the HTTP error callback only log after the default handling; neither
			// notifies the listener.
			super.onReceivedError(view, request, error);
			Debug.log("# WEBVIEW RECEIVED ERROR !!! ");
		}
		
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) 
		{
			super.onReceivedHttpError(view, request, errorResponse);
			Debug.log("# WEBVIEW RECEIVED HTTP ERROR !!! ");
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
	    {
			// The default handling of an SSL error cancels the load; here it is also logged.
			super.onReceivedSslError(view, handler, error);
			Debug.log("# WEBVIEW RECEIVED SSL ERROR !!! ");
	    }
		
    }

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
