package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model Entry (an Atom <entry>): title, updated (ISO 8601,
 * as in the feed) and links.
 */

import java.util.List;

public class Entry {
	public String title;
	/** ISO 8601, e.g. "2014-01-31T12:00:00.000Z". */
	public String updated;
	public List<Link> links;
}
