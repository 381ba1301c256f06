/*
 * Holds one advice item whose fields are read-only apart from the read flag.
 */
package com.sydavio.model;

/**
 * A career advice article. desc is HTML and may be null; the read flag is runtime state.
 */
public class Advise {
	/**
	 * Primitive int, so an absent id reads as 0, not null.
	 */
	private int id;
	private String title;
	private String category;
	private String desc;
	private String link;
	/**
	 * Starts false and is excluded from serialization by transient.
	 */
	private transient boolean read;

	public Advise() {
		super();
	}

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getCategory() {
		return category;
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
