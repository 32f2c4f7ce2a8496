package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model MediaThumbnail (media:thumbnail): its url.
 */
public class MediaThumbnail {
	public String url;
}
