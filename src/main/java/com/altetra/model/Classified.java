package com.altetra.model;

import com.altetra.annotation.XmlElement;

/**
 * Classified entry. Shared fields such as id, title and address belong to Item and are filled
 * through the setters below, each bound to its own tag.
 */
public class Classified extends Item {
	public static final int MAX_LEVEL = 50;
	/**
	 * One shared current classified for the process; setting it replaces the old one.
	 */
	private static Classified currentClassified;
	private double price;
	private String contact;
	private String summary;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	@XmlElement(name = "classifiedId")
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	@XmlElement(name = "title")
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address the address to set
	 */
	@XmlElement(name = "address")
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the zipCode
	 */
	public String getZipCode() {
		return zipCode;
	}

	/**
	 * @param zipCode the zipCode to set
	 */
	@XmlElement(name = "zipCode")
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * @return the webSite
	 */
	public String getWebSite() {
		return webSite;
	}

	/**
	 * @param site the webSite to set
	 */
	@XmlElement(name = "site")
	public void setWebSite(String site) {
		this.webSite = site;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	@XmlElement(name = "email")
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone the phone to set
	 */
	@XmlElement(name = "phone")
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the level
	 */
	public short getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	@XmlElement(name = "level")
	public void setLevel(short level) {
		this.level = level;
	}
	
	/**
	 * @return the contact
	 */
	public String getContact() {
		return contact;
	}

	/**
	 * @param contact the contact to set
	 */
	@XmlElement(name = "contact")
	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * @return the image
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param image the image to set
	 */
	@XmlElement(name = "imageUrl")
	public void setImageUrl(String image) {
		this.imageUrl = image;
	}
	
	/**
	 * @return the summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * @param sumary the summary to set
	 */
	@XmlElement(name = "summary")
	public void setSummary(String sumary) {
		this.summary = sumary;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	@XmlElement(name = "description")
	public void setDescription(String description) {
		this.description = description;
	}

	public double getLatitude() {
		return latitude;
	}
	
	@XmlElement(name = "latitude")
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}
	
	@XmlElement(name = "longitude")
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * @param price the price to set
	 */
	@XmlElement(name = "price")
	public void setPrice(double price) {
		this.price = price;
	}
	
	/**
	 * @return the currentClassified
	 */
	public static Classified getCurrentClassified() {
		return currentClassified;
	}

	/**
	 * @param currentClassified the currentClassified to set
	 */
	public static void setCurrentClassified(Classified currentClassified) {
		Classified.currentClassified = currentClassified;
	}

}
