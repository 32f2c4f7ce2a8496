package com.google.android.gms.cast;

/*
 * Stand-in for Google Play services' com.google.android.gms.cast.ApplicationMetadata: a plain
 * description of the receiver application a cast session runs.
 */
public final class ApplicationMetadata {
	private final String applicationId;
	private final String name;

	public ApplicationMetadata(String applicationId, String name) {
		this.applicationId = applicationId;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
