/*
 * Shows photo gallery items in a flip gallery, loaded off the UI thread. onAttach keeps the
 * hosting NavActivity and the application context. onCreateView finds the gallery and progress
 * views and starts LoadFragmentTask. The task fetches the items and wraps them in a
 * PhotoGalleryAdapter. onPostExecute then either shows the gallery or a no-photos message.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.PhotoGalleryHelper;
import com.talbetix.android.onlineservices.data.model.GalleryItem;
import com.talbetix.android.onlineservices.view.activity.NavActivity;
import com.talbetix.android.onlineservices.view.adapter.PhotoGalleryAdapter;
import com.talbetix.android.onlineservices.view.widget.OneFlipGallery;

import java.util.List;

public class PhotoGalleryFragment extends AppFragment {

	private final static String TAG = PhotoGalleryFragment.class.getSimpleName();

	private List<GalleryItem> photos;
	private OneFlipGallery galleryView;
	/**
	 * These private progress fields hide the inherited ones of the same names, so the task below
	 * uses the views found in onCreateView.
	 */
	private LinearLayout progressBar;
	private TextView progressText;
	private ProgressBar progressSpinner;
	private PhotoGalleryAdapter galleryAdapter;
	
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a NavActivity. The application
		// context stored here is what the background task passes to the adapter.
		this.navActivity = (NavActivity) activity;
		this.context = activity.getApplication();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       root = inflater.inflate(R.layout.gallery_full, null);
       
       galleryView = (OneFlipGallery) root.findViewById(R.id.gallery);
       progressBar = (LinearLayout) root.findViewById(R.id.progress_bar);
       progressText = (TextView) root.findViewById(R.id.progress_text);
       progressSpinner = (ProgressBar) root.findViewById(R.id.progress_spinner);
       
       showTitle(getString(R.string.payment_schedule));
       
       new LoadFragmentTask().execute();
       
       return root;
    }

    
    protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		
		@Override
		protected String[] doInBackground(Void... params) {
			try	{
				// Items are requested with the fixed argument "event". An exception here leaves
				// galleryAdapter null.
				photos = PhotoGalleryHelper.loadPhotoGalleryItems("event");
				galleryAdapter = new PhotoGalleryAdapter(photos, context);
				
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve article feed", e);
			}
			return null;
		}

		@Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
			// A null adapter from a failed load and an empty one both end in the no-photos message
			// with the spinner hidden. Only a non-empty adapter is placed in the gallery.
			if(galleryAdapter != null && galleryAdapter.getCount() != 0) {
				progressText.setText(R.string.no_articles);
				galleryView.setAdapter(galleryAdapter);
				progressBar.setVisibility(View.GONE);				
			} else {
				progressText.setText(R.string.no_photos);
				progressSpinner.setVisibility(View.GONE);
			}
        }
	}
}
