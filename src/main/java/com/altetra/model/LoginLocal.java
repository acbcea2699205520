/*
 * Maps login source names to constants, and toString returns the exact string each constant was
 * built with.
 */
package com.altetra.model;

public enum LoginLocal {
	FACEBOOK("facebook"), 
	EDIRECTORY("eDirectory"); 

	private String value = null;

	private LoginLocal(String value) {
		this.value = value;
	}

	/**
	 * Matching is exact and case-sensitive. A null value or any other string returns null rather
	 * than throwing.
	 */
	public static LoginLocal newInstance(String value) {
		if (value == null) {
			return null;
		} else if (value.equals("facebook")) {
			return FACEBOOK;
		} else if (value.equals("eDirectory")) {
			return EDIRECTORY;
		}
		return null;
	}

	@Override
	public String toString() {
		return this.value;
	}
}
