package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveAuthListener: called on the main
 * thread when a sign-in, initialize or sign-out ends.
 */
public interface LiveAuthListener {
	void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

	void onAuthError(LiveAuthException exception, Object userState);
}
