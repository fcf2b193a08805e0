/*
 * Runs HTTP requests off the caller's thread: each call starts a new Thread, executes the request
 * with a fresh DefaultHttpClient and hands the response to ParseResponse. ParseResponse turns
 * status 200 into onSuccess with the body text, and any other status into onError with that code
 * and reason phrase. Exceptions while building or sending a request are reported as onError(-1,
 * "Unknown error"). Callbacks therefore run on the worker thread. AsyncPost builds its URL from an
 * endpoint through ComposeUrl, while both AsyncRequest overloads use the URL exactly as given.
 */
package com.cyvoria.fitnessbuddyandroid.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ApiHttpRequest {

	// the API's host, the one place its address is kept
	static final String API_HOST = "https://vendor-api.example";
	/**
	 * Endpoints passed to ComposeUrl are appended to this. For example, "users" becomes API_HOST +
	 * "/v2/users" before Globals.serverURL and header attaching are applied.
	 */
	static final String API_URL = API_HOST + "/v2/";

	public static void AsyncRequest(final String url, final ApiResponse callback) {
		Thread request = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient(); 
		        // The RFC 2109 cookie policy is set on this one client only; the other methods
		        // keep the client defaults.
		        httpClient.getParams().setParameter("http.protocol.cookie-policy", "rfc2109");
		        HttpGet httpGet = new HttpGet(url);
		        
                try {
                	
					HttpResponse response = httpClient.execute(httpGet);
					
					ParseResponse(response, callback);
					
				} catch (Exception e) {
					e.printStackTrace();
					
					if(callback != null) {
						callback.onError(-1, "Unknown error");
					}
					
				} 
			}
		});
		
		request.start();
	}
	
	/**
	 * Sends a request of the given method to the URL exactly as given; POST and PUT carry the data
	 * as a form, a null data list sends an empty body.
	 */
	public static void AsyncRequest(final String method, final String url, final ArrayList<BasicNameValuePair> data, final ApiResponse callback) {
		Thread request = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Methods other than POST and PUT go out as this GET object reporting the
					// upper-cased method name. For example, "delete" is sent as DELETE with no
					// body.
					HttpRequestBase httpRequest = new HttpGet(url) {
						@Override
						public String getMethod() {
							return method.toUpperCase(Locale.US);
						}
					};
					if(method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
						// Only entity-enclosing requests can carry the form body, hence HttpPost
						// or HttpPut here.
						HttpEntityEnclosingRequestBase send = method.equalsIgnoreCase("POST") ? new HttpPost(url) : new HttpPut(url);
						if(data != null) {
							send.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
						}
						httpRequest = send;
					}
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						ParseResponse(httpClient.execute(httpRequest), callback);
					} finally {
						// Shutting down in finally releases the client's connections whether
						// execute and parsing succeed or throw. The exception still reaches the
						// outer catch.
						httpClient.getConnectionManager().shutdown();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					
					if(callback != null) {
						callback.onError(-1, "Unknown error");
					}
				}
			}
		});
		
		request.start();
	}
	
	public static void AsyncPost(final String endpoint, final ArrayList<BasicNameValuePair> data, final ApiResponse callback, final Context context) {
		
		Thread post = new Thread(new Runnable() {

			@Override
			public void run() {
				// ComposeUrl runs here on the worker thread, so building the URL and attaching
				// headers also happen off the caller's thread.
				HttpPost post = new HttpPost(ComposeUrl(endpoint, context));
				
				try {
					
					if(data != null) {
						post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));
					}
					HttpClient httpClient = new DefaultHttpClient();
					
					HttpResponse response = httpClient.execute(post);
					
					ParseResponse(response, callback);
					
				} catch(Exception e) {
					
					e.printStackTrace();
					
					if(callback != null) {
						callback.onError(-1, "Unknown error");
					}
					
				}
			}
			
		});
		
		post.start();
	}
	
	/**
	 * Only status 200 counts as success; 201 or 404, for example, goes to onError with that code.
	 * With a null callback the response is ignored and its body never read.
	 */
	public static void ParseResponse(HttpResponse response, ApiResponse callback) {
		HttpEntity entity = response.getEntity();
		
		if(response.getStatusLine().getStatusCode() == 200) {
			
			if(callback != null) {
				
				String resp = "";
				
			try {
				resp = EntityUtils.toString(entity);			
			} catch(Exception e) {
				e.printStackTrace();
				callback.onError(-1, "Unknown error");
				return;
			}
			
				// If reading the body fails, onError runs with code -1 instead.
				callback.onSuccess(resp);
			}
			
		} else {
			
			if(callback != null) {
				callback.onError(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
			}
			
		}
	}
	
	public static String ComposeUrl(String endpoint, Context context) {
		// The endpoint is appended to API_URL and passed through Globals.serverURL. The result
		// then goes to the web package's AzumioHeaders, which adds the "_headers" parameter only
		// for hosts it trusts.
		String url = com.cyvoria.fitnessbuddyandroid.global.Globals.serverURL(ApiHttpRequest.API_URL + endpoint);
		return com.cyvoria.fitnessbuddyandroid.common.web.AzumioHeaders.get(context).attach(url);
	}
	
}
