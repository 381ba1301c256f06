/*
 * Holds one activity item; only the read flag can be changed after construction.
 */
package com.sydavio.model;

/**
 * An activity (notification) item. The read flag is runtime state taken from the READING table.
 */
public class Activite {
	/**
	 * id defaults to 0 and the text fields default to null until they are set.
	 */
	private int id;
	private String title;
	private String date;
	private String desc;
	private String link;
	/**
	 * Starts false, and transient keeps it out of serialized data.
	 */
	private transient boolean read;

	public Activite() {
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
