/*
 * Binds Venue items to rows with a name, an optional address, an optional distance, a check mark
 * for one selected row, and an edit icon. getView inflates or recycles a row through a VenueView
 * holder. It resets each optional view to hidden before deciding whether to show it, because a
 * recycled row may still carry the previous venue's state. The selected position and the
 * showDistance flag belong to each instance and are read on every bind.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Venue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class VenuesAdapter extends ArrayAdapter {
	
	public VenuesAdapter(Context context, int textViewResourceId, ArrayList<Venue> venues, boolean showDistance) {
		super(context, textViewResourceId, venues); 
		this.venues = venues;
		this.showDistance = showDistance;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VenueView venueView;	
		
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.venue_list_item, null);
			venueView = new VenueView();
			venueView.venueName = (TextView) convertView.findViewById(R.id.name);
			// Line count and end ellipsis are set once at inflation and stay on the view when it
			// is recycled.
			venueView.venueName.setLines(1);
			venueView.venueName.setEllipsize(TextUtils.TruncateAt.END);
			
			venueView.venueAddress1 = (TextView) convertView.findViewById(R.id.address1);
			venueView.venueAddress1.setLines(1);
			venueView.venueAddress1.setEllipsize(TextUtils.TruncateAt.END);
			venueView.venueDistance = (TextView) convertView.findViewById(R.id.distance);
			
			venueView.venueCheck = (CheckedTextView) convertView.findViewById(R.id.checkbox);
			
			venueView.venueEditIcon = (ImageView) convertView.findViewById(R.id.editIcon);
			convertView.setTag(venueView);
		}
		else {
			venueView = (VenueView) convertView.getTag();
		}
		
		Venue venue = venues.get(position);
		venueView.venueName.setText(venue.getName());
		
		// Hidden first, so a null, empty or all-whitespace address leaves it hidden.
		venueView.venueAddress1.setVisibility(View.GONE);		
		if (venue.getAddress1() != null && venue.getAddress1().trim().length() > 0) {
			venueView.venueAddress1.setText(venue.getAddress1());
			venueView.venueAddress1.setVisibility(View.VISIBLE);			
		}
		
		venueView.venueDistance.setVisibility(View.GONE);
		double distance = venue.getVenueDistance();
		// Always two decimals: a distance of 3.14159 becomes "3.14" and 2 becomes "2.00".
		DecimalFormat dFormat = new DecimalFormat("0.00");
	    String formattedDistance = dFormat.format(distance);
	    
		// The distance is formatted even when it is not shown.
		if (showDistance) {
			venueView.venueDistance.setText(formattedDistance + " Miles From Current Location");
			venueView.venueDistance.setVisibility(View.VISIBLE);
		}
		
		// The selected row is checked on each bind, so rebinding it keeps the check. Every other
		// row is cleared.
		if(selected == position) {
			venueView.venueCheck.setChecked(true);
		}
		else {
			venueView.venueCheck.setChecked(false);
		}
		
		venueView.venueEditIcon.setVisibility(venue.isEditable() ? View.VISIBLE : View.GONE);

		return convertView;
	}

	protected static class VenueView {
		protected TextView venueName;
		protected TextView venueAddress1;
		protected TextView venueDistance;
		protected CheckedTextView venueCheck;
		protected ImageView venueEditIcon;
	}
	
	////////////////////////////////////////////////////////////
    // MEMBER VARIABLES
    ////////////////////////////////////////////////////////////
	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	/**
	 * Field initializers run after super() returns, so getContext() is already set by the
	 * constructor.
	 */
	private LayoutInflater 		inflater 		= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private List<Venue> 		venues;
	/**
	 * -1 means no row is checked, since positions start at 0.
	 */
	private int 				selected 		= -1;
	private boolean 			showDistance;
}
