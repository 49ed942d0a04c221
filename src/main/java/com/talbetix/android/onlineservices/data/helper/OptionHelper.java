/*
 * Fetches lookup lists for pick-lists from authenticated REST endpoints and turns each JSON
 * element into an Option: event types, venue types, capacity ranges, states, and the cities of one
 * state. Each public getter returns a static list. The event, venue, capacity and state lists are
 * filled on first use and reused after that, while the city list is cleared and fetched again on
 * every call. Each loader builds its URL from the application base URL plus a string resource. It
 * then reads the stream through FeedHelper's authenticated fetch, parses it into a Jackson tree
 * and appends to the shared list.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class OptionHelper extends FeedHelper {
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	protected static final String TAG = OptionHelper.class.getSimpleName();

	// Static cache
	
	private static List<Option> eventTypes = new ArrayList<Option>();
	/**
	 * These lists are the cache itself, and the getters return these very instances rather than
	 * copies, so a change a caller makes alters what later callers receive.
	 */
	private static List<Option> venueTypes = new ArrayList<Option>();
	private static List<Option> capacityList = new ArrayList<Option>();
	
	private static List<Option> stateTypes = new ArrayList<Option>();
	private static List<Option> cityTypes = new ArrayList<Option>();


	public static List<Option> getCapacity(Context context) throws Exception{
		// An empty list is the only sign that nothing is loaded, so a server reply with no
		// elements causes a fetch on every call. If parsing throws partway, the rows already
		// appended stay and are served as the cached list.
		if (capacityList.size() == 0) {
			loadCapacityList(context);
		}
		
		return capacityList;
	}
	
	private static void loadCapacityList(Context context) throws Exception {
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_venue_capacity_list_rest_url);
		
		InputStream stream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode parentNode = mapper.readValue(stream, JsonNode.class);
		if (parentNode != null) {
			// The chained get calls have no null checks, so the response must contain
			// getVenueCapacityListResponse.venueCapacityList or the load ends in an exception
			// passed to the caller.
			Iterator<JsonNode> optionsNode = parentNode.get("getVenueCapacityListResponse").get("venueCapacityList").getElements();
			while (optionsNode.hasNext()) {
				JsonNode optionNode = optionsNode.next();
				LOG.d(TAG, "add option");
				Option option = new Option();
				option.setName(optionNode.get("capacityRangeDescription").getTextValue());
				// getIntValue gives 0 for a node that is not numeric, so a textual id would become
				// id 0.
				option.setId(optionNode.get("venueCapacityId").getIntValue());
				capacityList.add(option);
			}
		}
	}

	public static List<Option> getVenueType(Context context) throws Exception{
		if (venueTypes.size() == 0) {
			loadVenueTypes(context);
		}
		
		return venueTypes;
	}
	
	private static void loadVenueTypes(Context context) throws Exception {
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_venue_type_list_rest_url);
		
		InputStream stream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode parentNode = mapper.readValue(stream, JsonNode.class);
		if (parentNode != null) {
			Iterator<JsonNode> optionsNode = parentNode.get("getVenueTypeListResponse").get("venueTypeList").getElements();
			while (optionsNode.hasNext()) {
				JsonNode optionNode = optionsNode.next();
				LOG.d(TAG, "add option");
				Option option = new Option();
				option.setName(optionNode.get("description").getTextValue());
				option.setId(optionNode.get("venueTypeId").getIntValue()); 
				// payable is optional for venue types; elements without it keep whatever default
				// Option has.
				if (optionNode.has("payable")){
					option.setPayable(optionNode.get("payable").asBoolean());
				}
				venueTypes.add(option);
			}
		}
	}
	
	public static List<Option> getEventType(Context context) throws Exception{
		if (eventTypes.size() == 0) {
			loadEventTypes(context);
		}
		
		return eventTypes;
	}
	
	private static void loadEventTypes(Context context) throws Exception {
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_event_type_list_rest_url);
		
		InputStream stream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode parentNode = mapper.readValue(stream, JsonNode.class);
		if (parentNode != null) {
			Iterator<JsonNode> optionsNode = parentNode.get("getEventTypeListResponse").get("eventTypeList").getElements();
			while (optionsNode.hasNext()) {
				JsonNode optionNode = optionsNode.next();
				LOG.d(TAG, "add option");
				
				String errMsg = "";
				// The message sits one level deeper, under a second errMessage key; an absent or
				// empty message leaves the payable message unset.
				if (optionNode.has("errMessage")) {
					errMsg = optionNode.get("errMessage").get("errMessage").asText();
				}

				Option option = new Option();
				option.setName(optionNode.get("description").getTextValue());
				option.setId(optionNode.get("eventTypeId").getIntValue());
				// Here payable is read without a has check, so every event type element must carry
				// it.
				option.setPayable(optionNode.get("payable").asBoolean());
				if (!errMsg.equals("")) {
					option.setPayableMessage(errMsg);
				}
				eventTypes.add(option);
			}
		}
	}

	public static List<Option> getStateList(Context context) throws Exception{
		if (stateTypes.size() == 0) {
			loadStateList(context);
		}
		
		return stateTypes;
	}
	
	public static List<Option> getCityList(Context context, String stateCode) throws Exception{
		// The same instance is returned each time, so clearing it first empties the list a caller
		// got from an earlier call and refills it with the new state's cities.
		cityTypes.clear();
		loadCityList(context, stateCode);
		return cityTypes;
	}
	
	private static void loadStateList(Context context) throws Exception {
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_state_list_rest_url);
		
		InputStream stream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode parentNode = mapper.readValue(stream, JsonNode.class);
		if (parentNode != null) {
			Iterator<JsonNode> optionsNode = parentNode.get("getStateListResponse").get("states").getElements();
			while (optionsNode.hasNext()) {
				JsonNode optionNode = optionsNode.next();
				LOG.d(TAG, "add option");
				Option option = new Option();
				option.setName(optionNode.get("name").getTextValue());
				// States carry a text key taken from code instead of a numeric id.
				option.setKey(optionNode.get("code").getTextValue());
				stateTypes.add(option);
			}
		}
	}
	
	private static void loadCityList(Context context, String stateCode) throws Exception {
		String feedUrl = getCityListUrl(context, stateCode);
		
		InputStream stream = getAuthenticatedInputStream(feedUrl);
		ObjectMapper mapper = new ObjectMapper();
		JsonNode parentNode = mapper.readValue(stream, JsonNode.class);
		if (parentNode != null) {
			Iterator<JsonNode> optionsNode = parentNode.get("getCityListResponse").get("cities").getElements();
			while (optionsNode.hasNext()) {
				JsonNode optionNode = optionsNode.next();
				LOG.d(TAG, "add option");
				Option option = new Option();
				// Each city is a bare JSON string, so the node's text becomes the name and no id
				// or key is set.
				option.setName(optionNode.asText());
				
				cityTypes.add(option);
			}
		}
	}
	
	public static String getCityListUrl(Context context, String stateCode) {
		// stateCode is appended as given, with no URL encoding; for example "TX" yields the base
		// URL, the resource path and "?stateCode=TX".
		return BmiApplication.SOA_BASE_URL + context.getString(R.string.get_city_list_rest_url) + "?stateCode=" + stateCode;

	}
}
