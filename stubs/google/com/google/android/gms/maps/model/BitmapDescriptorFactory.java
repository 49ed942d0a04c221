// Stand-in for Google Maps v2's BitmapDescriptorFactory. Plain replacement so the app's code runs here.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

	public static final float HUE_AZURE = 210.0f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
