/*
 * Callback pair that ApiHttpRequest invokes with a response body or an error code.
 */
package com.cyvoria.fitnessbuddyandroid.common.api;

public abstract class ApiResponse {
	public abstract void onSuccess(String response);
	public abstract void onError(int code, String error);
}
