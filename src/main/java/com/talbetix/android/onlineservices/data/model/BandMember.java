/*
 * Band membership record built on Entity, adding a linked baseUser, an admin flag, relationship
 * type, end date, pending id, editable flag and status, each stored exactly as given.
 */
package com.talbetix.android.onlineservices.data.model;

public class BandMember extends Entity {
	private Entity baseUser;
	/**
	 * Boxed so that null can mean the value was never supplied, unlike a primitive boolean that
	 * would silently default to false.
	 */
	private Boolean admin;
	private String relationshipType;
	private String endDate;
	/**
	 * Boxed for the same reason; callers that unbox it must check for null first or get a
	 * NullPointerException.
	 */
	private Integer pendingId;
	private String editable;
	private String status;

	public Entity getBaseUser() {
		return baseUser;
	}

	public void setBaseUser(Entity baseUser) {
		this.baseUser = baseUser;
	}

	public Boolean getAdmin() {
		return admin;
	}

	public void setAdmin(Boolean admin) {
		this.admin = admin;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public Integer getPendingId() {
		return pendingId;
	}

	public void setPendingId(Integer pendingId) {
		this.pendingId = pendingId;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editableInd) {
		this.editable = editableInd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String bandStatus) {
		this.status = bandStatus;
	}

}
