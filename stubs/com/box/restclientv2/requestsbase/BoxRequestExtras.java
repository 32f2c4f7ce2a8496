package com.box.restclientv2.requestsbase;

/*
 * Stand-in for the Box Java SDK v2's request extras: the query parameters and the "fields" list a
 * request carries.
 */

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoxRequestExtras {

	private final List<String> fields = new ArrayList<String>();
	private final Map<String, String> queryParams = new LinkedHashMap<String, String>();

	public BoxRequestExtras addField(String field) {
		if (!fields.contains(field)) {
			fields.add(field);
		}
		return this;
	}

	public BoxRequestExtras addQueryParam(String key, String value) {
		queryParams.put(key, value);
		return this;
	}

	public Map<String, String> getQueryParams() {
		return queryParams;
	}
}
