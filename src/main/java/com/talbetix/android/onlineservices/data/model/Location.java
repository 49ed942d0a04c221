/*
 * Serializable contact and address record: name, two address lines, city, state, zip, email and
 * phone, each a String set and returned unchanged.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class Location implements Serializable {
	/**
	 * Fixed at 1 so previously serialized locations still deserialize after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String address1;
	private String address2;
	private String city;
	private String state;
	/**
	 * zip and phone are Strings, so leading zeros and formatting characters such as dashes are
	 * kept as given rather than lost as in a number.
	 */
	private String zip;
	private String email;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
