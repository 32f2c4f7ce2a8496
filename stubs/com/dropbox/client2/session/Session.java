package com.dropbox.client2.session;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.session.Session: what DropboxAPI and
 * RESTUtility need of a session (keys, tokens, access type, locale, servers, signing).
 */

import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;

public interface Session {

	/** Whole Dropbox ("dropbox") or the app's own folder ("sandbox"); toString gives the URL part. */
	public enum AccessType {
		DROPBOX("dropbox"), APP_FOLDER("sandbox"), AUTO("auto");

		private final String urlPart;

		private AccessType(String urlPart) {
			this.urlPart = urlPart;
		}

		@Override
		public String toString() {
			return urlPart;
		}
	}

	public AppKeyPair getAppKeyPair();

	public AccessTokenPair getAccessTokenPair();

	public String getOAuth2AccessToken();

	public AccessType getAccessType();

	public Locale getLocale();

	public boolean isLinked();

	public void sign(HttpRequest request);

	public void unlink();

	public HttpClient getHttpClient();

	public String getAPIServer();

	public String getContentServer();

	public String getWebServer();
}
