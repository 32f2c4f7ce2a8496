package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model Feed (an Atom <feed>): its links (e.g. rel
 * "next" for the following page) and openSearch:totalResults.
 */

import java.util.List;

public class Feed {
	public String title;
	public String updated;
	public List<Link> links;
	public int totalResults;
}
