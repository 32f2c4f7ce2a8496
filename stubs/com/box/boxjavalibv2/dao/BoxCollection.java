package com.box.boxjavalibv2.dao;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.dao.BoxCollection: one page of entries and
 * the total count.
 */

import java.util.ArrayList;

public class BoxCollection extends BoxObject {

	public static final String FIELD_TOTAL_COUNT = "total_count";
	public static final String FIELD_ENTRIES = "entries";

	public BoxCollection() {
	}

	@SuppressWarnings("unchecked")
	public ArrayList<BoxTypedObject> getEntries() {
		return (ArrayList<BoxTypedObject>) getValue(FIELD_ENTRIES);
	}
}
