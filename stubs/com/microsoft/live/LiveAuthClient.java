package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveAuthClient. Sign-in succeeds at once:
 * login issues new tokens (no sign-in page) and keeps the refresh token in the preferences
 * "com.microsoft.live" under "refresh_token", as the SDK does; initialize connects when such a refresh
 * token is kept and reports NOT_CONNECTED otherwise; logout forgets it and reports UNKNOWN. Listeners
 * are called on the main thread, after the call returns, as with the SDK.
 */

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public class LiveAuthClient {

	static final String FILE_NAME = "com.microsoft.live";
	static final String REFRESH_TOKEN_KEY = "refresh_token";
	static final String COOKIES_KEY = "cookies";
	/** Access tokens live an hour, as the service's do. */
	private static final long EXPIRES_IN_MS = 3600L * 1000L;

	private final Context applicationContext;
	private final Iterable<String> baseScopes;
	private final LiveConnectSession session = new LiveConnectSession(this);
	private boolean connected;

	public LiveAuthClient(Context context, String clientId) {
		this(context, clientId, null);
	}

	public LiveAuthClient(Context context, String clientId, Iterable<String> scopes) {
		if (context == null || clientId == null || clientId.length() == 0) {
			throw new IllegalArgumentException("context and clientId must be given");
		}
		this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.baseScopes = scopes != null ? scopes : Arrays.asList("wl.signin");
	}

	public void initialize(LiveAuthListener listener) {
		initialize(null, listener, null);
	}

	/** Connects with the kept refresh token, if any. */
	public void initialize(Iterable<String> scopes, final LiveAuthListener listener, final Object userState) {
		String refreshToken = prefs().getString(REFRESH_TOKEN_KEY, null);
		final LiveStatus status;
		if (refreshToken != null) {
			// Unlike the SDK, any kept refresh token connects at once. It is never checked or
			// traded for an access token.
			session.set(newToken(), new Date(System.currentTimeMillis() + EXPIRES_IN_MS), scopes != null ? scopes : baseScopes);
			connected = true;
			status = LiveStatus.CONNECTED;
		} else {
			connected = false;
			status = LiveStatus.NOT_CONNECTED;
		}
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAuthComplete(status, status == LiveStatus.CONNECTED ? session : null, userState);
				}
			}
		});
	}

	public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
		login(activity, scopes, listener, null);
	}

	/** Signs in at once with new tokens. */
	public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener, final Object userState) {
		if (activity == null) {
			throw new IllegalArgumentException("activity must be given");
		}
		if (!connected || session.isExpired()) {
			String refreshToken = newToken();
			session.set(newToken(), new Date(System.currentTimeMillis() + EXPIRES_IN_MS), scopes != null ? scopes : baseScopes);
			prefs().edit().putString(REFRESH_TOKEN_KEY, refreshToken).commit();
			connected = true;
		}
		// onAuthError is never called in this stub. The SDK reports failed sign-ins through it.
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAuthComplete(LiveStatus.CONNECTED, session, userState);
				}
			}
		});
	}

	public void logout(LiveAuthListener listener) {
		logout(listener, null);
	}

	/** Forgets the tokens; the listener hears UNKNOWN, as from the SDK. */
	public void logout(final LiveAuthListener listener, final Object userState) {
		session.set(null, null, null);
		connected = false;
		prefs().edit().remove(REFRESH_TOKEN_KEY).remove(COOKIES_KEY).commit();
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onAuthComplete(LiveStatus.UNKNOWN, null, userState);
				}
			}
		});
	}

	private SharedPreferences prefs() {
		return applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
