package standin;

/*
 * Shared helper of the cloud stand-ins (Dropbox, Box, Live SDK, Picasa client) and of
 * standin.CloudServer; it stands in for no library. Everything is computed from the folder named by
 * the system property stubs.root, read at use time: ids made from relative paths, mime types by
 * extension, times from the files' modification times, thumbnails as the image scaled down.
 */

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class StandinFiles {

	public static final String ROOT_PROPERTY = "stubs.root";

	private static final Map<String, String> MIME = new HashMap<String, String>();
	static {
		MIME.put("jpg", "image/jpeg");
		MIME.put("jpeg", "image/jpeg");
		MIME.put("png", "image/png");
		MIME.put("gif", "image/gif");
		MIME.put("bmp", "image/bmp");
		MIME.put("webp", "image/webp");
		MIME.put("mp4", "video/mp4");
		MIME.put("m4v", "video/mp4");
		MIME.put("3gp", "video/3gpp");
		MIME.put("mov", "video/quicktime");
		MIME.put("avi", "video/x-msvideo");
		MIME.put("wmv", "video/x-ms-wmv");
		MIME.put("mkv", "video/x-matroska");
		MIME.put("webm", "video/webm");
		MIME.put("mpg", "video/mpeg");
		MIME.put("mpeg", "video/mpeg");
		MIME.put("mp3", "audio/mpeg");
		MIME.put("m4a", "audio/mp4");
		MIME.put("aac", "audio/aac");
		MIME.put("wav", "audio/x-wav");
		MIME.put("ogg", "audio/ogg");
		MIME.put("flac", "audio/flac");
		MIME.put("wma", "audio/x-ms-wma");
		MIME.put("txt", "text/plain");
		MIME.put("xml", "text/xml");
		MIME.put("html", "text/html");
		MIME.put("pdf", "application/pdf");
	}

	private StandinFiles() {
	}

	/** The folder named by stubs.root. */
	public static File root() {
		String r = System.getProperty(ROOT_PROPERTY);
		if (r == null || r.length() == 0) {
			throw new IllegalStateException("system property " + ROOT_PROPERTY + " is not set");
		}
		return new File(r);
	}

	/** A service folder under stubs.root, e.g. "dropbox". */
	public static File root(String service) {
		return new File(root(), service);
	}

	/** The path of f relative to base, with '/' separators; "" for base itself, null when outside it. */
	public static String relative(File base, File f) {
		try {
			String b = base.getCanonicalPath();
			String p = f.getCanonicalPath();
			if (p.equals(b)) {
				return "";
			}
			if (!p.startsWith(b + File.separator)) {
				return null;
			}
			return p.substring(b.length() + 1).replace(File.separatorChar, '/');
		} catch (IOException e) {
			return null;
		}
	}

	/** The file at a '/'-separated relative path under base, or null when it would leave base. */
	public static File resolve(File base, String rel) {
		File f = (rel == null || rel.length() == 0) ? base : new File(base, rel);
		return relative(base, f) == null ? null : f;
	}

	/** A stable, URL-safe id: the path relative to stubs.root, Base64url-encoded. */
	public static String idOf(File f) {
		String rel = relative(root(), f);
		if (rel == null) {
			throw new IllegalArgumentException("outside " + ROOT_PROPERTY + ": " + f);
		}
		return encode(rel);
	}

	/** The file an id of idOf stands for (null when the id is not one), which may not exist. */
	public static File fileOf(String id) {
		String rel = decode(id);
		return rel == null ? null : resolve(root(), rel);
	}

	public static String encode(String s) {
		try {
			return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decode(String id) {
		try {
			return new String(Base64.getUrlDecoder().decode(id), "UTF-8");
		} catch (IllegalArgumentException e) {
			return null;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** One path segment percent-encoded for a URL. */
	public static String urlSegment(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The visible children of a folder, by name; empty for a file. */
	public static List<File> children(File dir) {
		List<File> ret = new ArrayList<File>();
		File[] list = dir.listFiles();
		if (list == null) {
			return ret;
		}
		Arrays.sort(list);
		for (File f : list) {
			if (!f.getName().startsWith(".")) {
				ret.add(f);
			}
		}
		return ret;
	}

	/** Total size of the files under a folder, or the file's length. */
	public static long size(File f) {
		if (!f.isDirectory()) {
			return f.length();
		}
		long sum = 0;
		for (File c : children(f)) {
			sum += size(c);
		}
		return sum;
	}

	public static String extension(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static String baseName(String name) {
		int dot = name.lastIndexOf('.');
		return dot <= 0 ? name : name.substring(0, dot);
	}

	public static String mimeType(String name) {
		String m = MIME.get(extension(name));
		return m == null ? "application/octet-stream" : m;
	}

	public static boolean isImage(String name) {
		return mimeType(name).startsWith("image/");
	}

	public static boolean isVideo(String name) {
		return mimeType(name).startsWith("video/");
	}

	public static boolean isAudio(String name) {
		return mimeType(name).startsWith("audio/");
	}

	/**
	 * The image a thumbnail of f is made from: f itself when it is an image, otherwise an image beside
	 * it with the same base name (e.g. clip.jpg for clip.mp4); null when there is none.
	 */
	public static File thumbnailSource(File f) {
		if (f.isDirectory()) {
			return null;
		}
		if (isImage(f.getName())) {
			return f;
		}
		String base = baseName(f.getName());
		for (File c : children(f.getParentFile())) {
			if (c.isFile() && isImage(c.getName()) && baseName(c.getName()).equals(base)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The thumbnail of f: its image scaled down to fit maxWidth x maxHeight (never up), encoded as
	 * "jpeg" or "png". Null when f has no image to make it from.
	 */
	public static byte[] thumbnail(File f, int maxWidth, int maxHeight, String format) throws IOException {
		File src = thumbnailSource(f);
		if (src == null) {
			return null;
		}
		BufferedImage img = ImageIO.read(src);
		if (img == null) {
			return null;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		double scale = Math.min(1.0, Math.min((double) maxWidth / w, (double) maxHeight / h));
		int tw = Math.max(1, (int) Math.round(w * scale));
		int th = Math.max(1, (int) Math.round(h * scale));
		boolean jpeg = !"png".equalsIgnoreCase(format);
		BufferedImage out = new BufferedImage(tw, th, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, tw, th, null);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(out, jpeg ? "jpeg" : "png", bos);
		return bos.toByteArray();
	}

	/** Width and height of an image file, or {0, 0} when it is none. */
	public static int[] imageSize(File f) {
		int[] ret = new int[2];
		if (f == null || f.isDirectory() || !isImage(f.getName())) {
			return ret;
		}
		try {
			ImageInputStream in = ImageIO.createImageInputStream(f);
			if (in == null) {
				return ret;
			}
			try {
				Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
				if (readers.hasNext()) {
					ImageReader r = readers.next();
					try {
						r.setInput(in);
						ret[0] = r.getWidth(0);
						ret[1] = r.getHeight(0);
					} finally {
						r.dispose();
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// not readable as an image: {0, 0}
		}
		return ret;
	}

	/** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC (Atom, Drive). */
	public static String isoUtc(long time) {
		return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", time);
	}

	/** "yyyy-MM-dd'T'HH:mm:ss+0000" in UTC (Live). */
	public static String isoLive(long time) {
		return format("yyyy-MM-dd'T'HH:mm:ss'+0000'", time);
	}

	/** "yyyy-MM-dd'T'HH:mm:ss+00:00" in UTC (Box). */
	public static String isoBox(long time) {
		return format("yyyy-MM-dd'T'HH:mm:ss'+00:00'", time);
	}

	/** "EEE, dd MMM yyyy HH:mm:ss Z" in UTC, Locale.US (Dropbox). */
	public static String rfc1123(long time) {
		return format("EEE, dd MMM yyyy HH:mm:ss Z", time);
	}

	private static String format(String pattern, long time) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(time));
	}

	/** The bytes first..last (inclusive) of a file. */
	public static InputStream openRange(File f, long first, long last) throws IOException {
		final FileInputStream in = new FileInputStream(f);
		long toSkip = first;
		while (toSkip > 0) {
			long n = in.skip(toSkip);
			if (n <= 0) {
				break;
			}
			toSkip -= n;
		}
		final long[] left = { last - first + 1 };
		return new FilterInputStream(in) {
			@Override
			public int read() throws IOException {
				if (left[0] <= 0) {
					return -1;
				}
				int b = super.read();
				if (b >= 0) {
					left[0]--;
				}
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (left[0] <= 0) {
					return -1;
				}
				int n = super.read(b, off, (int) Math.min(len, left[0]));
				if (n > 0) {
					left[0] -= n;
				}
				return n;
			}

			@Override
			public long skip(long n) throws IOException {
				long s = super.skip(Math.min(n, left[0]));
				left[0] -= s;
				return s;
			}

			@Override
			public int available() throws IOException {
				return (int) Math.min(super.available(), left[0]);
			}

			@Override
			public boolean markSupported() {
				return false;
			}
		};
	}

	/**
	 * Parses an HTTP Range header "bytes=a-b", "bytes=a-" or "bytes=-n" against a length. Returns
	 * {first, last}, null when there is no usable header, or {-1, -1} when the range cannot be
	 * satisfied.
	 */
	public static long[] parseRange(String header, long length) {
		if (header == null || !header.trim().startsWith("bytes=")) {
			return null;
		}
		String spec = header.trim().substring(6).trim();
		int comma = spec.indexOf(',');
		if (comma >= 0) {
			spec = spec.substring(0, comma).trim();
		}
		int dash = spec.indexOf('-');
		if (dash < 0) {
			return null;
		}
		try {
			String a = spec.substring(0, dash).trim();
			String b = spec.substring(dash + 1).trim();
			long first;
			long last;
			if (a.length() == 0) {
				long n = Long.parseLong(b);
				first = Math.max(0, length - n);
				last = length - 1;
			} else {
				first = Long.parseLong(a);
				last = b.length() == 0 ? length - 1 : Math.min(Long.parseLong(b), length - 1);
			}
			if (first >= length || first > last) {
				return new long[] { -1, -1 };
			}
			return new long[] { first, last };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** XML text escaping. */
	public static String xml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				b.append("&lt;");
				break;
			case '>':
				b.append("&gt;");
				break;
			case '&':
				b.append("&amp;");
				break;
			case '"':
				b.append("&quot;");
				break;
			case '\'':
				b.append("&apos;");
				break;
			default:
				b.append(c);
			}
		}
		return b.toString();
	}

	/** Whether a name holds every word of a query, ignoring case (an empty query holds none). */
	public static boolean matches(String name, String query) {
		if (query == null) {
			return false;
		}
		String n = name.toLowerCase(Locale.US);
		String[] words = query.toLowerCase(Locale.US).trim().split("[\\s+]+");
		boolean any = false;
		for (String w : words) {
			if (w.length() == 0) {
				continue;
			}
			any = true;
			if (n.indexOf(w) < 0) {
				return false;
			}
		}
		return any;
	}
}
