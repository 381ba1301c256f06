/*
 * Plain holder for one job offer. JobSelectionDao builds Jobs through the 16-argument constructor
 * and refills them through the setters, so the constructor's parameter order must stay id, title,
 * ref, logo, description, profil, number, category, function, educational, type, level, state,
 * department, city, link. The one-argument constructor leaves every field but id null.
 */
package com.sydavio.model;

/**
 * A job offer. Its 16 String fields are the columns of the saved-selection table, id being the
 * primary key; read and selected are runtime state and not stored.
 */
public class Job {
	private String id;
	private String title;
	private String ref;
	private String logo;
	private String description;
	private String profil;
	private String number;
	private String category;
	private String function;
	private String educational;
	private String type;
	private String level;
	private String state;
	private String department;
	private String city;
	private String link;
	/**
	 * Neither flag is set by any constructor or by JobSelectionDao, so both start false on every
	 * Job, including those loaded from the table.
	 */
	private transient boolean read;
	private transient boolean selected;

	public Job() {
		super();
	}
	/**
	 * A Job made this way binds only its ID; the other 15 columns are stored as NULL.
	 */
	public Job(String id) {
		super();
		this.id = id;
	}
	/**
	 * Each argument is stored as given, nulls included; swapping two of these same-typed String
	 * parameters still compiles but puts data in the wrong fields.
	 */
	public Job(String id, String title, String ref, String logo, String description, String profil,
			String number, String category, String function, String educational, String type, String level,
			String state, String department, String city, String link) {
		super();
		this.id = id;
		this.title = title;
		this.ref = ref;
		this.logo = logo;
		this.description = description;
		this.profil = profil;
		this.number = number;
		this.category = category;
		this.function = function;
		this.educational = educational;
		this.type = type;
		this.level = level;
		this.state = state;
		this.department = department;
		this.city = city;
		this.link = link;
	}

	public String getId() {
		return id;
	}
	/**
	 * The id is the primary key JobSelectionDao uses, so a changed id addresses a different row.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRef() {
		return ref;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getProfil() {
		return profil;
	}
	public void setProfil(String profil) {
		this.profil = profil;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	public String getEducational() {
		return educational;
	}
	public void setEducational(String educational) {
		this.educational = educational;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public boolean isRead() {
		return read;
	}
	public void setRead(boolean read) {
		this.read = read;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
