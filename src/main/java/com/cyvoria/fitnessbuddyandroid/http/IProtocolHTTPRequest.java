/*
 * Callbacks that HTTPRequest.handleMessage makes with a response body or with the failure's
 * Exception.
 */
package com.cyvoria.fitnessbuddyandroid.http;

public interface IProtocolHTTPRequest {
	public void HTTPRequest_onSuccess(String response);
	public void HTTPRequest_onFailure(Exception e);	
}
