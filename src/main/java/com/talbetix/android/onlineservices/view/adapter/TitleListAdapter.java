/*
 * Binds Title items to rows that show a name, an optional registration status and a check mark.
 * The check mark follows a list of checked positions given through setCheckedList, and
 * setHideStatus turns the status line off for all rows. getView recycles rows through a TitleView
 * holder. It recomputes check state and status visibility on each bind, so a recycled row never
 * shows another item's state.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Title;

import java.util.ArrayList;
import java.util.List;

public class TitleListAdapter extends ArrayAdapter {

	protected static class TitleView {

		protected TextView    			titleName;
		protected TextView				titleStatus;
		protected CheckedTextView 		titleCheckbox;
	}
	
	private static final String TAG 				= WorkListAdapter.class.getSimpleName();
	
    ////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS
    ////////////////////////////////////////////////////////////
    
    private LayoutInflater inflater 			= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private final List<Title> titles;
    private boolean hideStatus;
    
    private boolean isEditing					= true;

	/**
	 * Holds the positions of checked rows, not title ids. It starts empty, so every row begins
	 * unchecked, and setCheckedList swaps in the caller's list, which is then read on every bind.
	 */
	private List<Integer> checkList = new ArrayList<Integer>();
    
    public TitleListAdapter(Context context, int textViewResourceId, List<Title> titles) {
    	super(context, textViewResourceId, titles);
    	this.titles = titles;
    }	// constructor()
   
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		TitleView titleView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.title_list_item, null);
			titleView = new TitleView();
			titleView.titleName 							=	(TextView) rowView.findViewById(R.id.title_name);
			titleView.titleStatus							=	(TextView) rowView.findViewById(R.id.title_status);
			titleView.titleCheckbox							=	(CheckedTextView) rowView.findViewById(R.id.title_check);
			rowView.setTag(titleView);
		} else {
			titleView = (TitleView) rowView.getTag();
		}
		
		// contains compares the boxed position by value.
		if(checkList.contains(position)) {
			titleView.titleCheckbox.setChecked(true);
		}
		else {
			titleView.titleCheckbox.setChecked(false);
		}
		
		Title	title = titles.get(position);
	    titleView.titleName.setText(title.getTitleName());
	    
	    int titleId = title.getTitleId();
	    
	    // Visibility is set in both branches because a recycled row may carry the other state.
	    if(hideStatus) {
	    	rowView.findViewById(R.id.title_status).setVisibility(View.GONE);
	    }
	    else {
	    	rowView.findViewById(R.id.title_status).setVisibility(View.VISIBLE);
	    	
			String status;
			
			// A positive title id counts as registered; zero or a negative id counts as pending.
			if (titleId > 0){
				status = getContext().getString(R.string.registered);
			}else{
				status = getContext().getString(R.string.pending); 
			}
			
	    
			String	workStatus = getContext().getString(R.string.works_status) +  status;
					
			// Only registered titles get the number suffix. For example, id 42 gives works_status
			// + registered + bmi_work_number + "42".
			if (titleId > 0){
				workStatus = workStatus + getContext().getString(R.string.bmi_work_number) + title.getTitleId(); 
			}
			titleView.titleStatus.setText(workStatus);
	    }
	    
	    

		return rowView;
	}

	/**
	 * Rows show the new list only once the list view rebinds them, for example after
	 * notifyDataSetChanged.
	 */
	public void setCheckedList(List<Integer> checkList) {
		this.checkList = checkList;
	}


	public void setHideStatus(boolean hideStatus) {
		this.hideStatus = hideStatus;
	}
}	// class
