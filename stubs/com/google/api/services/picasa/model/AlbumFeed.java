package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model AlbumFeed: an album's (or a search's) photos (null
 * when the feed has no entry).
 */

import java.util.List;

public class AlbumFeed {
	public List<PhotoEntry> photos;
}
