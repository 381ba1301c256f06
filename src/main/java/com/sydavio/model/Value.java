/*
 * Holds one selectable search value and the id of its Param. id, value and param make up the
 * stored part; selected and count are transient, so serialization skips them and they start as
 * false and null. clear resets only the selection, so a count set earlier stays until setCount
 * replaces it. The one-argument constructor sets only the id, which is enough for lookups by id.
 */
package com.sydavio.model;

/**
 * One selectable value of a search Param; param is the owning Param id. selected and count are
 * runtime state and not stored.
 */
public class Value {
	private String id;
	private String value;
	private String param;
	private transient boolean selected;
	private transient String count;

	public Value() {
		super();
	}
	public Value(String id) {
		super();
		this.id = id;
	}
	public Value(String id, String value, String param) {
		super();
		this.id = id;
		this.value = value;
		this.param = param;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Unselects this value; count is left as is.
	 */
	public void clear() {
		selected = false;
	}
}
