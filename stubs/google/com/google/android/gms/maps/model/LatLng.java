// Stand-in for Google Maps v2's LatLng. Plain replacement so the app's code runs here.
package com.google.android.gms.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given; the library clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
