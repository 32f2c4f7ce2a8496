package com.google.android.gms.analytics;

/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker: keeps every hit it
 * is sent (the maps HitBuilders build, plus "&tid") in the public list hits, for tests to read.
 */

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	/** The hits sent, oldest first. */
	public final List<Map<String, String>> hits =
			Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		hits.add(hit);
	}
}
