package com.box.boxjavalibv2.authorization;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.authorization.OAuthRefreshListener: told
 * the new auth data when the client refreshes its token.
 */

import com.box.boxjavalibv2.dao.IAuthData;

public interface OAuthRefreshListener {
	void onRefresh(IAuthData newAuthData);
}
