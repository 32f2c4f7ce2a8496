package com.box.boxjavalibv2.dao;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.dao.BoxFile: an item of type "file".
 */

public class BoxFile extends BoxItem {
	public BoxFile() {
		put(FIELD_TYPE, "file");
	}
}
