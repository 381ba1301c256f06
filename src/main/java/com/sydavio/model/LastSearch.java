/*
 * Keeps a recent search as three plain strings beside its id. Through ISearchForList it exposes
 * getModule and toUrl. toUrl returns the stored url field unchanged, so callers get back exactly
 * the string that was saved, or null if none was. The one-argument constructor sets only the id
 * and leaves module, url and param null.
 */
package com.sydavio.model;

/**
 * A recent search: module and param are display labels, url holds the query arguments of the
 * original Search, returned unchanged by toUrl.
 */
public class LastSearch implements ISearchForList {
	private Long id;
	private String module;
	private String url;
	private String param;

	public LastSearch() {
		super();
	}
	public LastSearch(Long id) {
		super();
		this.id = id;
	}
	public LastSearch(Long id, String module, String url, String param) {
		super();
		this.id = id;
		this.module = module;
		this.url = url;
		this.param = param;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	@Override
	public String getModule() {
		return module;
	}
	public void setModule(String module) {
		this.module = module;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		this.param = param;
	}

	@Override
	public String toUrl() {
		return url;
	}
}
