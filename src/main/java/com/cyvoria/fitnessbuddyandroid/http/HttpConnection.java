/*
 * Posts a request body on a worker thread and reports to the handler that made it: message 1
 * carries the Exception of a failed request, message 2 the response text (see HTTPRequest).
 */
package com.cyvoria.fitnessbuddyandroid.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection {
	private final Handler handler;

	public HttpConnection(Handler handler) {
		this.handler = handler;
	}

	public void post(final String url, final String postData) {
		// Each call starts its own thread, so results of several posts can reach the handler in
		// any order.
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(postData.getBytes("UTF-8"));
					out.close();
					// A status of 400 or above becomes an exception with the text "HTTP <code>"
					// and reaches the handler through the catch like any other failure; the error
					// body is closed unread.
					if (conn.getResponseCode() >= 400) {
						int code = conn.getResponseCode();
						InputStream err = conn.getErrorStream();
						if (err != null) {
							err.close();
						}
						conn.disconnect();
						throw new Exception("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int n;
					// The response is copied in 4096-byte chunks until read reports the end of the
					// stream.
					while ((n = in.read(buffer)) > 0) {
						body.write(buffer, 0, n);
					}
					in.close();
					// The whole body is decoded as UTF-8 only after it has been read completely.
					handler.sendMessage(handler.obtainMessage(2, body.toString("UTF-8")));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(1, e));
				}
			}
		}).start();
	}
}
