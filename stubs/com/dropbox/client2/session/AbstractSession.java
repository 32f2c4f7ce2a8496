package com.dropbox.client2.session;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.session.AbstractSession: keeps the app
 * key pair, the access type and an OAuth 2 token or OAuth 1 token pair; sign() puts them in the
 * Authorization header as the SDK does. Its content server name is answered by RESTUtility from the
 * folder <stubs.root>/dropbox.
 */

import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractSession implements Session {

	private static final String CONTENT_SERVER = "api-content.dropbox.com";

	private final AppKeyPair appKeyPair;
	private final AccessType accessType;
	private AccessTokenPair accessTokenPair;
	private String oauth2AccessToken;
	private HttpClient client;

	public AbstractSession(AppKeyPair appKeyPair, AccessType type) {
		if (appKeyPair == null) {
			throw new IllegalArgumentException("'appKeyPair' must be non-null");
		}
		this.appKeyPair = appKeyPair;
		this.accessType = type;
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		if (accessTokenPair == null) {
			throw new IllegalArgumentException("'accessTokenPair' must be non-null");
		}
		this.accessTokenPair = accessTokenPair;
		this.oauth2AccessToken = null;
	}

	public String getOAuth2AccessToken() {
		return oauth2AccessToken;
	}

	public void setOAuth2AccessToken(String oauth2AccessToken) {
		if (oauth2AccessToken == null) {
			throw new IllegalArgumentException("'oauth2AccessToken' must be non-null");
		}
		this.oauth2AccessToken = oauth2AccessToken;
		this.accessTokenPair = null;
	}

	public AccessType getAccessType() {
		return accessType;
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public boolean isLinked() {
		return oauth2AccessToken != null || accessTokenPair != null;
	}

	public void sign(HttpRequest request) {
		if (oauth2AccessToken != null) {
			request.addHeader("Authorization", "Bearer " + oauth2AccessToken);
		} else if (accessTokenPair != null) {
			request.addHeader("Authorization", "OAuth oauth_version=\"1.0\", oauth_signature_method=\"PLAINTEXT\", oauth_consumer_key=\""
					+ appKeyPair.key + "\", oauth_token=\"" + accessTokenPair.key + "\", oauth_signature=\"" + appKeyPair.secret + "&"
					+ accessTokenPair.secret + "\"");
		}
	}

	public synchronized HttpClient getHttpClient() {
		// A plain DefaultHttpClient with library defaults; the SDK's session gives its client its
		// own timeouts.
		if (client == null) {
			client = new DefaultHttpClient();
		}
		return client;
	}

	public String getContentServer() {
		return CONTENT_SERVER;
	}
}
