/*
 * Inflates a setlist detail layout with the shared progress views and runs LoadFragmentTask. On
 * completion the task hides the progress bar if setlist is set, or else replaces the spinner with
 * an error message.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbetix.android.onlineservices.R;

public class SetlistDetailFragment extends AppFragment {

	private static final String TAG = SetlistDetailFragment.class.getSimpleName();
	/**
	 * Read in onPostExecute to choose between hiding the progress bar and showing the error text.
	 */
	private Object setlist;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.setlist_detail, null);
       attachProgressViews();
       
		showTitle(getString(R.string.app_name));
		
		new LoadFragmentTask().execute();
		
       return root;
    }
	
	
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
			// The outcome depends only on this field; the task result is always null and is
			// ignored.
			if(setlist != null) {
				progressBar.setVisibility(View.GONE);				
			} else {
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.error_retrieving_titles));
			}
        }
	}
}
