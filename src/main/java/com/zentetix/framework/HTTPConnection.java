package com.zentetix.framework;

import android.content.Context;

import com.zentetix.framework.utils.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One request at a time. The response stream stays open until the caller has read it and called
 * closeGetConnection (GET requests) or closePostConnection (POST and PUT requests). No method throws on a
 * failed request except postFile, for a file that does not exist: a failure is a ResponseObject
 * with a null input stream. A status other than 2xx gives the body as the error stream and
 * HttpCode.Code.HTTP_ERROR; no answer at all gives HttpCode.Code.HTTP_NOT_CONNECTED.
 */
public class HTTPConnection {

	private HashMap<String, String> headers = new HashMap<String, String>();
	private DefaultHttpClient getClient;
	private DefaultHttpClient postClient;

	/**
	 * The map is copied, so later changes to it do not reach this connection.
	 */
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = new HashMap<String, String>();
		if (headers != null) {
			this.headers.putAll(headers);
		}
	}

	public ResponseObject doGet(String url) {
		closeGetConnection();
		getClient = newClient();
		try {
			return execute(getClient, new HttpGet(url));
		} catch (Exception e) {
			return failed(url, e);
		}
	}

	/**
	 * The https scheme is served by the platform's trust store, so the context is not needed.
	 */
	public ResponseObject doHttpsGet(Context context, String url) {
		return doGet(url);
	}

	/**
	 * Sends the pairs form-urlencoded in UTF-8.
	 */
	public ResponseObject doPost(String url, List<NameValuePair> nameValuePairs) {
		try {
			HttpPost post = new HttpPost(url);
			if (nameValuePairs != null) {
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			return executePost(post);
		} catch (Exception e) {
			return failed(url, e);
		}
	}

	public ResponseObject doPostHttps(String url, List<NameValuePair> nameValuePairs) {
		return doPost(url, nameValuePairs);
	}

	/**
	 * Sends the string as the whole body, in UTF-8. A null string sends no body.
	 */
	public ResponseObject doSingleEntityStringPost(String url, String entity) {
		return sendString(url, entity, false);
	}

	public ResponseObject doSingleEntityStringHttpsPost(String url, String entity) {
		return doSingleEntityStringPost(url, entity);
	}

	/**
	 * Sends the string as the whole body of a PUT, in UTF-8. A null string sends no body.
	 */
	public ResponseObject doSingleEntityStringPut(String url, String entity) {
		return sendString(url, entity, true);
	}

	private ResponseObject sendString(String url, String entity, boolean put) {
		try {
			HttpEntityEnclosingRequestBase request = put ? new HttpPut(url) : new HttpPost(url);
			if (entity != null) {
				request.setEntity(new StringEntity(entity, "UTF-8"));
			}
			return executePost(request);
		} catch (Exception e) {
			return failed(url, e);
		}
	}

	/**
	 * Multipart upload of the file at the path filename as part "file", with data as the text
	 * part "data" when it is not null.
	 *
	 * @throws FileNotFoundException when there is no such file
	 */
	public ResponseObject postFile(String url, String filename, String data) throws Exception {
		File file = new File(filename);
		if (!file.isFile()) {
			throw new FileNotFoundException(filename);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.addBinaryBody("file", file);
		if (data != null) {
			builder.addTextBody("data", data);
		}
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(builder.build());
			return executePost(post);
		} catch (Exception e) {
			return failed(url, e);
		}
	}

	/**
	 * Sends the bytes as they are as the body. Null sends no body.
	 */
	public ResponseObject postRaw(String url, byte[] data) {
		try {
			HttpPost post = new HttpPost(url);
			if (data != null) {
				post.setEntity(new ByteArrayEntity(data));
			}
			return executePost(post);
		} catch (Exception e) {
			return failed(url, e);
		}
	}

	public void closeGetConnection() {
		if (getClient != null) {
			getClient.getConnectionManager().shutdown();
			getClient = null;
		}
	}

	public void closePostConnection() {
		if (postClient != null) {
			postClient.getConnectionManager().shutdown();
			postClient = null;
		}
	}

	private ResponseObject executePost(HttpUriRequest post) throws Exception {
		closePostConnection();
		postClient = newClient();
		return execute(postClient, post);
	}

	private DefaultHttpClient newClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, IAsyncTask.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, IAsyncTask.WAIT_RESPONSE_TIMEOUT);
		return client;
	}

	private ResponseObject execute(DefaultHttpClient client, HttpUriRequest request) throws Exception {
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
		HttpResponse response = client.execute(request);
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		Debug.log("# HTTPConnection " + request.getMethod() + " " + request.getURI() + " -> " + status);
		if (status >= 200 && status < 300) {
			return new ResponseObject(entity != null ? entity.getContent() : null, null,
					new HttpCode(HttpCode.Code.HTTP_OK));
		}
		return new ResponseObject(null, entity != null ? entity.getContent() : null,
				new HttpCode(HttpCode.Code.HTTP_ERROR));
	}

	private ResponseObject failed(String url, Exception e) {
		Debug.log("# HTTPConnection failed " + url + " : " + e, Debug.DebugLevel.ERROR);
		return new ResponseObject(null, null, new HttpCode(HttpCode.Code.HTTP_NOT_CONNECTED));
	}
}
