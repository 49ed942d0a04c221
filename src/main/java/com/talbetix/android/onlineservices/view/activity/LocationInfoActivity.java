/*
 * Shows the details of one Location, received through intent extras under the key "locations". It
 * fills in the name, address, city, state, zip, email and phone. The map icon and the map row both
 * open a geo: URI built from the address. createIntent builds the matching intent, and onCreate
 * expects that extra to be present.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Location;

public class LocationInfoActivity extends BmiActivity
{
    /**
     * This is set in onCreate and read later by setMapsOnClick when a map target is tapped.
     */
    public Location location;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_info);

        Bundle extras = getIntent().getExtras();
        // The key must match the one written in createIntent, or this reads null.
        location = (Location)extras.getSerializable("locations");

        SetupViews(location);

        showTitle(location.getName());
        setOnClicks();
    }

    private void SetupViews(Location location)
    {
        //Location Name
        TextView locationNameView = (TextView)findViewById(R.id.textViewLocationName);
        locationNameView.setText(location.getName());

        //Address 1 (Street Address)
        TextView Address1View = (TextView)findViewById(R.id.textViewAddress1);
        Address1View.setText(location.getAddress1());

        //Address 2 (Suite/floor/etc..)
        if (!location.getAddress2().toString().trim().equals("")) {
            TextView Address2View = (TextView) findViewById(R.id.textViewAddress2);
            Address2View.setText(location.getAddress2());
            Address2View.setVisibility(View.VISIBLE);
        }

        //City, State, Zip
        TextView CityStateZipView = (TextView)findViewById(R.id.textViewCityStateZip);
        // For example, city "Springfield", state "IL" and zip "62701" give "Springfield, IL
        // 62701".
        String cityStateZip = location.getCity() + ", "+ location.getState() +" "+ location.getZip();
        CityStateZipView.setText(cityStateZip);

        //Email Address
        TextView ViewEmailView = (TextView)findViewById(R.id.textViewEmailAddress);
        ViewEmailView.setText(location.getEmail());

        //Phone Number
        TextView ViewPhoneNumberView = (TextView)findViewById(R.id.textViewPhoneNumber);
        ViewPhoneNumberView.setText(location.getPhone());
    }

    private void setOnClicks()
    {
        View mapView = findViewById(R.id.map_icon);
        mapView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The icon and the row share one handler, so both open the same map query.
                setMapsOnClick();
            }
        });

        View mapNavView = findViewById(R.id.mapNav_layout);
        mapNavView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                setMapsOnClick();
            }
        });
    }

    private void setMapsOnClick(){
        // The second address line is included even when empty. For example, "1 Main St", "",
        // "Springfield", "IL", "62701" becomes "1 Main St  Springfield, IL 62701".
        String address = location.getAddress1()+ " "+ location.getAddress2() + " "+ location.getCity() +", "+ location.getState() + " " + location.getZip();
        // Coordinates of 0,0 with a q parameter ask the map app to search for the address text
        // rather than go to a fixed point.
        String strUri = "geo:0,0?q=" + address;
        startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(strUri)));
        Log.d("Acme", "mapNav");
    }



    public static Intent createIntent(Context context, Location locationObject) {
        Intent myIntent = new Intent(context, LocationInfoActivity.class);

        Bundle b = new Bundle();
        // Passing the Location this way requires it to be Serializable, and the detail screen
        // receives a deserialized copy.
        b.putSerializable("locations", locationObject);
        myIntent.putExtras(b);

        return myIntent;
    }
}
