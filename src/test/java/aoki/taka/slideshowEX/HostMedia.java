package aoki.taka.slideshowEX;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import java.io.IOException;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's media part: Robolectric's MediaPlayer decodes nothing and its VideoView opens no
 * player. video() registers a file (its path or URL) as a playable video of a length in ms;
 * anything not registered fails to open, as an undecodable file does. Playing installs the
 * VideoView shadow below (@Config(shadows = HostMedia.PlayingVideoView.class)), which opens a
 * MediaPlayer for the video set, as VideoView does: the view's prepared, completion and error
 * listeners hear that player, and a started video completes after its length in real time.
 */
public final class HostMedia {
	/** The player of the video opened last. */
	public static MediaPlayer player;

	private HostMedia() {}

	public static void video(String pathOrUrl, int ms) {
		// The source has length ms and no prepare delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pathOrUrl), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	@Implements(VideoView.class)
	public static class PlayingVideoView extends ShadowVideoView {
		@RealObject private VideoView view;
		private MediaPlayer mp;
		private int run;

		@Implementation
		@Override
		protected void setVideoPath(String path) {
			super.setVideoPath(path);
			open(path, null);
		}

		@Implementation
		@Override
		protected void setVideoURI(Uri uri) {
			super.setVideoURI(uri);
			open(uri.toString(), null);
		}

		@Implementation
		protected void setVideoURI(Uri uri, Map<String, String> headers) {
			// The view records the URI without headers, and only the player gets them.
			super.setVideoURI(uri);
			open(uri.toString(), headers);
		}

		private void open(String source, Map<String, String> headers) {
			// Releasing the old player also bumps run, so a completion still pending for it is
			// dropped.
			release();
			mp = player = new MediaPlayer();
			// The listeners are taken at open. Ones set on the view afterwards do not reach this
			// player.
			mp.setOnPreparedListener(getOnPreparedListener());
			mp.setOnCompletionListener(getOnCompletionListener());
			mp.setOnErrorListener(getOnErrorListener());
			try {
				if (headers == null) mp.setDataSource(source);
				else mp.setDataSource(view.getContext(), Uri.parse(source), headers);
				mp.prepareAsync();
			} catch (IOException e) {
				fail();
			} catch (IllegalArgumentException e) {
				fail();
			}
		}

		private void fail() {
			MediaPlayer.OnErrorListener l = getOnErrorListener();
			if (l != null) l.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

		@Implementation
		@Override
		protected void start() {
			super.start();
			// Preparing is asynchronous, so a start before prepared plays nothing.
			if (mp == null || !shadowOf(mp).isPrepared()) return;
			mp.start();
			final MediaPlayer playing = mp;
			// pause, release and each start bump run, and a completion carries the number it was
			// started under.
			final int my = ++run;
			final long ms = shadowOf(mp).getMediaInfo().duration;
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(ms);
					} catch (InterruptedException e) {
						return;
					}
					// Completion is posted to the main looper, so it fires only when a test idles
					// it.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (my == PlayingVideoView.this.run && playing == mp
									&& shadowOf(playing).getState() == ShadowMediaPlayer.State.STARTED) {
								shadowOf(playing).invokeCompletionListener();
							}
						}
					});
				}
			}).start();
		}

		@Implementation
		@Override
		protected void pause() {
			super.pause();
			// A start after a pause waits the full length again.
			run++;
			// Pausing a player that has not started would be a call in a wrong state.
			if (mp != null && shadowOf(mp).getState() == ShadowMediaPlayer.State.STARTED) mp.pause();
		}

		@Implementation
		@Override
		protected void stopPlayback() {
			super.stopPlayback();
			release();
		}

		private void release() {
			run++;
			if (mp != null) mp.release();
			mp = null;
		}
	}
}
