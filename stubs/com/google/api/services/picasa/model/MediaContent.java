package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model MediaContent (media:content): url, mime type, size
 * in pixels, medium ("image" or "video").
 */
public class MediaContent {
	public String url;
	public String type;
	public int width;
	public int height;
	public String medium;
}
