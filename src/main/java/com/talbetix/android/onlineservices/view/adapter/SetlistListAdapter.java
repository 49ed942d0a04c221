/*
 * Binds Setlist items to rows that show a name and a title count, each with a check mark and a
 * click target. getView inflates or recycles a row and fills its SetlistView holder. It shows the
 * check mark only in edit mode, marks the selected position in select mode, and attaches a click
 * listener that calls back into the SetlistListFragment. The two mode flags are static and shared
 * by all instances, while the selected position belongs to each adapter.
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
import com.talbetix.android.onlineservices.data.model.Setlist;
import com.talbetix.android.onlineservices.view.fragment.SetlistListFragment;

import java.util.List;

public class SetlistListAdapter extends ArrayAdapter {

    ////////////////////////////////////////////////////////////
    // PROTECTDED MEMBERS
    ////////////////////////////////////////////////////////////
    
	protected static class SetlistView {
	    protected TextView setlistName;
	    protected TextView setlistTitleCount;
	}
	
    ////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS
    ////////////////////////////////////////////////////////////
	
	private static boolean editMode 	 	= false;
	/**
	 * Both mode flags are static, so setEditMode or setSelectMode on one adapter affects the rows
	 * of every SetlistListAdapter at their next bind.
	 */
	private static boolean selectMode 	 	= false;
    
    private LayoutInflater inflater 		= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    /**
     * getView reads rows from this list, and so does the click handler later on. The list's
     * contents at click time decide which setlist is opened.
     */
    private final List<Setlist> Setlist;
    /**
     * Gets both click callbacks and is held for the adapter's lifetime.
     */
    private SetlistListFragment setlistListFragment;
	/**
	 * -1 means no row is selected, since list positions start at 0.
	 */
	private int selected = -1;
	
    ////////////////////////////////////////////////////////////
    // SINGLETONS / CONSTRUCTORS / INITIALIZATION
    ////////////////////////////////////////////////////////////
    
    public SetlistListAdapter(Context context, int textViewResourceId, List<Setlist> Setlist, SetlistListFragment setlistListFragment) {
    	super(context, textViewResourceId, Setlist);
    	this.Setlist = Setlist;
    	this.setlistListFragment = setlistListFragment;
    }	// constructor()

    ////////////////////////////////////////////////////////////
    // ACCESSORS
    ////////////////////////////////////////////////////////////
    
    public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		SetlistListAdapter.editMode = editMode;
	}
	
	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		SetlistListAdapter.selectMode = selectMode;
	}
    
	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

    ////////////////////////////////////////////////////////////
    // OVERRIDDEN METHODS
    ////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		SetlistView setlistView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.setlist_list_item, null);
			setlistView = new SetlistView();
			setlistView.setlistName = (TextView)rowView.findViewById(R.id.setlist_name);
			setlistView.setlistTitleCount = (TextView)rowView.findViewById(R.id.setlist_title_count);
			rowView.setTag(setlistView);
		} else {
			setlistView = (SetlistView) rowView.getTag();
		}
		
		Setlist setlist = Setlist.get(position);
		setlistView.setlistName.setText(setlist.getTemplateName());
		
		int titleCount = setlist.getTitleCount();
		// For example, a count of 12 gives "12 " followed by the setlist_titles string.
		String songs = titleCount + " " + getContext().getString(R.string.setlist_titles);
		setlistView.setlistTitleCount.setText(songs);
		// Looked up on every bind because the holder does not cache it.
		CheckedTextView setlistCheck = (CheckedTextView)rowView.findViewById(R.id.setlist_check);
		
		// In edit mode the mark is shown and cleared. Outside edit mode it is hidden, though the
		// select-mode step below still sets its checked state.
		if (editMode){
			 setlistCheck.setVisibility(View.VISIBLE);
			 setlistCheck.setChecked(false);
		}else{
			setlistCheck.setVisibility(View.GONE);
		}
		// The click listener is set in both modes, so a recycled row never keeps the position it
		// was bound to before; the click handler checks editMode.
		setOnClicks(rowView, position);
		// Runs after the edit-mode reset, so in select mode the selected row ends up checked even
		// when edit mode is also on. With selected = 2, only position 2 is checked.
		if (selectMode){
			if(selected==position){
				setlistCheck.setChecked(true);
			}else{
				setlistCheck.setChecked(false);
			}
		}
		return rowView;
	}	// getView()
	
    ////////////////////////////////////////////////////////////
    // EVENT HANDLERS
    ////////////////////////////////////////////////////////////

	/**
	 * Setlist selection event handler
	 * 
	 * @param rowView in the parent list
	 */
	private void setOnClicks(final View rowView, final int position) {
    	// The listener captures this bind's row and position. In edit mode the fragment gets both;
    	// otherwise the fragment loads the detail for the template id of the setlist at that
    	// position.
    	rowView.findViewById(R.id.setlist_details).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (editMode){
					setlistListFragment.clickedRow(rowView, position);
				}else{
					Setlist setlist = Setlist.get(position);
					setlistListFragment.loadSetlistDetail(setlist.getTemplateId());
				}
			}
		});
    }	// setOnClicks()

}	// class
