/*
 * Serializable record of one party on a title: name, name number, affiliation, account number,
 * party type and participant share. Title keeps a list of these in its parties field.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class InterestedParty implements Serializable {
	
	private String ipName;
	/**
	 * Defaults to 0.0 when never set; no range or total across parties is enforced here.
	 */
	private double participantShare;
	private String ipNameNumber;
	private String currentAffiliation;
	/**
	 * Kept as a String, unlike the int account value in Account, so matching the two needs a
	 * conversion.
	 */
	private String accountNumber;
	private String interestedPartyType;

	public String getIpName() {
		return ipName;
	}

	public void setIpName(String ipName) {
		this.ipName = ipName;
	}

	public double getParticipantShare() {
		return participantShare;
	}

	public void setParticipantShare(double participantShare) {
		this.participantShare = participantShare;
	}

	public String getIpNameNumber() {
		return ipNameNumber;
	}

	public void setIpNameNumber(String ipNameNumber) {
		this.ipNameNumber = ipNameNumber;
	}

	public String getCurrentAffiliation() {
		return currentAffiliation;
	}

	public void setCurrentAffiliation(String currentAffiliation) {
		this.currentAffiliation = currentAffiliation;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getInterestedPartyType() {
		return interestedPartyType;
	}

	public void setInterestedPartyType(String interestedPartyType) {
		this.interestedPartyType = interestedPartyType;
	}

}
