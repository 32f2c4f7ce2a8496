package aoki.taka.slideshowEX;

import android.app.Application;
import android.content.Context;

import aoki.taka.slideshowEX.castcompanionlibrary.cast.VideoCastManager;
import aoki.taka.streaming.server.ServerFunction;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The Application: holds the analytics trackers, the one streaming server and the one cast
 * manager of the process.
 */
public class MySlideshowEXApp extends Application {

	private static final String PROPERTY_ID = "YOUR_PROPERTY_ID";
	// Default Media Receiver
	private static final String CAST_APPLICATION_ID = "CC1AD845";

	public enum TrackerName {
		APP_TRACKER
	}

	/**
	 * Guarded by the synchronized getTracker.
	 */
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private static ServerFunction mServer;
	private static VideoCastManager mCastMgr;

	/**
	 * One tracker per name, made on first request and reused after.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = analytics.newTracker(PROPERTY_ID);
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	/**
	 * One server per app, made over the application context so that it outlives the activities
	 * that start and bind it.
	 */
	public static synchronized ServerFunction getServer(Context context) {
		if (mServer == null) {
			// The application context keeps the server from holding on to an activity.
			mServer = new ServerFunction(context.getApplicationContext());
		}
		return mServer;
	}

	public static synchronized VideoCastManager getCastManager(Context context) {
		if (mCastMgr == null) {
			// Initialised once per process. Later calls do not initialise it again.
			mCastMgr = VideoCastManager.initialize(context, CAST_APPLICATION_ID, null, null);
		}
		// Each call points the manager at the caller's context.
		mCastMgr.setContext(context);
		return mCastMgr;
	}
}
