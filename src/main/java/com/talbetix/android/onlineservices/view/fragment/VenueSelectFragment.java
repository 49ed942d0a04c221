/*
 * Shows the venues of a performer (or, when no performer id is given, of the current entity) as a
 * selectable list and stores the chosen venue in the hosting activity's DataHolder.
 * LoadFragmentTask fetches the venues and builds the adapter off the UI thread, then its
 * onPostExecute attaches the adapter and calls setOnClicks, so every click handler runs only after
 * venues and venuesAdapter exist. The list, the adapter, the stored venue and the last touch x are
 * fields shared by these steps. onResume re-reads the stored venue, warns when it is not payable,
 * and leaves the screen when the venue was picked automatically.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.VenueHelper;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.VenuesAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class VenueSelectFragment extends AppFragment {

	private static final String TAG = VenueSelectFragment.class.getSimpleName();

	private ListView venueList;
	private TextView addNewView;
	private String venueAccessType = "currentLocation";
	/**
	 * Taken from DataHolder in onResume; the load task swaps it for the loaded venue with the same
	 * name and preselects that row.
	 */
	private Venue venue = null;
	private ArrayList<Venue> venues;

	private boolean isCloned = false;
	private int performerId;

	private VenuesAdapter venuesAdapter;

	/**
	 * X of the last touch on the list, in pixels; the touch listener records it before the item
	 * click fires, and the click uses it to choose between selecting a row and opening the editor.
	 */
	private int venueListTouchPositionX = 0;

	@Override()
	public void onStop() {

		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override()
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.venue_select, null);

		venueList = (ListView) root.findViewById(R.id.venue_search_list);

		attachProgressViews();
		showEditTitle(getString(R.string.venue_name));

		// getArguments() must be non-null; onPostExecute applies the isCloned flag again after
		// loading.
		isCloned = getArguments().getBoolean("isCloned");

		if (isCloned) {

			root.findViewById(R.id.add_current).setVisibility(View.GONE);
		}

		// A value above zero makes the load task query by this performer; otherwise it queries by
		// the entity's id.
		performerId = getArguments().getInt("performerId");

		// Wake up progress spinner
		progressBar.setVisibility(View.VISIBLE);

		// Start background task
		new LoadFragmentTask().execute();

		return (root);
	}

	@Override()
	public void onResume() {

		super.onResume();

		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);

		Tracker tt = EasyTracker.getTracker();
		tt.setAppScreen(getClass().getSimpleName());

		progressBar.setVisibility(View.GONE);

		// Read on every resume, so a venue set by another screen (map search, editor) is picked up
		// when returning here.
		venue = ((DataHolder) navActivity).getPerformanceVenue();

		if (venue != null) {

			// A non-payable venue only triggers a tracking event and a dialog; it stays stored in
			// DataHolder.
			if (!venue.isPayable()) {

				EasyTracker
						.getTracker()
						.trackEvent(
								"UI",
								"OLS/BMI Live/Performance/Venue/Invalid (" + venue.getVenueType() + ")",
								"Successful", 1l);

				Dialog dlg = NotificationUtil.okOnlyInApp(getActivity(),
						getString(R.string.performance_edit_invalid_venue_type_header),
						getString(R.string.performance_edit_invalid_venue_type));

				dlg.show();
			}

			// The flag is cleared before popping, so one automatic pick leads back exactly once;
			// the getActivity() check skips the pop when the fragment is detached.
			if (((DataHolder) navActivity).getAutoPicked()) {

				((DataHolder) navActivity).setAutoPicked(false);

				if (getActivity() != null) {

					getFragmentManager().popBackStack();
				}
			}
		}
	}

	/**
	 * Called from onPostExecute only when venues is non-null; the handlers index venues and
	 * venuesAdapter directly.
	 */
	public void setOnClicks() {

		root.findViewById(R.id.add_current).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Set when either the GPS or the network provider is enabled
				boolean locationEnabled = false;

				// If the location service or a provider check throws, an error dialog is shown and
				// locationEnabled stays false.
				try {

					LocationManager lm = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);

					if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
							&& !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

						locationEnabled = false;

					} else {

						locationEnabled = true;
					}
				} catch (Exception e) {

					Dialog dlg = NotificationUtil.errorInApp(getActivity(),
							"Location Access Disabled", "Please enable location access");

					dlg.show();
				}

				if (locationEnabled) {

					Fragment f = new VenueMapSearchFragment();
					// Tells the map search to add a venue at the current location; this local
					// hides the field of the same name.
					String venueAccessType = "addCurrentLocation";
					Bundle bundle = new Bundle();
					bundle.putString("venueAccessType", venueAccessType);
					bundle.putInt("performerId", performerId);

					((DataHolder) navActivity).setPerformanceVenue(null);
					safeSwap(VenueSelectFragment.this, f, true, bundle);

				} else {

					Dialog dlg = NotificationUtil.errorInApp(getActivity(),
							"Location Access Disabled", "Please enable location access");

					dlg.show();
				}
			}
		});

		venueList.setOnTouchListener(new View.OnTouchListener() {

			@Override()
			public boolean onTouch(View view, MotionEvent event) {

				// Returning false leaves the event to the ListView, so the item click still fires
				// after this.
				venueListTouchPositionX = (int) event.getX();

				return (false);
			}
		});

		venueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override()
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping the selected row again clears the selection to -1; any other row becomes
				// selected.
				if (venuesAdapter.getSelected() == position) {

					venuesAdapter.setSelected(-1);

				} else {

					venuesAdapter.setSelected(position);
				}

				venuesAdapter.notifyDataSetChanged();

				System.out.println("venueList -> onItemClick() - position="
						+ venueListTouchPositionX);

				// The editor opens only when the tap lands 80 px or more from the left edge; for
				// example, x = 40 only toggles the selection, while x = 120 toggles it and also
				// opens VenueEditFragment for that row.
				if (venueListTouchPositionX >= (80)) {

					Bundle b = new Bundle();
					b.putInt("selected_id", venues.get(position).getVenueId());
					b.putSerializable("venue", venues.get(position));
					b.putInt("performerId", performerId);

					loadNewFragment(new VenueEditFragment(), b);
				}
			}
		});

		root.findViewById(R.id.done_editing).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				closeKeyboard();

				LOG.d(TAG, "Selected Index: " + venuesAdapter.getSelected());

				// -1 means no row is selected, which clears the stored venue.
				if (venuesAdapter.getSelected() > -1) {

					final Venue venue = venues.get(venuesAdapter.getSelected());

					// A non-payable choice leaves the stored venue unchanged and shows a dialog;
					// back navigation below runs in every case.
					if (venue.isPayable()) {

						LOG.d(TAG, "storing venue" + venue.getName());
						((DataHolder) navActivity).setPerformanceVenue(venue);

					} else {

						Dialog dlg = NotificationUtil
								.okOnlyInApp(
										getActivity(),
										getString(R.string.performance_edit_invalid_venue_type_header),
										getString(R.string.performance_edit_invalid_venue_type));

						dlg.show();
					}

				} else {

					((DataHolder) navActivity).setPerformanceVenue(null);
				}

				if (getActivity() != null) {

					getActivity().onBackPressed();
				}
			}
		});
	}

	/**
	 * Runs the venue query on a worker thread and updates the views on the UI thread; the String[]
	 * result is always null and only the fields it sets carry data.
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			try {

				if (performerId > 0) {

					// Latitude and longitude 0.0 with an empty name are passed for this query.
					venues = VenueHelper.getVenuesByLatLongAndName(context, performerId,
							0.0, 0.0, "");

				} else {

					venues = VenueHelper.getVenuesByLatLongAndName(context, entity.getEntityId(),
							0.0, 0.0, "");
				}

				// Built here, before the list shows it, so onPostExecute and the handlers share
				// this one adapter over venues.
				venuesAdapter = new VenuesAdapter(context, 0, venues, false);

				if (venue != null) {

					// Matches by name, not identity; with several equal names the last one wins.
					for (Venue v : venues) {

						if (v.getName().equals(venue.getName())) {

							venue = v;
						}
					}

					// When no loaded venue has the stored name, the stored venue is put first; for
					// example, with three loaded venues and an unmatched "Club A", the list holds
					// four and row 0 is selected.
					if (venuesAdapter.getPosition(venue) == -1) {

						venues.add(0, venue);
					}

					venuesAdapter.setSelected(venuesAdapter.getPosition(venue));
				}

			} catch (Exception e) {

				// On any failure venues may stay null, which onPostExecute turns into the error
				// text.
				LOG.e(TAG, "Error retrieving data: ", e);
			}

			return (null);
		}

		@Override
		protected void onPostExecute(String[] result) {

			super.onPostExecute(result);

			progressBar.setVisibility(View.VISIBLE);
			progressSpinner.setVisibility(View.VISIBLE);

			if (isCloned) {

				root.findViewById(R.id.add_current).setVisibility(View.GONE);
			}

			// With no venues the bar stays visible, with the spinner hidden, to show the error
			// text.
			if (venues != null) {

				venueList.setAdapter(venuesAdapter);

				setOnClicks();

				progressBar.setVisibility(View.GONE);

			} else {

				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.error_retrieving_venues));
			}
		}
	}
}
