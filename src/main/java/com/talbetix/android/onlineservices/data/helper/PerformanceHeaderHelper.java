/*
 * Loads the performance headers of one entity from an authenticated REST endpoint and maps each
 * JSON element to a PerformanceHeader. loadPerformanceHeaders fetches the performances array and
 * hands each element to createPerformanceHeaderObject, which is public and works on any node of
 * the same shape. getPerformanceHeaderUrl also records the URL it builds in a static field.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.PerformanceHeader;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class PerformanceHeaderHelper extends FeedHelper {
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	protected static final String TAG = EntityHelper.class.getSimpleName();
	private static String performanceHeaderUrl;
	public static final String HTTP_RESPONSE = "httpResponse";
	
	//Date format pattern used to parse date fields from the JSON response.
	protected static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	protected static SimpleDateFormat df2 = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
	
	/**
	 * 
	 * @return Returns a list containing PerformanceHeader objects.
	 * @param context is the activity context from which the call will be made.
	 * @param entityID is the entity whose performance headers are loaded.
	 * @throws an exception if an error occurred. 
	 */
	public static List<PerformanceHeader> loadPerformanceHeaders(Context context, int entityID) throws Exception{
		List<PerformanceHeader> performanceHeaders = new ArrayList<PerformanceHeader>();
		String feedUrl = getPerformanceHeaderUrl(context, entityID);
		
		InputStream stream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		// The chain has no null checks, so the response must contain
		// getPerformanceHeaderListResponse.performances or an exception reaches the caller.
		Iterator<JsonNode> performanceHeadersNode = mapper.readValue(stream, JsonNode.class).get("getPerformanceHeaderListResponse").get("performances").getElements();

		while (performanceHeadersNode.hasNext()) {
			JsonNode performanceHeaderNode = performanceHeadersNode.next();
			PerformanceHeader performanceHeader = createPerformanceHeaderObject(performanceHeaderNode);
			LOG.d(TAG,"add performanceHeader");
			performanceHeaders.add(performanceHeader);
		}
		
		return performanceHeaders;
	}
	
	public static String getPerformanceHeaderUrl(Context context, int entityID) {
		// entityID is an int and is appended directly, so 42 gives "?entityId=42" after the
		// resource path.
		performanceHeaderUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_performance_header_list_rest_url) +"?entityId=" + entityID;
		return performanceHeaderUrl;
	}
	
	public static PerformanceHeader createPerformanceHeaderObject(JsonNode node) {
		PerformanceHeader performanceHeader = new PerformanceHeader();
				
		JsonNode performanceId = node.get("performanceId");
		JsonNode editableInd = node.get("editableInd");
		JsonNode entityName = node.get("entityName");
		JsonNode entityId = node.get("entityId");
		JsonNode venueName = node.get("venueName");
		JsonNode venueStatus = node.get("venueStatus");
		JsonNode performanceDate = node.get("performanceDate");
		JsonNode performanceStatus = node.get("performanceStatus");
		
		// performanceId, editableInd, venueName, entityId and performanceStatus are read without
		// null checks, so each element must carry them; entityName and venueStatus are optional.
		performanceHeader.setPerformanceID(performanceId.getIntValue());
		performanceHeader.setEditableInd(editableInd.getTextValue());
		
		if (entityName != null) {
			// The artist name comes from entityName and is trimmed, so a present entityName must
			// hold text.
			performanceHeader.setArtistName(entityName.getTextValue().trim());
		}
		
		if (venueStatus != null) {
			performanceHeader.setVenueStatus(venueStatus.asText());
		}
		
		performanceHeader.setVenueName(venueName.getTextValue());
		performanceHeader.setEntityId(entityId.getIntValue());
		performanceHeader.setPerformanceStatus(performanceStatus.getTextValue());
		
		// Any failure here, including a missing performanceDate or a value not in yyyy-MM-dd form,
		// is logged and leaves the date unset, and the rest of the header is still returned.
		try {
			performanceHeader.setPerformanceDate(df.parse(performanceDate.getTextValue()));
		} catch (Exception e) {
			LOG.d(TAG,"Date parse failed");
		}
		return performanceHeader;
	  }
	}
