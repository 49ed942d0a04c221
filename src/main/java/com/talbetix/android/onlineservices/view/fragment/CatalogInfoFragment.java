package com.talbetix.android.onlineservices.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.TitleHelper;
import com.talbetix.android.onlineservices.data.model.AltTitle;
import com.talbetix.android.onlineservices.data.model.RollupTitle;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.TitleDetail;
import com.talbetix.android.onlineservices.view.adapter.InterestedPartyListAdapter;

import java.util.List;

/**
 * Shows the detail of the Title passed under "works": work number, registration date, ISWC,
 * alternate and roll-up titles in a list header, then the interested parties, loaded in the
 * background.
 */
public class CatalogInfoFragment extends AppFragment {

	private static final String TAG = CatalogInfoFragment.class.getSimpleName();

	private ListView workInfoList;
	private View workInfoHeader;

	private Title works;
	private int titleKey;
	private TitleDetail titleDetail;
	private InterestedPartyListAdapter interestedPartyListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The arguments and the "works" entry must be present; without them the key lookup below
		// fails with a NullPointerException.
		works = (Title) getArguments().getSerializable("works");

		// Callers hand one key: the title number, or the title id when the number is unset
		// (SetlistEditFragment); SetlistEditCoverResultsFragment puts the id in the number field.
		titleKey = works.getTitleNumber() != -1 ? works.getTitleNumber() : works.getTitleId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached by the fragment manager.
		root = inflater.inflate(R.layout.work_info, null);
		workInfoList = (ListView) root.findViewById(R.id.workInfoList);
		// The header is inflated on its own and added to the list only after a successful load.
		workInfoHeader = inflater.inflate(R.layout.work_info_header, null);

		attachProgressViews();
		showTitle(works.getTitleName());

		// A new load starts each time the view is created; the work runs off the main thread and
		// onPostExecute runs on it.
		new LoadFragmentTask().execute();

		return root;
	}

	/**
	 * Fills the list header from the loaded detail; the ISWC and the title sections are hidden
	 * when they have nothing to show.
	 */
	private void showHeader() {
		((TextView) workInfoHeader.findViewById(R.id.bmi_work_number)).setText(String.valueOf(titleDetail.getTitleNumber()));
		((TextView) workInfoHeader.findViewById(R.id.reg_date)).setText(titleDetail.getRegDate());

		String iswc = titleDetail.getISWC();
		// An empty ISWC is treated like a missing one, and its row is hidden.
		if (iswc != null && iswc.length() > 0) {
			((TextView) workInfoHeader.findViewById(R.id.ISWC)).setText(TitleHelper.formatISWC(iswc));
		} else {
			workInfoHeader.findViewById(R.id.ISWC_container).setVisibility(View.GONE);
		}

		List<AltTitle> altTitles = titleDetail.getAltTitles();
		// Rows are appended, not replaced. Each view creation inflates a fresh header, so this
		// runs once per header.
		if (altTitles != null && altTitles.size() > 0) {
			LinearLayout altTitleList = (LinearLayout) workInfoHeader.findViewById(R.id.alt_title_list_container);
			for (AltTitle altTitle : altTitles) {
				altTitleList.addView(newRow(altTitle.getAlternateTitleName()));
			}
		} else {
			workInfoHeader.findViewById(R.id.alt_title_container).setVisibility(View.GONE);
		}

		List<RollupTitle> rollupTitles = titleDetail.getRollupTitles();
		if (rollupTitles != null && rollupTitles.size() > 0) {
			LinearLayout rollupTitleList = (LinearLayout) workInfoHeader.findViewById(R.id.rollup_title_list_container);
			for (RollupTitle rollupTitle : rollupTitles) {
				rollupTitleList.addView(newRow(rollupTitle.getTitleName()));
			}
		} else {
			workInfoHeader.findViewById(R.id.rollup_titles_container).setVisibility(View.GONE);
		}
	}

	private TextView newRow(String text) {
		TextView row = new TextView(root.getContext());
		row.setText(text);
		row.setTextColor(getResources().getColor(R.color.black));
		return row;
	}

	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// Only data and the adapter are built here, off the main thread. Views are touched
				// in onPostExecute. If the detail is null, the next line throws, is caught, and
				// leaves the adapter null.
				titleDetail = TitleHelper.getTitleDetail(context, titleKey);
				interestedPartyListAdapter = new InterestedPartyListAdapter(context, R.layout.work_info_list_item, titleDetail.getInterestedParties());
			} catch (Exception e) {
				// A failed load leaves titleDetail or the adapter null; onPostExecute shows the error.
				LOG.e(TAG, "Error retrieving data: ", e);
			}
			// Nothing is returned; onPostExecute reads the fields set above.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Both values are checked because the detail can load while building the adapter
			// fails.
			if (titleDetail != null && interestedPartyListAdapter != null) {
				showHeader();
				// The header is added before setAdapter, because older Android versions throw when
				// a header is added after the adapter. With false, the header cannot be selected.
				workInfoList.addHeaderView(workInfoHeader, null, false);
				workInfoList.setAdapter(interestedPartyListAdapter);
				// On success the whole progress bar is hidden. On failure only the spinner goes,
				// and the text stays to show the error.
				progressBar.setVisibility(View.GONE);
			} else {
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.error_retrieving_titles));
			}
		}
	}

}
