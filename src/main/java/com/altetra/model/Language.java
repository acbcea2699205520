/*
 * Language record read from the id and name tags. id is a String, so even an empty id tag calls
 * the setter.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

public class Language {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	@XmlElement(name = "id")
	public void setId(String id) {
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
