package com.altetra.model;

import com.altetra.annotation.XmlElement;

/**
 * Holds a listing ID and deal name; values arrive only through the setters, each tagged with its
 * XmlElement name.
 */
public class NotificationDeal {

	private int listingId;
	private String dealName;

	/**
	 * @return the listingId
	 */
	public int getLinstingId() {
		return listingId;
	}

	/**
	 * @param listingId
	 *            the listingId to set
	 */
	@XmlElement(name = "listingID")
	public void setListingId(int listingId) {
		this.listingId = listingId;
	}

	/**
	 * @return the dealName
	 */
	public String getDealName() {
		return dealName;
	}

	/**
	 * @param dealName
	 *            the dealName to set
	 */
	@XmlElement(name = "dealName")
	public void setDealName(String dealName) {
		this.dealName = dealName;
	}

}
