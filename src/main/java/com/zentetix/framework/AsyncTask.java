package com.zentetix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the framework's REST tasks: a task takes the request URL (usually from setupRequest),
 * fetches it in doInBackground with queryRESTurl or queryRESTurlPost, and may show a progress
 * dialog while it runs. The type parameters are not used: the task always takes String URLs and
 * returns Void, so subclasses may extend the raw type.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<String, Void, Void>
		implements IAsyncTask {

	private Context context;
	private boolean showDialog;
	private String message;
	private ProgressDialog progressDialog;

	public AsyncTask(Context context, boolean showDialog) {
		this.context = context;
		this.showDialog = showDialog;
	}

	public AsyncTask(Context context, boolean showDialog, int messageResId) {
		this(context, showDialog);
		if (context != null) {
			this.message = context.getString(messageResId);
		}
	}

	/**
	 * The progress dialog is shown with the given message, or not at all when it is null.
	 */
	public AsyncTask(Context context, String message) {
		this(context, message != null);
		this.message = message;
	}

	/**
	 * Starts the task on the thread pool with the URL as its only parameter.
	 */
	public void run(String url) {
		executeOnExecutor(THREAD_POOL_EXECUTOR, url);
	}

	@Override
	protected abstract Void doInBackground(String... urls);

	@Override
	protected void onPreExecute() {
		if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(message != null ? message : context.getString(R.string.loading));
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/**
	 * The content endpoint for a bare name, with the app id (the "userid" setting) as first
	 * parameter: "getnews" gives BASEURL + "getnews.php?userid=<id>". A name that already carries
	 * its script and "?" (such as "bookingprovider.php?") gets only the app id appended.
	 */
	public String getBaseUrl(String name) {
		String script = name.endsWith("?") ? name : name + ".php?";
		return BASEURL + script + APP_UNIQUEID + "=" + IPConstants.getKeySafely(APP_UNIQUEID);
	}

	/**
	 * GET of the URL. Returns the body, or "" when the request fails; then the error view is
	 * shown and the progress dialog dismissed, through the activity's handleExceptions.
	 */
	@Override
	public String queryRESTurl(Activity act, String request_url, View view_to_hide, ProgressDialog pd) {
		HTTPConnection connection = new HTTPConnection();
		try {
			return readBody(act, connection.doGet(request_url), view_to_hide, pd);
		} finally {
			connection.closeGetConnection();
		}
	}

	/**
	 * POST of the map, form-urlencoded. Result and failure as queryRESTurl.
	 */
	public String queryRESTurlPost(Activity act, String request_url, HashMap<String, String> params,
			View view_to_hide, ProgressDialog pd) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		HTTPConnection connection = new HTTPConnection();
		try {
			return readBody(act, connection.doPost(request_url, pairs), view_to_hide, pd);
		} finally {
			connection.closePostConnection();
		}
	}

	/**
	 * Parses a detail response with the activity's parser (IAppView.parseDetailJSON), which keeps
	 * the gallery images and forms on the activity and every other key, product arrays included,
	 * as text in the single row. Null when the task's context is not such an activity or
	 * the response does not parse.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSONWithMultiProducts(String json) {
		if (context instanceof IAppView) {
			return ((IAppView) context).parseDetailJSON(json);
		}
		return null;
	}

	private String readBody(Activity act, ResponseObject response, View view_to_hide, ProgressDialog pd) {
		InputStream in = response.getInputStream();
		if (in != null) {
			try {
				return IOUtils.toString(in, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (act instanceof IAppView) {
			((IAppView) act).handleExceptions(view_to_hide, pd, "nodata");
		}
		return "";
	}
}
