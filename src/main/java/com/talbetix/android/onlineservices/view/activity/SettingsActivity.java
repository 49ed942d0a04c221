/*
 * Shows a single push-notification setting and turns GCM registration on or off. onCreate shows
 * the push row only when GCMUtil reports support, and checks it if already registered. A click on
 * that row flips the check and the static pushEnabled flag, then starts SetPushTask. That task
 * reads the flag in the background to register or unregister. The static context, pushCheck and
 * pushEnabled fields are the state shared by the click handlers and the task.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.EmailClient;
import com.talbetix.android.onlineservices.utility.GCMUtil;

public class SettingsActivity extends BmiActivity {
	
	private static final String TAG = LogInActivity.class.getSimpleName();
	/**
	 * Static fields are read from the anonymous listeners and from SetPushTask without a reference
	 * to the activity instance.
	 */
	private static CheckedTextView pushCheck;
	private static boolean pushEnabled;
	private static Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is stored, not the activity, and is used for the shared
		// preferences and GCMUtil calls.
		context = getApplication();
		setContentView(R.layout.settings_main);

		showTitle(getString(R.string.settings_name));
		pushCheck = (CheckedTextView) findViewById(R.id.push_check);
		
		// Without GCM support the push row keeps its layout visibility and the no_settings view is
		// left as is.
		if (GCMUtil.isGcmSupported(context)){
			findViewById(R.id.no_settings).setVisibility(View.GONE);
			findViewById(R.id.push_layout).setVisibility(View.VISIBLE);
			if (GCMUtil.isRegistered(context)) {
				pushCheck.setChecked(true);
			}
		}

		setOnClicks();
	}
	
	/**
	 * The listener is attached to push_layout, so a tap anywhere in that row toggles the setting.
	 */
	private void setOnClicks()
	{
		View aboutLayout = findViewById(R.id.push_layout);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = SettingsActivity.context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
				if (!pushCheck.isChecked()){
					pushCheck.setChecked(true);
					// pushEnabled must be set before the task starts, since doInBackground reads
					// it to choose register or unregister.
					pushEnabled = true;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("gcm_enabled", true);
					// commit writes the preference synchronously before the background task is
					// started.
					editor.commit();
					new SetPushTask().execute();
				} else {
					pushCheck.setChecked(false);
					pushEnabled = false;
					new SetPushTask().execute();
				}
			}
		});
	}

	/**
	 * The button is set invisible, yet its click listener is still attached.
	 */
	private void ShowGCMIdTestButton() {
		Button btn = (Button)findViewById(R.id.btnGCMId);
		btn.setVisibility(View.INVISIBLE);
		btn.setText("Email GCM ID");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = SettingsActivity.context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
				// "0" is the default when no gcm_id is stored.
				String GcmId = prefs.getString("gcm_id", "0");

				// An email intent is started only when a stored id exists.
				if (!"0".equals(GcmId)) {
					Intent emailIntent = EmailClient.getInstance(getApplication()).GetGCMIdEmailIntent(GcmId);
					startActivity(emailIntent);
				}
			}
		});
	}

	/*
	   Static intent to start this activity so all intent data is encapsulated here.
	*/
	public static Intent createIntent(Context context) {
		return new Intent(context, SettingsActivity.class);
	}
	
	/**
	 * Returns null, and onPostExecute does nothing beyond the superclass call, so the UI does not
	 * reflect whether the call worked.
	 */
	protected class SetPushTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... t) { 
			
			try {
				if (pushEnabled) {
					GCMUtil.registerGCM(context);
				} else {
					GCMUtil.unregisterGCM(context);
				}
			} catch (Exception e) {
				// A register or unregister failure is only logged; the check mark stays as the
				// user set it.
				LOG.e(TAG, "failed to retrieve statement feed", e);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] results) {
			super.onPostExecute(results);

		}
	}
	


}
