package com.google.android.youtube.player;

/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer interface, with the listener
 * interfaces and enums the app uses. YouTubePlayerSupportFragment gives the working stand-in
 * player.
 */
public interface YouTubePlayer {

	enum PlayerStyle {
		DEFAULT
	}

	enum ErrorReason {
		NOT_PLAYABLE
	}

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	void setPlayerStyle(PlayerStyle style);

	void setManageAudioFocus(boolean manageAudioFocus);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	/** Loads the video and plays it. */
	void loadVideo(String videoId);

	void play();

	void pause();
}
