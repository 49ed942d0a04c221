/*
 * Shows the payment schedule list. onAttach keeps the host as NavActivity along with the
 * application context, and onCreateView inflates the layout and starts LoadFragmentTask. The
 * task's background step reuses schedules unless its first entry is more than two minutes old,
 * otherwise loads them through PaymentScheduleHelper, hands them to the host through DataHolder,
 * and builds the adapter. On the UI thread the list is shown when the adapter has rows; otherwise
 * a no-schedules message replaces the spinner.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.PaymentScheduleHelper;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.activity.NavActivity;
import com.talbetix.android.onlineservices.view.adapter.PaymentScheduleAdapter;

import java.util.List;

public class PaymentScheduleFragment extends AppFragment {

	private static final String TAG = PaymentScheduleFragment.class.getSimpleName();
	private LinearLayout progressBar;
	private TextView progressText;
	private ProgressBar progressSpinner;
	private ListView scheduleList;
	private List<PaymentSchedule> schedules;
	private PaymentScheduleAdapter schedulesAdapter;
	private boolean retrievePaymentSchedSuccess = true;

	/**
	 * Host activity is passed in.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a NavActivity or onAttach throws; the application
		// context kept here is the one the task passes to the loaders.
		navActivity = (NavActivity) activity;
		context = activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Load the specify layout into this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState) {
		
		root = inflater.inflate(R.layout.payment_schedule, null);
		scheduleList = (ListView) root.findViewById(R.id.schedule_list);
		progressBar = (LinearLayout) root.findViewById(R.id.progress_bar);
		progressText = (TextView) root.findViewById(R.id.progress_text);
		progressSpinner = (ProgressBar) root.findViewById(R.id.progress_spinner);
		showTitle(getString(R.string.payment_schedule));
		
		// Launch AsyncTask to retrieve the data
		new LoadFragmentTask().execute();
		
		return root;
	}

	
	/**
	 * AsyncTask class to retrieve payment schedule
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Retrieve list of pay schedules from data source.
		 * If pay schedules are cached, then use the cache.
		 */
		@Override
		protected String[] doInBackground(Void... params) {

			try {
				
				if(schedules != null) {
					
					// Refresh rule: 2*60000 ms is two minutes, so a list whose first entry is
					// stamped at time T is reused until the current time passes T + 120000; only
					// element 0 is checked.
					if(schedules.get(0).getAndroidTimeStamp() < System.currentTimeMillis()-2*60000) {
						// Replace current contents with new payment schedule
						schedules = PaymentScheduleHelper.loadPaymentSchedule(context);
						((DataHolder) navActivity).setCachedPaymentSchedules(schedules);
					}
				} else {
					
					// With no list held, the schedule is always loaded and handed to the host,
					// which must implement DataHolder or the cast throws into the catch below.
					schedules = PaymentScheduleHelper.loadPaymentSchedule(context);
					((DataHolder) navActivity).setCachedPaymentSchedules(schedules);
					
				}
				// Built on the background thread from whatever list is held; an exception earlier
				// in the block leaves schedulesAdapter unchanged, which is null on the first run.
				schedulesAdapter = new PaymentScheduleAdapter(context,
						0,
						schedules);

			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve article feed", e);
			}
			return null;
		}

		/**
		 * Load the payment schedules into this fragment.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// A null adapter (load failed) and an empty one both show the no-schedules message,
			// with the progress layout left visible to carry it.
			if (schedulesAdapter != null && schedulesAdapter.getCount() != 0) {
				scheduleList.setAdapter(schedulesAdapter);
				progressBar.setVisibility(View.GONE);
			} else {
				progressText.setText(R.string.no_schedules);
				progressSpinner.setVisibility(View.GONE);
			}
		}
	}
}
