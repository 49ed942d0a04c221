/*
 * Inflates a screen, sets the app name as its title and runs LoadFragmentTask, whose background
 * step loads nothing yet. Once it finishes, onPostExecute either hides the progress bar or swaps
 * the spinner for an error message.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbetix.android.onlineservices.R;

public class TemplateFragment extends AppFragment
{
    private static final String TAG = TemplateFragment.class.getSimpleName();

    private Object obj;

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.performance_edit, null);
        attachProgressViews();
        showTitle(getString(R.string.app_name));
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
            // load
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            // Success depends only on obj being set. While it is null, the spinner is hidden and
            // the error text stays visible in place of content.
            if(obj != null)
            {
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                progressSpinner.setVisibility(View.GONE);
                progressText.setText(getString(R.string.error_retrieving_performances));
            }
        }        
    }
    
}
