package com.talbetix.android.onlineservices.data.model;

/**
 * One choice of a pick list: name is the text shown, key the code (e.g. a state code) and id the
 * server id (capacity, venue type or event type).
 */
public class Option {
	private int id;
	private String key;
	private String name;
	private boolean payable;
	private String payableMessage;

	/**
	 * The no-arg form leaves name and key null until set.
	 */
	public Option() {
	}

	/**
	 * Leaves id at 0 and payable false. Use it for options identified by key, such as a state
	 * code.
	 */
	public Option(String name, String key) {
		this.name = name;
		this.key = key;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPayable() {
		return payable;
	}

	public void setPayable(boolean payable) {
		this.payable = payable;
	}

	public String getPayableMessage() {
		return payableMessage;
	}

	public void setPayableMessage(String payableMessage) {
		this.payableMessage = payableMessage;
	}
}
