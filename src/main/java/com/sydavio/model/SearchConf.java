/*
 * Pairs two string ids without checking them: value names a module Value and param a Param, and
 * the constructor and setters keep nulls or unknown ids as given.
 */
package com.sydavio.model;

/**
 * One SEARCH_PARAM row: the Param with id param applies to searches on the module Value with id
 * value.
 */
public class SearchConf {
	private String value;
	private String param;

	public SearchConf() {
		super();
	}
	public SearchConf(String value, String param) {
		super();
		this.value = value;
		this.param = param;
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
}
