package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveOperationListener: called on the main
 * thread when an asynchronous call ends.
 */
public interface LiveOperationListener {
	void onComplete(LiveOperation operation);

	void onError(LiveOperationException exception, LiveOperation operation);
}
