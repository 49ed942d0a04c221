/*
 * Shows the details of one performance and lets the user open the venue on a map, read the payment
 * FAQ, edit the performance or clone it through quick add. onCreate reads performanceId from the
 * arguments. onCreateView inflates the layout and starts LoadFragmentTask, which shows a progress
 * view and loads the performance off the UI thread. Its onPostExecute copies venue, band and
 * titles out of the result, hides controls that do not apply, then calls setText, addTitles and
 * setOnClicks in that order. If nothing loaded, it shows an error dialog instead. onResume pops
 * this screen when DataHolder's auto-picked flag is set.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.PerformanceHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.Performance;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * A fragment to display details of a specific member's performance
 */
public class PerformanceDetailsFragment extends AppFragment {

	/**
	 * Filled from performance in onPostExecute before setText and addTitles read them.
	 */
	private List<Title> titles;
	private Venue venue;
	private Band band;
	/**
	 * Kept from onCreateView so addTitles can inflate one song row per title after the load
	 * finishes.
	 */
	private LayoutInflater inflater;
	
	private static final String TAG = PerformanceDetailsFragment.class.getSimpleName();
		
	/**
	 * Read from the "performanceId" argument in onCreate and passed to PerformanceHelper;
	 * Bundle.getInt gives 0 when the key is absent.
	 */
	private int performanceId;
	
	/**
	 * After addTitles runs, this holds the last song row inflated, whose divider is then hidden.
	 */
	private LinearLayout songListItemLayout;
	private LinearLayout progressLayout;
	private ScrollView topLevelScrollView;
	
	/**
	 * Written on the background thread by LoadFragmentTask and read afterwards on the UI thread;
	 * null until a load succeeds.
	 */
	private Performance performance;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// GA
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
    	Tracker t = EasyTracker.getTracker();
    	t.setAppScreen(this.getClass().getSimpleName());
    	
    	// The flag is cleared before popping, so a later resume of this screen does not pop again.
    	if (((DataHolder)navActivity).getAutoPicked()) {
    		((DataHolder)navActivity).setAutoPicked(false);
    		if (getActivity() != null) {
    			// Queued, since this resume runs inside the pop that returned here.
    			getFragmentManager().popBackStack();
    		}
    	}
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);
    	// GA
    	EasyTracker.getInstance().activityStart(getActivity());
    	if (getArguments() != null)
        {
        	performanceId = getArguments().getInt("performanceId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    	this.inflater = inflater;
    	
    	// Inflate the layout for this fragment
		root = inflater.inflate(R.layout.bmi_live_performance_details, null);
		showTitle(getString(R.string.bmi_live_performance_details_header));
		showEditIcon();

		progressLayout = (LinearLayout)root.findViewById(R.id.progress_layout);
		topLevelScrollView = (ScrollView)root.findViewById(R.id.top_level_scroll_view);
						
		// The task is started only after progressLayout and topLevelScrollView are looked up,
		// because it toggles both.
		new LoadFragmentTask().execute();

		return root;
    }

    
    /**
     * This method sets the onClick events for the map icon, venue name, payment status, edit icon and quick add
     */
    private void setOnClicks()
    {
    	// Called only from onPostExecute once performance is non-null, so every handler below can
    	// dereference performance.
    	root.findViewById(R.id.map_icon).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			launchMapIntent();
    		}
    	});
    	
    	root.findViewById(R.id.textViewVenueName).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			launchMapIntent();
    		}
    	});
    	
    	root.findViewById(R.id.perfDetailsPaymentStatusLayout).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			AppFragment fragment = new PaymentStatusFaqFragment();
    			loadNewFragment(fragment);
    		}
    	});
    	
    	root.findViewById(R.id.header_edit_icon).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			appFragment = new PerformanceEditFragment();
    			Bundle bundle = new Bundle();
   			  	// The edit screen gets the id of the loaded performance.
   			  	bundle.putInt("performanceId", performance.getId());
    			loadNewFragment(appFragment, bundle);    			
    		}
    	});
    	
    	root.findViewById(R.id.quick_add_performance).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// newPerf is the same object as performance, so setting the id to -1 and clearing
    			// the dates also changes this fragment's performance. The edit screen receives the
    			// object serialized, with isCloned set.
    			Performance newPerf = performance;
    			EasyTracker.getTracker().trackEvent("UI", "OLS/BMILive/Performance/QuickAdd", "Success", 1L);
    			
    			newPerf.setId(-1);
    			newPerf.setDateTime(null);
    			newPerf.setStartDateTime("");
    			newPerf.setEndDateTime("");
    			Bundle bundle = new Bundle();
    			bundle.putSerializable("newPerf", newPerf);
    			bundle.putBoolean("isCloned", true);
            	loadNewFragment(new PerformanceEditFragment(), true, bundle);    			
    		}
    	});

    }

    
	/**
     * This method launches a map intent showing the venue's address
     */
    private void launchMapIntent()
    {
		// Builds a geo URI query from the venue's non-null address parts, each followed by a space
		// except zip. For example, address1 "A", city "B" and zip "C" give "geo:0,0?q=A B C".
		Venue venue = performance.getVenue();
		String address1 = venue.getAddress1();
		String address2 = venue.getAddress2();
		String city = venue.getCity();
		String state = venue.getState();
		String zip = venue.getZip();
		String address =  "";
		
		// With every part null, nothing is launched. onPostExecute hides the map icon in that
		// case, but the venue name stays clickable and can still reach this branch.
		if (address1 == null && address2 == null && city == null && state == null && zip == null)
    	{
			LOG.d(TAG,"PerformanceDetails Map Intent NOT Launched: all venue address fields are null");
    	}
		else
    	{
			address = "geo:0,0?q=";
			address += (address1 == null)?"":address1 + " ";
			address += (address2 == null)?"":address2 + " ";
			address += (city == null)?"":city + " ";
			address += (state == null)?"":state + " ";
			address += (zip == null)?"":zip;
			
			Intent mapIntent =
					new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			
			startActivity(mapIntent);
			LOG.d(TAG,"PerformanceDetails Map Intent Launched");
    	}
    }
    
	/**
     * This method displays all the strings from a performance object on to their respective TextView fields
     */
    private void setText()
    {
    	((TextView)root.findViewById(R.id.textViewBandName)).setText(band.getEntityName());
		// The name line reads "name - eventType". With no name, the line is removed from the
		// layout.
		if (performance.getName() != null)
		{
			((TextView)root.findViewById(R.id.textViewPerformanceName)).setText(performance.getName() + " - " + performance.getEventType());
		}
		else
		{	
			root.findViewById(R.id.textViewPerformanceName).setVisibility(View.GONE);
		}

		String coverInd = "(No Cover)";
		// The date line ends with "(Cover)" or "(No Cover)" depending on isCoverInd.
		if (performance.isCoverInd()) coverInd = "(Cover)";
		
		try{
			// Full month name, two-digit day, four-digit year and 12-hour time with AM/PM marker.
			// An IllegalArgumentException from formatting is only logged, leaving the date view as
			// the layout set it.
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");
		((TextView)root.findViewById(R.id.textViewDate)).setText(sdf.format(performance.getDateTime()) + " " + coverInd);
		}
		catch(IllegalArgumentException e)
		{
			LOG.e(TAG, "Error converting string: " + e.getMessage());
		}
		((TextView)root.findViewById(R.id.textViewVenueName)).setText(venue.getName());
		((TextView)root.findViewById(R.id.textViewVenueAddressLine1)).setText(venue.getAddress1());
		// The second address line is made visible only when the venue has one.
		if (venue.getAddress2() != null)
		{
			root.findViewById(R.id.textViewVenueAddressLine2).setVisibility(View.VISIBLE);
			((TextView)root.findViewById(R.id.textViewVenueAddressLine2)).setText(venue.getAddress2());
		}
		
		String cityState = "";
		String zip = "";
		
		String city = venue.getCity();
		String state = venue.getState();
		zip = venue.getZip();
		
		// This if/else statement is to insert a , after the city and a space if there is a zip code.
		if (city != null)
		{
			if (state != null)
			{
				cityState = city + ", " + state; 
			}
			else 
			{
				cityState = city;
			}
		}
		else 
		{
			if (state != null)
			{
				cityState = state;
			}
		}
		
		// City "X", state "Y" and zip "Z" give "X, Y  Z". Only state and zip give "Y  Z", and only
		// zip gives "Z". The zip is always preceded by two spaces when anything comes before it.
		if (zip != null)
		{
			cityState =  ((cityState == "")?"":cityState + "  ") + zip;
		}
	
		
		((TextView)root.findViewById(R.id.textViewVenueCityStateZip)).setText(cityState);	
		((TextView)root.findViewById(R.id.textViewVenuePhone)).setText(venue.getPhone());
		((TextView)root.findViewById(R.id.textViewPaymentStatus)).setText(performance.getPaymentStatus());
    	
    }
    
	/**
	 * This method populates the song list from the performance's titles
	 */
	private void addTitles()
	{
		// Nothing is added for a null or empty list. Otherwise the label text gets the count
		// appended, so three titles add " (3)".
		if (titles != null && titles.size() > 0)
		{			
			TextView playlistTextView = (TextView) root.findViewById(R.id.textViewPlaylistLabel);
			playlistTextView.setText(playlistTextView.getText() + " (" + titles.size() + ")");
			
			
			// Rows are appended to bmiLivePerformanceDetailsLayout in list order, one per title.
			for (Title t : titles)
			{
				//Add a list item for each title
				songListItemLayout = (LinearLayout)inflater.inflate(R.layout.song_list_item, null, false);
				TextView textView = (TextView)songListItemLayout.findViewById(R.id.songListItemTextView);
				textView.setText(t.getTitleName());
				((LinearLayout)root.findViewById(R.id.bmiLivePerformanceDetailsLayout)).addView(songListItemLayout);
				
			}
			// After the loop this is the last row; its divider is hidden so the list ends without
			// a trailing line.
			if (songListItemLayout != null)
			{
				songListItemLayout.findViewById(R.id.horizontalLine).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The task returns no value; the loaded data travels through the performance field.
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				
				// The progress toggle is posted to the UI thread because doInBackground runs off
				// it. The Thread object is only used as the Runnable and is never started.
				getActivity().runOnUiThread(new Thread(new Runnable() {
					public void run() {
						progressLayout.setVisibility(View.VISIBLE);
						topLevelScrollView.setVisibility(View.GONE);
					}
				}));
				
				// On failure performance keeps its old value, null on first load, for which
				// onPostExecute shows the error dialog instead of filling the screen.
				performance = PerformanceHelper.loadPerformanceDetails(context, performanceId);
			} catch (Exception e) {
				LOG.e(TAG,"failed to retrieve account feed", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] output) {
			super.onPostExecute(output);
			// The screen may have been popped while loading (the return from a quick-add save).
			if (!isAdded()) {
				return;
			}
			try {
				
				if (performance != null){
					
					// These fields must be set before setText and addTitles, which read them.
					venue = performance.getVenue();
					band = performance.getBand();
					titles = performance.getTitleList();
					
					// Quick add is hidden for a venue whose status description is "LEGACY", or for
					// a payment status equal to "INCOMPLETE" in any letter case.
					if (venue.getVenueStatusDescription().equals("LEGACY") | performance.getPaymentStatus().toUpperCase().equals("INCOMPLETE")){
						root.findViewById(R.id.quick_add_performance).setVisibility(View.GONE);
					}
							
					// The edit icon is hidden only when getEditable() returns Boolean false.
					if (performance.getEditable().equals(false)) {
						root.findViewById(R.id.header_edit_icon).setVisibility(View.GONE);
					}
					
					// Same all-null test as launchMapIntent: with no address part at all, the map
					// icon is hidden.
					if (venue.getAddress1() == null && venue.getAddress2() == null && 
						venue.getCity() == null && venue.getState() == null && venue.getZip() == null) {
						root.findViewById(R.id.map_icon).setVisibility(View.GONE);
					}
					
					// setOnClicks runs last and only on this path, so no handlers are attached
					// when loading fails.
					setText();
					addTitles();
					setOnClicks();
				} else {
					Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed getting performance details\n");
					dlg.show();
				}
	
			}catch (Exception e) {
				// An exception while filling the screen, such as a null venue, status or date,
				// ends here and shows the same dialog as a failed load.
				LOG.e(TAG, "Error getting performance details: " + e.getMessage());
				
				// Show an error dialog.
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed getting performance details\n");
				dlg.show();
				
			}
			
			// Once past the isAdded check, every path hides the progress view and shows the
			// content, including after an error.
			progressLayout.setVisibility(View.GONE);
			topLevelScrollView.setVisibility(View.VISIBLE);		
		}
	}
}
