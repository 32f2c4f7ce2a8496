package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model UserFeed: the user's albums (null when the feed
 * has no entry).
 */

import java.util.List;

public class UserFeed {
	public List<AlbumEntry> albums;
}
