package aoki.taka.slideshowEX.castcompanionlibrary.cast;

/*
 * Stand-in for the Cast Companion Library's VideoCastManager (relocated under
 * aoki.taka.slideshowEX.castcompanionlibrary): a cast device stand-in.
 *
 * The device is there (connected) only while the system property "stubs.cast" is set to
 * anything but "false"; its value is the device's name. When connected, loadMedia hands the
 * media to the device, which fetches its URL (content id) on a background thread with
 * HttpURLConnection, reads it to the end, logs what it received (URL, HTTP status, content
 * type, byte count) and records it in getReceivedMedia(), for tests to read. When not connected,
 * loadMedia throws NoConnectionException.
 */

import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import aoki.taka.slideshowEX.castcompanionlibrary.cast.exceptions.NoConnectionException;
import aoki.taka.slideshowEX.castcompanionlibrary.widgets.MiniController;

import com.google.android.gms.cast.MediaInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {
	private static final String TAG = "VideoCastManager";

	/** The system property that makes a device present; its value is the device's name. */
	public static final String PROPERTY_DEVICE = "stubs.cast";

	/** What the device received for one loadMedia. */
	public static final class ReceivedMedia {
		/** The URL fetched (the media's content id). */
		public final String url;
		/** The HTTP status, or -1 when no response came. */
		public final int responseCode;
		/** The response's Content-Type header. */
		public final String contentType;
		/** The bytes of the body read. */
		public final long byteCount;
		/** Why the fetch failed, or null. */
		public final String error;

		ReceivedMedia(String url, int responseCode, String contentType, long byteCount,
				String error) {
			this.url = url;
			this.responseCode = responseCode;
			this.contentType = contentType;
			this.byteCount = byteCount;
			this.error = error;
		}

		@Override
		public String toString() {
			return "ReceivedMedia{" + url + " status=" + responseCode + " type=" + contentType
					+ " bytes=" + byteCount + (error != null ? " error=" + error : "") + "}";
		}
	}

	private static VideoCastManager sInstance;
	private static final List<ReceivedMedia> sReceived =
			Collections.synchronizedList(new ArrayList<ReceivedMedia>());

	private Context mContext;

	private VideoCastManager(Context context) {
		mContext = context;
	}

	/**
	 * applicationId, targetActivity and dataNamespace are ignored here; the library uses
	 * applicationId to choose the receiver app to launch.
	 */
	public static synchronized VideoCastManager initialize(Context context, String applicationId,
			Class<?> targetActivity, String dataNamespace) {
		if (sInstance == null) {
			sInstance = new VideoCastManager(context);
		}
		return sInstance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/** Forgets the context if it is the one given (an activity going away). */
	public void clearContext(Context context) {
		if (mContext == context) mContext = null;
	}

	public boolean isConnected() {
		String device = System.getProperty(PROPERTY_DEVICE);
		return device != null && !device.equals("false");
	}

	/** The connected device's name, or null. */
	public String getDeviceName() {
		return isConnected() ? System.getProperty(PROPERTY_DEVICE) : null;
	}

	/** The device stand-in keeps no session that could drop, so there is nothing to reconnect. */
	public void reconnectSessionIfPossible(Context context, boolean showDialog) {
		Log.d(TAG, "reconnectSessionIfPossible: connected=" + isConnected());
	}

	/** The menu's cast button: shown while a device is present. */
	public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
		MenuItem item = menu.findItem(menuResourceId);
		if (item != null) {
			item.setVisible(isConnected());
			if (isConnected()) item.setTitle(getDeviceName());
		}
		return item;
	}

	/** The stand-in keeps no count of visible screens, so there is nothing to increment. */
	public void incrementUiCounter() {
	}

	/** The stand-in keeps no count of visible screens, so there is nothing to decrement. */
	public void decrementUiCounter() {
	}

	/** The stand-in keeps no mini controllers, so there is nothing to remove. */
	public void removeMiniController(MiniController miniController) {
	}

	/**
	 * autoPlay and position are ignored here; the library sends both to the receiver with the load
	 * request.
	 */
	public void loadMedia(final MediaInfo media, final boolean autoPlay, final int position)
			throws NoConnectionException {
		if (!isConnected()) throw new NoConnectionException();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReceivedMedia received = fetch(media);
				sReceived.add(received);
				Log.i(TAG, "device received " + received);
			}
		}, "cast-device").start();
	}

	private static ReceivedMedia fetch(MediaInfo media) {
		String url = media.getContentId();
		HttpURLConnection conn = null;
		int code = -1;
		String type = null;
		long count = 0;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			code = conn.getResponseCode();
			type = conn.getContentType();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				try {
					byte[] buf = new byte[16 * 1024];
					int n;
					while ((n = in.read(buf)) != -1) count += n;
				} finally {
					in.close();
				}
			}
			return new ReceivedMedia(url, code, type, count, null);
		} catch (IOException e) {
			return new ReceivedMedia(url, code, type, count, e.toString());
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** What the device has received, oldest first. */
	public static List<ReceivedMedia> getReceivedMedia() {
		synchronized (sReceived) {
			return new ArrayList<ReceivedMedia>(sReceived);
		}
	}

	public static void clearReceivedMedia() {
		sReceived.clear();
	}
}
