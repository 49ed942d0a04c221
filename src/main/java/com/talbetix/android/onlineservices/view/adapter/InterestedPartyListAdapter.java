/*
 * Lists a work's interested parties grouped as writers, then artists, then publishers, with a
 * heading above the first row of each group and a divider between rows of the same group. The
 * constructor reorders the given parties into that grouped list. getView binds a row from it,
 * setting the name, affiliation, share and IP name number lines, and compares the party type with
 * the previous row's to choose heading or divider. getView stores the current row holder in a
 * field that showHeader writes to, so showHeader only acts on the row being bound.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.InterestedParty;

import java.util.ArrayList;
import java.util.List;

/*
 * Individual list items for the songwriter and publisher names.
 */
public class InterestedPartyListAdapter extends ArrayAdapter {

	/**
	 * Grouped copy built in the constructor; each input party lands in exactly one group, so its
	 * size equals the superclass count.
	 */
	private final List<InterestedParty> InterestedParties;

	private LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	private InterestedPartyView interestedPartyView;

	public InterestedPartyListAdapter(final Context context,
			final int textViewResourceId,
			final List<InterestedParty> interestedParties) {
		super(context, textViewResourceId, interestedParties);
		List <InterestedParty> writers = new ArrayList<InterestedParty>();
		List <InterestedParty> publishers = new ArrayList<InterestedParty>();
		List <InterestedParty> sortedInterestedParties = new ArrayList<InterestedParty>();
		List <InterestedParty> artists = new ArrayList<InterestedParty>();
		
		if(interestedParties != null)
		{
		for(InterestedParty i : interestedParties)
		{
			// Any type other than WRITER or ARTIST, including PUBLISHER, goes to the last group;
			// order within a group follows the input list.
			if(i.getInterestedPartyType().equals("WRITER"))
				writers.add(i);
			else if(i.getInterestedPartyType().equals("ARTIST"))
				artists.add(i);
			else
				publishers.add(i);
			}	
		}
		
		for(InterestedParty i : writers)
		{
			sortedInterestedParties.add(i);
		}
		for(InterestedParty i : artists)
		{
			sortedInterestedParties.add(i);
		}
		for(InterestedParty i : publishers)
		{
			sortedInterestedParties.add(i);
		}

		this.InterestedParties = sortedInterestedParties;
	}

	
/*
 * getView Method sets layout for songwriter and publisher name list items.
 */
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = inflater.inflate(R.layout.work_info_list_item, null);
			interestedPartyView = new InterestedPartyView();
			interestedPartyView.name = (TextView) rowView
					.findViewById(R.id.song_writer_publisher);
			interestedPartyView.headingContainer = (LinearLayout) rowView
					.findViewById(R.id.header_container);
			interestedPartyView.heading = (TextView) rowView
					.findViewById(R.id.songwriter_publisher_Header);
			interestedPartyView.lineTwo = (TextView) rowView
					.findViewById(R.id.second_line);
			interestedPartyView.lineThree = (TextView) rowView
					.findViewById(R.id.third_line);
			interestedPartyView.lineFour = (TextView) rowView
					.findViewById(R.id.fourth_line);
			interestedPartyView.divider = rowView.findViewById(R.id.divider);
			rowView.setTag(interestedPartyView);
		} else {
			interestedPartyView = (InterestedPartyView) rowView.getTag();
		}
		
		// Heading and divider are hidden first because a recycled row may still show them from an
		// earlier position; the checks below turn on only what this row needs.
		interestedPartyView.headingContainer.setVisibility(View.GONE);
		interestedPartyView.divider.setVisibility(View.GONE);
		
		InterestedParty interestedParty;
		interestedParty = InterestedParties.get(position);

		String iname = interestedParty.getIpName();

		interestedPartyView.name.setText(iname);
		
		// Artists always keep lines two to four hidden: the later branches only change their text
		// or hide them again.
		if (interestedParty.getInterestedPartyType().equals("ARTIST")) {
			interestedPartyView.lineTwo.setVisibility(View.GONE);
			interestedPartyView.lineThree.setVisibility(View.GONE);
			interestedPartyView.lineFour.setVisibility(View.GONE);
		} else {
			interestedPartyView.lineTwo.setVisibility(View.VISIBLE);
			interestedPartyView.lineThree.setVisibility(View.VISIBLE);
			interestedPartyView.lineFour.setVisibility(View.VISIBLE);
		}
		
		String affiliation = interestedParty.getCurrentAffiliation();
		if (affiliation != null && affiliation.length() > 0) {
			interestedPartyView.lineTwo.setText("Current Affiliation: " + affiliation);
		} else {
			interestedPartyView.lineTwo.setVisibility(View.GONE);
		}
		
		double shares = interestedParty.getParticipantShare();
		// A share of exactly 0 hides the line instead of showing 0%.
		if (shares != 0) {
			String displayShare;
			// Whole numbers drop the decimals, one-decimal values keep one, and others are rounded
			// to two: 25.0 gives 25%, 12.5 gives 12.5% since 125 minus 125 is 0, and 33.333 gives
			// 33.33%.
			if (shares - (int) shares == 0) {
				displayShare = String.format("%d", (int)shares);
			} else if (shares * 10 - (int)(shares * 10) == 0) {
				displayShare = String.format("%.1f", shares);
			}else {
				displayShare = String.format("%.2f", shares);
			}
			interestedPartyView.lineThree.setText("Shares: " + displayShare + "%");
		}else {
			interestedPartyView.lineThree.setVisibility(View.GONE);
		}
		
		String ipNum = interestedParty.getIpNameNumber();
		if (ipNum != null && ipNum.length() > 0) {
			interestedPartyView.lineFour.setText("IP Name #: " + ipNum);
		} else {
			interestedPartyView.lineFour.setVisibility(View.GONE);
		}
		
		
		
		// Because rows are grouped, a type change from the previous row marks the first row of a
		// new group: for writer, writer, artist, positions 0 and 2 get headings and position 1
		// gets the divider.
		if (position > 0) {
			InterestedParty interestedPartyPrevious = InterestedParties
					.get(position - 1);
			if (!interestedPartyPrevious.getInterestedPartyType().equals(
					interestedParty.getInterestedPartyType())) {
				
				showHeader(interestedParty.getInterestedPartyType());
			} else {
				if (interestedParty.getInterestedPartyType() != "ARTIST") {
					
				}
				interestedPartyView.divider.setVisibility(View.VISIBLE);
			}
		} else {
			showHeader(interestedParty.getInterestedPartyType());
		}

		return rowView;
	}
	
	
	/*
	 * Method to set headers for list items depending on what sort of interested parties they are.
	 */
	private void showHeader(String type) {
		if (type.equals("WRITER")) {
			interestedPartyView.heading.setText("SONGWRITERS/COMPOSERS");
		} else if (type.equals("ARTIST")) {
			interestedPartyView.heading.setText("ARTISTS");
		} else if (type.equals("PUBLISHER")) {
			interestedPartyView.heading.setText("PUBLISHERS");
		}
		interestedPartyView.headingContainer.setVisibility(View.VISIBLE);
	}

	/*
	 * Returns the number of list items, or 0 if it can't be determined.
	 */
	@Override
	public int getCount() {
		// Any exception from the superclass count, such as one from a missing list, yields 0, so
		// the list simply shows no rows.
		int result = 0;
		try {
			result = super.getCount();
		} catch (Exception ex) {
		}
		return result;
	}

	/*
	 * Individual list item layout
	 */
	protected static class InterestedPartyView {
		protected TextView name;
		protected TextView heading;
		protected LinearLayout headingContainer;
		protected TextView lineTwo;
		protected TextView lineThree;
		protected TextView lineFour;
		protected View divider;
		
	}

}
