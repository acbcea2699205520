/*
 * Country record whose id and name the XML parser fills from the id and name tags.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

public class Country {
	private int id;
	private String name;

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
}
