package aoki.taka.slideshowEX;

import android.content.Context;
import android.net.Uri;

import aoki.taka.slideshowEX.explorer.targets.entry.DriveEntry;
import aoki.taka.slideshowEX.explorer.targets.entry.YoutubeEntry;
import aoki.taka.streaming.server.MyHTTPServer;

import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.utils.ISO8601DateParser;
import com.dropbox.client2.DropboxAPI;
import com.google.api.services.picasa.model.MediaContent;
import com.google.api.services.picasa.model.PhotoEntry;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * One file or folder of any source.
 * Path is what the source's FileControler reads (getFiles, getInputStream); OrijinalPath is the
 * source's own id or API path. Both are the same except:
 *   Dropbox: Path "dropbox:/" + API path (e.g. "dropbox://Photos/a.jpg"), OrijinalPath "/Photos/a.jpg"
 *   Drive:   Path "googledrive://" + file id, OrijinalPath the file id ("root" at the top)
 * Box uses the item id for both ("0" at the top), SMB the "smb://" URL, local sources the absolute
 * path, Picasa, Bing and OneDrive the content URL (OneDrive folders "id/files").
 */
public class MyFile implements Serializable {
	/**
	 * A fixed id keeps file lists saved earlier readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public static final String DROPBOX_PREFIX = "dropbox:/";
	public static final String DRIVE_PREFIX = "googledrive://";

	public String Path;
	public String OrijinalPath;
	public String FileName;
	public String ThumbUrl;
	public String VideoPath;
	public String StreamThumUrl;
	public String MimeType;
	/**
	 * An empty default keeps "null" out of the selection line.
	 */
	public String IconName = "";
	public int IconID = 0;

	public boolean isDir = false;
	public boolean isRootDir = false;
	public boolean isSearch = false;
	public boolean onCheck = false;
	public boolean isShared = false;
	public boolean isOneDrive = false;
	public boolean isVideo = false;
	public boolean isYoutube = false;
	public boolean isMap = false;
	public boolean isSerialize = false;
	public boolean isLocal = false;
	public boolean isStreamingMyServer = false;
	public boolean isStreamingThumbMyServer = false;
	public boolean isCastThumbDirect = false;

	public int scrollPosition = 0;
	public int scrollY = 0;
	public int sortNo = 0;
	public int Width = 0;
	public int Height = 0;
	public float Latitude = 0;
	public float Longitude = 0;
	public Date Datetime;
	public long FileSize = 0;
	// Uri is not Serializable, so it is left out when GLView saves the file info.
	public transient Uri StreamUrl;

	/**
	 * A path and a display name; the "dropbox:/" and "googledrive://" prefixes are taken off for
	 * OrijinalPath, so a saved Path comes back to the API path.
	 */
	public MyFile(String path, String title) {
		Path = path;
		OrijinalPath = path;
		// A null path leaves both Path and OrijinalPath null.
		if (path != null) {
			if (path.startsWith(DROPBOX_PREFIX)) {
				OrijinalPath = path.substring(DROPBOX_PREFIX.length());
			} else if (path.startsWith(DRIVE_PREFIX)) {
				OrijinalPath = path.substring(DRIVE_PREFIX.length());
			}
		}
		FileName = title;
	}

	public MyFile(File file) {
		Path = file.getAbsolutePath();
		OrijinalPath = Path;
		FileName = file.getName();
		isDir = file.isDirectory();
		Datetime = new Date(file.lastModified());
		// Size only for files. Folders keep 0.
		if (!isDir) FileSize = file.length();
		isLocal = true;
		// Called last, because the server URL carries FileSize and Datetime.
		VideoCheck();
	}

	public MyFile(SmbFile file) throws SmbException {
		Path = file.getPath();
		OrijinalPath = Path;
		FileName = file.getName();
		// jcifs names folders and shares with a trailing "/"
		if (FileName.endsWith("/")) FileName = FileName.substring(0, FileName.length() - 1);
		isDir = file.isDirectory();
		Datetime = new Date(file.getDate());
		if (!isDir) FileSize = file.length();
		VideoCheck();
	}

	public MyFile(DropboxAPI.Entry entry) throws ParseException {
		OrijinalPath = entry.path;
		Path = DROPBOX_PREFIX + entry.path;
		FileName = entry.fileName();
		isDir = entry.isDir;
		FileSize = entry.bytes;
		// Without "modified", Datetime stays null and the URL sends 0.
		if (entry.modified != null) Datetime = SafeDateFormat.parse_dd(entry.modified);
		if (!isDir) MimeType = entry.mimeType;
		// getInputStream(ThumbUrl, true) asks Dropbox for the thumbnail of this path
		if (entry.thumbExists) ThumbUrl = Path;
		VideoCheck();
	}

	public MyFile(BoxItem item) throws ParseException {
		OrijinalPath = item.getId();
		Path = OrijinalPath;
		FileName = item.getName();
		isDir = item instanceof BoxAndroidFolder;
		if (item.getSize() != null) FileSize = item.getSize().longValue();
		String date = item.getModifiedAt();
		// Falls back to the creation date when no modified date is given.
		if (date == null) date = item.getCreatedAt();
		if (date != null) Datetime = ISO8601DateParser.parse(date);
		// getInputStream(ThumbUrl, true) downloads the thumbnail of this file id
		if (!isDir) ThumbUrl = OrijinalPath;
		VideoCheck();
	}

	/**
	 * token: the OAuth token of the listing, null for start folders; streams go through the
	 * controller, which holds its own credential, so the file keeps no copy of it.
	 */
	public MyFile(DriveEntry entry, String token) {
		OrijinalPath = entry.Key;
		// The key may already carry the prefix. It is taken off so Path does not get it twice.
		if (OrijinalPath != null && OrijinalPath.startsWith(DRIVE_PREFIX)) {
			OrijinalPath = OrijinalPath.substring(DRIVE_PREFIX.length());
		}
		Path = DRIVE_PREFIX + OrijinalPath;
		FileName = entry.Title;
		isDir = entry.isDir;
		// A null isShared counts as not shared.
		isShared = entry.isShared != null && entry.isShared.booleanValue();
		if (entry.Datetime != null) Datetime = new Date(entry.Datetime.getValue());
		FileSize = entry.len;
		ThumbUrl = entry.ThumbUrl;
		if (!isDir) MimeType = entry.MimeType;
		VideoCheck();
	}

	public MyFile(YoutubeEntry entry) {
		Path = entry.href;
		OrijinalPath = entry.href;
		FileName = entry.Title;
		ThumbUrl = entry.thumUrl;
		if (entry.published != null) {
			try {
				Datetime = StaticFunction.ISO8601toDate(entry.published);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		isYoutube = true;
		isVideo = true;
		// The YouTube player loads the video by its id; other players get the feed's stream URL.
		VideoPath = entry.ID;
		// VideoCheck is not called, so there is no server URL. The flags make players use
		// StreamUrl directly.
		StreamUrl = entry.href == null ? null : Uri.parse(entry.href);
		isStreamingMyServer = false;
		isStreamingThumbMyServer = false;
	}

	public MyFile(PhotoEntry photo, MediaContent content) throws ParseException {
		Path = content.url;
		OrijinalPath = content.url;
		FileName = photo.title;
		if (photo.updated != null) Datetime = SafeDateFormat.parse(photo.updated);
		MimeType = content.type;
		Width = content.width;
		Height = content.height;
		// Without thumbnails ThumbUrl stays null. The server URL then uses the poster for a video,
		// or the file itself.
		if (photo.mediaGroup.thumbnail != null && photo.mediaGroup.thumbnail.size() > 0) {
			// the last thumbnail of the feed is the largest
			ThumbUrl = photo.mediaGroup.thumbnail.get(photo.mediaGroup.thumbnail.size() - 1).url;
		}
		VideoCheck();
	}

	/**
	 * Sets the icon by drawable name; IconID is 0 when no drawable has that name.
	 */
	public void setIcon(Context context, String drawableName) {
		IconName = drawableName;
		IconID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
	}

	/**
	 * The selection line "Path\tFileName\tIconName\tonCheck". Setting, MainActivity and
	 * FileControler.getFileListFromPath read it back through Target.getStartFile(field 0, field 1);
	 * an icon "mp3" marks a single music file.
	 */
	public String getPathAndFileName() {
		// Split on tabs: field 0 is Path, 1 FileName, 2 IconName, 3 onCheck.
		return Path + "\t" + FileName + "\t" + IconName + "\t" + onCheck;
	}

	public String getThumKey() {
		// The suffix keeps the thumbnail's cache key apart from the file's own.
		return Path + "thum";
	}

	/**
	 * The mime type the source gave, else the one of the file name's extension.
	 */
	public String getMimeType() {
		// An empty type counts as unknown.
		if (MimeType != null && MimeType.length() > 0) return MimeType;
		return StaticFunction.getMimeTypeFromName(FileName);
	}

	/**
	 * Decides isVideo (by the source's mime type when known, else by extension) and sets the
	 * stream addresses: StreamUrl and StreamThumUrl on the app's server (MyHTTPServer), and
	 * VideoPath, the local path for local files and the server's address for the others.
	 * Needs FileSize and Datetime set first, as the server URL carries them.
	 */
	public void VideoCheck() {
		if (isDir) {
			isVideo = false;
			return;
		}
		// A type without "/" is not trusted, and the extension decides.
		if (MimeType != null && MimeType.contains("/")) {
			isVideo = MimeType.toLowerCase(Locale.US).startsWith("video/");
		} else {
			isVideo = StaticFunction.IsVideoExtFile(FileName);
		}

		// Without a network ip is null, and getServerUrl uses "localhost".
		String ip = StaticFunction.getLocalIpAddress();
		StreamUrl = Uri.parse(getServerUrl(ip, false));
		StreamThumUrl = getServerUrl(ip, true);
		if (isLocal) {
			VideoPath = Path;
			isStreamingMyServer = false;
		} else {
			// A player on this device reaches the server through localhost.
			VideoPath = getServerUrl("localhost", false);
			isStreamingMyServer = true;
		}
		isStreamingThumbMyServer = false;
	}

	/**
	 * Address of this file on MyHTTPServer:
	 * http://host:33588/aoki/taka/slideshowex/NAME?path=P&size=N&datetime=T[&thumb=true]
	 * The server gets the query decoded and decodes path once more, so path is encoded twice.
	 * A thumbnail is the source's thumbnail (ThumbUrl), the poster for a video without one, or
	 * else the file itself. The server serves only paths given out here.
	 */
	public String getServerUrl(String host, boolean isThumb) {
		// Without an address the URL points at this device.
		if (host == null) host = "localhost";
		String path = Path;
		boolean thumb = false;
		if (isThumb) {
			if (ThumbUrl != null) {
				path = ThumbUrl;
				thumb = true;
			} else if (isVideo) {
				path = "video_image";
				thumb = true;
			}
		}
		String url = "http://" + host + ":" + MyHTTPServer.PORT + MyHTTPServer.STREAMING_APP;
		// Every URL built here registers its path, so the server will serve it. A null path is
		// registered as "".
		MyHTTPServer.ServedPaths.add(path == null ? "" : path);
		try {
			// URLEncoder turns spaces into '+', which means a literal plus in a path segment, so
			// spaces become %20.
			String name = (FileName == null) ? "" : URLEncoder.encode(FileName, "UTF-8").replace("+", "%20");
			url = url + name
					+ "?path=" + URLEncoder.encode(URLEncoder.encode(path == null ? "" : path, "UTF-8"), "UTF-8")
					+ "&size=" + FileSize
					+ "&datetime=" + (Datetime == null ? 0 : Datetime.getTime());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only added when a thumbnail or the poster replaced the file's path.
		if (thumb) url = url + "&thumb=true";
		return url;
	}
}
