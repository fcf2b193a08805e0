/*
 * Synchronous HTTP helper over one DefaultHttpClient with 10-second connect and read timeouts.
 * init must run before instance, which otherwise returns null. Each init replaces the instance and
 * its client. httpGet and httpPost both send their parameters in the URL query built by attach and
 * return the body text, or null on any failure. get parses that text into a JSONObject. Calls
 * block the calling thread, and each request overwrites the shared fields httpResponse and ret.
 */
package com.cyvoria.fitnessbuddyandroid.common.web;

import android.content.Context;

import com.cyvoria.fitnessbuddyandroid.common.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AzumioJsonConnection {

	/**
	 * Status codes returned by emailExists.
	 */
	public static final int EMAIL_INVALID	= 0;
	public static final int EMAIL_EXISTS	= 1;
	public static final int EMAIL_NEW		= 2;
	public static final int EMAIL_ERROR		= 3;
	
	public static final String ENCODING_UTF_8	= "UTF-8";
	
	private HttpContext httpContext;
	
	private HttpPost httpPost;
	private HttpGet httpGet;
	private HttpResponse httpResponse;
	private DefaultHttpClient httpClient;

	private static AzumioJsonConnection jsonConnection;

	private String ret;
	
	private AzumioJsonConnection(Context context) {
		
		HttpParams lHttpParams = new BasicHttpParams(); 
		// Both limits are 10000 ms, that is 10 seconds: one for opening the connection, one for
		// waiting on data from the socket.
		HttpConnectionParams.setConnectionTimeout(lHttpParams, 10000);		
		HttpConnectionParams.setSoTimeout(lHttpParams, 10000);
		httpClient = new DefaultHttpClient(lHttpParams);
		httpContext = new BasicHttpContext();
		
	}
	
	public static void init(Context context) {
		// Each call builds a new client and replaces the stored instance. References obtained
		// earlier keep the old one.
		jsonConnection = new AzumioJsonConnection(context);
	}
	
	public static AzumioJsonConnection instance() {
		// Null until init has been called.
		return jsonConnection;
	}
	
	public JSONObject get(String url, List<NameValuePair> params){
		
		String response = httpGet(url, params);
		JSONObject jobj = null;
		
		try {
			// A failed request gives a null response, and that or a body that is not a JSON object
			// makes this throw, so get returns null.
			jobj = new JSONObject(response);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return jobj;
	}
	
	public int emailExists(String email) {
		final String p = "emailExists"; 
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(p, email));
		JSONObject jobj = null;
		
		
		
		try {
			
			if(jobj != null)
				if (jobj.getJSONObject("meta").getInt("code") == 200) {
					return (jobj.getBoolean("exists") ? EMAIL_EXISTS : EMAIL_NEW);
				} else if (jobj.getJSONObject("meta").getInt("code") == 401) {
					return EMAIL_INVALID;
				}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		

		return EMAIL_ERROR;
	}

	public String httpGet(String url, List<NameValuePair> params) {
		// Parameters go into the query string, replacing any query the URL already had.
		httpGet = new HttpGet(attach(url, params));
		
		ret = null;
		
		try {
			
			httpResponse = httpClient.execute(httpGet);
			// The body is read whatever the status code, so error pages also come back as text.
			ret = EntityUtils.toString(httpResponse.getEntity());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return ret;
	}
	
	public String httpPost(String url, List<NameValuePair> params) {
		// As with httpGet, parameters travel in the URL query and the POST carries no body.
		httpPost = new HttpPost(this.attach(url,params));
		
		ret = null;
		
		try {
			
			httpResponse = httpClient.execute(httpPost);
			ret = EntityUtils.toString(httpResponse.getEntity());
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public String attach(String url, List<NameValuePair> params) {
		
			if(params != null) {
				if(!params.isEmpty()) {
					
					try {
						URI urlEncoded = new URI(url);
						
						String modifiedQuery = URLEncodedUtils.format(params, ENCODING_UTF_8);
						
						URI modifiedUri = URIUtils.createURI(urlEncoded.getScheme(), 
														urlEncoded.getHost(), 
														urlEncoded.getPort(), 
														urlEncoded.getPath(), 
														modifiedQuery, 
														urlEncoded.getFragment());

						// toASCIIString percent-encodes any non-ASCII characters left in the
						// rebuilt URI.
						url = modifiedUri.toASCIIString();
	                    
						Log.e(url);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
				
	                    
	               

			// A null or empty list, or a URL that fails to parse, returns the URL as given.
			return url;
	}
}
