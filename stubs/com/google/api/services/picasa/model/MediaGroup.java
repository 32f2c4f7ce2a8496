package com.google.api.services.picasa.model;

/*
 * Stand-in for the Picasa Web Albums client's model MediaGroup (media:group): the media:content and
 * media:thumbnail elements.
 */

import java.util.ArrayList;
import java.util.List;

public class MediaGroup {
	public List<MediaContent> content = new ArrayList<MediaContent>();
	public List<MediaThumbnail> thumbnail = new ArrayList<MediaThumbnail>();
}
