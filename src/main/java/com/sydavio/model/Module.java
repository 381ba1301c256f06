/*
 * Exposes getters only, with no setters and no field constructor, so only code that writes the
 * fields directly can fill them; a Module made with new Module() keeps every field null, child
 * included.
 */
package com.sydavio.model;

import java.util.List;

/**
 * A drawer menu entry. type selects the screen, info and service carry its argument, child holds
 * the sub-entries and may be null.
 */
public class Module {
	private String type;
	private String label;
	private List<Module> child;
	private String service;
	private String info;

	public Module() {
		super();
	}

	public String getType() {
		return type;
	}
	public String getLabel() {
		return label;
	}
	public List<Module> getChild() {
		return child;
	}
	public String getService() {
		return service;
	}
	public String getInfo() {
		return info;
	}
}
