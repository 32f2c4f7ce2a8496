package aoki.taka.slideshowEX.explorer.controler;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.Target;
import aoki.taka.slideshowEX.explorer.targets.TargetDownloads;
import aoki.taka.slideshowEX.explorer.targets.TargetPictures;
import aoki.taka.streaming.inputfile.SuperRandomAccessFile;

import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.dropbox.client2.exception.DropboxException;
import com.microsoft.live.LiveOperationException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the folders of the device (internal storage, Pictures, Downloads) and holds what every
 * source's controller shares: the listing parameters and limits, the collected files, the open
 * streams and the cancel flag. Subclasses override getFiles, getInputStream and the like for their
 * service.
 */
public class FileControler {
	public Target mTarget;
	public FileControleListener mListener;

	/**
	 * Volatile because requestCancel comes from another thread (CastPlayer.onDestroy) while
	 * listing runs on a worker. Only cancelFinish clears it; a new listing does not.
	 */
	public volatile boolean isCancel = false;
	public boolean isImageOpen = true;
	public boolean IsAsc = true;
	public boolean IsSort = false;
	public boolean IsDateSort = false;
	public boolean IsSubDir = false;
	// 設定の既定値に合わせる (play_video_key, screen_fit_key)
	public boolean IsVideo = true;
	public boolean IsExtVideo = false;
	public boolean IsScreenFit = true;
	// 0 以下は制限なし
	public int Max_Photo = -1;
	public int Max_Album = -1;

	// Key: OrijinalPath, in the order found
	public Map<String, MyFile> totalMyFiles = Collections.synchronizedMap(new LinkedHashMap<String, MyFile>());
	// Open streams by CloseInputStream's key
	public Map<String, InputStream> mInputList = Collections.synchronizedMap(new HashMap<String, InputStream>());

	// Folders that gave at least one file in this listing (for Max_Album)
	private int albumCount = 0;
	// Slideshow listing (getFileListFromPath): folders are collected but not handed to the listener
	private boolean isFileOnly = false;

	public FileControler(FileControleListener _listener, Target _target) {
		mListener = _listener;
		mTarget = _target;
	}

	/**
	 * Order of GLView: image or music, subfolders, video, external video, screen fit, sort (false:
	 * random), by date, ascending, max albums, max files per album.
	 */
	public void SetParameter(boolean _isImage, boolean _isSubDir, boolean _isVideo, boolean _isExtVideo,
			boolean _isScreenFit, boolean _isSort, boolean _isDateSort, boolean _isAsc, int _maxAlbum, int _maxPhoto) {
		isImageOpen = _isImage;
		IsSubDir = _isSubDir;
		IsVideo = _isVideo;
		IsExtVideo = _isExtVideo;
		IsScreenFit = _isScreenFit;
		IsSort = _isSort;
		IsDateSort = _isDateSort;
		IsAsc = _isAsc;
		Max_Album = _maxAlbum;
		Max_Photo = _maxPhoto;
	}

	/**
	 * False once Max_Album folders have given files, so no further folder is read.
	 */
	public boolean MaxCountCheck() {
		// With Max_Album 2, false once two folders have given files.
		return Max_Album <= 0 || albumCount < Max_Album;
	}

	/**
	 * Adds a found file and reports it. photo_count counts the files of the folder being listed
	 * (null: not counted). Returns false, and adds nothing, when the folder already has Max_Photo
	 * files or when it would be one album more than Max_Album; the caller then stops that folder.
	 */
	public boolean SetFile(MyFile myFile, int[] photo_count) {
		// Folders and uncounted entries (photo_count null) never count toward either limit.
		if (photo_count != null && !myFile.isDir) {
			// A folder's first file opens a new album. With Max_Album 2 and Max_Photo 3: the first
			// folder's fourth file is refused, the second folder opens album 2, and a third
			// folder's first file is refused.
			if (photo_count[0] == 0) {
				if (Max_Album > 0 && albumCount >= Max_Album) return false;
				albumCount++;
			}
			if (Max_Photo > 0 && photo_count[0] >= Max_Photo) return false;
			photo_count[0]++;
		}

		// An OrijinalPath already present is replaced but keeps its first position in the
		// LinkedHashMap.
		totalMyFiles.put(myFile.OrijinalPath, myFile);
		if (!(isFileOnly && myFile.isDir)) {
			mListener.onFileGeted(myFile);
		}
		return true;
	}

	/**
	 * Adds local files and folders of one folder; folders are read too with IsSubDir.
	 */
	protected void SetFileList(ArrayList<File> fileList) throws Exception {
		// A fresh counter per folder; subfolders read through getFiles get their own, so each
		// folder is its own album.
		int[] photo_count = new int[1];
		for (File file : fileList) {
			MyFile myFile = new MyFile(file);
			// Entries already listed are skipped and are not counted.
			if (totalMyFiles.containsKey(myFile.OrijinalPath)) continue;
			if (myFile.isDir) {
				myFile.onCheck = true;
				myFile.setIcon(mTarget.context, "folder");
				// Depth first: a subfolder's files are added before the subfolder's own entry.
				if (IsSubDir) getFiles(myFile);
			} else if (!isImageOpen && StaticFunction.IsMusicExtFile(myFile.FileName)) {
				myFile.setIcon(mTarget.context, "mp3");
				myFile.onCheck = true;
			}
			// A refusal stops the rest of this folder, later subfolders included.
			if (!SetFile(myFile, photo_count)) return;
			if (isCancel) return;
		}
	}

	/**
	 * Lists one local folder (the root "/" included).
	 */
	protected void getFiles(MyFile target) throws Exception {
		// Once the album limit is reached, no further folder is even listed.
		if (!MaxCountCheck()) return;

		File dir = new File(target.OrijinalPath);
		// Hidden entries are dropped. Folders are kept whatever the media settings; files only
		// when readable and with an image/video or music extension, as isImageOpen selects.
		File[] files = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				boolean keep = false;
				if (!pathname.isHidden()) {
					if (pathname.isDirectory()) keep = true;
					else if (pathname.isFile() && pathname.canRead()) {
						keep = isImageOpen ?
								StaticFunction.IsTargetExt(pathname.getName(), IsVideo, IsExtVideo) : StaticFunction.IsMusicExtFile(pathname.getName());
					}
				}
				return keep;
			}
		});
		// 読めないフォルダは空とする
		if (files == null) return;

		ArrayList<File> list = new ArrayList<File>(Arrays.asList(files));
		// Without IsSort the order is that of listFiles, which File leaves unspecified.
		if (IsSort) {
			if (IsDateSort) {
				if (IsAsc) Collections.sort(list, new DateSortAsc());
				else Collections.sort(list, new DateSortDesc());
			} else {
				if (IsAsc) Collections.sort(list, new FileSortAsc());
				else Collections.sort(list, new FileSortDesc());
			}
		}
		SetFileList(list);
	}

	/**
	 * Lists every target into totalMyFiles and hands them to onFileListGeted, also after a
	 * cancel. A target that is no folder, such as one song, is added as it is (a local one only
	 * when it exists). A failure is thrown to the caller, which reports it (ExplorerBase ends its
	 * listing with onFileListGeted(null)).
	 */
	public void getFileList(List<MyFile> targets, boolean isImage) throws Exception {
		// Overrides the isImage value given to SetParameter.
		isImageOpen = isImage;
		// Each listing starts with an empty map and album count; isCancel is not reset here.
		totalMyFiles.clear();
		albumCount = 0;
		for (MyFile target : targets) {
			// A single remote target is always added. A local one is added only when it exists as
			// a file.
			if (!target.isDir && !target.isRootDir) {
				if (!target.isLocal || new File(target.OrijinalPath).isFile()) SetFile(target, null);
			} else {
				getFiles(target);
			}
			// After a cancel, onFileListGeted still gets what was collected so far.
			if (isCancel) break;
		}
		mListener.onFileListGeted(totalMyFiles.values());
	}

	/**
	 * The slideshow's listing: path is the saved selection, one getPathAndFileName() line per
	 * target ("path\tname\ticon\tcheck"; an older value is a bare path). Only files reach the
	 * listener.
	 */
	public void getFileListFromPath(String path, boolean isImage) throws Exception {
		// From here on, folders found are kept in totalMyFiles but not reported to the listener.
		isFileOnly = true;
		albumCount = 0;
		List<MyFile> targets = new ArrayList<MyFile>();
		for (String s : path.split("\n")) {
			// Skips empty lines, such as one after a trailing newline.
			if (s.length() == 0) continue;
			String[] line = s.split("\t");
			MyFile m;
			if (line.length > 2) {
				m = startFile(line[0], line[1]);
				// the icon "mp3" marks a single file, anything else a folder
				m.isDir = !line[2].equals("mp3");
			} else if (line.length > 1) {
				m = startFile(line[0], line[1]);
			} else {
				// A line without tabs (the older format) gets the title "old_ver".
				m = startFile(line[0], "old_ver");
			}
			targets.add(m);
		}
		getFileList(targets, isImage);
	}

	/** The stored path as a file: Pictures and Downloads give their top folder from getStartFile. */
	private MyFile startFile(String path, String title) {
		return mTarget instanceof TargetPictures || mTarget instanceof TargetDownloads ? new MyFile(new File(path)) : mTarget.getStartFile(path, title);
	}

	/**
	 * A local file, or for an http(s) address a GET with the target's headers (remote
	 * thumbnails). The stream is kept under CloseInputStream's key until closed.
	 */
	public InputStream getInputStream(String filePath, boolean isThumb) throws IOException, DropboxException,
			BoxRestException, BoxServerException, AuthFatalFailureException, LiveOperationException {
		// Closes an earlier stream for the same path and kind first, so each path has at most one
		// file stream and one thumb stream open.
		String key = CloseInputStream(filePath, isThumb);
		InputStream in;
		if (isHttp(filePath)) {
			in = openHttp(filePath, null);
		} else {
			in = new FileInputStream(filePath);
		}
		// If opening throws, the earlier stream is already closed and nothing is stored.
		mInputList.put(key, in);
		return in;
	}

	/**
	 * The bytes from beginOffset to endOffset (inclusive; null: to the end). An http(s) address
	 * is asked with a Range header; other paths are read through getInputStream and skipped.
	 */
	public InputStream getInputStream(String path, boolean isthumb, long beginOffset, Long endOffset)
			throws IOException, DropboxException, BoxRestException, BoxServerException,
			AuthFatalFailureException, LiveOperationException {
		if (isHttp(path)) {
			// beginOffset 100 and endOffset 199 give "bytes=100-199"; a null end gives
			// "bytes=100-". These HTTP streams are not kept in mInputList.
			String range = "bytes=" + beginOffset + "-" + (endOffset != null ? endOffset.toString() : "");
			return openHttp(path, range);
		}
		InputStream in = getInputStream(path, isthumb);
		long skip = beginOffset;
		// skip may move fewer bytes or none. Then one read tells a slow skip from the end of the
		// file; at the end the loop stops and the stream stays at its end.
		while (skip > 0) {
			long n = in.skip(skip);
			if (n <= 0) {
				if (in.read() < 0) break;
				n = 1;
			}
			skip -= n;
		}
		if (endOffset == null) return in;

		// Inclusive bounds: 100 to 199 is 100 bytes.
		final long length = endOffset.longValue() - beginOffset + 1;
		return new FilterInputStream(in) {
			private long remain = length;

			@Override
			public int read() throws IOException {
				if (remain <= 0) return -1;
				int b = super.read();
				if (b >= 0) remain--;
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				if (remain <= 0) return -1;
				// len is clamped to remain, so the cast to int cannot overflow.
				int n = super.read(b, off, (int) Math.min(len, remain));
				if (n > 0) remain -= n;
				return n;
			}

			@Override
			public long skip(long n) throws IOException {
				long s = super.skip(Math.min(n, remain));
				remain -= s;
				return s;
			}

			@Override
			public int available() throws IOException {
				return (int) Math.min(super.available(), remain);
			}
		};
	}

	public SuperRandomAccessFile getRandomAccessFile(String filePath) throws IOException {
		return new SuperRandomAccessFile(filePath);
	}

	/**
	 * A picked file (not a folder) goes to the listener.
	 */
	public void selectFile(MyFile target) {
		mListener.onFileSelected(target);
	}

	public void requestCancel() {
		isCancel = true;
	}

	public boolean isCanceled() {
		return isCancel;
	}

	public void cancelFinish() {
		isCancel = false;
	}

	/**
	 * Closes the stream open under path (and thumb), if any, and gives the key to keep the new
	 * one under.
	 */
	public String CloseInputStream(String path, boolean thumb) {
		// Separate keys, such as "file:/a.jpg" and "thumb:/a.jpg", let a file and its thumbnail
		// stay open together.
		String key = (thumb ? "thumb:" : "file:") + path;
		InputStream in = mInputList.remove(key);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return key;
	}

	public void CloseStreamList() {
		List<InputStream> list;
		// Copied and cleared under the map's lock, since iterating a synchronizedMap needs it;
		// closing happens outside the lock.
		synchronized (mInputList) {
			list = new ArrayList<InputStream>(mInputList.values());
			mInputList.clear();
		}
		for (InputStream in : list) {
			if (in == null) continue;
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isHttp(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	private InputStream openHttp(String url, String range) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// The target's headers are sent with every request, ranged ones included.
		if (mTarget != null && mTarget.headers != null) {
			for (Map.Entry<String, String> header : mTarget.headers.entrySet()) {
				con.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (range != null) con.setRequestProperty("Range", range);
		// HttpURLConnection throws an IOException here for an error status.
		return con.getInputStream();
	}

	public static class DateSortAsc implements Comparator<File> {
		@Override
		public int compare(File src, File target) {
			Long s = src.lastModified();
			Long t = target.lastModified();
			// Long.compareTo, so large timestamps cannot overflow as a subtraction could.
			return s.compareTo(t);
		}
	}

	public static class DateSortDesc implements Comparator<File> {
		@Override
		public int compare(File src, File target) {
			Long s = src.lastModified();
			Long t = target.lastModified();
			return t.compareTo(s);
		}
	}

	public static class FileSortAsc implements Comparator<File> {
		@Override
		public int compare(File src, File target) {
			// "false" が先なのでフォルダが先頭
			return (String.valueOf(!src.isDirectory()) + src.getName())
					.compareTo(String.valueOf(!target.isDirectory()) + target.getName());
		}
	}

	public static class FileSortDesc implements Comparator<File> {
		@Override
		public int compare(File src, File target) {
			// The reverse of FileSortAsc: files before folders, names descending.
			return (String.valueOf(!target.isDirectory()) + target.getName())
					.compareTo(String.valueOf(!src.isDirectory()) + src.getName());
		}
	}
}
