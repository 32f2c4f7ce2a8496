package com.microsoft.live;

/*
 * Stand-in for the Live SDK for Android's com.microsoft.live.LiveOperation: a finished API call and
 * its JSON result.
 */

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOperation {

	private final String method;
	private final String path;
	private final Object userState;
	private String rawResult;
	private JSONObject result;
	private volatile boolean canceled;

	LiveOperation(String method, String path, Object userState) {
		this.method = method;
		this.path = path;
		this.userState = userState;
	}

	void setResult(JSONObject result) {
		this.result = result;
		this.rawResult = result == null ? null : result.toString();
	}

	public void cancel() {
		canceled = true;
	}

	boolean isCanceled() {
		return canceled;
	}

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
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

	public Object getUserState() {
		return userState;
	}
}
