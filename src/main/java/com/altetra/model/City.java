/*
 * City record built from the id and name tags. state has no XmlElement binding, so the parser
 * never sets it and callers attach it with setState.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

public class City {
	private int id;
	private String name;
	private State state;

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

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}
}
