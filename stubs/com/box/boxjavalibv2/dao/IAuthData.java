package com.box.boxjavalibv2.dao;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.dao.IAuthData: OAuth tokens.
 */
public interface IAuthData {
	String getAccessToken();

	String getRefreshToken();

	String getTokenType();

	Integer getExpiresIn();
}
