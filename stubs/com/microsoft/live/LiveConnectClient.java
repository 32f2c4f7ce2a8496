package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveConnectClient, backed by
 * <stubs.root>/onedrive (see LiveDrive for the paths and JSON it answers). getAsync works on a
 * background thread and calls its listener on the main thread, as the SDK does; download is
 * synchronous. Calls need a session that holds an access token.
 */

import android.os.Handler;
import android.os.Looper;

public class LiveConnectClient {

	private final LiveConnectSession session;

	public LiveConnectClient(LiveConnectSession session) {
		if (session == null) {
			throw new IllegalArgumentException("session must be given");
		}
		this.session = session;
	}

	public LiveOperation getAsync(String path, LiveOperationListener listener) {
		return getAsync(path, listener, null);
	}

	/**
	 * userState is dropped in this stub. The SDK keeps it on the LiveOperation for the listener.
	 */
	public LiveOperation getAsync(final String path, final LiveOperationListener listener, Object userState) {
		final LiveOperation op = new LiveOperation();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				LiveOperationException error = null;
				try {
					assertSignedIn();
					op.setResult(LiveDrive.get(path));
				} catch (LiveOperationException e) {
					error = e;
				} catch (RuntimeException e) {
					error = new LiveOperationException(String.valueOf(e.getMessage()), e);
				}
				final LiveOperationException failure = error;
				handler.post(new Runnable() {
					public void run() {
						if (listener == null) {
							return;
						}
						if (failure != null) {
							listener.onError(failure, op);
						} else {
							listener.onComplete(op);
						}
					}
				});
			}
		}, "LiveConnectClient GET " + path).start();
		return op;
	}

	public LiveDownloadOperation download(String path) throws LiveOperationException {
		assertSignedIn();
		return LiveDrive.download(path, session.getAccessToken());
	}

	private void assertSignedIn() throws LiveOperationException {
		if (session.getAccessToken() == null) {
			throw new LiveOperationException("The session is not signed in.");
		}
	}
}
