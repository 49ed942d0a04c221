/*
 * Binds band members to rows of band_info_list_item, showing each member's base-user name and
 * status text. getView inflates a row only when no recycled view is given. It caches the row's
 * text views in a BandMemberView holder stored as the row's tag and reuses that holder on later
 * binds. A static edit-mode flag, toggled through setEditMode, decides on every bind whether the
 * row's check box is shown.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.BandMember;

import java.text.SimpleDateFormat;
import java.util.List;

/*
 * Individual list items for the group member names.
 */
public class BandMemberListAdapter extends ArrayAdapter {
	
	
	protected static SimpleDateFormat getYear = new SimpleDateFormat("yyyy");
	protected static SimpleDateFormat getMonth = new SimpleDateFormat("MMM");
	protected static SimpleDateFormat getDay = new SimpleDateFormat("dd");

	/**
	 * Static, so the flag is shared by every instance of this adapter; a new value only appears on
	 * rows bound after the change, since setEditMode does not redraw anything itself.
	 */
	private static boolean editMode = false;
	/**
	 * Same list reference the superclass holds, so the indices getView reads match the count the
	 * superclass reports.
	 */
	private final List<BandMember> BandMembers;
	
	private LayoutInflater inflater = (LayoutInflater) getContext()
	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	/**
	 * Holder of the row most recently bound; getView overwrites it on every call.
	 */
	private BandMemberView bandMemberView;


	public BandMemberListAdapter(final Context context, final int textViewResourceId,
			final List<BandMember> bandMembers) {
		super(context, textViewResourceId, bandMembers);
		this.BandMembers = bandMembers;
	}
	
	public void setEditMode(boolean b){
		editMode=b;
	}
	
	public boolean getEditMode(){
		return editMode;
	} 

/*
 * getView Method sets the member name and status, and shows an unchecked
 * check box while in edit mode.
 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		
		View rowView = convertView;
		if (rowView == null) {
			 rowView = inflater.inflate(R.layout.band_info_list_item, null);
			 bandMemberView = new BandMemberView();
			 bandMemberView.bandMemberName = (TextView) rowView.findViewById(R.id.band_member_name);
			bandMemberView.bandMemberStatus = (TextView) rowView.findViewById(R.id.band_member_status);
			bandMemberView.entityName = (TextView) rowView.findViewById(R.id.entity_name);
			rowView.setTag(bandMemberView);
		} else {
			// A recycled row carries the holder it was created with, so the text view lookups are
			// not repeated.
			bandMemberView = (BandMemberView) rowView.getTag();
		}
		
		BandMember bandMember = BandMembers.get(position);
		String bname = bandMember.getBaseUser().getName();
		String status= bandMember.getStatus();
		
		bandMemberView.bandMemberName.setText(bname);
		bandMemberView.bandMemberStatus.setText(status);
		
		if (editMode){
			
			CheckedTextView bandMemberCheck = (CheckedTextView) rowView.findViewById(R.id.band_member_check);
			bandMemberCheck.setVisibility(View.VISIBLE);
			// Reset to unchecked on every bind in edit mode, so a recycled row does not carry a
			// tick over to another member's position.
			bandMemberCheck.setChecked(false);
		}
		else{
			CheckedTextView bandMemberCheck = (CheckedTextView) rowView.findViewById(R.id.band_member_check);
			// GONE rather than INVISIBLE, so the hidden box takes no space in the row.
			bandMemberCheck.setVisibility(View.GONE);
		}
		
		return rowView;
	}
	
	private void showBandMember(String bandMemberyearPassed, String entityName) {
		
		bandMemberView.bandMember.setVisibility(View.VISIBLE);
		bandMemberView.entityName.setText(entityName);
	}

	/*
	 * Individual list item layout
	 */
	protected static class BandMemberView {
		protected RelativeLayout bandMember;
		protected TextView bandMemberName;
		protected TextView bandMemberStatus;
		protected TextView entityName;
	}


}
