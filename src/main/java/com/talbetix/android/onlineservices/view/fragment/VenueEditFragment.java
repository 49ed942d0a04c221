package com.talbetix.android.onlineservices.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.OptionHelper;
import com.talbetix.android.onlineservices.data.helper.VenueHelper;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.activity.IndexedList;
import com.talbetix.android.onlineservices.view.activity.MainActivity;
import com.talbetix.android.onlineservices.view.widget.RobotoEditText;
import com.talbetix.android.onlineservices.view.widget.RobotoTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class VenueEditFragment extends AppFragment {

	private static final String TAG = TemplateEditFragment.class
			.getSimpleName();

	private int selectedId;
	private Venue venue;
	private String locName; //VenueName
	private String add1; //VenueAddr1
	private String add2 = ""; //VenueAddr2
	private String phoneEntered = null;
	private String zipEntered = null;
	private String venueName;
	private Option state;
	private Option city;
	private int selectedPerformerId;
	private List<Option> stateOptions = new ArrayList<Option>();
	private List<Option> capacityOptions = new ArrayList<Option>();
	private List<Option> venueTypeOptions = new ArrayList<Option>();
	private String stateCodeChosen;
	private int capacityCodeChosen = -1; //none selected
	private int venueTypeCodeChosen = -1; //none selected
	private String OtherVenueDesc;
	private Venue newVenueCreated;
	private Boolean submitLocationSuccessful = false;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Analytics start is also called in onCreate; onStop makes the matching stop call.
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(VenueEditFragment.this.getClass().getSimpleName());
		
		//not needed until submitting
		progressBar.setVisibility(View.GONE);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(getActivity());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EasyTracker.getInstance().activityStart(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		root = inflater.inflate(R.layout.venue_edit, null);

		selectedId = getArguments().getInt("selected_id");
		venue = (Venue)getArguments().getSerializable("venue");
		selectedPerformerId = getArguments().getInt("performerId");
	
		attachProgressViews();

		progressBar.setVisibility(View.VISIBLE);
			
		// A positive selectedId means an existing venue passed in the arguments; otherwise the
		// form is prefilled from the current search state.
		if (selectedId > 0) {
			//if no venue information(add=true), then keep title of add else edit
			showEditTitle(getString(venue.isEditable() ? R.string.venue_edit : R.string.venue_details));
		} else {
			showEditTitle(getString(R.string.venue_add));
			state = ((DataHolder)navActivity).getSearchState();
			city = ((DataHolder)navActivity).getSearchCity();
			venueName = ((DataHolder)navActivity).getSearchName();
			locName = venueName;
			
			((RobotoEditText)root.findViewById(R.id.venue_edit_location_name)).setText(venueName);
			((RobotoTextView)root.findViewById(R.id.venue_edit_city_sub)).setText(city.getName());
			//FIXME should this reflect the value and not the name? FS->Florida
			((RobotoTextView)root.findViewById(R.id.venue_edit_state_sub)).setText(state.getName());
			// The state key, not its display name, is what gets submitted and compared in
			// onActivityResult.
			stateCodeChosen = state.getKey();
		}

		new LoadFragmentTask().execute();
		return root;
	}
	
	//check if required fields are filled in  and format of Zip and Phone
	private boolean checkRequiredfields(){
		boolean formFilledOut = true;
		int red = getResources().getColor(R.color.red);
		int black = getResources().getColor(R.color.black);
		
		// The fields are re-read here so values typed without pressing Done are still validated
		// and submitted.
		setAddress1();
		setAddress2();
		setLocationName();
		setPhone();
		setZip();
		
		// locName and add1 are null when their field is empty at this read.
		if (locName == null){
			((RobotoEditText)root.findViewById(R.id.venue_edit_location_name)).setTextColor(red);
			formFilledOut = false;
		}
		else {
			((RobotoEditText)root.findViewById(R.id.venue_edit_location_name)).setTextColor(black);
		}
		if (add1 == null){
			((RobotoTextView)root.findViewById(R.id.venue_address1)).setTextColor(red);
			formFilledOut = false;
		}
		else {
			((RobotoTextView)root.findViewById(R.id.venue_address1)).setTextColor(black);
		}
		// Zip is accepted only as exactly 5 or 9 characters that are all digits, for example 12345
		// or 123456789.
		if( zipEntered != null){
			if((zipEntered.length() == 5 || zipEntered.length() == 9)){
				((RobotoTextView)root.findViewById(R.id.venue_zip)).setTextColor(black);
			}
			else{
				((RobotoTextView)root.findViewById(R.id.venue_zip)).setTextColor(red);
				formFilledOut = false;
			}
			// The length test is repeated so the pattern only runs on a plausible length; a wrong
			// length has already marked the field red.
			if( zipEntered.length() == 5 || zipEntered.length() == 9){
				String zipCodePattern = "\\d{5}(\\d{4})?"; //12345 + 4 or =none
				if (zipEntered.matches(zipCodePattern)){
					((RobotoTextView)root.findViewById(R.id.venue_zip)).setTextColor(black);
				}
				else{
					((RobotoTextView)root.findViewById(R.id.venue_zip)).setTextColor(red);
					formFilledOut = false;
				}
			}
		}
		else{
			((RobotoTextView)root.findViewById(R.id.venue_zip)).setTextColor(red);
			formFilledOut = false;
		}
		if( phoneEntered != null){
			// Accepts 10 raw digits or 13 characters, the length of the formatted form
			// (123)456-7890 produced by setPhone.
			if(phoneEntered.length() == 10 || phoneEntered.length() == 13){
				((RobotoTextView)root.findViewById(R.id.phone_zip)).setTextColor(black);
			}
			else{
				//a badly formatted phone is highlighted but does not block submission
				((RobotoTextView)root.findViewById(R.id.phone_zip)).setTextColor(red);
			}
		}
		else{
			((RobotoTextView)root.findViewById(R.id.phone_zip)).setTextColor(red);
			formFilledOut = false;
		}
		// -1 is the sentinel for no capacity chosen; a selection from the dialog or a name match
		// on load replaces it with the option id.
		if(capacityCodeChosen == -1){
			((RobotoTextView)root.findViewById(R.id.venue_edit_capacity)).setTextColor(red);
			formFilledOut = false;
		}
		else{
			((RobotoTextView)root.findViewById(R.id.venue_edit_capacity)).setTextColor(black);
		}
		if(venueTypeCodeChosen == -1) {
			((RobotoTextView)root.findViewById(R.id.venue_edit_venue_type)).setTextColor(red);
			formFilledOut = false;
		}
		else{
			((RobotoTextView)root.findViewById(R.id.venue_edit_venue_type)).setTextColor(black);
		}
		
		return formFilledOut;
	}
	
	//activate the click on the box/buttons and assign code
	private void setOnClick(){

		//if there is a possibility that it is to be submitted, then set the entry test listeners
		//Location done button click listener
	
		TextView.OnEditorActionListener location_done = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
				
					setLocationName();
				}	
				// Returning false lets the default Done handling run, such as hiding the keyboard.
				return false;
			}
		};
				
		((RobotoEditText) root.findViewById(R.id.venue_edit_location_name)).setOnEditorActionListener(location_done);
		
		//Address1 done button click listener
		TextView.OnEditorActionListener Address1_done = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
				
					setAddress1();
				}	
				return false;
			}
		};
				
		((EditText) root.findViewById(R.id.venue_edit_address1)).setOnEditorActionListener(Address1_done);
		
		//Address2 done button click listener
		TextView.OnEditorActionListener Address2_done = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
				
					setAddress2();
				}	
				return false;
			}
		};
				
		((RobotoEditText) root.findViewById(R.id.venue_edit_address2)).setOnEditorActionListener(Address2_done);
		
		//Phone done button click listener
		TextView.OnEditorActionListener phone_done = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
				
					setPhone();
				}	
				return false;
			}
		};
				
		((RobotoEditText) root.findViewById(R.id.venue_edit_phone)).setOnEditorActionListener(phone_done);
		
		//Zip done button click listener
		TextView.OnEditorActionListener zip_done = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE) {
				
					setZip();
				}	
				return false;
			}
		};
				
		((RobotoEditText) root.findViewById(R.id.venue_edit_zip)).setOnEditorActionListener(zip_done);	

		// clicking on capacity displays the current choices and save the new choice
		root.findViewById(R.id.capacity_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog capacityDialog = NotificationUtil
								.getSelectDialog(getActivity(),
										"Select a Capacity", capacityOptions);

						( (ListView) capacityDialog.findViewById(R.id.dialog_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Position indexes capacityOptions directly, so the dialog
									// list must show those options in the same order.
									Option capacity = capacityOptions.get(position);
									//set the capacity global to use when submitting
									venue.setCapacity(capacity.getName());
									//adding id
									venue.setCapacityId(capacity.getId());
									
									//update selected value on screen
									((TextView) root.findViewById(R.id.venue_edit_capacity_sub)).setText(capacity.getName());
									
									//get the Capacity Code and save for submission
									capacityCodeChosen = capacity.getId();
									
									capacityDialog.dismiss();
							}
						});

						capacityDialog.show();

					}
				});
		// clicking on venue type shows choices
		root.findViewById(R.id.venue_type_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Dialog venueTypeDialog = NotificationUtil.getSelectDialog(
										getActivity(), "Select Venue Type",	venueTypeOptions);

						( (ListView) venueTypeDialog.findViewById(R.id.dialog_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Option venueType = venueTypeOptions.get(position);
								//global update
								venue.setVenueType(venueType.getName());
								venue.setVenueTypeId(venueType.getId());
								venueTypeCodeChosen = venueType.getId();
								final String venueTypeName = venueType.getName();
								 
								
								//determine if the "other" was selected and if so request input
								if (venueType.getName().equals("Other")) {
								
									LayoutInflater li = LayoutInflater.from(getActivity());
									View promptsView = li.inflate(R.layout.prompts, null);
									
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
									
									// set prompts.xml to alertdialog builder
									alertDialogBuilder.setView(promptsView);
									
									final EditText userInput = (EditText) promptsView.findViewById(R.id.edittxtDescription);
									
									// set dialog message
									alertDialogBuilder.setCancelable(false)
									  .setPositiveButton("OK",new DialogInterface.OnClickListener() {
									    @Override
									    public void onClick(DialogInterface dialog,int id) {
									    	// get user input and set it globally
									    	OtherVenueDesc = userInput.getText().toString();
									    	((TextView) root.findViewById(R.id.venue_edit_venue_type_sub)).setText(venueTypeName +" " + OtherVenueDesc);
										}
									  })
									.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
									    @Override
									    public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									    }
									  });
								 
									// create alert dialog
									AlertDialog alertDialog = alertDialogBuilder.create();
								 
									// show it
									alertDialog.show();
								}
								else{
									//update selected value on screen
									((TextView) root.findViewById(R.id.venue_edit_venue_type_sub)).setText(venueType.getName());
								}
									
								venueTypeDialog.dismiss();
							}
						});
						
						venueTypeDialog.show();
					}
				});
		
		//Done button click listener
		root.findViewById(R.id.done_editing).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				closeKeyboard();
				
				// Read-only venues only close the screen; the submit path is reachable only when
				// the venue is editable.
				if (venue.isEditable()) {
					//check required fields
					if (checkRequiredfields()){
						// Done is disabled while submitting so a second tap cannot start a second
						// submission; the failure path enables it again.
						root.findViewById(R.id.done_editing).setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
						new submitVenueTask().execute();
					}
					else{
						//display dialog
						Dialog dlg = NotificationUtil.okOnlyInApp(getActivity(), getString(R.string.dialog_add_venue_missing_data_header), getString(R.string.dialog_add_venue_missing_data_body));
						dlg.show();
					}
				}
				else if (getActivity() != null){
					getActivity().onBackPressed();
				}
			}
		});
	
		
		//	allow changes to state and city if we are an editable venue
		if ((venue != null) && venue.isEditable() ){
			// The city and state pickers are wired only if the progress bar is already hidden at
			// this point, which is only true when this runs after LoadFragmentTask hid it or after
			// onResume ran; otherwise the state and city rows keep no click listener.
			if ( progressBar.getVisibility() == View.GONE ) {
				//Make the state selection dialog act like the top search
				
				class CityStateClickListener implements View.OnClickListener {
					private final String listContext;
					
					public CityStateClickListener(String listContext) {
						this.listContext = listContext;
					}
					
					@Override
					public void onClick(View v) {
						//If the new selected state is different from the saved selected state
						if ("state".equals(listContext))
							MainActivity.setSearchStateCodeStatic(null); //don't use last/current
						else if ("city".equals(listContext))
							MainActivity.setSearchCityStatic(null); //don't use last/current
						
						new AsyncTask<Void, Void, String[]>() {
							@Override
							protected String[] doInBackground(Void... params) {
								// The fragment may have been detached while the task was queued;
								// then nothing is loaded and onPostExecute skips the picker as
								// well.
								if (isAdded()) {
									try {
										if ("state".equals(listContext)) {
											// States are cached on the holding activity and
											// fetched once; cities are fetched every time because
											// they depend on stateCodeChosen, which can change
											// between clicks.
											List<Option> options = ((DataHolder)navActivity).getCachedStatesOptions();
											if (null == options) {
												options = OptionHelper.getStateList(context);
												((DataHolder)navActivity).setCachedStatesOptions(options);
											}
										} else if ("city".equals(listContext)) {
											List<Option> options = OptionHelper.getCityList(context,stateCodeChosen);
											((DataHolder)navActivity).setCachedCitiesOptions(options);
										}
									} catch (Exception e1) {
										LOG.e(TAG, "failed to retrieve " + listContext + " feed", e1);
									}
								}
								
								return null;
							}
							
							@Override
							protected void onPostExecute(String result[]) {
								super.onPostExecute(result);
								
								//  check if we've been replaced by another menu
								boolean added = isAdded();
								try {
									if (added) {
										Intent intent = IndexedList.createIntent(getActivity().getApplication(), listContext);
										
										// request codes for the state and city pickers
										startActivityForResult(intent, "state".equals(listContext) ? 26985 : 
																  	   "city".equals(listContext) ? 38550 : 
																  		   0);
									}
								} catch (Exception e) {
									LOG.d("Error getting "+listContext+" list", e.getMessage());
									progressText.setText(getString(R.string.err_retrieve_states));
								}
							}
						}.execute();
					}
				}
				
				root.findViewById(R.id.state_container).setOnClickListener(new CityStateClickListener("state"));
				root.findViewById(R.id.city_container).setOnClickListener(new CityStateClickListener("city"));
			}
		}
	}
	
	@Override
	public void onActivityResult (int requestCode,	int resultCode,	Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
			// The picker does not return the choice in the intent; it is read from the static
			// search state on MainActivity, which the click listener cleared to null beforehand so
			// a cancelled pick leaves the old value untouched.
			if (requestCode == 26985) {
				Option newChosenStateCode = MainActivity.getSearchStateStatic();
				// The label and city are only reset when a different state key comes back, so
				// re-picking the same state keeps the chosen city.
				if (newChosenStateCode != null && !newChosenStateCode.getKey().equals(stateCodeChosen)) {
					RobotoTextView rtvState = (RobotoTextView) root.findViewById(R.id.venue_edit_state_sub);
					stateCodeChosen =  newChosenStateCode.getKey();
				
					//update state
					for(int i=0; i < stateOptions.size(); i++){
						Option option = stateOptions.get(i);
						if(option.getKey().equals(stateCodeChosen)){
							rtvState.setText(option.getName());
							break;
						}
					}
					//clear city
					RobotoTextView rtvCity = (RobotoTextView) root.findViewById(R.id.venue_edit_city_sub);
					rtvCity.setText(getString(R.string.venue_edit_city_sub));
				}
			
			} else if (requestCode == 38550) {
				Option newChosenCity = MainActivity.getSearchCityStatic();
				if (newChosenCity != null) {
					RobotoTextView rtvCity = (RobotoTextView) root.findViewById(R.id.venue_edit_city_sub);
					rtvCity.setText(newChosenCity.getName());
				}
			}
	}
	
	//check and trim the locatin name
	private void setLocationName(){
		CharSequence csLocName = ((TextView) root.findViewById(R.id.venue_edit_location_name)).getText();
		
		// An empty field clears the value, so the required check flags it.
		if (csLocName.length() > 0) {
			locName = csLocName.toString().trim();
		} else {
			locName = null;
		}
	}
	
	//check and trim address 1
	private void setAddress1(){
		CharSequence csAddress = ((TextView) root.findViewById(R.id.venue_edit_address1)).getText();
		
		if (csAddress.length() > 0) {
			add1 = csAddress.toString().trim();
		} else {
			add1 = null;
		}
	}
	//check and trim address 2
	private void setAddress2(){
		CharSequence csAddress2 = ((TextView) root.findViewById(R.id.venue_edit_address2)).getText();
		
		if (csAddress2.length() > 0) {
			add2 = csAddress2.toString().trim();
		} else {
			add2 = "";
		}
	}
	
	//read the phone number and format it as (123)456-7890 when it has 10 digits
	private void setPhone(){
		String s = "(";
		phoneEntered = ((RobotoEditText) root.findViewById(R.id.venue_edit_phone)).getText().toString();
		// Only a 10-character entry is reformatted, for example 5551234567 becomes (555)123-4567;
		// phoneEntered keeps the raw digits until the next read, which then sees the 13-character
		// form.
		if (phoneEntered.length() == 10) {
			s = s + phoneEntered.substring(0,3);
			s = s + ")";
			s = s + phoneEntered.substring(3,6);
			s = s + "-";
			s = s + phoneEntered.substring(6,10);
			((RobotoEditText) root.findViewById(R.id.venue_edit_phone)).setText(s);
		}
	}
	

	//format the zip code
	private void setZip() {
		// The dash of a zip shown as 12345-6789 is dropped, so the next read gives the 9 digits
		// again, which checkRequiredfields accepts.
		zipEntered = ((RobotoEditText) root.findViewById(R.id.venue_edit_zip)).getText().toString().replace("-", "");
		if (zipEntered.length() == 9 ) {
			String zipCode = zipEntered.substring(0,5);
			zipCode = zipCode+"-";
			zipCode = zipCode + zipEntered.substring(5,9);
			((RobotoEditText) root.findViewById(R.id.venue_edit_zip)).setText(zipCode);
		}
		// this might be the only JSON number 39987; the edited number 39987-2321 is read above as 9 digits (assumes No leading zeros issue)
		else if((((RobotoEditText) root.findViewById(R.id.venue_edit_zip)).getText()).length() > 0){ 
			((RobotoEditText) root.findViewById(R.id.venue_edit_zip)).setText(zipEntered);
		}
	}
	
	//submit venue
	protected class submitVenueTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// get the city string - all others were calculated using the DB
				String city = ((RobotoTextView) root.findViewById(R.id.venue_edit_city_sub)).getText().toString();
				// For a new venue this comes from a fresh Venue created in LoadFragmentTask.
				Integer venueId = venue.getVenueId(); 

				newVenueCreated = VenueHelper.submitVenue(context, venueId,
						selectedPerformerId, 0, locName, add1, add2, city,
						stateCodeChosen, zipEntered, phoneEntered,
						capacityCodeChosen, venueTypeCodeChosen);
				
				// Success is decided only by a non-null result; an exception leaves
				// submitLocationSuccessful false.
				if (newVenueCreated != null)
				{
					submitLocationSuccessful = true;
				}
			} catch (Exception e) { // fail silently
				LOG.e(TAG, "Error tagging location ", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result[]) {
			super.onPostExecute(result);

			if (submitLocationSuccessful) 
			{
				EasyTracker.getTracker().trackEvent("Service", "OLS/BMILive/Venue/Add Venue", "Success", 1L);
				
				((DataHolder)navActivity).setPerformanceVenue(newVenueCreated);
				((DataHolder)navActivity).setAutoPicked(true);
				//stop activity spinning icon
				progressBar.setVisibility(View.GONE);	
				
				if (getActivity() != null)
					getActivity().onBackPressed(); //close this dialog.
				
			} 
			else 
			{
				EasyTracker.getTracker().trackEvent("Service", "OLS/BMILive/Venue/Add Venue", "Unsuccessful", 1L);
				
				root.findViewById(R.id.done_editing).setEnabled(true);
				//General Error message
				Dialog dialog = NotificationUtil.errorInApp(getActivity(), "Error", "There was an error saving venue");
				dialog.show();

				// The screen stays open with the entered data, so Done can be tapped again.
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	

	//setup the lists
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// not all of the searchers require the same parameters
				// if this is an existing venue that can't be edited, only the
				// state list is needed, to show the state's name.
				if ((null != venue) && (!venue.isEditable())) {
					stateOptions = OptionHelper.getStateList(context);
					capacityOptions = venueTypeOptions = new ArrayList<Option>();
				} else {
					
					stateOptions = OptionHelper.getStateList(context);
					capacityOptions = OptionHelper.getCapacity(context);
					venueTypeOptions = OptionHelper.getVenueType(context);
					LOG.d(TAG, "stateOptions size: "+stateOptions.size());
				}

			} catch (Exception e) { 
				// fail silently
				LOG.e(TAG, "Error retrieving data: ", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result[]) {
			super.onPostExecute(result);
			// A null venue with selectedId 0 is a new add; any other id means the venue could not
			// be loaded and an error text is shown instead.
			if (null == venue) {
				//clear out the current global venue to prevent potential problems with add
				if (selectedId == 0) {
					venue = new Venue();
					
					// A new venue must be editable, since the Done button and the city and state
					// pickers both depend on isEditable.
					venue.setEditable(true);  //set editable for a new add
					setOnClick();	
				} else {
					progressSpinner.setVisibility(View.GONE);
					progressText.setText(getString(R.string.error_retrieving_venue));
				}
			} else { // venue is not null

				//all venues will show at least these fields
				TextView tvLocName = (TextView) root.findViewById(R.id.venue_edit_location_name);
				// The assignment inside setText seeds the submit fields from the loaded venue, so
				// unchanged fields are still sent.
				tvLocName.setText(locName = venue.getName());
				
				TextView tvAddress1 = (TextView) root.findViewById(R.id.venue_edit_address1);
				tvAddress1.setText(add1 = venue.getAddress1());
				
				TextView tvAddress2 = (TextView) root.findViewById(R.id.venue_edit_address2);
				String addressString2 = venue.getAddress2();
				if ((addressString2 != null)){
					tvAddress2.setText(add2 = addressString2); 
				}
				
				RobotoEditText retPhone = (RobotoEditText) root.findViewById(R.id.venue_edit_phone);
				retPhone.setText(phoneEntered = venue.getPhone());
				
				RobotoTextView rtvCity = (RobotoTextView) root.findViewById(R.id.venue_edit_city_sub);
				rtvCity.setText(venue.getCity());
				
				//Need Venue State and Set
				RobotoTextView rtvState = (RobotoTextView) root.findViewById(R.id.venue_edit_state_sub);
				stateCodeChosen = venue.getState();
				
				//update state
				for(int i=0; i < stateOptions.size(); i++){
					Option option = stateOptions.get(i);
					if(option.getKey().equals(stateCodeChosen)){
						rtvState.setText(option.getName());
						break;
					}
				}
				
				RobotoEditText retZip = (RobotoEditText) root.findViewById(R.id.venue_edit_zip);
				retZip.setText(zipEntered = venue.getZip());
				
				//JSON may return a string of a number (w or w/o the quotes or actual number)
				String capacityString = venue.getCapacity();
				if(capacityString != null){
					//for strings with quotes
					if (capacityString.startsWith("\"") && (capacityString.length() > 1) && capacityString.endsWith("\"")) {
						capacityString = capacityString.substring(1, capacityString.length() - 1);// strip the quotes
					}
					
					// now that we have the right capacity map it to the right capacityCode
					TextView tvCapacity = (TextView) root.findViewById(R.id.venue_edit_capacity_sub);
					tvCapacity.setText(capacityString);
					
					//update code
					for(int i=0; i < capacityOptions.size(); i++){
						Option option = capacityOptions.get(i);
						if(option.getName().equals(capacityString)){
							capacityCodeChosen = option.getId();
							break;
						}
					}
				}
				
				//JSON may return a string with quotes or without or a number
				String venueTypeString = venue.getVenueType(); // this is a string from JSON
				if(venueTypeString != null){
					if (venueTypeString.startsWith("\"") && (venueTypeString.length() > 1) && venueTypeString.endsWith("\"")) {
						venueTypeString = venueTypeString.substring(1, venueTypeString.length() - 1);// strip the quotes
					}

					// now map to the right stage and code
					TextView tvVenueType = (TextView) root.findViewById(R.id.venue_edit_venue_type_sub);
					tvVenueType.setText(venueTypeString);
					
					//update code
					for(int i=0; i < venueTypeOptions.size(); i++){
						Option option = venueTypeOptions.get(i);
						if(option.getName().equals(venueTypeString)){
							venueTypeCodeChosen = option.getId();
							break;
						}
					}
				}
				
				//read-only venues: disable all fields
				if(!venue.isEditable()){
					tvLocName.setEnabled(false); 
					tvAddress1.setEnabled(false);
					tvAddress2.setEnabled(false);
					retPhone.setEnabled(false);
					rtvCity.setEnabled(false);
					rtvState.setEnabled(false);
					retZip.setEnabled(false);
					root.findViewById(R.id.capacity_container).setEnabled(false);
					root.findViewById(R.id.venue_type_container).setEnabled(false);
				}				
				
				//send it to update widgets as chosen
				setOnClick();
			}

			progressBar.setVisibility(View.GONE);
		}
	}
}
