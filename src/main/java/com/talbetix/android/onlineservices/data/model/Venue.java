/*
 * Serializable venue record: server ids, edit and payable flags, name and phone, capacity and
 * venue type each as an id and a text, a street address with latitude and longitude, and the
 * distance from the user. Setters store values as given; nothing here computes or validates them.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

/**
 * Serializable venue. A null venueId means a venue not yet saved on the server.
 */
public class Venue implements Serializable {
	/**
	 * Fixed at 1 so serialized venues remain readable after compatible changes; changing it breaks
	 * reading objects written earlier.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed so it can be null; unboxing a null venueId into an int throws NullPointerException.
	 */
	private Integer venueId;
	private int bmiSourceId;
	private boolean editable;
	private int entityId;
	private String name;
	private String phone;
	/**
	 * capacityId and capacity, like venueTypeId and venueType, are set separately; setting the id
	 * does not update the text, so the two can disagree.
	 */
	private int capacityId;
	private String capacity;
	private String venueStatusDescription;
	private int addressId;
	private String address1;
	private String address2;
	private String city;
	private String state;
	/**
	 * zip is a String, so leading zeros are kept.
	 */
	private String zip;
	/**
	 * Default to 0.0 until set, which is also a valid coordinate, so an unset location cannot be
	 * told from one at latitude and longitude zero.
	 */
	private double latitude;
	private double longitude;
	private String country;
	/**
	 * payable defaults to false; payableDescription is a separate String and is not derived from
	 * the flag.
	 */
	private boolean payable;
	private String payableDescription;
	private int venueTypeId;
	private String venueType;
	/**
	 * Defaults to 0.0 until set by a caller; this class does not compute it from latitude and
	 * longitude.
	 */
	private double venueDistance;
	private String distanceFromUser;

	public Integer getVenueId() {
		return venueId;
	}

	public void setVenueId(Integer venueId) {
		this.venueId = venueId;
	}

	public int getBmiSourceId() {
		return bmiSourceId;
	}

	public void setBmiSourceId(int bmiSourceId) {
		this.bmiSourceId = bmiSourceId;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCapacityId(int capacityId) {
		this.capacityId = capacityId;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getVenueStatusDescription() {
		return venueStatusDescription;
	}

	public void setVenueStatusDescription(String venueStatusDescription) {
		this.venueStatusDescription = venueStatusDescription;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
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

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public boolean isPayable() {
		return payable;
	}

	public void setPayable(boolean payable) {
		this.payable = payable;
	}

	public String getPayableDescription() {
		return payableDescription;
	}

	public void setPayableDescription(String payableDescription) {
		this.payableDescription = payableDescription;
	}

	public void setVenueTypeId(int venueTypeId) {
		this.venueTypeId = venueTypeId;
	}

	public String getVenueType() {
		return venueType;
	}

	public void setVenueType(String venueType) {
		this.venueType = venueType;
	}

	public double getVenueDistance() {
		return venueDistance;
	}

	public void setVenueDistance(double venueDistance) {
		this.venueDistance = venueDistance;
	}

	/**
	 * Distance text for display. It has no setter, so it stays null; venueDistance holds the
	 * computed distance.
	 */
	public String getDistanceFromUser() {
		return distanceFromUser;
	}
}
