/* Stand-in for Google Play services GoogleApiClient, written for this app's callers: the Play-services host is not rebuilt. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client that never connects: Google Play services is not part of this build, so each
 * connect() reports ConnectionResult.SERVICE_MISSING to the failed listeners, on the main thread.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<Object> apisAndScopes = new ArrayList<Object>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			apisAndScopes.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			apisAndScopes.add(scope);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			// Only the failed listeners reach the client; the added APIs, scopes and connection
			// callbacks are dropped, so onConnected is never called.
			return new GoogleApiClient(failedListeners);
		}
	}

	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connecting;

	private GoogleApiClient(List<OnConnectionFailedListener> failedListeners) {
		this.failedListeners = failedListeners;
	}

	/**
	 * Unlike the real client, this never reaches Play services: it posts one SERVICE_MISSING
	 * failure to the main thread, and disconnect() before that runs cancels it.
	 */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting)
					return;
				connecting = false;
				for (OnConnectionFailedListener l : failedListeners)
					l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
			}
		});
	}

	public void disconnect() {
		connecting = false;
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
