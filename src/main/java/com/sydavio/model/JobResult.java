/*
 * Holds the outcome of a job search: counts of jobs, places and pages, and the jobs themselves.
 * NetworkRequestJobResult fills it from JSON through Gson.
 */
package com.sydavio.model;

import java.util.List;

public class JobResult {
	private int countJobs;
	private int countPlaces;
	private int countPages;
	/**
	 * Null until set or parsed; the getter returns the stored list itself.
	 */
	private List<Job> arrayJobs;

	public int getCountJobs() {
		return countJobs;
	}

	public void setCountJobs(int countJobs) {
		this.countJobs = countJobs;
	}

	public int getCountPlaces() {
		return countPlaces;
	}

	public void setCountPlaces(int countPlaces) {
		this.countPlaces = countPlaces;
	}

	public int getCountPages() {
		return countPages;
	}

	public void setCountPages(int countPages) {
		this.countPages = countPages;
	}

	public List<Job> getArrayJobs() {
		return arrayJobs;
	}

	public void setArrayJobs(List<Job> arrayJobs) {
		this.arrayJobs = arrayJobs;
	}
}
