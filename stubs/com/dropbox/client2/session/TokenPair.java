package com.dropbox.client2.session;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.session.TokenPair: a key and a secret.
 */
public abstract class TokenPair {
	public final String key;
	public final String secret;

	public TokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
