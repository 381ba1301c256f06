/*
 * Read-only news record exposed through getters, with only the read flag settable. Because read is
 * transient, Java serialization leaves it out, so it starts false after loading until setRead
 * marks the item.
 */
package com.sydavio.model;

/**
 * A news item. desc is HTML and may be null; the read flag is runtime state.
 */
public class News {
	private int id;
	private String title;
	private String date;
	private String desc;
	private String link;
	private transient boolean read;

	public News() {
		super();
	}

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getDate() {
		return date;
	}
	public String getDesc() {
		return desc;
	}
	public String getLink() {
		return link;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
}
