/*
 * Plain holder for one Facebook session. No setter carries an XmlElement binding, so callers fill
 * it by hand, not through the parser.
 */
package com.altetra.model;

/**
 * Facebook login kept by SessionStore; id is the directory member id.
 */
public class FacebookAccount {
	/**
	 * Member id returned by the directory's Facebook sign-in, for example 3 in the settings test.
	 */
	private int id;
	private String facebookId;
	private String userName;
	private String name;
	private String location;
	private String accessToken;
	private long expirationDate;
	/**
	 * Facebook application id the session was made with; the test saves a session with it set.
	 */
	private String appId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
