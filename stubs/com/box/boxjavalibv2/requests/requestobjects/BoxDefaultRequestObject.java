package com.box.boxjavalibv2.requests.requestobjects;

/*
 * Stand-in for the Box Java SDK v2's
 * com.box.boxjavalibv2.requests.requestobjects.BoxDefaultRequestObject: a request's extras.
 */

import com.box.restclientv2.requestsbase.BoxRequestExtras;

public class BoxDefaultRequestObject {

	private final BoxRequestExtras extras = new BoxRequestExtras();

	public BoxDefaultRequestObject() {
	}

	public BoxRequestExtras getRequestExtras() {
		return extras;
	}
}
