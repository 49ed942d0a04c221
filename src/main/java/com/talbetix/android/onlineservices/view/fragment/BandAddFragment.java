/*
 * Lets the user type a band name, searches for bands with that name, and either shows the matches
 * or creates the band. Both the Done view and the keyboard Done action check that the name is not
 * blank, disable the Done view and start LoadFragmentTask. A failed search (null list) re-enables
 * Done and shows an error. A non-empty result opens BandAddExistingFragment with "BandName" and
 * "bands". An empty result starts LoadCreateBandFragmentTask, which opens BandInfoFragment with
 * the new band's id and status and clears the holder's cached bands.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.BandHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.BandMember;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.BandMemberListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class BandAddFragment extends AppFragment {

	private static final String TAG = BandAddFragment.class.getSimpleName();
	private List<BandMember> bandMembers;
	private BandMemberListAdapter bandMemberListAdapter;
	private List<Integer> deleteList = new ArrayList<Integer>();
	private ListView bandMembersList;
	private LinearLayout bandInfoFooter;
	/**
	 * Starts as an empty list; after a search, null means the search threw and an empty list means
	 * no band matched.
	 */
	private ArrayList<Band> existingBands = new ArrayList<Band>();
	private Band newBand;
	private String bandName = null;
	private String bandStatus = null;
	
	@Override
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.band_add, null);
		attachProgressViews();
		// Hidden until a search starts; the click handlers and LoadFragmentTask turn it on and
		// off.
		progressBar.setVisibility(View.GONE);
		showTitle(getString(R.string.add_band_title));
		showEditTitle(getString(R.string.add_band_title));
		bandInfoFooter = (LinearLayout) inflater.inflate(R.layout.band_info_footer, null);
		
		setOnClick();
			

		return root;
	}

	/**
	 * Returns true only when the helper returned a band. newBand is cleared first, so after a
	 * failure it is null, which LoadCreateBandFragmentTask.onPostExecute checks.
	 */
	protected boolean CreateNewBand(){
		boolean bandCreated = false;
		newBand = null;
		
		try {
			newBand = BandHelper.createBand(context, entity.getEntityId(), 0, bandName, false);
			if(newBand != null){
			    bandCreated = true;			
			}
		} catch (Exception ex) {
			bandCreated = false;
			LOG.e(TAG, "Error adding new band: " + ex.getMessage());
			Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Error adding new band\n");
			dlg.show();
		}
		return bandCreated;
	}

	protected void setOnClick() {

		ImageView editDeleteIcon = (ImageView) root.findViewById(R.id.edit_delete_icon);

		EditText editText = (EditText) root.findViewById(R.id.add_band_title);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done key on the keyboard starts the same search as the Done view, once while
				// the Done view is enabled and only for a name that is not blank; offline, the
				// search fails and says so.
				if (actionId == EditorInfo.IME_ACTION_DONE && root.findViewById(R.id.done_editing).isEnabled() && checkRequiredfields()) {
					progressText.setText(getString(R.string.request_sent));
					progressBar.setVisibility(View.VISIBLE);
					root.findViewById(R.id.done_editing).setEnabled(false);
					execSearch();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// of it still runs.
				return false;
			}
		});
		
		// these allow the user to save the band and continue
		
		RelativeLayout doneView = (RelativeLayout) root.findViewById(R.id.done_editing);
		doneView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is checked before connectivity, so a blank name shows the missing-data
				// dialog even when offline.
				if(checkRequiredfields()){
					if (Connectivity.isOnline(context)) {
					progressText.setText(getString(R.string.request_sent));
					
					progressBar.setVisibility(View.VISIBLE);
					root.findViewById(R.id.done_editing).setEnabled(false);
					new LoadFragmentTask().execute();
				}else{
					Connectivity.displayConnectionError(getActivity());
				     }
				} else{
					Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.dialog_form_add_band_missing_data_header), getString(R.string.dialog_form_add_band_missing_data_body));
					dialog.show();
				}
			}
		});
	}

	private boolean checkRequiredfields() {
		boolean formFilledOut = true;
		
		// check the fields are not left blank and mark as red
		
		int redColor = getResources().getColor(R.color.red);
		// The text is trimmed first, so a name of only spaces counts as blank and the search does
		// not start.
		if (((EditText)root.findViewById(R.id.add_band_title)).getText().toString().trim().equals("")){
			((EditText)root.findViewById(R.id.add_band_title)).setHintTextColor(redColor);
			formFilledOut = false;
		}
		
		return formFilledOut;
	}

	/**
	 * Closes the keyboard before searching; only the keyboard path uses it.
	 */
	private void execSearch(){
		closeKeyboard();
		new LoadFragmentTask().execute();
	}
	
	protected class LoadCreateBandFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				// Sends the outcome to analytics; CreateNewBand reports failure by returning
				// false, so the catch only covers the tracking calls.
				if(!CreateNewBand()){
					EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/SaveNewBand", "Unsuccessful", 1L);
				}else{
					EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/SaveNewBand", "Success", 1L);
				}
			} catch (Exception e) {
				LOG.e(TAG, "failed to create new band", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			// If the fragment is no longer attached when creation finishes, nothing is shown and
			// no navigation happens.
			if (isAdded()) {
				if(newBand != null){
			    Bundle bundle = new Bundle();
				bundle.putString("BandName", bandName);
				bundle.putInt("BandId", newBand.getEntityId());				
				// FromExisting 2 marks a band created because the search found no match.
				bundle.putInt("FromExisting", 2);
				bundle.putString("BandStatus", newBand.getStatus());
			
				Fragment appFragment = new BandInfoFragment();
				loadNewFragment(appFragment, bundle);
				((DataHolder) navActivity).setCachedBands(null);
				
			}else{
				// Done is disabled from the click until here, so the user can retry only after a
				// failed creation.
				root.findViewById(R.id.done_editing).setEnabled(true);
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to create new band\n");
				dlg.show();
			      }
		 }
	}
}
	

	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... arg0) {
			try {
				LOG.d(TAG, "Entity ID: " + entity.getEntityId() + "User: " + entity.getEntityName());
				// Reads the view from the background thread. The name goes as typed (trimmed);
				// getBandListSearchUrl encodes it for the URL.
				bandName = ((EditText) root.findViewById(R.id.add_band_title)).getText().toString().trim();
				// The callers already reject blank names; if this is skipped, existingBands keeps
				// its value from the previous search, or the initial empty list.
				if (!"".equals(bandName)) {
					existingBands = BandHelper.getBandListSearch(context, bandName);
				}
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve bandMembers feed", e);
				// A failed search is not taken as no match, so no band is created
				existingBands = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			super.onPostExecute(result);
			// hide the progress bar
			progressBar.setVisibility(View.GONE);
			// Three outcomes: null is a failure, entries lead to the matches screen, and an empty
			// list leads to creating the band.
			if (existingBands == null) {
				root.findViewById(R.id.done_editing).setEnabled(true);
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to search for the band\n");
				dlg.show();
			// If we have entries display them
			} else if (existingBands.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("BandName", bandName);				
				// These keys are the ones BandAddExistingFragment reads; the ArrayList is put in
				// as Serializable.
				bundle.putSerializable("bands", existingBands);
			
				Fragment appFragment = new BandAddExistingFragment();
				loadNewFragment(appFragment, bundle);
			} else { 
				// otherwise create the band, if we are online
				if (Connectivity.isOnline(context)) {
										
					// Shows progress again, because it was hidden at the top of onPostExecute.
					progressBar.setVisibility(View.VISIBLE);
					new LoadCreateBandFragmentTask().execute();
				}else{
					root.findViewById(R.id.done_editing).setEnabled(true);
					Connectivity.displayConnectionError(getActivity());
				}
			}
			// The edit icon is shown after every search, whatever its outcome.
			showEditIcon();
			// Listeners are attached again after every search; the Done view stays disabled from
			// the click while the band is being created.
			setOnClick();

		}
	}

}
