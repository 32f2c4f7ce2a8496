package com.google.android.gms.analytics;

/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics: one
 * instance per process that makes Trackers. Nothing leaves the device and nothing is kept: the
 * activity reports and the dispatch request are taken and dropped.
 */

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}

	/** No hits are kept, so there is nothing to send. */
	public void dispatchLocalHits() {
	}
}
