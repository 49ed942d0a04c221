/*
 * Binds Band items to band_list_item rows showing name and status, with an action icon that
 * depends on a static edit mode. In edit mode, a row shows an icon only if the given entity is an
 * admin member of the band. The icon is delete when the band has no performances, else deactivate
 * or reactivate depending on status. Outside edit mode the check and icon are hidden.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.BandMember;
import com.talbetix.android.onlineservices.data.model.Entity;

import java.text.SimpleDateFormat;
import java.util.List;

public class BandListAdapter extends ArrayAdapter<Band> {
	
	protected static final String TAG = BandListAdapter.class.getSimpleName();
	protected static SimpleDateFormat getYear = new SimpleDateFormat("yyyy");
	protected static SimpleDateFormat getMonth = new SimpleDateFormat("MMM");
	protected static SimpleDateFormat getDay = new SimpleDateFormat("dd");
	/**
	 * Static, so setEditMode on any instance changes the mode for every BandListAdapter.
	 */
	private static boolean editMode = false;
	/**
	 * Counts constructions across all instances; each new adapter takes the next number, starting
	 * at 0.
	 */
	private static int instanceCount = 0;
	
	private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private final List<Band> Bands;
	private BandView bandView;
	private int instanceId;
	private final Entity entity;
	
	public BandListAdapter(Context context, int textViewResourceId, List<Band> bands, Entity entity) {
		super(context, textViewResourceId, bands);
		this.Bands = bands;
		this.entity = entity;
		
		instanceId = instanceCount++;
	}
	
	public void setEditMode(boolean b){
		editMode = b;
	}
	
	public boolean getEditMode(){
		return editMode;
	}
	
	/**
	 * The icon and check visibility are set on every bind, not just on inflate, so reused rows
	 * match the current band and mode.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// The holder is stored in a single field, reassigned on each call.
		if (null == rowView) {
			rowView = inflater.inflate(R.layout.band_list_item, null);
			
			bandView = new BandView();
			bandView.bandName = (TextView) rowView.findViewById(R.id.band_name);
			bandView.bandStatus = (TextView) rowView.findViewById(R.id.band_status);
			bandView.entityName = (TextView) rowView.findViewById(R.id.entity_name);
			rowView.setTag(bandView);	
		} else {
			bandView = (BandView) rowView.getTag();
		}
		
		Band band = this.Bands.get(position);
		
		bandView.bandName.setText(band.getName());
		bandView.bandStatus.setText(band.getStatus());
		
		//The checkbox is always hidden. In edit mode the delete/deactivate/reactivate icon shows only if the
		//current entity is an admin of the band; outside edit mode the icon is hidden, since this is a reused view.
		
		if(editMode){
			
			// In edit mode the check is hidden and cleared, so only the icon is interactive.
			CheckedTextView bandCheck = (CheckedTextView)rowView.findViewById(R.id.band_check);
			bandCheck.setVisibility(View.GONE);
			bandCheck.setChecked(false);
			
			// Every BandMember must have a base user, and the band's member list must not be null.
			List<BandMember> bms = band.getBandMembers();
			int currId = this.entity.getEntityId();
			boolean currentEntityIsBandOwner = false;
			// Stops at the first member that is an admin and has the current entity's id.
			for(BandMember b : bms){
				if(b.getAdmin() && currId == b.getBaseUser().getEntityId()){
					currentEntityIsBandOwner = true;
					break;
				}
			}
			
			ImageView deleteIcon = (ImageView)rowView.findViewById(R.id.bandItemDelete);
			
			if(currentEntityIsBandOwner){
				deleteIcon.setVisibility(View.VISIBLE);
				// For example, a count of 0 gives the delete icon, and a count of 3 gives
				// deactivate or reactivate.
				int thisBandPerformanceCount = band.getPerformanceCount();
			    if(thisBandPerformanceCount == 0){
			    	deleteIcon.setImageResource(R.drawable.header_delete); //show delete icon, for bands deletion
			    } else{
			    	deleteIcon.setVisibility(View.VISIBLE);
			    	// The equals check is case-sensitive, so only exactly "Active" shows
			    	// deactivate; any other status shows reactivate.
			    	deleteIcon.setImageResource(band.getStatus().equals("Active")?R.drawable.header_deactivate:R.drawable.header_reactivate); //the opposite of band status
			    	deleteIcon.requestLayout();
			    }
				
			} else{ //not an admin of the band, hide the icon
				deleteIcon.setVisibility(View.GONE);
			}
		}else{
			//Not in edit mode then HIDE all red X images and checkboxes
			CheckedTextView bandCheck = (CheckedTextView)rowView.findViewById(R.id.band_check);
			// Hidden here too, because a recycled row may come from an edit-mode bind.
			bandCheck.setVisibility(View.GONE);
			ImageView deleteIcon = (ImageView)rowView.findViewById(R.id.bandItemDelete);
			deleteIcon.setVisibility(View.GONE);
			
		}
		
		return rowView;
	}
	
	
	
	public static class BandView { 
		protected RelativeLayout band;
		protected TextView bandName;
		protected TextView bandStatus;
		protected TextView entityName;
	}
}
