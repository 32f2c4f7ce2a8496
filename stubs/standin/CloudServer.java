/*
 * Dispatches each request by the second path segment to a per-service handler. Each handler takes
 * one of three shapes. It streams a file's bytes through file(), it returns a scaled JPEG through
 * thumb(), or it builds a JSON or XML listing page by page from the query parameters. Every id in
 * a path goes through fileOf(), which answers only for existing files under the folders of the
 * service named. Any exception a handler throws becomes a 500 reply whose body is the exception's
 * text.
 */
package standin;

/*
 * The cloud stand-in server (stands in for the Google Drive v2 API, Picasa Web Albums feeds, the
 * YouTube GData search feed, the Bing image search API and the World Weather Online API, and serves
 * the bytes and thumbnails behind the Live SDK stand-in's addresses). One small HTTP server on
 * 127.0.0.1 at a free port, started once per JVM by start(), which also sets the system properties
 * that point the app's base addresses at it. Everything it answers is computed from the folders under
 * the system property stubs.root, read at each request:
 *
 *   stubs.root/drive/...         My Drive ("root"); drive_shared/... items shared with me
 *   stubs.root/picasa/<album>/.. the user's albums (subfolders) and their photos and videos;
 *                                image and video files directly in picasa/ are the featured photos
 *   stubs.root/youtube/...       videos found by the search feed (by words of their names)
 *   stubs.root/bing/...          images found by the image search (by words of their names)
 *   stubs.root/weather/<Place>.properties  one place each (areaName, region, country, latitude,
 *                                longitude, temp_C, tempMaxC, tempMinC, weatherCode[, weatherDesc])
 *   stubs.root/onedrive/...      the files behind the Live SDK stand-in's "source"/"picture" addresses
 *
 * Ids are the path relative to stubs.root, Base64url-encoded (StandinFiles.idOf). A video's thumbnail
 * is made from an image beside it with the same base name, if any. File addresses honour Range.
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response.Status;

public final class CloudServer {

	/** The server's base address, "http://127.0.0.1:<port>". */
	public static final String URL_PROPERTY = "stubs.cloud.url";
	/** Drive root URL (Drive.Builder.setRootUrl): base + "/drive/". */
	public static final String DRIVE_PROPERTY = "stubs.drive.url";
	/** Picasa feeds root (FileControlerGoogle.PICASA_URL, PicasaUrl): base + "/picasa/data/". */
	public static final String PICASA_PROPERTY = "stubs.picasa.url";
	/** YouTube search feed (FileControlerYoutube.SEARCH_URL before its query): base + "/youtube/feeds/api/videos". */
	public static final String YOUTUBE_PROPERTY = "stubs.youtube.url";
	/** Bing image search (FileControlerBing.BING_URL): base + "/bing/Image". */
	public static final String BING_PROPERTY = "stubs.bing.url";
	/** Weather API (WeatherControl.URL before its query): base + "/weather". */
	public static final String WEATHER_PROPERTY = "stubs.weather.url";

	private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
	private static final String GPHOTO_FEED = "http://schemas.google.com/g/2005#feed";
	private static final int DRIVE_PAGE = 100;
	private static final int BING_PAGE = 50;
	private static final int PICASA_PAGE = 1000;
	private static final int YOUTUBE_PAGE = 25;

	private static Server server;

	private CloudServer() {
	}

	/**
	 * Starts the server unless one already runs in this JVM, sets the properties above to its
	 * addresses and returns its base address, "http://127.0.0.1:<port>".
	 */
	public static synchronized String start() {
		if (server != null) {
			return server.base;
		}
		String running = System.getProperty(URL_PROPERTY);
		if (running != null && alive(running)) {
			setProperties(running);
			return running;
		}
		Server s = new Server();
		try {
			s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			throw new IllegalStateException("cloud stand-in server did not start", e);
		}
		s.base = "http://127.0.0.1:" + s.getListeningPort();
		server = s;
		setProperties(s.base);
		return s.base;
	}

	private static void setProperties(String base) {
		System.setProperty(URL_PROPERTY, base);
		System.setProperty(DRIVE_PROPERTY, base + "/drive/");
		System.setProperty(PICASA_PROPERTY, base + "/picasa/data/");
		System.setProperty(YOUTUBE_PROPERTY, base + "/youtube/feeds/api/videos");
		System.setProperty(BING_PROPERTY, base + "/bing/Image");
		System.setProperty(WEATHER_PROPERTY, base + "/weather");
	}

	/** Whether a server of this kind answers at base (one started by another class loader). */
	private static boolean alive(String base) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(base + "/ping").openConnection();
			con.setConnectTimeout(1000);
			con.setReadTimeout(1000);
			int code = con.getResponseCode();
			con.disconnect();
			return code == 200;
		} catch (IOException e) {
			return false;
		}
	}

	private static final class Server extends NanoHTTPD {
		String base;

		Server() {
			super("127.0.0.1", 0);
		}

		@Override
		public Response serve(IHTTPSession session) {
			// The stub checks no credentials: no OAuth token, account key or API key is looked at
			// on any path. The real Drive, Picasa, YouTube, Bing and World Weather Online services
			// reject requests that lack them.
			String uri = session.getUri();
			Map<String, String> params = session.getParms();
			try {
				if (uri.equals("/ping")) {
					return newFixedLengthResponse(Status.OK, MIME_PLAINTEXT, "ok");
				}
				String[] p = uri.split("/");
				// p[0] is "", p[1] the service
				if (p.length < 2) {
					return notFound(uri);
				}
				String service = p[1];
				if (service.equals("drive")) {
					return drive(session, p, params);
				}
				if (service.equals("picasa")) {
					return picasa(session, p, params);
				}
				if (service.equals("youtube")) {
					return youtube(session, p, params);
				}
				if (service.equals("bing")) {
					return bing(session, p, params);
				}
				if (service.equals("weather")) {
					return weather(params);
				}
				if (service.equals("onedrive")) {
					return onedrive(session, p);
				}
				return notFound(uri);
			} catch (Exception e) {
				return newFixedLengthResponse(Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
			}
		}

		// ---- common

		private Response notFound(String what) {
			return newFixedLengthResponse(Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found: " + what);
		}

		/** The existing file an id names, when it lies under one of the service folders; else null. */
		private File fileOf(String id, String... services) {
			File f = StandinFiles.fileOf(id);
			if (f == null || !f.exists()) {
				return null;
			}
			for (String s : services) {
				String rel = StandinFiles.relative(StandinFiles.root(s), f);
				if (rel != null && rel.length() > 0) {
					return f;
				}
			}
			return null;
		}

		/** The file's bytes, or the range a Range header asks for. */
		private Response file(IHTTPSession session, File f) throws IOException {
			long length = f.length();
			String mime = StandinFiles.mimeType(f.getName());
			long[] range = StandinFiles.parseRange(session.getHeaders().get("range"), length);
			Response res;
			if (range == null) {
				res = newFixedLengthResponse(Status.OK, mime, new FileInputStream(f), length);
			} else if (range[0] < 0) {
				res = newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
				res.addHeader("Content-Range", "bytes */" + length);
			} else {
				InputStream in = StandinFiles.openRange(f, range[0], range[1]);
				res = newFixedLengthResponse(Status.PARTIAL_CONTENT, mime, in, range[1] - range[0] + 1);
				res.addHeader("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + length);
			}
			res.addHeader("Accept-Ranges", "bytes");
			return res;
		}

		/** The image of f scaled down to fit width x height, as JPEG. */
		private Response thumb(File f, int width, int height) throws IOException {
			byte[] bytes = f == null ? null : StandinFiles.thumbnail(f, width, height, "jpeg");
			if (bytes == null) {
				return notFound("thumbnail");
			}
			return newFixedLengthResponse(Status.OK, "image/jpeg", new java.io.ByteArrayInputStream(bytes), bytes.length);
		}

		private Response text(String mime, String body) {
			return newFixedLengthResponse(Status.OK, mime + "; charset=UTF-8", body);
		}

		private int intParam(Map<String, String> params, String name, int def) {
			String v = params.get(name);
			if (v == null || v.trim().length() == 0) {
				return def;
			}
			try {
				return Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** Files under dir (all depths or one), folders left out, those accepted by the filter. */
		private List<File> files(File dir, boolean deep, FileFilter filter) {
			List<File> ret = new ArrayList<File>();
			for (File c : StandinFiles.children(dir)) {
				if (c.isDirectory()) {
					if (deep) {
						ret.addAll(files(c, true, filter));
					}
				} else if (filter.accept(c)) {
					ret.add(c);
				}
			}
			return ret;
		}

		private String fileUrl(String service, String kind, File f) {
			return base + "/" + service + "/" + kind + "/" + StandinFiles.idOf(f) + "/" + StandinFiles.urlSegment(f.getName());
		}

		private String thumbUrl(String service, int size, File f) {
			return base + "/" + service + "/thumb/" + size + "/" + StandinFiles.idOf(f) + "/" + StandinFiles.urlSegment(f.getName());
		}

		/** {width, height} of an image of the given size scaled down to fit bound x bound. */
		private int[] fit(int[] size, int bound) {
			if (size[0] == 0 || size[1] == 0) {
				return new int[] { 0, 0 };
			}
			double scale = Math.min(1.0, Math.min((double) bound / size[0], (double) bound / size[1]));
			return new int[] { Math.max(1, (int) Math.round(size[0] * scale)), Math.max(1, (int) Math.round(size[1] * scale)) };
		}

		// ---- Drive v2: /drive/drive/v2/files[/<id>], /drive/download/<id>/<name>, /drive/thumb/<size>/<id>/<name>

		private Response drive(IHTTPSession session, String[] p, Map<String, String> params) throws IOException, JSONException {
			if (p.length >= 4 && p[2].equals("download")) {
				File f = fileOf(p[3], "drive", "drive_shared");
				return f == null || f.isDirectory() ? notFound("file") : file(session, f);
			}
			if (p.length >= 5 && p[2].equals("thumb")) {
				int size = Integer.parseInt(p[3]);
				return thumb(fileOf(p[4], "drive", "drive_shared"), size, size);
			}
			if (p.length >= 5 && p[2].equals("drive") && p[3].equals("v2") && p[4].equals("files")) {
				if (p.length == 5) {
					return driveList(params);
				}
				File f = p[5].equals("root") ? StandinFiles.root("drive") : fileOf(p[5], "drive", "drive_shared");
				if (f == null) {
					return driveError(404, "File not found: " + p[5]);
				}
				return text("application/json", driveFile(f).toString());
			}
			return notFound("drive");
		}

		private Response driveError(int code, String message) throws JSONException {
			JSONObject error = new JSONObject();
			JSONArray errors = new JSONArray();
			JSONObject e = new JSONObject();
			e.put("domain", "global");
			e.put("reason", code == 404 ? "notFound" : "badRequest");
			e.put("message", message);
			errors.put(e);
			error.put("errors", errors);
			error.put("code", code);
			error.put("message", message);
			JSONObject body = new JSONObject();
			body.put("error", error);
			return newFixedLengthResponse(code == 404 ? Status.NOT_FOUND : Status.BAD_REQUEST, "application/json; charset=UTF-8", body.toString());
		}

		/** files().list(): the q clauses "'<id>' in parents" and "sharedWithMe" (trashed: none is). */
		private Response driveList(Map<String, String> params) throws JSONException {
			// Only the "'<id>' in parents" and "sharedWithMe" clauses are read; everything else in
			// q, such as "trashed = false" or a mimeType test, is ignored. For example, "'root' in
			// parents and mimeType = 'image/jpeg'" lists every child of root, folders included.
			// The real Drive API applies every clause of the query.
			String q = params.get("q");
			List<File> found = new ArrayList<File>();
			boolean any = false;
			if (q != null) {
				Matcher m = Pattern.compile("'([^']*)'\\s+in\\s+parents").matcher(q);
				while (m.find()) {
					any = true;
					String id = m.group(1);
					File dir = id.equals("root") ? StandinFiles.root("drive") : fileOf(id, "drive", "drive_shared");
					if (dir == null) {
						return driveError(404, "File not found: " + id);
					}
					found.addAll(StandinFiles.children(dir));
				}
				if (q.indexOf("sharedWithMe") >= 0) {
					any = true;
					found.addAll(StandinFiles.children(StandinFiles.root("drive_shared")));
				}
			}
			if (!any) {
				found.addAll(all(StandinFiles.root("drive")));
				found.addAll(all(StandinFiles.root("drive_shared")));
			}
			List<File> ordered = new ArrayList<File>();
			for (File f : found) {
				if (f.isDirectory()) {
					ordered.add(f);
				}
			}
			for (File f : found) {
				if (!f.isDirectory()) {
					ordered.add(f);
				}
			}
			int max = Math.min(1000, intParam(params, "maxResults", DRIVE_PAGE));
			// Here the page token is a decimal offset into the ordered list, so a token of "100"
			// starts at the 101st item. Real Drive page tokens are opaque strings, so a client
			// that only passes back nextPageToken behaves the same with both.
			int offset = intParam(params, "pageToken", 0);
			JSONArray items = new JSONArray();
			for (int i = offset; i < ordered.size() && i < offset + max; i++) {
				items.put(driveFile(ordered.get(i)));
			}
			JSONObject list = new JSONObject();
			list.put("kind", "drive#fileList");
			list.put("etag", "\"" + Integer.toHexString(ordered.hashCode()) + "\"");
			list.put("selfLink", base + "/drive/drive/v2/files");
			if (offset + max < ordered.size()) {
				list.put("nextPageToken", Integer.toString(offset + max));
			}
			list.put("items", items);
			return text("application/json", list.toString());
		}

		private List<File> all(File dir) {
			List<File> ret = new ArrayList<File>();
			for (File c : StandinFiles.children(dir)) {
				ret.add(c);
				if (c.isDirectory()) {
					ret.addAll(all(c));
				}
			}
			return ret;
		}

		private JSONObject driveFile(File f) throws JSONException {
			File mine = StandinFiles.root("drive");
			boolean isRoot = StandinFiles.relative(mine, f) != null && StandinFiles.relative(mine, f).length() == 0;
			boolean shared = StandinFiles.relative(StandinFiles.root("drive_shared"), f) != null;
			String id = isRoot ? "root" : StandinFiles.idOf(f);
			String time = StandinFiles.isoUtc(f.lastModified());
			JSONObject o = new JSONObject();
			o.put("kind", "drive#file");
			o.put("id", id);
			o.put("selfLink", base + "/drive/drive/v2/files/" + id);
			o.put("title", isRoot ? "My Drive" : f.getName());
			o.put("mimeType", f.isDirectory() ? FOLDER_MIME : StandinFiles.mimeType(f.getName()));
			JSONObject labels = new JSONObject();
			// These labels are fixed for every file, because the stub has no stars, hiding or
			// trash. The real API reports each file's own state.
			labels.put("starred", false);
			labels.put("hidden", false);
			labels.put("trashed", false);
			labels.put("restricted", false);
			labels.put("viewed", true);
			o.put("labels", labels);
			o.put("createdDate", time);
			o.put("modifiedDate", time);
			o.put("shared", shared);
			JSONArray parents = new JSONArray();
			File parent = f.getParentFile();
			if (!isRoot && !(shared && StandinFiles.relative(StandinFiles.root("drive_shared"), parent) != null && StandinFiles.relative(
					StandinFiles.root("drive_shared"), parent).length() == 0)) {
				JSONObject ref = new JSONObject();
				boolean parentIsRoot = !shared && StandinFiles.relative(mine, parent).length() == 0;
				ref.put("kind", "drive#parentReference");
				ref.put("id", parentIsRoot ? "root" : StandinFiles.idOf(parent));
				ref.put("isRoot", parentIsRoot);
				parents.put(ref);
			}
			o.put("parents", parents);
			if (!f.isDirectory()) {
				o.put("downloadUrl", fileUrl("drive", "download", f));
				o.put("originalFilename", f.getName());
				o.put("fileExtension", StandinFiles.extension(f.getName()));
				o.put("fileSize", Long.toString(f.length()));
				if (StandinFiles.thumbnailSource(f) != null) {
					o.put("thumbnailLink", thumbUrl("drive", 220, f));
				}
				int[] size = StandinFiles.imageSize(f);
				if (size[0] > 0) {
					JSONObject meta = new JSONObject();
					meta.put("width", size[0]);
					meta.put("height", size[1]);
					o.put("imageMediaMetadata", meta);
				}
			}
			return o;
		}

		// ---- Picasa: /picasa/data/feed/api/{user/<u>[/albumid/<id>], all?q=, featured},
		// /picasa/media/<id>/<name>, /picasa/thumb/<size>/<id>/<name>

		private Response picasa(IHTTPSession session, String[] p, Map<String, String> params) throws IOException {
			if (p.length >= 4 && p[2].equals("media")) {
				File f = fileOf(p[3], "picasa");
				return f == null || f.isDirectory() ? notFound("photo") : file(session, f);
			}
			if (p.length >= 5 && p[2].equals("thumb")) {
				int size = Integer.parseInt(p[3]);
				return thumb(fileOf(p[4], "picasa"), size, size);
			}
			if (p.length >= 6 && p[2].equals("data") && p[3].equals("feed") && p[4].equals("api")) {
				String feedUrl = base + "/picasa/data/feed/api/" + join(p, 5);
				if (p[5].equals("user") && p.length == 7) {
					return userFeed(p[6], feedUrl, params);
				}
				if (p[5].equals("user") && p.length == 9 && p[7].equals("albumid")) {
					File album = fileOf(p[8], "picasa");
					if (album == null || !album.isDirectory()) {
						return notFound("album");
					}
					return photoFeed(album.getName(), feedUrl, files(album, false, MEDIA), params);
				}
				if (p[5].equals("all") && p.length == 6) {
					final String q = params.get("q");
					List<File> found = files(StandinFiles.root("picasa"), true, new FileFilter() {
						public boolean accept(File f) {
							return MEDIA.accept(f) && StandinFiles.matches(f.getName(), q);
						}
					});
					return photoFeed("Search Results", feedUrl, found, params);
				}
				if (p[5].equals("featured") && p.length == 6) {
					return photoFeed("Featured", feedUrl, files(StandinFiles.root("picasa"), false, MEDIA), params);
				}
			}
			return notFound("picasa");
		}

		private String join(String[] p, int from) {
			StringBuilder b = new StringBuilder();
			for (int i = from; i < p.length; i++) {
				if (b.length() > 0) {
					b.append('/');
				}
				b.append(p[i]);
			}
			return b.toString();
		}

		private void feedHead(StringBuilder x, String title, String feedUrl, long updated, int total, int start, int max) {
			x.append("<?xml version='1.0' encoding='UTF-8'?>");
			x.append("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'");
			x.append(" xmlns:gphoto='http://schemas.google.com/photos/2007' xmlns:media='http://search.yahoo.com/mrss/'>");
			x.append("<id>").append(StandinFiles.xml(feedUrl)).append("</id>");
			x.append("<updated>").append(StandinFiles.isoUtc(updated)).append("</updated>");
			x.append("<title>").append(StandinFiles.xml(title)).append("</title>");
			x.append("<link rel='").append(GPHOTO_FEED).append("' type='application/atom+xml' href='").append(StandinFiles.xml(feedUrl)).append("'/>");
			x.append("<link rel='self' type='application/atom+xml' href='").append(StandinFiles.xml(feedUrl + "?start-index=" + start + "&max-results=" + max))
					.append("'/>");
			if (start - 1 + max < total) {
				x.append("<link rel='next' type='application/atom+xml' href='")
						.append(StandinFiles.xml(feedUrl + "?start-index=" + (start + max) + "&max-results=" + max)).append("'/>");
			}
			x.append("<openSearch:totalResults>").append(total).append("</openSearch:totalResults>");
			x.append("<openSearch:startIndex>").append(start).append("</openSearch:startIndex>");
			x.append("<openSearch:itemsPerPage>").append(max).append("</openSearch:itemsPerPage>");
		}

		/** The user feed: one album entry per subfolder of picasa/. */
		private Response userFeed(String user, String feedUrl, Map<String, String> params) {
			File root = StandinFiles.root("picasa");
			List<File> albums = new ArrayList<File>();
			for (File c : StandinFiles.children(root)) {
				if (c.isDirectory()) {
					albums.add(c);
				}
			}
			int max = intParam(params, "max-results", PICASA_PAGE);
			int start = Math.max(1, intParam(params, "start-index", 1));
			StringBuilder x = new StringBuilder();
			feedHead(x, user, feedUrl, root.lastModified(), albums.size(), start, max);
			for (int i = start - 1; i < albums.size() && i < start - 1 + max; i++) {
				File a = albums.get(i);
				String aid = StandinFiles.idOf(a);
				String albumFeed = base + "/picasa/data/feed/api/user/" + user + "/albumid/" + aid;
				List<File> photos = files(a, false, MEDIA);
				x.append("<entry>");
				x.append("<id>").append(StandinFiles.xml(base + "/picasa/data/entry/api/user/" + user + "/albumid/" + aid)).append("</id>");
				x.append("<published>").append(StandinFiles.isoUtc(a.lastModified())).append("</published>");
				x.append("<updated>").append(StandinFiles.isoUtc(a.lastModified())).append("</updated>");
				x.append("<title>").append(StandinFiles.xml(a.getName())).append("</title>");
				x.append("<summary></summary>");
				x.append("<link rel='").append(GPHOTO_FEED).append("' type='application/atom+xml' href='").append(StandinFiles.xml(albumFeed))
						.append("'/>");
				x.append("<link rel='self' type='application/atom+xml' href='")
						.append(StandinFiles.xml(base + "/picasa/data/entry/api/user/" + user + "/albumid/" + aid)).append("'/>");
				x.append("<gphoto:id>").append(aid).append("</gphoto:id>");
				x.append("<gphoto:name>").append(StandinFiles.xml(a.getName())).append("</gphoto:name>");
				// Every album is reported as private. The real feed gives each album's own access
				// setting.
				x.append("<gphoto:access>private</gphoto:access>");
				x.append("<gphoto:numphotos>").append(photos.size()).append("</gphoto:numphotos>");
				x.append("<gphoto:user>").append(StandinFiles.xml(user)).append("</gphoto:user>");
				x.append("<media:group>");
				for (File cover : photos) {
					if (StandinFiles.thumbnailSource(cover) != null) {
						x.append("<media:content url='").append(StandinFiles.xml(thumbUrl("picasa", 1600, cover)))
								.append("' type='image/jpeg' medium='image'/>");
						x.append("<media:thumbnail url='").append(StandinFiles.xml(thumbUrl("picasa", 160, cover))).append("'/>");
						break;
					}
				}
				x.append("<media:title type='plain'>").append(StandinFiles.xml(a.getName())).append("</media:title>");
				x.append("</media:group>");
				x.append("</entry>");
			}
			x.append("</feed>");
			return text("application/atom+xml", x.toString());
		}

		/** A photo feed (album, search or featured): one entry per image or video file. */
		private Response photoFeed(String title, String feedUrl, List<File> photos, Map<String, String> params) {
			int max = intParam(params, "max-results", PICASA_PAGE);
			int start = Math.max(1, intParam(params, "start-index", 1));
			long updated = 0;
			for (File f : photos) {
				updated = Math.max(updated, f.lastModified());
			}
			StringBuilder x = new StringBuilder();
			feedHead(x, title, feedUrl, updated, photos.size(), start, max);
			for (int i = start - 1; i < photos.size() && i < start - 1 + max; i++) {
				File f = photos.get(i);
				String pid = StandinFiles.idOf(f);
				String aid = StandinFiles.idOf(f.getParentFile());
				String media = fileUrl("picasa", "media", f);
				boolean video = StandinFiles.isVideo(f.getName());
				int[] size = StandinFiles.imageSize(video ? StandinFiles.thumbnailSource(f) : f);
				x.append("<entry>");
				x.append("<id>").append(StandinFiles.xml(base + "/picasa/data/entry/api/user/default/albumid/" + aid + "/photoid/" + pid)).append("</id>");
				x.append("<published>").append(StandinFiles.isoUtc(f.lastModified())).append("</published>");
				x.append("<updated>").append(StandinFiles.isoUtc(f.lastModified())).append("</updated>");
				x.append("<title>").append(StandinFiles.xml(f.getName())).append("</title>");
				x.append("<summary></summary>");
				x.append("<content type='").append(video ? "image/jpeg" : StandinFiles.mimeType(f.getName())).append("' src='")
						.append(StandinFiles.xml(video ? thumbUrl("picasa", 1600, f) : media)).append("'/>");
				x.append("<link rel='").append(GPHOTO_FEED).append("' type='application/atom+xml' href='")
						.append(StandinFiles.xml(base + "/picasa/data/feed/api/user/default/albumid/" + aid + "/photoid/" + pid)).append("'/>");
				x.append("<link rel='self' type='application/atom+xml' href='")
						.append(StandinFiles.xml(base + "/picasa/data/entry/api/user/default/albumid/" + aid + "/photoid/" + pid)).append("'/>");
				x.append("<link rel='edit-media' type='").append(StandinFiles.mimeType(f.getName())).append("' href='").append(StandinFiles.xml(media))
						.append("'/>");
				x.append("<gphoto:id>").append(pid).append("</gphoto:id>");
				x.append("<gphoto:albumid>").append(aid).append("</gphoto:albumid>");
				x.append("<gphoto:width>").append(size[0]).append("</gphoto:width>");
				x.append("<gphoto:height>").append(size[1]).append("</gphoto:height>");
				x.append("<gphoto:size>").append(f.length()).append("</gphoto:size>");
				x.append("<gphoto:timestamp>").append(f.lastModified()).append("</gphoto:timestamp>");
				x.append("<media:group>");
				if (video) {
					x.append("<media:content url='").append(StandinFiles.xml(thumbUrl("picasa", 1600, f))).append("' height='").append(size[1])
							.append("' width='").append(size[0]).append("' type='image/jpeg' medium='image'/>");
					x.append("<media:content url='").append(StandinFiles.xml(media)).append("' height='").append(size[1]).append("' width='")
							.append(size[0]).append("' type='video/mpeg4' medium='video'/>");
				} else {
					x.append("<media:content url='").append(StandinFiles.xml(media)).append("' height='").append(size[1]).append("' width='")
							.append(size[0]).append("' type='").append(StandinFiles.mimeType(f.getName())).append("' medium='image'/>");
				}
				x.append("<media:credit>default</media:credit>");
				x.append("<media:description type='plain'></media:description>");
				x.append("<media:keywords></media:keywords>");
				int[] thumbSizes = { 72, 144, 288 };
				for (int t : thumbSizes) {
					int[] ts = fit(size, t);
					x.append("<media:thumbnail url='").append(StandinFiles.xml(thumbUrl("picasa", t, f))).append("' height='").append(ts[1])
							.append("' width='").append(ts[0]).append("'/>");
				}
				x.append("<media:title type='plain'>").append(StandinFiles.xml(f.getName())).append("</media:title>");
				x.append("</media:group>");
				x.append("</entry>");
			}
			x.append("</feed>");
			return text("application/atom+xml", x.toString());
		}

		// ---- YouTube: /youtube/feeds/api/videos?vq=..&max-results=N (at most 50), /youtube/media/<id>/<name>,
		// /youtube/thumb/<id>/<n>.jpg

		private Response youtube(IHTTPSession session, String[] p, Map<String, String> params) throws IOException {
			if (p.length >= 4 && p[2].equals("media")) {
				File f = fileOf(p[3], "youtube");
				return f == null || f.isDirectory() ? notFound("video") : file(session, f);
			}
			if (p.length >= 5 && p[2].equals("thumb")) {
				File f = fileOf(p[3], "youtube");
				return p[4].equals("0.jpg") ? thumb(f, 480, 360) : thumb(f, 120, 90);
			}
			if (p.length == 5 && p[2].equals("feeds") && p[3].equals("api") && p[4].equals("videos")) {
				final String q = params.get("vq") != null ? params.get("vq") : params.get("q");
				List<File> found = files(StandinFiles.root("youtube"), true, new FileFilter() {
					public boolean accept(File f) {
						return StandinFiles.isVideo(f.getName()) && StandinFiles.matches(StandinFiles.baseName(f.getName()), q);
					}
				});
				int max = Math.min(50, intParam(params, "max-results", YOUTUBE_PAGE));
				int start = Math.max(1, intParam(params, "start-index", 1));
				String feedUrl = base + "/youtube/feeds/api/videos";
				long updated = 0;
				for (File f : found) {
					updated = Math.max(updated, f.lastModified());
				}
				StringBuilder x = new StringBuilder();
				x.append("<?xml version='1.0' encoding='UTF-8'?>");
				x.append("<feed xmlns='http://www.w3.org/2005/Atom' xmlns:openSearch='http://a9.com/-/spec/opensearchrss/1.0/'");
				x.append(" xmlns:media='http://search.yahoo.com/mrss/' xmlns:yt='http://gdata.youtube.com/schemas/2007'>");
				x.append("<id>").append(StandinFiles.xml(feedUrl)).append("</id>");
				x.append("<updated>").append(StandinFiles.isoUtc(updated)).append("</updated>");
				x.append("<title type='text'>YouTube Videos matching query: ").append(StandinFiles.xml(q)).append("</title>");
				x.append("<openSearch:totalResults>").append(found.size()).append("</openSearch:totalResults>");
				x.append("<openSearch:startIndex>").append(start).append("</openSearch:startIndex>");
				x.append("<openSearch:itemsPerPage>").append(max).append("</openSearch:itemsPerPage>");
				for (int i = start - 1; i < found.size() && i < start - 1 + max; i++) {
					File f = found.get(i);
					String id = StandinFiles.idOf(f);
					String title = StandinFiles.baseName(f.getName());
					x.append("<entry>");
					x.append("<id>").append(StandinFiles.xml(feedUrl + "/" + id)).append("</id>");
					x.append("<published>").append(StandinFiles.isoUtc(f.lastModified())).append("</published>");
					x.append("<updated>").append(StandinFiles.isoUtc(f.lastModified())).append("</updated>");
					x.append("<title type='text'>").append(StandinFiles.xml(title)).append("</title>");
					x.append("<content type='text'>").append(StandinFiles.xml(f.getName())).append("</content>");
					x.append("<link rel='alternate' type='text/html' href='").append(StandinFiles.xml(fileUrl("youtube", "media", f))).append("'/>");
					x.append("<author><name>").append(StandinFiles.xml(f.getParentFile().getName())).append("</name></author>");
					x.append("<media:group>");
					x.append("<media:title type='plain'>").append(StandinFiles.xml(title)).append("</media:title>");
					x.append("<media:content url='").append(StandinFiles.xml(fileUrl("youtube", "media", f))).append("' type='")
							.append(StandinFiles.mimeType(f.getName())).append("' medium='video' isDefault='true' expression='full' duration='0' yt:format='1'/>");
					x.append("<media:thumbnail url='").append(StandinFiles.xml(base + "/youtube/thumb/" + id + "/0.jpg")).append("' height='360' width='480'/>");
					for (int n = 1; n <= 3; n++) {
						x.append("<media:thumbnail url='").append(StandinFiles.xml(base + "/youtube/thumb/" + id + "/" + n + ".jpg"))
								.append("' height='90' width='120'/>");
					}
					x.append("<yt:videoid>").append(id).append("</yt:videoid>");
					x.append("</media:group>");
					x.append("</entry>");
				}
				x.append("</feed>");
				return text("application/atom+xml", x.toString());
			}
			return notFound("youtube");
		}

		// ---- Bing image search: /bing/Image?Query='<words>'&$top=N&$skip=N&$format=json,
		// /bing/media/<id>/<name>, /bing/thumb/<id>/<name>

		private Response bing(IHTTPSession session, String[] p, Map<String, String> params) throws IOException, JSONException {
			if (p.length >= 4 && p[2].equals("media")) {
				File f = fileOf(p[3], "bing");
				return f == null || f.isDirectory() ? notFound("image") : file(session, f);
			}
			if (p.length >= 4 && p[2].equals("thumb")) {
				return thumb(fileOf(p[3], "bing"), 300, 300);
			}
			if (p.length == 3 && p[2].equals("Image")) {
				String query = params.get("Query");
				if (query == null) {
					return newFixedLengthResponse(Status.BAD_REQUEST, MIME_PLAINTEXT, "Parameter Query is required");
				}
				query = query.trim();
				if (query.startsWith("'") && query.endsWith("'") && query.length() >= 2) {
					query = query.substring(1, query.length() - 1);
				}
				final String words = query;
				List<File> found = files(StandinFiles.root("bing"), true, new FileFilter() {
					public boolean accept(File f) {
						return StandinFiles.isImage(f.getName()) && StandinFiles.matches(f.getName(), words);
					}
				});
				int top = Math.min(BING_PAGE, intParam(params, "$top", BING_PAGE));
				int skip = Math.max(0, intParam(params, "$skip", 0));
				String quoted = "%27" + StandinFiles.urlSegment(words) + "%27";
				JSONArray results = new JSONArray();
				for (int i = skip; i < found.size() && i < skip + top; i++) {
					File f = found.get(i);
					int[] size = StandinFiles.imageSize(f);
					int[] ts = fit(size, 300);
					JSONObject meta = new JSONObject();
					meta.put("uri", base + "/bing/Image?Query=" + quoted + "&$skip=" + i + "&$top=1");
					meta.put("type", "ImageResult");
					JSONObject r = new JSONObject();
					r.put("__metadata", meta);
					r.put("ID", StandinFiles.idOf(f));
					r.put("Title", StandinFiles.baseName(f.getName()));
					r.put("MediaUrl", fileUrl("bing", "media", f));
					r.put("SourceUrl", fileUrl("bing", "media", f));
					r.put("DisplayUrl", fileUrl("bing", "media", f).substring("http://".length()));
					r.put("Width", Integer.toString(size[0]));
					r.put("Height", Integer.toString(size[1]));
					r.put("FileSize", Long.toString(f.length()));
					r.put("ContentType", StandinFiles.mimeType(f.getName()));
					JSONObject tmeta = new JSONObject();
					tmeta.put("type", "Bing.Thumbnail");
					JSONObject t = new JSONObject();
					t.put("__metadata", tmeta);
					t.put("MediaUrl", fileUrl("bing", "thumb", f));
					t.put("ContentType", "image/jpeg");
					t.put("Width", Integer.toString(ts[0]));
					t.put("Height", Integer.toString(ts[1]));
					r.put("Thumbnail", t);
					results.put(r);
				}
				JSONObject d = new JSONObject();
				d.put("results", results);
				if (skip + top < found.size()) {
					d.put("__next", base + "/bing/Image?Query=" + quoted + "&$skip=" + (skip + top) + "&$top=" + top);
				}
				JSONObject body = new JSONObject();
				body.put("d", d);
				return text("application/json", body.toString());
			}
			return notFound("bing");
		}

		// ---- Weather: /weather?q=<place or lat,lon>&format=xml&num_of_days=1&includelocation=yes&key=..

		private Response weather(Map<String, String> params) throws IOException {
			// The key, format and other parameters are not checked. A request without a key gets
			// the same answer as one with a key, unlike the real API, which refuses it.
			String q = params.get("q");
			StringBuilder x = new StringBuilder();
			x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data>");
			Properties place = q == null ? null : findPlace(q.trim());
			if (place == null) {
				x.append("<error><msg>Unable to find any matching weather location to the query submitted!</msg></error></data>");
				return text("text/xml", x.toString());
			}
			boolean latLon = LAT_LON.matcher(q.trim()).matches();
			String area = place.getProperty("areaName");
			String code = place.getProperty("weatherCode", "113");
			String[] condition = condition(code);
			String desc = place.getProperty("weatherDesc", condition[0]);
			String icon = base + "/weather/images/wsymbols01_png_64/" + condition[1] + ".png";
			x.append("<request><type>").append(latLon ? "LatLon" : "City").append("</type><query>").append(StandinFiles.xml(q.trim()))
					.append("</query></request>");
			if ("yes".equalsIgnoreCase(params.get("includelocation"))) {
				x.append("<nearest_area>");
				x.append("<areaName>").append(StandinFiles.xml(area)).append("</areaName>");
				x.append("<country>").append(StandinFiles.xml(place.getProperty("country", ""))).append("</country>");
				x.append("<region>").append(StandinFiles.xml(place.getProperty("region", ""))).append("</region>");
				x.append("<latitude>").append(StandinFiles.xml(place.getProperty("latitude", ""))).append("</latitude>");
				x.append("<longitude>").append(StandinFiles.xml(place.getProperty("longitude", ""))).append("</longitude>");
				x.append("</nearest_area>");
			}
			SimpleDateFormat obs = new SimpleDateFormat("hh:mm a", Locale.US);
			obs.setTimeZone(TimeZone.getTimeZone("UTC"));
			x.append("<current_condition>");
			x.append("<observation_time>").append(obs.format(new Date())).append("</observation_time>");
			x.append("<temp_C>").append(celsius(place, "temp_C")).append("</temp_C>");
			x.append("<temp_F>").append(fahrenheit(place, "temp_C")).append("</temp_F>");
			x.append("<weatherCode>").append(StandinFiles.xml(code)).append("</weatherCode>");
			x.append("<weatherIconUrl>").append(StandinFiles.xml(icon)).append("</weatherIconUrl>");
			x.append("<weatherDesc>").append(StandinFiles.xml(desc)).append("</weatherDesc>");
			x.append("</current_condition>");
			int days = Math.max(1, intParam(params, "num_of_days", 1));
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Each forecast day repeats the place's single set of values, so a request with
			// num_of_days=3 gives three identical days apart from the date. The real API gives
			// each day its own forecast.
			for (int i = 0; i < days; i++) {
				x.append("<weather>");
				x.append("<date>").append(day.format(new Date(System.currentTimeMillis() + i * 86400000L))).append("</date>");
				x.append("<tempMaxC>").append(celsius(place, "tempMaxC")).append("</tempMaxC>");
				x.append("<tempMaxF>").append(fahrenheit(place, "tempMaxC")).append("</tempMaxF>");
				x.append("<tempMinC>").append(celsius(place, "tempMinC")).append("</tempMinC>");
				x.append("<tempMinF>").append(fahrenheit(place, "tempMinC")).append("</tempMinF>");
				x.append("<weatherCode>").append(StandinFiles.xml(code)).append("</weatherCode>");
				x.append("<weatherIconUrl>").append(StandinFiles.xml(icon)).append("</weatherIconUrl>");
				x.append("<weatherDesc>").append(StandinFiles.xml(desc)).append("</weatherDesc>");
				x.append("</weather>");
			}
			x.append("</data>");
			return text("text/xml", x.toString());
		}

		private String celsius(Properties place, String key) {
			return Long.toString(Math.round(Double.parseDouble(place.getProperty(key, place.getProperty("temp_C", "0")).trim())));
		}

		private String fahrenheit(Properties place, String key) {
			double c = Double.parseDouble(place.getProperty(key, place.getProperty("temp_C", "0")).trim());
			return Long.toString(Math.round(c * 9.0 / 5.0 + 32.0));
		}

		/**
		 * The place of a query: for "lat,lon" the nearest place; otherwise the one whose file name,
		 * areaName, or areaName with region and/or country the query names (ignoring case).
		 */
		private Properties findPlace(String q) throws IOException {
			List<Properties> places = new ArrayList<Properties>();
			for (File f : StandinFiles.children(StandinFiles.root("weather"))) {
				if (f.isFile() && f.getName().endsWith(".properties")) {
					Properties p = new Properties();
					InputStream in = new FileInputStream(f);
					try {
						p.load(new java.io.InputStreamReader(in, "UTF-8"));
					} finally {
						in.close();
					}
					if (p.getProperty("areaName") == null) {
						p.setProperty("areaName", StandinFiles.baseName(f.getName()));
					}
					p.setProperty(".file", StandinFiles.baseName(f.getName()));
					places.add(p);
				}
			}
			Matcher m = LAT_LON.matcher(q);
			if (m.matches()) {
				double lat = Double.parseDouble(m.group(1));
				double lon = Double.parseDouble(m.group(2));
				Properties best = null;
				double bestDistance = Double.MAX_VALUE;
				for (Properties p : places) {
					if (p.getProperty("latitude") == null || p.getProperty("longitude") == null) {
						continue;
					}
					double dLat = Double.parseDouble(p.getProperty("latitude").trim()) - lat;
					double dLon = Double.parseDouble(p.getProperty("longitude").trim()) - lon;
					double d = dLat * dLat + dLon * dLon;
					if (d < bestDistance) {
						bestDistance = d;
						best = p;
					}
				}
				return best;
			}
			String wanted = q.replaceAll("\\s*,\\s*", ",").toLowerCase(Locale.US);
			for (Properties p : places) {
				String area = p.getProperty("areaName").trim();
				String region = p.getProperty("region", "").trim();
				String country = p.getProperty("country", "").trim();
				String[] names = { p.getProperty(".file"), area, area + "," + region, area + "," + country, area + "," + region + "," + country };
				for (String n : names) {
					if (n.replaceAll("\\s*,\\s*", ",").toLowerCase(Locale.US).equals(wanted)) {
						return p;
					}
				}
			}
			return null;
		}

		/** {description, icon name} of a World Weather Online weather code. */
		private String[] condition(String code) {
			for (String[] c : CONDITIONS) {
				if (c[0].equals(code)) {
					return new String[] { c[1], c[2] };
				}
			}
			return new String[] { "Sunny", "wsymbol_0001_sunny" };
		}

		// ---- OneDrive bytes: /onedrive/content/<id>/<name>, /onedrive/thumb/<size>/<id>/<name>

		private Response onedrive(IHTTPSession session, String[] p) throws IOException {
			if (p.length >= 4 && p[2].equals("content")) {
				File f = fileOf(p[3], "onedrive");
				return f == null || f.isDirectory() ? notFound("file") : file(session, f);
			}
			if (p.length >= 5 && p[2].equals("thumb")) {
				int size = Integer.parseInt(p[3]);
				return thumb(fileOf(p[4], "onedrive"), size, size);
			}
			return notFound("onedrive");
		}
	}

	private interface FileFilter {
		boolean accept(File f);
	}

	private static final FileFilter MEDIA = new FileFilter() {
		public boolean accept(File f) {
			return StandinFiles.isImage(f.getName()) || StandinFiles.isVideo(f.getName());
		}
	};

	private static final Pattern LAT_LON = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

	/** World Weather Online codes: code, description, icon. */
	private static final String[][] CONDITIONS = { { "113", "Sunny", "wsymbol_0001_sunny" },
			{ "116", "Partly Cloudy", "wsymbol_0002_sunny_intervals" }, { "119", "Cloudy", "wsymbol_0003_white_cloud" },
			{ "122", "Overcast", "wsymbol_0004_black_low_cloud" }, { "143", "Mist", "wsymbol_0006_mist" }, { "248", "Fog", "wsymbol_0007_fog" },
			{ "176", "Patchy rain nearby", "wsymbol_0009_light_rain_showers" }, { "296", "Light rain", "wsymbol_0017_cloudy_with_light_rain" },
			{ "308", "Heavy rain", "wsymbol_0018_cloudy_with_heavy_rain" }, { "326", "Light snow", "wsymbol_0019_cloudy_with_light_snow" },
			{ "338", "Heavy snow", "wsymbol_0020_cloudy_with_heavy_snow" },
			{ "389", "Moderate or heavy rain in area with thunder", "wsymbol_0024_thunderstorms" } };
}
