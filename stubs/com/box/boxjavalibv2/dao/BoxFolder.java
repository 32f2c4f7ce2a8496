package com.box.boxjavalibv2.dao;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.dao.BoxFolder: an item of type "folder".
 */

public class BoxFolder extends BoxItem {
	public BoxFolder() {
		put(FIELD_TYPE, "folder");
	}
}
