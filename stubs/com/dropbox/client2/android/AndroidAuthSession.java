package com.dropbox.client2.android;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.android.AndroidAuthSession. Sign-in
 * succeeds at once: startOAuth2Authentication issues a new token instead of opening the Dropbox app or
 * browser, and as with the SDK's AuthActivity the result waits (process-wide) until
 * authenticationSuccessful()/finishAuthentication() pick it up on resume.
 */

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AppKeyPair;

import java.util.UUID;

import standin.StandinFiles;

public class AndroidAuthSession extends AbstractSession {

	/** The sign-in result waiting to be finished, like the SDK's AuthActivity.result. */
	private static String pendingOAuth2Token;
	private static String pendingUid;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}

	/** OAuth 2 sign-in: the account is signed in at once with a new token. */
	public void startOAuth2Authentication(Context context) {
		synchronized (AndroidAuthSession.class) {
			pendingOAuth2Token = "standin-dropbox-" + UUID.randomUUID().toString();
			pendingUid = uid();
		}
	}

	public boolean authenticationSuccessful() {
		synchronized (AndroidAuthSession.class) {
			return pendingOAuth2Token != null;
		}
	}

	/** Takes the waiting sign-in result into this session; returns the account's uid. */
	public String finishAuthentication() throws IllegalStateException {
		synchronized (AndroidAuthSession.class) {
			if (pendingOAuth2Token == null) {
				throw new IllegalStateException("no authentication result to finish");
			}
			setOAuth2AccessToken(pendingOAuth2Token);
			String uid = pendingUid;
			pendingOAuth2Token = null;
			pendingUid = null;
			return uid;
		}
	}

	/** The account id: derived from the backing folder's path. */
	private static String uid() {
		return String.valueOf(Math.abs((System.getProperty(StandinFiles.ROOT_PROPERTY, "") + "/dropbox").hashCode()));
	}
}
