/*
 * Plain serializable record of an entity: its numeric id, a display name plus separate first,
 * middle and last name parts, and account settings such as email and the direct-deposit and
 * paperless flags. Band extends it, so every band carries these fields too.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

/**
 * Serializable model for one entity (a person, company or band) that a user may act for.
 */
public class Entity implements Serializable {
	/**
	 * Kept at 1 so serialized entities stay readable after compatible changes; changing it makes
	 * objects written earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 0 until set, so 0 cannot be told apart from an entity whose id was never filled
	 * in.
	 */
	private int entityId;
	/**
	 * name is stored apart from fname, middleName and lname; nothing here builds it from those
	 * parts, so setting them leaves name unchanged.
	 */
	private String name;
	private String fname;
	private String middleName;
	private String lname;
	private String entityType;
	private String emailAddress;
	/**
	 * Both flags default to false until set.
	 */
	private boolean directDepositEnabled;
	private boolean paperlessStatementEnabled;
	private String prefix;
	private String suffix;
	private String userName;
	private String userType;
	private boolean seenTutorial;

	public int getEntityId() {
		return entityId;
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

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public boolean isDirectDepositEnabled() {
		return directDepositEnabled;
	}

	public void setDirectDepositEnabled(boolean directDepositEnabled) {
		this.directDepositEnabled = directDepositEnabled;
	}

	public boolean isPaperlessStatementEnabled() {
		return paperlessStatementEnabled;
	}

	public void setPaperlessStatementEnabled(boolean paperlessStatementEnabled) {
		this.paperlessStatementEnabled = paperlessStatementEnabled;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setSeenTutorial(boolean seenTutorial) {
		this.seenTutorial = seenTutorial;
	}

	/**
	 * There is no separate field: the entity name is the name field.
	 */
	public String getEntityName() {
		return name;
	}
}
