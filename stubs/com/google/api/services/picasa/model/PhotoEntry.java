package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model PhotoEntry: a photo (or video) of an album feed
 * with its media:group.
 */
public class PhotoEntry extends Entry {
	/** gphoto:id */
	public String id;
	/** gphoto:albumid */
	public String albumId;
	/** gphoto:size, in bytes */
	public long size;
	public MediaGroup mediaGroup;
}
