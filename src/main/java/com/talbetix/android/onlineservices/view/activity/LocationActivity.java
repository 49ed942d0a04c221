/*
 * Lists office locations and opens a detail screen for the one tapped. onCreate inflates the
 * layout, keeps references to the progress views, and starts DownloadLocationTask. The task's
 * background step reuses a cached list or fetches one through LocationHelper and stores it back.
 * The task's completion step runs on the UI thread, hides the progress views, shows the list, and
 * calls PopulateList, which binds the adapter and a click handler that passes the chosen Location
 * to LocationInfoActivity.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.LocationHelper;
import com.talbetix.android.onlineservices.data.model.Location;
import com.talbetix.android.onlineservices.view.adapter.LocationListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class LocationActivity extends BmiActivity
{
    private static final String TAG = LocationActivity.class.getSimpleName();

    /**
     * The background task replaces this list as a whole. PopulateList reads it only after
     * onPostExecute, so the adapter always gets the finished list and never the initial empty one.
     */
    private ArrayList<Location> locations = new ArrayList<Location>();
    private LinearLayout progressBar;
    private TextView progressText;
    private ProgressBar progressSpinner;

    /**
     * Manages GA Tracking
     */
    @Override protected void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Tracks screenview on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        EasyTracker.getInstance().activityStart(this);

        Tracker myTracker = EasyTracker.getTracker();
        myTracker.setAppScreen(this.getClass().getSimpleName());
    }
    //End GA

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // begin tracking
        EasyTracker.getInstance().activityStart(this);
        setContentView(R.layout.locations);

        showTitle(getString(R.string.location_name));

        //Fill in and execute Location Task
        DownloadLocationTask task = new DownloadLocationTask();
        // These views are fetched before execute so that onPostExecute can hide progressBar when
        // it runs.
        progressBar = (LinearLayout)findViewById(R.id.location_progress_bar);
        progressText = (TextView)findViewById(R.id.location_progress_text);
        progressSpinner = (ProgressBar)findViewById(R.id.location_progress_spinner);
        task.execute();
    }

    private class DownloadLocationTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... locationIds)
        {
            locations = MainActivity.getCachedLocations();
            // A null value means nothing is cached yet. An empty list counts as cached, so it does
            // not trigger a new fetch.
            if (locations == null)
            {
                locations = LocationHelper.getLocations();
                // The result is stored back so that later openings skip the LocationHelper call.
                MainActivity.setCachedLocations(locations);
            }

            // The result string is unused; onPostExecute reads the locations field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Hiding the progress container and showing the list swaps the loading state for the
            // content.
            progressBar.setVisibility(View.GONE);
            ListView myList= (ListView)findViewById(R.id.locationList);
            myList.setVisibility(View.VISIBLE);
            PopulateList();
        }
    }

    private void PopulateList()
    {
        final LocationListAdapter locationListAdapter = new LocationListAdapter(LocationActivity.this, locations );

        ListView lv= (ListView)findViewById(R.id.locationList);
        lv.setAdapter(locationListAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // getItem returns Object, so the cast depends on the adapter having been built
                // from this Location list.
                final Location locationClicked = (Location) locationListAdapter.getItem(position);
                EasyTracker.getTracker().trackView("OLS/Information/Acme Office locations/"+ locationClicked.getName());
                // The selected Location object travels to the detail screen inside the intent.
                startActivity( LocationInfoActivity.createIntent(getApplication(), locationClicked));
            }
        });
    }

    public static Intent createIntent(Context context)
    {
        return new Intent(context, LocationActivity.class);
    }
}
