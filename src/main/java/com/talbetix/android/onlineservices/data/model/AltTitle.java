/*
 * Serializable holder for one alternate title name and its aka sequence number, set and read only
 * through plain accessors with no validation.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class AltTitle implements Serializable{
	private int akaSequenceNumber;
	private String alternateTitleName;
	

	public int getAkaSequenceNumber() {
		return akaSequenceNumber;
	}
	
	public void setAkaSequenceNumber(int akaSequenceNumber) {
		this.akaSequenceNumber = akaSequenceNumber;
	}
	
	public String getAlternateTitleName() {
		return alternateTitleName;
	}
	
	public void setAlternateTitleName(String alternateTitleName) {
		this.alternateTitleName = alternateTitleName;
	}
	
	
}
