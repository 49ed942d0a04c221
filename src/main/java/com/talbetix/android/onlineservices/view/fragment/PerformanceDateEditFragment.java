/*
 * Lets the user pick a performance's start date, start time and end time, and hands the resulting
 * start and end PerformanceDate objects to the hosting activity. Each picker listener writes its
 * chosen values into the start and end integer fields and shows the chosen value as text. When
 * Done is tapped, checkRequiredfields checks those fields and calls populateDates to turn them
 * into Calendars. buildPerformanceDates then packs the fields into PerformanceDate objects, and
 * isLengthy asks for confirmation when the span is two hours or more before the dates are saved
 * and the screen is closed.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.PerformanceDate;
import com.talbetix.android.onlineservices.utility.BMIDateUtils;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;

import java.util.Calendar;
import java.util.Date;

public class PerformanceDateEditFragment extends AppFragment {
    private static final String TAG = PerformanceDateEditFragment.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Filled only by buildPerformanceDates on a Done tap, so they stay null, and getBundle leaves
     * them out, until Done passes the required-field check.
     */
    PerformanceDate performanceStartDate;
    PerformanceDate performanceEndDate;
    /**
     * Built by populateDates and read by isLengthy, so it is only set after a Done tap has passed
     * checkRequiredfields.
     */
    private Calendar startDateTime = null;

    /**
     * A value of -1 marks a part not yet picked; months use the zero-based Calendar numbering, and
     * the AM/PM field holds the Calendar.AM_PM value.
     */
    private int startYear = -1;
    private int startMonth = -1;
    private int startDay = -1;
    private int startHour = -1;
    private int startMinute = -1;
    private int startAMPM = -1;

    /**
     * The end has no date picker of its own: its day comes from the start date, and populateDates
     * may move it forward one day.
     */
    private Calendar endDateTime = null;

    private int endYear = -1;
    private int endMonth = -1;
    private int endDay = -1;
    private int endHour = -1;
    private int endMinute = -1;
    private int endAMPM = -1;

    /**
     * Text such as "5 hours and 30 minutes", set by isLengthy and shown in the confirmation
     * dialog.
     */
    private String performanceLength = "";

    /**
     * Set when checkRequiredfields fails and shown in the error dialog.
     */
    private String validationError = null;
    private BMIDateUtils bmiDateUtils = new BMIDateUtils();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        // The layout is inflated without a parent, and the result is kept in root, which every
        // later findViewById call here uses.
        root = inflater.inflate(R.layout.performance_date_edit, null);
        attachProgressViews();
        showEditTitle(getString(R.string.performance_start_end));
        setUpEditScreen();

        LOG.d(TAG, "in edit mode");

        setOnClick();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setOnClick() {
        // On Done the order matters: checkRequiredfields runs populateDates, which sets the end
        // day and the Calendars that buildPerformanceDates and isLengthy then read.
        RelativeLayout doneView = (RelativeLayout) root.findViewById(R.id.done_editing);
        doneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkRequiredfields()) {
                    buildPerformanceDates();
                    if (isLengthy()) {
                        // A span of two hours or more saves nothing until the dialog's OK button
                        // is tapped; if it is never tapped, the built dates stay only in this
                        // fragment's fields.
                        final Dialog dlg = NotificationUtil.acceptInApp(getActivity(), "Lengthy Performance",
                                "Are you sure you want to set the performance length to " + performanceLength + " ?");
                        dlg.show();
                        dlg.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                LOG.d(TAG, "Submitting Performance");
                                dlg.dismiss();
                                ((DataHolder) navActivity).setPerformanceStartDate(performanceStartDate);
                                ((DataHolder) navActivity).setPerformanceEndDate(performanceEndDate);
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        });

                    } else {
                        buildPerformanceDates();
                        ((DataHolder) navActivity).setPerformanceStartDate(performanceStartDate);
                        ((DataHolder) navActivity).setPerformanceEndDate(performanceEndDate);
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }

                    }

                } else {
                    // Reached when a required field is still -1; validationError then holds the
                    // message set by checkRequiredfields.
                    Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.dialog_form_validation_error), validationError);
                    dialog.show();
                }
            }
        });

        // start date picker
        root.findViewById(R.id.start_date_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeKeyboard();
                // The chosen day is written to both the start and the end fields, so one date
                // picker serves both; the month text adds 1 because Calendar months start at 0.
                DatePickerDialog.OnDateSetListener startDatePickerListener = new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                        TextView performanceStartDateSub = (TextView) root.findViewById(R.id.start_date_sub);
                        performanceStartDateSub.setText((selectedMonth +1) + "/" + selectedDay + "/" + selectedYear);
                        startDay = selectedDay;
                        startMonth = selectedMonth;
                        startYear = selectedYear;

                        endDay = selectedDay;
                        endMonth = selectedMonth;
                        endYear = selectedYear;
                    }
                };
                // getArguments() must be non-null here; the minDate and maxDate entries are cast
                // to Date and passed on as the picker's limits.
                Dialog dialog = NotificationUtil.datePicker(getActivity(), startDatePickerListener,
                        (Date) getArguments().getSerializable("minDate"), (Date) getArguments().getSerializable("maxDate"));
                dialog.show();
            }
        });

        // start time picker
        root.findViewById(R.id.start_time_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeKeyboard();
                TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
                    // hourOfDay arrives in the 0-23 range and is stored as is; the shown text is
                    // built from a Calendar's 0-11 HOUR and AM_PM fields instead.
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minuteOfDay) {
                        startHour = hourOfDay;
                        startMinute = minuteOfDay;
                        Calendar fixTime = Calendar.getInstance();
                        // Only the hour and minute of this Calendar matter; they are set so that
                        // HOUR and AM_PM can be read back, e.g. hourOfDay 20 gives HOUR 8 and
                        // AM_PM PM.
                        fixTime.set(0, 0, 0, hourOfDay, minuteOfDay);

                        String startTime = "";
                        // Minutes below 10 get a leading zero, so 8 and 5 show as ":05" after the
                        // converted hour.
                        if (fixTime.get(Calendar.MINUTE) < 10) {
                            startTime = bmiDateUtils.convertTo12hr(fixTime.get(Calendar.HOUR)) + ":0"
                                    + fixTime.get(Calendar.MINUTE);
                        } else {
                            startTime = bmiDateUtils.convertTo12hr(fixTime.get(Calendar.HOUR)) + ":"
                                    + fixTime.get(Calendar.MINUTE);
                        }
                        startAMPM = fixTime.get(Calendar.AM_PM);
                        startTime += bmiDateUtils.getAMPMString(fixTime.get(Calendar.AM_PM));
                        TextView performanceStartTimeSub = (TextView) root.findViewById(R.id.start_time_sub);
                        performanceStartTimeSub.setText(startTime);

                    }
                };
                // The start picker is given 20 and 0 as its hour and minute arguments, while the
                // end picker below is given 21 and 0.
                Dialog dialog = NotificationUtil.timePicker(getActivity(), startTimeListener, 20, 0);
                dialog.show();
            }
        });

        // end time picker
        root.findViewById(R.id.end_time_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                closeKeyboard();
                TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
                    // Only the end hour and minute are set here; the end date always comes from
                    // the start date through populateDates.
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minuteOfDay) {
                        endHour = hourOfDay;
                        endMinute = minuteOfDay;

                        Calendar fixTime = Calendar.getInstance();
                        fixTime.set(0, 0, 0, hourOfDay, minuteOfDay);

                        String endTime = "";
                        if (fixTime.get(Calendar.MINUTE) < 10) {
                            endTime = bmiDateUtils.convertTo12hr(fixTime.get(Calendar.HOUR)) + ":0"
                                    + fixTime.get(Calendar.MINUTE);
                        } else {
                            endTime = bmiDateUtils.convertTo12hr(fixTime.get(Calendar.HOUR)) + ":"
                                    + fixTime.get(Calendar.MINUTE);
                        }
                        endAMPM = fixTime.get(Calendar.AM_PM);
                        endTime += bmiDateUtils.getAMPMString(fixTime.get(Calendar.AM_PM));
                        TextView performanceEndTimeSub = (TextView) root.findViewById(R.id.end_time_sub);
                        performanceEndTimeSub.setText(endTime);
                    }
                };
                Dialog dialog = NotificationUtil.timePicker(getActivity(), endTimeListener, 21, 0);

                dialog.show();
            }
        });

    }

    /**
     * Called by checkRequiredfields once all required fields are set, and it must run before
     * buildPerformanceDates and isLengthy.
     */
    private void populateDates() {

        startDateTime = Calendar.getInstance();
        startDateTime.set(startYear, startMonth, startDay, startHour, startMinute);

        // The end day starts from the picked start day each time, so a roll-over from an earlier
        // Done is not added again.
        endYear = startYear;
        endMonth = startMonth;
        endDay = startDay;
        endDateTime = Calendar.getInstance();
        endDateTime.set(endYear, endMonth, endDay, endHour, endMinute);

        // an end time not after the start time rolls over to the next day
        if (startDateTime.compareTo(endDateTime) >= 0) {
            endDateTime.add(Calendar.DATE, 1);
            // The end fields are read back from the Calendar, so a roll-over at a month's or
            // year's end lands on the correct day, month and year for buildPerformanceDates.
            endYear = endDateTime.get(Calendar.YEAR);
            endMonth = endDateTime.get(Calendar.MONTH);
            endDay = endDateTime.get(Calendar.DATE);
        }
    }

    /**
     * Builds fresh Calendars from the integer fields, so it relies on populateDates having already
     * set the end day, month and year.
     */
    private void buildPerformanceDates() {
        Calendar startCal = Calendar.getInstance();
        startCal.set(startYear, startMonth, startDay, startHour, startMinute);
        performanceStartDate = new PerformanceDate();
        performanceStartDate.setDayString(bmiDateUtils.getDayString(startCal));
        performanceStartDate.setMonthString(bmiDateUtils.getMonthString(startCal));
        performanceStartDate.setYear(startYear);
        performanceStartDate.setMonthInt(startMonth);
        performanceStartDate.setDayInt(startDay);
        performanceStartDate.setHour(startHour);
        performanceStartDate.setMin(startMinute);
        performanceStartDate.setAmPMInt(startAMPM);
        performanceStartDate.setAmPMString(bmiDateUtils.getAMPMString(startAMPM));

        Calendar endCal = Calendar.getInstance();
        endCal.set(endYear, endMonth, endDay, endHour, endMinute);
        performanceEndDate = new PerformanceDate();
        performanceEndDate.setDayString(bmiDateUtils.getDayString(endCal));
        performanceEndDate.setMonthString(bmiDateUtils.getMonthString(endCal));
        performanceEndDate.setYear(endYear);
        performanceEndDate.setMonthInt(endMonth);
        performanceEndDate.setDayInt(endDay);
        performanceEndDate.setHour(endHour);
        performanceEndDate.setMin(endMinute);
        performanceEndDate.setAmPMInt(endAMPM);
        performanceEndDate.setAmPMString(bmiDateUtils.getAMPMString(endAMPM));
    }

    /**
     * Only the start day and hour and the end day and hour are checked; a minute is always set
     * together with its hour, and the end day is set by the start date picker.
     */
    private boolean checkRequiredfields() {
        boolean formFilledOut = true;
        int color = this.getResources().getColor(R.color.red);



        // check required fields
        if (startDay != -1 && startHour != -1 && endDay != -1 && endHour != -1) {
            populateDates();

        } else {
            validationError = "All date/time fields must be filled out";
            formFilledOut = false;
        }


        return formFilledOut;
    }

    private void setUpEditScreen() {
    }

    /**
     * Needs startDateTime and endDateTime from populateDates, so it must run only after
     * checkRequiredfields has returned true.
     */
    private boolean isLengthy() {
        boolean isLong = false;
        long startDateMilli;
        long endDateMilli;
        long timeDifInMilliSec;
        startDateMilli = startDateTime.getTimeInMillis();
        endDateMilli = endDateTime.getTimeInMillis();
        // Takes the absolute difference, though after populateDates the end is normally already
        // later than the start.
        if (startDateMilli >= endDateMilli) {
            timeDifInMilliSec = startDateMilli - endDateMilli;
        } else {
            timeDifInMilliSec = endDateMilli - startDateMilli;
        }
        // For a gap of 19,800,000 ms: hours = 5, total minutes = 330, remaining = 330 - 300 = 30,
        // giving "5 hours and 30 minutes". This is lengthy because 5 >= 2. A 90-minute gap gives
        // "1 hours and 30 minutes" and is not lengthy.
        long timeDifHours = timeDifInMilliSec / (60 * 60 * 1000);
        long timeDifMinutes = timeDifInMilliSec / (60 * 1000);
        long remainingMinutes = timeDifMinutes - 60 * timeDifHours;
        // When the remaining minutes are zero, the text keeps only the hours part, e.g. "2 hours
        // ".
        performanceLength = String.valueOf(timeDifHours) + " hours ";
        if (remainingMinutes > 0) {
            performanceLength += "and " + String.valueOf(remainingMinutes) + " minutes";
        }
        if (timeDifHours >= 2) {
            isLong = true;
        }

        return isLong;
    }

    /**
     * Each date is put in the bundle only if a Done tap has built it; before that the bundle is
     * empty.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        if (performanceStartDate != null) {
            bundle.putSerializable("performanceStartDate", performanceStartDate);
        }

        if (performanceEndDate != null) {
            bundle.putSerializable("performanceEndDate", performanceEndDate);
        }

        return bundle;
    }
}
