package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveConnectSession: the access
 * token and scopes of a signed-in account.
 */

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LiveConnectSession {

	private final LiveAuthClient creator;
	private String accessToken;
	private Date expiresIn;
	private final List<String> scopes = new ArrayList<String>();

	LiveConnectSession(LiveAuthClient creator) {
		this.creator = creator;
	}

	void set(String accessToken, Date expiresIn, Iterable<String> scopes) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.scopes.clear();
		if (scopes != null) {
			for (String s : scopes) {
				this.scopes.add(s);
			}
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isExpired() {
		return expiresIn == null || new Date().after(expiresIn);
	}

	LiveAuthClient getAuthClient() {
		return creator;
	}
}
