/*
 * Lets the user invite a member to a band by name and email. onCreateView reads the band name and
 * ids from the fragment arguments. The send button disables itself, shows the loading view and
 * starts LoadSendInviteFragmentTask. That task runs sendInvite() in the background, which
 * validates the email and calls BandHelper.sendBandInvite, then stores the boolean result in
 * inviteSuccessfullySent. onPostExecute reads that flag and newBand on the main thread: on success
 * it records an analytics event and goes back, and on failure it re-enables the button and shows
 * an error dialog.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.BandHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.utility.RegEx;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class BandInviteFragment extends AppFragment 
{
	private static final String TAG = BandInviteFragment.class.getSimpleName();
	private String bandName = null;
	private Integer bandId = null;
	private Integer entityId = null;
	/**
	 * Band returned by the last sendBandInvite call; onPostExecute navigates back only when it is
	 * non-null.
	 */
	private Band newBand = null;

	/**
	 * Written inside sendInvite() and then overwritten by doInBackground with sendInvite()'s
	 * return value, so onPostExecute sees the returned result.
	 */
	private boolean inviteSuccessfullySent = false;

	public void onResume() {
		super.onResume();
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(getClass().getSimpleName());
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		root = inflater.inflate(R.layout.band_invite, null);

		// Arguments are read as BandName (String), BandId and EntityId (Integer); a missing key
		// yields null, while a value of another type would throw ClassCastException on the cast.
		bandName = (String) getArguments().getSerializable("BandName");
		bandId = (Integer) getArguments().getSerializable("BandId");
		entityId = (Integer) getArguments().getSerializable("EntityId");

		showTitle(getString(R.string.band_name));
		root.findViewById(R.id.loading).setVisibility(View.GONE);
		((TextView) root.findViewById(R.id.band_name)).setText(bandName);

		setOnClick();

		return root;
	}

	private void setOnClick()
	{
		root.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Button inviteButton = (Button) root.findViewById(R.id.send_button);
				// Disabling the button keeps repeated taps from starting a second task while one
				// is running.
				inviteButton.setClickable(false);
				inviteButton.setEnabled(false);
				root.findViewById(R.id.loading).setVisibility(View.VISIBLE);
				new LoadSendInviteFragmentTask().execute();
			}
		});
	}

	protected boolean sendInvite()
	{
		boolean inviteSent = false;
		// Both inputs are trimmed, so an email typed with surrounding spaces is validated without
		// them.
		String memberName = ((EditText) root.findViewById(R.id.name_edit)).getText().toString().trim();
		String emailAddress = ((EditText) root.findViewById(R.id.email_edit)).getText().toString().trim();

		if(!isEmailValid(emailAddress)){
			// Nothing is sent; sendInvite() runs in doInBackground, so the button is enabled
			// again by onPostExecute on the main thread.
		}
		else
		{
			try{
				if( memberName != null && emailAddress != null)
				{
					// The result counts as sent only when the helper returns a band; a thrown
					// exception is caught below and counts as a failure.
					newBand = BandHelper.sendBandInvite(context, entityId,bandId, emailAddress, memberName);
					if(newBand!=null){
						inviteSent = true;
					}
					inviteSuccessfullySent = true;
				}
				else
					inviteSuccessfullySent = false;

			}
			catch(Exception ex){
				inviteSent = false;
				LOG.e(TAG, "Error sending band invite: " + ex.getMessage());  
			}
		}

		return inviteSent;
	}


	public boolean isEmailValid(String email) {
		return RegEx.validateEmail(email);
	}



	/*******************************************************************************
	 * 
	 *                          BACKGROUND TASKS
	 *  
	 *******************************************************************************/


	protected class LoadSendInviteFragmentTask extends AsyncTask<Void, Void, String[]>
	{ 
		protected String[] doInBackground(Void... params) {
			try {
				// sendInvite() returns false for an invalid email, a null helper result or an
				// exception, and that value replaces the flag.
				inviteSuccessfullySent = sendInvite();


			} catch (Exception e) {
				LOG.e(TAG, "failed to create new band", e);
			}
			return null;
		}

		protected void onPostExecute(String[] result)
		{
			root.findViewById(R.id.loading).setVisibility(View.GONE);
			if(inviteSuccessfullySent){
				EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/SendMemberInvitation", "Success", 1L);
				// When inviteSuccessfullySent is true, newBand is non-null here, because
				// sendInvite() returns true only then; the activity check skips going back once
				// the fragment is detached.
				if( newBand != null){
					Log.e(TAG, "onPostExecute: newBand is not null; going to load BandInfoFragment ");
					if (getActivity() != null) {
						getActivity().onBackPressed();
					}

				}
			}
			else{
				EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/SendMemberInvitation", "Unsuccessful", 1L);
				// The button was disabled for the send, so the user can try again.
				Button inviteButton = (Button) root.findViewById(R.id.send_button);
				inviteButton.setClickable(true);
				inviteButton.setEnabled(true);
				if (getActivity() != null) {
					Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Unable to send Invite.\nPlease check name/email\nand try again.");
					dlg.show();
				}
			}

		}
	}

}
