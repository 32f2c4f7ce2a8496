package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model PhotoEntry: a photo (or video) of an album feed
 * with its media:group.
 */
public class PhotoEntry extends Entry {
	public MediaGroup mediaGroup;
}
