/*
 * Hours and minutes, always replaced together by setTime; both start at zero.
 */
package com.altetra.util;

/**
 * A time of day; the values are kept as given.
 */
public class Clock {
	private int hours;
	private int minutes;

	public void setTime(int hours, int minutes) {
		this.hours = hours;
		this.minutes = minutes;
	}
}
