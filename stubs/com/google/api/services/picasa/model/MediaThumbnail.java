package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model MediaThumbnail (media:thumbnail): url and size in
 * pixels.
 */
public class MediaThumbnail {
	public String url;
	public int width;
	public int height;
}
