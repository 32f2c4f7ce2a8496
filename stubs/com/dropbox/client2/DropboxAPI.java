package com.dropbox.client2;

/*
 * Stand-in for the Dropbox Android SDK v1's com.dropbox.client2.DropboxAPI, backed by the folder
 * <stubs.root>/dropbox (system property read at each call): "/" is that folder, "/Photos/a.jpg" a file
 * in it. metadata lists it (name, size, RFC 1123 time, mime by extension); getFileStream and
 * getThumbnailStream go through RESTUtility's content server, which serves the file, a byte range or
 * the image scaled down. Every call wants a linked session, as in the SDK.
 */

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import standin.StandinFiles;

public class DropboxAPI<SESS_T extends Session> {

	public static final int VERSION = 1;
	/** The most children metadata returns when no limit is given. */
	public static final int METADATA_DEFAULT_LIMIT = 25000;

	protected final SESS_T session;

	public DropboxAPI(SESS_T session) {
		if (session == null) {
			throw new IllegalArgumentException("Session must not be null.");
		}
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	/**
	 * The entry at a path; for a folder with list set, its children in contents. A folder with more
	 * than fileLimit children (25,000 when fileLimit <= 0) gives a 406 error, as the API does.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		// hash and rev are ignored here; the SDK sends both, and a hash that still matches gives a
		// 304 error instead of the entry.
		assertAuthenticated();
		if (fileLimit <= 0) {
			fileLimit = METADATA_DEFAULT_LIMIT;
		}
		File base = StandinFiles.root("dropbox");
		String rel = normalize(path).substring(1);
		File f = StandinFiles.resolve(base, rel);
		if (f == null || !f.exists()) {
			throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path '" + path + "' not found");
		}
		Entry e = entryOf(base, f);
		if (e.isDir && list) {
			List<File> children = StandinFiles.children(f);
			if (children.size() > fileLimit) {
				throw new DropboxServerException(DropboxServerException._406_NOT_ACCEPTABLE, "Too many files");
			}
			e.contents = new ArrayList<Entry>();
			for (File c : children) {
				e.contents.add(entryOf(base, c));
			}
		}
		return e;
	}

	/** The file's content (rev is ignored: the folder holds one revision). */
	public DropboxInputStream getFileStream(String path, String rev) throws DropboxException {
		assertAuthenticated();
		String url = RESTUtility.buildURL(session.getContentServer(), VERSION, "/files/" + session.getAccessType() + normalize(path),
				new String[] { "rev", rev, "locale", session.getLocale().toString() });
		HttpGet req = new HttpGet(url);
		session.sign(req);
		HttpResponse response = RESTUtility.execute(session, req);
		return new DropboxInputStream(req, response);
	}

	/** The image scaled down to fit the size, in the format; a 404 error when there is no image. */
	public DropboxInputStream getThumbnailStream(String path, ThumbSize size, ThumbFormat format) throws DropboxException {
		assertAuthenticated();
		String url = RESTUtility.buildURL(session.getContentServer(), VERSION, "/thumbnails/" + session.getAccessType() + normalize(path),
				new String[] { "size", size.toAPISize(), "format", format.toString(), "locale", session.getLocale().toString() });
		HttpGet req = new HttpGet(url);
		session.sign(req);
		HttpResponse response = RESTUtility.execute(session, req);
		return new DropboxInputStream(req, response);
	}

	protected void assertAuthenticated() throws DropboxUnlinkedException {
		if (!session.isLinked()) {
			throw new DropboxUnlinkedException();
		}
	}

	/** "/a/b" form: a leading slash, no trailing one. */
	private static String normalize(String path) {
		if (path == null || path.length() == 0) {
			return "/";
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	private Entry entryOf(File base, File f) {
		Entry e = new Entry();
		String rel = StandinFiles.relative(base, f);
		e.path = "/" + rel;
		e.isDir = f.isDirectory();
		e.bytes = e.isDir ? 0 : f.length();
		e.modified = StandinFiles.rfc1123(f.lastModified());
		if (!e.isDir) {
			e.mimeType = StandinFiles.mimeType(f.getName());
			e.thumbExists = StandinFiles.thumbnailSource(f) != null;
		}
		return e;
	}

	/** A file or folder's metadata. */
	public static class Entry {
		public long bytes;
		public boolean isDir;
		/** RFC 1123, e.g. "Sat, 21 Aug 2010 22:31:20 +0000". */
		public String modified;
		/** The path from the root, e.g. "/Photos/a.jpg" ("/" for the root). */
		public String path;
		public String mimeType;
		public boolean thumbExists;
		public List<Entry> contents;

		public Entry() {
		}

		/** The last path component ("" for the root). */
		public String fileName() {
			int ind = path.lastIndexOf('/');
			return path.substring(ind + 1, path.length());
		}
	}

	/** The stream of a file or thumbnail response; closing it aborts the request. */
	public static class DropboxInputStream extends FilterInputStream {
		private final HttpUriRequest request;

		public DropboxInputStream(HttpUriRequest request, HttpResponse response) throws DropboxException {
			super(null);
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new DropboxException("Didn't get entity from HttpResponse");
			}
			try {
				in = entity.getContent();
			} catch (IOException e) {
				throw new DropboxIOException(e);
			}
			this.request = request;
		}

		@Override
		public void close() throws IOException {
			try {
				super.close();
			} finally {
				request.abort();
			}
		}
	}

	public enum ThumbSize {
		ICON_32x32("small", 32, 32), ICON_64x64("medium", 64, 64), ICON_128x128("m", 128, 128), ICON_256x256("l", 256, 256), BESTFIT_320x240(
				"320x240_bestfit", 320, 240), BESTFIT_480x320("480x320_bestfit", 480, 320), BESTFIT_640x480("640x480_bestfit", 640, 480), BESTFIT_960x640(
				"960x640_bestfit", 960, 640), BESTFIT_1024x768("1024x768_bestfit", 1024, 768);

		private final String size;
		final int width;
		final int height;

		private ThumbSize(String size, int width, int height) {
			this.size = size;
			this.width = width;
			this.height = height;
		}

		public String toAPISize() {
			return size;
		}

		static ThumbSize fromAPISize(String s) {
			for (ThumbSize t : values()) {
				if (t.size.equals(s)) {
					return t;
				}
			}
			return ICON_64x64;
		}
	}

	public enum ThumbFormat {
		PNG, JPEG
	}
}
