package com.talbetix.android.onlineservices.data.model;

import java.io.Serializable;

/**
 * Serializable menu entry: the app's display name, its menu icon and its id (AppHelper.APP).
 */
public class App implements Serializable, Comparable<App> {
	private static final long serialVersionUID = 1L;
	private String name;
	private int resourceId;
	private int appId;

	/**
	 * This constructor leaves name null. Set it before the app is sorted, because compareTo needs
	 * it.
	 */
	public App() {
	}

	public App(String name, int resourceId, int appId) {
		this.name = name;
		this.resourceId = resourceId;
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	/**
	 * Apps sort by name, so the menu is in alphabetical order.
	 */
	@Override
	public int compareTo(App another) {
		// Both names must be non-null, or String.compareTo throws NullPointerException. The
		// comparison is case-sensitive, so "Zoo" sorts before "apple".
		return name.compareTo(another.getName());
	}
}
