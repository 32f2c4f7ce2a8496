package aoki.taka.slideshowEX.castcompanionlibrary.cast.callbacks;

/*
 * Stand-in for the Cast Companion Library's VideoCastConsumerImpl (relocated under
 * aoki.taka.slideshowEX.castcompanionlibrary): the callbacks of a VideoCastManager, all empty
 * here, to be overridden. The stand-in manager takes no consumers, so it calls none of them.
 */

import com.google.android.gms.cast.ApplicationMetadata;

public class VideoCastConsumerImpl {

	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
			boolean wasLaunched) {
	}

	public void onApplicationDisconnected(int errorCode) {
	}

	public void onConnectionSuspended(int cause) {
	}

	public void onConnectivityRecovered() {
	}

	public void onDisconnected() {
	}

	/** resourceId: a message resource; statusCode: the HTTP status. */
	public void onFailed(int resourceId, int statusCode) {
	}

	/** The device has received the media loaded last. */
	public void onRemoteMediaPlayerMetadataUpdated() {
	}
}
