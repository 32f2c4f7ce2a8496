package com.dropbox.client2.session;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.session.Session: what DropboxAPI and
 * RESTUtility need of a session (token, access type, locale, content server, signing, HTTP client).
 */

import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;

public interface Session {

	/** Whole Dropbox ("dropbox"); toString gives the URL part. */
	public enum AccessType {
		/**
		 * Only DROPBOX here; the SDK also has APP_FOLDER, whose URL part is "sandbox".
		 */
		DROPBOX("dropbox");

		private final String urlPart;

		private AccessType(String urlPart) {
			this.urlPart = urlPart;
		}

		@Override
		public String toString() {
			return urlPart;
		}
	}

	public String getOAuth2AccessToken();

	public AccessType getAccessType();

	public Locale getLocale();

	public boolean isLinked();

	public void sign(HttpRequest request);

	public HttpClient getHttpClient();

	public String getContentServer();
}
