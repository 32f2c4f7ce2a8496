package com.dropbox.client2.session;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.session.AccessTokenPair: an OAuth 1
 * access token and secret.
 */
public final class AccessTokenPair extends TokenPair {
	public AccessTokenPair(String key, String secret) {
		super(key, secret);
	}
}
