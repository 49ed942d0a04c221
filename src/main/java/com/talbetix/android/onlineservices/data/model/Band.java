/*
 * Adds band-specific data to Entity: status, edit and delete values as strings, performance
 * counts, creation and modification audit fields, and the member list. Values arrive through
 * setters; nothing here derives or validates them.
 */
package com.talbetix.android.onlineservices.data.model;

import java.util.ArrayList;

/**
 * A band is an entity; its id and name are the Entity's entityId and name. status is "Active" or
 * "Inactive"; bandMembers starts empty, since the helper sets it only when the reply lists members.
 */
public class Band extends Entity {
	private String status;
	/**
	 * Editable is kept as a String, not a boolean, so it holds whatever text was set.
	 */
	private String editable;
	private String bandDeleteDate;
	/**
	 * Both counts are int and default to 0, which cannot be told apart from a real count of zero.
	 */
	private int performanceCount;
	private int paidPerformanceCount;
	private String modifiedDate;
	private int modifiedUserId;
	private String modifiedUserName;
	private String createdDate;
	private int createdUserId;
	private String createdUserName;
	/**
	 * getBandMembers returns this live list and setBandMembers stores the given list itself, so
	 * changes made by either side show in the band; passing null replaces the empty default with
	 * null.
	 */
	private ArrayList<BandMember> bandMembers = new ArrayList<BandMember>();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public void setBandDeleteDate(String bandDeleteDate) {
		this.bandDeleteDate = bandDeleteDate;
	}

	public int getPerformanceCount() {
		return performanceCount;
	}

	public void setPerformanceCount(int performanceCount) {
		this.performanceCount = performanceCount;
	}

	public void setPaidPerformanceCount(int paidPerformanceCount) {
		this.paidPerformanceCount = paidPerformanceCount;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public void setModifiedUserId(int modifiedUserId) {
		this.modifiedUserId = modifiedUserId;
	}

	public void setModifiedUserName(String modifiedUserName) {
		this.modifiedUserName = modifiedUserName;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}

	public void setCreatedUserId(int createdUserId) {
		this.createdUserId = createdUserId;
	}

	public String getCreatedUserName() {
		return createdUserName;
	}

	public void setCreatedUserName(String createdUserName) {
		this.createdUserName = createdUserName;
	}

	public ArrayList<BandMember> getBandMembers() {
		return bandMembers;
	}

	public void setBandMembers(ArrayList<BandMember> bandMembers) {
		this.bandMembers = bandMembers;
	}
}
