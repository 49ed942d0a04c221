/*
 * Shows the titles returned by a catalog search for a given title and artist, lets the user tick
 * any number of them, and on "done" appends the ticked titles to the activity's performance list
 * or setlist before going back out of the search flow. onCreateView starts LoadFragmentTask, which
 * fetches the titles off the main thread and then either builds one row per title or shows a
 * no-results message. The ticked rows are kept in addList as row indexes into titles. The list is
 * handed to the activity before opening a title's details and read back in onResume, so the ticks
 * survive that round trip.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.TitleHelper;
import com.talbetix.android.onlineservices.data.model.InterestedParty;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads its inputs from the arguments bundle; getArguments() is not null-checked, so the fragment
 * must be created with a bundle.
 */
public class SetlistEditCoverResultsFragment extends AppFragment {
	private static final String TAG = SetlistEditCoverResultsFragment.class.getSimpleName();
	
	private String title;
	private String artist;
	private List<Title> titles;
	private LinearLayout workItemContainer;
	/**
	 * Indexes into titles in the order they were ticked; this order decides the order in which
	 * titles are appended on done.
	 */
	private List<Integer> addList = new ArrayList<Integer>();
	private boolean setlist = false;
	private boolean performance = false;
	private List<InterestedParty> songWriters = new ArrayList<InterestedParty>();
	
	/**
	 * A missing "title" or "artist" leaves the field null, and the matching header line stays
	 * hidden.
	 */
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		artist = getArguments().getString("artist");
		setlist = getArguments().getBoolean("setlist", false);
		performance = getArguments().getBoolean("performance", false);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		root = inflater.inflate(R.layout.cover_search_result_list, null);
		attachProgressViews();
		showEditTitle(getString(R.string.catalog_search_result_name));
		if (title != null && title.trim().length() > 0){
			TextView titleView = (TextView)root.findViewById(R.id.search_title_text);
			titleView.setText(getString(R.string.catalog_search_results_title)+title);
			titleView.setVisibility(View.VISIBLE);
		}
		if (artist != null && artist.trim().length() > 0){
			TextView participantView = (TextView)root.findViewById(R.id.search_participant_text);
			participantView.setText(getString(R.string.catalog_search_results_participant)+artist);
			participantView.setVisibility(View.VISIBLE);
		}
		
		// Click handlers are wired before the task starts, so "done" is live while the search
		// runs; with nothing ticked it does nothing.
		setOnClicks();
		new LoadFragmentTask().execute();
		return root;
	}

	/**
	 * Builds one row per title and pre-ticks any row whose index is already in addList.
	 */
	private void showWorkList(){
		if (titles != null){
			if (titles.size() > 0){
				LayoutInflater workInflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				workItemContainer = (LinearLayout)root.findViewById(R.id.checked_work_item_container);
				for (int i =0; i < titles.size(); i++){
					RelativeLayout checkedWorkListItem = (RelativeLayout)workInflate
							.inflate(R.layout.checked_work_list_item, null);
					RobotoTextView workNameView = (RobotoTextView)checkedWorkListItem.
							findViewById(R.id.work_name);
					RobotoTextView workWritersView = (RobotoTextView)checkedWorkListItem.
							findViewById(R.id.work_writers);
					workWritersView.setLines(1);
					workWritersView.setEllipsize(TextUtils.TruncateAt.END);
					RobotoTextView workPositionView = (RobotoTextView)checkedWorkListItem.
							findViewById(R.id.work_position);
					RobotoTextView checkedWorkPositionView = (RobotoTextView)checkedWorkListItem.
							findViewById(R.id.checked_work_position);
					Title title = titles.get(i);
					workNameView.setText(title.getTitleName());
					String workWriters = getString(R.string.works_writers);
					// Writers are listed only for titles with a positive id; other titles show the
					// label text alone.
					if (title.getTitleId() > 0){
						List<InterestedParty> parties = title.getParties();
						if (parties != null){
							for (InterestedParty party : parties){
								// Only parties whose type is "WRITER", in any letter case, are
								// listed; getInterestedPartyType() is not null-checked.
								if ("WRITER".equals(party.getInterestedPartyType().toUpperCase())){
									workWriters = workWriters+party.getIpName()+",";
									songWriters.add(party);
								}
							}
							// Drops the trailing comma, so a label of "Writers: " with writers A
							// and B gives "Writers: A,B". With no writers there is no comma,
							// lastIndexOf returns -1 and the text is left as it is.
							int lastCommaIndex = workWriters.lastIndexOf(",");
							if (lastCommaIndex > 0){
								workWriters = workWriters.substring(0, lastCommaIndex);
							}
						} else {
							workWritersView.setVisibility(View.INVISIBLE);
						}
					}
					workWritersView.setText(workWriters);
					// Stores the row index as text in two views; the click handlers parse it back
					// from these views instead of capturing i.
					workPositionView.setText(Integer.toString(i));
					checkedWorkPositionView.setText(Integer.toString(i));
					workItemContainer.addView(checkedWorkListItem);
					CheckedTextView songCheck = (CheckedTextView)checkedWorkListItem
							.findViewById(R.id.work_check);
					if (addList.contains(i)){
						songCheck.setChecked(true);
					}
					RelativeLayout workCheckContainer = (RelativeLayout)checkedWorkListItem.findViewById(R.id.work_check_container);
					workCheckContainer.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View view) {
							CheckedTextView workCheck = (CheckedTextView)view.findViewById(R.id.work_check);
							RobotoTextView checkedWorkPositionView = (RobotoTextView)view.findViewById(R.id.checked_work_position);
							int checkedWorkPosition = Integer.parseInt(checkedWorkPositionView.getText().toString());
							if (!workCheck.isChecked()){
								addList.add(checkedWorkPosition);
								workCheck.setChecked(true);
							} else {
								// indexOf finds where the value sits, and remove(int) then removes
								// by that position, so the Integer is not mistaken for an index.
								int addListItemIndex = addList.indexOf(checkedWorkPosition);
								addList.remove(addListItemIndex);
								workCheck.setChecked(false);
							}
						}
					});
					RelativeLayout work_name_container = (RelativeLayout)checkedWorkListItem.findViewById(R.id.work_name_container);
					work_name_container.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View view) {
							RobotoTextView workNameView = (RobotoTextView)view.findViewById(R.id.work_name);
							RobotoTextView workPositionView = (RobotoTextView)view.findViewById(R.id.work_position);
							int workPosition = Integer.parseInt(workPositionView.getText().toString());
							Title title = titles.get(workPosition);
							String workName = workNameView.getText().toString();
							Title works = new Title();
							works.setTitleNumber(title.getTitleId());
							works.setTitleName(workName);
							((DataHolder)navActivity).setCheckedTitleList(addList);
							Fragment appFragment = new CatalogInfoFragment();
							Bundle bundle = new Bundle();
							bundle.putSerializable("works", works);
							bundle.putBoolean("fromBMILive", true);
							loadNewFragment(appFragment, bundle);
						}
					});
					
				}
				// The progress bar is hidden only when at least one title came back; an empty list
				// shows the no-results text instead (LoadFragmentTask).
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The String[] result is always null and is not used; the fetched titles reach onPostExecute
	 * through the titles field.
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				titles = TitleHelper.getTitleListSearch(context, title, artist);
			} catch (Exception e) {
				// On failure titles keeps its previous value, null on a first run, and the user
				// sees the no-results text.
				LOG.e(TAG, "Error retrieving data: ", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Skips all UI work if the fragment was detached while the search ran; getString would
			// throw on a detached fragment.
			if (isAdded()){
				if (titles != null && titles.size() > 0){
					showWorkList();
				} else {
					progressSpinner.setVisibility(View.GONE);
					progressText.setText(getString(R.string.catalog_search_no_results));
				}
			}
		} 
	}
	
	public void setOnClicks(){
		root.findViewById(R.id.done_editing).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (addList != null && addList.size() > 0){
					List<Title> storedTitles = null;
					// The performance flag picks the target list; when it is false the ticked
					// titles go to the setlist.
					if (performance == true){
						storedTitles = ((DataHolder) navActivity).getPerformanceTitles();
					} else {
						storedTitles = ((DataHolder) navActivity).getSetlistTitles();
					}
					if (storedTitles == null){
						storedTitles = new ArrayList<Title>();
					}
					// Each index resolves against the current titles list.
					for (int index : addList){
						storedTitles.add(titles.get(index));
					}
					if (performance == true){
						((DataHolder) navActivity).setPerformanceTitles(storedTitles);
					} else {
						((DataHolder) navActivity).setSetlistTitles(storedTitles);
					}
					
					//Go back out of two fragments of this flow
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// popBackStack only queues the pop, so the entry count does not change while
					// looping and the body runs twice.
					for(int i = fm.getBackStackEntryCount()-2; i < fm.getBackStackEntryCount(); ++i) {
			        	fm.popBackStack();
			    	}
				}
			}
		});
	}
	
	/**
	 * Takes back the ticks saved before opening a title's details, then clears the holder so a
	 * later visit starts fresh.
	 */
	public void onResume(){
		super.onResume();
		if (((DataHolder) navActivity).getCheckedTitleList() != null){
			addList = ((DataHolder) navActivity).getCheckedTitleList();
		}
		((DataHolder) navActivity).setCheckedTitleList(null);
	}
}
