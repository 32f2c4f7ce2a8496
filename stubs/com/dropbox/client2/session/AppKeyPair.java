package com.dropbox.client2.session;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.session.AppKeyPair: the app's key and
 * secret.
 */
public final class AppKeyPair extends TokenPair {
	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
