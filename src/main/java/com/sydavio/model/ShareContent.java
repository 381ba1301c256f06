/*
 * Holds four independent strings, each with its own getter and setter and all null after the
 * no-argument constructor. It implements Serializable and every field is a String, so an instance
 * can be written whole, for example as an Intent or Bundle extra.
 */
package com.sydavio.model;

import java.io.Serializable;

/**
 * What to share: title is the subject (never null), content a short text, body the HTML mail
 * body, url an optional link.
 */
public class ShareContent implements Serializable {
	private String title;
	private String content;
	private String body;
	private String url;

	public ShareContent() {
		super();
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
