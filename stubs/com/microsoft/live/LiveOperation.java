package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveOperation: a finished API call and
 * its JSON result.
 */

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOperation {

	private String rawResult;
	private JSONObject result;

	LiveOperation() {
	}

	void setResult(JSONObject result) {
		this.result = result;
		this.rawResult = result == null ? null : result.toString();
	}

	public JSONObject getResult() {
		if (result == null && rawResult != null) {
			try {
				result = new JSONObject(rawResult);
			} catch (JSONException e) {
				return null;
			}
		}
		return result;
	}
}
