/*
 * Binds Band items to band_list_item rows for choosing one band. Each row shows the name and
 * status, hides the delete icon and shows a check mark. Only the row whose position equals the
 * stored selection is checked. Callers set that selection through setSelected and read it with
 * getSelected.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Band;

import java.util.List;

public class BandArtistListAdapter extends ArrayAdapter<Band> {
	
	protected static final String TAG = BandArtistListAdapter.class.getSimpleName();
	
	private LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private final List<Band> Bands;
	/**
	 * A single holder field is reassigned on every getView call rather than kept per call.
	 */
	private BandView bandView;
	
	/**
	 * -1 means no row is checked, since positions start at 0.
	 */
	private int selected = -1;
	
	public BandArtistListAdapter(Context context, int textViewResourceId, List<Band> bands) {
		super(context, textViewResourceId, bands);
		this.Bands = bands;
	}
	
	/**
	 * The delete icon and status visibility are set only when a row is inflated; the check
	 * visibility and state are set on every bind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (null == rowView) {
			rowView = inflater.inflate(R.layout.band_list_item, null);
			
			bandView = new BandView();
			bandView.bandName = (TextView) rowView.findViewById(R.id.band_name);
			bandView.bandCheck = (CheckedTextView) rowView.findViewById(R.id.band_check);
			bandView.bandStatus = (TextView) rowView.findViewById(R.id.band_status);
			TextView bandStatus = (TextView)rowView.findViewById(R.id.band_status);
			bandStatus.setVisibility(View.VISIBLE);
			ImageView delImg = (ImageView)rowView.findViewById(R.id.bandItemDelete);
			delImg.setVisibility(View.GONE);
			rowView.setTag(bandView);	
		} else {
			bandView = (BandView) rowView.getTag();
		}
		
		Band band = this.Bands.get(position);
		
		bandView.bandName.setText(band.getName());
		bandView.bandStatus.setText(band.getStatus());
		
		// Cleared first, then set again below from the selection, so a reused row never keeps an
		// old check.
		CheckedTextView bandCheck = (CheckedTextView)rowView.findViewById(R.id.band_check);
		bandCheck.setVisibility(View.VISIBLE);
		bandCheck.setChecked(false);
		        
	        // For example, with selected 2, only the row at position 2 is checked.
	        if(selected == position){
	        	bandView.bandCheck.setChecked(true);
	        }
	        else{
	        	bandView.bandCheck.setChecked(false);	        	
	        }
	       
	        return rowView;
	    }

	public int getSelected(){
		return selected;
	}

	/**
	 * Only stores the value; rows show the new selection the next time they are bound.
	 */
	public void setSelected(int selected){
		this.selected = selected;
	}
	
	
	
	protected static class BandView {
		protected TextView bandName;
		protected TextView bandStatus;
		protected CheckedTextView bandCheck;
	}	
	
}
