/*
 * Binds PerformanceHeader items to rows that show artist, venue, payment status and the day and
 * month of the performance, and groups the rows by year. getView inflates or recycles a row and
 * stores its PerformanceView holder in the instance field performanceView. It fills the holder
 * from the item at that position and shows or hides a check mark from the static editMode flag. It
 * then compares the item's year with the previous item's year to decide whether the row carries a
 * year banner. showPerformanceHeader writes through that same field, so it is only correct while
 * getView is binding a row.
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
import com.talbetix.android.onlineservices.data.model.PerformanceHeader;

import java.text.SimpleDateFormat;
import java.util.List;

public class PerformanceListAdapter extends ArrayAdapter {

	/**
	 * Cached child views of one row, stored as the row's tag. performanceHeader is the banner
	 * container, and performanceYear and entityName sit inside it.
	 */
	protected static class PerformanceView {
			protected TextView venueName;
			protected TextView artistName;
			protected TextView performanceMonth;
			protected TextView performanceDay;
			protected TextView paymentStatus;
			protected RelativeLayout performanceHeader;
			protected TextView performanceYear;
			protected TextView entityName;
	}
	/**
	 * Static and shared by all instances. Each formatter extracts one part of the performance
	 * date, and the year string is also the key for grouping.
	 */
	protected static SimpleDateFormat	getYear 		= new SimpleDateFormat("yyyy"); 
	protected static SimpleDateFormat	getMonth 		= new SimpleDateFormat("MMM");
	protected static SimpleDateFormat	getDay 			= new SimpleDateFormat("dd");
	/**
	 * Static, so setEditMode on any instance changes check-mark visibility for every
	 * PerformanceListAdapter the next time its rows are bound.
	 */
	private static boolean				editMode 		= false;
	private 			String   		entityName 		= "";
	/**
	 * Holds the holder of the row that getView bound most recently. showPerformanceHeader reads
	 * it, so calling that method outside a bind would change whichever row was bound last.
	 */
	private PerformanceView	 			performanceView;
    
    /**
     * Field initializers run after super() returns, so getContext() here already gives the
     * constructor's context.
     */
    private LayoutInflater inflater 					= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private final List<PerformanceHeader> 				PerformanceHeaders;

	public PerformanceListAdapter(Context context, int textViewResourceId, List<PerformanceHeader> PerformanceHeaders, String entName) {
		super(context, textViewResourceId, PerformanceHeaders);
		entityName = entName;
    	this.PerformanceHeaders = PerformanceHeaders;
    }	// constructor()
    public void setEditMode(boolean editMode){
    	PerformanceListAdapter.editMode = editMode;
    }
    public boolean getEditMode(){
    	return editMode;
    }
	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.performance_list_item, null);
			performanceView = new PerformanceView();
			performanceView.artistName				= (TextView) rowView.findViewById(R.id.artist_name);
			performanceView.venueName				= (TextView) rowView.findViewById(R.id.venue_name);
			performanceView.paymentStatus			= (TextView) rowView.findViewById(R.id.payment_status);
			performanceView.performanceMonth		= (TextView) rowView.findViewById(R.id.calendar_month);
			performanceView.performanceDay			= (TextView) rowView.findViewById(R.id.calendar_day);
			performanceView.performanceHeader		= (RelativeLayout)rowView.findViewById(R.id.performance_header);
			performanceView.performanceYear			= (TextView) rowView.findViewById(R.id.performance_year);
			performanceView.entityName				= (TextView) rowView.findViewById(R.id.entity_name);
			rowView.setTag(performanceView);
		} else {
			performanceView = (PerformanceView) rowView.getTag();
		}
		
		// Items are read straight from the constructor's list, so the year grouping below depends
		// on that list's order.
		PerformanceHeader	performanceHeader = PerformanceHeaders.get(position);
		performanceView.artistName.setText(performanceHeader.getArtistName());
		performanceView.venueName.setText(performanceHeader.getVenueName().trim());
		performanceView.paymentStatus.setText(performanceHeader.getPerformanceStatus());
		performanceView.performanceMonth.setText(getMonth.format(performanceHeader.getPerformanceDate()));
		performanceView.performanceDay.setText(getDay.format(performanceHeader.getPerformanceDate()));
		
		// In edit mode each bound row shows an unchecked mark, so a checked state does not survive
		// a rebind.
		if (editMode) {
			CheckedTextView performanceCheck = (CheckedTextView) rowView.findViewById(R.id.performance_check);
			performanceCheck.setVisibility(View.VISIBLE);
			performanceCheck.setChecked(false);
		}
		else {
			CheckedTextView performanceCheck = (CheckedTextView) rowView.findViewById(R.id.performance_check);
			performanceCheck.setVisibility(View.GONE);
		}
		String      currentPerformanceHeaderYear 		= getYear.format(performanceHeader.getPerformanceDate());
		// A row shows the banner when it is first or when its year differs from the previous
		// item's year. With years Y1, Y1, Y2, the banner shows at positions 0 and 2 and is hidden
		// at 1.
		if (position > 0) {
			PerformanceHeader	performanceHeaderPrevious 		= PerformanceHeaders.get(position-1);
			String				previousPerformanceHeaderYear	= getYear.format(performanceHeaderPrevious.getPerformanceDate()); 
			if (!previousPerformanceHeaderYear.equals(currentPerformanceHeaderYear))
				showPerformanceHeader(currentPerformanceHeaderYear, entityName);
			else 
				performanceView.performanceHeader.setVisibility(View.GONE);
		}
		else {
			// Position 0 has no previous item, so it always opens with a banner.
			showPerformanceHeader(currentPerformanceHeaderYear, entityName);
		}
		return rowView;
	}
	/**
	 * Only shows and fills the banner; getView does the hiding. Both cases are needed because a
	 * recycled row may still carry the other state.
	 */
	private void showPerformanceHeader(String performanceyearPassed, String entityName) {
		performanceView.performanceHeader.setVisibility(View.VISIBLE);
		performanceView.performanceYear.setText(performanceyearPassed);
		performanceView.entityName.setText(entityName);
	}
		
}	// class
