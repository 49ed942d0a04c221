/*
 * Lists options as one-line labels in nav_list_item rows, reusing a cached OptionView holder on
 * recycled rows, and keeps a selected index that callers set and read; getView itself does not
 * look at it.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Option;

import java.util.List;

public class OptionAdapter extends ArrayAdapter<Option> {
	private List<Option> options;
	/**
	 * -1 stands for no selection until setSelected is called.
	 */
	private int selected = -1;
	private LayoutInflater inflater = (LayoutInflater) getContext()
	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public OptionAdapter(final Context context, final int textViewResourceId,
			final List<Option> options) {
		super(context, textViewResourceId, options);
		this.options = options;

	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		OptionView optionView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nav_list_item,
					null);
			optionView = new OptionView();
			optionView.optionName = (TextView) convertView
			.findViewById(R.id.label);
			// Single-line with end ellipsis is set once at inflation; recycled rows keep it, so
			// long names are cut with an ellipsis on every row.
			optionView.optionName.setLines(1);
			optionView.optionName.setEllipsize(TextUtils.TruncateAt.END);
			convertView.setTag(optionView);
		} else {
			optionView = (OptionView) convertView.getTag();
		}

		Option option = options.get(position);
		optionView.optionName.setText(option.getName());

		return convertView;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	protected static class OptionView {
		protected TextView optionName;
	}

}
