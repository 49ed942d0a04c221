// Stand-in for Google Maps v2's Marker: keeps the options it was added with and draws nothing.
// Plain replacement so the app's code runs here.
package com.google.android.gms.maps.model;

public class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public void showInfoWindow() {
	}
}
