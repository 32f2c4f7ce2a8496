package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model Link (an Atom <link>): its href.
 */
public class Link {
	public String href;
}
