package com.box.boxjavalibv2.dao;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.dao.BoxItem: a file or folder with a name
 * and a size in bytes (a folder's is the total of its contents).
 */

public class BoxItem extends BoxTypedObject {

	public static final String FIELD_NAME = "name";
	public static final String FIELD_SIZE = "size";
	public static final String FIELD_ETAG = "etag";

	public BoxItem() {
	}

	public String getName() {
		return (String) getValue(FIELD_NAME);
	}

	public Double getSize() {
		Object v = getValue(FIELD_SIZE);
		return v == null ? null : Double.valueOf(((Number) v).doubleValue());
	}
}
