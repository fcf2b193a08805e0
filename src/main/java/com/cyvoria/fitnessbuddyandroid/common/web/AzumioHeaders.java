/*
 * Adds client identity values (version, package name, device id) to request URLs as a JSON object
 * in one "_headers" query parameter. This is the copy ApiHttpRequest.ComposeUrl uses. A single
 * lazily created instance keeps the name-value map and re-encodes it into compiledHeaders on each
 * change, so attach only reads the cached string. attach keeps existing query parameters and
 * appends "_headers" for trusted hosts, or for any host when forced. Hosts are trusted by exact
 * name or dot-bounded suffix against two entries; any failure leaves the URL unchanged.
 */
package com.cyvoria.fitnessbuddyandroid.common.web;

import android.content.Context;

import com.cyvoria.fitnessbuddyandroid.common.Device;
import com.cyvoria.fitnessbuddyandroid.common.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AzumioHeaders { 
	
	public static final String X_DEVICE_UUID = "X-Device-UUID";
	public static final String X_CLIENT_VERSION = "X-Client-Version";
	public static final String X_CLIENT_ID = "X-Client-ID";
	public static final String AUTHENTICATION = "Authentication";
	
	/**
	 * Created on the first get call. The Context passed later is unused, so version, package and
	 * device id are fixed for the process.
	 */
	private static AzumioHeaders headers;
	
	private HashMap<String, String> pairs = new HashMap<String, String>(); 
	private HashMap<String, Boolean> trustedHosts;
	
	private String compiledHeaders;
	
	private static final String LOG_TAG = "AzumioHeaders";
	
	private AzumioHeaders(Context context) {
		pairs.put(X_CLIENT_VERSION, Device.version(context));
		pairs.put(X_CLIENT_ID, Device.packageName(context));
		pairs.put(X_DEVICE_UUID, Device.id(context) );
		
		trustedHosts = new HashMap<String, Boolean>();
		trustedHosts.put("vendor.example", true);
		trustedHosts.put("vendor-api.example", true);
		// Runs after the three defaults are stored, so compiledHeaders holds them before any
		// attach.
		encode();
	}
	
	private static void init(Context context) {
		// Later calls find the instance set and skip construction.
		if(headers == null) {
			headers = new AzumioHeaders(context);
		}
	}
	
	public static AzumioHeaders get(Context context) {
		AzumioHeaders.init(context);
		return AzumioHeaders.headers;
	}
	
	public void addHeader(String headerName, String headerValue) {
		pairs.put(headerName, headerValue);
		// Re-encoding keeps compiledHeaders in step with pairs. Putting a name already present
		// replaces its value.
		encode();
	}
	
	public String getHeader(String header) {

		String value = pairs.get(header);
		return value;
	}

	public String attach(String url) {
		return attach(url, false);
	}
	
	/**
	 * A relative URL has no host and is returned untouched even with force set. A URL that cannot
	 * be parsed is also returned unchanged, by the outer catch.
	 */
	public String attach(String url, boolean force) {
		
		try {
			
		
		URI uri = new URI(url);
		 
		String currentHost = uri.getHost();
		if(currentHost != null && (isTrusted(currentHost) || force) ) {
			
			List<NameValuePair> currentParameters = new ArrayList<NameValuePair>();
			
			try {
				
				List<NameValuePair> current = new ArrayList<NameValuePair>();
				// Existing parameters are kept in order, for example "?page=2" yields [page=2]. A
				// parse failure leaves the list empty, so only "_headers" is sent.
				current.addAll(URLEncodedUtils.parse(uri, "UTF-8"));
				
				currentParameters.addAll(current);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			// If the URL already carries a "_headers" parameter, it stays and this one is added
			// after it.
			NameValuePair pair = new BasicNameValuePair("_headers", compiledHeaders);
			currentParameters.add(pair);
			
			String modifiedQuery = URLEncodedUtils.format(currentParameters, "UTF-8");
			
			URI modifiedUri = URIUtils.createURI(uri.getScheme(), 
												uri.getHost(), 
												uri.getPort(), 
												uri.getPath(), 
												modifiedQuery, 
												uri.getFragment());

            // The URI is rebuilt from scheme, host, port, path, query and fragment; a port of -1
            // means none is written.
            url = modifiedUri.toString();
		}
		} catch(Exception e) {
			
			Log.i(LOG_TAG, "Nothing to worry about, just some headers functionality");
			e.printStackTrace();
		}
		
		return url;
	}
	
	private void encode() {
		JSONObject jobj = new JSONObject();
		
		try {
			
			for(Iterator<String> i = pairs.keySet().iterator(); i.hasNext(); ){
				String key = i.next();
				jobj.put(key, pairs.get(key));
			}
			this.compiledHeaders = jobj.toString();
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Suffix match on a dot boundary, so "api.vendor.example" matches "vendor.example", but
	 * "othervendor.example" does not.
	 */
	public boolean isTrusted(String host) {
		
		boolean result = false;
		
		// The iterator is local to each call, so calls do not share iteration state.
		Iterator<String> trustedHostsIterator = trustedHosts.keySet().iterator();
		
		
		while(trustedHostsIterator.hasNext()) {
			String trustedHost = trustedHostsIterator.next();
			// "vendor-api.example" matches by equality. "eu.vendor-api.example" matches through
			// the ".vendor-api.example" suffix check.
			if(host.equals(trustedHost) || host.endsWith("." + trustedHost)) {
				result = true;
				break;
			}
		}
		
		
		
		return result;
	}
}
