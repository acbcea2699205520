/*
 * Holds a category that can be filled from four kinds of XML records. Each setter's
 * XmlCategoryElements annotation pairs its name list with its object list by position. Which
 * element fills a field therefore depends on the record type being read. The class is Serializable
 * with a fixed serialVersionUID.
 */
package com.altetra.model;

import com.altetra.annotation.XmlCategoryElements;

import java.io.Serializable;

public class Category implements Serializable{
	private static final long serialVersionUID = 1L;
	protected int id;
	protected String name;
	protected int rootCat;
	protected int subCat;
	
	public Category() {
		
	}

	public int getId() {
		return id;
	}

	/**
	 * Position matters: for example, a listing record supplies listingID and a classified record
	 * supplies classifiedId.
	 */
	@XmlCategoryElements(
		name = { "eventId", "listingID", "articleId", "classifiedId" }, 
		object = { "event", "listing", "article", "classified" }
	)	
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	@XmlCategoryElements(
		name = { "title", "listingTitle", "articleTitle", "title" }, 
		object = { "event", "listing", "article", "classified" }
	)
	public void setName(String name) {
		this.name = name;
	}

	
	/**
	 * Only the listing position has a name here, so only listing records map to this setter.
	 */
	@XmlCategoryElements(
		name = { "", "subCat", "", "" }, 
		object = { "event", "listing", "article", "classified" }
	)
	public void setSubCat(int id) {
		this.subCat = id;
	}

	public int getSubCat() {
		return subCat;
	}

	
	@XmlCategoryElements(
		name = { "", "rootCat", "", "" }, 
		object = { "event", "listing", "article", "classified" }
	)
	public void setRootCat(int id) {
		this.rootCat = id;
	}

	public int getRootCat() {
		return rootCat;
	}

}
