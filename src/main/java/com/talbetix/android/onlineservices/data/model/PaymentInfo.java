/*
 * Bank payment details for an account: holder name, account and routing numbers, account type and
 * status, and payment type. It is not Serializable, so it cannot be passed as a Serializable extra
 * in an Intent or Bundle.
 */
package com.talbetix.android.onlineservices.data.model;

public class PaymentInfo {
	private String bankAcctHolderName;
	/**
	 * Account and routing numbers are Strings, so leading zeros survive and values longer than an
	 * int can hold are kept intact.
	 */
	private String bankAcctNumber;
	private String bankRoutingNumber;
	private String accountType;
	private String accountStatus;
	private String paymentType;

	public String getBankAcctHolderName() {
		return bankAcctHolderName;
	}

	public void setBankAcctHolderName(String bankAcctHolderName) {
		this.bankAcctHolderName = bankAcctHolderName;
	}

	public String getBankAcctNumber() {
		return bankAcctNumber;
	}

	public void setBankAcctNumber(String bankAcctNumber) {
		this.bankAcctNumber = bankAcctNumber;
	}

	public String getBankRoutingNumber() {
		return bankRoutingNumber;
	}

	public void setBankRoutingNumber(String bankRoutingNumber) {
		this.bankRoutingNumber = bankRoutingNumber;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
}
