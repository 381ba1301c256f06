/*
 * Lets callers read a search's module name and its URL query string.
 */
package com.sydavio.model;

public interface ISearchForList {
	public String getModule();

	public String toUrl();
}
