/*
 * Callbacks ClientSyncEngine uses to report a finished sync's message, error text and progress
 * steps.
 */
package com.cyvoria.fitnessbuddyandroid.sync;

public interface IProtocolClientSync {
	public void clientSync_onSuccess(String response);
	public void clientSync_onError(String error);
	public void clientSync_onUpdate(Integer progress, String operation);
}
