package com.google.api.services.picasa;

/*
 * Stand-in for the Picasa Web Albums client's PicasaClient: fetches the user and album Atom feeds over
 * the given google-http-client request factory (so the credential signs them) and parses them.
 * max_album and max_photo (when > 0) are sent as max-results of the user feed and of album feeds.
 */

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.UserFeed;

import java.io.IOException;
import java.io.InputStream;

public class PicasaClient {

	/** The most albums a user feed returns; none when <= 0. */
	public int max_album = -1;
	/** The most photos an album feed returns; none when <= 0. */
	public int max_photo = -1;

	private final HttpRequestFactory requestFactory;
	private String applicationName;

	public PicasaClient(HttpRequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public UserFeed executeGetUserFeed(PicasaUrl url) throws IOException {
		url.kinds = "album";
		if (max_album > 0) {
			url.maxResults = Integer.valueOf(max_album);
		}
		HttpResponse response = execute(url);
		InputStream in = response.getContent();
		try {
			return AtomParser.userFeed(in);
		} finally {
			response.disconnect();
		}
	}

	public AlbumFeed executeGetAlbumFeed(PicasaUrl url) throws IOException {
		url.kinds = "photo";
		if (max_photo > 0) {
			url.maxResults = Integer.valueOf(max_photo);
		}
		HttpResponse response = execute(url);
		InputStream in = response.getContent();
		try {
			return AtomParser.albumFeed(in);
		} finally {
			response.disconnect();
		}
	}

	private HttpResponse execute(PicasaUrl url) throws IOException {
		HttpRequest request = requestFactory.buildGetRequest(url);
		if (applicationName != null) {
			request.getHeaders().setUserAgent(applicationName);
		}
		request.getHeaders().set("GData-Version", "2");
		return request.execute();
	}
}
