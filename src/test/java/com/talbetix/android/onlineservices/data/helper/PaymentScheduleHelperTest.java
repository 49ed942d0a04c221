/*
 * Loads past and future payment dates from StandInService. Each row's type, formatted date and
 * description are compared with dates computed as offsets from today, so the test holds whatever
 * day it runs.
 */
package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talbetix.android.onlineservices.data.model.PaymentSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.service.StandInService;

/** The payment dates of the events feed: past ones newest first, future ones soonest first. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScheduleHelperTest {

	@Test
	public void pastAndFutureDatesAreSplitAtToday() throws Exception {
		StandInService.start();
		Context context = RuntimeEnvironment.getApplication();
		List<PaymentSchedule> past = PaymentScheduleHelper.loadPastPaymentDates(context);
		List<PaymentSchedule> future = PaymentScheduleHelper.loadFuturePaymentDates(context);
		// Offsets are days from today. Past rows run -56, -147, -238, each 91 days apart. Future
		// rows run 35 through 399 with the same step.
		assertEquals(days("past", -56, -147, -238), shown(past));
		assertEquals(days("future", 35, 126, 217, 308, 399), shown(future));

		// a future date also keeps the payment day's midnight in Central time
		SimpleDateFormat central = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		central.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
		assertEquals(LocalDate.now().plusDays(35) + " 00:00", central.format(future.get(0).getPaymentDate()));
	}

	/**
	 * Joins the type, the helper's formatted payment date and the description with spaces, in the
	 * same layout that days builds.
	 */
	private static List<String> shown(List<PaymentSchedule> dates) {
		List<String> shown = new ArrayList<String>();
		for (PaymentSchedule date : dates) {
			shown.add(date.getScheduleType() + " " + date.getPaymentDateString() + " " + date.getSchedDesc());
		}
		return shown;
	}

	/**
	 * Formats each offset with the full month name, a two-digit day and the year in US English.
	 * For example, offset 35 from 2026-01-01 gives February 05, 2026, followed by Quarterly
	 * distribution.
	 */
	private static List<String> days(String type, int... fromToday) {
		List<String> days = new ArrayList<String>();
		for (int day : fromToday) {
			days.add(type + " " + LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US))
					+ " Quarterly distribution");
		}
		return days;
	}
}
