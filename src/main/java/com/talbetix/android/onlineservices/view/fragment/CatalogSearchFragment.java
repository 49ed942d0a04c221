/*
 * Collects a work title from an edit field and opens CatalogSearchResultsFragment with it,
 * uppercased, under the bundle key "title". A search starts from the keyboard's search action or
 * from the search button. Only the button path checks for an empty title and shows an error dialog
 * instead. Analytics tracking starts in onResume and stops in onStop.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class CatalogSearchFragment extends AppFragment {
	@SuppressWarnings("unused")
	private static final String TAG = CatalogSearchFragment.class.getSimpleName();
	
	@Override
	public void onResume() {
		super.onResume();
			
		// --- Google Analytics: Start Tracking this fragment
		EasyTracker.getInstance().activityStart(getActivity());
		
		// Uses the context field inherited from AppFragment, so the tracker reports against the
		// fragment's stored context.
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
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		EasyTracker.getTracker().trackView("OLS/Catalog/Search");
		
		// root is the inherited field that setOnClick and execSearch read, so it must be assigned
		// before setOnClick runs below.
		root = inflater.inflate(R.layout.catalog_search, null);

		showTitle(getString(R.string.catalog_search_name));	
		setOnClick();
		
		return root;
	}

	private void setOnClick() {
		
		TextView.OnEditorActionListener enter = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				boolean handled = false;
				
				// Only the IME search action runs the search; any other action returns false so
				// the system handles it. This path skips the empty-title check, so an empty string
				// can reach execSearch.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					execSearch();
					handled = true;
				}	
				
				return handled;
			}
		};
		
		EditText text = (EditText) root.findViewById(R.id.work_title_edit);
		text.setOnEditorActionListener(enter);
		
		root.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				
				try {
					String title = ((EditText) root.findViewById(R.id.work_title_edit)).getText().toString();
					
					// The check is for an exact empty string, so a title of only spaces passes and
					// is searched.
					if (title.equals(""))
						displayMissingTitleError();
					else
						execSearch();
				} catch (Exception e){
				}				
			}
		});
	}
	
	private void displayMissingTitleError() {
		final Dialog dialog = NotificationUtil.errorInApp(getActivity(),
				getString(R.string.dialog_form_catalog_search_missing_data_header),
				getString(R.string.dialog_form_catalog_search_missing_data_body));
		dialog.show();

		// The OK button of the error layout only dismisses the dialog; no other action follows.
		View btn = dialog.findViewById(R.id.dialog_ok);
		
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	
	private void execSearch() {
		
		// Close keyboard
		closeKeyboard();
		
		// Fill in bundle to pass into the next fragment
		Bundle bundle = new Bundle();
		// Uppercased with the default locale, so "abc" is sent as "ABC". The key "title" must
		// match the one CatalogSearchResultsFragment reads in onCreate.
		String searchParam = ((TextView) root.findViewById(R.id.work_title_edit)).getText().toString().toUpperCase();
		bundle.putString("title", searchParam);
		
		// Initiate the next fragment
		Fragment appFragment = new CatalogSearchResultsFragment();
		loadNewFragment(appFragment, bundle);
	}
	
}
