package com.talbetix.android.onlineservices.utility;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.talbetix.android.onlineservices.R;

/**
 * Convenience functions for testing connectivity to the network
 * 
 */
public class Connectivity {
	/**
	 * Is the device online?
	 * 
	 * @param context
	 *            the application context
	 * @return true if connected to a network or if no context is given, false if not
	 */
	public static boolean isOnline(Context context) {
		// Starts as true so that a null context reports online.
		boolean connected = true;

		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// A null result means there is no active network, which is treated as offline.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			connected = netInfo != null && netInfo.isConnected();
		}

		return connected;
	}

	/**
	 * Method to display simple alert pop up with connection error message
	 */
	public static void displayConnectionError(Context context) {
		// Uses the given context's resources, so context must be non-null here, unlike isOnline.
		final Dialog dialog = NotificationUtil.errorInApp(
				context,
				context.getString(R.string.dialog_connection_error_header),
				context.getString(R.string.dialog_connection_error_body));
		dialog.show();

		// The dialog layout must contain R.id.dialog_ok, otherwise setOnClickListener throws a
		// NullPointerException.
		final View dialog_ok = dialog.findViewById(R.id.dialog_ok);
		dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}
}
