/*
 * Builds PaymentSchedule lists from three sources: an authenticated schedule endpoint and two
 * public event feeds for past and upcoming payment dates. loadPaymentSchedule keeps only domestic
 * entries and parses their yyyy-MM-dd fields. The past and future loaders turn epoch-second
 * timestamps into display strings, and the future loader also computes a Date for the start of
 * that day in the Chicago time zone. The URL getters store their result in the shared static
 * feedUrl as they return it.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class PaymentScheduleHelper extends FeedHelper {
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	protected static final String TAG = PaymentScheduleHelper.class.getSimpleName();
	
	/**
	 * Each URL getter writes this as a side effect, while the load methods keep their URL in a
	 * local variable of the same name.
	 */
	protected static String feedUrl;
	
	//Date format pattern used to parse date fields from the JSON response.
	protected static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	public static List<PaymentSchedule> loadPaymentSchedule(Context context) throws Exception{
		List<PaymentSchedule> paymentSchedules = new ArrayList<PaymentSchedule>();
		String feedUrl = getAppUrl(context);
		
		InputStream stream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		
		// get on the parsed root returns null when the wrapper key is absent, and the check below
		// turns that into an empty list.
		JsonNode returnData = mapper.readValue(stream, JsonNode.class).get("getPaymentScheduleResponse");
		if (returnData != null) {
			Iterator<JsonNode> elementList = returnData.get("paymentSchedule").getElements();
			while(elementList.hasNext()){
				PaymentSchedule ps = new PaymentSchedule();
				JsonNode paymentNode = elementList.next();
				// The type is upper-cased before matching, so "domestic" and "Domestic" are kept
				// as well; every other type is skipped, and each entry must carry scheduleType.
				if (paymentNode.get("scheduleType").asText().toUpperCase().equals("DOMESTIC")) {
					
					SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM");
					SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");

					// paymentDate is parsed twice, once for the full month name in the default
					// locale and once for the four-digit year, and the two are joined with a space
					// for display.
					String month = monthFormatter.format(df.parse(paymentNode.get("paymentDate").asText().trim()));
					String year = yearFormatter.format(df.parse(paymentNode.get("paymentDate").asText().trim()));
					
					ps.setScheduleType(paymentNode.get("scheduleType").asText());
					// startDate, endDate and submissionDate must all be present and in yyyy-MM-dd
					// form, or the parse exception ends the whole load.
					ps.setStartDate(df.parse(paymentNode.get("startDate").asText().trim()));
					ps.setEndDate(df.parse(paymentNode.get("endDate").asText().trim()));
					ps.setSubmissionDate(df.parse(paymentNode.get("submissionDate").asText().trim()));
					ps.setMonthYearPaymentDate(month + " " + year);
					paymentSchedules.add(ps);
				}
			}
		} 
		return paymentSchedules;
	}
	
	public static String getAppUrl(Context context) {
		feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_payment_schedule_rest_url);
		return feedUrl;
	}
	
	public static List<PaymentSchedule> loadPastPaymentDates(Context context) throws Exception {
		List<PaymentSchedule> pastPaymentSchedules = new ArrayList<PaymentSchedule>();
		String feedUrl = getPastPaymentDateUrl(context);
		
		InputStream feedStream = getInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode feedNode = mapper.readValue(feedStream, JsonNode.class);
		Iterator<JsonNode> eventsNode = feedNode.get("events").getElements();
		while (eventsNode.hasNext()) {
			PaymentSchedule ps = new PaymentSchedule();
			
			JsonNode paymentNode = eventsNode.next();
			ps.setScheduleType("past");
			// date is in epoch seconds and is multiplied by 1000 for the milliseconds
			// SimpleDateFormat needs. The US locale fixes English month names, while the time zone
			// stays the device default.
			long epochDate = paymentNode.get("date").asLong();
			
			SimpleDateFormat paymentDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
			ps.setPaymentDateString(paymentDateFormat.format(1000L*epochDate));
			ps.setSchedDesc(paymentNode.get("body").asText().trim());
			
			pastPaymentSchedules.add(ps);
		}
		
		return pastPaymentSchedules;
	}
	
	public static List<PaymentSchedule> loadFuturePaymentDates(Context context) throws Exception{
		List<PaymentSchedule> futurePaymentSchedules = new ArrayList<PaymentSchedule>();
		String feedUrl = getFuturePaymentDateUrl(context);
		
		InputStream feedStream = getInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode feedNode = mapper.readValue(feedStream, JsonNode.class);
		
		Iterator<JsonNode> eventsNode = feedNode.get("events").getElements();
		while (eventsNode.hasNext()) {
			PaymentSchedule ps = new PaymentSchedule();
			
			JsonNode paymentNode = eventsNode.next();
			ps.setScheduleType("future");
			long epochDate = paymentNode.get("date").asLong();
			
			//Construct date within Central Timezone
			TimeZone cdtTz = TimeZone.getTimeZone("America/Chicago");
			int cdtTzOffset = cdtTz.getRawOffset();
			
			Date epochPaymentDate = new Date(1000L*epochDate);
			// Worked example: 86,500 s becomes 86,500,000 ms, and its remainder modulo one day
			// (86,400,000) is 100,000. Flooring gives 86,400,000, the UTC midnight. Subtracting
			// the raw offset of -21,600,000 adds six hours and gives 108,000,000, which is
			// midnight at the zone's standard offset.
			Date newDate = new Date( ((1000L*epochDate) - ((1000L*epochDate) % (24 * 3600000))) - cdtTzOffset);
			
			// In daylight time the zone is an hour ahead of its raw offset, so subtracting the DST
			// savings lands on local midnight instead of 1 a.m.
			if (cdtTz.inDaylightTime(newDate)) {
				newDate = new Date(newDate.getTime() - cdtTz.getDSTSavings());
			}
			
			ps.setPaymentDate(newDate);
						
			SimpleDateFormat paymentDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
			// The display string comes from the original timestamp in the device time zone, not
			// from newDate.
			ps.setPaymentDateString(paymentDateFormat.format(1000L*epochDate));
			ps.setSchedDesc(paymentNode.get("body").asText().trim());
			
			futurePaymentSchedules.add(ps);
		}
		
		return futurePaymentSchedules;
	}
	
	public static String getPastPaymentDateUrl(Context context) {
		// Both event URLs are fixed strings not built from the context; the past feed differs only
		// by the past=yes parameter.
		feedUrl = "http://www.feeds.example/api?v=12&r=events&at2x=&detail=yes&category=6607&format=text&past=yes";
		
		return feedUrl;
	}
	
	public static String getFuturePaymentDateUrl(Context context) {
		feedUrl = "http://www.feeds.example/api?v=12&r=events&at2x=&detail=yes&category=6607&format=text";
		return feedUrl;
	}
}
