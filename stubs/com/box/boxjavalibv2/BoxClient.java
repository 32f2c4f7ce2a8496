package com.box.boxjavalibv2;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.BoxClient, backed by the folder
 * <stubs.root>/box (system property read at each call). It is authenticated once given auth data with
 * an access token; its files and folders managers then answer from the folder.
 */

import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.IAuthData;
import com.box.boxjavalibv2.jsonparsing.BoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.BoxResourceHub;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;
import com.box.boxjavalibv2.resourcemanagers.BoxFilesManager;
import com.box.boxjavalibv2.resourcemanagers.BoxFoldersManager;

import java.util.ArrayList;
import java.util.List;

public class BoxClient {

	private final String clientId;
	private final String clientSecret;
	private final IBoxResourceHub resourceHub;
	private final IBoxJSONParser jsonParser;
	private final IBoxConfig config;
	private IAuthData authData;
	private final List<OAuthRefreshListener> refreshListeners = new ArrayList<OAuthRefreshListener>();
	private BoxFilesManager filesManager;
	private BoxFoldersManager foldersManager;

	/** A null hub, parser or config takes the default one. */
	public BoxClient(String clientId, String clientSecret, IBoxResourceHub hub, IBoxJSONParser parser, IBoxConfig config) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.resourceHub = hub != null ? hub : createResourceHub();
		this.jsonParser = parser != null ? parser : new BoxJSONParser(this.resourceHub);
		this.config = config;
	}

	protected IBoxResourceHub createResourceHub() {
		return new BoxResourceHub();
	}

	public String getClientId() {
		return clientId;
	}

	public IBoxResourceHub getResourceHub() {
		return resourceHub;
	}

	public IBoxJSONParser getJSONParser() {
		return jsonParser;
	}

	public void authenticate(IAuthData authData) {
		this.authData = authData;
	}

	public boolean isAuthenticated() {
		return authData != null && authData.getAccessToken() != null;
	}

	public void addOAuthRefreshListener(OAuthRefreshListener listener) {
		refreshListeners.add(listener);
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
