/*
 * Serializable account record pairing a name with a numeric account value; androidTimeStamp is
 * stamped with the device clock in milliseconds when the object is built and can be overwritten
 * later.
 */
package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

public class Account implements Serializable {

	private static final long serialVersionUID = 1L;
	private String accountName;
	private int accountNumber;
	private long androidTimeStamp = System.currentTimeMillis();

	public long getAndroidTimeStamp() {
		return androidTimeStamp;
	}

	public void setAndroidTimeStamp(long androidTimeStamp) {
		this.androidTimeStamp = androidTimeStamp;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Returns the accountNumber field, so the Id accessors and the field name refer to the same
	 * value.
	 */
	public int getAccountId() {
		return accountNumber;
	}

	public void setAccountId(int accountNumber) {
		this.accountNumber = accountNumber;
	}

}
