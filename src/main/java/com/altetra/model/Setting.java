/*
 * Holds one set of location preferences: a NearBy mode, a distance, a zip code, a city, an integer
 * push-deals value and an id. getLocationLabel turns the city and its state into display text. It
 * returns empty text when no city is set.
 */
package com.altetra.model;

public class Setting {

	public static final int MIN_DISTANCE = 2;
	public static final int MAX_DISTANCE = 20;

	private int id;
	private NearBy nearBy;
	private int distance;
	private String zipCode;
	private City city;
	private int pushDeals;

	public NearBy getNearBy() {
		return nearBy;
	}

	public void setNearBy(NearBy nearBy) {
		this.nearBy = nearBy;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipcode) {
		this.zipCode = zipcode;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getLocationLabel() {
		String locationLabel = "";
		if (getCity() != null) {
			locationLabel = getCity().getName();
			// Uses the state abbreviation when it has non-blank text, and otherwise the state
			// name. For example, Springfield with abbreviation "IL" gives "Springfield, IL", while
			// a blank abbreviation falls back to the full state name.
			if (getCity().getState() != null
					&& getCity().getState().getAbbreviation().trim().length() > 0)
				locationLabel += ", " + getCity().getState().getAbbreviation();
			else if (getCity().getState() != null)
				locationLabel += ", " + getCity().getState().getName();
		}

		return locationLabel;

	}

	public int getPushDeals() {
		return pushDeals;
	}

	public void setPushDeals(int pushDeal) {
		this.pushDeals = pushDeal;
	}

}
