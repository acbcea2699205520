/*
 * Holds one review's fields, each filled through a setter whose @XmlElement annotation names the
 * source element, such as review_title for the title or reviewer_email for the email. The getters
 * return the stored values as they are. Two element names, id and review_id, feed the same id
 * field.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

import java.util.Date;

public class Review {

	private int id;
	/**
	 * Set from the member_id element; the accessors keep this spelling.
	 */
	private int menberId;
	private Date added;
	private String ip;
	private String title;
	private String review;
	private String reviewerName;
	private String location;
	private float rating;
	private String email;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	@XmlElement(name = "id")
	public void setId(int id) {
		this.id = id;
	}

	public int getMenberId() {
		return menberId;
	}

	@XmlElement(name = "member_id")
	public void setMenberId(int member_id) {
		this.menberId = member_id;
	}

	public Date getAdded() {
		return added;
	}

	/**
	 * Besides the element name, the annotation carries the date-and-time text pattern expected for
	 * the added value.
	 */
	@XmlElement(name = "added", dateFormat = "yyyy-MM-dd HH:mm:ss")
	public void setAdded(Date added) {
		this.added = added;
	}

	public String getIp() {
		return ip;
	}

	@XmlElement(name = "ip")
	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getTitle() {
		return title;
	}

	@XmlElement(name = "review_title")
	public void setTitle(String title) {
		this.title = title;
	}

	public String getReview() {
		return review;
	}

	@XmlElement(name = "review")
	public void setReview(String review) {
		this.review = review;
	}

	public String getReviewerName() {
		return reviewerName;
	}

	@XmlElement(name = "reviewer_name")
	public void setReviewerName(String reviewerName) {
		this.reviewerName = reviewerName;
	}

	public String getLocation() {
		return location;
	}

	@XmlElement(name = "reviewer_location")
	public void setLocation(String location) {
		this.location = location;
	}

	public float getRating() {
		return rating;
	}

	@XmlElement(name = "rating")
	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getEmail() {
		return email;
	}

	@XmlElement(name = "reviewer_email")
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Writes the same field as setId. When both elements are present, whichever is applied later
	 * decides what getId returns.
	 */
	@XmlElement(name = "review_id")
	public void setReviewId(int id) {
		this.id = id;
	}
}
