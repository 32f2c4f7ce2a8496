package com.google.android.youtube.player;

/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support-v4
 * Fragment that initialises at once. initialize(key, listener) calls onInitializationSuccess with
 * a stand-in player (wasRestored false). The player plays nothing; it keeps the video id and the
 * play state, shows them as text in the fragment's view, and reports on the main looper:
 * onLoading and onLoaded(id) on loadVideo, which then plays; onVideoStarted and
 * onPlaying on play, onPaused on pause, and onStopped plus onVideoEnded once the video has played
 * for its length in real time (a timer thread, as a device's player plays on its own clock, not
 * the main looper's). The length is the system property "stubs.youtube.length" in milliseconds
 * (default 3000). An empty id reports onError(NOT_PLAYABLE).
 */

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	private final StandInPlayer player = new StandInPlayer();
	private TextView text;

	public YouTubePlayerSupportFragment() {
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// The developer key is ignored and the answer comes at once on the caller's thread; the
		// library checks the key and answers later.
		listener.onInitializationSuccess(this, player, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		text = new TextView(inflater.getContext());
		text.setBackgroundColor(Color.BLACK);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		show();
		return text;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		text = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		player.release();
	}

	private void show() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});
			return;
		}
		if (text != null) text.setText(player.describe());
	}

	private static long videoLength() {
		try {
			return Long.parseLong(System.getProperty("stubs.youtube.length", "3000"));
		} catch (NumberFormatException e) {
			return 3000;
		}
	}

	private class StandInPlayer implements YouTubePlayer {
		private final Handler handler = new Handler(Looper.getMainLooper());
		private PlaybackEventListener playbackListener;
		private PlayerStateChangeListener stateListener;
		private String videoId;
		private String state = "idle";
		private boolean loaded;
		private boolean playing;
		private long remaining;
		private long startedAt;
		private final Timer timer = new Timer("youtube-standin", true);
		private TimerTask endTask;

		private final Runnable endRunnable = new Runnable() {
			@Override
			public void run() {
				playing = false;
				remaining = 0;
				setState("ended");
				if (playbackListener != null) playbackListener.onStopped();
				if (stateListener != null) stateListener.onVideoEnded();
			}
		};

		/**
		 * Style and audio focus are ignored here; the library's player applies them.
		 */
		@Override
		public void setPlayerStyle(PlayerStyle style) {
		}

		@Override
		public void setManageAudioFocus(boolean manageAudioFocus) {
		}

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			playbackListener = listener;
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		@Override
		public void loadVideo(final String id) {
			stopTimer();
			playing = false;
			loaded = false;
			videoId = id;
			setState("loading");
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (stateListener != null) stateListener.onLoading();
					if (id == null || id.length() == 0) {
						setState("error");
						if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
						return;
					}
					loaded = true;
					remaining = videoLength();
					setState("loaded");
					if (stateListener != null) stateListener.onLoaded(id);
					if (!playing) play();
				}
			});
		}

		@Override
		public void play() {
			if (!loaded || playing) return;
			final boolean fromStart = remaining <= 0 || remaining == videoLength();
			if (remaining <= 0) remaining = videoLength();
			playing = true;
			startedAt = System.currentTimeMillis();
			setState("playing");
			endTask = new TimerTask() {
				@Override
				public void run() {
					final TimerTask task = this;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// a pause or a new video since then cancelled this end
							if (task == endTask) endRunnable.run();
						}
					});
				}
			};
			timer.schedule(endTask, remaining);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (fromStart && stateListener != null) stateListener.onVideoStarted();
					if (playbackListener != null) playbackListener.onPlaying();
				}
			});
		}

		@Override
		public void pause() {
			if (!playing) return;
			playing = false;
			stopTimer();
			remaining -= System.currentTimeMillis() - startedAt;
			if (remaining < 1) remaining = 1;
			setState("paused");
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (playbackListener != null) playbackListener.onPaused();
				}
			});
		}

		private void stopTimer() {
			if (endTask != null) endTask.cancel();
			endTask = null;
		}

		void release() {
			stopTimer();
			timer.cancel();
			handler.removeCallbacksAndMessages(null);
			playing = false;
		}

		private void setState(String s) {
			state = s;
			show();
		}

		String describe() {
			return "YouTube " + (videoId != null ? videoId : "") + " : " + state;
		}
	}
}
