/*
 * Shows payment status titles and explanations as stacked rows. onCreateView inflates the layout
 * and starts LoadFragmentTask, which loads the statuses through PaymentInfoHelper unless a held
 * list is under two minutes old, and passes each newly loaded list to the host through DataHolder.
 * The completion step shows an error dialog when no list is available; otherwise addStatuses
 * inflates one row per status into the layout container. addStatuses reuses the inflater saved in
 * onCreateView, so rows can only be added after the view exists.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.PaymentInfoHelper;
import com.talbetix.android.onlineservices.data.model.PaymentStatus;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.activity.NavActivity;

import java.util.List;

public class PaymentStatusFaqFragment extends AppFragment{

	private static final String TAG = PaymentStatusFaqFragment.class.getSimpleName();
	/**
	 * Saved in onCreateView so that addStatuses, run later from onPostExecute, can inflate rows.
	 */
	private LayoutInflater inflater;
	private List<PaymentStatus> paymentStatuses;
	/**
	 * Ends holding the last row added, which is used to hide the final divider.
	 */
	private LinearLayout listItemLayout;


	/**
	 * Host activity is passed in.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		navActivity = (NavActivity) activity;
		// The cast requires a NavActivity host; the application context kept here is what
		// PaymentInfoHelper receives.
		context = activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Load layout
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;
		root = inflater.inflate(R.layout.payment_status_faq, null);

		showTitle(getString(R.string.payment_status_faq));

		// Launch AsyncTask to retrieve the data
		new LoadFragmentTask().execute();

		return root;
	}


	/**
	 * AsyncTask class to load payment statuses
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Retrieve list of pay statuses from data source.
		 * If pay statuses are cached, then use the cache.
		 */
		@Override
		protected String[] doInBackground(Void... params) {

			try {
				
				if(paymentStatuses != null) {
					
					// Same two-minute rule as the payment schedule: a first entry stamped at T is
					// reused until the current time passes T + 120000, and only element 0 is
					// checked.
					if(paymentStatuses.get(0).getAndroidTimeStamp() < System.currentTimeMillis()-2*60000) {
						// Replace current contents with new payment statuses
						paymentStatuses = PaymentInfoHelper.loadPaymentStatus(context);
						((DataHolder) navActivity).setCachedPaymentStatus(paymentStatuses);
					}
				} else {
					
					// With no list held the statuses are always loaded; a failure before this
					// assignment leaves the list null.
					paymentStatuses = PaymentInfoHelper.loadPaymentStatus(context);
					((DataHolder) navActivity).setCachedPaymentStatus(paymentStatuses);
					
				}
			} catch (Exception e) {
				LOG.e(TAG, "Failed to retrieve payment statuses");
			}
			return null;
		}
		/**
		 * Load the payment statuses into this fragment.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			
			// Only null counts as failure; an empty list passes and simply adds no rows.
			if(paymentStatuses == null) {
				
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve payment statuses\n");
				dlg.show();
				return;
			}

			addStatuses();
		}

	}

	private void addStatuses() {

		// Each status becomes one row holding its title and body, appended to layout_container in
		// list order.
		for (PaymentStatus paymentStatus : paymentStatuses) {
			listItemLayout = (LinearLayout) inflater.inflate(R.layout.payment_status_faq_item, null, false);
			TextView tvTitle = (TextView) listItemLayout.findViewById(R.id.payment_status_title);
			tvTitle.setText(paymentStatus.getTitle());
			TextView tvBody = (TextView) listItemLayout.findViewById(R.id.payment_status_body);
			tvBody.setText(paymentStatus.getBody());
			((LinearLayout) root.findViewById(R.id.layout_container)).addView(listItemLayout);  
		}

		// Hides the divider on the final row only; with an empty list no row exists and this is
		// skipped.
		if (listItemLayout != null) {
			listItemLayout.findViewById(R.id.horizontalLine).setVisibility(View.GONE);
		}
	}


}
