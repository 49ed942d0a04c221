/*
 * Holds the signed-in user's id, user name, first and last name and email, and builds a display
 * name from them.
 */
package com.talbetix.android.onlineservices.data.model;

/**
 * The signed-in user.
 */
public class User {
	private int userId;
	private String userName;
	private String firstName;
	private String lastName;
	private String emailAddress;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * First and last name joined by a space, else the user name, else ""; never null.
	 */
	public String getFullName() {
		String fullName = firstName != null ? firstName : "";
		if (lastName != null) {
			// trim removes the space left by a missing first name: null first and "Smith" last
			// gives " Smith", then "Smith".
			fullName = (fullName + " " + lastName).trim();
		}
		// Falls back to userName only when both name parts gave nothing; with both null and
		// userName "user1" the result is "user1".
		if (fullName.length() == 0 && userName != null) {
			fullName = userName;
		}
		return fullName;
	}
}
