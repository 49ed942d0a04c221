/*
 * A search form for a venue. The user picks a state, then a city, each from an IndexedList
 * activity, types a venue name, and submits to open VenueSearchListFragment. Choices travel
 * through the host activity cast to DataHolder, and onResume reads them back. onResume also
 * notices a venue already picked and leaves the screen. State and city option lists load in
 * background tasks that prefer lists cached on the DataHolder. Each task's completion hides the
 * progress bar and wires the click listeners, so a picker responds only after its list has loaded.
 * A picked venue that has no venue id but has a positive bmi source id is first submitted through
 * VenueHelper to obtain a full venue.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.OptionHelper;
import com.talbetix.android.onlineservices.data.helper.VenueHelper;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.activity.IndexedList;

import java.util.List;

public class VenueSearchFragment extends AppFragment
{
    private static final String TAG = VenueSearchFragment.class.getSimpleName();

    /**
     * Read from the arguments (0 if absent) and passed on unchanged to VenueSearchListFragment.
     */
    private int performerId;

    /**
     * Copies of the state and city held by DataHolder, refreshed in onResume; null means not
     * chosen yet.
     */
    private Option state = null;
    private Option city = null;

    private Venue venue = null;

    private List<Option> stateOptions;
    private List<Option> cityOptions;
    /**
     * checkRequiredFields requires both of these to be non-null before a search may run;
     * cityChosen holds the city's name, not a key.
     */
    private String stateCodeChosen;
    private String cityChosen;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args)
    {
        root = inflater.inflate(R.layout.venue_search, null);

        showEditTitle(getString(R.string.venue_search));
        performerId = getArguments().getInt("performerId");
        attachProgressViews();

        // load the state list only while no state has been chosen
        if(state == null)
        {
            // On first creation state is null, so the list loads; the state field outlives a
            // rebuilt view, so a rebuild with a state already set skips this load.
            new LoadStatesTask().execute();
        } // else state will be retrieved and used during onResume

        return root;
    }

    /*
     * Handle search click
     */
    private void setOnClick()
    {
        // open the state list
        root.findViewById(R.id.state_container).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Taps are ignored while the progress bar is visible, that is while a list is
                // loading; offline with the bar hidden shows the connection error instead.
                if (Connectivity.isOnline(context) && progressBar.getVisibility() == View.GONE)
                {
                    // The chosen state is not returned as an activity result; IndexedList leaves
                    // it in DataHolder, and onResume picks it up when this screen returns.
                    startActivity(IndexedList.createIntent(getActivity().getApplication(), "state"));
                }
                else if (progressBar.getVisibility() == View.GONE)
                {
                    Connectivity.displayConnectionError(getActivity());
                }
            }
        });

        // deal with the done key
        TextView searchEntered = (TextView) root.findViewById(R.id.venue_name);
        // The handler returns false even after handling DONE, so the event is not consumed and the
        // default editor action still runs.
        searchEntered.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textIn, int actionId, KeyEvent event)
            {
                boolean returnVal = false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // The name is stored in DataHolder before validation because
                    // VenueSearchListFragment reads it from there, not from the bundle.
                    String venueName = ((TextView) root.findViewById(R.id.venue_name)).getText().toString();
                    ((DataHolder) navActivity).setSearchName(venueName);
                    closeKeyboard();
                    // check data and click
                    if(checkRequiredFields())
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("performerId", performerId);
                        // The next screen gets only performerId in its bundle; state, city and
                        // name reach it through DataHolder.
                        loadNewFragment(new VenueSearchListFragment(), bundle);
                    }
                }
                return returnVal;
            }
        });

        root.findViewById(R.id.done_editing).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same steps as the DONE key handler, so the keyboard key and the button behave
                // alike.
                String venueName = ((TextView) root.findViewById(R.id.venue_name)).getText().toString();
                ((DataHolder) navActivity).setSearchName(venueName);
                closeKeyboard();
                // check data and click
                if(checkRequiredFields())
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("performerId", performerId);
                    loadNewFragment(new VenueSearchListFragment(), bundle);
                }
            }
        });
    }

    /**
     * Wired only once LoadCitiesTask finishes; unlike the state picker, it performs no
     * connectivity check.
     */
    private void setCityOnClick()
    {
        root.findViewById(R.id.city_container).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (progressBar.getVisibility() == View.GONE)
                {
                    startActivity(IndexedList.createIntent(getActivity().getApplication(), "city"));
                }
            }
        });
    }

    /*
     * Verify there is required data before search is clicked
     */
    private boolean checkRequiredFields()
    {
        // State and city are checked before the name, so at most one dialog appears per attempt.
        // For example, with both chosen and the name "ab", the length is 2, below 3, so the name
        // dialog shows and false is returned. The name "abc" passes.
        boolean formFilledOut = true;
        if(cityChosen == null || stateCodeChosen == null)
        {
            Dialog dialog = NotificationUtil.notifyInApp(getActivity(), "Error", "Must select city and state");
            dialog.show();
            formFilledOut = false;
        }
        else
        {
            int length = ((EditText) root.findViewById(R.id.venue_name)).getText().length();
            if (length < 3)
            {
                Dialog dialog = NotificationUtil.notifyInApp(getActivity(), "Error", "Must enter at least 3 characters of venue name");
                dialog.show();
                formFilledOut = false;
            }
        }
        return formFilledOut;
    }

    /** {@inheritDoc} */
    @Override
    public void onResume()
    {
        super.onResume();

        // A non-null venue means a choice was made on a later screen, such as a tap in
        // VenueSearchListFragment, so this form is left rather than refreshed.
        venue = ((DataHolder) navActivity).getPerformanceVenue();
        // we are either coming backfrom search list and venue is picked
        // or coming back from search list with no venue picked
        // or coming from item screen and picking venues
        if(venue != null)
        {
            Integer venueId = venue.getVenueId();
            // && binds tighter than ||. For example, a venue id of 7 leaves the screen, and so
            // does a null id with a bmi source id of 0. A null id with a bmi source id of 42 goes
            // to the else branch and creates the venue first.
            if (venueId != null && venueId >= 1 || venue.getBmiSourceId() <= 0)
            {
                // we find a venue with a venue id so complete the process of getting all elements that go with the venue
                // we find a venue with no bmi source id either so complete process
                if (null != getActivity())
                {
                    // The getActivity check skips the pop when the fragment is no longer attached.
                    getFragmentManager().popBackStack();
                }
            }
            else
            {
                // we are dealing with a bmi source id and need to create venueid for the given bmi source before completing the process
                new createVenueFromBMISourceTask().execute();
            }
        }
        else
        {
            // get data from activity else retain and create new objects as necessary
            state = ((DataHolder) navActivity).getSearchState();
            city = ((DataHolder) navActivity).getSearchCity();

            // adjust local values once a state has been chosen
            if(state != null)
            {
                // Showing the bar makes both pickers ignore taps until LoadCitiesTask hides it
                // again.
                progressBar.setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.state_name)).setText(state.getName());
                // The state's code is kept apart from the Option because it is the parameter
                // LoadCitiesTask passes to OptionHelper.getCityList.
                stateCodeChosen = ((DataHolder) navActivity).getSearchStateCode();
                if(city == null)
                {
                    // new state selected
                    cityChosen = null;
                    ((TextView) root.findViewById(R.id.city_name)).setText("Set City");
                    View viewCity = root.findViewById(R.id.city_container);
                    viewCity.setVisibility(View.VISIBLE);
                    // The city container is visible now, but its tap handler is only set when this
                    // task completes.
                    new LoadCitiesTask().execute();
                }
                else
                {
                    View viewCity = root.findViewById(R.id.city_container);
                    viewCity.setVisibility(View.VISIBLE);
                    ((TextView) root.findViewById(R.id.city_name)).setText(city.getName());
                    cityChosen = city.getName();
                    View viewName = root.findViewById(R.id.venue_name);
                    viewName.setVisibility(View.VISIBLE);
                    new LoadCitiesTask().execute();
                    // A view rebuilt with a state already set skipped LoadStatesTask, so this call
                    // supplies the name field and done button listeners.
                    setOnClick();
                }
            }
        }
    }

    /**
     * Async task for venue retrieval from BMI source id
     */
    protected class createVenueFromBMISourceTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... args)
        {
            try
            {
                // Only the bmi source id is real; every other field goes as 0 or an empty string.
                // The returned venue replaces the field, but if the call throws, venue keeps its
                // earlier object, and onPostExecute still stores that.
                venue = VenueHelper.submitNewVenue(getActivity(), 0, venue.getBmiSourceId(), "", "", "", "", "", "", "", 0, 0);
            }
            catch(Exception e)
            {
                LOG.e(TAG, "failed to create venue from bmi source id ", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            // hand the created venue back and return to the previous screen
            super.onPostExecute(result);
            if(venue != null)
            {
                ((DataHolder)navActivity).setPerformanceVenue(venue);
                if (null != getActivity())
                {
                    // Goes back through the activity, so the previous screen resumes and reads the
                    // venue just stored in DataHolder.
                    getActivity().onBackPressed();
                }
            }
        }
    }

    /**
     * Async task for data retrieval
     */
    protected class LoadCitiesTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... args)
        {
            // Checked on the background thread so a fragment removed before the task ran does not
            // touch navActivity.
            if (isAdded())
            {
                try
                {
                    // The cached list on DataHolder is used first; only when it is null is the
                    // feed fetched and the result cached. A failed fetch is only logged and leaves
                    // cityOptions as it was.
                    cityOptions = ((DataHolder) navActivity).getCachedCitiesOptions();
                    if(cityOptions == null)
                    {
                        cityOptions = OptionHelper.getCityList(context, stateCodeChosen);
                        ((DataHolder) navActivity).setCachedCitiesOptions(cityOptions);
                    }
                }
                catch (Exception e)
                {
                    LOG.e(TAG, "failed to retrieve cities feed", e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            if (isAdded())
            {
                try
                {
                    // The bar is hidden even after a failed fetch, because that failure was only
                    // logged; the catch here covers exceptions from these UI calls.
                    progressBar.setVisibility(View.GONE);
                    setCityOnClick();
                }
                catch (Exception e)
                {
                    // show an error message
                    LOG.d("Error getting city list", e.getMessage());
                    progressText.setText(getString(R.string.err_retrieve_states));
                }
            }
        }
    }

    /**
     * Async task for data retrieval
     */
    protected class LoadStatesTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... args)
        {
            if (isAdded())
            {
                try
                {
                    // Same cache-first rule as the city list: reuse the DataHolder copy, else
                    // fetch and store it.
                    stateOptions = ((DataHolder) navActivity).getCachedStatesOptions();
                    if(stateOptions == null)
                    {
                        stateOptions = OptionHelper.getStateList(context);
                        ((DataHolder) navActivity).setCachedStatesOptions(stateOptions);
                    }
                }
                catch (Exception e)
                {
                    LOG.e(TAG, "failed to retrieve states feed", e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            if (isAdded())
            {
                try
                {
                    progressBar.setVisibility(View.GONE);
                    // The state picker, name field and done button respond only from this point
                    // on.
                    setOnClick();
                }
                catch (Exception e)
                {
                    // show an error message
                    LOG.d("Error getting state list", e.getMessage());
                    progressText.setText(getString(R.string.err_retrieve_states));
                }
            }
        }
    }
}
