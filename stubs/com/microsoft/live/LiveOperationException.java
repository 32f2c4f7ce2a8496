package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveOperationException: a failed API
 * call, e.g. a path that names nothing in <stubs.root>/onedrive.
 */
public class LiveOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public LiveOperationException(String message) {
		super(message);
	}

	public LiveOperationException(String message, Throwable e) {
		super(message, e);
	}
}
