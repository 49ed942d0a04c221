package com.talbetix.android.onlineservices.data.model;

import java.util.List;

/**
 * A set list with its titles; titles stays null when the reply has none.
 */
public class SetlistDetail extends Setlist {
	private String modifiedUserName;
	private String createdUserName;
	/**
	 * Stays null unless set. Setlist's titleCount is a separate field and is never derived from
	 * this list's size.
	 */
	private List<Title> titles;

	public void setModifiedUserName(String modifiedUserName) {
		this.modifiedUserName = modifiedUserName;
	}

	public void setCreatedUserName(String createdUserName) {
		this.createdUserName = createdUserName;
	}

	public List<Title> getTitles() {
		return titles;
	}

	public void setTitles(List<Title> titles) {
		this.titles = titles;
	}
}
