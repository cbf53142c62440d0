/*
 * Wraps an Apache DefaultHttpClient to send one GET, POST or PUT request. The constructor stores
 * the method, headers, authentication, query-string policy and endpoint. init() then builds the
 * single request object for that method once. execute() sends it and copies the status code, body
 * stream and endpoint into an MIAHttpResponse. Only headers are set on POST or PUT here, no body.
 */
package com.zentetix.httpclient;

import com.zentetix.httpclient.policies.BaseAuthenticationPolicy;
import com.zentetix.httpclient.policies.BaseQueryStringPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

public class MIAHttpClient {

	private HttpMethods httpMethods = null;
	private BaseAuthenticationPolicy authentication = null;
	private HashMap<String,String> headers = new HashMap<String, String>();
	private HttpClient client = null;
	private HttpGet httpGet = null;
	private HttpPost httpPost = null;
	private HttpPut httpPut = null;
	private String endPoint="";
	private BaseQueryStringPolicy queryStringPolicy;

	/**
	 * With no method set, init() builds no request and execute() returns an empty response.
	 */
	public MIAHttpClient() {
		init();
	}
	
	public MIAHttpClient(HttpMethods httpMethods,
			BaseAuthenticationPolicy authentication,
			HashMap<String, String> headers,BaseQueryStringPolicy queryStringPolicy,String endPoint) {
		super();
		this.httpMethods = httpMethods;
		this.authentication = authentication;
		this.headers = headers;
		this.queryStringPolicy = queryStringPolicy;
		this.endPoint = endPoint;
		init();
	}

	/**
	 * Runs once per instance; only the request matching httpMethods is created, and the other two
	 * stay null.
	 */
	private void init() {
		client = new DefaultHttpClient();
		if(httpMethods!=null) {
			switch (httpMethods) {
			case GET:
				httpGet = createHttpGet();
				break;
			case POST:
				httpPost = createHttpPost();
				break;
			case PUT:
				httpPut = createHttpPut();
				break;
			default:
				break;
			}	
		}
	}
	
	/**
	 * Sends the prebuilt request each time it is called. With no method set, the response keeps
	 * its defaults. With no entity in the reply, the input stream is null. A missing status line
	 * leaves the code at 0.
	 */
	public MIAHttpResponse execute() throws ClientProtocolException, IOException {
		MIAHttpResponse response = new MIAHttpResponse();
		HttpResponse resp = null;
		if(httpMethods!=null) {
			switch (httpMethods) {
			case GET:
				resp = client.execute(httpGet);
				break;
			case POST:
				resp =  client.execute(httpPost);
				break;
			case PUT:
				resp =  client.execute(httpPut);
				break;
			default:
				break;
			}	
		}
		if(resp!=null) {
			HttpEntity entity = resp.getEntity();
			
			InputStream content = entity != null ? entity.getContent() : null;
			
			int code = 0;
			
			if(resp.getStatusLine()!=null) {
				code = resp.getStatusLine().getStatusCode();
			}
			
			response.setCode(code);
			response.setInputStream(content);
			// For GET this endpoint already includes the appended query string.
			response.setEndPoint(endPoint);
		}
		return response;
	}
	
	/**
	 * Appends the policy's query string to the endpoint field itself, so the stored endpoint
	 * changes; a query-string policy is required for GET.
	 */
	private HttpGet createHttpGet() {
		endPoint+=queryStringPolicy.getQueryString();
		HttpGet get = new HttpGet(endPoint);
		//HEADERs
		if (headers !=null && headers.size() > 0) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> next = it.next();
				get.addHeader(next.getKey(), next.getValue());
			}
		}
	
		// The authentication header is added after the custom headers, and addHeader does not
		// replace, so a custom header with the same name is sent as well.
		if(authentication!=null) {
			get.addHeader(authentication.getAuthenticationKey(), authentication.getAuthenticationValue());
		}
		return get;
	}
	
	private HttpPost createHttpPost() {
		HttpPost post = new HttpPost(endPoint);
		//HEADERs
		if (headers !=null && headers.size() > 0) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> next = it.next();
				post.addHeader(next.getKey(), next.getValue());
			}
		}
	
		if(authentication!=null) {
			post.addHeader(authentication.getAuthenticationKey(), authentication.getAuthenticationValue());
		}
		
		return post;
	}
	
	private HttpPut createHttpPut() {
		HttpPut put = new HttpPut(endPoint);
		//HEADERs
		if (headers !=null && headers.size() > 0) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> next = it.next();
				put.addHeader(next.getKey(), next.getValue());
			}
		}
		
		if(authentication!=null) {
			put.addHeader(authentication.getAuthenticationKey(), authentication.getAuthenticationValue());
		}
		
		return put;
	}
	
}
