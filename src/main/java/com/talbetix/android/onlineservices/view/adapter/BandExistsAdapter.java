/*
 * Binds Band items to band_exists_items rows that list bands matching a searched name. Each row
 * shows the band name, status and creator. Only position 0 shows the search header with the
 * searched text in brackets. Rows of a band whose status is active, in any letter case, get the
 * submit label "Request Invite".
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.Entity;
import com.talbetix.android.onlineservices.utility.Logging;
import com.talbetix.android.onlineservices.view.fragment.AppFragment;

import java.util.ArrayList;

public class BandExistsAdapter extends ArrayAdapter<Band> {
	
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	protected static final String TAG = AppFragment.class.getSimpleName();
	protected Entity entity;
	/**
	 * The searched text is taken from the constructor and shown in the first row's header.
	 */
	private String searchBandName = "";
	private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	private final ArrayList<Band> Bands;
	/**
	 * entityId is stored from the constructor but not read in getView.
	 */
	private Integer entityId = 0;
	
	public BandExistsAdapter(Context context, int textViewResourceId, ArrayList<Band> bands, Integer entId, String searchText) {
		super(context, textViewResourceId, bands);
		this.Bands = bands;
		searchBandName = searchText;
		entityId = entId;
	}
	
	/**
	 * Every row sets the same header text, but only the first row makes it visible.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		BandView bandView;
		
		if (null == rowView) {
			rowView = inflater.inflate(R.layout.band_exists_items, null);
			
			bandView = new BandView();
			bandView.bandName = (TextView) rowView.findViewById(R.id.band_detailsBandName);
			bandView.bandStatus = (TextView) rowView.findViewById(R.id.band_detailsStatus);
			bandView.entityName = (TextView) rowView.findViewById(R.id.band_detailsOwner);
			bandView.bandNameSearch = (TextView) rowView.findViewById(R.id.band_exists_title_name);
			bandView.bandNameExistsInfo = (TextView) rowView.findViewById(R.id.band_exists_title_info);
			bandView.horzLine = rowView.findViewById(R.id.horizontalLine2);
			bandView.bandSubmit = (TextView) rowView.findViewById(R.id.band_Submit);
			rowView.setTag(bandView);
		} else {
			bandView = (BandView) rowView.getTag();
		}
		
		// Reads from the stored list, which is the one also given to the superclass.
		Band band = this.Bands.get(position);
		bandView.bandNameSearch.setText(searchBandName);
		bandView.bandNameExistsInfo.setText(bandView.bandNameExistsInfo.getText());
		// This overwrites the text set just above, so the header reads, for example, "[Rockers]:"
		// followed by a line break for a search of "Rockers".
		bandView.bandNameSearch.setText("[" + this.searchBandName + "]:\n");
		
		// only the first row shows the search header
		if(position == 0){
			// Visibility is set in both branches because recycled rows can move between position 0
			// and others.
			bandView.bandNameExistsInfo.setVisibility(View.VISIBLE);
			bandView.bandNameSearch.setVisibility(View.VISIBLE);
		}else{
			bandView.bandNameExistsInfo.setVisibility(View.GONE);
			bandView.bandNameSearch.setVisibility(View.GONE);
		}
		bandView.bandName.setText(band.getName());
		bandView.bandStatus.setText("Status: "+band.getStatus());
		bandView.horzLine.setVisibility(View.VISIBLE);
		// Double quotes are stripped from the creator name, so "\"Ann\"" shows as "Creator: Ann".
		bandView.entityName.setText("Creator: "+ band.getCreatedUserName().replace("\"",""));
		
		// Upper-casing first means "Active" and "ACTIVE" both match; a null status would throw
		// here.
		if("ACTIVE".equals(band.getStatus().toUpperCase())){
			bandView.bandSubmit.setText("Request Invite");
		}
	
		
		return rowView;
	}
	
	protected static class BandView {
		protected TextView bandName;
		protected TextView bandStatus;
		protected TextView bandNameSearch;
		protected TextView entityName;
		protected TextView bandNameExistsInfo;
		protected View horzLine;
		protected TextView bandSubmit;
		
	}
}
