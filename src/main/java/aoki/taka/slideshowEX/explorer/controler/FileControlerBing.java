package aoki.taka.slideshowEX.explorer.controler;

import android.util.Base64;

import aoki.taka.slideshowEX.MyFile;
import aoki.taka.slideshowEX.StaticFunction;
import aoki.taka.slideshowEX.explorer.targets.Target;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bing image search. A search folder's Path is BING_URL + "?$format=json&Query=%27word%27" (built
 * by ExplorerBase) and its FileName the keyword; the answer's results (d.results[]) become the
 * image files, read from their MediaUrl.
 */
public class FileControlerBing extends FileControler {
	/**
	 * Defaults to the public endpoint unless the system property "stubs.bing.url" gives another
	 * base; BING_SEARCH below is built from the same value.
	 */
	public static String BING_URL = System.getProperty("stubs.bing.url", "https://api.datamarket.azure.com/Bing/Search/v1/Image");
	// The search start folder; it has no keyword and is not fetched.
	public static String BING_SEARCH = BING_URL + "/aoki.taka.slideshowEX.search";
	/**
	 * Sent by getText as the password of Basic auth, with an empty user name.
	 */
	private static final String ACCOUNT_KEY = "YOUR_BING_ACCOUNT_KEY";

	public FileControlerBing(FileControleListener _listener, Target _target) {
		super(_listener, _target);
	}

	@Override
	protected void getFiles(MyFile target) throws Exception {
		if (!MaxCountCheck()) return;
		// 検索語がなければ何もしない
		if (target.Path.equals(BING_SEARCH) || target.FileName == null || target.FileName.equals("")) return;

		String url = target.Path;
		// Max_Photo of 0 or less adds no $top, so the service's own page size applies.
		if (Max_Photo > 0) url = url + "&$top=" + Max_Photo;

		JSONObject json = new JSONObject(getText(url));
		JSONArray results = json.getJSONObject("d").getJSONArray("results");

		// A one-element array, so the count SetFile keeps can change inside the call and last
		// across the loop.
		int[] photo_count = new int[1];
		for (int i = 0; i < results.length(); i++) {
			JSONObject result = results.getJSONObject(i);
			String mediaUrl = result.optString("MediaUrl", null);
			String contentType = result.optString("ContentType", null);
			if (mediaUrl == null) continue;
			// A result whose MediaUrl is already listed is a duplicate and is skipped.
			if (totalMyFiles.containsKey(mediaUrl)) continue;
			if (!StaticFunction.IsTargetExt(mediaUrl, IsVideo, IsExtVideo, contentType)) continue;

			MyFile myFile = new MyFile(mediaUrl, result.optString("Title", ""));
			myFile.MimeType = contentType;
			myFile.Width = result.optInt("Width", 0);
			myFile.Height = result.optInt("Height", 0);
			myFile.FileSize = result.optLong("FileSize", 0);
			JSONObject thumb = result.optJSONObject("Thumbnail");
			if (thumb != null) myFile.ThumbUrl = thumb.optString("MediaUrl", null);
			myFile.VideoCheck();

			// SetFile returning false ends the listing; a cancel is also checked after each added
			// file.
			if (!SetFile(myFile, photo_count)) break;
			if (isCancel) break;
		}
	}

	private String getText(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// The search service signs in with the account key as the password of Basic auth.
		String auth = Base64.encodeToString((":" + ACCOUNT_KEY).getBytes("UTF-8"), Base64.NO_WRAP);
		con.setRequestProperty("Authorization", "Basic " + auth);
		// An error status makes getInputStream throw, so getFiles fails with no files added.
		InputStream in = con.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// The whole answer is read into memory and decoded as UTF-8 before the JSON is parsed.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
