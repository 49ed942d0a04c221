/*
 * Shows entity names as single-label rows, inflating nav_list_item only when the list offers no
 * recycled view and keeping the label in an EntityView holder stored as the row's tag.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Entity;

import java.util.List;

/*
 * Individual list items for the entity names.
 */
public class EntityListAdapter extends ArrayAdapter {
	
	private final List<Entity> entities;
	
	private LayoutInflater inflater = (LayoutInflater) getContext()
	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


	public EntityListAdapter(final Context context, final int textViewResourceId,
			final List<Entity> entities) {
		super(context, textViewResourceId, entities);
		// The same list is handed to the superclass, so its count matches the indices getView
		// reads.
		this.entities = entities;
	

	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View rowView = convertView;
		EntityView entityView;
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.nav_list_item, null);
			entityView = new EntityView();
			entityView.entityName = (TextView) rowView.findViewById(R.id.label);

			rowView.setTag(entityView);
		} else {
			// Recycled rows reuse their cached label, and the text is overwritten below, so no old
			// name survives.
			entityView = (EntityView) rowView.getTag();
		}

		Entity entity = entities.get(position);
		entityView.entityName.setText(entity.getEntityName());
		
		return rowView;
	}

	
	/*
	 * Individual list item layout
	 */
	protected static class EntityView {
		protected TextView entityName;
	}

}
