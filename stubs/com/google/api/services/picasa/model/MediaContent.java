package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model MediaContent (media:content): url, mime type and
 * size in pixels.
 */
public class MediaContent {
	public String url;
	public String type;
	public int width;
	public int height;
}
