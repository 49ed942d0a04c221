package com.talbetix.android.onlineservices.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.WorkListAdapter;

import java.util.List;

/** Class to manage selection from list of works.
*/
public class CatalogListFragment extends AppFragment{

	private static final String TAG = CatalogListFragment.class.getSimpleName();
	private List<Title> titles;
	private WorkListAdapter workListAdapter;
	private ListView worksList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	// A fragment with no chosen entity starts at the top-level list; otherwise it shows the
    	// second list.
    	if (this.entity == null)
    		this.firstView = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflate the layout for this fragment
		this.root = inflater.inflate(R.layout.works_list, null);

		attachProgressViews();
		
		// Assign CatalogListFragment variables
    	this.contentContainer = this.root.findViewById(R.id.content_container);
		this.contentList = (ListView)this.root.findViewById(R.id.list);
		this.worksList = (ListView)this.root.findViewById(R.id.workList);

		// Search is offered early only when both entity and account are already known from an
		// earlier visit.
		if (this.entity != null && this.account != null)
			showSearch();

		if (this.firstView)
		{
			setupTopListDisplay();
		}
		else
		{
			setupSecondListDisplay();
		}
		
		// Load fragment data
		new LoadFragmentTask().execute();
		
		return this.root;
	}	
	
	/** Background task to load fragment data
	*/
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]>{
	    // Override this method to perform a computation on a background thread.
		@Override
	    protected String[] doInBackground(Void... nothing) 
	    {
	        // Load entities if not previously loaded
	        if (entity == null)
	        	checkEntities();

	        // Load accounts if entity is loaded and account not previously loaded
	        if (entity != null)
	        {
	        	if (account == null)
	        		checkAccounts();
	        }
	        else
	        {
	        	// Without an entity nothing further can load; onPostExecute then shows the
	        	// no-entities message.
	        	return null;
	        }
	        
	        // load titles if account is loaded
	        if (account != null)
	        {
		        try {
		        	// Titles are cached in the field, so only the first load hits TitleHelper; the
		        	// adapter is rebuilt every time.
		        	if (titles == null)
		        		titles = TitleHelper.getManagedTitleList(context, entity.getEntityId(), account.getAccountId());
		        	workListAdapter = new WorkListAdapter(context, R.layout.work_list_item, titles);
				}
				catch (Exception e) 
				{ 
					// On failure workListAdapter stays null and the no-titles message is shown.
					LOG.w(TAG, "failed to retrieve works feed", e); 
				}
	        }
			return null;
	    }
	    
	    // This method is called on the main thread when the background computation finishes.
	    @Override
	    protected void onPostExecute(String[] unused) 
	    {
	        super.onPostExecute(unused);
	        
	        // Catch odd scenarios when the activity is destroyed before the post process can finish
	        try
	        {
		        // Branch order matters: a pending choice list takes precedence, then missing
		        // entity, then missing account, then titles.
		        if (entityListAdapter != null)
		        {
					((TextView)root.findViewById(R.id.list_header_text)).setText(getString(R.string.select_group_heading));
		        	showEntityList();
		        	contentContainer.setVisibility(View.VISIBLE);
		        	progressBar.setVisibility(View.GONE);
		        }
		        else if (entity == null)
		        {
					progressSpinner.setVisibility(View.GONE);
		        	progressText.setText(getString(R.string.no_entities));
		        }
	            else if (accountListAdapter != null)
		        {
					((TextView)root.findViewById(R.id.list_header_text)).setText(getString(R.string.accounts_heading));
		        	showAccountList();
		        	contentContainer.setVisibility(View.VISIBLE);
		        	progressBar.setVisibility(View.GONE);
		        }
		        else if (account == null)
		        {
					progressSpinner.setVisibility(View.GONE);
		        	progressText.setText(getString(R.string.no_accounts));
		        }
		        else if (workListAdapter != null)
		        {
					worksList.setAdapter(workListAdapter);
					
					int workCount = workListAdapter.getCount();
					((TextView)root.findViewById(R.id.works_count)).setText(String.valueOf(workCount));
					((TextView)root.findViewById(R.id.account_name)).setText(account.getAccountName());
					
					setCatalogListOnClicks();
					showSearch();

					root.findViewById(R.id.catalog_container).setVisibility(View.VISIBLE);
		        	progressBar.setVisibility(View.GONE);
		        }
		        else
		        {
					progressSpinner.setVisibility(View.GONE);
		        	progressText.setText(getString(R.string.no_titles));
		        }
	        }
	        catch (IllegalStateException e)
	        {
	        	LOG.d(TAG, "activity was destroyed before the on process could complete");
	        }

	        // Outside the try, so it runs even if the UI update failed; the stored work id is the
	        // list position, so 0 never restores focus.
	        if(((DataHolder)navActivity).getCurrentWorkId() > 0){
				focusOnView();
	        }
	    }
	}	
		
    /** Generate and load a new fragment based on the selected work type.
    *
    * @param works object of the selected work to be passed to the new fragment.
    */
	private void RefreshFragmentByWorksType(Title works) {
		Fragment newFrag = new CatalogInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("works", works);
		// Tells the info and search fragments they were not opened from the live flow.
		bundle.putBoolean("fromBMILive", false);
		loadNewFragment(newFrag, bundle);
		LOG.d(TAG, "Refreshing fragment finished");
	}
	
	/** Sets the on click behaviour.
	 */
	protected void setCatalogListOnClicks(){
		this.root.findViewById(R.id.header_search_icon).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Bundle b = new Bundle();
				b.putBoolean("fromBMILive", false);
				loadNewFragment(new CatalogSearchFragment(), true, b);				
			}
		});
		
        worksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
			/** On clicking a list item a new fragment is generated by calling RefreshFragmentByWorksType.
			*
			* @param parentview the adapter view currently shown.
			* @param childview the clicked list item view.
			* @param position position of list item.
			* @param id row id of the list item.
			*/
            public void onItemClick(AdapterView<?> parentview, View childview, int position, long id) 
    
            {
            	Title works = (Title)workListAdapter.getItem(position);
				((DataHolder)navActivity).setCurrentWorkId(position);
            	RefreshFragmentByWorksType(works);
            }
	    });
	}

    private void focusOnView(){
       // Posted so the selection is applied after the list has taken its new adapter and laid out.
       new Handler().post(new Runnable() {
           @Override
           public void run() 
           {
           	int lastSelected = ((DataHolder)navActivity).getCurrentWorkId();
               worksList.setSelection(lastSelected);
           }
       });
    }	
}
