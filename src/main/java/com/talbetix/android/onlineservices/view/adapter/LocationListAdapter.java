/*
 * Shows location names in single-label rows, inflating nav_list_item through the activity's own
 * layout inflater only when no recycled view is offered, and caching the label in a LocationView
 * tag.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Location;

import java.util.ArrayList;

public class LocationListAdapter extends ArrayAdapter {
	private final Activity activity;
	private final ArrayList<Location> locations;

	public LocationListAdapter(final Activity activity,
			final ArrayList<Location> locations) {
		// The resource id 0 is not used by getView, which inflates its own layout; the list is
		// shared with the superclass, keeping counts and indices in step.
		super(activity, 0, locations);
		this.activity = activity;
		this.locations = locations;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View rowView = convertView;
		LocationView locationView;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(
					R.layout.nav_list_item, null);
			locationView = new LocationView();
			locationView.locationName = (TextView) rowView
					.findViewById(R.id.label);
			rowView.setTag(locationView);
		} else {
			// Reuse the cached label; the text set below replaces the old name.
			locationView = (LocationView) rowView.getTag();
		}
		Location location = locations.get(position);
		locationView.locationName.setText(location.getName());
		return rowView;
	}

	protected static class LocationView {
		protected TextView locationName;

	}
}
