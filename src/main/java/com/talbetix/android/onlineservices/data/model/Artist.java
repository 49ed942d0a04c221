package com.talbetix.android.onlineservices.data.model;

public class Artist {
	private int artistId;
	private String firstName;
	private String lastName;

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/**
	 * First and last name joined by a space; a missing part is left out.
	 */
	public String getFullName() {
		// First "Ann" with last null gives "Ann". First null with last "Lee" gives "Lee" after the
		// trim. Both null gives "".
		String fullName = firstName != null ? firstName : "";
		if (lastName != null) {
			fullName = (fullName + " " + lastName).trim();
		}
		return fullName;
	}
}
