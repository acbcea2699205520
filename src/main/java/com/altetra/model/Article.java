/*
 * Holds one article as read from XML. Each setter carries an XmlElement name, and several of these
 * differ from the field names: articleId, articleTitle, articleContent and imageURL. A static slot
 * holds one article shared across the process, set and read through its static accessors.
 */
package com.altetra.model;

import com.altetra.annotation.XmlElement;

public class Article {
	/**
	 * There is one slot for the whole process. Setting it replaces the previous article, and
	 * nothing in this class clears it.
	 */
	private static Article currentArticle;
	
	public static final int MAX_LEVEL = 50;
	protected long id;
	protected String title;
	protected String author;
	/**
	 * Kept as the raw string received, not parsed into a Date.
	 */
	protected String publicationDate;
	protected String articleAbstract;
	protected String content;
	protected double avgRating;
	protected int amountReviews;
	protected String imageUrl;

	public Article() {
		
	}
	
	/**
	 * @return the currentArticle
	 */
	public static Article getCurrentArticle() {
		return currentArticle;
	}

	/**
	 * @param currentArticle the currentArticle to set
	 */
	public static void setCurrentArticle(Article currentArticle) {
		Article.currentArticle = currentArticle;
	}

	public long getId() {
		return id;
	}

	/**
	 * The element is articleId, not id.
	 */
	@XmlElement(name = "articleId")
	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	@XmlElement(name = "articleTitle")
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getAuthor() {
		return author;
	}

	@XmlElement(name = "author")
	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublicationDate() {
		return publicationDate;
	}
	
	@XmlElement(name = "publicationDate")
	public void setPublicationDate(String publicationDate) {
		this.publicationDate = publicationDate;
	}
	
	public String getArticleAbstract() {
		return articleAbstract;
	}

	@XmlElement(name = "articleAbstract")
	public void setArticleAbstract(String articleAbstract) {
		this.articleAbstract = articleAbstract;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The body text comes from articleContent, not from content.
	 */
	@XmlElement(name = "articleContent")
	public void setContent(String content) {
		this.content = content;
	}

	public double getAvgRating() {
		return avgRating;
	}

	@XmlElement(name = "avgRating")
	public void setAvgRating(double avgRating) {
		this.avgRating = avgRating;
	}

	public int getAmountReviews() {
		return amountReviews;
	}

	@XmlElement(name = "amountReviews")
	public void setAmountReviews(int amountReviews) {
		this.amountReviews = amountReviews;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * The element name uses capital URL, unlike the field name.
	 */
	@XmlElement(name = "imageURL")	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
}
