package com.box.boxjavalibv2.dao;

/*
 * Stand-in for the Box Java SDK v2's com.box.boxjavalibv2.dao.BoxObject: an object of the Box API,
 * holding its JSON fields by name (BoxJSONParser reads and writes them).
 */

import java.util.LinkedHashMap;
import java.util.Map;

public class BoxObject {

	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public BoxObject() {
	}

	/** The value of a JSON field, or null. */
	public Object getValue(String key) {
		return properties.get(key);
	}

	public void put(String key, Object value) {
		properties.put(key, value);
	}

	/** All fields, in order (live map). */
	public Map<String, Object> getProperties() {
		return properties;
	}
}
