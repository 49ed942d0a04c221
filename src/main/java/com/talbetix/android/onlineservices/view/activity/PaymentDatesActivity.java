/*
 * Shows a list of payment dates, fetched off the main thread by an AsyncTask. The task first reads
 * past and future lists cached in static storage on MainActivity and loads both from
 * PaymentScheduleHelper only when either cache is empty. It fills allPaymentDates. onPostExecute
 * then hides the progress layout, shows the list and binds allPaymentDates through
 * PaymentDateAdapter. The three list fields are the state shared between the task and the
 * activity.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.PaymentScheduleHelper;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.view.adapter.PaymentDateAdapter;

import java.util.ArrayList;
import java.util.List;

public class PaymentDatesActivity extends BmiActivity {
	
	private static final String TAG = PaymentDatesActivity.class.getSimpleName();
	private LinearLayout progressBar;
	private ProgressBar progressSpinner;
	private TextView progressText;
	
	/**
	 * allPaymentDates holds only the rows to display; the past and future fields are replaced by
	 * whatever the cache or helper returns.
	 */
	private List<PaymentSchedule> allPaymentDates = new ArrayList<>();
	private List<PaymentSchedule> futurePaymentDates = new ArrayList<>();
	private List<PaymentSchedule> pastPaymentDates = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_date);
		showTitle(getString(R.string.payment_dates));

		// The task is started only after progressBar is looked up, because onPostExecute hides
		// that view.
		DownloadPaymentDateTask task = new DownloadPaymentDateTask();
		
		progressBar = (LinearLayout) this.findViewById(R.id.progress_bar);
		progressSpinner = (ProgressBar) this.findViewById(R.id.progress_spinner);

		task.execute();
	}
	
	private class DownloadPaymentDateTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			
			try {
				// If both caches are filled, no load happens in this activity.
				pastPaymentDates = MainActivity.getCachedPastPaymentDates();
				futurePaymentDates = MainActivity.getCachedFuturePaymentDates();
			
				// If either cache is null, both lists are reloaded and both caches are
				// overwritten.
				if (pastPaymentDates == null || futurePaymentDates == null) {
					pastPaymentDates = PaymentScheduleHelper.loadPastPaymentDates(PaymentDatesActivity.this);
					MainActivity.setCachedPastPaymentDates(pastPaymentDates);
					futurePaymentDates = PaymentScheduleHelper.loadFuturePaymentDates(PaymentDatesActivity.this);
					MainActivity.setCachedFuturePaymentDates(futurePaymentDates);
				}
				// one past date followed by the next four upcoming dates, as far as there are any
				for (int i = 0; i < 1 && i < pastPaymentDates.size(); i++) {
					// The first element of the past list is taken. For example, with 3 past and 2
					// future dates the list gets 1 + 2 = 3 rows.
					allPaymentDates.add(pastPaymentDates.get(i));
				}
				for (int i = 0; i < 4 && i < futurePaymentDates.size(); i++) {
					allPaymentDates.add(futurePaymentDates.get(i));
				}
			}
			catch (Exception e) {
				// Any failure is only printed, so the list shows whatever rows were added before
				// the exception, possibly none.
				e.printStackTrace();
			}	
			
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground, so it can change views.
		 */
		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			ListView list = (ListView)findViewById(R.id.payment_date_list);
			list.setVisibility(View.VISIBLE);
			PopulateList();			
		}
	}
	
	private void PopulateList() {
		// The adapter gets resource id 0 and the activity's allPaymentDates list as its data.
		PaymentDateAdapter paymentAdapter = new PaymentDateAdapter(this, 0, allPaymentDates);
		ListView payDateList = (ListView) findViewById(R.id.payment_date_list);
		payDateList.setAdapter(paymentAdapter);
	}
	
	/*
	 * Static intent to start this activity so all intent data is encapsulated
	 * here.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, PaymentDatesActivity.class);
	}
}
