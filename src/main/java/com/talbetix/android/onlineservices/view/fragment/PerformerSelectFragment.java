/*
 * Lets the user pick a performer from a list and hands the choice to the hosting activity.
 * onCreateView inflates the list and starts LoadFragmentTask. The task loads the entity's bands
 * off the UI thread, adds an entry for the entity itself and builds the adapter. onPostExecute
 * then either installs the list and calls setOnClicks, or shows an error. The selected row is kept
 * in the adapter and read back when Done is pressed.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.BandHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.BandArtistListAdapter;

import java.util.List;

public class PerformerSelectFragment extends AppFragment {
    
	private static final String TAG = PerformerSelectFragment.class.getSimpleName();
	private ListView bandList;
	private List<Band> bands;
	
	private BandArtistListAdapter bandArtistAdapter;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	root = inflater.inflate(R.layout.band_select, null);
    	bandList = (ListView) root.findViewById(R.id.band_list);
    	
    	attachProgressViews();
    		
		showEditTitle("Performers");
    	
    	// The task fills bands and bandArtistAdapter on a worker thread; the click handlers are
    	// attached only after it finishes.
    	new LoadFragmentTask().execute();
    	
       return root;
    }

    @Override
	public void onResume() {
		super.onResume();
	}
    
    /**
     * Called from onPostExecute and only after a successful load, because every listener here
     * dereferences bandArtistAdapter or bands, which are unset before then.
     */
    public void setOnClicks() {
    	bandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The selection lives in the adapter, so the list is notified to redraw its rows
				// with the new selected position.
				bandArtistAdapter.setSelected(position);
				bandArtistAdapter.notifyDataSetChanged();
			}

    	});
    	
    	root.findViewById(R.id.add_artist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadNewFragment(new BandAddFragment());
			}
		});
    	
		root.findViewById(R.id.done_editing).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeyboard();
				
				LOG.d(TAG, "Selected Index: " + bandArtistAdapter.getSelected());
				
				// A negative selection means no row was tapped, so nothing is stored and the
				// screen just closes. Otherwise the index is a position in bands, which matches
				// the adapter because the adapter wraps that same list.
				if(bandArtistAdapter.getSelected() > -1) {
					Band band = bands.get(bandArtistAdapter.getSelected());
					LOG.d(TAG, "storing band" + band.getName());
					
					((DataHolder) navActivity).setPerformanceBand(band);
				}
				// getActivity() is null once the fragment is detached, so the back navigation is
				// skipped then.
				if(getActivity() != null) {
					getActivity().onBackPressed();
				}
			}
		});
    }
    
    protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		
		@Override
		protected String[] doInBackground(Void... params) {
			try	{
				Band ent = new Band();
				ent.setEntityId(entity.getEntityId());
				ent.setName(entity.getFname() + " " + entity.getLname());
				// The entity is appended after the loaded bands, so with three bands loaded it
				// sits at position 3, the last row.
				bands = BandHelper.loadBands(context, entity.getEntityId());
				bands.add(ent);
				bandArtistAdapter = new BandArtistListAdapter(context, R.layout.band_list_item, bands);
			} catch (Exception e) {
				// On failure bands may stay unset, and onPostExecute then shows the error text
				// instead of the list.
				LOG.e(TAG, "Error retrieving data: ", e);
			}
			return null;
		}

		@Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
			// Success is judged by bands being set; the String[] result is always null.
			if(bands != null) {
				bandList.setAdapter(bandArtistAdapter);
				setOnClicks();
				progressBar.setVisibility(View.GONE);				
			} else {
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.error_retrieving_bands));
			}
        }
	}
}
