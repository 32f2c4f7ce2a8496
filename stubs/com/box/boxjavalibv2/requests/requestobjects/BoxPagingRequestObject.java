package com.box.boxjavalibv2.requests.requestobjects;

/*
 * Stand-in for the Box Java SDK v2's
 * com.box.boxjavalibv2.requests.requestobjects.BoxPagingRequestObject: a request for one page
 * (limit, offset) of a folder's items.
 */
public class BoxPagingRequestObject extends BoxDefaultRequestObject {

	public static final int DEFAULT_LIMIT = 100;
	public static final int MAX_LIMIT = 1000;

	public BoxPagingRequestObject() {
	}

	public static BoxPagingRequestObject pagingRequestObject(int limit, int offset) {
		return new BoxPagingRequestObject().setPage(limit, offset);
	}

	public BoxPagingRequestObject setPage(int limit, int offset) {
		getRequestExtras().addQueryParam("limit", Integer.toString(limit));
		getRequestExtras().addQueryParam("offset", Integer.toString(offset));
		return this;
	}
}
