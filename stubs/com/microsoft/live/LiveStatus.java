package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveStatus.
 */
public enum LiveStatus {
	UNKNOWN, CONNECTED, NOT_CONNECTED;
}
