/*
 * Plain JUnit with no Robolectric runner. It converts stored strings of the form
 * yyyy-MM-ddTHH:mm:ss.0Z to PerformanceDate and back, and checks the day, month, hour and AM/PM
 * values BMIDateUtils gives for a Calendar.
 */
package com.talbetix.android.onlineservices.utility;

import static org.junit.Assert.assertEquals;

import com.talbetix.android.onlineservices.data.model.PerformanceDate;

import org.junit.Test;

import java.util.Calendar;

/** The performance date and time as the Live screens show them and send them back. */
public class BMIDateUtilsTest {

	private final BMIDateUtils utils = new BMIDateUtils();

	@Test
	public void storedDateShowsOnTheTwelveHourClockAndGoesBackUnchanged() {
		assertEquals("Sat May 4 6:30 PM", shown("2013-05-04T18:30:00.0Z"));
		assertEquals("Tue Dec 31 9:05 AM", shown("2013-12-31T09:05:00.0Z"));
		// Noon is the edge case: hour 12 must show as 12 PM.
		assertEquals("Sun Jun 2 12:00 PM", shown("2013-06-02T12:00:00.0Z"));
	}

	@Test
	public void pickedDateUsesTheZeroBasedMonth() {
		Calendar picked = Calendar.getInstance();
		picked.set(2013, Calendar.MAY, 4, 18, 30);
		assertEquals("Sat", utils.getDayString(picked));
		assertEquals("May", utils.getMonthString(picked));
		// Hour 0 maps to 12, so midnight shows as 12 and not 0.
		assertEquals(12, utils.convertTo12hr(0));
		assertEquals("AM", utils.getAMPMString(Calendar.AM));
		assertEquals("PM", utils.getAMPMString(Calendar.PM));

		PerformanceDate date = new PerformanceDate();
		date.setYear(2013);
		// Calendar.MAY is 4 because Calendar months are zero-based, yet the output month is 05, so
		// the conversion adds one.
		date.setMonthInt(Calendar.MAY);
		date.setDayInt(4);
		date.setHour(18);
		date.setMin(30);
		date.setAmPMInt(Calendar.PM);
		assertEquals("2013-05-04T18:30:00.0Z", utils.convertPerformanceDateToBMIDate(date, true));
	}

	/** What the performance screen shows for a stored date, after checking the date converts back unchanged. */
	private String shown(String stored) {
		PerformanceDate date = utils.convertBMIDateToPerformanceDate(stored, false);
		// The round trip runs first, so a parse that drops a field fails here before the display
		// check.
		assertEquals(stored, utils.convertPerformanceDateToBMIDate(date, false));
		return date.getDayString() + " " + date.getMonthString() + " " + date.getDayInt() + " "
				+ utils.convertHourToNonMilitary(date.getHour()) + ":" + String.format("%02d", date.getMin()) + " " + date.getAmPMString();
	}

	@Test
	public void aZeroBasedParseNamesItsOwnMonthAndWeekday() {
		// Both the one-argument overload and the true flag must name the right days: 2013-05-04
		// was a Saturday and 2014-01-01 a Wednesday.
		PerformanceDate date = utils.convertBMIDateToPerformanceDate("2013-05-04T18:30:00.0Z");
		assertEquals("Sat May", date.getDayString() + " " + date.getMonthString());
		date = utils.convertBMIDateToPerformanceDate("2014-01-01T09:00:00.0Z", true);
		assertEquals("Wed Jan", date.getDayString() + " " + date.getMonthString());
	}
}
