package com.talbetix.android.onlineservices.data.model;

/**
 * One payment status entry; androidTimeStamp is the creation time of the object.
 */
public class PaymentStatus {
	private String title;
	private String body;
	/**
	 * Milliseconds since the epoch at construction. There is no setter, so it cannot be reset.
	 */
	private long androidTimeStamp = System.currentTimeMillis();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getAndroidTimeStamp() {
		return androidTimeStamp;
	}
}
