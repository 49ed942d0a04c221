/*
 * Serializable holder for one article: title, body text, photo links and credits, and its date and
 * permalink, each a String that stays null until its setter is called; it does no parsing or
 * checks.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class Article implements Serializable {
	/**
	 * Fixed at 1 so serialized articles stay readable after compatible field changes; a new value
	 * makes objects written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String photoThumb;
	private String photoFull;
	private String photoCaption;
	private String photoCredit;
	private String body;
	private String blurb;
	private String entryId;
	/**
	 * The date is kept as the raw String it was set with, not parsed, so its format is whatever
	 * the caller supplied.
	 */
	private String date;
	private String permalink;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhotoThumb() {
		return photoThumb;
	}

	public void setPhotoThumb(String photoThumb) {
		this.photoThumb = photoThumb;
	}

	public String getPhotoFull() {
		return photoFull;
	}

	public void setPhotoFull(String photoFull) {
		this.photoFull = photoFull;
	}

	public String getPhotoCaption() {
		return photoCaption;
	}

	public void setPhotoCaption(String photoCaption) {
		this.photoCaption = photoCaption;
	}

	public void setPhotoCredit(String photoCredit) {
		this.photoCredit = photoCredit;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setBlurb(String blurb) {
		this.blurb = blurb;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getPermalink() {
		return permalink;
	}

	public void setPermalink(String permalink) {
		this.permalink = permalink;
	}
}
