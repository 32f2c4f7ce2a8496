package com.google.android.youtube.player;

/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult. The stand-in player
 * always initialises, so SUCCESS is the only result it gives.
 */
public enum YouTubeInitializationResult {
	SUCCESS
}
