/*
 * Talks to the performance REST endpoints and converts between their JSON and the Performance
 * model. Reads fetch a JSON tree with Jackson and pass the performance node to
 * createPerformanceObject. The save response goes through the same method, so both paths build a
 * Performance the same way. Saves build a request body with org.json and post it, then either
 * parse the returned performance or turn a fault into a message in the static faultError. Deletes
 * judge success only by the HTTP status, and every URL is BmiApplication.SOA_BASE_URL joined to a
 * path from string resources.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.Performance;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceHelper extends FeedHelper {

	public static final String HTTP_RESPONSE = "httpResponse";

	protected static final Logging LOG = Logging
			.getInstance(Log.ERROR);
	protected static final String TAG = EntityHelper.class.getSimpleName();
	/**
	 * Holds the message from the latest setPerformance call. Each call clears it first, and every
	 * caller shares it, so read it right after a null result and before another save.
	 */
	public static String faultError = "";

	/**
	 * Quoting T and Z makes them literal characters, so text formatted or parsed with this pattern
	 * carries no zone offset.
	 */
	protected static SimpleDateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'");

	/**
	 * Fetches one performance by id with an authenticated GET and maps
	 * getPerformanceDetailResponse.performance through createPerformanceObject. If Jackson gives
	 * no tree, an empty Performance comes back instead of null, and network or parse errors go to
	 * the caller.
	 */
	public static Performance loadPerformanceDetails(Context context,
			int performanceId) throws Exception {
		Performance performance = new Performance();
		String feedUrl = BmiApplication.SOA_BASE_URL
				+ context.getString(R.string.get_performance_details_rest_url) + "?performanceId="
				+ performanceId;
		InputStream inputStream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper m = new ObjectMapper();
		JsonNode parentNode = m.readValue(inputStream,
				JsonNode.class);
		if(parentNode!=null){
		JsonNode performanceNode = parentNode.get("getPerformanceDetailResponse").get("performance");

		performance = createPerformanceObject(performanceNode);
		}
		return performance;

	}

	/**
	 * Posts the performance as JSON and returns the server's saved copy. It returns null when the
	 * server reports a fault, when the stream is null, or when any step throws. Optional fields
	 * are sent only when set, and the id only when positive, so a zero id posts with no
	 * performanceId. userCertifiedCompletion and coverChargeInd are always sent.
	 */
	public static Performance setPerformance(Context context, Performance performance) {
		faultError = "";
		Performance p1 = null;
		ObjectMapper m = new ObjectMapper();

		String url = BmiApplication.SOA_BASE_URL
				+ context.getString(R.string.set_performance_detail_rest_url);
		JSONObject jsonO = new JSONObject();
		JSONObject jsonO_a = new JSONObject();	
		InputStream inputStream = null;
		try {
			if(performance.getId()>0){
				jsonO.put("performanceId", performance.getId());
			}
			jsonO.put("userCertifiedCompletion", true);
			// getAttendanceId is unboxed here, so it must be non-null; a range id of zero or below
			// is left out.
			if(performance.getAttendanceId().intValue()>0){
				jsonO.put("attendeesRangeId", performance.getAttendanceId());
			}
			if(performance.getTitleList()!=null){
				JSONArray list = new JSONArray();
				// Each title gets one identifier, chosen in this order: titleNumber if positive,
				// else ownerTitleNumber plus ownerAccount if that is positive, else titleId under
				// the titleNumber key. For example, titleNumber 0, ownerTitleNumber 0 and titleId
				// 7 give titleNumber 7.
				for(int i = 0; i<performance.getTitleList().size(); i++){
					JSONObject titleNode = new JSONObject();
					if(performance.getTitleList().get(i).getTitleNumber()>0){
						titleNode.put("titleNumber", performance.getTitleList().get(i).getTitleNumber());
					}else{
						if(performance.getTitleList().get(i).getOwnerTitleNumber()>0){
							titleNode.put("ownerTitleNumber", performance.getTitleList().get(i).getOwnerTitleNumber());
							titleNode.put("ownerAccount", performance.getTitleList().get(i).getOwnerAccount());
						}else{
							titleNode.put("titleNumber", performance.getTitleList().get(i).getTitleId());
						}
					}
					list.put(titleNode);
				}	
				jsonO.put("titleIdList", list);

			}
			if(performance.getStartDateTime()!=null){
				jsonO.put("startDateTime", performance.getStartDateTime());
			}
			if(performance.getEndDateTime()!=null){
				jsonO.put("endDateTime", performance.getEndDateTime());
			}

			if(performance.getForeignArtist()!=null){
				jsonO.put("foreignArtistName", performance.getForeignArtist());
			}	
			if(performance.getName()!=null){
				jsonO.put("eventDescription", performance.getName());
			}

			jsonO.put("coverChargeInd", performance.isCoverInd());

			if(performance.getEventTypeOther()!=null){

				jsonO.put("eventOtherTypeDesc", performance.getEventTypeOther());
			}

			if(performance.getPromoterName()!=null){
				jsonO.put("eventPromoterName", performance.getPromoterName());
			}

			if(performance.getEventTypeId()!=null){
				jsonO.put("eventTypeId", performance.getEventTypeId());
			}

			if(performance.getVenue()!=null){
				if(performance.getVenue().getVenueId().intValue()>0)
					jsonO.put("venueId", performance.getVenue().getVenueId());
			}

			// A positive performerId decides whether entityId is sent, but the value comes from
			// getBand, so a band must be set whenever performerId is positive.
			// createPerformanceObject sets both from the same performer node.
			if(performance.getPerformerId()!=null){
				if(performance.getPerformerId().intValue()>0)
					jsonO.put("entityId", performance.getBand().getEntityId());
			}
			
		} catch (JSONException e) {
			// A JSONException here is only printed, and the post still goes ahead with the fields
			// added before it.
			e.printStackTrace();
		}

		try {
			inputStream = getAuthenticatedPostInputStream(url,
					jsonO.toString());

			if(inputStream!=null){
				JsonNode parentNode = m.readValue(inputStream, JsonNode.class);


				if(parentNode !=null){
					// A fault response carries faultcode and faultdetail, and the detail is
					// matched by substring in this order. Text containing both duplicate and
					// Inactive therefore maps to the duplicate message, and p1 stays null on every
					// fault branch.
					if(parentNode.has("faultcode")){
						String error = parentNode.get("faultdetail").asText();
						if(error.contains("duplicate")){
							faultError = "A performance already exists for the given performance date.";
						}else if(error.contains("Inactive")){
							faultError = "Band is inactive.";
						}else if(error.contains("cannot")){
							faultError = "Band Member is inactive.";
						}else{
							// Only unmatched faults are logged raw, and the caller sees the
							// generic message.
							Log.e(TAG, "setPerformance: " + error);
							faultError = "Unable to save";
						}
					}else{
						JsonNode responseNode = parentNode.get("setPerformanceResponse");					
						JsonNode performanceNode = responseNode.get("performance");
						p1 = createPerformanceObject(performanceNode);
						LOG.d(TAG, "creating performance");
					}
				}

			}
			return p1;
		} catch (Exception e) {
			LOG.e(TAG, "Error adding performance: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns true only for an HTTP 200 response. Any other status or any exception gives false
	 * without logging, including a null code, which fails when it is unboxed for the comparison.
	 */
	public static boolean deletePerformance(Context context, int performanceId) {
		Integer responseCode = null;
		boolean deleted = false;
		String feedurl = getDeleteUrl(context,performanceId);
		try {
			responseCode = getAuthenticatedResponseForDelete(feedurl);
			if(responseCode==HttpStatus.SC_OK)
				deleted=true;
		} catch (Exception e) {
		}
		return deleted;
	}

	private static String getPerfomanceDetailUrl(Context context,
			int performanceId) {
		return BmiApplication.SOA_BASE_URL
				+ context.getString(R.string.get_performance_detail_rest_url)
				+ "?performanceId=" + performanceId;
	}


	/**
	 * Same shape as the detail URL but with the delete path; the int id needs no escaping.
	 */
	private static String getDeleteUrl(Context context,
			int performanceId) {
		return BmiApplication.SOA_BASE_URL
				+ context.getString(R.string.get_performance_delete_rest_url)
				+ "?performanceId=" + performanceId;
	}

	/**
	 * Maps a performance JSON node onto a new Performance and sets each field only when its key is
	 * present, so missing keys leave the model's defaults. The nested titleList, venue and
	 * performer nodes go to TitleHelper, VenueHelper and BandHelper. eventType and attendeesRange
	 * each supply an id and a text.
	 */
	public static Performance createPerformanceObject(
			JsonNode node) {
		
		Performance performance = new Performance();
		ArrayList<Title> titles = new ArrayList<Title>();

		JsonNode performanceId = node.get("performanceId");
		JsonNode eventTypeId = null;
		JsonNode eventTypeDescription = null;

		JsonNode editable = node.get("editable");

		JsonNode attendeesRangeId = null;
		JsonNode attendeesRangeDescription = null;

		JsonNode startDateTime = node.get("startDateTime");
		JsonNode endDateTime = node.get("endDateTime");
		JsonNode foreignArtistName = node.get("foreignArtistName");
		JsonNode perfDescription = node.get("description");


		JsonNode eventPromoterName = node.get("eventPromoterName");
		JsonNode coverCharge = node.get("coverCharge");
		JsonNode performanceStatus = node.get("performanceStatus");
		JsonNode createdDate = node.get("createdDate");

		JsonNode eventOtherTypeDesc = null;

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");





		if (node.has("titleList")) {
			Iterator<JsonNode> titleListNode = node.get("titleList").getElements();
			while (titleListNode.hasNext()) {
				JsonNode titleNode = titleListNode.next();
				Title tl = TitleHelper.createTitleObject(titleNode);
				titles.add(tl);
			}
			performance.setTitleList(titles);
		}

		if(node.has("venue")){
			Venue v1 = VenueHelper.createVenueListObject(node.get("venue"));
			performance.setVenue(v1);
		}


		if(node.has("eventType")){
			eventTypeId = node.get("eventType").get("eventTypeId");
			eventTypeDescription = node.get("eventType").get("description");
			
			if(eventTypeDescription!=null)
			if (eventTypeDescription.asText().equals("Other")){
				// free-text description is only read for the "Other" event type
				eventOtherTypeDesc = node.get("eventOtherTypeDesc");
			}
		}

		if(node.has("performer")){
			Band band = BandHelper.createBandObject(node.get("performer"));
			performance.setBand(band);
			// performerId is copied from the band so that setPerformance can send the entity back.
			performance.setPerformerId(band.getEntityId());
		}

		if(node.has("attendeesRange")){
			attendeesRangeId = node.get("attendeesRange").get("attendeesRangeId");
			attendeesRangeDescription = node.get("attendeesRange").get("range");
		}

		if (performanceId != null)
			performance.setId(performanceId.asInt());

		if (editable != null)
			performance.setEditable(editable.asBoolean());

		if (startDateTime != null){
			performance.setStartDateTime(startDateTime.getTextValue());
			// The pattern has no zone part. parse(String) stops once the pattern is matched and
			// ignores trailing text such as a Z, then reads the time in the device's default zone.
			// If the value cannot be parsed, dateTime stays unset but the raw startDateTime string
			// is still kept.
			try{
				SimpleDateFormat df1 = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				Date result =  df1.parse(startDateTime.getTextValue());
				performance.setDateTime(result);
			}catch(Exception e){

			}

		}

		if (endDateTime != null)
			performance.setEndDateTime(endDateTime.getTextValue());

		if (foreignArtistName != null)
			performance.setForeignArtist(foreignArtistName.asText());

		if (perfDescription != null)
			performance.setName(perfDescription.asText());

		if (coverCharge != null)
			performance.setCoverInd(coverCharge.asBoolean());

		if (performanceStatus != null)
			performance.setPaymentStatus(performanceStatus.asText());

		if (eventTypeId != null)
			performance.setEventTypeId(eventTypeId.asInt());	

		if (eventTypeDescription != null)
			performance.setEventType(eventTypeDescription.asText());
		
		if (eventOtherTypeDesc != null)
			performance.setEventTypeOther(eventOtherTypeDesc.asText());

		// asInt gives 0 for a non-numeric value, and setPerformance then treats that as no range
		// and leaves it out.
		if (attendeesRangeId != null)
			performance.setAttendanceId(attendeesRangeId.asInt());	

		if (attendeesRangeDescription != null)
			performance.setAttendance(attendeesRangeDescription.asText());

		if (eventPromoterName != null)
			performance.setPromoterName(eventPromoterName.asText());

		return performance;
	}





}
