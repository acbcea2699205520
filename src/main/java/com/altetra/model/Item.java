/*
 * Abstract base holding the fields shared by listing-like records, with read-only getters. The
 * fields are protected so that subclass setters, which carry the XML bindings, assign them
 * directly.
 */
package com.altetra.model;

/**
 * Fields shared by Listing, Event and Classified. Each subclass binds its own XML tags in its
 * setters.
 */
public abstract class Item {
	protected long id;
	protected String title;
	protected String description;
	/**
	 * A short, so a parsed level outside -32768..32767 makes Short.parseShort throw and the whole
	 * parse fail.
	 */
	protected short level;
	protected String address;
	protected String zipCode;
	protected String phone;
	protected String email;
	protected String webSite;
	protected String imageUrl;
	/**
	 * Both stay 0.0 when an answer has no coordinates, because empty or missing numeric tags are
	 * skipped.
	 */
	protected double latitude;
	protected double longitude;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public short getLevel() {
		return level;
	}

	public String getAddress() {
		return address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getWebSite() {
		return webSite;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
