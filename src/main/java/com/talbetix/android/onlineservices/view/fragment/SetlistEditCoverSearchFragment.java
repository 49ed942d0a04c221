/*
 * Collects a title to search for and opens the cover search results with it. Pressing the
 * keyboard's search action or the search button both lead to execSearch. With an empty field it
 * shows an error dialog; otherwise it passes the trimmed title and the incoming "performance" and
 * "setlist" flags on to SetlistEditCoverResultsFragment.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.NotificationUtil;

public class SetlistEditCoverSearchFragment extends AppFragment {
	private static final String TAG = SetlistEditCoverSearchFragment.class.getSimpleName();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		root = inflater.inflate(R.layout.setlist_search_cover_songs, null);
		showTitle(getString(R.string.setlist_edit_add_available_song));
		setOnClick();
		return root;
	}
	
	private void setOnClick(){
		OnEditorActionListener enter = new OnEditorActionListener(){
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	execSearch();
		            handled = true;
		        }
		        return handled;
		    }
		};
		
		((EditText)root.findViewById(R.id.title_edit)).setOnEditorActionListener(enter);

		root.findViewById(R.id.search_button).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				execSearch();
			}
		});
	}
	
	private void execSearch(){
		// Hides the keyboard before either outcome, so it does not cover the results or the
		// dialog.
		closeKeyboard();
    	if (isTextEntered()) {
    		Bundle bundle = new Bundle();
    		bundle.putString("title", ((TextView)root.findViewById(R.id.title_edit)).getText().toString().trim());
    		// Forwards the caller's flags unchanged, defaulting to false, so the results screen
    		// knows which list to fill.
    		bundle.putBoolean("performance", getArguments().getBoolean("performance", false));
    		bundle.putBoolean("setlist", getArguments().getBoolean("setlist", false));
    		loadNewFragment(new SetlistEditCoverResultsFragment(), bundle);
    	} else {
    		displayIncompleteError();
    	}
	}
	
    private boolean isTextEntered() {
    	// Checks the raw text before trimming, so a field holding only spaces counts as entered.
    	return !((TextView)root.findViewById(R.id.title_edit)).getText().toString().equals("");
    }
    
    private void displayIncompleteError(){
		final Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.dialog_form_incomplete_error_header),
				getString(R.string.dialog_form_cover_search_missing_body));
		dialog.show();
		// The listener is found on the dialog after show(); the OK button only dismisses the
		// dialog and leaves the form as it was.
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
    }
}
