/*
 * Shows a list of articles, with an optional auto-playing gallery as the list header. When the
 * view is created, an AsyncTask fetches gallery items and articles on a background thread. Each
 * successful fetch is serialized to a private file, and a failed fetch falls back to reading that
 * file. On the main thread, onPostExecute attaches the adapters, adds the gallery header only when
 * it has items, and then runs the one-time opening animation if the arguments asked for it. A
 * clicked flag lets only one article open per tap burst, and onResume clears it.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.ArticleHelper;
import com.talbetix.android.onlineservices.data.helper.FeatureGalleryHelper;
import com.talbetix.android.onlineservices.data.model.Article;
import com.talbetix.android.onlineservices.data.model.GalleryItem;
import com.talbetix.android.onlineservices.view.activity.ArticleActivity;
import com.talbetix.android.onlineservices.view.activity.NavActivity;
import com.talbetix.android.onlineservices.view.adapter.ArticleListAdapter;
import com.talbetix.android.onlineservices.view.adapter.MiniGalleryAdapter;
import com.talbetix.android.onlineservices.view.widget.MiniGallery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Article category list fragment class.
 */
public class CareerAdviceFragment extends AppFragment
{
	private static final String TAG = CareerAdviceFragment.class.getSimpleName();
	/**
	 * Written in doInBackground and used to build the adapters there; AsyncTask makes those writes
	 * visible to onPostExecute on the main thread.
	 */
	private List<GalleryItem> galleryItems;
	private List<Article> articles;
	private MiniGallery gallery;
	private LinearLayout progressBar;
	private ProgressBar progressSpinner;
	private TextView progressText;
	/**
	 * Stays null until LoadFragmentTask builds it, so onPostExecute null-checks it before use.
	 */
	private MiniGalleryAdapter galleryAdapter;
	private ListView articleList;
	private ArticleListAdapter articleListAdapter;
	/**
	 * Read from the fragment arguments in onCreate and cleared by checkInitLoad, so the opening
	 * animation is scheduled once.
	 */
	private boolean launch;	
	/**
	 * Blocks repeated taps from starting more than one ArticleActivity; set on the first tap and
	 * cleared in onResume.
	 */
	private boolean clicked = false;
		
	@Override
	public void onAttach(Activity activity)
	{   
	    super.onAttach(activity);
		// The host activity must be a NavActivity, or this cast throws ClassCastException.
		this.navActivity = (NavActivity)activity;
		// Keeps the Application rather than the Activity, so the background task, adapters and
		// file I/O use a context that outlives the activity.
		this.context = activity.getApplication();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		EasyTracker.getInstance().activityStart(getActivity());
	    EasyTracker.getTracker().trackView("OLS/Home/Open Function Selection");
	    
	    // getArguments() must be non-null here; a bundle without the key yields false, meaning no
	    // opening animation.
	    this.launch = getArguments().getBoolean("launch");		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		EasyTracker.getInstance().activityStop(getActivity());
		EasyTracker.getInstance().setContext(this.context);
		Tracker t = EasyTracker.getTracker();
		t.setAppScreen(this.getClass().getSimpleName());
		
		// Re-enables article taps after returning from an opened article.
		clicked = false;
		// The gallery is assigned in onCreateView, which runs before onResume.
		this.gallery.restartAutoPlay();
	}
	
	@Override
	public void onStop()
	{
	    super.onStop();

	    EasyTracker.getInstance().activityStop(getActivity());
	}
	
    /**
     * Registers a one-shot global layout listener, so startOpenAnim runs only after root has been
     * laid out. The listener removes itself so it does not fire on every later layout pass.
     */
    private void checkInitLoad() 
    {
    	if (this.launch)
    	{
	    	this.root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
	    	{
	    		@Override
	    		public void onGlobalLayout() 
	    		{
		        	navActivity.startOpenAnim();
		
		            root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        }
		    });
	    	// Cleared at once so a later call, such as from a task run after the view is
	    	// recreated, registers no second listener.
	    	this.launch = false;
    	}
    }		
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{ 
		EasyTracker.getTracker().trackView("OLS/Home/Open Function Selection"); 

		// Inflate the layout for this fragment
		this.root = inflater.inflate(R.layout.career_advice_main, null);
		// Inflated without a parent so it can be attached later as a list header, or left out when
		// there are no gallery items.
		this.gallery = (MiniGallery)inflater.inflate(R.layout.gallery_mini, null);

		// Assign CareerAdviceFragment variables
		this.articleList = (ListView)this.root.findViewById(R.id.article_list);
		this.progressBar = (LinearLayout)this.root.findViewById(R.id.progress_bar);
		this.progressText = (TextView)this.root.findViewById(R.id.progress_text);
		this.progressSpinner = (ProgressBar)this.root.findViewById(R.id.progress_spinner);

		showLogo();
		addShowMenuOnClick();
		showInfo();
		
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
			// Load featured galleries
	        try
	        {
	        	// A successful fetch overwrites the cache. Any exception from the fetch falls
	        	// through to the cached copy below.
	        	galleryItems = FeatureGalleryHelper.loadGalleryItem();
	        	writeCachedGalleryToFileSystem(galleryItems);
	        	galleryAdapter = new MiniGalleryAdapter(galleryItems, context);
    		}
		    catch (Exception e) 
		    { 
		    	LOG.e(TAG, "failed to retrieve gallery feed", e);
		    	// This read returns null when the cache file is missing or unreadable, so the
		    	// adapter can be built over a null list.
		    	galleryItems = readCachedGalleryFromFileSystem();
	        	galleryAdapter = new MiniGalleryAdapter(galleryItems, context);
		    }			

			// Load articles
    		try
	        {
	        	// Same fetch-then-cache pattern as the gallery, using the CachedArticles file.
	        	articles = ArticleHelper.loadArticles(context);
	        	writeCachedArticlesToFileSystem(articles);
	        	articleListAdapter = new ArticleListAdapter(context, 0, articles);
        	}
		    catch (Exception e) 
		    { 
		    	LOG.e(TAG, "failed to retrieve article feed", e);
		    	// Unlike the gallery read, this read returns an empty list on failure, so
		    	// onPostExecute sees a count of 0 and shows the no-articles text.
		    	articles = readCachedArticlesFromFileSystem();
	    		articleListAdapter = new ArticleListAdapter(context, 0, articles);
		    }            	

	        // The result is unused; onPostExecute works only with the fields set above.
	        return null;
	    }
	    
	    // This method is called on the main thread when the background computation finishes.
	    @Override
	    protected void onPostExecute(String[] unused) 
	    {
	        super.onPostExecute(unused);

			// Load galleries
			if (galleryAdapter != null && galleryAdapter.getCount() != 0)
			{
				gallery.setAdapter(galleryAdapter);
				// The header is added here, before setAdapter is called on the list below; on
				// older Android versions a header cannot be added once an adapter is set.
				articleList.addHeaderView(gallery);
			}
			else
				gallery.setVisibility(View.GONE);
			
			// Show articles
			if (articleListAdapter != null && articleListAdapter.getCount() != 0)
			{
				articleList.setAdapter(articleListAdapter);
				setOnClick();
		    	// The progress layout is hidden only when articles exist. Otherwise it stays
		    	// visible to carry the message set in the else branch.
		    	progressBar.setVisibility(View.GONE);
			   	// Auto-play starts only when both the gallery and the article list have items.
			   	if (galleryAdapter != null && galleryAdapter.getCount() > 0)
			   	{
					LOG.d(TAG, "start auto play");
			   		gallery.startAutoPlay();
			   	}
			}
			else
			{
    			// Only the spinner is hidden; the surrounding progress layout remains to show this
    			// message.
    			progressText.setText(R.string.no_articles);
    			progressSpinner.setVisibility(View.GONE);
			}
			
			// Runs whatever the load outcome was, so the opening animation is not skipped when the
			// feeds are empty.
			checkInitLoad();
	    }
	}	
	
	/** Sets the on click behaviour.
	 */
	protected void setOnClick(){
		// Assign listener to article list items
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentview, View childview, int position, long id) {
            	// The position counts header rows, so with the gallery header present, tapping
            	// position 3 opens adapter item 2.
            	if (!clicked)
            	{
					clicked = true;

	            	EasyTracker.getTracker().trackView("OLS/Home/Article"); 

	            	// Skip the gallery header row, if one was added
	            	Article a = (Article)articleListAdapter.getItem(position - articleList.getHeaderViewsCount());
		    		startActivity(ArticleActivity.createIntent(getActivity(), a, app));
            	}
	        }
	    });
	}  		
	
	/**
	 * Replaces the private CachedGallery file with the serialized list. I/O errors are printed and
	 * swallowed, so a failed write never disturbs the fetch that already succeeded.
	 */
	private void writeCachedGalleryToFileSystem(List<GalleryItem> gallery){
		FileOutputStream fileOut = null;
		ObjectOutputStream outStream = null;
		try {
			//Write to Android File System//
			fileOut = context.getApplicationContext().openFileOutput("CachedGallery", Context.MODE_PRIVATE);
			outStream = new ObjectOutputStream(fileOut);
			outStream.writeObject(gallery);
			outStream.close();
		} catch (IOException e) {
			System.out.println("Error in save method");
		}finally{
			try {
				// The null checks cover a failure in openFileOutput or in the ObjectOutputStream
				// constructor, before both streams exist.
				if (outStream != null)
					outStream.close();
				if (fileOut != null)
					fileOut.close();
			} catch (IOException e) {
				LOG.d(TAG, "Writing cached gallery to filesystem failed");
			}
		}
	}	
	
	/**
	 * Same as the gallery writer, but the target is the CachedArticles file.
	 */
	private void writeCachedArticlesToFileSystem(List<Article> articleList){
		FileOutputStream fileOut = null;
		ObjectOutputStream outStream = null;
		try {
			//Write to Android File System//
			fileOut = context.getApplicationContext().openFileOutput("CachedArticles", Context.MODE_PRIVATE);
			outStream = new ObjectOutputStream(fileOut);
			outStream.writeObject(articleList);
			outStream.close();
		} catch (IOException e) {
			System.out.println("Error in save method");
		}finally{
			try {
				if (outStream != null)
					outStream.close();
				if (fileOut != null)
					fileOut.close();
			} catch (IOException e) {
				LOG.d(TAG, "Writing cached articles to filesystem failed");
			}
		}
	}
	
	/**
	 * Returns null when the file is missing, corrupt or holds another type, because every
	 * Exception is caught and galleryLst keeps its initial null.
	 */
	private List<GalleryItem> readCachedGalleryFromFileSystem(){
		FileInputStream fileIn = null;
		ObjectInputStream inStream = null;
		ArrayList<GalleryItem> galleryLst = null;

		try{
			//Read from Android File System//
			fileIn = context.getApplicationContext().openFileInput("CachedGallery");
			inStream = new ObjectInputStream(fileIn);
			// The stored object must be an ArrayList of GalleryItem; any other type throws
			// ClassCastException, which is caught above, and the method returns null.
			galleryLst = (ArrayList<GalleryItem>) inStream.readObject();

		}catch(Exception e){
			System.out.println("Error in get method");
		}finally{
			try
			{
				if (inStream != null)
					inStream.close();
				if (fileIn != null)
					fileIn.close();
			}
			catch(IOException e)
			{
				LOG.d(TAG, "reading cached gallery from filesystem failed");
			}
		}	
		return galleryLst;
	}
	
	/**
	 * Mirrors the gallery reader, except that any failure returns a new empty list instead of
	 * null.
	 */
	private List<Article> readCachedArticlesFromFileSystem(){
		FileInputStream fileIn = null;
		ObjectInputStream inStream = null;
		List<Article> cachedArticles = null;

		try{
			//Read from Android File System//
			fileIn = context.getApplicationContext().openFileInput("CachedArticles");
			inStream = new ObjectInputStream(fileIn);
			cachedArticles = (ArrayList<Article>) inStream.readObject();

		}catch(Exception e){
			System.out.println("Error in get method");
			if (cachedArticles == null)
				cachedArticles = new ArrayList<Article>();
		}finally{
			try
			{
				if (inStream != null)
					inStream.close();
				if (fileIn != null)
					fileIn.close();
			}
			catch(IOException e)
			{
				LOG.d(TAG, "reading cached articles from filesystem failed");
			}
		}	
		return cachedArticles;
	}
}
