package com.google.api.services.picasa;

/*
 * Stand-in for the Picasa Web Albums client's PicasaUrl: a feed address with the max-results and
 * kinds parameters. Its root is the system property stubs.picasa.url (read at use time; set by
 * standin.CloudServer.start()), by default the real "https://picasaweb.google.com/data/".
 */

import com.google.api.client.http.GenericUrl;
import com.google.api.client.util.Key;

public class PicasaUrl extends GenericUrl {

	public static final String DEFAULT_ROOT_URL = "https://picasaweb.google.com/data/";

	@Key("max-results")
	public Integer maxResults;

	@Key
	public String kinds;

	public PicasaUrl(String encodedUrl) {
		super(encodedUrl);
	}

	public static String rootUrl() {
		return System.getProperty("stubs.picasa.url", DEFAULT_ROOT_URL);
	}

	public static PicasaUrl relativeToRoot(String relativePath) {
		return new PicasaUrl(rootUrl() + relativePath);
	}
}
