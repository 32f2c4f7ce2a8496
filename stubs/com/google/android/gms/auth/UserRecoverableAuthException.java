package com.google.android.gms.auth;

/*
 * Stand-in for Google Play services' com.google.android.gms.auth.UserRecoverableAuthException: a token
 * that needs the user's consent first; getIntent is the consent screen to start.
 */

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private static final long serialVersionUID = 1L;

	private final Intent intent;

	public UserRecoverableAuthException(String msg, Intent intent) {
		super(msg);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
