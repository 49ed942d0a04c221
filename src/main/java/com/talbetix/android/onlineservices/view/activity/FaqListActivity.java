/*
 * Lists FAQ categories downloaded at start-up and opens FaqActivity for the one the user taps.
 * onCreate starts analytics tracking, launches DownloadFaqCategoryTask and wires the fixed
 * heading's click handler. The task stores the categories in the shared faqCategories field off
 * the UI thread. On success onPostExecute hides the progress views, and populateFAQs puts category
 * 0 in the fixed heading and adds one inflated row for each later category. A tap passes that
 * category's FAQ list and description to FaqActivity.createIntent.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.NewFaqHelper;
import com.talbetix.android.onlineservices.data.model.FaqCategory;
import com.talbetix.android.onlineservices.view.widget.RobotoTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class FaqListActivity extends BmiActivity {

	private LinearLayout progressBar;
	private TextView progressText;
	private ProgressBar progressSpinner;
	private ArrayList<FaqCategory> faqCategories;
	private static final String TAG = FaqListActivity.class.getSimpleName();

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the activityStart calls in onCreate and onResume, so the analytics session
		// for this screen closes when it is no longer visible.
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		EasyTracker.getInstance().activityStart(this);
		Tracker t = EasyTracker.getTracker();
		// Reports the screen under the class's simple name each time the activity returns to the
		// foreground.
		t.setAppScreen(this.getClass().getSimpleName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().activityStart(this);
		EasyTracker.getTracker().trackView("OLS/Information/FAQs");
		setContentView(R.layout.faqs_list);
		progressBar = (LinearLayout) findViewById(R.id.progress_bar);
		progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
		DownloadFaqCategoryTask dftask = new DownloadFaqCategoryTask();
		dftask.execute();
		showTitle(getString(R.string.faq_name));
		setOnClicks();

	}

	public static Intent createIntent(Context context) {
		return new Intent(context, FaqListActivity.class);
	}

	private class DownloadFaqCategoryTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Assigned on the background thread; onPostExecute reads it only after this returns,
			// and the heading's click handler checks it before use.
			faqCategories = NewFaqHelper.getFaqs();
			return null;
		}

		@Override
		protected void onPostExecute(final String results) {
			// A null or empty result leaves the progress layout and its spinner on screen and
			// replaces the progress text with a message.
			if (faqCategories != null && !faqCategories.isEmpty()) {
				progressSpinner.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				populateFAQs();
			} else {
				progressText = (TextView) progressBar
						.findViewById(R.id.progress_text);
				progressText.setText("No FAQ Categories found.");
			}
		}

	}

	private void setOnClicks() {
		// Bmi Mobile App
		View BMIMobileHeadingLayoutView = findViewById(R.id.BMIMobileHeadingLayout);

		BMIMobileHeadingLayoutView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The categories are shown only once downloaded; until then the heading does nothing.
				if (faqCategories == null || faqCategories.isEmpty()) {
					return;
				}
				EasyTracker.getTracker().trackView("OLS/Information/FAQs/BMI Mobile App FAQ");
				// Category 0 is the one populateFAQs puts in the fixed heading, so its FAQs and
				// description are opened here.
				startActivity(FaqActivity.createIntent(
						FaqListActivity.this.getApplication(), faqCategories.get(0)
								.getFaqs(), faqCategories.get(0)
								.getCategory_description()));
				Log.d("BMI", "MobileFaq");
			}
		});
	}

	private void populateFAQs() {
		TextView tv = (TextView) findViewById(R.id.BMIMobileHeading);
		// Needs at least one category; onPostExecute calls this only after checking that the list
		// is non-empty.
		tv.setText(faqCategories.get(0).getCategory_description());

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout faqHeadingsLayout = (LinearLayout) findViewById(R.id.FAQHeadings);

		// Populate list. First item is bmi mobile app data but is handled
		// separately.
		for (int i = 1; i < faqCategories.size(); i++) {
			RelativeLayout faqCategoryListItem = (RelativeLayout) inflater
					.inflate(R.layout.faq_category_list_item, null);
			RobotoTextView workNameView = (RobotoTextView) faqCategoryListItem
					.findViewById(R.id.CategoryHeading);
			RobotoTextView faqCatPosition = (RobotoTextView) faqCategoryListItem
					.findViewById(R.id.faq_cat_position);
			// Set FAQ data
			workNameView.setText(faqCategories.get(i).getCategory_description());
			// faqCatPosition is read back by the click listener to identify
			// which item has been clicked.
			faqCatPosition.setText(Integer.toString(i));
			faqHeadingsLayout.addView(faqCategoryListItem);

			faqCategoryListItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					RobotoTextView faqCatPositionView = (RobotoTextView) view
							.findViewById(R.id.faq_cat_position);
					// For example, the row built when i is 2 holds the text "2", which parses back
					// to 2 and opens faqCategories.get(2) with its FAQs and description.
					int faqCatPos = Integer.parseInt(faqCatPositionView
							.getText().toString());
					startActivity(FaqActivity.createIntent(FaqListActivity.this
							.getApplication(), faqCategories.get(faqCatPos)
							.getFaqs(), faqCategories.get(faqCatPos)
							.getCategory_description()));
				}
			});
		}
	}

}
