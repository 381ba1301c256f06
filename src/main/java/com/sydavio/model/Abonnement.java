/*
 * A mutable holder whose only logic is field access.
 */
package com.sydavio.model;

import java.util.List;
import java.util.Map;

/**
 * A job alert subscription: param maps Param ids to lists of Value ids. Title, value and search
 * are filled in from the stored Params and Values after parsing.
 */
public class Abonnement {
	/**
	 * Has no setter in this class and stays null until assigned elsewhere; getParam returns the
	 * map itself, so changes made through it change this object.
	 */
	private Map<String, List<String>> param;
	private String title;
	private String value;
	/**
	 * transient excludes it from the object's serialized form.
	 */
	private transient Search search;

	public Abonnement() {
		super();
	}

	public Map<String, List<String>> getParam() {
		return param;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Search getSearch() {
		return search;
	}
	public void setSearch(Search search) {
		this.search = search;
	}
}
