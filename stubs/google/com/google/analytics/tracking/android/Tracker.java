// Stand-in for Google Analytics v2's Tracker: records nothing. Plain replacement so the app's code runs here.
package com.google.analytics.tracking.android;

public class Tracker {

	public void trackView(String screen) {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void setAppScreen(String screen) {
	}
}
