/*
 * Shows Venue search results as rows of name, first address line, city and distance from the user.
 * getView inflates or recycles a venue_search_list_item row and keeps its four text views in a
 * VenueView holder tagged on the row. It then writes the values of the venue at that position
 * straight from the model.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Venue;

import java.util.List;

public class VenueSearchListAdapter extends ArrayAdapter {

    protected static class VenueView {
	
	    protected TextView venueName;
		protected TextView venueAddress1;
		protected TextView venueCity;	    
  		protected TextView venueDistance;		
	}

    /**
     * Field initializers run after super() returns, so getContext() here already gives the
     * constructor's context.
     */
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private final List<Venue> venues;
    

	public VenueSearchListAdapter(Context context, int textViewResourceId, List<Venue> venues) {
		super(context, textViewResourceId, venues);
    	this.venues = venues;
    }	// constructor()
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		VenueView venueView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.venue_search_list_item, null);
			venueView = new VenueView();
			venueView.venueName 	= (TextView) rowView.findViewById(R.id.venue_name);
			venueView.venueAddress1 = (TextView) rowView.findViewById(R.id.address_1);
			venueView.venueCity 	= (TextView) rowView.findViewById(R.id.city);
			venueView.venueDistance = (TextView) rowView.findViewById(R.id.distance);
			rowView.setTag(venueView);
		} else {
			venueView = (VenueView) rowView.getTag();
		}
		
		// Read from the constructor's list, the same list ArrayAdapter was given.
		Venue venue = venues.get(position);
		venueView.venueName.setText(venue.getName());
		venueView.venueAddress1.setText(venue.getAddress1());
		venueView.venueCity.setText(venue.getCity());
		venueView.venueDistance.setText(venue.getDistanceFromUser());
		
		return rowView;
	}	// getView()
	
}	// class
