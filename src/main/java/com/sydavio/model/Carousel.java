/*
 * Serializable holder of a slide's numeric id and its link, with getters only.
 */
package com.sydavio.model;

import java.io.Serializable;

/**
 * A home carousel slide: the id names its image, link is opened on touch and may be null.
 */
public class Carousel implements Serializable {
	/**
	 * Defaults to 0 when never set.
	 */
	private int id;
	private String link;

	public Carousel() {
		super();
	}

	public int getId() {
		return id;
	}
	public String getLink() {
		return link;
	}
}
