package com.cyvoria.fitnessbuddyandroid.sync;

public interface IProtocolLogin {
	public void login_onSuccess(String response, String url);
	public void login_onClientIdChange(String clientId);
	public void login_onError(String error);
	// only the older version's forum login answers these
	public default void login_forum_onSuccess(String response) {}
	public default void login_forum_onError(String error) {}
}
