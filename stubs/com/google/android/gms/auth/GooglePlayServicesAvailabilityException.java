package com.google.android.gms.auth;

/*
 * Stand-in for Google Play services' com.google.android.gms.auth.GooglePlayServicesAvailabilityException
 * (google-api-client-android's GoogleAccountCredential catches it): Play services missing or out of
 * date, with the ConnectionResult code.
 */

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	private static final long serialVersionUID = 1L;

	private final int connectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String msg, Intent intent) {
		super(msg, intent);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
