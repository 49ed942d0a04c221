/*
 * Lets the user join a band by typing an invitation code. The submit button rejects a blank field
 * and otherwise starts LoadAcceptInviteFragmentTask, whose background step passes the code to
 * BandHelper.acceptBandInvite through acceptInvite and stores the outcome in acceptSuccess. Its
 * completion step on the UI thread then shows a success notice and switches to the band list, or
 * shows an error dialog. The field root is inflated in onCreateView before the click listener is
 * attached, so the listener and acceptInvite always find the view already built.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.BandHelper;
import com.talbetix.android.onlineservices.utility.NotificationUtil;

public class InviteCodeFragment extends AppFragment {

	private static final String TAG = InviteCodeFragment.class.getSimpleName();
	private String bandName = null;
	/**
	 * Written by the task's background step and read in onPostExecute, which AsyncTask runs
	 * afterwards, so the result is in place before it is checked; if acceptInvite throws, it keeps
	 * its previous value.
	 */
	private boolean acceptSuccess = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.invite_code, null);
		showTitle(getString(R.string.got_invitation_code_header));
		setOnClick();
		return root;
	}

	
	/** Add view listeners */
	private void setOnClick() {
		
		root.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String inviteCode = ((EditText) root.findViewById(R.id.code_edit)).getText()
						.toString();
				// Whitespace-only input counts as empty: "   " trims to length 0 and shows the
				// error dialog instead of sending a request; the code sent later is read again and
				// is not trimmed.
				if (inviteCode.trim().length() > 0) {
					new LoadAcceptInviteFragmentTask().execute();

				} else {
					Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Invite Code", "Enter an Invite Code.");
					dlg.show();
				}
			}
		});

	}
	
	
	
	/** Accept band invitation with invitation code */
	protected boolean acceptInvite() {
		// Starts false so that an exception from the helper yields false and the task reports
		// failure.
		boolean acceptedInvite = false;
		
		// Reads the field at call time, not the value checked by the click handler.
		String inviteCode = ((EditText) root.findViewById(R.id.code_edit)).getText().toString();
		
		acceptedInvite = false;
		try {
			acceptedInvite = BandHelper.acceptBandInvite(context, inviteCode);
			
		} catch (Exception e) {
			Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Accept invite failed\n");
			dlg.show();
		}
		return acceptedInvite;
	}
	
	
	
	protected class LoadAcceptInviteFragmentTask extends
		AsyncTask<Void, Void, String[]> {

		/**
		 * Accept band invitation with invitation code.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				acceptSuccess = acceptInvite();
			} catch (Exception e) {
				LOG.e(TAG, "failed to accept band invitation", e);
			}
			return null;
		}

		/**
		 * Report the result and show the band list on success.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			
			// Both branches show a dialog; only on success is this fragment also replaced by a new
			// BandListFragment through loadNewFragment.
			if (acceptSuccess) {
				Dialog dlg = NotificationUtil.notifyInApp(getActivity(), "Success", "Invitation accepted.\nPlease check your list of bands.");
				dlg.show();
				
				Fragment appFragment = new BandListFragment();
				loadNewFragment(appFragment);
				
			} else {
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Unable to join band.\nPlease check invitation code\nand try again.");
				dlg.show();
			}
		}
	}
	
}
