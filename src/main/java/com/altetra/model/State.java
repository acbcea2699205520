/*
 * State record read from the id, name and abbreviation tags. country has no binding, just like
 * City's state, and callers link it to build the chain City to State to Country.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

/**
 * abbreviation starts as "", since Setting trims it.
 */
public class State {
	private int id;
	private String name;
	private String abbreviation = "";
	private Country country;

	public int getId() {
		return id;
	}

	@XmlElement(name = "id")
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	@XmlElement(name = "name")
	public void setName(String name) {
		this.name = name;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

	@XmlElement(name = "abbreviation")
	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}
}
