package aoki.taka.slideshowEX.explorer.targets.entry;

/**
 * One video of a YouTube search feed: its id, publish time (ISO 8601), title, the playable stream
 * link (content with format 1) and the thumbnail.
 */
public class YoutubeEntry {
	public String ID;
	/**
	 * Kept as the feed's text; nothing here parses it.
	 */
	public String published;
	public String Title;
	public String href;
	public String thumUrl;
}
