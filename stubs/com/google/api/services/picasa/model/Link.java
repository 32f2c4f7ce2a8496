package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model Link (an Atom <link>): rel, href and type.
 */

import java.util.List;

public class Link {
	public String rel;
	public String href;
	public String type;

	/** The href of the first link with that rel, or null. */
	public static String find(List<Link> links, String rel) {
		if (links != null) {
			for (Link link : links) {
				if (rel.equals(link.rel)) {
					return link.href;
				}
			}
		}
		return null;
	}
}
