package com.google.api.services.picasa;

/*
 * Part of the Picasa Web Albums client stand-in (no class of the client): reads the Atom feeds
 * (GData version 2, with the media: elements) into the model classes, with the platform's
 * XmlPullParser.
 */

import android.util.Xml;

import com.google.api.services.picasa.model.AlbumEntry;
import com.google.api.services.picasa.model.AlbumFeed;
import com.google.api.services.picasa.model.Entry;
import com.google.api.services.picasa.model.Link;
import com.google.api.services.picasa.model.MediaContent;
import com.google.api.services.picasa.model.MediaGroup;
import com.google.api.services.picasa.model.MediaThumbnail;
import com.google.api.services.picasa.model.PhotoEntry;
import com.google.api.services.picasa.model.UserFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class AtomParser {

	private AtomParser() {
	}

	/** An element: local name, attributes by local name, text and children. */
	static final class Node {
		String name;
		final Map<String, String> attrs = new HashMap<String, String>();
		final StringBuilder text = new StringBuilder();
		final List<Node> children = new ArrayList<Node>();

		Node child(String n) {
			for (Node c : children) {
				if (c.name.equals(n)) {
					return c;
				}
			}
			return null;
		}

		String childText(String n) {
			Node c = child(n);
			return c == null ? null : c.text.toString().trim();
		}
	}

	static Node read(InputStream in) throws IOException {
		try {
			XmlPullParser p = Xml.newPullParser();
			p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			p.setInput(in, null);
			Node root = null;
			List<Node> stack = new ArrayList<Node>();
			int event = p.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					Node n = new Node();
					n.name = p.getName();
					for (int i = 0; i < p.getAttributeCount(); i++) {
						n.attrs.put(p.getAttributeName(i), p.getAttributeValue(i));
					}
					if (stack.isEmpty()) {
						root = n;
					} else {
						stack.get(stack.size() - 1).children.add(n);
					}
					stack.add(n);
				} else if (event == XmlPullParser.END_TAG) {
					stack.remove(stack.size() - 1);
				} else if (event == XmlPullParser.TEXT && !stack.isEmpty()) {
					stack.get(stack.size() - 1).text.append(p.getText());
				}
				event = p.next();
			}
			if (root == null || !root.name.equals("feed")) {
				throw new IOException("not an Atom feed");
			}
			return root;
		} catch (XmlPullParserException e) {
			IOException io = new IOException(e.getMessage());
			io.initCause(e);
			throw io;
		}
	}

	static UserFeed userFeed(InputStream in) throws IOException {
		Node root = read(in);
		UserFeed feed = new UserFeed();
		for (Node n : root.children) {
			if (n.name.equals("entry")) {
				AlbumEntry a = new AlbumEntry();
				fillEntry(a, n);
				if (feed.albums == null) {
					feed.albums = new ArrayList<AlbumEntry>();
				}
				feed.albums.add(a);
			}
		}
		return feed;
	}

	static AlbumFeed albumFeed(InputStream in) throws IOException {
		Node root = read(in);
		AlbumFeed feed = new AlbumFeed();
		for (Node n : root.children) {
			if (n.name.equals("entry")) {
				PhotoEntry photo = new PhotoEntry();
				fillEntry(photo, n);
				Node group = n.child("group");
				photo.mediaGroup = new MediaGroup();
				if (group != null) {
					for (Node c : group.children) {
						if (c.name.equals("content")) {
							MediaContent mc = new MediaContent();
							mc.url = c.attrs.get("url");
							mc.type = c.attrs.get("type");
							mc.width = toInt(c.attrs.get("width"));
							mc.height = toInt(c.attrs.get("height"));
							photo.mediaGroup.content.add(mc);
						} else if (c.name.equals("thumbnail")) {
							MediaThumbnail t = new MediaThumbnail();
							t.url = c.attrs.get("url");
							photo.mediaGroup.thumbnail.add(t);
						}
					}
				}
				if (feed.photos == null) {
					feed.photos = new ArrayList<PhotoEntry>();
				}
				feed.photos.add(photo);
			}
		}
		return feed;
	}

	private static void fillEntry(Entry e, Node n) {
		e.title = n.childText("title");
		e.updated = n.childText("updated");
		e.links = links(n);
	}

	private static List<Link> links(Node n) {
		List<Link> ret = new ArrayList<Link>();
		for (Node c : n.children) {
			if (c.name.equals("link")) {
				Link l = new Link();
				l.href = c.attrs.get("href");
				ret.add(l);
			}
		}
		return ret;
	}

	private static int toInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
