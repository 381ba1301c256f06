/*
 * Read-only video record with getters for all fields and a setter only for read. Being transient,
 * read is left out of serialization and starts false until setRead marks the video.
 */
package com.sydavio.model;

/**
 * A video of a Playlist: thumbnail is an image URL, url the video source. The read flag is runtime
 * state.
 */
public class Video {
	private int id;
	private String title;
	private String thumbnail;
	private String url;
	private transient boolean read;

	public Video() {
		super();
	}

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getUrl() {
		return url;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
}
