/*
 * Holds one check-in read from XML. Its setters map to snake_case element names such as item_id,
 * member_id and quick_tip. Only the added timestamp carries a date format on its annotation; the
 * other fields are plain integers or strings.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

import java.util.Date;

public class Checkin {
	
	private int id;
	private int itemId;
	private int memberId;
	private Date added;
	/**
	 * Kept as plain text, with no address parsing.
	 */
	private String ip;
	private String quickTip;
	private String checkinName;
	private String profileImageURL;
	
	public int getId() {
		return id;
	}
	
	@XmlElement(name="id")	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getItemId() {
		return itemId;
	}
	
	@XmlElement(name="item_id")
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	
	public int getMemberId() {
		return memberId;
	}
	
	@XmlElement(name="member_id")
	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}
	
	public Date getAdded() {
		return added;
	}
	
	/**
	 * The pattern uses four-digit years, a 24-hour clock and seconds, and contains no time zone.
	 */
	@XmlElement(name="added", dateFormat="yyyy-MM-dd HH:mm:ss")
	public void setAdded(Date added) {
		this.added = added;
	}
	
	public String getIp() {
		return ip;
	}
	
	@XmlElement(name="ip")
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public String getQuickTip() {
		return quickTip;
	}
	
	@XmlElement(name="quick_tip")
	public void setQuickTip(String quickTip) {
		this.quickTip = quickTip;
	}
	
	public String getCheckinName() {
		return checkinName;
	}
	
	@XmlElement(name="checkin_name")
	public void setCheckinName(String checkinName) {
		this.checkinName = checkinName;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	/**
	 * Unlike the other fields, this element name is camelCase.
	 */
	@XmlElement(name="profileImageURL")
	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}
	
}
