package aoki.taka.slideshowEX.explorer.targets.entry;

import com.google.api.client.util.DateTime;

/**
 * One Google Drive item as FileControlerDrive reads it from a files list; Key is the file id
 * ("root" for the top folder).
 */
public class DriveEntry {
	public String Key;
	public String Title;
	public String Url;
	public String MimeType;
	public String ThumbUrl;
	public boolean isDir = false;
	/**
	 * A Boolean, so it can stay null when not set, unlike isDir, which starts false.
	 */
	public Boolean isShared;
	public DateTime Datetime;
	public long len = 0;
}
