/*
 * Holds one event; apart from the read flag, its fields have only getters.
 */
package com.sydavio.model;

/**
 * A career event. start and end are display texts; startTS and endTS are epoch seconds. end and
 * endTS may be null; the read flag is runtime state.
 */
public class Event {
	private int id;
	private String title;
	private String localisation;
	private String start;
	private String end;
	/**
	 * Boxed Long so that a missing timestamp can be null; unboxing a null from getStartTS or
	 * getEndTS into a long throws NullPointerException.
	 */
	private Long startTS;
	private Long endTS;
	private String desc;
	private String link;
	/**
	 * transient and false by default; only setRead changes it.
	 */
	private transient boolean read;

	public Event() {
		super();
	}

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getLocalisation() {
		return localisation;
	}
	public String getStart() {
		return start;
	}
	public String getEnd() {
		return end;
	}
	public Long getStartTS() {
		return startTS;
	}
	public Long getEndTS() {
		return endTS;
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
