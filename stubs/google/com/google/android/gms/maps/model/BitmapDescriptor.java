// Stand-in for Google Maps v2's BitmapDescriptor: there is no image behind it. Plain replacement so the app's code runs here.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
