/*
 * Shows venues on a map and in a list, either around the device's location or around one venue
 * already held by the host activity, and lets the user pick one. onResume checks Play Services and
 * then calls setupMap. When the map is ready, a venue held in DataHolder starts
 * LoadSearchedVenueFragment; otherwise getLocation finds a fix and starts LoadFragmentTask. Both
 * tasks fill the shared venues list and adapter and then wire the clicks. The Done button either
 * returns the chosen venue to DataHolder or, in "tagLocation" mode, tags it for each of the user's
 * bands. The background tasks and the click handlers communicate only through the fragment's
 * fields.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.BandHelper;
import com.talbetix.android.onlineservices.data.helper.VenueHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.VenuesAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment registers itself as a LocationListener in getLocation. It unregisters at the first
 * fix in onLocationChanged and again in onPause.
 */
public class VenueMapSearchFragment extends AppFragment implements LocationListener {

    private static final String TAG = VenueMapSearchFragment.class.getSimpleName();

    /**
     * Assigned in onMapReady. LoadFragmentTask and LoadSearchedVenueFragment draw on it, and both
     * are started from that callback or from a fix requested after it.
     */
    private GoogleMap mGoogleMap;
    private Location currentLocation;
    /**
     * The camera target. LoadFragmentTask sets it from latitude/longitude.
     * LoadSearchedVenueFragment sets it from geocoding and leaves it null when every lookup fails.
     */
    LatLng latLng;

    private LocationManager locationManager;
    private ArrayList<Venue> venues;
    private ListView venueList;

    /**
     * The number of header rows above the first venue row. Subtracting it from a list position
     * gives the venue index. It is 0 until LoadFragmentTask adds the search header in
     * "addCurrentLocation" mode, which sets it to 1.
     */
    private int footerOffset;
    private LinearLayout venueSearchFooter;
    private SupportMapFragment mSupportMapFragment;
    private VenuesAdapter venuesAdapter;
    /**
     * Written by getLatLong, getLocation and onLocationChanged, so the latest of these wins when a
     * task reads them.
     */
    private double longitude;
    private double latitude;
    /**
     * Comes from the "venueAccessType" argument. "addCurrentLocation" adds the search header, and
     * "tagLocation" makes Done tag the venue instead of returning it.
     */
    private String venueAccessType = null;
    /**
     * The venue chosen with Done. createVenueFromBMISourceTask may replace it with the venue the
     * server returns, and tagLocationTask reads its id.
     */
    private Venue venue = null;
    /**
     * The venue taken from DataHolder in onMapReady and shown alone. onStop puts it back unless
     * the user left to search again.
     */
    private Venue searchedVenue = null;

    private TextView alertTextView;
    AlertDialog.Builder builder;
    AlertDialog alert;

    /**
     * Set true after each tag call and false when the loop stops for a cancel. onPostExecute reads
     * it to pick the success or error dialog.
     */
    private boolean tagLocationSuccessful;
    /**
     * Set by the tagging dialog's cancel and dismiss handlers and by onDestroy, checked before
     * each tag call, and reset in onPostExecute.
     */
    private boolean isTaggingCancelled = false;
    /**
     * band and totalBands feed the "done/total" progress text of tagLocationTask.
     */
    private Integer band = 1;
    private Integer totalBands = 0;
    private int performerId;

    ProgressDialog progressDialog;
    /**
     * Set when the user leaves for VenueSearchFragment and cleared in onResume. While it is set,
     * onStop does not put searchedVenue back.
     */
    private Boolean userIsSearchingAgain = false;
    /**
     * 15 by default. LoadSearchedVenueFragment sets 14, 15 or 9 depending on which geocoding step
     * matched.
     */
    private float zoomLevel = 15;

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(getActivity());
        // LoadSearchedVenueFragment clears the venue held in DataHolder after showing it.
        // Restoring it here lets the next onMapReady show the same venue again.
        if (searchedVenue != null && !userIsSearchingAgain) {
            ((DataHolder) navActivity).setPerformanceVenue(searchedVenue);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated once and reused as the list header, so each task removes it
        // before adding it again.
        root = inflater.inflate(R.layout.venue_map_search, null);
        venueSearchFooter = (LinearLayout) inflater.inflate(R.layout.venue_search_footer, null);
        // toString() is called on the stored value, so the "venueAccessType" argument must be
        // present.
        venueAccessType = getArguments().get("venueAccessType").toString();
        footerOffset = 0;
        performerId = getArguments().getInt("performerId");
        attachProgressViews();
        venueList = (ListView) root.findViewById(R.id.venue_list);
        progressText.setText(getString(R.string.retrieving_location));
        showEditTitle(getString(R.string.venue_name));
        return root;
    }

    /**
     * Geocodes a free-text address through the Maps geocoding web service and returns the parsed
     * JSON reply. An IOException propagates to the caller. A ClientProtocolException or a body
     * that does not parse both end in an empty JSONObject, which getLatLong then rejects.
     */
    public JSONObject getLocationInfo(String address) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Only spaces are encoded; for example "12 Main St" becomes "12%20Main%20St". Other
            // characters pass into the URL as written.
            String fullAddressReplace = address.replaceAll(" ", "%20");
            String locationTrailingParameters = "&sensor=false";
            String locationParameters = "address=";
            String locationPath = "http://maps.google.com/maps/api/geocode/json?";
            HttpPost httppost = new HttpPost(locationPath + locationParameters + fullAddressReplace + locationTrailingParameters);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            stringBuilder = new StringBuilder();

            response = client.execute(httppost);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            int b;
            // Reads the body one byte at a time and appends each byte as one char.
            while ((b = stream.read()) != -1) {
                stringBuilder.append((char) b);
            }
        } catch (ClientProtocolException e) {
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(stringBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Copies results[0].geometry.location into the longitude and latitude fields and returns true.
     * An empty results array or a missing key throws JSONException, so the method returns false.
     */
    public boolean getLatLong(JSONObject jsonObject) {
        boolean ok = false;

        try {
            longitude = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lng");

            latitude = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lat");
            ok = true;
        } catch (JSONException e) {
        }

        return ok;
    }

    /**
     * Fallback when the nearby-venue lookup yields no list. It hides the map and progress views,
     * shows the not-found text, and wires the panel's search button to VenueSearchFragment. The
     * panel is made visible only in "addCurrentLocation" mode.
     */
    private void showSearchBox() {
        TextView searchLost = (TextView) root.findViewById(R.id.venue_search).findViewById(R.id.search);
        searchLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EasyTracker.getTracker().trackView("OLS/BMILive/Geo-Locate/Search");
                ((DataHolder) navActivity).setSearchState(null);
                ((DataHolder) navActivity).setSearchCity(null);
                Bundle bundle = new Bundle();
                bundle.putInt("performerId", performerId);
                loadNewFragment(new VenueSearchFragment(), bundle);
            }
        });

        progressSpinner.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        root.findViewById(R.id.mapView).setVisibility(View.GONE);
        progressText.setText(getString(R.string.location_access_not_found));

        if (venueAccessType.equals("addCurrentLocation")) {
            root.findViewById(R.id.venue_search).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from both tasks' onPostExecute after the adapter is set, because the handlers index
     * venues through venuesAdapter.getSelected().
     */
    public void setOnClicks() {

        TextView.OnEditorActionListener searchListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeKeyboard();
                    return true;
                }
                return false;
            }
        };

        // Done acts only when the selection is a real venue index. The item-click handler can
        // leave it at -1 or venues.size(), and both are ignored.
        root.findViewById(R.id.done_editing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();

                if (venuesAdapter.getSelected() > -1
                        && venuesAdapter.getSelected() < venues.size()) {
                    // Disabled while the chosen venue is processed so that repeated taps do not
                    // start duplicate tasks. Each outcome re-enables it or leaves the screen.
                    root.findViewById(R.id.done_editing).setEnabled(false);
                    venue = venues.get(venuesAdapter.getSelected());
                    Venue selectedVenue = venues.get(venuesAdapter.getSelected());

                    // A non-payable venue is rejected: the button is re-enabled, the selection
                    // cleared, and the venue's own description shown.
                    if (!selectedVenue.isPayable()) {
                        root.findViewById(R.id.done_editing).setEnabled(true);
                        venuesAdapter.setSelected(-1);
                        venuesAdapter.notifyDataSetChanged();
                        EasyTracker.getTracker().trackEvent("UI", "OLS/BMILive/Geo-Locate/Location/VenueType/Invalid (" + selectedVenue.getVenueType() + ")",
                                "Successful", 1l);
                        Dialog notifyDialog = NotificationUtil.okOnlyInApp(getActivity(), "Location Not Eligible",
                                selectedVenue.getPayableDescription());
                        notifyDialog.show();

                    } else {

                        // In the other modes the venue is handed back to DataHolder. A venue with
                        // a source id but no venue id, for example source id 42 and a null venue
                        // id, is first created on the server by createVenueFromBMISourceTask,
                        // whose onPostExecute returns it.
                        if (!venueAccessType.equals("tagLocation")) {
                            ((DataHolder) navActivity).setAutoPicked(true);

                            if (selectedVenue.getBmiSourceId() > 0
                                    && selectedVenue.getVenueId() == null) {
                                new createVenueFromBMISourceTask().execute();
                            } else {
                                ((DataHolder) navActivity).setAutoPicked(true);
                                ((DataHolder) navActivity).setPerformanceVenue(selectedVenue);
                                progressBar.setVisibility(View.GONE);
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }

                        } else if (venueAccessType.equals("tagLocation")) {
                            EasyTracker.getTracker().trackView("OLS/BMILive/Geo-Locate/Location/Tag");

                            progressBar.setVisibility(View.GONE);

                            alertTextView = new TextView(getActivity());

                            alertTextView.setText("\n");
                            alertTextView.setPadding(10, 10, 10, 10);
                            alertTextView.setGravity(Gravity.CENTER);
                            alertTextView.setTextSize(18);

                            builder = new AlertDialog.Builder(getActivity());
                            builder.setView(alertTextView);
                            builder.setCancelable(true);
                            builder.setIcon(android.R.drawable.ic_dialog_info);
                            builder.setTitle("Tagging...");

                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    isTaggingCancelled = true;
                                    root.findViewById(R.id.done_editing).setEnabled(true);
                                    dialog.cancel();
                                }
                            });

                            // The dismiss listener needs API 17. On older versions only the Cancel
                            // button sets the cancel flag.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        isTaggingCancelled = true;
                                        root.findViewById(R.id.done_editing).setEnabled(true);
                                    }
                                });
                            }

                            alert = builder.create();
                            alert.show();


                            // Both tasks start with execute(). On the platform's default serial
                            // executor the create task's background work finishes before tagging
                            // reads venue.getVenueId().
                            if (selectedVenue.getBmiSourceId() > 0
                                    && selectedVenue.getVenueId() == null) {
                                new createVenueFromBMISourceTask().execute();
                            }

                            if (selectedVenue != null) {
                                new tagLocationTask().execute();
                            }
                        }
                    }
                }
            }
        });


        TextView search = (TextView) venueSearchFooter.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadVenueSearchFragment();
            }
        });

        // Row selection is wired only for the nearby-venue list. The searched-venue list has its
        // single row preselected by LoadSearchedVenueFragment.
        if (searchedVenue == null) {

            venueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the selected row again moves the selection to venues.size(), a value
                    // Done ignores. For example, with footerOffset 1 and five venues, tapping
                    // position 3 selects index 2, and tapping it again selects 5.
                    if (venuesAdapter.getSelected() == position - footerOffset) {
                        venuesAdapter.setSelected(venues.size());
                    } else {
                        venuesAdapter.setSelected(position - footerOffset);
                    }

                    venuesAdapter.notifyDataSetChanged();


                    int selection = venuesAdapter.getSelected();

                    // -1 comes from tapping the header row at position 0 when footerOffset is 1.
                    if (selection == -1) {
                        loadVenueSearchFragment();
                    } else if (selection < venues.size()) {
                        Venue selectedVenue = venues.get(selection);
                        EasyTracker.getTracker().trackView("OLS/BMILive/Geo-Locate/Location");

                        if (!selectedVenue.isPayable()) {
                            root.findViewById(R.id.done_editing).setEnabled(true);
                            venuesAdapter.setSelected(-1);
                            venuesAdapter.notifyDataSetChanged();
                            EasyTracker.getTracker().trackEvent("UI", "OLS/BMILive/Geo-Locate/Location/VenueType/Invalid (" + selectedVenue.getVenueType() + ")",
                                    "Successful", 1l);
                            Dialog notifyDialog = NotificationUtil.okOnlyInApp(getActivity(), "Location Not Eligible",
                                    selectedVenue.getPayableDescription());
                            notifyDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the stored search state and city before opening VenueSearchFragment. It also marks
     * userIsSearchingAgain so that onStop does not restore searchedVenue.
     */
    void loadVenueSearchFragment() {

        EasyTracker.getTracker().trackView("OLS/BMILive/Geo-Locate/Search");
        ((DataHolder) navActivity).setSearchState(null);
        ((DataHolder) navActivity).setSearchCity(null);
        Bundle bundle = new Bundle();
        bundle.putInt("performerId", performerId);
        userIsSearchingAgain = true;
        loadNewFragment(new VenueSearchFragment(), bundle);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running tagLocationTask before its next tag call.
        isTaggingCancelled = true;
    }

    private void setupMap() {

        // Cleared so that onMapReady reads the venue from DataHolder again rather than reusing an
        // old one.
        searchedVenue = null;
        mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        if (mSupportMapFragment == null) {
            // When no child map fragment exists, a new one is placed into R.id.mapView through
            // this fragment's own FragmentManager.
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();

            fragmentTransaction.replace(R.id.mapView, mSupportMapFragment).commit();
        }

        if (mSupportMapFragment != null) {
            mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mGoogleMap = googleMap;

                    if (mGoogleMap != null) {
                        mGoogleMap.getUiSettings().setAllGesturesEnabled(true);

                        mGoogleMap.setMyLocationEnabled(true);

                        // A held venue selects the single-venue flow, otherwise the device
                        // location is used.
                        searchedVenue = ((DataHolder) navActivity).getPerformanceVenue();
                        if (searchedVenue != null) {
                            new LoadSearchedVenueFragment().execute();
                        } else {
                            getLocation();
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs the GPS or the network provider enabled. It prefers the last known network fix, then
     * the last GPS fix. With no fix at all it requests updates from both providers with zero time
     * and distance limits, so the first fix from either arrives in onLocationChanged.
     */
    protected void getLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

            currentLocation = locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (currentLocation == null) {
                currentLocation = locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (currentLocation != null) {
                latitude = currentLocation.getLatitude();
                longitude = currentLocation.getLongitude();
                new LoadFragmentTask().execute();
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }

        } else {
            // Neither provider is enabled, so only the not-found message is shown and no task
            // runs.
            progressSpinner.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.location_access_not_found));
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Removing the listener at the first fix stops both providers, so one registration starts
        // LoadFragmentTask only once.
        locationManager.removeUpdates(this);

        latitude = location.getLatitude();
        longitude = location.getLongitude();

        new LoadFragmentTask().execute();
    }

    /**
     * Adds one azure marker per venue and links marker taps to the list. The tapped marker is
     * matched to a venue by title.
     */
    public void addMapPoints() {
        for (Venue venue : venues) {
            LatLng ll = new LatLng(venue.getLatitude(), venue.getLongitude());
            mGoogleMap.addMarker(new MarkerOptions().position(ll)
                    .title(venue.getName())
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        }

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // With duplicate names the last matching index wins, and an unmatched title
                // selects index 0. The scroll adds footerOffset to skip the header row.
                int pos = 0;
                for (int i = 0; i < venues.size(); i++) {
                    if (marker.getTitle().equals(venues.get(i).getName())) {
                        pos = i;
                    }
                }
                venuesAdapter.setSelected(pos);
                venueList.smoothScrollToPosition(pos + footerOffset);
                venuesAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        EasyTracker.getInstance().activityStart(getActivity());
        EasyTracker.getInstance().setContext(context);
        Tracker easyTracker = EasyTracker.getTracker();
        easyTracker.setAppScreen(getClass().getSimpleName());

        // Returning from VenueSearchFragment clears the flag, so a later onStop restores
        // searchedVenue again.
        userIsSearchingAgain = false;

        // checkPlayServices returns true on error, so the map is set up only when Play Services
        // reports success.
        if (!checkPlayServices()) {
            setupMap();
        }

    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        boolean didError = false;


        if (result != ConnectionResult.SUCCESS) {
            // Resolvable errors show the Play Services dialog with request code 10. Other errors
            // only return true.
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(getActivity(), result,
                        10).show();
            }

            didError = true;
        }
        return didError;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (locationManager != null) {
            // Stops pending location updates and the my-location layer. The next onResume reaches
            // onMapReady again, which turns the layer back on.
            locationManager.removeUpdates(this);
        }

        if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Tags venue for each of the user's bands, followed by the user's own entity. It reports
     * "done/total" plus the band name after each call. For example, two bands plus the user give a
     * total of 3 and updates 1/3, 2/3 and 3/3.
     */
    protected class tagLocationTask extends AsyncTask<Void, String, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {

                band = 0;
                Band ent = new Band();
                ent.setEntityId(entity.getEntityId());
                ent.setName(entity.getFname() + " " + entity.getLname());
                ent.setStatus("Active");
                List<Band> bandsImIn = BandHelper.loadBands(context, entity.getEntityId());
                // the user's own entity is tagged as well, after all of their bands
                bandsImIn.add(ent);
                totalBands = bandsImIn.size();
                String status = "Tagging your bands: " + String.valueOf(band) + "/" + String.valueOf(totalBands);
                for (Band b : bandsImIn) {
                    // Cancellation is checked before each call. A cancel stops the loop with
                    // tagLocationSuccessful false.
                    if (!isTaggingCancelled) {
                        VenueHelper.tagVenue(context, b.getEntityId(), venue.getVenueId());
                        tagLocationSuccessful = true;
                        band++;
                        status = String.valueOf(band) + "/" + String.valueOf(totalBands) + "\n" + b.getName();
                        publishProgress(status);
                    } else {
                        tagLocationSuccessful = false;
                        break;
                    }
                }
            } catch (Exception ex) {
                LOG.e(TAG, "Error tagging location ", ex);
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... args) {
            // Runs on the UI thread and writes into the text view of the tagging dialog.
            alertTextView.setText(args[0]);
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // A cancelled run just closes the dialog and resets the flag for the next attempt.
            if (isTaggingCancelled) {
                alert.dismiss();
                isTaggingCancelled = false;
            } else {
                // On success the tagged venue becomes the performance venue and the screen goes
                // back. On failure an error dialog is shown and the screen also goes back.
                if (tagLocationSuccessful) {
                    alert.dismiss();
                    EasyTracker.getTracker().trackEvent("Service", "OLS/BMILive/Venue/Add Geo-Locate Tag", "Success", 1l);
                    ((DataHolder) navActivity).setPerformanceVenue(venue);
                    Dialog notifyDialog = NotificationUtil.errorInApp(getActivity(), "Added to Tagged Venues",
                            "You can access your Tagged Venues when adding a new performance");
                    notifyDialog.show();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    alert.dismiss();
                    EasyTracker.getTracker().trackEvent("Service", "OLS/BMILive/Venue/Add Geo-Locate Tag", "Unsuccessful", 1l);
                    Dialog notifyDialog = NotificationUtil.errorInApp(getActivity(), "Error Tagging Venue",
                            "There was an error tagging venue");
                    notifyDialog.show();
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * Creates a server venue from the selected venue's source id and replaces venue with the
     * result. The host receives it only when DataHolder's auto-picked flag is set.
     */
    protected class createVenueFromBMISourceTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            try {

                // double check that venue has a bmi source id but no venue id

                if (venue.getBmiSourceId() > 0
                        && venue.getVenueId() == null) {

                    // If the call throws, venue keeps the selected venue and the exception is
                    // logged.
                    venue = VenueHelper.submitNewVenue(getActivity(), 0, venue.getBmiSourceId(), "", "", "", "", "", "", "", 0, 0);

                }
            } catch (Exception ex) {
                LOG.e(TAG, "failed to create venue from bmi source id ", ex);

            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            boolean autopicked = ((DataHolder) navActivity).getAutoPicked();
            if (venue != null && autopicked) {
                ((DataHolder) navActivity).setAutoPicked(true);
                ((DataHolder) navActivity).setPerformanceVenue(venue);
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }

        }
    }

    /**
     * Locates searchedVenue in three steps: the web geocoder (zoom 14), then the platform Geocoder
     * with the full address (zoom 15), then city and state only (zoom 9). It then builds a one-row
     * list with that venue preselected. isAdded() is checked on both threads so a detached
     * fragment is not filled.
     */
    protected class LoadSearchedVenueFragment extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            boolean timeToPopulate = isAdded();
            try {

                if (timeToPopulate) {

                    latLng = null;
                    Geocoder geo = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = null;
                    // Address and city are lowercased and double quotes are removed from the
                    // state. For example, "12 Main St", "Springfield" and "\"IL\"" give "12 main
                    // st, springfield, IL".
                    String loc = searchedVenue.getAddress1().toLowerCase() + ", " + searchedVenue.getCity().toLowerCase() + ", " + searchedVenue.getState().replaceAll("\"", "");
                    if (getLatLong(getLocationInfo(loc))) {
                        zoomLevel = 14;
                        latLng = new LatLng(latitude, longitude);
                    } else {
                        addresses = geo.getFromLocationName(loc, 1);

                        if (!addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            latLng = new LatLng(address.getLatitude(), address.getLongitude());
                            zoomLevel = 15;
                        } else {
                            loc = searchedVenue.getCity() + ", " + searchedVenue.getState().replaceAll("\"", "");
                            // get(0) throws when even the city lookup finds nothing. The catch
                            // below then leaves latLng null, so no camera move or marker follows.
                            Address address = geo.getFromLocationName(loc, 1).get(0);
                            latLng = new LatLng(address.getLatitude(), address.getLongitude());
                            zoomLevel = 9;
                        }

                    }

                    venues = new ArrayList<Venue>();
                    venues.add(0, searchedVenue);

                    venuesAdapter = new VenuesAdapter(context, 0, venues, true);
                    venuesAdapter.notifyDataSetChanged();
                    venuesAdapter.setSelected(0);
                }

            } catch (Exception ex) {
                LOG.e(TAG, "Error retrieving data: ", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);

            boolean timeToPopulate = isAdded();

            if (timeToPopulate) {
                // venues is null only when no list has been built yet, for example when this run
                // failed before building one on a first visit.
                if (venues != null) {
                    // A run after a resume finds the header already there; it is kept only once.
                    venueList.removeHeaderView(venueSearchFooter);
                    venueList.addHeaderView(venueSearchFooter);
                    venueList.setAdapter(venuesAdapter);
                    setOnClicks();
                    progressBar.setVisibility(View.GONE);
                }
                // A marker is placed only for the street-level zooms (14 and 15). A city-only
                // match at zoom 9 just centres the map, and a failed lookup leaves it as it is.
                if (zoomLevel > 9 && latLng != null) {
                    Marker m = mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                            .title(searchedVenue.getName())
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                    m.showInfoWindow();
                }
                if (latLng != null) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng).zoom(zoomLevel).build();

                    CameraUpdate cameraUpdate = CameraUpdateFactory
                            .newCameraPosition(cameraPosition);
                    mGoogleMap.moveCamera(cameraUpdate);
                }
                // Hides the "getting location" view in every case.
                root.findViewById(R.id.getting_location).setVisibility(View.GONE);

                ((DataHolder) navActivity).setPerformanceVenue(null);

            }
        }
    }

    /**
     * Loads venues around latitude/longitude, shows them in the list and as markers, and centres
     * the map at zoom 15.
     */
    protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            try {
                // latLng is set before the fetch so that the camera can still centre on the
                // location when the fetch throws.
                latLng = new LatLng(latitude, longitude);
                venues = VenueHelper.getVenuesByLatLongAndName(context, 0, latitude, longitude, null);
                venuesAdapter = new VenuesAdapter(context, 0, venues, true);
                venuesAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                LOG.e(TAG, "Error retrieving data: ", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            // A null list means the fetch failed, so showSearchBox offers a manual search instead.
            if (venues != null) {
                // Only this mode gets the search header, which is why footerOffset becomes 1 here.
                if (venueAccessType.equals("addCurrentLocation")) {
                    footerOffset = 1;
                    // A run after a resume finds the header already there; it is kept only once.
                    venueList.removeHeaderView(venueSearchFooter);
                    venueList.addHeaderView(venueSearchFooter);
                }
                venueList.setAdapter(venuesAdapter);
                addMapPoints();
                setOnClicks();
                progressBar.setVisibility(View.GONE);
            } else {
                showSearchBox();
            }

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(15).build();

            CameraUpdate cameraUpdate = CameraUpdateFactory
                    .newCameraPosition(cameraPosition);
            mGoogleMap.moveCamera(cameraUpdate);
            root.findViewById(R.id.getting_location).setVisibility(View.GONE);

        }

    }
}
