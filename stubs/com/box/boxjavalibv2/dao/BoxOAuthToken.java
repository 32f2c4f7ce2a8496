package com.box.boxjavalibv2.dao;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.dao.BoxOAuthToken: the OAuth tokens as the
 * token endpoint answers them (access_token, refresh_token, token_type, expires_in).
 */

public class BoxOAuthToken extends BoxObject implements IAuthData {

	public static final String FIELD_ACCESS_TOKEN = "access_token";
	public static final String FIELD_REFRESH_TOKEN = "refresh_token";
	public static final String FIELD_TOKEN_TYPE = "token_type";
	public static final String FIELD_EXPIRES_IN = "expires_in";

	public BoxOAuthToken() {
	}

	public String getAccessToken() {
		return (String) getValue(FIELD_ACCESS_TOKEN);
	}

	public String getRefreshToken() {
		return (String) getValue(FIELD_REFRESH_TOKEN);
	}

	public String getTokenType() {
		return (String) getValue(FIELD_TOKEN_TYPE);
	}

	public Integer getExpiresIn() {
		Object v = getValue(FIELD_EXPIRES_IN);
		return v == null ? null : Integer.valueOf(((Number) v).intValue());
	}
}
