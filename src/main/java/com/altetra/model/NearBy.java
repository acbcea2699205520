/*
 * Enumerates three modes, each carrying a lowercase string; toString returns that string and
 * newInstance maps it back to its constant.
 */
package com.altetra.model;

public enum NearBy {

	ME("nearme"), ZIPCODE("zipcode"), LOCATION("location");

	private String value;

	private NearBy(String value) {
		this.value = value;
	}

	/**
	 * Returns null for null or any string that is not an exact match, so "NearMe" gives null.
	 */
	public static NearBy newInstance(String value) {
		NearBy ret = null;
		if (value == null)
			ret = null;
		else if (value.equals("nearme")) {
			ret = NearBy.ME;
		} else if (value.equals("zipcode")) {
			ret = NearBy.ZIPCODE;
		} else if (value.equals("location")) {
			ret = NearBy.LOCATION;
		}

		return ret;
	}

	@Override
	public String toString() {
		return value;
	}

}
