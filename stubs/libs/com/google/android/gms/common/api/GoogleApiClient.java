// Stand-in for Google Play services (com.google.android.gms.common.api), which no registry serves: only the members Caldavan calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Fakes a client whose connect() always succeeds on the main looper, where the real client can
 * fail to connect.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<>();
		private final Set<Scope> scopes = new LinkedHashSet<>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

		public Builder(Context context) {
			if (context == null) {
				throw new NullPointerException("Context must not be null");
			}
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			scopes.add(scope);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		/**
		 * build() drops these listeners, so none is ever called, unlike the real client, which
		 * calls them on a failed connection.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			if (apis.isEmpty()) {
				throw new IllegalArgumentException("must call addApi() to add at least one API");
			}
			return new GoogleApiClient(this);
		}
	}

	private final List<Api> apis;
	private final List<ConnectionCallbacks> callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean connecting;
	private volatile boolean connected;

	private GoogleApiClient(Builder b) {
		apis = new ArrayList<>(b.apis);
		callbacks = new ArrayList<>(b.callbacks);
	}

	/** Asynchronous like the real client: the callbacks run later on the main looper. */
	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				connected = true;
				for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
					c.onConnected(null);
				}
			}
		});
	}

	public boolean isConnecting() {
		return connecting;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Used by the Fitness stand-in, as the real client refuses calls to an API it was not built with. */
	public boolean hasApi(Api api) {
		return apis.contains(api);
	}
}
