package com.box.boxjavalibv2.requests.requestobjects;

/*
 * Stand-in for the Box Java SDK v2's
 * com.box.boxjavalibv2.requests.requestobjects.BoxImageRequestObject: the size wanted of a thumbnail.
 */
public class BoxImageRequestObject extends BoxDefaultRequestObject {

	public BoxImageRequestObject() {
	}

	public static BoxImageRequestObject previewRequestObject() {
		return new BoxImageRequestObject();
	}

	public BoxImageRequestObject setMaxWidth(int maxWidth) {
		getRequestExtras().addQueryParam("max_width", Integer.toString(maxWidth));
		return this;
	}

	public BoxImageRequestObject setMaxHeight(int maxHeight) {
		getRequestExtras().addQueryParam("max_height", Integer.toString(maxHeight));
		return this;
	}
}
