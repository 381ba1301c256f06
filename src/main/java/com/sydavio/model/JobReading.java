/*
 * Holds the single id of a read offer, set either by the one-argument constructor or by setId;
 * nothing else is stored.
 */
package com.sydavio.model;

/**
 * Marks a job offer as read: id is the offer id and the primary key of JOB_READING.
 */
public class JobReading {
	private String id;

	public JobReading() {
		super();
	}
	public JobReading(String id) {
		super();
		this.id = id;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
