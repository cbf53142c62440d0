/*
 * Runs HTTP requests one after another for each URL in a list, picking the HTTPConnection call
 * from the request mode and passing each result to an OnDownloadListener. Callers set the mode,
 * response type, body data, headers and dialog flag with setters before the task starts, and
 * doInBackground reads them. onPreExecute builds a progress dialog on the UI thread. onPostExecute
 * dismisses it and fires the activity's load-more callback once. All requests share one connection
 * field, which is closed before the loop and after every response.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.zentetix.framework.components.listeners.OnLoadMoreCompleted;
import com.zentetix.framework.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpBackgroundThread extends BaseAsyncTask {

	/**
	 * The empty default matches no mode, so unless setReq_mode is called every URL ends in
	 * onError. It must not be null, because doInBackground calls compareToIgnoreCase on it.
	 */
	private String req_mode = "";
	private String filename;
	private String data;
	private List<NameValuePair> postParams;
	private Class<?> cls;
	private ArrayList<String> urls;
	/**
	 * With the default of -1, successful responses reach no listener callback; only errors are
	 * reported.
	 */
	private int resp_type = -1;
	private OnDownloadListener onDownloadListener;
	private Activity activity;
	private ProgressDialog progress;
	private String progress_title;
	private String progress_message;
	private boolean showDialog = false;
	private String tag = "";
	private String entity;
	private HTTPConnection connection;
	private OnLoadMoreCompleted mOnLoadMoreCompleted;
	/**
	 * This map is handed to every HTTPConnection the task creates; getHeaders returns the same
	 * map, so entries added to it apply to later requests.
	 */
	private HashMap<String,String> headers = new HashMap<String,String>();
	private int numElementsPerPage;
	/**
	 * Wraps the single URL in a new list, so the task always iterates a list.
	 */
	public HttpBackgroundThread(Activity activity, String url,
			OnDownloadListener onDownloadListener2) {
		this.urls = new ArrayList<String>();
		this.urls.add(url);

		this.onDownloadListener = onDownloadListener2;
		this.activity = activity;
	}
	/**
	 * Keeps the caller's list itself, so setUrl and addUrl later change that same list.
	 */
	public HttpBackgroundThread(Activity activity, ArrayList<String> url,
                                OnDownloadListener onDownloadListener2) {
		this.urls = url;
		this.onDownloadListener = onDownloadListener2;
		this.activity = activity;

	}

	/**
	 * Leaves exactly one URL, clearing the current list in place (which may be the caller's list
	 * from the constructor).
	 */
	public void setUrl(String url){
		if (urls != null ) {
			urls.clear();
		} else {
			urls = new ArrayList<String>();
		}
		urls.add(url);
	}
	@Override
	protected void onPreExecute() {

		// With a null activity no dialog is built, and onPostExecute skips the dismissal for the
		// same reason.
		if (activity != null) {

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The dialog title comes from progress_title; the message is always the
					// loading string resource, and progress_message is set to that text.
					progress = new ProgressDialog(activity);

					progress.setTitle(progress_title);
					progress_message = activity.getResources().getString(
							R.string.loading);
					progress.setMessage(progress_message);
					progress.setIndeterminate(true);
					// The dialog is built even when showDialog is false, but it is only shown when
					// the flag is true.
					if (showDialog) {

						try {
							progress.show();
						} catch (Exception e) {
							e.printStackTrace();

						}

					}
				}
			});
		}
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Releases any connection left over from an earlier run before the first request.
		closeConnection();

		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			Debug.log("# HttpBackgroundThread -> " + url,
							Debug.DebugLevel.INFO);
			Debug.log("# Http Request Type : "
					+ (this.req_mode != null ? this.req_mode.toString() : ""));
			// resp stays null when req_mode matches none of the mode constants. With no network, a
			// response with HTTP_NOT_CONNECTED and no stream is built; the check below sends both
			// cases to onError.
			ResponseObject resp = null;

			//check if have connection
			if(!Utils.haveNetConnection(activity))
				resp = new ResponseObject(null,null,
						new HttpCode(
								HttpCode.Code.HTTP_NOT_CONNECTED));

			else if (req_mode.compareToIgnoreCase(REQUEST_GET_MODE) == 0) {

				// Modes compare without regard to case, so "get" also selects this branch.
				resp = downloadInGet(url);

			} else if (req_mode.compareToIgnoreCase(REQUEST_GET_HTTPS_MODE) == 0) {

				resp = downloadInHttpsGet(activity, url);

			} else if (req_mode.compareToIgnoreCase(REQUEST_POST_MODE) == 0) {

				resp = downloadInPost(url, postParams);

			} else if (req_mode.compareToIgnoreCase(REQUEST_POST_HTTPS_MODE) == 0) {

				resp = downloadInHttpsPost(url, postParams);


			} else if (req_mode.compareToIgnoreCase(REQUEST_POST_SINGLE_STRING_ENTITY_MODE) == 0) {

				resp = downloadInPostSingleStringEntity(url,entity);

			}
			else if (req_mode.compareToIgnoreCase(REQUEST_POST_HTTPS_SINGLE_STRING_ENTITY_MODE) == 0) {

				resp = downloadInPostHttpsSingleStringEntity(url,entity);

			}

			else if (req_mode.compareToIgnoreCase(REQUEST_POST_FILE_MODE) == 0) {

				// postFile catches its own exceptions and returns null, which is reported through
				// onError.
				resp = postFile(url,filename,data);

			}

			else if (req_mode.compareToIgnoreCase(REQUEST_POST_RAW_MODE) == 0) {

				// Sends the bytes given to setRaw.
				resp = postRaw(url, this.raw);

			}

			else if (req_mode.compareToIgnoreCase(REQUEST_PUT_STRING_MODE) == 0) {

                resp = putString(url,entity);

            }

			Debug.log("# inputstream null ? " + (resp == null));

			Debug.log("# inputstream's stream null ? "
					+ (resp != null ? (resp.getInputStream() == null) : true)
					+ "");

			Debug.log("# httpcode null ? "
					+ (resp != null ? (resp.getHttpCode() == null) : true)
					+ "");
			Debug.log(
					"# httpcode = "
							+ (resp != null ? (resp.getHttpCode() != null ? resp
									.getHttpCode().getCodeValue() : "<null>")
									: "<null>"));


			// A response counts as failed if it is missing, has no stream, or carries a code other
			// than HTTP_OK; a stream with a null code is treated as success. For example a 404
			// triggers onError, the connection is closed and the loop moves to the next URL.
			if (resp == null || resp.getInputStream() == null
					|| (resp.getHttpCode() != null
					&& resp.getHttpCode().getCodeValue() != HttpCode.Code.HTTP_OK)) {
				Debug.log("# calling on error");
				if (onDownloadListener != null) {

					onDownloadListener.onError(resp, cls, url);

				}
				closeConnection();
				continue;
			}

			// JSON and input-stream types share one callback. Images also get the list size and
			// index, so three URLs give positions 0, 1 and 2 with urlSize 3.
			if (resp_type == RESPONSE_TYPE_INPUTSTREAM || resp_type == RESPONSE_TYPE_JSON) {
				Debug.log("# response for RESPONSE_TYPE_INPUTSTREAM || RESPONSE_TYPE_JSON");
				if (onDownloadListener != null) {

					onDownloadListener.onJSONDownloadListener(resp, cls, url,
							tag);

				}
			} else if (resp_type == RESPONSE_TYPE_IMAGE) {
				Debug.log("# response for RESPONSE_TYPE_IMAGE");
				if (onDownloadListener != null) {

					onDownloadListener.onImageDownloadComplete(resp,
							urls.size(), i, cls, url, tag);

				}
			}
			// The connection is closed as soon as the callback returns, so a listener should read
			// resp's stream before returning.
			closeConnection();

		}

		return null;
	}

	/**
	 * Values for setResp_type; doInBackground picks the listener callback from them.
	 */
	public static final int RESPONSE_TYPE_JSON = 11;
	public static final int RESPONSE_TYPE_IMAGE = 22;
	public static final int RESPONSE_TYPE_INPUTSTREAM = 33;
	/**
	 * Values for setReq_mode; doInBackground compares them with req_mode without regard to case.
	 */
	public static final String REQUEST_POST_SINGLE_STRING_ENTITY_MODE = "POST_SINGLE_STRING_ENTITY";
	public static final String REQUEST_POST_HTTPS_SINGLE_STRING_ENTITY_MODE = "POST_HTTPS_SINGLE_STRING_ENTITY";
	public static final String REQUEST_GET_HTTPS_MODE = "GET_HTTPS";
	public static final String REQUEST_POST_HTTPS_MODE = "POST_HTTPS";
	public static final String REQUEST_GET_MODE = "GET";
	public static final String REQUEST_POST_MODE = "POST";
	public static final String REQUEST_POST_FILE_MODE = "POST_FILE";
	public static final String REQUEST_POST_RAW_MODE = "POST_RAW";
	public static final String REQUEST_PUT_STRING_MODE = "PUT_STRING";

	/**
	 * Callbacks are made from doInBackground, once per URL: either onError or one success callback
	 * that matches resp_type.
	 */
	public interface OnDownloadListener {
		public void onJSONDownloadListener(ResponseObject resp, Class<?> cls,
				String url, String tag);

		public void onImageDownloadComplete(ResponseObject resp, int urlSize,
				int position, Class<?> cls, String url, String tag);

		public void onError(ResponseObject resp, Class<?> cls, String url);
	}

	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setRaw(byte[] raw) {
		this.raw = raw;
	}
	private byte[] raw;
	/**
	 * The dismissal runnable is queued after the one posted by onPreExecute, so the dialog exists
	 * when it runs.
	 */
	@Override
	protected void onPostExecute(Void result) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (showDialog) {
						try {
							progress.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});

			// The load-more callback is taken from a ComponentContainer activity, called once, and
			// then cleared on the activity so a later task cannot fire it again.
			if (activity instanceof ComponentContainer) {
				mOnLoadMoreCompleted = ((ComponentContainer) activity)
						.getmOnLoadMoreCompleted();
			}
			if (mOnLoadMoreCompleted != null) {
				mOnLoadMoreCompleted.onLoadcompleted();

				if (activity instanceof ComponentContainer) {
					((ComponentContainer) activity)
							.setmOnLoadMoreCompleted(null);
				}
			}
		}

		super.onPostExecute(result);
	}

	/**
	 * Each helper stores a new connection in the field so that closeConnection can release it
	 * after the response is handled.
	 */
	private ResponseObject downloadInGet(String url) {

		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);
		ResponseObject resp = connection.doGet(url);
		return resp;
	}

	private ResponseObject downloadInHttpsGet(Context a, String url) {
		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);

		ResponseObject resp = connection.doHttpsGet(a, url);
		return resp;
	}

	private ResponseObject downloadInPost(String url,
			List<NameValuePair> nameValuePairs) {
		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);

		ResponseObject resp = connection.doPost(url, nameValuePairs);
		return resp;
	}

	private ResponseObject downloadInHttpsPost(String url,
			List<NameValuePair> nameValuePairs) {
		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);

		ResponseObject resp = this.connection.doPostHttps(url, nameValuePairs);
		return resp;
	}

	private ResponseObject downloadInPostSingleStringEntity(String url,String entity){
		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);

		ResponseObject resp = this.connection.doSingleEntityStringPost(url,entity);
		return resp;
	}

	private ResponseObject downloadInPostHttpsSingleStringEntity(String url,String entity){
		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);

		ResponseObject resp = this.connection.doSingleEntityStringHttpsPost(url,entity);
		return resp;
	}

	private ResponseObject putString(String url,String entity){
		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);

		ResponseObject resp = this.connection.doSingleEntityStringPut(url,entity);
		return resp;
	}

	/**
	 * Exceptions from the upload are printed and give a null response.
	 */
	private ResponseObject postFile(String url,String filename,String data){
		ResponseObject resp = null;
		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);
		try {
			resp = this.connection.postFile(url, filename, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resp;
	}

	private ResponseObject postRaw(String url,byte[] data){
		this.connection = new HTTPConnection();
		connection.setHeaders(this.headers);

		ResponseObject resp = this.connection.postRaw(url, data);
		return resp;
	}
	public List<NameValuePair> getPostParams() {
		return postParams;
	}


    /**
     * Progress dialog title
     * @return {String}
     */
    public String getProgress_title() {
        return progress_title;
    }
    /**
     * Set the title of the progress dialog
     * @param progress_title
     */
	public void setProgress_title(String progress_title) {
		this.progress_title = progress_title;
	}

	public String getProgress_message() {
		return progress_message;
	}
	public void setProgress_message(String progress_message) {
		this.progress_message = progress_message;
	}
	public void setPostParams(List<NameValuePair> nameValuePairs) {
		postParams = nameValuePairs;

	}
	public String getReq_mode() {
		return req_mode;
	}
	public void setReq_mode(String req_mode) {
		this.req_mode = req_mode;
	}
	public int getResp_type() {
		return resp_type;
	}
	public void setResp_type(int resp_type) {
		this.resp_type = resp_type;
	}
	public Class<?> getCls() {
		return cls;
	}
	public void setCls(Class<?> cls) {
		this.cls = cls;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}
	public void setUrls(ArrayList<String> urls) {
		this.urls = urls;
	}

	public void addUrl(String url){
		this.urls.add(url);
	}
	public OnDownloadListener getOnDownloadListener() {
		return onDownloadListener;
	}
	public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}
	public boolean isShowDialog() {
		return showDialog;
	}
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getEntity() {
		return entity;
	}
	public void setEntity(String entity) {
		this.entity = entity;
	}
	public HashMap<String, String> getHeaders() {
		return headers;
	}
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}
	/**
	 * Only stored and returned here; doInBackground does not read it.
	 */
	public int getNumElementsPerPage() {
		return numElementsPerPage;
	}
	public void setNumElementsPerPage(int numElementsPerPage) {
		this.numElementsPerPage = numElementsPerPage;
	}

	/**
	 * Both close calls are tried on their own, so a failure in one still lets the other run. The
	 * field is then set to null, so repeated calls do nothing.
	 */
	private void closeConnection() {
		if (this.connection != null) {
			try {
				this.connection.closeGetConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				this.connection.closePostConnection();
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.connection = null;
		}
	}

}
