/*
 * Serializable record of one award: its year, sequence number and type string. Both numbers are
 * plain ints, so an award that was never filled in reads back as year 0 and sequence 0.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class Award implements Serializable {
	private int awardYear;
	private int awardSequenceNumber;
	private String awardType;

	public int getAwardYear() {
		return awardYear;
	}

	public void setAwardYear(int awardYear) {
		this.awardYear = awardYear;
	}

	public int getAwardSequenceNumber() {
		return awardSequenceNumber;
	}

	public void setAwardSequenceNumber(int awardSequenceNumber) {
		this.awardSequenceNumber = awardSequenceNumber;
	}

	public String getAwardType() {
		return awardType;
	}

	public void setAwardType(String awardType) {
		this.awardType = awardType;
	}
}
