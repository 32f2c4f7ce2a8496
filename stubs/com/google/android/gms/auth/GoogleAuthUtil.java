package com.google.android.gms.auth;

/*
 * Stand-in for Google Play services' com.google.android.gms.auth.GoogleAuthUtil, a sign-in stand-in:
 * getToken gives a token for an account of type "com.google" that the AccountManager holds (the same
 * token for the same account and scope until it is invalidated or cleared), and throws
 * GoogleAuthException ("BadUsername") for any other name.
 */

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	/** Issued tokens by account name + "\n" + scope. */
	private static final Map<String, String> TOKENS = new HashMap<String, String>();

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException,
			GoogleAuthException {
		// Unlike the library, never throws UserRecoverableAuthException, and allows the main
		// thread, where the library throws IllegalStateException.
		if (accountName == null || !hasAccount(context, accountName)) {
			throw new GoogleAuthException("BadUsername");
		}
		if (scope == null || scope.length() == 0) {
			throw new GoogleAuthException("Invalid scope");
		}
		String key = accountName + "\n" + scope;
		synchronized (TOKENS) {
			String token = TOKENS.get(key);
			if (token == null) {
				token = "ya29.standin-" + UUID.randomUUID().toString().replace("-", "");
				TOKENS.put(key, token);
			}
			return token;
		}
	}

	/** Forgets a token; the next getToken gives a new one. */
	public static void invalidateToken(Context context, String token) {
		synchronized (TOKENS) {
			Iterator<Map.Entry<String, String>> it = TOKENS.entrySet().iterator();
			while (it.hasNext()) {
				if (it.next().getValue().equals(token)) {
					it.remove();
				}
			}
		}
	}

	private static boolean hasAccount(Context context, String accountName) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
		for (Account a : accounts) {
			if (a.name.equals(accountName)) {
				return true;
			}
		}
		return false;
	}
}
