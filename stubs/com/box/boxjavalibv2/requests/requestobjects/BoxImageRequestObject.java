package com.box.boxjavalibv2.requests.requestobjects;

/*
 * Stand-in for the Box Java SDK v2's
 * com.box.boxjavalibv2.requests.requestobjects.BoxImageRequestObject: the size wanted of a thumbnail.
 */
public class BoxImageRequestObject extends BoxDefaultRequestObject {

	public BoxImageRequestObject() {
	}
}
