/*
 * Lists venues matching the state, city and name stored on the host DataHolder. LoadFragmentTask
 * fetches them through VenueSearchHelper and wraps them in a VenueSearchListAdapter. Tapping a
 * payable venue stores it as the performance venue, sets auto-picked and goes back. A venue that
 * is not payable sends an analytics event and shows why it cannot be used. A footer opens
 * VenueEditFragment to add a venue the search missed. onResume starts EasyTracker screen tracking
 * and leaves at once if a venue is already stored, and onStop ends tracking.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.VenueSearchHelper;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.VenueSearchListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;

public class VenueSearchListFragment extends AppFragment
{
    private static final String TAG = VenueSearchListFragment.class.getSimpleName();

    private Option state;
    private Option city;
    private String venueName;

    private Venue venue;

    private int performerId;

    private List<Venue> venues;
    private VenueSearchListAdapter venueSearchListAdapter;
    private ListView venuesList;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // retrieve elements from data holding activity
        state = ((DataHolder) navActivity).getSearchState();
        city = ((DataHolder) navActivity).getSearchCity();
        venueName = ((DataHolder) navActivity).getSearchName();

        root = inflater.inflate(R.layout.venue_search_list, null);
        attachProgressViews();
        venuesList = (ListView) root.findViewById(R.id.venuesList);
        performerId = getArguments().getInt("performerId");
        // Where the results end, a venue the search did not find can be added (selected_id 0).
        View addFooter = inflater.inflate(R.layout.venue_add_footer, null);
        addFooter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Passes this fragment's own arguments on, so VenueEditFragment gets the same
                // performerId bundle.
                loadNewFragment(new VenueEditFragment(), getArguments());
            }
        });
        // Added before setAdapter, which older Android versions require; marked not selectable, so
        // its own click listener handles taps instead of onItemClick.
        venuesList.addFooterView(addFooter, null, false);
        new LoadFragmentTask().execute();

        return root;
    }

    private void setOnClick()
    {
        // retrieve item selected from the venue list
        venuesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // There is no header view, so the position indexes the adapter directly.
                Venue venue = (Venue) venueSearchListAdapter.getItem(position);
                if(venue.isPayable() == false)
                {
                    Dialog dialog;

                    // send off location for track analytics
                    Tracker easyTracker = EasyTracker.getTracker();
                    // The venue type goes into the label so each type that is not eligible is
                    // counted apart.
                    String label = "OLS/BMILive/Geo-Locate/Location/VenueType/Invalid (" + venue.getVenueType() + ")";
                    easyTracker.trackEvent("UI", label, "Successful", 1L);

                    if(venue.getPayableDescription() == null)
                    {
                        // A null payable description falls back to a fixed message.
                        dialog = NotificationUtil.okOnlyInApp(getActivity(), "Location Not Eligible", "Location not payable");
                    }
                    else
                    {
                        dialog = NotificationUtil.okOnlyInApp(getActivity(), "Location Not Eligible", venue.getPayableDescription());
                    }
                    dialog.show();
                }
                else
                {
                    ((DataHolder)navActivity).setPerformanceVenue(venue);
                    ((DataHolder)navActivity).setAutoPicked(true);
                    // VenueSearchFragment resumes next, finds the stored venue in DataHolder and
                    // either pops itself or first creates the venue from its bmi source id.
                    if(null != getActivity())
                    {
                        getActivity().onBackPressed();
                    }
                }
            }

        });
    }

    /** {@inheritDoc} */
    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with the activityStart call in onResume, so each visible period is reported once.
        EasyTracker.getInstance().activityStop(getActivity());
    }

    /** {@inheritDoc} */
    @Override
    public void onResume()
    {
        super.onResume();
        // This will send a tracking event corresponding to
        // the start of this screen to Google Analytics.
        EasyTracker.getInstance().activityStart(getActivity());

        // set tracker context and screen name
        EasyTracker.getInstance().setContext(context);
        Tracker easyTracker = EasyTracker.getTracker();
        easyTracker.setAppScreen(getClass().getSimpleName());


        // leave this screen if a venue has already been picked
        venue = ((DataHolder) navActivity).getPerformanceVenue();
        // Resuming with a venue already in DataHolder means the choice was made further on, so
        // this list removes itself.
        if(venue != null)
        {
            ((DataHolder) navActivity).setAutoPicked(true);
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Async task for data retrieval
     */
    protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... args)
        {
            try
            {
                // Throws if the state or city stored in the activity is null; the error is logged
                // and the adapter stays unset, which onPostExecute shows as the error text.
                venues = VenueSearchHelper.loadVenues(context, state.getKey(), city.getName(), venueName);
                // The adapter is built off the main thread but attached to the ListView only in
                // onPostExecute.
                venueSearchListAdapter = new VenueSearchListAdapter(context, R.layout.nav_list_item, venues);
            }
            catch(Exception e)
            {
                LOG.e(TAG, "failed to retrieve venues feed", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            try
            {
                // With a failed load the adapter is null, and the error text shows instead of the list.
                if(venueSearchListAdapter == null)
                {
                    progressSpinner.setVisibility(View.GONE);
                    progressText.setText(getString(R.string.err_retrieve_venues));
                    return;
                }
                venuesList.setAdapter(venueSearchListAdapter);
                progressBar.setVisibility(View.GONE);
                // Item taps are wired only after the adapter is set, so the listener always reads
                // a filled adapter.
                setOnClick();
            }
            catch(Exception e)
            {
                // show an error message
                LOG.d("Error getting venue list", e.getMessage());
                // Exceptions from the UI calls above end here, leaving the error text in place of
                // the list.
                progressText.setText(getString(R.string.err_retrieve_venues));
            }
        }
    }
}
