/*
 * Shows mock group names in single-label nav_list_item rows, inflating only when no recycled view
 * is offered and keeping the label in a MockGroupView holder stored as the row's tag, so later
 * binds skip the lookup.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.MockGroup;

import java.util.ArrayList;

public class MockGroupListAdapter extends ArrayAdapter {

	private final ArrayList<MockGroup> mockGroups;
	private LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public MockGroupListAdapter(Context context, int textViewResourceId,
			ArrayList<MockGroup> mockGroups) {
		super(context, textViewResourceId, mockGroups);

		// The same list backs the superclass, so the count it reports matches the indices getView
		// reads.
		this.mockGroups = mockGroups;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MockGroupView mockGroupView;
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.nav_list_item, null);
			mockGroupView = new MockGroupView();
			mockGroupView.mockGroupName = (TextView) rowView
					.findViewById(R.id.label);
			rowView.setTag(mockGroupView);
		} else {
			mockGroupView = (MockGroupView) rowView.getTag();
		}

		MockGroup mockGroup = mockGroups.get(position);
		// Always overwritten, so a recycled row does not keep another group's name.
		mockGroupView.mockGroupName.setText(mockGroup.getName());

		return rowView;

	}

	protected static class MockGroupView {
		protected TextView mockGroupName;
	}

}
