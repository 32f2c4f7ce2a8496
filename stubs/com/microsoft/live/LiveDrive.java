package com.microsoft.live;

/*
 * Part of the Live SDK stand-in (no class of the SDK): answers Live API paths from the folder
 * <stubs.root>/onedrive (system property read at each call), in the JSON shapes of the OneDrive (v5.0)
 * API. "me" is the user; "me/skydrive" the root folder, "me/skydrive/files" its items; "<id>" an item
 * and "<id>/files" a folder's items ({"data":[...]}); "<id>/content" a file's bytes. Ids are
 * "folder.<x>" and "file.<x>", <x> being the path relative to stubs.root Base64url-encoded (the root
 * folder is "folder.<user id>"). Files' "source" and "picture"/"images" addresses point at
 * standin.CloudServer, which serves their bytes and thumbnails.
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.CloudServer;
import standin.StandinFiles;

final class LiveDrive {

	static final String API_URL = "https://apis.live.net/v5.0/";

	private LiveDrive() {
	}

	static File base() {
		return StandinFiles.root("onedrive");
	}

	static String userId() {
		return Integer.toHexString(base().getAbsolutePath().hashCode());
	}

	static String rootId() {
		return "folder." + userId();
	}

	static String idOf(File f) {
		if (StandinFiles.relative(base(), f).length() == 0) {
			return rootId();
		}
		return (f.isDirectory() ? "folder." : "file.") + StandinFiles.idOf(f);
	}

	/** The existing file or folder an id names, or null. */
	static File fileOf(String id) {
		if (id.equals(rootId())) {
			return base();
		}
		String pathId;
		if (id.startsWith("folder.")) {
			pathId = id.substring(7);
		} else if (id.startsWith("file.")) {
			pathId = id.substring(5);
		} else {
			return null;
		}
		File f = StandinFiles.fileOf(pathId);
		if (f == null || !f.exists() || StandinFiles.relative(base(), f) == null) {
			return null;
		}
		return f;
	}

	/** The path's segments: the API address and a leading '/' dropped, the query left out. */
	private static String[] segments(String path) {
		String p = path;
		if (p.startsWith(API_URL)) {
			p = p.substring(API_URL.length());
		}
		// The query is cut off here, so parameters the OneDrive API honours, such as filter, limit
		// and offset, have no effect: a folder's listing always holds all its items.
		int q = p.indexOf('?');
		if (q >= 0) {
			p = p.substring(0, q);
		}
		while (p.startsWith("/")) {
			p = p.substring(1);
		}
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		return p.split("/");
	}

	private static LiveOperationException notFound(String path) {
		return new LiveOperationException("The resource '" + path + "' could not be found.");
	}

	/** The JSON a GET of the path answers. */
	static JSONObject get(String path) throws LiveOperationException {
		if (path.startsWith("http://") || (path.startsWith("https://") && !path.startsWith(API_URL))) {
			throw new LiveOperationException("Not an API path: " + path);
		}
		String[] s = segments(path);
		try {
			if (s.length == 1 && s[0].equals("me")) {
				return user();
			}
			File f;
			int rest;
			if (s.length >= 2 && s[0].equals("me") && s[1].equals("skydrive")) {
				f = base();
				rest = 2;
			} else {
				f = fileOf(s[0]);
				rest = 1;
			}
			if (f == null || !f.exists()) {
				throw notFound(path);
			}
			if (s.length == rest) {
				return item(f);
			}
			if (s.length == rest + 1 && s[rest].equals("files") && f.isDirectory()) {
				JSONArray data = new JSONArray();
				List<File> ordered = new ArrayList<File>();
				for (File c : StandinFiles.children(f)) {
					if (c.isDirectory()) {
						ordered.add(c);
					}
				}
				for (File c : StandinFiles.children(f)) {
					if (!c.isDirectory()) {
						ordered.add(c);
					}
				}
				for (File c : ordered) {
					data.put(item(c));
				}
				JSONObject ret = new JSONObject();
				ret.put("data", data);
				return ret;
			}
			throw notFound(path);
		} catch (JSONException e) {
			throw new LiveOperationException("JSON", e);
		}
	}

	/** The bytes of a file: an "<id>/content" or "<id>" path, or an absolute address (fetched). */
	static LiveDownloadOperation download(String path, String accessToken) throws LiveOperationException {
		LiveDownloadOperation op = new LiveDownloadOperation();
		try {
			if (path.startsWith("http://") || (path.startsWith("https://") && !path.startsWith(API_URL))) {
				HttpURLConnection con = (HttpURLConnection) new URL(path).openConnection();
				if (accessToken != null) {
					con.setRequestProperty("Authorization", "Bearer " + accessToken);
				}
				int code = con.getResponseCode();
				if (code >= 400) {
					con.disconnect();
					throw new LiveOperationException("HTTP " + code + " for " + path);
				}
				op.setStream(con.getInputStream());
				return op;
			}
			String[] s = segments(path);
			File f = fileOf(s[0]);
			if (f == null || f.isDirectory() || s.length > 2 || (s.length == 2 && !s[1].equals("content"))) {
				throw notFound(path);
			}
			op.setStream(new FileInputStream(f));
			return op;
		} catch (IOException e) {
			throw new LiveOperationException("Download failed: " + path, e);
		}
	}

	private static JSONObject user() throws JSONException {
		File b = base();
		JSONObject u = new JSONObject();
		u.put("id", userId());
		u.put("name", b.getName());
		u.put("first_name", b.getName());
		u.put("last_name", "");
		u.put("link", "https://profile.live.com/");
		u.put("gender", JSONObject.NULL);
		u.put("locale", "en_US");
		u.put("updated_time", StandinFiles.isoLive(b.lastModified()));
		return u;
	}

	private static JSONObject item(File f) throws JSONException {
		String server = CloudServer.start();
		boolean isRoot = StandinFiles.relative(base(), f).length() == 0;
		String id = idOf(f);
		String name = f.getName();
		String time = StandinFiles.isoLive(f.lastModified());
		JSONObject o = new JSONObject();
		o.put("id", id);
		JSONObject from = new JSONObject();
		from.put("name", base().getName());
		from.put("id", userId());
		o.put("from", from);
		o.put("name", isRoot ? "SkyDrive" : name);
		o.put("description", "");
		o.put("parent_id", isRoot ? JSONObject.NULL : idOf(f.getParentFile()));
		o.put("size", StandinFiles.size(f));
		o.put("link", "https://skydrive.live.com/?cid=" + userId() + "&id=" + id);
		// Comment count, comment and sharing settings are fixed values here, not read from
		// anything about the item.
		o.put("comments_count", 0);
		o.put("comments_enabled", false);
		o.put("is_embeddable", true);
		JSONObject shared = new JSONObject();
		shared.put("access", "Just me");
		o.put("shared_with", shared);
		// Creation, update and client-update times all take the file's last-modified time, where
		// the service keeps them apart.
		o.put("created_time", time);
		o.put("updated_time", time);
		o.put("client_updated_time", time);
		if (f.isDirectory()) {
			o.put("upload_location", API_URL + id + "/files/");
			o.put("count", StandinFiles.children(f).size());
			o.put("type", "folder");
			return o;
		}
		String pathId = StandinFiles.idOf(f);
		String seg = StandinFiles.urlSegment(name);
		String source = server + "/onedrive/content/" + pathId + "/" + seg;
		o.put("upload_location", API_URL + id + "/content/");
		o.put("source", source);
		if (StandinFiles.isImage(name)) {
			int[] size = StandinFiles.imageSize(f);
			o.put("type", "photo");
			o.put("picture", server + "/onedrive/thumb/176/" + pathId + "/" + seg);
			JSONArray images = new JSONArray();
			images.put(image(size, 800, server + "/onedrive/thumb/800/" + pathId + "/" + seg, "normal"));
			images.put(image(size, 176, server + "/onedrive/thumb/176/" + pathId + "/" + seg, "album"));
			images.put(image(size, 96, server + "/onedrive/thumb/96/" + pathId + "/" + seg, "thumbnail"));
			images.put(image(size, Integer.MAX_VALUE, source, "full"));
			o.put("images", images);
			o.put("width", size[0]);
			o.put("height", size[1]);
			// when_taken is always null here, where the service gives a photo's capture time when
			// it has one.
			o.put("when_taken", JSONObject.NULL);
			o.put("tags_count", 0);
			o.put("tags_enabled", true);
		} else if (StandinFiles.isVideo(name)) {
			o.put("type", "video");
			o.put("picture", server + "/onedrive/thumb/176/" + pathId + "/" + seg);
			// A video's width, height, duration and bitrate are fixed at 0 here; the service
			// reports the video's own values.
			o.put("width", 0);
			o.put("height", 0);
			o.put("duration", 0);
			o.put("bitrate", 0);
			o.put("tags_count", 0);
			o.put("tags_enabled", true);
		} else if (StandinFiles.isAudio(name)) {
			o.put("type", "audio");
			o.put("title", StandinFiles.baseName(name));
			// Artist and album are always null and duration 0 here, where the service fills them
			// from the audio file.
			o.put("artist", JSONObject.NULL);
			o.put("album", JSONObject.NULL);
			o.put("duration", 0);
		} else {
			o.put("type", "file");
		}
		return o;
	}

	/** An "images" element: the size the server's thumbnail of that bound has. */
	private static JSONObject image(int[] size, int bound, String source, String type) throws JSONException {
		double scale = size[0] == 0 || size[1] == 0 ? 1.0 : Math.min(1.0, Math.min((double) bound / size[0], (double) bound / size[1]));
		JSONObject i = new JSONObject();
		i.put("height", (int) Math.round(size[1] * scale));
		i.put("width", (int) Math.round(size[0] * scale));
		i.put("source", source);
		i.put("type", type);
		return i;
	}
}
