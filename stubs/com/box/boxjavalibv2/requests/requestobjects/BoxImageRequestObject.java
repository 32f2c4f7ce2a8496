package com.box.boxjavalibv2.requests.requestobjects;

/*
 * Stand-in for the Box Java SDK v2's
 * com.box.boxjavalibv2.requests.requestobjects.BoxImageRequestObject: a thumbnail request's type (the
 * stand-in's thumbnails are all 128 x 128, whatever it asks).
 */
public class BoxImageRequestObject extends BoxDefaultRequestObject {

	public BoxImageRequestObject() {
	}
}
