package com.box.restclientv2.requestsbase;

/*
 * Stand-in for the Box Java SDK v2's request extras: the query parameters a request carries. The
 * "fields" it names are not kept, as every item carries all its fields.
 */

import java.util.LinkedHashMap;
import java.util.Map;

public class BoxRequestExtras {

	private final Map<String, String> queryParams = new LinkedHashMap<String, String>();

	public BoxRequestExtras addField(String field) {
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
