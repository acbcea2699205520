/*
 * Holds site-level feature flags and social-network credentials, each filled by a setter tagged
 * with its @XmlElement source name. The Facebook and Twitter checks derive readiness from the
 * stored data rather than returning a field directly. setDefaultConfig resets the object to a
 * switched-off state.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

public class WebSetting {

	private boolean socialNetwork;
	private boolean reviewListingEnabled;
	private boolean needLoginToListingReview;
	private boolean openIdEnabled;
	private boolean facebookEnabled;

	/**
	 * The API key is stored and returned but plays no part in isFacebookEnabled; only the app ID
	 * is checked.
	 */
	private String facebookApiKey;
	private String facebookAppID;

	private String twitterApiKey;
	private String twitterApiSecret;

	private boolean promoForceRedeemByFacebook;

	public boolean isSocialNetwork() {
		return socialNetwork;
	}

	@XmlElement(name = "socialnetwork_enabled")
	public void setSocialNetwork(boolean socialNetwork) {
		this.socialNetwork = socialNetwork;
	}

	public boolean isReviewListingEnabled() {
		return reviewListingEnabled;
	}

	@XmlElement(name = "review_listing_enabled")
	public void setReviewListingEnabled(boolean reviewListingEnabled) {
		this.reviewListingEnabled = reviewListingEnabled;
	}

	public boolean isNeedLoginToListingReview() {
		return needLoginToListingReview;
	}

	@XmlElement(name = "need_login_to_listing_review")
	public void setNeedLoginToListingReview(boolean needLoginToListingReview) {
		this.needLoginToListingReview = needLoginToListingReview;
	}

	public boolean isOpenIdEnabled() {
		return openIdEnabled;
	}

	@XmlElement(name = "openid_enabled")
	public void setOpenIdEnabled(boolean openIdEnabled) {
		this.openIdEnabled = openIdEnabled;
	}

	/**
	 * Returns true only when the stored flag is set and the app ID has non-blank text. An ID made
	 * only of spaces counts as absent, so receiving facebook_enabled on its own is not enough.
	 */
	public boolean isFacebookEnabled() {
		if (facebookEnabled)
			if (getFacebookAppID() == null || getFacebookAppID().trim().equals(""))
				return false;
			else
				return true;
		else
			return false;

	}

	@XmlElement(name = "facebook_enabled")
	public void setFacebookEnabled(boolean facebookEnabled) {
		this.facebookEnabled = facebookEnabled;
	}

	public String getFacebookApiKey() {
		return facebookApiKey;
	}

	@XmlElement(name = "facebook_apikey")
	public void setFacebookApiKey(String facebookApiKey) {
		this.facebookApiKey = facebookApiKey;
	}

	public String getFacebookAppID() {
		return facebookAppID;
	}

	@XmlElement(name = "facebook_appid")
	public void setFacebookAppID(String facebookAppID) {
		this.facebookAppID = facebookAppID;
	}

	public String getTwitterApiKey() {
		return twitterApiKey;
	}

	@XmlElement(name = "twitter_edir_apikey")
	public void setTwitterApiKey(String twitterApiKey) {
		this.twitterApiKey = twitterApiKey;
	}

	public String getTwitterApiSecret() {
		return twitterApiSecret;
	}

	@XmlElement(name = "twitter_edir_apisecret")
	public void setTwitterApiSecret(String twitterApiSecret) {
		this.twitterApiSecret = twitterApiSecret;
	}

	/**
	 * Comes purely from the credentials, with no stored flag: key and secret must both be non-null
	 * and non-empty. Unlike the Facebook check, whitespace is not trimmed, so a single space
	 * counts as a value.
	 */
	public boolean isTwitterEnabled() {
		return (getTwitterApiKey() != null && !getTwitterApiKey().equals("") && getTwitterApiSecret() != null && !getTwitterApiSecret().equals(""));
	}

	public boolean isPromoForceRedeemByFacebook() {
		return promoForceRedeemByFacebook;
	}

	@XmlElement(name = "promotion_force_redeem_by_facebook")
	public void setPromoForceRedeemByFacebook(boolean promoForceRedeemByFacebook) {
		this.promoForceRedeemByFacebook = promoForceRedeemByFacebook;
	}

	/**
	 * Turns every boolean off and clears the Facebook key and both Twitter values. facebookAppID
	 * keeps its value, but isFacebookEnabled still returns false because the flag is now off.
	 */
	public void setDefaultConfig() {
		socialNetwork = false;
		reviewListingEnabled = false;
		needLoginToListingReview = false;
		openIdEnabled = false;
		facebookEnabled = false;
		facebookApiKey = null;
		twitterApiKey = null;
		twitterApiSecret = null;
		promoForceRedeemByFacebook = false;
	}

}
