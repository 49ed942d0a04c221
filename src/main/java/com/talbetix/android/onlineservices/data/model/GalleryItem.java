/*
 * Serializable gallery entry holding a title, image reference, type, entry id and caption, all
 * Strings stored as given and null until set.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

/**
 * Serializable gallery entry; type is "video", "photo_event" or "gallery".
 */
public class GalleryItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String image;
	/**
	 * Plain String with no check, so any value set is kept; callers that branch on type must
	 * handle values other than the three listed.
	 */
	private String type;
	private String entryId;
	private String caption;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
