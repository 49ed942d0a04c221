/*
 * Lists the current entity's performance headers newest first and lets the user select rows and
 * delete them. LoadFragmentTask loads the headers in the background, caches them in DataHolder,
 * sorts them and builds the adapter with the entity's display name. Its onPostExecute attaches the
 * adapter and only then wires clicks through setOnClick; otherwise it shows an error and a
 * no-performances message. In edit mode, row taps toggle positions in deleteList. The delete icon
 * starts one DeleteFragmentTask per selected position, and each task removes its row by id on
 * success and refreshes the cache and the list.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.PerformanceHeaderHelper;
import com.talbetix.android.onlineservices.data.helper.PerformanceHelper;
import com.talbetix.android.onlineservices.data.model.PerformanceHeader;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.PerformanceListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A fragment to display the list of performances for the selected band
 */
public class PerformanceListFragment extends AppFragment implements EditableFragment {
    private ListView performancesList;
    private PerformanceListAdapter performanceListAdapter;
    /**
     * Loaded and sorted in LoadFragmentTask. Row positions index into it, and DeleteFragmentTask
     * removes entries from it by id.
     */
    private List<PerformanceHeader> performances;
    private static final String TAG = PerformanceListFragment.class.getSimpleName();

	/**
	 * Positions of the rows checked in edit mode. Taps toggle a position in and out, so each
	 * appears at most once.
	 */
	private List<Integer> deleteList = new ArrayList<Integer>();
    /**
     * Id of the most recent performance handed to a delete task in the delete loop.
     */
    private Integer selectedPerformance;
    private boolean updateSuccess = true;
   	private boolean resumed = false;
   	
	@Override
	public void onResume() {
		super.onResume();
		
		// GA
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
    	Tracker t = EasyTracker.getTracker();
    	t.setAppScreen(this.getClass().getSimpleName());

		((DataHolder)navActivity).clearData();		
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.performance_list, null);
        attachProgressViews();

        performancesList  = (ListView)root.findViewById(R.id.performanceList);
        // The edit header starts hidden; startEdit and stopEdit switch between it and the standard
        // header.
        root.findViewById(R.id.edit_header).setVisibility(View.GONE);
        showTitle(getString(R.string.performance_list_title));
        showEditTitle(getString(R.string.performance_list_title));
        showEditTrashIcon();
        showAddIcon();
        setAddOnClick();
        // setOnClick is deferred to the task's onPostExecute, so row taps and the edit, delete and
        // done controls do nothing until the adapter exists.
        new LoadFragmentTask().execute();

        return root;

    }
    
    
    protected void setOnClick()
    {
		performancesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
            	// In edit mode a tap toggles the row's position in deleteList and its check mark.
            	// Otherwise it opens that performance's details by id.
            	if (performanceListAdapter.getEditMode()){
            		if (!deleteList.contains(position)){
            			deleteList.add(position);
            			((CheckedTextView) view.findViewById(R.id.performance_check)).setChecked(true);
            		}
            		else {
            			// remove(int) removes by index, so the position's index in deleteList is
            			// found first.
            			int deleteItemIndex = deleteList.indexOf(position);
            			deleteList.remove(deleteItemIndex);
            			((CheckedTextView) view.findViewById(R.id.performance_check)).setChecked(false);
            		}
            		
            	}
            	else{
	            	PerformanceHeader performance = ((PerformanceHeader)performanceListAdapter.getItem(position));
	            	
	            	appFragment = new PerformanceDetailsFragment();
	            	Bundle bundle = new Bundle();
	                bundle.putInt("performanceId", performance.getPerformanceID());
	                loadNewFragment(appFragment, bundle);
            	}
            }
        });
        

        final ImageView editView = (ImageView)root.findViewById(R.id.header_edit_icon);
        editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startEdit();
			}
        });
    
        final ImageView deleteView = (ImageView)root.findViewById(R.id.edit_delete_icon);
        deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Positions are sorted in descending order before the loop, so a selection of 1, 4
				// and 2 is processed as 4, 2 and 1.
				Comparator<Integer> reverseSort = Collections.reverseOrder();
				Collections.sort(deleteList, reverseSort);
				
				// Run the async task for each performance to be deleted
				for (int i : deleteList) {
					// Every position is read from performances before any task completes, so each
					// id belongs to the row that was checked.
					PerformanceHeader performance = performances.get(i);		
		        	selectedPerformance = performance.getPerformanceID();
		        	progressBar.setVisibility(View.VISIBLE);
		        	// One task per selected row; every task writes the shared updateSuccess flag,
		        	// but each one reports its own result.
		        	new DeleteFragmentTask(selectedPerformance).execute();
				}
				// The selection is cleared and the list refreshed at once, before any task
				// reports; each task's onPostExecute refreshes both again.
				deleteList.clear();
				((DataHolder)navActivity).setCachedPerformanceHeaders(performances);
				performanceListAdapter.notifyDataSetChanged();
			}
        });
        
        final RelativeLayout doneView = (RelativeLayout)root.findViewById(R.id.done_editing);
    	doneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopEdit();
			}
    	});
        

    }
    
    
	public void setAddOnClick() {        
        root.findViewById(R.id.header_add_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appFragment = new PerformanceEditFragment();				
				loadNewFragment(new PerformanceEditFragment()); 				
			}
		});
	}
    
	/**
	 * Has no body, so this fragment adds no back handling of its own.
	 */
	public void onBackPressed()
	{
	}
	
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The cache receives the list before it is sorted.
				performances = PerformanceHeaderHelper.loadPerformanceHeaders(context, entity.getEntityId());
				((DataHolder)navActivity).setCachedPerformanceHeaders(performances);
				
				// Sorted ascending by performance date and then reversed, so the newest
				// performance comes first.
				Collections.sort(performances, new Comparator(){
					public int compare(Object o1, Object o2) {
						PerformanceHeader s1 = (PerformanceHeader) o1;
						PerformanceHeader s2 = (PerformanceHeader) o2;
						return s1.getPerformanceDate().compareTo(s2.getPerformanceDate());
				     }});
				Collections.reverse(performances);
				
				// The last name is appended only when the running name is non-empty. First "A", no
				// middle name and last "B" give "A B". An empty first name with no middle name
				// leaves out the last name.
				String entName = entity.getFname();
				if (entity.getMiddleName() != null)
				{
					entName += " " + entity.getMiddleName();
				}
				if (entity.getLname() != null)
				{
					if (!entName.equals(""))
					{
						entName += " " + entity.getLname();
					}
				}
				// An exception anywhere above skips this, leaving the adapter unset, which
				// onPostExecute treats as a failed load.
				performanceListAdapter = new PerformanceListAdapter(context, R.layout.performance_list_item,performances,entName);
				performanceListAdapter.setEditMode(false);
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve performanceHeaders feed", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] output) {
			super.onPostExecute(output);
			// The dialog covers a failed load, or headers that could not be listed; the empty-list
			// message below is shown as well.
			if(performances == null || performanceListAdapter == null){
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve performanceHeaders\n");
		    	dlg.show();
			}
			
			// Only with an adapter are the list, edit icon and click handlers enabled.
			if (performanceListAdapter != null)
	    	{
				performancesList.setAdapter(performanceListAdapter);
				//Use fast scroller
				((ListView)root.findViewById(R.id.performanceList)).setFastScrollEnabled(true);
				progressBar.setVisibility(View.GONE);
				root.findViewById(R.id.performanceList).setVisibility(View.VISIBLE);
				showEditIcon();
				setOnClick();
	    	}
			else
			{ //There are no performances
				// Without an adapter, the spinner is hidden and its text shows the no-performances
				// message.
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.no_performances));
			}
		}
	}

	
	@Override
	public void stopEdit() {
	    // Registers this fragment with the activity, leaves edit mode and redraws the rows in
	    // normal mode.
	    navActivity.setAppFragment(this);
	    navActivity.setEditing(false);				    
	    switchStandardHeader();
	    performanceListAdapter.setEditMode(false);
	    performanceListAdapter.notifyDataSetChanged();
	}

	
	@Override
	public void startEdit() {		    	
	    // Relies on performanceListAdapter, which only a successful load sets; the edit icon that
	    // calls this is wired only after that load.
	    navActivity.setAppFragment(this);
	    navActivity.setEditing(true);
	    switchEditHeader();
	    performanceListAdapter.setEditMode(true);
	    performanceListAdapter.notifyDataSetChanged();
	}


	/**
	 * Deletes one performance by id and reports its own outcome through the deleted field.
	 */
	protected class DeleteFragmentTask extends AsyncTask<Void, Void, String[]> {
		// Id of the performance this task deletes
		private final Integer performanceId;
		// This task's own result; updateSuccess is shared by every task
		private boolean deleted;

		public DeleteFragmentTask(Integer performanceId) {
			this.performanceId = performanceId;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
	       		//Invalid performance ids are skipped
	       	    if (performanceId.intValue() > 0) {
		       		// deleted stays false when the id is not positive or the call throws, so
		       		// onPostExecute reports a failure in those cases.
		       		updateSuccess = deleted = PerformanceHelper.deletePerformance(context, performanceId);
	       	    }
			} catch (Exception e) {
				LOG.e(TAG, "failed to set band status", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] output) {
			super.onPostExecute(output);
			progressBar.setVisibility(View.GONE);
					    		   	  
		    // Each task shows its own failure dialog and records its own analytics event.
		    if(!deleted) {
				EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Performance/DeletePerformance", "Unsuccessful", 1L);
		    	Dialog dlg = NotificationUtil.okOnlyInApp(getActivity(), getString(R.string.deleteHeader), getString(R.string.deleteFailedMessage));
				dlg.show();		    		
		    }
		    else {
		    	EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Performance/DeletePerformance", "Success", 1L);
		    }
		    		    	
		    // deleteList is cleared again as each task completes.
		    deleteList.clear();
			// The row is removed by id rather than position because earlier tasks may have already
			// shifted positions; only the first match is removed, and only when this task's delete succeeded.
			for(int i = 0; deleted && i < performances.size(); i++) {
				// The boxed id is unboxed so the comparison is numeric.
				if(performances.get(i).getPerformanceID() == performanceId.intValue()) {
					performances.remove(i);
					break;
				}
			}
			((DataHolder)navActivity).setCachedPerformanceHeaders(performances);
			performanceListAdapter.notifyDataSetChanged();
		}
	}
}
