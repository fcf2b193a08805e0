/*
 * Callbacks for a server sync: success text with a record count, error text, and progress updates.
 */
package com.cyvoria.fitnessbuddyandroid.sync;

public interface IProtocolServerSync {
	public void serverSync_onSuccess(String response, int recordsCount);
	public void serverSync_onError(String error);
	public void serverSync_onUpdate(Integer progress, String operation);
}
