// Stand-in for Google Maps v2's UiSettings: there is no map to drive. Plain replacement so the app's code runs here.
package com.google.android.gms.maps;

public class UiSettings {

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
