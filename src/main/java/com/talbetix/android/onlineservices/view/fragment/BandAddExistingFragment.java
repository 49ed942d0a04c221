/*
 * Shows the bands whose names matched the name the user typed, which arrive in the arguments under
 * "bands" and "BandName", and offers two ways on. After inflating, it warns that the band exists
 * unless the holder activity's return-band-list flag is set, then builds the list adapter on a
 * background task and only then binds it and attaches the click listeners. Tapping a listed band
 * sends an invite request for the current entity and, on success, pops two back-stack entries. The
 * Done view instead creates a new band with the typed name and opens BandInfoFragment.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.BandHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.BandExistsAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class BandAddExistingFragment extends AppFragment implements EditableFragment {

	private static final String TAG = BandAddFragment.class.getSimpleName();
	private BandExistsAdapter bandExistsAdapter;
	private ListView bandsList;
	private View itemsExist;
	/**
	 * Same list the adapter is built from, so a row position from the list view indexes the band
	 * it shows.
	 */
	private ArrayList<Band> foundBands;
	private Band newBand;
	private String bandName = null;
	/**
	 * Set by the item click just before the invite task starts; the task's background step reads
	 * it.
	 */
	private Integer BandId;
	/**
	 * Written by the invite task's background step and read in its onPostExecute; it starts false
	 * and is not reset between requests.
	 */
	private boolean requestSent;
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts analytics for the activity and names the screen after this class; onStop makes
		// the matching activityStop call.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.band_add_existing, null);
		itemsExist = inflater.inflate(R.layout.band_exists_items, null);
		// Both arguments are required: a missing "BandName" makes toString throw, and the
		// unchecked cast expects the ArrayList put there by the search screen.
		foundBands = (ArrayList<Band>) getArguments().get("bands");

		bandsList = (ListView) root.findViewById(R.id.existingBandList);
		bandName = getArguments().get("BandName").toString();

		((TextView)root.findViewById(R.id.edit_header_text)).setText(getString(R.string.add_band_exists_title));
		((TextView)root.findViewById(R.id.edit_header_text)).setTypeface(Typeface.DEFAULT);
		
		// show an alert if bands exist
		boolean returnBandList = ((DataHolder)navActivity).getReturnBandList();	
		// A set flag skips the alert for this one view creation and is reset to false, so the next
		// creation shows it again.
		if (returnBandList) {
			((DataHolder)navActivity).setReturnBandList(false);
		} else {
			Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.dialog_form_add_band_exists_header), getString(R.string.dialog_form_add_band_exists_body));
			dialog.show();
		}
		
		// Listeners are not attached here; LoadFragmentTask calls setOnClick only once the adapter
		// is bound.
		new LoadFragmentTask().execute();
		return root;
	}

	protected void setOnClick() {
		
		// Each tap records the band's entity id and starts an invite request for it.
		bandsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				BandId = foundBands.get(position).getEntityId();
				requestInvitation();
			}

		});

		// these allow the user to save the band and continue
		
		RelativeLayout doneView = (RelativeLayout) root.findViewById(R.id.done_editing);
		doneView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				root.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
				if (Connectivity.isOnline(context)) {
					new LoadCreateBandFragmentTask().execute();
				}else{
					Connectivity.displayConnectionError(getActivity());
				}
			}
		});
		
	}
	
/**
 * Shows progress and turns off list clicks before the task that reads BandId runs.
 */
public void requestInvitation(){		
		root.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		bandsList.setClickable(false);
		new LoadRequestInviteFragmentTask().execute();
	}
	
	/**
	 * Runs on the background thread of LoadCreateBandFragmentTask. newBand is cleared first, so
	 * after a failure it stays null and onPostExecute shows the error text instead of navigating.
	 * Success or failure is also sent to analytics.
	 */
	protected void CreateNewBand(){
		newBand = null;
		
		try {
			newBand = BandHelper.createBand(context, entity.getEntityId(), 0, bandName, false);
			EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/SaveExistingBand", "Success", 1L);
		} catch (Exception ex) {
			LOG.e(TAG, "Error adding new band: " + ex.getMessage());
			EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/SaveExistingBand", "Unsuccessful", 1L);
			Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Unable to create band\n");
			dlg.show();
		}		
	}
	
	public void onBackPressed(){
	}
	
	/**
	 * Re-registers this fragment with the activity, takes the name from the title field, and then
	 * follows the same alert-or-clear-flag rule as onCreateView.
	 */
	public void stopEdit() {
		navActivity.setAppFragment(this);
		bandName = ((EditText)root.findViewById(R.id.add_band_title)).getText().toString();
		if (bandExists(bandName))
		{
			boolean returnBandList = ((DataHolder)navActivity).getReturnBandList();	
			if (returnBandList) {
				((DataHolder)navActivity).setReturnBandList(false);
			} else {
			Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.dialog_form_add_band_exists_header), getString(R.string.dialog_form_add_band_exists_body));
			dialog.show();
			}
		}
	}
	
	public void startEdit() {
	}

	// TODO : we will need to do an extra check here
	private boolean bandExists(String bandName) {
		boolean exists = false;		
		exists = true;
		
		return exists;
	}
	
	protected class LoadRequestInviteFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				requestSent = BandHelper.sendBandInviteRequest(context, entity.getEntityId(), BandId);
			} catch (Exception e) {
				LOG.e(TAG, "failed to create new band", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

	          // A thrown exception in doInBackground leaves requestSent as it was, which on a
	          // first attempt is false and leads to the error dialog.
	          if (requestSent){
	             	Dialog dialog = NotificationUtil.okOnlyInApp(getActivity(), "Success", "Request has been sent");
	     			dialog.show();
	     			
	     			FragmentManager fm = getActivity().getSupportFragmentManager();
	     			 
	     			// if the invite is sent successfully, go back two screens
	     			for(int i = 0; i < 2; ++i) {
	     			  fm.popBackStack();
	     			}
	   
	          }else{
	          	Dialog dialog = NotificationUtil.okOnlyInApp(getActivity(), "Error", "Unable to send request");
	  			dialog.show();
	          }
	    }
	}
	
	protected class LoadCreateBandFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				CreateNewBand();
			} catch (Exception e) {
				LOG.e(TAG, "failed to create new band", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			
			// The progress bar is hidden in both branches; only a created band leads on to
			// BandInfoFragment.
			if(newBand != null){
			Bundle bundle = new Bundle();
			bundle.putString("BandName", bandName);
			bundle.putInt("BandId", newBand.getEntityId());
			bundle.putString("BandStatus", newBand.getStatus());
			// FromExisting 3 marks a band made from this screen; BandAddFragment passes 2 for a
			// band made when the search found nothing.
			bundle.putInt("FromExisting", 3);
			
			Fragment appFragment = new BandInfoFragment();
			loadNewFragment(appFragment, bundle);
		}else{
			progressText.setText(getString(R.string.err_create_band));
		}
	}
}
	

	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				LOG.d(TAG, "Entity ID: " + entity.getEntityId() + "User: " + entity.getEntityName());
				// The adapter gets the entity id and typed name as well as the bands; if its
				// constructor throws, bandExistsAdapter stays null.
				bandExistsAdapter = new BandExistsAdapter(context, R.layout.band_exists_items, foundBands, entity.getEntityId(), bandName);
				
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve bandMembers feed", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// With no adapter the progress bar stays up, the no-bands text is shown, and no
			// listeners are attached.
			if ((bandExistsAdapter != null)) {
				
				bandsList.setAdapter(bandExistsAdapter);
				
				root.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				bandsList.setVisibility(View.VISIBLE);
				
				setOnClick();
			} else {
				progressText.setText(getString(R.string.no_bands));
			}
		}
	}
	
}
