package aoki.taka.slideshowEX;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.main.MainActivity;
import aoki.taka.streaming.server.ServerFunction;

import com.uphyca.imageloadlib.ImageCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: file kinds by extension or mime type, dates, network address, streams and the
 * external player.
 */
public class StaticFunction {

	// BitmapFactory が読める画像
	private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
	// 内蔵の VideoView で再生できる動画
	private static final String[] VIDEO_EXT = {"mp4", "m4v", "3gp", "3gpp", "webm"};
	// 外部プレイヤーで再生する動画
	private static final String[] EXT_VIDEO_EXT = {"avi", "mpg", "mpeg", "mkv", "flv", "rmvb", "wmv", "mov"};
	private static final String[] MUSIC_EXT = {"mp3", "wma", "wav", "aac", "ogg", "m4a", "flac"};

	/**
	 * Searched in order. The first row with the extension wins.
	 */
	private static final String[][] MIME_TYPES = {
		{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
		{"bmp", "image/bmp"}, {"webp", "image/webp"},
		{"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"3gp", "video/3gpp"}, {"3gpp", "video/3gpp"},
		{"webm", "video/webm"}, {"avi", "video/x-msvideo"}, {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"},
		{"mkv", "video/x-matroska"}, {"flv", "video/x-flv"}, {"rmvb", "application/vnd.rn-realmedia-vbr"},
		{"wmv", "video/x-ms-wmv"}, {"mov", "video/quicktime"},
		{"mp3", "audio/mpeg"}, {"wma", "audio/x-ms-wma"}, {"wav", "audio/x-wav"}, {"aac", "audio/aac"},
		{"ogg", "audio/ogg"}, {"m4a", "audio/mp4"}, {"flac", "audio/flac"}
	};

	private static String getExt(String name) {
		if (name == null) return null;
		// The last dot decides: "a.b.jpg" gives "jpg", and "a." gives "", which matches no list.
		int point = name.lastIndexOf(".");
		if (point < 0) return null;
		// Lowercased so "IMG.JPG" matches.
		return name.substring(point + 1).toLowerCase(Locale.US);
	}

	private static boolean isExt(String name, String[] exts) {
		String ext = getExt(name);
		if (ext == null) return false;
		for (String e : exts) {
			if (e.equals(ext)) return true;
		}
		return false;
	}

	/**
	 * Images always; with video the videos the built-in player plays, and with extVideo (played
	 * in an external player) the other video formats too.
	 */
	public static boolean IsTargetExt(String name, boolean video, boolean extVideo) {
		if (isExt(name, IMAGE_EXT)) return true;
		if (video) {
			if (isExt(name, VIDEO_EXT)) return true;
			if (extVideo && isExt(name, EXT_VIDEO_EXT)) return true;
		}
		return false;
	}

	/**
	 * The same choice made by the source's mime type; without an image or video type the name
	 * decides.
	 */
	public static boolean IsTargetExt(String name, boolean video, boolean extVideo, String mimeType) {
		if (mimeType != null) {
			String mime = mimeType.toLowerCase(Locale.US);
			if (mime.startsWith("image/")) {
				// An image type decides alone. An image type not listed here is rejected even when
				// the extension matches.
				return mime.equals("image/jpeg") || mime.equals("image/jpg") || mime.equals("image/png")
						|| mime.equals("image/gif") || mime.equals("image/bmp") || mime.equals("image/x-ms-bmp")
						|| mime.equals("image/webp");
			}
			if (mime.startsWith("video/")) {
				// With video off, a video type is rejected whatever the name.
				if (!video) return false;
				// extVideo accepts any video type.
				if (extVideo) return true;
				return mime.equals("video/mp4") || mime.equals("video/mpeg4") || mime.equals("video/3gpp")
						|| mime.equals("video/webm");
			}
		}
		// A null type, or one that is neither image nor video, leaves the choice to the name.
		return IsTargetExt(name, video, extVideo);
	}

	public static boolean IsMusicExtFile(String name) {
		return isExt(name, MUSIC_EXT);
	}

	public static boolean IsVideoExtFile(String name) {
		return isExt(name, VIDEO_EXT) || isExt(name, EXT_VIDEO_EXT);
	}

	/**
	 * Mime type by extension; "application/octet-stream" when unknown.
	 */
	public static String getMimeTypeFromName(String name) {
		String ext = getExt(name);
		if (ext != null) {
			for (String[] m : MIME_TYPES) {
				if (m[0].equals(ext)) return m[1];
			}
		}
		return "application/octet-stream";
	}

	/**
	 * ISO 8601 as the services send it: "2013-04-17T01:27:49+0000", "2008-12-09T19:31:19.000Z",
	 * "2012-12-12T10:53:43-08:00". A time without a zone is taken as UTC.
	 */
	public static Date ISO8601toDate(String str) throws ParseException {
		if (str == null) throw new ParseException("null", 0);
		String s = str.trim();
		// The pattern's Z needs a numeric offset, so "Z" becomes "+0000".
		if (s.endsWith("Z") || s.endsWith("z")) {
			s = s.substring(0, s.length() - 1) + "+0000";
		}
		// 秒以下は捨てる
		s = s.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1");
		// The colon in the offset is removed, so "-08:00" becomes "-0800", the form the pattern's
		// Z takes.
		if (s.matches(".*T\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d")) {
			s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
		} else if (s.matches(".*T\\d\\d:\\d\\d:\\d\\d")) {
			// No zone means UTC.
			s = s + "+0000";
		}
		// A new format on each call, so no format is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		return format.parse(s);
	}

	/**
	 * The first IPv4 address of this device that is not the loopback, or null without a network.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the device has no interfaces.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface intf = interfaces.nextElement();
				Enumeration<InetAddress> addresses = intf.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// The first match in enumeration order wins. IPv6 is skipped because the URL
					// puts the host in without brackets.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static InputStream Bitmap2InputStream(Bitmap bm) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value does not matter. The whole image is held in
		// memory.
		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return new ByteArrayInputStream(bos.toByteArray());
	}

	/**
	 * Opens the file in another app through the app's streaming server (MyHTTPServer on port
	 * 33588), which is started with the target first. The result comes back to the activity with
	 * MainActivity.MY_EXTERNAL_PLAYER.
	 */
	public static void PlayExternal(Activity activity, Target target, MyFile file) {
		ServerFunction server = MySlideshowEXApp.getServer(activity.getApplicationContext());
		// Started before the URL is handed out, so the player can reach it.
		server.startServer(target);
		server.setSteramTarget(target);

		// StreamUrl is transient, so it is null after deserialisation and is rebuilt here.
		if (file.StreamUrl == null) file.VideoCheck();
		Uri uri = (file.StreamUrl != null) ? file.StreamUrl : Uri.parse(file.getServerUrl(getLocalIpAddress(), false));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (file.isYoutube) {
			// No type for YouTube, so the receiving app chooses by the URL alone.
			intent.setData(uri);
		} else {
			// With a type, apps that accept it are the ones offered.
			intent.setDataAndType(uri, file.getMimeType());
		}
		activity.startActivityForResult(intent, MainActivity.MY_EXTERNAL_PLAYER);
	}

	/**
	 * Deletes a file, or a folder with everything in it; null does nothing.
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) return false;
		if (file.isDirectory()) {
			// listFiles returns null when the folder cannot be read. The folder then still has its
			// files, and its delete fails.
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		// Only the result for this file or folder is returned. A child that stays behind makes the
		// folder's delete fail.
		return file.delete();
	}

	public static void shuffle(List<MyFile> list) {
		Collections.shuffle(list);
	}

	/** A file-name-safe cache key: the one the image cache names its disk entries by. */
	public static String hashKeyForDisk(String key) {
		// The same key as the image cache, so entries written by either match.
		return ImageCache.hashKeyForDisk(key);
	}
}
