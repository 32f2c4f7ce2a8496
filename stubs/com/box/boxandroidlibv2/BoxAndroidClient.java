package com.box.boxandroidlibv2;

/*
 * Stand-in for the Box Android SDK v2's com.box.boxandroidlibv2.BoxAndroidClient: a BoxClient (backed
 * by <stubs.root>/box) whose default resource hub gives the Android item classes (BoxAndroidFolder,
 * BoxAndroidFile).
 */

import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.BoxClient;
import com.box.boxjavalibv2.IBoxConfig;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;

public class BoxAndroidClient extends BoxClient {

	public BoxAndroidClient(String clientId, String clientSecret, IBoxResourceHub hub, IBoxJSONParser parser, IBoxConfig config) {
		super(clientId, clientSecret, hub, parser, config);
	}

	@Override
	protected IBoxResourceHub createResourceHub() {
		return new AndroidBoxResourceHub();
	}
}
