/*
 * Drives a form screen that creates or edits one performance record. Background tasks load the
 * event type and attendance option lists, an existing performance (or start an empty one when the
 * id is 0), and the payment schedules that bound the allowed dates. Choices made on other screens
 * (venue, performer band, dates, set list titles) come back through the activity cast to
 * DataHolder, and onResume copies them into the held performance before rebuilding the views.
 * Submitting first checks required fields, then fetches a disclaimer text and shows it, and only
 * its OK button starts the save task, which returns to the previous screen on success. When the
 * performance is cloned, most fields are locked.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.GenericWebViewHelper;
import com.talbetix.android.onlineservices.data.helper.OptionHelper;
import com.talbetix.android.onlineservices.data.helper.PaymentScheduleHelper;
import com.talbetix.android.onlineservices.data.helper.PerformanceHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.Entity;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.data.model.Performance;
import com.talbetix.android.onlineservices.data.model.PerformanceDate;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.BMIDateUtils;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The UI callbacks and the AsyncTask onPostExecute methods, which run on the main thread, share
 * the fields performance, isCloned, coverCharge, schedules, minDate, maxDate and Body.
 */
public class PerformanceEditFragment extends AppFragment {

	private static final String TAG = PerformanceEditFragment.class.getSimpleName();

	/**
	 * Holds the payment schedules fetched by LoadPaymentSchedule. The schedule that contains the
	 * current time sets minDate, and the first element's Android timestamp decides when the list
	 * is fetched again.
	 */
	private List<PaymentSchedule> schedules;

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the activityStart calls in onCreate and onResume, so analytics sees this
		// screen as stopped.
		EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().activityStart(getActivity());
		// Only a true flag is copied. A missing or false flag leaves isCloned at its default
		// false, so either way the field ends up equal to the argument.
		if (getArguments().getBoolean("isCloned")) {
			isCloned = getArguments().getBoolean("isCloned");
		}
		// A performance passed in as "newPerf" is used as it is, and its id decides between the
		// edit and add titles in onCreateView. Without it, the "performanceId" argument is used,
		// and 0 means a new record.
		if (getArguments().get("newPerf") != null) {
			performance = (Performance) getArguments().get("newPerf");
			performanceId = performance.getId();
		} else
			performanceId = getArguments().getInt("performanceId");
		// Starts the schedule fetch early, so the date bounds are usually ready before the date
		// picker opens.
		new LoadPaymentSchedule().execute();
	}

	/**
	 * Filled by LoadFragmentTask. The select dialogs index this list by the tapped row position,
	 * so the dialog rows must follow the same order.
	 */
	private List<Option> eventTypeOptions;
	private List<Option> attendanceOptions;
	/**
	 * Kept so that addTitles can inflate one song row per title after onCreateView has returned.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		root = inflater.inflate(R.layout.performance_edit, null);
		this.attachProgressViews();
		// With no performance yet, the load task fetches it by id, or creates an empty one when
		// the id is 0. A supplied performance is kept as it is, but until the option lists are
		// loaded the task runs for it as well.
		if (performance == null)
			new LoadFragmentTask().execute();
		else {
			// A positive id means an existing record is being edited. For a supplied performance
			// with id 0, the add title is shown and the task always runs so the option lists get
			// loaded.
			if (performanceId > 0) {
				showEditTitle(getString(R.string.performance_edit));
				if (eventTypeOptions == null)
					new LoadFragmentTask().execute();
			} else {
				showEditTitle(getString(R.string.performance_add));
				new LoadFragmentTask().execute();
			}
		}
		return root;
	}

	/**
	 * Null until LoadFragmentTask fetches or creates it. Every click handler and onResume writes
	 * the user's choices into this object, and the save task sends it.
	 */
	private Performance performance = null;
	/**
	 * Zero marks a new performance. A positive value is the id that LoadFragmentTask fetches when
	 * no performance was supplied.
	 */
	private int performanceId;
	/**
	 * Result returned by the save call. Only an id greater than 0 counts as a successful save in
	 * SavePerformanceFragmentTask.
	 */
	private Performance performanceToSave = null;
	/**
	 * Mirrors the cover charge checkbox. It is loaded from the performance in LoadFragmentTask and
	 * flipped by the checkbox handler.
	 */
	private boolean coverCharge = false;
	/**
	 * Formats the accepted date range text as an abbreviated month, a two-digit day and a
	 * four-digit year.
	 */
	protected static SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy");
	private BMIDateUtils dateUtil = new BMIDateUtils();

	/**
	 * Picks the date source, writes the chosen start and end back into the performance in stored
	 * form, and shows them as readable text. Values waiting in DataHolder from the date picker win
	 * over the dates already stored, and they are cleared after being read, so each picked date is
	 * applied only once.
	 */
	protected void setDates() {
		PerformanceDate performanceStartDate;
		PerformanceDate performanceEndDate;
		boolean fromPicker = false;
		// Takes the picker values when there is no stored start date, or when the picker has left
		// a new start date in DataHolder. Otherwise the stored date strings are converted.
		if (performance == null || performance.getStartDateTime() == null
				|| ((DataHolder) navActivity).getPerformanceStartDate() != null) {
			performanceStartDate = ((DataHolder) navActivity).getPerformanceStartDate();
			((DataHolder) navActivity).setPerformanceStartDate(null);
			performanceEndDate = ((DataHolder) navActivity).getPerformanceEndDate();
			((DataHolder) navActivity).setPerformanceEndDate(null);
			// Passed to the conversion back to stored form, so picker values and converted stored
			// values are handled differently by dateUtil.
			fromPicker = true;
		} else {
			performanceStartDate = dateUtil.convertBMIDateToPerformanceDate(performance.getStartDateTime(), false);
			performanceEndDate = dateUtil.convertBMIDateToPerformanceDate(performance.getEndDateTime(), false);
		}
		// With no performance held, nothing is written or shown, even when picker values were
		// taken.
		if (performanceStartDate != null && performance != null) {
			performance.setStartDateTime(dateUtil.convertPerformanceDateToBMIDate(performanceStartDate, fromPicker));
			// Pads single-digit minutes by hand: minute 5 is shown as ":05", while minute 30 is
			// shown as ":30".
			if (performanceStartDate.getMin() < 10) {
				((TextView) root.findViewById(R.id.performance_edit_start_date_time_sub)).setText(performanceStartDate.getDayString()
						+ ", " + performanceStartDate.getMonthString() + " " + performanceStartDate.getDayInt() + " "
						+ dateUtil.convertHourToNonMilitary(performanceStartDate.getHour()) + ":0" + performanceStartDate.getMin()
						+ " " + performanceStartDate.getAmPMString());
			} else {
				((TextView) root.findViewById(R.id.performance_edit_start_date_time_sub)).setText(performanceStartDate.getDayString()
						+ ", " + performanceStartDate.getMonthString() + " " + performanceStartDate.getDayInt() + " "
						+ dateUtil.convertHourToNonMilitary(performanceStartDate.getHour()) + ":" + performanceStartDate.getMin()
						+ " " + performanceStartDate.getAmPMString());
			}
		}
		if (performanceEndDate != null && performance != null) {
			// Handled the same way as the start date, including the padding of minutes below 10.
			performance.setEndDateTime(dateUtil.convertPerformanceDateToBMIDate(performanceEndDate, fromPicker));
			if (performanceEndDate.getMin() < 10) {
				((TextView) root.findViewById(R.id.performance_edit_end_date_time_sub)).setText(performanceEndDate.getDayString()
						+ ", " + performanceEndDate.getMonthString() + " " + performanceEndDate.getDayInt() + " "
						+ dateUtil.convertHourToNonMilitary(performanceEndDate.getHour()) + ":0" + performanceEndDate.getMin() + " "
						+ performanceEndDate.getAmPMString());
			} else {
				((TextView) root.findViewById(R.id.performance_edit_end_date_time_sub)).setText(performanceEndDate.getDayString()
						+ ", " + performanceEndDate.getMonthString() + " " + performanceEndDate.getDayInt() + " "
						+ dateUtil.convertHourToNonMilitary(performanceEndDate.getHour()) + ":" + performanceEndDate.getMin() + " "
						+ performanceEndDate.getAmPMString());
			}
		}
		// Set even when neither date was present, so the next onResume rebuilds the whole screen.
		newData = true;

	}

	/**
	 * Disclaimer text from GetDisclaimerTask. It stays null if that fetch throws.
	 */
	private String Body = null;

	/**
	 * Marks that data from another screen was applied, so onResume and LoadFragmentTask rebuild
	 * the views. Nothing shown sets it back to false, so once true it stays true.
	 */
	private boolean newData = false;

	/**
	 * When true, the name, promoter, performer, event type, attendance, set list and cover charge
	 * controls do not change the performance.
	 */
	private boolean isCloned = false;

	/**
	 * Runs when the user comes back from the venue, performer, date or set list screens. It
	 * applies whatever those screens left in DataHolder and then redraws.
	 */
	@Override
	public void onResume() {
		super.onResume();
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(this.getClass().getSimpleName());
		// Captures the typed name and promoter before setUpEditScreen writes the performance
		// values back into those fields. This keeps text that was never confirmed with the Done
		// key. Empty fields leave the stored values unchanged.
		if (performance != null) {
			if (performance.getStartDateTime() != null && !performance.getStartDateTime().equals(""))
				setDates();
			else if (((DataHolder) navActivity).getPerformanceStartDate() != null) {
				setDates();
			}
			CharSequence csEventName = ((TextView) root.findViewById(R.id.performance_edit_event_name)).getText();
			CharSequence csEventPromoter = ((TextView) root.findViewById(R.id.performance_edit_event_promoter)).getText();
			if (csEventName.length() > 0)
				performance.setName(csEventName.toString().trim());
			if (csEventPromoter.length() > 0)
				performance.setPromoterName(csEventPromoter.toString().trim());
		}

		// The selected venue is not cleared from DataHolder here, so it is applied again on every
		// resume.
		Venue performanceVenue = ((DataHolder) navActivity).getPerformanceVenue();
		if (performance != null && performanceVenue != null) {
			performance.setVenue(performanceVenue);
			newData = true;
		}
		// Falls back to the performer id kept in DataHolder only when the performance has none
		// yet.
		if (performance != null && performance.getPerformerId() == null)
			performance.setPerformerId(((DataHolder) navActivity).getPerformerId());
		// A chosen band replaces the performer id with the band's entity id, so venue selection
		// later uses that performer.
		Band performanceBand = ((DataHolder) navActivity).getPerformanceBand();
		if (performanceBand != null && performance != null) {
			performance.setBand(performanceBand);
			performance.setPerformerId(performanceBand.getEntityId());
			((TextView) root.findViewById(R.id.performance_edit_artist_sub)).setText(performance.getBand().getName());
			newData = true;
		}
		// Chooses the first schedule whose start is before now and whose end is after now, falling
		// back to the first schedule. The allowed date range then runs from that schedule's start
		// up to the current moment. With no schedules yet, it fetches them again.
		if (schedules != null) {
			Date currentDate = new Date();
			PaymentSchedule currentSchedule = schedules.get(0);
			for (PaymentSchedule schedule : schedules) {
				if (currentDate.after(schedule.getStartDate()) && currentDate.before(schedule.getEndDate())) {
					currentSchedule = schedule;
					break;
				}
			}
			minDate = currentSchedule.getStartDate();
			maxDate = currentDate;
			String dateString = (df.format(currentSchedule.getStartDate()) + " to " + df.format(currentDate));
			((TextView) root.findViewById(R.id.accept_dates)).setText(dateString);
		} else {
			new LoadPaymentSchedule().execute();
		}

		// Titles returned by the set list editor replace the performance's list as a whole.
		List<Title> performanceTitles = ((DataHolder) navActivity).getPerformanceTitles();
		if (performanceTitles != null && performance != null) {
			performance.setTitleList(null);
			performance.setTitleList(performanceTitles);
			newData = true;
		}
		// Rebuilding also calls setOnClick again; setOnClickListener replaces earlier listeners,
		// so handlers do not pile up.
		if (newData)
			try {
				setUpEditScreen();
				setOnClick();
				progressBar.setVisibility(View.GONE);
			} catch (Exception ex) {
				LOG.e(TAG, ex.getMessage());
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve performance information\n");
				dlg.show();
			}
	}

	/**
	 * Wires every control on the form to the held performance. It is called only after
	 * LoadFragmentTask or onResume has a performance, so the handlers below can dereference it,
	 * except the venue handler, which checks for null itself.
	 */
	public void setOnClick() {
		root.findViewById(R.id.venue_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A venue can only be chosen once a performance exists, because the venue screen
				// needs a performer id.
				if (performance == null) {
					Dialog dialog = NotificationUtil.okOnlyInApp(
							getActivity(),
							getActivity().getString(R.string.dialog_form_add_performance_venuewithoutperformer_header),
							context.getString(R.string.dialog_form_add_performance_venuewithoutperformer_body));
					dialog.show();
				} else {
					// Uses the inherited entity's id when no performer is set yet, so the venue
					// screen always receives a performer id.
					if (performance.getPerformerId() == null)
						performance.setPerformerId(entity.getEntityId());
					closeKeyboard();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isCloned", isCloned);
					bundle.putInt("performerId", performance.getPerformerId());
					loadNewFragment(new VenueSelectFragment(), bundle);
				}
			}
		});

		// Passes the schedule-based bounds to the date screen. They are null until a schedule has
		// been applied.
		root.findViewById(R.id.date_time_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				Bundle bundle = new Bundle();
				bundle.putBoolean("performance", true);
				bundle.putSerializable("minDate", minDate);
				bundle.putSerializable("maxDate", maxDate);
				loadNewFragment(new PerformanceDateEditFragment(), bundle);
			}
		});

		// On the keyboard's Done action, commits the trimmed name and promoter to the performance
		// and closes the keyboard. Returning true only in that case lets other editor actions keep
		// their default handling.
		TextView.OnEditorActionListener enter = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (!isCloned && actionId == EditorInfo.IME_ACTION_DONE) {
					CharSequence csEventName = ((TextView) root.findViewById(R.id.performance_edit_event_name)).getText();
					CharSequence csEventPromoter = ((TextView) root.findViewById(R.id.performance_edit_event_promoter)).getText();
					if (csEventName.length() > 0)
						performance.setName(csEventName.toString().trim());
					if (csEventPromoter.length() > 0)
						performance.setPromoterName(csEventPromoter.toString().trim());
					closeKeyboard();
					handled = true;
				}
				return handled;
			}
		};
		// Cloned performances keep their name and promoter, so the fields are disabled and get no
		// Done listener.
		if (isCloned) {
			root.findViewById(R.id.performance_edit_event_name).setEnabled(false);
			root.findViewById(R.id.performance_edit_event_promoter).setEnabled(false);
		} else {
			((EditText) root.findViewById(R.id.performance_edit_event_name)).setOnEditorActionListener(enter);
			((EditText) root.findViewById(R.id.performance_edit_event_promoter)).setOnEditorActionListener(enter);
		}

		root.findViewById(R.id.performer_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCloned) {
					closeKeyboard();
					// getBundle adds the performance id, so the performer screen knows which
					// record it serves.
					loadNewFragment(new PerformerSelectFragment(), getBundle());
				}
			}
		});
		
		// Shows the event type options. An option named "Other" asks for a free-text description;
		// any other option is accepted only if it is payable.
		root.findViewById(R.id.event_type_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCloned) {
					closeKeyboard();
					final Dialog eventTypeDialog = NotificationUtil.getSelectDialog(getActivity(), "Select Event Type", eventTypeOptions);	
					final ListView eventTypeListView = (ListView) eventTypeDialog.findViewById(R.id.dialog_list);				
					eventTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							final Option eventType = eventTypeOptions.get(position);
							final String eventTypeName = eventType.getName();
							// For "Other", the type and id are stored at once, but the description
							// is stored only on OK. Cancel closes the prompt and leaves the list
							// dialog open.
							if (eventTypeName.equals("Other")) {
								LayoutInflater li = LayoutInflater.from(getActivity());
								performance.setEventType(eventType.getName());
								performance.setEventTypeId(eventType.getId());
								View promptsView = li.inflate(R.layout.prompts, null);
								AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
								alertBuilder.setView(promptsView);
								final EditText userInput = (EditText) promptsView.findViewById(R.id.edittxtDescription);
								alertBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Saved in a field as well, so the last description stays
										// available after the prompt closes. For example, the
										// description "Gala" shows as "Other Gala".
										OtherEventTypeDesc = userInput.getText().toString();
										((TextView) root.findViewById(R.id.performance_edit_event_type_sub)).setText(eventTypeName + " " + OtherEventTypeDesc);
										performance.setEventTypeOther(OtherEventTypeDesc);
										eventTypeDialog.dismiss();
									}
								}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
								AlertDialog alertDialog = alertBuilder.create();
								alertDialog.show();
							} else {
								// A non-payable type is not stored. The choice is tracked and the
								// option's own payable message is shown, and the list dialog
								// closes in either case.
								if (eventType.isPayable()) {
									performance.setEventType(eventType.getName());
									performance.setEventTypeId(eventType.getId());
									((TextView) root.findViewById(R.id.performance_edit_event_type_sub))
											.setText(performance.getEventType());
								} else {
									EasyTracker.getTracker().trackEvent("UI", "OLS/BMI Live/Performance/EventType/Invalid" + " (" + eventTypeName + ")", "Successful", (long) 1);
									Dialog dlg = NotificationUtil.okOnlyInApp(getActivity(), getString(R.string.performance_edit_invalid_event_type_header), eventType.getPayableMessage());
									dlg.show();
								}
								eventTypeDialog.dismiss();
							}
						}
					});
					eventTypeDialog.show();
				} else
					root.findViewById(R.id.performance_edit_event_type_sub).setEnabled(false);
			}
		});

		root.findViewById(R.id.attendance_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCloned) {
					closeKeyboard();
					// Selecting a row stores both the attendance name and its id, then closes the
					// dialog.
					final Dialog attendanceDialog = NotificationUtil.getSelectDialog(getActivity(), "Select Attendance", attendanceOptions);
					final ListView attendanceListView = (ListView) attendanceDialog.findViewById(R.id.dialog_list);
					attendanceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
							Option attendance = attendanceOptions.get(position);
							performance.setAttendance(attendance.getName());
							performance.setAttendanceId(attendance.getId());
							((TextView) root.findViewById(R.id.performance_edit_attendance_sub)).setText(attendance.getName());
							attendanceDialog.dismiss();
						}
					});
					attendanceDialog.show();
				} else {
					root.findViewById(R.id.performance_edit_attendance_sub).setEnabled(false);
				}
			}
		});

		// Hands the current titles to DataHolder, so the set list editor starts from them. The
		// edited list comes back in onResume.
		root.findViewById(R.id.set_list_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCloned) {
					closeKeyboard();
					Bundle bundle = new Bundle();
					bundle.putBoolean("performance", true);
					((DataHolder) navActivity).setPerformanceTitles(performance.getTitleList());
					loadNewFragment(new SetlistEditFragment(), bundle);
				}
			}
		});
		((CheckedTextView) root.findViewById(R.id.checkbox)).setChecked(coverCharge);

		// Toggles the cover charge flag and its checkbox unless the performance was cloned.
		root.findViewById(R.id.cover_charge_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isCloned) {
					// Flips the flag and copies it into the performance, so the saved value always
					// matches the checkbox.
					coverCharge = coverCharge ? false : true;
					performance.setCoverInd(coverCharge);
					((CheckedTextView) root.findViewById(R.id.checkbox)).setChecked(coverCharge);
				} else
					root.findViewById(R.id.checkbox).setEnabled(false);
			
			}
		});
		
		
		// Submission order: check the required fields, confirm the device is online, fetch and
		// show the disclaimer, and save only after the disclaimer is accepted.
		root.findViewById(R.id.done_editing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeyboard();
				if (checkRequiredfields()){
					// Disabled to prevent double submission. It is re-enabled when the disclaimer
					// dialog is dismissed. If the device is offline, it stays enabled for a retry.
					if (Connectivity.isOnline(context)) {
						root.findViewById(R.id.done_editing).setEnabled(false);
						progressBar.setVisibility(View.VISIBLE);
						prepareDisclaimer();
					} else Connectivity.displayConnectionError(getActivity()); 
				}
				else {
					// Shown after checkRequiredfields has already turned the missing labels red.
					Dialog dialog = NotificationUtil.errorInApp(getActivity(), "Required Fields", "Please enter all required fields to submit");
					dialog.show();
				}
			}
		
		
		});
}

	/**
	 * Checks every required item instead of stopping at the first gap, so all missing labels turn
	 * red together. The required items are the band, the venue, a non-empty start date, a
	 * non-empty event type, an attendance and at least one title. Name, promoter, end date and
	 * cover charge are not checked, and this method never turns labels back from red.
	 */
	private boolean checkRequiredfields() {
		boolean formFilledOut = true;
		Entity band = performance.getBand();
		int redColor = getResources().getColor(R.color.red);
		if (band==null) {
			((TextView)root.findViewById(R.id.performance_edit_performer)).setTextColor(redColor);
			formFilledOut = false;
		}
		
		Venue venue = performance.getVenue();
		if (venue==null) {
			((TextView)root.findViewById(R.id.performance_edit_venue)).setTextColor(redColor);
			formFilledOut = false;
		}
		
		String eventDate = performance.getStartDateTime();
		if (eventDate == null || eventDate.equals("")) {
			((TextView)root.findViewById(R.id.performance_edit_date)).setTextColor(redColor);
			formFilledOut = false;
		}
		
		String eventType = performance.getEventType();
		if (eventType!=null) {
			if (eventType.equals("")) {
				((TextView)root.findViewById(R.id.performance_edit_event_type)).setTextColor(redColor);
		        formFilledOut = false;
			}
		}
		else {
			((TextView)root.findViewById(R.id.performance_edit_event_type)).setTextColor(redColor);
	        formFilledOut = false;
		}
		
		
		String attendance = performance.getAttendance();
		if (attendance==null) {
			((TextView)root.findViewById(R.id.performance_edit_attendance)).setTextColor(redColor);
	        formFilledOut = false;
		}
		
		
		List<Title> titles = performance.getTitleList();
		if (titles==null||titles.size()==0) {
			((TextView)root.findViewById(R.id.performance_edit_set_list)).setTextColor(redColor);
	        formFilledOut = false;
		}
		
		return formFilledOut;
	}

	/**
	 * Copies every stored field of the performance into the views. For a clone, the venue and date
	 * labels are colored green to show they come from the source record. An "Other" event type is
	 * shown with its description appended, and the dates and set list rows are filled in through
	 * setDates and addTitles.
	 */
	private void setUpEditScreen() {
		if (isCloned) {
			((TextView) root.findViewById(R.id.performance_edit_venue)).setTextColor(getResources().getColor(R.color.mediumgreen));
			((TextView) root.findViewById(R.id.performance_edit_venue_sub)).setTextColor(getResources().getColor(R.color.mediumgreen));
			((TextView) root.findViewById(R.id.performance_edit_start_date_time_sub)).setTextColor(getResources().getColor(
					R.color.mediumgreen));
			((TextView) root.findViewById(R.id.performance_edit_date)).setTextColor(getResources().getColor(R.color.mediumgreen));
		}
		Entity band = performance.getBand();
		if (band != null) {
			((TextView) root.findViewById(R.id.performance_edit_artist_sub)).setText(band.getName());
		}
		((CheckedTextView) root.findViewById(R.id.checkbox)).setChecked(performance.isCoverInd());
		Venue venue = performance.getVenue();
		if (venue != null) {
			((TextView) root.findViewById(R.id.performance_edit_venue_sub)).setText(venue.getName());
		}
		String eventType = performance.getEventType();
		String otherDesc = performance.getEventTypeOther();
		if (eventType != null)
			if (eventType.equals("Other"))
				((TextView) root.findViewById(R.id.performance_edit_event_type_sub)).setText(eventType + " " + otherDesc);
			else
				((TextView) root.findViewById(R.id.performance_edit_event_type_sub)).setText(eventType);
		String attendance = performance.getAttendance();
		if (attendance != null) {
			((TextView) root.findViewById(R.id.performance_edit_attendance_sub)).setText(attendance);
		}
		String name = performance.getName();
		if (name != null) {
			((TextView) root.findViewById(R.id.performance_edit_event_name)).setText(name);
		}
		String promoterName = performance.getPromoterName();
		if (promoterName != null) {
			((TextView) root.findViewById(R.id.performance_edit_event_promoter)).setText(promoterName);
		}
		// setDates runs only for a stored start date here, and it sets newData as a side effect.
		if (performance.getStartDateTime() != null && !performance.getStartDateTime().equals("")) {
			setDates();
		}
		addTitles();

	}

	/**
	 * Bounds for the date picker: the current schedule's start and the time the schedule was last
	 * applied.
	 */
	private Date minDate = null;
	private Date maxDate = null;

	/**
	 * Fetches the payment schedules on a background thread, or refreshes them when the cached list
	 * is older than 120000 ms (two minutes). The result is also stored in DataHolder. Failures are
	 * only logged; the error dialog comes from onPostExecute when schedules are still null.
	 */
	protected class LoadPaymentSchedule extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				if (schedules != null) {
					// For example, a first schedule stamped 150000 ms before now is older than the
					// limit and is fetched again, while one stamped 60000 ms before now is kept.
					if (schedules.get(0).getAndroidTimeStamp() < System.currentTimeMillis() - 120000) {
						schedules = PaymentScheduleHelper.loadPaymentSchedule(context);
						((DataHolder) navActivity).setCachedPaymentSchedules(schedules);
					}
				} else {
					schedules = PaymentScheduleHelper.loadPaymentSchedule(context);
					((DataHolder) navActivity).setCachedPaymentSchedules(schedules);
				}
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve payment schedule", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Applies the same schedule choice as onResume and fills the accepted dates text.
			if (schedules != null) {
				Date currentDate = new Date();
				PaymentSchedule currentSchedule = schedules.get(0);
				
				for (PaymentSchedule schedule : schedules) {
					if (currentDate.after(schedule.getStartDate()) && currentDate.before(schedule.getEndDate())) {
						currentSchedule = schedule;
						break;
					}
				}
				minDate = currentSchedule.getStartDate();
				maxDate = currentDate;
				String dateString = (df.format(currentSchedule.getStartDate()) + " to " + df.format(currentDate));
				((TextView) root.findViewById(R.id.accept_dates)).setText(dateString);
			} else {
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve payment schedule\n");
				dlg.show();
			}
		}
	}

	/**
	 * Sends the performance to the server in the background. A result with an id greater than 0 is
	 * treated as saved: it clears the cached performance headers in DataHolder, tracks success,
	 * marks autoPicked for clones, and goes back. Otherwise it tracks the failure and shows
	 * PerformanceHelper.faultError when that text is not empty.
	 */
	protected class SavePerformanceFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				performanceToSave = PerformanceHelper.setPerformance(context, performance);
			} catch (Exception e) {
				LOG.e(TAG, "No event types!!", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (performanceToSave != null && performanceToSave.getId() > 0) {
				((DataHolder) navActivity).setCachedPerformanceHeaders(null);
				if (!isCloned) {
					EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Performance/CompletePerformance", "Success", (long) 1);
				} else {
					EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Performance/QuickAdd", "Success", (long) 1);
					((DataHolder) navActivity).setAutoPicked(true);
				}
				progressBar.setVisibility(View.GONE);
				Dialog dialog = NotificationUtil.okOnlyInApp(getActivity(), "Save Successful", "Performance Saved");
				dialog.show();
				// Guards against the fragment being detached by the time the save finishes.
				if (getActivity() != null)
					getActivity().onBackPressed();
			} else {
				if (!isCloned) {
					EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Performance/CompletePerformance", "Unsuccessful", (long) 1);
				} else {
					EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Performance/QuickAdd", "Unsuccessful", (long) 1);
				}
				progressBar.setVisibility(View.GONE);
				progressSpinner.setVisibility(View.GONE);
				String error = PerformanceHelper.faultError;
				if (!error.equals("")) {
					Dialog dialog = NotificationUtil.okOnlyInApp(getActivity(), "Error", error);
					dialog.show();
				}
			}
		}
	}

	/**
	 * Loads both option lists on every run, and fetches the performance only when an id is given
	 * and none is held. onPostExecute then handles three cases: a performance is present, a new
	 * empty one is needed, or the fetch failed.
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				eventTypeOptions = OptionHelper.getEventType(context);
				attendanceOptions = OptionHelper.getCapacity(context);
			} catch (Exception e) {
				LOG.e(TAG, "No event types!!", e);
			}

			// performance is only fetched when an id above 0 is given and none is held. With an id
			// of 0, onPostExecute creates a new empty Performance.
			if (performanceId > 0 && performance == null) {
				try {
					performance = PerformanceHelper.loadPerformanceDetails(context, performanceId);
				} catch (Exception e) {
					LOG.e(TAG, "Performance not returned from the server", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (performance != null) {
				LOG.d(TAG, "in edit mode");
				// Syncs the cover charge flag before the handlers are wired, so the first tap
				// toggles from the stored value.
				coverCharge = performance.isCoverInd();
				setUpEditScreen();
				setOnClick();
				progressBar.setVisibility(View.GONE);
			} else if (performanceId == 0) {
				performance = new Performance();
				setOnClick();
				progressBar.setVisibility(View.GONE);
			} else {
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.error_retrieving_performances));
			}

			// Titles waiting in DataHolder are applied here too, because this task can finish
			// after onResume has already run.
			List<Title> performanceTitles = ((DataHolder) navActivity).getPerformanceTitles();
			if (performanceTitles != null && performance != null) {
				performance.setTitleList(null);
				performance.setTitleList(performanceTitles);
				newData = true;
			}
			if (newData)
				try {
					setUpEditScreen();
				} catch (Exception ex) {
					LOG.e(TAG, ex.getMessage());
					Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve performance titles\n");
					dlg.show();
				}
		}
	}

	/**
	 * Builds the arguments for the performer screen. The id and "TitleName" are added only when a
	 * performance exists; "performanceSelected" is always true.
	 */
	public Bundle getBundle() {
		Bundle bundle = new Bundle();
		if (performance != null) {
			bundle.putInt("performanceId", performance.getId());
			bundle.putString("TitleName", "Performer");
		}
		bundle.putBoolean("performanceSelected", true);
		return bundle;
	}

	/**
	 * Kept in a field so the OK listener can dismiss the disclaimer dialog it belongs to.
	 */
	private Dialog dialog;

	private void prepareDisclaimer() {
		GetDisclaimerTask getDisclaimer = new GetDisclaimerTask();
		getDisclaimer.execute();
	}

	/**
	 * Shows the fetched disclaimer text for acceptance; it still runs when Body is null, after the
	 * error dialog. OK dismisses it and saves only if the device is online. Every dismissal,
	 * including the one from OK, re-enables the done button.
	 */
	private void displayDisclaimer() {
		dialog = NotificationUtil.acceptInApp(getActivity(), getString(R.string.dialog_direct_deposit_disclaimer_header), Body);
		dialog.show();
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LOG.d(TAG, "Submitting Performance");
				dialog.dismiss();
				if (Connectivity.isOnline(context)) {
					progressBar.setVisibility(View.VISIBLE);
					new SavePerformanceFragmentTask().execute();
				} else Connectivity.displayConnectionError(getActivity()); 

			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				root.findViewById(R.id.done_editing).setEnabled(true);
			}

		});
	}

	/**
	 * Loads the disclaimer text for the fixed keys shown on a background thread. onPostExecute
	 * hides the progress bar and always goes on to displayDisclaimer.
	 */
	protected class GetDisclaimerTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				GenericWebViewHelper helper = new GenericWebViewHelper();
				Body = helper.getGenericWebview("notices", "bmilive");
				
			} catch (Exception e) {
				LOG.e(TAG, "Failed to retrieve legal disclaimer");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (Body == null) {
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to retrieve legal disclaimer\n");
				dlg.show();
			}
			progressBar.setVisibility(View.GONE);
			displayDisclaimer();
		}
	}

	/**
	 * Rebuilds the song list from the performance's titles. The container is cleared first so
	 * repeated calls do not add duplicate rows. The divider on the last row is hidden, and the
	 * label reads "Edit Songs" when there are titles and "Add Songs" when there are none.
	 */
	private void addTitles() {
		List<Title> titles = performance.getTitleList();
		if (titles != null && titles.size() > 0) {
			((TextView) root.findViewById(R.id.performance_edit_set_list_sub)).setText("Edit Songs");
			LinearLayout setListSongsContainer = (LinearLayout) root.findViewById(R.id.set_list_songs_container);
			if (setListSongsContainer != null) {
				setListSongsContainer.removeAllViews();
			}
			LinearLayout songListItemLayout = null;
			for (Title title : titles) {
				songListItemLayout = (LinearLayout) inflater.inflate(R.layout.song_list_item, null, false);
				TextView tv = (TextView) songListItemLayout.findViewById(R.id.songListItemTextView);
				tv.setText(title.getTitleName());
				((LinearLayout) root.findViewById(R.id.set_list_songs_container)).addView(songListItemLayout);
			}
			if (songListItemLayout != null) {
				songListItemLayout.findViewById(R.id.horizontalLine).setVisibility(View.GONE);
			}
			root.findViewById(R.id.no_songs).setVisibility(View.GONE);
		} else {
			((TextView) root.findViewById(R.id.performance_edit_set_list_sub)).setText("Add Songs");
			root.findViewById(R.id.no_songs).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Last description typed for the "Other" event type. The OK button copies it into the
	 * performance as well.
	 */
	private String OtherEventTypeDesc;

}
