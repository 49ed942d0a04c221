/*
 * Shows catalog titles matching a search term passed in the "title" argument. The term is shown in
 * a header, and the matching titles are loaded off the main thread through TitleHelper for the
 * current entity. LoadFragmentTask writes the titles and workListAdapter fields in the background,
 * and its onPostExecute reads them on the main thread to fill the ListView. Tapping a row opens
 * CatalogInfoFragment with the chosen Title. When loading leaves titles null, a no-results message
 * replaces the spinner.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.TitleHelper;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.view.adapter.WorkListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.List;

public class CatalogSearchResultsFragment extends AppFragment {
	
	private static final String TAG = CatalogSearchResultsFragment.class.getSimpleName();
	
	private ListView worksList;
	
	/**
	 * Set by LoadFragmentTask on the background thread and null until the helper call returns;
	 * onPostExecute treats null as no results.
	 */
	private List<Title> titles;
	private String title;
	private String participant;
	private WorkListAdapter workListAdapter;

	@Override
	public void onResume() {
		super.onResume();
			
		// --- Google Analytics: Start Tracking this fragment
		EasyTracker.getInstance().activityStart(getActivity());
		
		EasyTracker.getInstance().setContext(context);
		
		Tracker easyTracker = EasyTracker.getTracker();
		easyTracker.setAppScreen(getClass().getSimpleName());
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
			
		// --- Google Analytics: Stop Tracking
		EasyTracker.getInstance().activityStop(getActivity());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getArguments() must be non-null, so the fragment has to be created with a bundle, as
		// CatalogSearchFragment does; a missing key gives a null title, which the header check
		// below handles.
		title = this.getArguments().getString("title");
		
		// --- Google Analytics: Start Tracking this fragment
		EasyTracker.getInstance().activityStart(getActivity());
		// With the title "ABC" the view is reported as "OLS/Catalog/Search (ABC)".
		EasyTracker.getTracker().trackView("OLS/Catalog/Search ("+title+")");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		EasyTracker.getTracker().trackView("OLS/Catalog/Search ("+title+")");
		
		root = inflater.inflate(R.layout.catalog_search_result_list, null);
		
		worksList = (ListView) root.findViewById(R.id.workList);
		
		attachProgressViews();
		showTitle(getString(R.string.catalog_search_result_name));
		switchStandardHeader();	
		
		// The header is shown only when the title has a non-whitespace character; null or "   "
		// leaves it hidden.
		if ((title != null) && (title.trim().length() > 0)) {
			TextView titleView = (TextView) root.findViewById(R.id.search_title_text);
			titleView.setText(getString(R.string.catalog_search_results_title)+title);
			titleView.setVisibility(View.VISIBLE);
		}
		
		// Started after attachProgressViews so the progress views that onPostExecute hides or
		// updates already exist.
		new LoadFragmentTask().execute();
		
		return root;
	}
	

	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
	
		@Override
		protected String[] doInBackground(Void... params) {
			
				try {
					// The second search argument is always an empty string. If the helper throws,
					// the exception is logged and titles stays null, which leads to the no-results
					// branch.
					titles = TitleHelper.getTitleListSearchByEntityId(context, title, "", entity.getEntityId());
					workListAdapter = new WorkListAdapter(context, R.layout.work_list_item, titles);
				} catch (Exception e) {
					LOG.e(TAG, "Error retrieving data: ", e);
				}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result[]) {
			super.onPostExecute(result);
			
			// Any non-null list takes this branch, even an empty one; an empty result then shows
			// an empty list rather than the no-results message.
			if (titles != null) {
				
				// --- Google Analytics
				EasyTracker.getTracker().trackView("OLS/Catalog/Search Results");
				
				worksList.setAdapter(workListAdapter);
				
				worksList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		            @Override
		            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		            {
		                // The adapter is indexed like the list, so the tapped position maps to the
		                // same Title.
		                Title works = (Title) workListAdapter.getItem(position);
		                
		                // Initiate the next fragment
		        		Fragment appFragment = new CatalogInfoFragment();
		        		Bundle bundle = new Bundle();
		        		// Title is passed whole through the bundle, which requires it to be
		        		// Serializable.
		        		bundle.putSerializable("works", works);
		        		bundle.putBoolean("fromSearch", true);
		        		
		        		loadNewFragment(appFragment, bundle);	               
		            }
		        });
		
				progressBar.setVisibility(View.GONE);
			}
			else if (isAdded())
			{
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.catalog_search_no_results));
			}
		}
	}
	
}
