/*
 * Posts data through an HttpConnection that is handed this Handler. handleMessage then turns
 * messages into calls on the listener: what 1 carries an Exception for HTTPRequest_onFailure, and
 * what 2 carries a String for HTTPRequest_onSuccess. setHTTPListener must be called before a reply
 * arrives, and the callbacks run on the thread whose Looper created this Handler.
 */
package com.cyvoria.fitnessbuddyandroid.http;

import android.os.Handler;
import android.os.Message;

public class HTTPRequest  extends Handler {
	protected IProtocolHTTPRequest onHTTPListener;
	
	public HTTPRequest()
	{		
	}
	

	public void Post(String URL, String postData) 
	{
		HttpConnection httpConnection = new HttpConnection(this);
		httpConnection.post(URL, postData);
	}
	
	public void setHTTPListener(IProtocolHTTPRequest httpEventListener){
		this.onHTTPListener = httpEventListener;
	}
	
	@Override  
	public void handleMessage(Message message) {  
		// 1: the request failed, 2: the request succeeded
		switch (message.what) {  					
		case 1: {  
			Exception e = (Exception) message.obj;  
			onHTTPListener.HTTPRequest_onFailure(e);
			e.printStackTrace();  
			break;  
		}  
		
		case 2: {  
			String response = (String) message.obj;  
			onHTTPListener.HTTPRequest_onSuccess(response);
			break;  
		}  
		}
	}  
}
