/*
 * Holds only a group name, set and returned unchanged.
 */
package com.talbetix.android.onlineservices.data.model;

public class MockGroup {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
