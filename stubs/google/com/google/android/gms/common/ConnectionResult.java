// Stand-in for Google Play services' ConnectionResult: only the success code. Plain replacement so the app's code runs here.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
