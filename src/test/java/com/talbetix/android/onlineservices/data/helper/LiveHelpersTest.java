/*
 * Each test runs a helper against a local server from Screens.recording, which answers with a
 * fixed reply and captures the request body, or against a port that was just closed. The shared
 * sent list gathers bodies in call order, so sent.get(0) and sent.get(1) are the first and second
 * requests of a test.
 */
package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.data.model.Performance;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.Venue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The request PerformanceHelper.setPerformance sends, the schedule rows PaymentScheduleHelper keeps, and what a call reports when the service is out of reach. */
@RunWith(RobolectricTestRunner.class)
public class LiveHelpersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> sent = new ArrayList<String>();

	@Test
	public void setPerformanceSendsThePerformanceIdOnlyForAnExistingOne() throws Exception {
		Performance performance = new Performance();
		// An id of -1 marks a new performance, so the first request must carry no performanceId
		// key.
		performance.setId(-1);
		Band band = new Band();
		band.setEntityId(1005);
		performance.setBand(band);
		performance.setPerformerId(1005);
		Venue venue = new Venue();
		venue.setVenueId(6011);
		performance.setVenue(venue);
		Title work = new Title();
		work.setTitleNumber(1200001);
		// A title with no number goes by its owner's title number and account, as the second
		// titleIdList entry shows.
		Title pending = new Title();
		pending.setOwnerTitleNumber(77);
		pending.setOwnerAccount(300501);
		performance.setTitleList(Arrays.asList(work, pending));
		performance.setAttendanceId(2);
		performance.setEventTypeId(5);
		performance.setEventTypeOther("Porch show");
		performance.setName("Kettle Night");
		performance.setStartDateTime("2026-12-01T20:00:00.0Z");
		performance.setCoverInd(true);
		// This is the expected body after the opening brace, in the key order the helper writes.
		// Because raw strings are compared, key order is part of the check.
		String fields = "\"userCertifiedCompletion\":true,\"attendeesRangeId\":2,"
				+ "\"titleIdList\":[{\"titleNumber\":1200001},{\"ownerTitleNumber\":77,\"ownerAccount\":300501}],"
				+ "\"startDateTime\":\"2026-12-01T20:00:00.0Z\",\"eventDescription\":\"Kettle Night\",\"coverChargeInd\":true,"
				+ "\"eventOtherTypeDesc\":\"Porch show\",\"eventTypeId\":5,\"venueId\":6011,\"entityId\":1005}";
		String reply = "{\"setPerformanceResponse\":{\"performance\":{\"performanceId\":7600}}}";

		// The returned id comes from setPerformanceResponse.performance.performanceId in the
		// reply, here 7600.
		assertEquals(7600, Screens.recording(reply, sent, () -> PerformanceHelper.setPerformance(context, performance)).getId());
		assertEquals("{" + fields, sent.get(0));
		// With an existing id of 7509, performanceId leads the body and every other field stays
		// the same.
		performance.setId(7509);
		Screens.recording(reply, sent, () -> PerformanceHelper.setPerformance(context, performance));
		assertEquals("{\"performanceId\":7509," + fields, sent.get(1));
	}

	@Test
	public void scheduleKeepsOnlyTheDomesticRows() throws Exception {
		// The reply mixes one INTERNATIONAL row with two domestic rows in different letter case.
		// The expected list shows that the case of the type is ignored and that the reply's order
		// is kept.
		String reply = "{\"getPaymentScheduleResponse\":{\"paymentSchedule\":["
				+ row("INTERNATIONAL", "2026-01-01", "2026-03-31", "2026-04-10", "2026-06-12") + ","
				+ row("domestic", "2026-01-01", "2026-03-31", "2026-04-10", "2026-05-15") + ","
				+ row("DOMESTIC", "2026-04-01", "2026-06-30", "2026-07-10", "2026-08-14") + "]}}";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		List<String> rows = new ArrayList<String>();
		for (PaymentSchedule s : Screens.recording(reply, sent, () -> PaymentScheduleHelper.loadPaymentSchedule(context))) {
			// getMonthYearPaymentDate turns a paymentDate of 2026-05-15 into May 2026, dropping
			// the day.
			rows.add(s.getScheduleType() + " " + df.format(s.getStartDate()) + " " + df.format(s.getEndDate()) + " "
					+ df.format(s.getSubmissionDate()) + " " + s.getMonthYearPaymentDate());
		}
		assertEquals(Arrays.asList("domestic 2026-01-01 2026-03-31 2026-04-10 May 2026",
				"DOMESTIC 2026-04-01 2026-06-30 2026-07-10 August 2026"), rows);
	}

	@Test
	public void aPostOrAReadThatCannotReachTheServiceReportsTheFailure() throws Exception {
		// Port 0 binds a free port, and closing it right away leaves an address that refuses
		// connections.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")));
		String url = "http://" + closed.getInetAddress().getHostAddress() + ":" + closed.getLocalPort() + "/rest/get_venue_type";
		closed.close();
		// doAuthenticatedPost reports the failure by returning false, while
		// getAuthenticatedInputStream lets the IOException out.
		assertFalse(FeedHelper.doAuthenticatedPost(url, "{}"));
		assertThrows(IOException.class, () -> FeedHelper.getAuthenticatedInputStream(url));
	}

	/**
	 * Builds one paymentSchedule entry as JSON text with the type and the four date keys each row
	 * carries.
	 */
	private static String row(String type, String start, String end, String submission, String payment) {
		return "{\"scheduleType\":\"" + type + "\",\"startDate\":\"" + start + "\",\"endDate\":\"" + end
				+ "\",\"submissionDate\":\"" + submission + "\",\"paymentDate\":\"" + payment + "\"}";
	}
}
