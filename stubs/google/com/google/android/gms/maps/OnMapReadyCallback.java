// Stand-in for Google Maps v2's OnMapReadyCallback. Plain replacement so the app's code runs here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
