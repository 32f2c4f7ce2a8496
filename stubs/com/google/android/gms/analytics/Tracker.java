package com.google.android.gms.analytics;

/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker: takes the hits it
 * is sent (the maps HitBuilders build) and drops them.
 */

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void send(Map<String, String> params) {
	}
}
