package com.google.android.gms.auth;

/*
 * Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthException: a token could
 * not be had, e.g. for an account the AccountManager does not hold.
 */
public class GoogleAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public GoogleAuthException(String err) {
		super(err);
	}
}
