package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveAuthException.
 */
public class LiveAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String error;

	public LiveAuthException(String errorMessage) {
		super(errorMessage);
		this.error = "";
	}

	public LiveAuthException(String error, String errorDescription) {
		super(errorDescription);
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
