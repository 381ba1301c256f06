/*
 * Records that one item of a given service was read: service holds one of the five int codes and
 * item holds the item's id. The static factories set only service and item. For example,
 * createReadingNews(42) gives service 3, item 42, id null.
 */
package com.sydavio.model;

public class Reading {
	/**
	 * Service codes stored in service; each factory uses exactly one of them.
	 */
	public static final int ADVISE = 1;
	public static final int EVENT = 2;
	public static final int NEWS = 3;
	public static final int VIDEO = 4;
	public static final int ACTIVITY = 5;
	public static Reading createReadingAdvise(Integer idAdvise) {
		Reading reading = new Reading();
		reading.setService(ADVISE);
		reading.setItem(idAdvise);
		return reading;
	}
	public static Reading createReadingEvent(Integer idEvent) {
		Reading reading = new Reading();
		reading.setService(EVENT);
		reading.setItem(idEvent);
		return reading;
	}
	public static Reading createReadingNews(Integer idNews) {
		Reading reading = new Reading();
		reading.setService(NEWS);
		reading.setItem(idNews);
		return reading;
	}
	public static Reading createReadingActivity(Integer idActivity) {
		Reading reading = new Reading();
		reading.setService(ACTIVITY);
		reading.setItem(idActivity);
		return reading;
	}
	public static Reading createReadingVideo(Integer idVideo) {
		Reading reading = new Reading();
		reading.setService(VIDEO);
		reading.setItem(idVideo);
		return reading;
	}

	/**
	 * Null when built by a factory or the no-argument constructor; set only through a constructor
	 * taking it or setId.
	 */
	private Long id;
	private Integer item;
	private Integer service;
	public Reading(Long id) {
		super();
		this.id = id;
	}
	public Reading(Long id, Integer item, Integer service) {
		super();
		this.id = id;
		this.item = item;
		this.service = service;
	}
	public Reading() {
		super();
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getItem() {
		return item;
	}
	public void setItem(Integer item) {
		this.item = item;
	}
	public Integer getService() {
		return service;
	}
	public void setService(Integer service) {
		this.service = service;
	}
}
