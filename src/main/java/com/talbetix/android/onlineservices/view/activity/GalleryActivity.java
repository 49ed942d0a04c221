/*
 * Shows a swipeable photo gallery for an event named in the launching intent, with a position
 * counter and captions that a tap toggles. onCreate caches the views and the application context,
 * reads the optional "event" extra and starts LoadFragmentTask. The task loads the gallery items
 * and builds the adapter off the UI thread. onPostExecute then either shows a no-photos message or
 * attaches the adapter, hides the progress views and calls initializeGallery to wire the
 * listeners.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.PhotoGalleryHelper;
import com.talbetix.android.onlineservices.data.model.GalleryItem;
import com.talbetix.android.onlineservices.view.adapter.PhotoGalleryAdapter;
import com.talbetix.android.onlineservices.view.widget.OneFlipGallery;

import java.util.List;

public class GalleryActivity extends BmiActivity {

	private static final String TAG = GalleryActivity.class.getSimpleName();

	private List<GalleryItem> photos;

	private PhotoGalleryAdapter galleryAdapter;
	private Context context;
	private String event;
	private OneFlipGallery galleryView;
	private TextView imageNumber;
	/**
	 * Starts true, so the counter and captions show until the first tap.
	 */
	private boolean visible = true;

	private LinearLayout progressBar;
	private TextView progressText;
	private ProgressBar progressSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_full);

		this.galleryView = (OneFlipGallery) findViewById(R.id.gallery);
		this.progressBar = (LinearLayout) findViewById(R.id.progress_bar);
		this.progressText = (TextView) findViewById(R.id.progress_text);
		this.progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
		this.imageNumber = (TextView) findViewById(R.id.image_number);

		// The application context is handed to the adapter, which is built on the background
		// thread.
		context = getApplication();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, event stays null and is passed to the helper as it is.
			this.event = extras.getString("event");
		}

		LoadFragmentTask loadArticle = new LoadFragmentTask();
		loadArticle.execute();
	}

	/**
	 * Gallery methods *
	 */

	private void initializeGallery() {

		galleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The +1 turns the zero-based result of checkPosition into a one-based label; e.g.
				// 0 with getRealCount() of 12 shows "1/12".
				imageNumber.setText((galleryAdapter.checkPosition(position) + 1)
						+ "/" + galleryAdapter.getRealCount());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Each tap flips the flag, then the counter container and the adapter's captions
				// follow it; notifyDataSetChanged redraws the shown items with the new caption
				// setting.
				visible = !visible;

				if (visible) {
					findViewById(R.id.image_number_container).setVisibility(
							View.VISIBLE);
				} else {
					findViewById(R.id.image_number_container).setVisibility(
							View.GONE);
				}

				galleryAdapter.setCaptionVisible(visible);
				galleryAdapter.notifyDataSetChanged();
			}
		});
	}

	/** DataHelpers **/

	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			try {
				// If loading or building the adapter throws, the exception is logged and
				// galleryAdapter stays null, which onPostExecute handles the same way as an empty
				// gallery.
				photos = PhotoGalleryHelper.loadPhotoGalleryItems(event);
				galleryAdapter = new PhotoGalleryAdapter(photos, context);
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve article feed", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] articles) {
			super.onPostExecute(articles);

			// In the empty case the progress layout stays up with only its spinner hidden, so the
			// message shows alone.
			if (galleryAdapter == null || galleryAdapter.getCount() == 0) {
				progressText.setText(R.string.no_photos);
				progressSpinner.setVisibility(View.GONE);
			} else {
				galleryView.setAdapter(galleryAdapter);
				progressBar.setVisibility(View.GONE);

				initializeGallery();
			}
		}
	}

	public static Intent createIntent(Context context, String event) {
		Intent intent = new Intent(context, GalleryActivity.class);
		intent.putExtra("event", event);
		return intent;
	}
}
