/*
 * Builds the BMI Live landing screen: a menu of buttons that open performance, setlist, band,
 * venue search, payment and informational video screens, plus a background load of payment
 * schedules. onCreateView inflates the layout, binds the clicks and starts LoadFragmentTask. Its
 * doInBackground looks up entities and fetches or refreshes schedules into the schedules field and
 * the activity's DataHolder cache. Its onPostExecute, on the UI thread, then picks what to show.
 * When a single entity is set, setupDialog may block the screen with a direct deposit or paperless
 * prompt, and when offline an error dialog sends the user home.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AppHelper;
import com.talbetix.android.onlineservices.data.helper.PaymentScheduleHelper;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.activity.MainActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BmiLiveMainFragment extends AppFragment {
	@SuppressWarnings("unused")
	private static final String TAG = BmiLiveMainFragment.class.getSimpleName();
	/**
	 * Static, so every instance shares it. It formats the start and end of the schedule range
	 * shown in onPostExecute.
	 */
	protected static SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy");
	/**
	 * Holds the paperless and direct deposit buttons. It is inflated and hidden in onCreateView,
	 * and its handlers are bound in setOnClicks.
	 */
	View paperlessDeposit;
	private App defaultApp;
	/**
	 * Schedules from the last load, kept on the fragment so a later LoadFragmentTask can reuse
	 * them while they are fresh. Index 0 supplies both the cache timestamp and the start of the
	 * displayed date range.
	 */
	private List<PaymentSchedule> schedules;
	/**
	 * The latest dialog shown by onPostExecute, either the schedule error or the setupDialog
	 * prompt. It is reassigned on each show.
	 */
	Dialog dlg=null;
	
	@Override
	public void onResume() {
		super.onResume();
		// Besides starting tracking, each resume clears the data the activity holds as DataHolder.
		EasyTracker.getInstance().activityStart(getActivity());
		((DataHolder) navActivity).clearData();
	    EasyTracker.getInstance().setContext(context);
		Tracker tracker = EasyTracker.getTracker();
		// The screen name sent to analytics is the runtime class name.
		tracker.setAppScreen(getClass().getSimpleName());
	}

	@Override
	public void onStop() {
	  super.onStop();
	  EasyTracker.getInstance().activityStop(getActivity()); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().activityStart(getActivity());
		// With no entity chosen yet, onCreateView uses the top-level list display instead of the
		// second one.
		if (entity == null) {
			firstView = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.bmi_live_main, null);
		// Inflated with no parent and hidden, so setOnClicks can still find its buttons.
		paperlessDeposit = inflater.inflate(R.layout.dialog_paperdeposit, null);
		paperlessDeposit.setVisibility(View.GONE);
		attachProgressViews();
		contentContainer = root.findViewById(R.id.content_container);
		contentList = (ListView) root.findViewById(R.id.list);

		// Marks the shared app object as BMI Live before the display setup and the load run.
		app.setAppId(AppHelper.APP.BMI_LIVE.getAppId());
		if (firstView) {
			setupTopListDisplay();
		} else {
			setupSecondListDisplay();
		}
		
		// Listeners are bound before the task starts, so the buttons work while schedules load.
		setOnClicks();

		// update application title bar
		showTitle(getString(R.string.BMI_Live_Heading));

		// load fragment content
		new LoadFragmentTask().execute();
		
		return root;
	}

	/**
	 * Chooses a blocking prompt from the entity's flags and the user's app list. Direct deposit is
	 * checked first: when it is disabled, the dialog concerns it alone, even if paperless is
	 * disabled too. Without the app, an OK-only notice returns to the main menu. With it, a prompt
	 * offers its setup screen or a cancel back to the menu. Example: hasDirectDeposit=true,
	 * directDepositEnabled=true, hasPaperless=true, paperlessEnabled=false gives the paperless
	 * prompt. When both are enabled, no branch assigns dlgNot.
	 */
	private Dialog setupDialog(boolean hasPaperless, boolean paperlessEnabled,boolean hasDirectDeposit,boolean directDepositEnabled){		 
		Dialog dlgNot=null;
		if (!directDepositEnabled){
			if(!hasDirectDeposit){
				dlgNot=NotificationUtil.okOnlyInApp(getActivity(), getString(R.string.BMI_Live_Heading), getString(R.string.bmilive_directdeposit_noaccess_instruction));
				// Copied to a final local so the anonymous listener can dismiss it.
				final Dialog dlg2=dlgNot;
				dlgNot.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dlg2.dismiss();	
						LoadMainMenu("BMI Live");
					}});
				// Not cancelable, so the back key cannot close the notice. OK is the only way out,
				// and it leads to the menu.
				dlgNot.setCancelable(false);

			
			}else{			
				// Called with (false, true) here and (true, false) in the paperless case below.
				// Only the matching button and cancel are then bound.
				dlgNot= NotificationUtil.notifyPaperlessInApp(getActivity(),false,true);			
				dlgNot.setCancelable(false);
				final Dialog dlg2=dlgNot;
				dlgNot.findViewById(R.id.directdeposit).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Fragment fragment = new DirectDepositFragment();			
						MainActivity.currentAppName = AppHelper.APP.DIRECT_DEPOSIT.name();
						Bundle b = new Bundle();
						b.putBoolean("fromBMILive", true);
						loadNewFragment(fragment, true, b);
						dlg2.dismiss();
					}
				});
				dlgNot.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dlg2.dismiss();	
						LoadMainMenu("BMI Live");
					}});
			}
		}else{
			if (!paperlessEnabled){				
				if(!hasPaperless){
					dlgNot=NotificationUtil.okOnlyInApp(getActivity(), getString(R.string.BMI_Live_Heading), getString(R.string.bmilive_paperless_noaccess_instruction));
					final Dialog dlg2=dlgNot;
					dlgNot.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dlg2.dismiss();	
							LoadMainMenu("BMI Live");
						}});
					dlgNot.setCancelable(false);

				
				}else{
					dlgNot= NotificationUtil.notifyPaperlessInApp(getActivity(),true, false);
					dlgNot.setCancelable(false);
					final Dialog dlg2=dlgNot;
					dlgNot.findViewById(R.id.paperless).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Fragment fragment = new PaperlessStatementsFragment();
							MainActivity.currentAppName = AppHelper.APP.PAPERLESS_STATEMENTS.name();
							Bundle b = new Bundle();
							b.putBoolean("fromBMILive", true);
							loadNewFragment(fragment, true, b);
							dlg2.dismiss();
						}
					});
					dlgNot.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							dlg2.dismiss();	
							LoadMainMenu("BMI Live");
						}});
				}
			}
		}
	// Null when direct deposit and paperless are both enabled, so callers must check before
	// show().
	return dlgNot;
	}
	/**
	 * Each handler logs an analytics view path and then swaps in its target fragment through
	 * loadNewFragment.
	 */
	private void setOnClicks() {
		root.findViewById(R.id.performance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    Tracker easyTracker = EasyTracker.getTracker();

			    easyTracker.trackView("OLS/BMILive/Performance/Overview");
				loadNewFragment(new PerformanceListFragment());
			}
		});

		root.findViewById(R.id.addperformance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Tracker easyTracker = EasyTracker.getTracker();
			    easyTracker.trackView("OLS/BMILive/Performance/AddNewPerformance");
				appFragment = new PerformanceEditFragment();
				loadNewFragment(new PerformanceEditFragment());
			}
		});
		
		root.findViewById(R.id.setlist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Tracker easyTracker = EasyTracker.getTracker();
			    easyTracker.trackView("OLS/BMILive/Performance/Setlist/Overview");
				loadNewFragment(new SetlistListFragment());
			}
		});

		root.findViewById(R.id.band).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Tracker easyTracker = EasyTracker.getTracker();
			    easyTracker.trackView("OLS/BMILive/Performance/Band/Overview");
				loadNewFragment(new BandListFragment());
			}
		});
		

		root.findViewById(R.id.add_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Tracker easyTracker = EasyTracker.getTracker();
			    easyTracker.trackView("OLS/BMILive/Geo-Locate/Search");
				
				Fragment fragment = new VenueMapSearchFragment();
				final String venueAccessType = "tagLocation";
				Bundle bundle = new Bundle();
				bundle.putString("venueAccessType", venueAccessType);
				loadNewFragment(fragment, bundle);
			}
		});
	
		// payment
		root.findViewById(R.id.payment_schedule).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker easyTracker = EasyTracker.getTracker();
				easyTracker.trackView("OLS/BMILive/Performance/Payment/Overview");
				loadNewFragment(new PaymentScheduleFragment());
			}});
		
		// These two handlers bind to the separately inflated paperlessDeposit view, not to root.
		paperlessDeposit.findViewById(R.id.paperless).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker easyTracker = EasyTracker.getTracker();
				easyTracker.trackView("OLS/BMILive/Performance/Paperless/Overview");
				loadNewFragment(new PaperlessStatementsFragment());
			}});

		paperlessDeposit.findViewById(R.id.directdeposit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker easyTracker = EasyTracker.getTracker();
				easyTracker.trackView("OLS/BMILive/Performance/Direct Deposit/Overview");
				loadNewFragment(new DirectDepositActivateFragment());
			}});

		root.findViewById(R.id.bmiliveinfovideo_text)
		.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view){
				Tracker easyTracker = EasyTracker.getTracker();
				easyTracker.trackView("OLS/BMI Live/Informational Video");
				// The URL comes from a string resource and opens in whatever app handles
				// ACTION_VIEW. startActivity throws ActivityNotFoundException if no app does.
				String url = getString(R.string.bmilive_informational_video_link);
				Intent i = new Intent(Intent.ACTION_VIEW); 
				i.setData(Uri.parse(url)); 
				startActivity(i);
			}
		});
	}

	/**
	 * Loads off the UI thread and renders on it. The String[] result is always null. Data reaches
	 * onPostExecute through the schedules field and the inherited entity and entityListAdapter
	 * instead.
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			// fetch data
			if (isAdded() && Connectivity.isOnline(context)){

				// Entities are looked up only while none is set.
				if (entity == null) {
					LOG.d(TAG, "entity null");
					checkEntities();
				}

				

				// publish data
				if (entity != null || entities != null) {
					// Schedules load only when an entity or an entity list exists.
					LOG.d(TAG, "entity not null");
					
					try {
						// reload when the cached schedules are older than two minutes
						if (schedules != null) {
							// Example: a list stamped 150000 ms ago is past the 120000 ms limit
							// and reloads, while one stamped 60000 ms ago is kept. An empty list
							// makes get(0) throw, which the catch below logs, leaving schedules as
							// it was.
							if (schedules.get(0).getAndroidTimeStamp() < System.currentTimeMillis() - 120000L) {
								schedules = PaymentScheduleHelper.loadPaymentSchedule(context);	
								
								// Store the payment schedule
								((DataHolder)navActivity).setCachedPaymentSchedules(schedules);
							}
						} else {
							schedules = PaymentScheduleHelper.loadPaymentSchedule(context);
			
							// Store the payment schedule
							((DataHolder)navActivity).setCachedPaymentSchedules(schedules);
						}
						
					}
					catch (Exception e) {
						// Any failure leaves schedules at its prior value. If that is null,
						// onPostExecute shows the error dialog.
						LOG.e(TAG, "failed to retrieve article feed", e);
					}
				}

			}
			return null;
	}
		@Override
		protected void onPostExecute(String result[]) {
			String dateString;

			
			// Connectivity is checked again here, so a connection lost during the load takes the
			// offline branch.
			if (isAdded() && Connectivity.isOnline(context)){
				((DataHolder)navActivity).getFromBMILive();
				super.onPostExecute(result);
				
				if (schedules==null){
					// The error dialog does not stop rendering. The code below still shows the
					// no-schedules state.
					dlg=  NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve payment schedules\n"); 					
					dlg.show();
				}
				
				
				if (entity != null) {
					// Hidden while the access prompt is built. It is made visible again at the end
					// of this branch, so the dialog appears over the content.
					root.setVisibility(View.GONE);
					List<App> appList = BmiApplication.getAppList();
					boolean hasPaperless=false;
					boolean hasDD=false;
					// Access is decided by exact matches on app names in the application list.
					for (App app: appList){
						if(app.getName().equals("Paperless Statements")){
							hasPaperless=true;
						}
						if(app.getName().equals("Direct Deposit")){
							hasDD=true;
						}
					}
					
					dlg = setupDialog(hasPaperless, entity.isPaperlessStatementEnabled(),hasDD,entity.isDirectDepositEnabled());
					if (dlg!=null){
						dlg.show();;
					}
				
			
					
				} else if (entityListAdapter != null) {
					((TextView) root.findViewById(R.id.list_header_text)).setText(getString(R.string.select_group_heading));
					showEntityList();
					contentContainer.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					
				} else {
					if (schedules == null || schedules.size() == 0) {
						((TextView)root.findViewById(R.id.schedule_progress_text)).setText(R.string.no_schedules);
						root.findViewById(R.id.schedule_progress_spinner).setVisibility(View.GONE);
						root.findViewById(R.id.app_content).setVisibility(View.VISIBLE);
						progressSpinner.setVisibility(View.GONE);
						
					}
					else
					{
						root.findViewById(R.id.perfomance_acceptance_time).setVisibility(View.VISIBLE);
						// The range runs from the first schedule's start date to today, both in
						// df's format.
						dateString =  df.format(schedules.get(0).getStartDate()) + " to " + df.format(new Date());
						((TextView) root.findViewById(R.id.perfomance_acceptance_time)).setText(dateString);
						root.findViewById(R.id.schedule_progress_bar).setVisibility(View.GONE);
						root.findViewById(R.id.app_content).setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					}
				}
				
				// Rendering is decided again from the same state. For a single entity, this is
				// where the schedule text is set, since the block above only handled the dialog.
				if (entityListAdapter != null) {
					((TextView) root.findViewById(R.id.list_header_text)).setText(getString(R.string.select_group_heading));
					showEntityList();
					contentContainer.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					// No entity and no adapter means there are no entities to show.
					if (entity == null) {
						progressSpinner.setVisibility(View.GONE);
						progressText.setText(getString(R.string.no_entities));
					} else {
						if (schedules == null || schedules.size() == 0) {
							((TextView)root.findViewById(R.id.schedule_progress_text)).setText(R.string.no_schedules);
							root.findViewById(R.id.schedule_progress_spinner).setVisibility(View.GONE);
							root.findViewById(R.id.app_content).setVisibility(View.VISIBLE);
							progressSpinner.setVisibility(View.GONE);
							
						}
						else
						{
							root.findViewById(R.id.perfomance_acceptance_time).setVisibility(View.VISIBLE);
							 dateString =  df.format(schedules.get(0).getStartDate()) + " to " + df.format(new Date());
							((TextView) root.findViewById(R.id.perfomance_acceptance_time)).setText(dateString);
							root.findViewById(R.id.schedule_progress_bar).setVisibility(View.GONE);
							root.findViewById(R.id.app_content).setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.GONE);
						}
					}
				}
					
						
				
				// Whichever branch ran, root ends visible and both progress indicators end hidden.
				root.setVisibility(View.VISIBLE);
				progressSpinner.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				
			} else if (isAdded()) {
				// The offline path offers no retry; OK and any other dismissal both send the user
				// to the home screen. A detached fragment has no activity to show it in.
				final Dialog dialog;
				dialog = NotificationUtil.errorInApp(getActivity(),	getActivity().getString(R.string.dialog_connection_error_header),
						getActivity().getString(R.string.dialog_connection_error_body));
				dialog.show();
				dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						navActivity.startOpenAnim();
						// Home is a CareerAdviceFragment, and the current app name and selected
						// menu are set to match it.
						Fragment frag = new CareerAdviceFragment();
						MainActivity.currentAppName ="Home";
						loadNewFragment(frag);
						navActivity.setAppFragment((AppFragment) frag);
						navActivity.setSelectedMenu("Home");
						navActivity.startCloseAnim();
					}
				});

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						navActivity.startOpenAnim();
						Fragment frag = new CareerAdviceFragment();
						MainActivity.currentAppName ="Home";
						loadNewFragment(frag);
						navActivity.setAppFragment((AppFragment) frag);
						navActivity.setSelectedMenu("Home");
						navActivity.startCloseAnim();
					}
				});
			}
		}
	}
}
