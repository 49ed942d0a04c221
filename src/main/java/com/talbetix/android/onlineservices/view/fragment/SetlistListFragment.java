/*
 * Shows the setlists of the current entity in a list and lets the user open one for editing,
 * create a new one or delete checked ones. When the fragment is opened with the "performance"
 * argument, the user instead picks one setlist, and its titles are added to the current
 * performance. LoadFragmentTask fetches the list in the background and builds the adapter, and its
 * onPostExecute attaches the row, edit, delete and done handlers. The adapter's modes steer
 * clickedRow: select mode keeps one chosen position, and edit mode collects positions in
 * deleteList. DeleteSetlistTask and getSetlistDetailsTask read that shared state, call
 * SetlistHelper off the main thread, then update the list or the shared DataHolder on the main
 * thread.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.SetlistHelper;
import com.talbetix.android.onlineservices.data.model.Setlist;
import com.talbetix.android.onlineservices.data.model.SetlistDetail;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.SetlistListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * A fragment to display the setlist view.
 */
public class SetlistListFragment extends AppFragment implements EditableFragment {
	private static final String TAG = SetlistListFragment.class.getSimpleName();

	private List<Setlist> setlists;
	private SetlistListAdapter setlistListAdapter;
	private ListView setlistList;

	/**
	 * True when the fragment was opened with the "performance" argument set; it turns the screen
	 * into a picker for adding one setlist's titles to a performance.
	 */
	private boolean performanceSelected = false;

	/**
	 * Row positions checked for deletion in edit mode, held as indexes into setlists; they lose
	 * meaning once rows are removed, so they must be cleared after any removal.
	 */
	private List<Integer> deleteList = new ArrayList<Integer>();
	/**
	 * Setlists the server refused to delete during the current delete run, named in the error
	 * dialog and emptied when that run ends.
	 */
	private List<Setlist> badSetlistsDelete;
	/**
	 * Positions deleted on the server in the current run; they keep deleteList's descending order,
	 * so removing them one after another from setlists leaves each later index valid.
	 */
	private List<Integer> goodSetlistsDelete;
	
	private SetlistDetail setlistDetail;
	
	public SetlistListFragment() {
		super();
		badSetlistsDelete = new ArrayList<Setlist>();
		goodSetlistsDelete = new ArrayList<Integer>(); 
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().activityStart(getActivity());
		
		// Without arguments the fragment stays in the plain list mode.
		if (getArguments() != null)
			this.performanceSelected = getArguments().getBoolean("performance");

	}
	
	public void onResume(){
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
		@SuppressWarnings("static-access")
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.setlist_list, null);
		setlistList = (ListView) root.findViewById(R.id.list);

		if (!performanceSelected) {
			this.switchStandardHeader();
			Log.e(TAG, "onCreateView: No performance selected.");
		}

		attachProgressViews();

		showTitle(getString(R.string.setlist_list_title));
		showEditTitle(getString(R.string.setlist_list_title));
		
		showEditTrashIcon();
		showAddIcon();
		setAddOnClick();

		// The list loads off the main thread; handlers that need the adapter are attached only
		// when the load finishes.
		new LoadFragmentTask().execute();
		
		return root;
	}

	/**
	 * Called from LoadFragmentTask.onPostExecute after the load has run, so these handlers see
	 * whatever adapter the load produced.
	 */
	protected void setOnClicks() {
		setlistList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickedRow(view, position);
			}
		});
		
		ImageView editView = (ImageView) root.findViewById(R.id.header_edit_icon);
		editView.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				startEdit();
			}
		});
		
		ImageView deleteView = (ImageView) root.findViewById(R.id.edit_delete_icon);
		deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes every position in deleteList on the server in one background run.
				new DeleteSetlistTask().execute();
			}
		});
		
		RelativeLayout doneView = (RelativeLayout) root.findViewById(R.id.done_editing);
		doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an adapter the list failed to load, so there is nothing to pick or stop.
				if (setlistListAdapter == null)
					return;
				if (setlistListAdapter.isSelectMode()) {
					closeKeyboard();
		            
					try {
						// A value of -1 means no row is picked, so pressing done without a choice
						// does nothing.
						if (setlistListAdapter.getSelected() > -1){
							// The done button is disabled before the details request starts, so a
							// second tap cannot start another request while one is running.
							root.findViewById(R.id.done_editing).setEnabled(false);	
							new getSetlistDetailsTask().execute();
						}
					} catch (Exception e) {
						LOG.e(TAG, "Failed to load setlist details");
			        	Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to load setlist details\n");
			            dlg.show();
						}
				}
				else 
					stopEdit();
			}
		});
	}
	
	/**
	 * Select mode is checked before edit mode because startSelect turns both on. Tapping the
	 * picked row again sets -1 to clear the choice; e.g. with 2 picked, tapping 2 gives -1 and
	 * tapping 5 gives 5.
	 */
	public void clickedRow(View view, int position) {
		if (setlistListAdapter.isSelectMode()) {
            if (setlistListAdapter.getSelected() != position)
            	setlistListAdapter.setSelected(position);
            else
            	setlistListAdapter.setSelected(-1);

			setlistListAdapter.notifyDataSetChanged();
		} else if (setlistListAdapter.isEditMode()) {
			if (!deleteList.contains(position)) {
				deleteList.add(position);
				((CheckedTextView) view.findViewById(R.id.setlist_check)).setChecked(true);
            } else {
            	// deleteList holds Integers, and remove(int) removes by index, so the index of the
            	// stored position is looked up first; removing position 3 from [5, 3] removes
            	// index 1.
            	int deleteItemIndex = deleteList.indexOf(position);
				deleteList.remove(deleteItemIndex);
				((CheckedTextView) view.findViewById(R.id.setlist_check)).setChecked(false);
			}
		}
	}
	
	/**
	 * Clears DataHolder's setlist titles, then opens SetlistEditFragment with the id passed under
	 * "setlistId".
	 */
	public void loadSetlistDetail(int setlistId) {
		final Bundle bundle = new Bundle();
		bundle.putInt("setlistId", setlistId);	
		
		Fragment appFragment;
		appFragment = new SetlistEditFragment();
		((DataHolder) navActivity).setSetlistTitles(null);
		loadNewFragment(appFragment, bundle);
	}
	
	/**
	 * Follows the same path as loadSetlistDetail but passes no bundle, so the edit fragment
	 * receives no setlistId.
	 */
	public void setAddOnClick() {
		root.findViewById(R.id.header_add_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment appFragment;
				appFragment = new SetlistEditFragment();				
				((DataHolder) navActivity).setSetlistTitles(null);
				loadNewFragment(appFragment);
			}
		});
	}
	
	public void onBackPressed() {

    }

	@Override
	public void stopEdit() {
		navActivity.setAppFragment(this);
		navActivity.setEditing(false);

		this.switchStandardHeader();

		setlistListAdapter.setEditMode(false);
		setlistListAdapter.notifyDataSetChanged();
	}

	@Override
	public void startEdit() {
		navActivity.setAppFragment(this);
		navActivity.setEditing(true);

		this.switchEditHeader();

		setlistListAdapter.setEditMode(true);
		setlistListAdapter.setSelectMode(false);
		setlistListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * hasAdapter is false when the load produced no adapter. Edit mode is switched on and select
	 * mode follows the flag, so row taps pick a single setlist.
	 */
	public void startSelect(boolean hasAdapter) {
		Log.e(TAG, "startSelect: ");
		navActivity.setAppFragment(this);

		// The adapter is null when the setlist list failed to load.
		if (setlistListAdapter != null) {
			setlistListAdapter.setEditMode(true);

			setlistListAdapter.setSelectMode(hasAdapter);
			setlistListAdapter.notifyDataSetChanged();
		}

		// Delete and add are hidden because select mode only picks a setlist.
		root.findViewById(R.id.edit_delete_icon).setVisibility(View.GONE);
		root.findViewById(R.id.header_add_icon).setVisibility(View.GONE);
	}
	
	protected class getSetlistDetailsTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			
			try {
				// Uses the picked row's template id. On failure the exception is only logged, and
				// setlistDetail is left as it was.
				setlistDetail = SetlistHelper.loadSetlistDetailById(context, setlists.get(setlistListAdapter.getSelected()).getTemplateId());				
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve setlist details feed", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Titles are appended to the performance's existing list rather than replacing it;
			// e.g. two titles already held plus three from the setlist give five.
			if(setlistDetail != null){
				List<Title> titles = setlistDetail.getTitles();
				if (titles != null && titles.size() > 0) {
					List<Title> performanceTitles = ((DataHolder) navActivity).getPerformanceTitles();
					if (performanceTitles == null)
						performanceTitles = new ArrayList<Title>();
					
					for (Title title : titles) {
						performanceTitles.add(title);
					}
					
					((DataHolder) navActivity).setPerformanceTitles(performanceTitles);
				}
				
				// Returns to the previous screen once the titles are stored; this is skipped when
				// the fragment is no longer attached to an activity.
				if (getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
			
			else {
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve setlist details\n");
				dlg.show();
			}
		}		
	}	
	
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// setlists is reset first, so a failed load leaves it null instead of holding the
				// previous list.
				setlists = null;
				setlists = SetlistHelper.loadSetlistList(context, entity.getEntityId());
				setlistListAdapter = new SetlistListAdapter(context, R.layout.setlist_list_item, setlists, SetlistListFragment.this);
				setlistListAdapter.setEditMode(false);
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve getTemplateList feed", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			
			// In performance mode the header asks the user to choose an existing setlist, and the
			// list enters select mode.
			if (performanceSelected) {
				((TextView) root.findViewById(R.id.list_header_text)).setText(R.string.setlist_choose_existing);
				progressBar.setVisibility(View.GONE);

				if (setlistListAdapter != null) { 
					startSelect(true);
					setOnClicks();
					setlistList.setAdapter(setlistListAdapter);
				}
				else { //this enables the 0 setlist display if no setlist exists for this user.
					startSelect(false);					
					setOnClicks();
					root.findViewById(R.id.list_header_text).setVisibility(View.GONE);
					root.findViewById(R.id.line).setVisibility(View.GONE);
				}

			} else {
				// In the plain mode, a load that produced no adapter keeps the progress area but
				// swaps the spinner for the no setlists text.
				if (setlistListAdapter != null) {
					((TextView) root.findViewById(R.id.list_header_text)).setText(entity.getEntityName());
					setlistList.setAdapter(setlistListAdapter);

					progressBar.setVisibility(View.GONE);

					showEditIcon();
					setOnClicks();
				} else {
					progressSpinner.setVisibility(View.GONE);
					progressText.setText(getString(R.string.no_setlists));
				}
			}
		}
	}
	
	protected class DeleteSetlistTask extends AsyncTask<Void, Void, String[]>{

		@Override
		protected String[] doInBackground(Void... arg0) {
			boolean result = false;
			try{
				// Sorting in descending order makes goodSetlistsDelete descending too, so
				// onPostExecute removes higher positions first; e.g. checked [1, 4, 2] become [4,
				// 2, 1], and removing 4, then 2, then 1 leaves each remaining position pointing at
				// the right row.
				Comparator<Integer> reverseSort = Collections.reverseOrder();
				Collections.sort(deleteList, reverseSort);
				for (int i: deleteList){		
					Setlist setlistToDelete = setlists.get(i);

					// Each setlist is deleted by its template id in its own server call; a false
					// result counts as a failure, and the loop carries on.
					result = SetlistHelper.deleteSetlist(context, setlistToDelete.getTemplateId());

					if(result == true) {
						EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Setlist/Delete", "Successful", 1L);	
						goodSetlistsDelete.add(i);
					}
					
					else {
						EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Setlist/Delete", "Unsuccessful", 1L);	
						badSetlistsDelete.add(setlistToDelete);
					}
				}
				// deleteList is cleared here only when the whole loop finishes; if an exception is
				// thrown partway, onPostExecute clears it once it removes the rows already deleted
				// on the server, as their positions no longer hold.
				deleteList.clear();
			} catch (Exception e) {
				LOG.e(TAG, "failed to set band status", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] res) {
			super.onPostExecute(res);
			
			String badSetlistString = "";
			
			if(!goodSetlistsDelete.isEmpty()){
				//work backwards through the goodSetlistsDelete, as when we remove ArrayList items, it lowers their index.

				for(int goodSetlistDelete: goodSetlistsDelete ){
					int i = goodSetlistDelete;
					setlists.remove(i);
				}

				// The removals shift the rows, and the redraw below clears every check box.
				deleteList.clear();
				setlistListAdapter.notifyDataSetChanged();					
			}
			
			//handling modal for failed setlist delete
			if(!badSetlistsDelete.isEmpty()) {
				for (int i=0; i< badSetlistsDelete.size(); i++) {
					Setlist badSetList = badSetlistsDelete.get(i);

					// Builds a comma separated list of names, e.g. A for one failure, then A, B
					// for two.
					if (badSetlistString.equals(""))
						badSetlistString = badSetList.getTemplateName();
					else
						badSetlistString = badSetlistString + ", " + badSetList.getTemplateName();
				}

				Dialog dialog = NotificationUtil.notifyInApp(getActivity(), "Error", "Unable to delete the following setlist: " + badSetlistString);
				dialog.show();

			}	
			// Both result lists are emptied so the next delete run starts from nothing.
			goodSetlistsDelete.clear();
			badSetlistsDelete.clear();
		}
		
	}
}
