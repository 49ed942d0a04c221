/*
 * A screen that adds or edits an item: the "selected_id" argument picks the title, and
 * LoadFragmentTask then settles the progress views. The background step loads nothing yet.
 * onPostExecute hides the progress bar when obj holds a value or when no id was given. Otherwise
 * it hides only the spinner and shows an error text.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbetix.android.onlineservices.R;

public class TemplateEditFragment extends AppFragment
{
    private static final String TAG = TemplateEditFragment.class.getSimpleName();

    private int selectedId;
    private Object obj;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // arguments
        selectedId = getArguments().getInt("selected_id");
    }
    
    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args)
    {
        root = inflater.inflate(R.layout.performance_edit, null);
        attachProgressViews();
        // An id above zero means edit and anything else means add; for example, a missing argument
        // makes getInt return 0, which gives the performance_add title.
        if(selectedId > 0)
        {
            showEditTitle(getString(R.string.performance_edit));
        }
        else
        {
            showEditTitle(getString(R.string.performance_add));
        }
        new LoadFragmentTask().execute();
        
        return root;
    }

    /**
     * Async task for retrieving data
     */
    protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... args)
        {
            if(selectedId > 0)
            {
                // edit
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            // Three outcomes: data present, nothing to load for a new item, or an id with no data.
            // A negative id is not 0 and leaves obj null, so it falls through to the error branch.
            if(obj != null)
            {
                progressBar.setVisibility(View.GONE);
            }
            else if(0 == selectedId)
            {
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                // Only the spinner is hidden, so the progress text stays on screen to carry the
                // error message.
                progressSpinner.setVisibility(View.GONE);
                progressText.setText(getString(R.string.error_retrieving_performances));
            }
        }        
    }
    
}
