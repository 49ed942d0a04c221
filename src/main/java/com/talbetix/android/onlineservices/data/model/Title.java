/*
 * Serializable record of one title: ids, name, artist, ISWC, registration date, owner references,
 * a cover flag and its interested parties. Identity is defined by four numeric fields through
 * equals and hashCode.
 */
package com.talbetix.android.onlineservices.data.model;

import com.talbetix.android.onlineservices.data.helper.TitleHelper;

import java.io.Serializable;
import java.util.List;

public class Title implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric ids start at -1 so an instance that was never given them can be told apart from one
	 * holding 0.
	 */
	private int titleId = -1;
	private int titleNumber = -1;
	private String titleName;
	private String artistName;
	private String iswcNumber;
	private String registrationDate;
	private int OwnerAccount = -1;
	private int ownerTitleNumber = -1;
	private boolean coverIndicator;
	private List<InterestedParty> parties;

	public List<InterestedParty> getParties() {
		return parties;
	}

	public void setParties(List<InterestedParty> parties) {
		this.parties = parties;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public int getTitleNumber() {
		return titleNumber;
	}

	public void setTitleNumber(int number) {
		this.titleNumber = number;
	}

	public int getOwnerAccount() {
		return OwnerAccount;
	}

	public void setOwnerAccount(int ownerAccount) {
		OwnerAccount = ownerAccount;
	}

	public int getOwnerTitleNumber() {
		return ownerTitleNumber;
	}

	public void setOwnerTitleNumber(int tn) {
		this.ownerTitleNumber = tn;
	}

	public boolean getCoverIndicator() {
		return coverIndicator;
	}

	public void setCoverIndicator(boolean cIndicator) {
		this.coverIndicator = cIndicator;
	}

	public String getIswcNumber() {
		return iswcNumber;
	}

	public void setIswcNumber(String iswcNumber) {
		// The stored value is the result of TitleHelper.formatISWC, so getIswcNumber may not
		// return exactly the string passed in here.
		this.iswcNumber = TitleHelper.formatISWC(iswcNumber);
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public String getTitleName() {
		return titleName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(String registrationDate) {
		this.registrationDate = registrationDate;
	}

	/**
	 * Equality uses titleId, titleNumber, OwnerAccount and ownerTitleNumber only; name, artist and
	 * parties are ignored. hashCode uses the same four numbers.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof Title) {
			Title t = (Title) obj;
			isEqual = getTitleId() == t.getTitleId() && getTitleNumber() == t.getTitleNumber() && getOwnerAccount() == t.getOwnerAccount()
					&& getOwnerTitleNumber() == t.getOwnerTitleNumber();
		}
		return isEqual;
	}

	@Override
	public int hashCode() {
		// Multiplies by 31 in the order titleId, titleNumber, OwnerAccount, ownerTitleNumber; ids
		// 1, 2, 3, 4 give ((1*31+2)*31+3)*31+4 = 31810, and all four left at -1 give -30784. Large
		// values wrap silently in int arithmetic. Because these fields have setters, changing them
		// while a Title is a hash set member or map key breaks lookup.
		return ((getTitleId() * 31 + getTitleNumber()) * 31 + getOwnerAccount()) * 31 + getOwnerTitleNumber();
	}
}
