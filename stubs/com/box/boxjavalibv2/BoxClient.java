package com.box.boxjavalibv2;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.BoxClient, backed by the folder
 * <stubs.root>/box (system property read at each call). It is authenticated once given auth data with
 * an access token; its files and folders managers then answer from the folder. It never refreshes
 * the token, so refresh listeners are not kept.
 */

import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.IAuthData;
import com.box.boxjavalibv2.jsonparsing.BoxResourceHub;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;
import com.box.boxjavalibv2.resourcemanagers.BoxFilesManager;
import com.box.boxjavalibv2.resourcemanagers.BoxFoldersManager;

public class BoxClient {

	private final IBoxResourceHub resourceHub;
	private IAuthData authData;
	private BoxFilesManager filesManager;
	private BoxFoldersManager foldersManager;

	/** A null hub takes the default one; the id, secret, parser and config go unused. */
	public BoxClient(String clientId, String clientSecret, IBoxResourceHub hub, IBoxJSONParser parser, IBoxConfig config) {
		this.resourceHub = hub != null ? hub : createResourceHub();
	}

	protected IBoxResourceHub createResourceHub() {
		return new BoxResourceHub();
	}

	public IBoxResourceHub getResourceHub() {
		return resourceHub;
	}

	public void authenticate(IAuthData authData) {
		this.authData = authData;
	}

	public boolean isAuthenticated() {
		return authData != null && authData.getAccessToken() != null;
	}

	public void addOAuthRefreshListener(OAuthRefreshListener listener) {
	}

	public synchronized BoxFilesManager getFilesManager() {
		if (filesManager == null) {
			filesManager = new BoxFilesManager(this);
		}
		return filesManager;
	}

	public synchronized BoxFoldersManager getFoldersManager() {
		if (foldersManager == null) {
			foldersManager = new BoxFoldersManager(this);
		}
		return foldersManager;
	}
}
