package com.altetra.model;

import com.altetra.annotation.XmlElement;

import java.util.Date;

/**
 * Event entry built from XML. Common fields come from Item; the event-only ones are declared here.
 */
public class Event extends Item {
	public static final int MAX_LEVEL = 50;
	/**
	 * One shared current event for the process; setting it replaces the old one.
	 */
	private static Event currentEvent;
	private Date startDate;
	private Date endDate;
	/**
	 * Times of day are kept as raw strings, apart from the date-only start and end dates.
	 */
	private String startTime;
	private String endTime;
	private String location;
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
	@XmlElement(name = "eventId")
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
	 * @return the startDate
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	@XmlElement(name = "startDate", dateFormat="yyyy-MM-dd")
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return the endDate
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * @param date the endDate to set
	 */
	@XmlElement(name = "endDate", dateFormat="yyyy-MM-dd")
	public void setEndDate(Date date) {
		this.endDate = date;
	}

	/**
	 * @return the startTime
	 */
	public String getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	@XmlElement(name = "startTime")
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	/**
	 * @return the endTime
	 */
	public String getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime the endTime to set
	 */
	@XmlElement(name = "endTime")
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location the location to set
	 */
	@XmlElement(name = "location")
	public void setLocation(String location) {
		this.location = location;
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
	 * @return the image url
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param image the image url to set
	 */
	@XmlElement(name = "imageUrl")
	public void setImageUrl(String image) {
		this.imageUrl = image;
	}
	
	public String getSummary() {
		return summary;
	}

	/**
	 * The parameter is spelled sumary and fills summary.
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
	 * @return the currentEvent
	 */
	public static Event getCurrentEvent() {
		return currentEvent;
	}

	/**
	 * @param currentEvent the currentEvent to set
	 */
	public static void setCurrentEvent(Event currentEvent) {
		Event.currentEvent = currentEvent;
	}

}
