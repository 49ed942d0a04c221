/*
 * Renders each Title as a list row showing its name and a one-line, end-ellipsized list of writer
 * names, with a per-row check box when select mode is on. getView recycles rows through a
 * TitleView holder stored as the row's tag and indexes the titles list given to the constructor by
 * position. The select-mode flag is set by callers and takes effect the next time a row is drawn.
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
import com.talbetix.android.onlineservices.data.model.InterestedParty;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.view.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class WorkListAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
    private final List<Title> titles;
    private static final String TAG = WorkListAdapter.class.getSimpleName(); 
    /**
     * Read by getView on every row to show or hide the work_check view.
     */
    private boolean selectMode;

    public WorkListAdapter(Context context, int textViewResourceId, List<Title> titles) {
        super(context, textViewResourceId, titles);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.titles = titles;        
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
    private List<InterestedParty> songWriters = new ArrayList<InterestedParty>();
    
    /**
     * View holder for the views we need access to
     */
    protected static class TitleView {
        protected TextView titleName;
        protected TextView titleStatus;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Title title;
        // Filled either from a new inflation or from the recycled row's tag, so every row built
        // here carries a TitleView tag.
        TitleView titleView = null;
        String workWriters = "";
        
        if (convertView == null) {
        	convertView = inflater.inflate(
                    R.layout.work_list_item, null);
            
            titleView = new TitleView();
          
            titleView.titleName = (TextView) convertView.findViewById(R.id.work_name);
            titleView.titleStatus = (TextView) convertView
                    .findViewById(R.id.work_writer);
            convertView.setTag(titleView);
        } else {
            titleView = (TitleView) convertView.getTag();
        }

        title = titles.get(position);
        titleView.titleName.setText(title.getTitleName());
        // Same view id as titleStatus, looked up again and cast to RobotoTextView to set its line
        // count and ellipsizing.
        RobotoTextView workWritersView = (RobotoTextView) convertView .findViewById(R.id.work_writer); 
        // Reset on every bind, because a recycled row may have been left INVISIBLE by a title with
        // null parties.
        workWritersView.setVisibility(View.VISIBLE);
        workWritersView.setLines(1);
        workWritersView.setEllipsize(TextUtils.TruncateAt.END);
        workWriters = getContext().getString(R.string.works_writers); 

        // Writers are listed only for a title with a positive id or number; otherwise the row
        // shows the works_writers prefix alone.
        if (title.getTitleId() > 0 || title.getTitleNumber() > 0) {
			List<InterestedParty> parties = title.getParties();
			if (parties != null) {
				for (InterestedParty s : parties) {
					// Case-insensitive match, so a type of "writer" or "Writer" also counts.
					if ("WRITER".equals(s.getInterestedPartyType().toUpperCase())) {
						// Example: prefix P with writers A and B builds "PA,B," and the
						// lastIndexOf step below trims it to "PA,B".
						workWriters += s.getIpName() + ",";
						songWriters.add(s);
					}
				}
				// Drop the trailing separator
				int lastComma = workWriters.lastIndexOf(",");
				if (lastComma >= 0) {
					workWriters = workWriters.substring(0, lastComma);
				}
			} else {
				// INVISIBLE keeps the row's height, unlike GONE.
				workWritersView.setVisibility(View.INVISIBLE);
			}
		}
        workWritersView.setText(workWriters);
        
        // Show check box when required
        if(selectMode){
        	convertView.findViewById(R.id.work_check).setVisibility(View.VISIBLE);
        } else {
        	// Hidden again, since a recycled row may have shown it in select mode.
        	convertView.findViewById(R.id.work_check).setVisibility(View.GONE);
        }

        return convertView;

    }
}
