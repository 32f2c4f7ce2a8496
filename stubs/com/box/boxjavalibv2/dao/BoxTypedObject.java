package com.box.boxjavalibv2.dao;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.dao.BoxTypedObject: an object with a type,
 * an id and ISO 8601 created/modified times.
 */

public class BoxTypedObject extends BoxObject {

	public static final String FIELD_TYPE = "type";
	public static final String FIELD_ID = "id";
	public static final String FIELD_CREATED_AT = "created_at";
	public static final String FIELD_MODIFIED_AT = "modified_at";

	public BoxTypedObject() {
	}

	public String getId() {
		return (String) getValue(FIELD_ID);
	}

	/** ISO 8601, e.g. "2012-12-12T10:53:43+00:00". */
	public String getCreatedAt() {
		return (String) getValue(FIELD_CREATED_AT);
	}

	/** ISO 8601, e.g. "2012-12-12T10:53:43+00:00". */
	public String getModifiedAt() {
		return (String) getValue(FIELD_MODIFIED_AT);
	}
}
