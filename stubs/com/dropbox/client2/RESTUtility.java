/*
 * Builds the SDK's request URLs and executes requests. The SDK sends every request through the
 * session's HttpClient, but this stub answers requests to the session's content server itself,
 * from the backing folder (whole files, byte ranges and scaled thumbnails). Only requests to other
 * hosts go out over the network.
 */
package com.dropbox.client2;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.RESTUtility. buildURL makes the
 * SDK's URLs; execute answers requests to the session's content server itself, from the folder
 * <stubs.root>/dropbox (system property read at each request): "/<ver>/files/<root><path>" gives the
 * file's bytes, honouring a Range header ("bytes=a-b", "bytes=a-", 206 with Content-Range), and
 * "/<ver>/thumbnails/<root><path>?size=..&format=.." gives the image scaled down. Requests must be
 * signed (Authorization header), as the real server wants. Requests to any other host go out through
 * the session's HttpClient.
 */

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import standin.StandinFiles;

public class RESTUtility {

	private RESTUtility() {
	}

	/**
	 * "https://host:443/<apiVersion><target>?params", encoded as the SDK does (spaces as %20, '/'
	 * kept).
	 */
	public static String buildURL(String host, int apiVersion, String target, String[] params) {
		if (!target.startsWith("/")) {
			target = "/" + target;
		}
		try {
			target = URLEncoder.encode("/" + apiVersion + target, "UTF-8");
			target = target.replace("%2F", "/");
			if (params != null && params.length > 0) {
				target += "?" + urlencode(params);
			}
			target = target.replace("+", "%20").replace("*", "%2A");
		} catch (UnsupportedEncodingException uce) {
			return null;
		}
		return "https://" + host + ":443" + target;
	}

	private static String urlencode(String[] params) throws UnsupportedEncodingException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] == null) {
				continue;
			}
			if (b.length() > 0) {
				b.append('&');
			}
			b.append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return b.toString();
	}

	public static HttpResponse execute(Session session, HttpUriRequest req) throws DropboxException {
		return execute(session, req, -1);
	}

	/**
	 * socketTimeoutOverrideMs is ignored in this stub, whereas the SDK applies it as the request's
	 * socket timeout.
	 */
	public static HttpResponse execute(Session session, HttpUriRequest req, int socketTimeoutOverrideMs) throws DropboxException {
		URI uri = req.getURI();
		if (session.getContentServer().equalsIgnoreCase(uri.getHost())) {
			return serveContent(req);
		}
		try {
			HttpResponse response = session.getHttpClient().execute(req);
			int code = response.getStatusLine().getStatusCode();
			if (code < 200 || code >= 300) {
				throw new DropboxServerException(code, response.getStatusLine().getReasonPhrase());
			}
			return response;
		} catch (IOException e) {
			throw new DropboxIOException(e);
		}
	}

	private static HttpResponse serveContent(HttpUriRequest req) throws DropboxException {
		if (req.getFirstHeader("Authorization") == null) {
			throw new DropboxUnlinkedException("request is not signed");
		}
		URI uri = req.getURI();
		// "/<version>/<files|thumbnails>/<root>/<path>"
		String[] parts = uri.getPath().split("/", 5);
		if (parts.length < 4) {
			throw new DropboxServerException(DropboxServerException._400_BAD_REQUEST, "Bad Request");
		}
		String kind = parts[2];
		String rel = parts.length > 4 ? parts[4] : "";
		while (rel.endsWith("/")) {
			rel = rel.substring(0, rel.length() - 1);
		}
		File file = StandinFiles.resolve(StandinFiles.root("dropbox"), rel);
		if (file == null || !file.exists() || file.isDirectory()) {
			throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Not Found");
		}
		try {
			if (kind.equals("thumbnails")) {
				Map<String, String> q = query(uri.getRawQuery());
				DropboxAPI.ThumbSize size = DropboxAPI.ThumbSize.fromAPISize(q.get("size"));
				String format = "PNG".equalsIgnoreCase(q.get("format")) ? "png" : "jpeg";
				byte[] thumb = StandinFiles.thumbnail(file, size.width, size.height, format);
				if (thumb == null) {
					throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "No thumbnail");
				}
				return response(200, "OK", new ByteArrayInputStream(thumb), thumb.length, "image/" + format, null);
			}
			if (!kind.equals("files")) {
				throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Not Found");
			}
			long length = file.length();
			Header rangeHeader = req.getFirstHeader("Range");
			long[] range = StandinFiles.parseRange(rangeHeader == null ? null : rangeHeader.getValue(), length);
			String mime = StandinFiles.mimeType(file.getName());
			if (range == null) {
				return response(200, "OK", StandinFiles.openRange(file, 0, length - 1), length, mime, null);
			}
			if (range[0] < 0) {
				throw new DropboxServerException(DropboxServerException._416_RANGE_NOT_SATISFIABLE, "Requested Range Not Satisfiable");
			}
			return response(206, "Partial Content", StandinFiles.openRange(file, range[0], range[1]), range[1] - range[0] + 1, mime,
					"bytes " + range[0] + "-" + range[1] + "/" + length);
		} catch (IOException e) {
			throw new DropboxIOException(e);
		}
	}

	private static HttpResponse response(int code, String reason, InputStream in, long length, String mime, String contentRange) {
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code, reason));
		InputStreamEntity entity = new InputStreamEntity(in, length);
		entity.setContentType(mime);
		response.setEntity(entity);
		response.addHeader("Content-Type", mime);
		response.addHeader("Content-Length", Long.toString(length));
		response.addHeader("Accept-Ranges", "bytes");
		if (contentRange != null) {
			response.addHeader("Content-Range", contentRange);
		}
		return response;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> ret = new HashMap<String, String>();
		if (raw == null) {
			return ret;
		}
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			try {
				if (eq < 0) {
					ret.put(URLDecoder.decode(kv, "UTF-8"), "");
				} else {
					ret.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return ret;
	}
}
