package com.google.android.gms.analytics;

/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics: one
 * instance per process that makes Trackers and records the activity reports it is given.
 * Nothing leaves the device: the hits stay in each Tracker (Tracker.hits) and the reports here
 * ("start:<class name>", "stop:<class name>") in activityReports, for tests to read.
 */

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	/** "start:<activity class>" / "stop:<activity class>", in the order reported. */
	public final List<String> activityReports = Collections.synchronizedList(new ArrayList<String>());
	/** Every tracker made, in order. */
	public final List<Tracker> trackers = Collections.synchronizedList(new ArrayList<Tracker>());
	/** How many times dispatchLocalHits was called. */
	public int dispatchCount;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		Tracker t = new Tracker(trackingId);
		trackers.add(t);
		return t;
	}

	public void reportActivityStart(Activity activity) {
		activityReports.add("start:" + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		activityReports.add("stop:" + activity.getClass().getName());
	}

	/** Hits are kept locally and never sent, so this only counts the request. */
	public synchronized void dispatchLocalHits() {
		dispatchCount++;
	}
}
