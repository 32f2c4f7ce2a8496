package com.google.android.gms.cast;

/*
 * Stand-in for Google Play services' com.google.android.gms.cast.MediaInfo: a plain description
 * of the media to load on a cast device (its URL as content id, content type, stream type, length and
 * metadata), made with MediaInfo.Builder.
 */
public final class MediaInfo {
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String contentId;
	private String contentType;
	private int streamType;
	private long streamDuration;
	private MediaMetadata metadata;

	MediaInfo(String contentId) {
		if (contentId == null) throw new IllegalArgumentException("content ID cannot be null");
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public static class Builder {
		private final MediaInfo info;

		public Builder(String contentId) {
			info = new MediaInfo(contentId);
		}

		public Builder setContentType(String contentType) {
			info.contentType = contentType;
			return this;
		}

		public Builder setStreamType(int streamType) {
			info.streamType = streamType;
			return this;
		}

		public Builder setStreamDuration(long duration) {
			info.streamDuration = duration;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			info.metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			// Nothing is checked here; the library's build throws when the content type or stream
			// type is unset.
			return info;
		}
	}
}
