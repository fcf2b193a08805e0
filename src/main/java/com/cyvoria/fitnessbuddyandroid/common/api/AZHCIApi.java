package com.cyvoria.fitnessbuddyandroid.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvoria.fitnessbuddyandroid.common.web.AzumioHeaders;
import com.cyvoria.fitnessbuddyandroid.global.Globals;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON calls to the API: the request runs through ApiHttpRequest, the reply is parsed by
 * AZHCIApiResponse and handed to the listener on the main thread.
 */
public class AZHCIApi {

	public interface IProtocolAZHCIApi {
		void onSuccess(AZHCIApiResponse resp);
		void onError(Exception error);
	}

	/**
	 * An endpoint of the API's current version ("utils", "token", "users/me").
	 */
	public static void asyncJsonCall(String endpoint, String method, Map<String, Object> params, IProtocolAZHCIApi listener, Context context) {
		call(ApiHttpRequest.API_URL + endpoint, method, params, listener, context);
	}

	/**
	 * A path from the API host's root ("/programs/v1/...", "/v2/assets"), or a full URL that the API
	 * handed out.
	 */
	public static void asyncJsonCallAPI(String path, String method, Map<String, Object> params, IProtocolAZHCIApi listener, Context context) {
		call(path.startsWith("http") ? path : ApiHttpRequest.API_HOST + (path.startsWith("/") ? "" : "/") + path, method, params, listener, context);
	}

	/**
	 * GET sends the params in the query, POST and PUT as a form; the user's token goes with the
	 * client headers.
	 */
	static void call(String url, String method, Map<String, Object> params, final IProtocolAZHCIApi listener, Context context) {
		url = Globals.serverURL(url);
		ArrayList<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>();
		if (params != null) {
			for (Map.Entry<String, Object> param : params.entrySet()) {
				data.add(new BasicNameValuePair(param.getKey(), String.valueOf(param.getValue())));
			}
		}
		boolean isForm = method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT");
		if (!isForm && data.size() > 0) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(data, "UTF-8");
		}
		AzumioHeaders headers = AzumioHeaders.get(context);
		headers.addHeader(AzumioHeaders.AUTHENTICATION, AZUser.getToken(context));

		final Handler mainThread = new Handler(Looper.getMainLooper());
		ApiHttpRequest.AsyncRequest(method, headers.attach(url, true), isForm ? data : null, new ApiResponse() {
			@Override
			public void onSuccess(final String response) {
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						AZHCIApiResponse resp;
						try {
							resp = AZHCIApiResponse.parse(new JSONObject(response));
						} catch (JSONException e) {
							listener.onError(e);
							return;
						}
						listener.onSuccess(resp);
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(new Exception(error));
					}
				});
			}
		});
	}
}
