/*
 * Shows a contact screen whose buttons open the office locations activity or an email composer for
 * support or feedback, each with a fixed subject. In onCreate a true "fromBMILive" argument clears
 * the inherited entity and marks "Direct Deposit" as the selected menu. The inherited firstView
 * flag is set when no account is loaded, and onCreateView then chooses between the top and second
 * list layouts. Analytics tracking starts in onResume and stops in onStop, and each button reports
 * its own page view.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.PaymentInfo;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.view.activity.LocationActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.Date;
import java.util.List;

public class ContactBMIFragment extends AppFragment {

	@SuppressWarnings("unused")
	private static final String TAG = ContactBMIFragment.class.getSimpleName();
	
	@SuppressWarnings("unused")
	private PaymentInfo paymentInfo;
	
	private boolean success = true;
	/**
	 * True only when the arguments carry "fromBMILive" set to true; it stays false when the key is
	 * missing.
	 */
	private boolean fromBMILive = false;
	
	private boolean updateSuccess;
	
	private List<Date> futurePaymentDates = null;;
	
	@Override
	public void onResume() {
		super.onResume();
			
		// --- Google Analytics: Start Tracking this fragment
		EasyTracker.getInstance().activityStart(getActivity());
			
		EasyTracker.getInstance().setContext(context);
			
		Tracker easyTracker = EasyTracker.getTracker();
		easyTracker.setAppScreen(getClass().getSimpleName());
	}
		
	@Override
	public void onStop() {
		super.onStop();
				
		// --- Google Analytics: Stop Tracking
		EasyTracker.getInstance().activityStop(getActivity());
	}
		
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		// --- Google Analytics: Start Tracking this fragment
		EasyTracker.getInstance().activityStart(getActivity());
		
		// getArguments() must be non-null here; a missing key reads as false and leaves the
		// default in place.
		if (getArguments().getBoolean("fromBMILive")) {
			this.fromBMILive = getArguments().getBoolean("fromBMILive");
		}
		
		if (fromBMILive) {
			// Runs in onCreate, before onCreateView, so the cleared entity is already null when
			// the view is built.
			entity = null;
			navActivity.setSelectedMenu("Direct Deposit");
		}
		
		// firstView is only ever set to true here; when an account exists it keeps whatever value
		// it already had.
		if (account == null)
			firstView = true;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the argument again, giving the same result as in onCreate.
		if (getArguments().getBoolean("fromBMILive")) {
			this.fromBMILive = getArguments().getBoolean("fromBMILive");
		}
		
		root = inflater.inflate(R.layout.contact_bmi, null);
		showTitle(getString(R.string.Contact_BMI_Heading));
		
		// Both inherited fields are assigned before the list setup call below, which runs with the
		// current view.
		contentContainer = root.findViewById(R.id.content_container);
		contentList = (ListView) root.findViewById(R.id.list);
		
		// The firstView flag from onCreate chooses between the two list layouts.
		if (firstView)
			setupTopListDisplay();
		else 
			setupSecondListDisplay();
		
		setOnClicks();
		new LoadFragmentTask().execute();

		return root;
	}
	
	private void setText() {
		
	}
	
	private void setOnClicks() {
		
		root.findViewById(R.id.btnOfficeLocations).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// --- Google Analytics
				EasyTracker.getTracker().trackView("OLS/Information/About/BMI Office Locations");
				
				// The intent is built from the application context rather than the activity.
				startActivity(LocationActivity.createIntent(getActivity().getApplication()));				
			}
		});
		
		root.findViewById(R.id.btnContactTechSupport).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// --- Google Analytics
				EasyTracker.getTracker().trackView("OLS/Information/About/Contact Tech Support");
				
				// ACTION_SENDTO with a mailto Uri offers only apps that handle mailto, and
				// createChooser shows the picker on every tap instead of reusing a default app.
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@company.example", null));
				email.putExtra(Intent.EXTRA_SUBJECT, "BMI Mobile Support Request");
				startActivity(Intent.createChooser(email, "Send Email..."));
			}		
		});
		
		root.findViewById(R.id.btnLeaveFeedback).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// --- Google Analytics
				EasyTracker.getTracker().trackView("OLS/Information/About/Leave Feedback");
				
				// Same flow as the support email, with a different address and subject.
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@company.example", null));
				email.putExtra(Intent.EXTRA_SUBJECT, "BMI Mobile Feedback");
				startActivity(Intent.createChooser(email, "Send Email..."));
			}		
		});		
	}
	
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		
		private List<PaymentSchedule> futurePaymentSchedule = null;
		
		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPostExecute(String result[]) {
			super.onPostExecute(result);
		}

	}
}
