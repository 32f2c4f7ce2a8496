package com.google.android.gms.cast;

/*
 * Stand-in for Google Play services' com.google.android.gms.cast.MediaMetadata: a plain holder of
 * a media type and string values (the title).
 */

import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;
	public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
	public static final int MEDIA_TYPE_PHOTO = 4;

	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

	private final int mediaType;
	private final Map<String, String> values = new HashMap<String, String>();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}
}
