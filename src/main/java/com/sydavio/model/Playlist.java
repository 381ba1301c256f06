/*
 * Exposes a title and the video list through getters; video starts as an empty ArrayList, so a new
 * Playlist gives a size of 0 instead of failing.
 */
package com.sydavio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of videos. video stays an empty list when the key is missing from the JSON.
 */
public class Playlist {
	private String title;
	private List<Video> video = new ArrayList<Video>();

	public Playlist() {
		super();
	}

	public String getTitle() {
		return title;
	}
	public List<Video> getVideo() {
		return video;
	}
}
