/*
 * Fetches title data from the service as JSON and maps it onto Title and TitleDetail models. Each
 * fetch method builds a URL from the application base URL, a string resource and query parameters,
 * and opens it through the inherited authenticated stream. It reads the response into a Jackson
 * tree and passes each entry under the named response wrapper to a create method. The create
 * methods set only fields whose keys exist, and hand nested parties, awards, artists, alternate
 * titles and rollups to other helpers or model parsers. formatISWC is a standalone string
 * formatter.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.AltTitle;
import com.talbetix.android.onlineservices.data.model.Artist;
import com.talbetix.android.onlineservices.data.model.Award;
import com.talbetix.android.onlineservices.data.model.InterestedParty;
import com.talbetix.android.onlineservices.data.model.RollupTitle;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.TitleDetail;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class TitleHelper extends FeedHelper{

	protected final static String TAG = TitleHelper.class.getSimpleName();
	
	/**
	 * Delegates with no keyword or artist, so the URL builder adds neither filter and the request
	 * carries only the two ids and the fixed row limit.
	 */
	public static List<Title> getManagedTitleList(Context context, int entityId, int accountId) throws Exception {
		return getManagedTitleListSearch(context, entityId, accountId, null, null);
	}	
	
	/**
	 * Reads the whole response, then walks the array at getManagedTitleListResponse.titles,
	 * converting each element with createTitleObject so the result keeps the array's order. The
	 * null check on the parsed tree returns the empty list rather than walking it.
	 */
	public static List<Title> getManagedTitleListSearch(Context context, int entityId, int accountId, String keyword, String artist) throws Exception {
		List<Title> titles = new ArrayList<Title>();
		InputStream inputStream = getAuthenticatedInputStream(getManagedTitleListUrl(context, entityId, accountId, keyword, artist));
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode parentNode = objectMapper.readValue(
			inputStream, JsonNode.class);
		
		if (parentNode != null) {
			// getElements yields an array's entries; on a plain value node it yields nothing, so
			// the list stays empty.
			Iterator<JsonNode> titlesNode = parentNode.get("getManagedTitleListResponse").get("titles").getElements();
			while(titlesNode.hasNext()) {
				JsonNode titleNode = titlesNode.next();
				
				Title title = createTitleObject(titleNode);
			
				LOG.d(TAG, "add title");
				titles.add(title);
			}
		}
		
		return titles;
	}	
	
	/**
	 * With entityId 12, accountId 34 and no filters this gives base + resource path +
	 * "?entityId=12&accountId=34&numRows=5000".
	 */
	public static String getManagedTitleListUrl(Context context, int entityID, int accountId, String keyword, String artist) throws UnsupportedEncodingException {
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_managed_title_list_rest_url) + "?entityId="+entityID+"&accountId="+accountId;
		
		// Keyword and artist are URL-encoded, so spaces or "&" in them stay inside their values.
		if (keyword != null && keyword.length() > 0) {
			feedUrl += "&titleName="+URLEncoder.encode(keyword, "UTF-8");
		}
		
		if (artist != null && artist.length() > 0) {
			feedUrl += "&artistName="+URLEncoder.encode(artist, "UTF-8");
		}
		
		// The row count is fixed at 5000 and no start row is sent, unlike getBmiLiveTitleListUrl,
		// which pages with caller values.
		feedUrl += "&numRows="+5000;
		
		return feedUrl;
	}
	
	
	/**
	 * Builds a Title from one list entry. Each field is set only when its key is present, so
	 * missing keys leave the Title defaults in place. Text fields are trimmed, and a key holding
	 * JSON null, such as an unassigned ISWC, is skipped like a missing one.
	 */
	public static Title createTitleObject(JsonNode node) {
		Title title = new Title();
		// The list is filled only when the affiliation key is present, and only then attached, so
		// a Title without that key keeps its own default parties.
		ArrayList<InterestedParty> parties = new ArrayList<InterestedParty>();		

		JsonNode coverIndicatorNode = node.get("coverIndicator");
		JsonNode iswcNumberNode = node.get("iswcNumber");
		JsonNode titleIdNode = node.get("titleId");
		JsonNode titleNumberNode = node.get("titleNumber");
		JsonNode titleNameNode = node.get("titleName");
		JsonNode registrationDateNode = node.get("registrationDate");
		
		if (node.has("interestedPartySongAffiliation")){
			JsonNode interestedPartyInfo = node.get("interestedPartySongAffiliation");
			if (interestedPartyInfo != null) {
				// Each affiliation element becomes an InterestedParty through
				// InterestedPartyHelper, in array order; an empty array still sets an empty list.
				Iterator<JsonNode> partiesNode = interestedPartyInfo.getElements();
				Integer i = 0;
					while (partiesNode.hasNext()) {
                    JsonNode partyNode = partiesNode.next();
					InterestedParty ip = InterestedPartyHelper.createInterestedPartyObject(partyNode);
					
					parties.add(ip);
					i++;
					}
			}
			title.setParties(parties);
		}
		
		if (node.has("ownerTitleNumber")) {
			JsonNode ownerTitleNumberNode = node.get("ownerTitleNumber");
			if (ownerTitleNumberNode != null) {
				// asInt also converts numeric text, so "42" gives 42, while titleId and
				// titleNumber below use getIntValue, which reads numeric nodes.
				title.setOwnerTitleNumber(ownerTitleNumberNode.asInt());
				}
		}
		if (node.has("ownerAccount")) {
			JsonNode ownerAccountNode = node.get("ownerAccount");
			if (ownerAccountNode != null) {
				title.setOwnerAccount(ownerAccountNode.asInt());
			}
		}
		
		if (coverIndicatorNode != null) {
			// getBooleanValue is true only for a JSON true; any other node gives false.
			title.setCoverIndicator(coverIndicatorNode.getBooleanValue());
		}

		if (iswcNumberNode != null && !iswcNumberNode.isNull()) {
			title.setIswcNumber(iswcNumberNode.getTextValue().trim());
		}
		
		if (titleIdNode != null) {
			title.setTitleId(titleIdNode.getIntValue());
		}
		
		if (titleNumberNode != null) {
			title.setTitleNumber(titleNumberNode.getIntValue());
		}
		
		if (titleNameNode != null && !titleNameNode.isNull()) {
			title.setTitleName(titleNameNode.getTextValue().trim());
		}
		
		if (registrationDateNode != null) {
			// Stored as raw text, neither trimmed nor reformatted, unlike registeredDate in
			// createTitleDetailObject.
			title.setRegistrationDate(registrationDateNode.getTextValue());
		}	
		return title;
	}
	
	/**
	 * Reads a smaller set of keys from a song entry: no ISWC, title id, date or parties. Here the
	 * owner fields use getIntValue rather than asInt, so only numeric nodes are read.
	 */
	public static Title createTitleObjectFromSong(JsonNode node) {
		Title title = new Title();

		JsonNode coverIndicatorNode = node.get("coverIndicator");
		JsonNode titleNameNode = node.get("titleName");
		JsonNode titleNumberNode = node.get("titleNumber");
		JsonNode ownerTitleNumberNode = node.get("ownerTitleNumber");
		JsonNode ownerAccountNode = node.get("ownerAccount");

		
		if (coverIndicatorNode != null) {
			title.setCoverIndicator(coverIndicatorNode.getBooleanValue());
		}
		
		if (titleNumberNode != null) {
			title.setTitleNumber(titleNumberNode.getIntValue());
		}
		if (ownerTitleNumberNode != null) {
			title.setOwnerTitleNumber(ownerTitleNumberNode.getIntValue());
		}
		
		if (titleNameNode != null) {
			title.setTitleName(titleNameNode.getTextValue().trim());
		}

		if (ownerAccountNode != null) {
			title.setOwnerAccount(ownerAccountNode.getIntValue());
		}
		
		return title;
	}
	
	/**
	 * Fetches one title by id and maps the object at getTitleDetailResponse.titleDetail. If
	 * parsing yields no tree, the empty TitleDetail built at the start is returned.
	 */
	public static TitleDetail getTitleDetail(Context context, int titleId) throws Exception {
		InputStream inputStream = getAuthenticatedInputStream(getTitleDetailUrl(context, titleId));
		TitleDetail titleDetail = new TitleDetail(); 
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode parentNode = objectMapper.readValue(
				inputStream, JsonNode.class);
		
		if (parentNode != null) {
			JsonNode titleDetailNode = parentNode.get("getTitleDetailResponse").get("titleDetail");
			// The whole detail subtree is serialised with the pretty printer for this log line on
			// every call, before mapping.
			Log.e(TAG, "getTitleDetail: TitleDetail:"+objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(titleDetailNode));
			titleDetail = createTitleDetailObject(titleDetailNode);
			LOG.d(TAG, "add title detail");
		}
		
		return titleDetail;
	}
	
	/**
	 * Maps scalar fields first, then each optional array. Every collection is attached only when
	 * its key is present, and a present but empty array gives an empty list.
	 */
	public static TitleDetail createTitleDetailObject(JsonNode node) {
		TitleDetail titleDetail = new TitleDetail();
		JsonNode titleNameNode = node.get("titleName");
		JsonNode titleNumberNode = node.get("titleNumber");
		JsonNode clearedUnclearedIndicatorNode = node.get("clearedUnclearedIndicator");
		JsonNode registeredDateNode = node.get("registeredDate");
		JsonNode durationNode = node.get("duration");
		JsonNode licenseIndicatorNode = node.get("licenseIndicator");
		JsonNode iswcNumberNode = node.get("iswcNumber");
		JsonNode catalogNumberNode = node.get("catalogNumber");
		JsonNode bmiTitleNameNode = node.get("bmiTitleName");
		JsonNode iswcReqDateNode = node.get("iswcReqDate");
		
		List<InterestedParty> interestedParties = new ArrayList<InterestedParty>();
		List<Award> awards = new ArrayList<Award>();
		List<Artist> artists = new ArrayList<Artist>();
		List<AltTitle> altTitles = new ArrayList<AltTitle>();
		List<RollupTitle> rollupTitles = new ArrayList<RollupTitle>();
		
		if (titleNameNode != null) {
			titleDetail.setTitleName(titleNameNode.getTextValue().trim());
		}
		
		if (titleNumberNode != null) {
			titleDetail.setTitleNumber(titleNumberNode.getIntValue());
		}
		
		if (clearedUnclearedIndicatorNode != null) {
			titleDetail.setClearedUnclearedIndicator(clearedUnclearedIndicatorNode.getTextValue().trim());
		}
		
		if (registeredDateNode != null) {
			// Formatters are created per call because SimpleDateFormat holds parse state and must
			// not be shared across threads.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat df1 = new SimpleDateFormat("MM-dd-yyyy");
			// A year-first value such as yyyy-MM-dd is parsed and rewritten month-day-year, moving
			// the year to the end. Any parse failure stores an empty string rather than the raw
			// text. An absent key leaves regDate at its default.
			try {
				Date result = df.parse(registeredDateNode.getTextValue().trim());
				String newDate = df1.format(result);
				titleDetail.setRegDate(newDate);
			} catch (Exception e) {
				titleDetail.setRegDate("");
			}
		}
		
		if (durationNode != null) {
			// Duration is copied as the integer the service sends; no unit conversion happens
			// here.
			titleDetail.setDuration(durationNode.getIntValue());
		}
		
		if (licenseIndicatorNode != null) {
			titleDetail.setLicenseIndicator(licenseIndicatorNode.getBooleanValue());
		}
		
		if (iswcNumberNode != null && !iswcNumberNode.isNull()) {
			titleDetail.setISWC(iswcNumberNode.getTextValue().trim());
		}
		
		if (catalogNumberNode != null) {
			titleDetail.setCatalogNumber(catalogNumberNode.getIntValue());
		}
		
		if (bmiTitleNameNode != null) {
			titleDetail.setBmiTitleName(bmiTitleNameNode.getTextValue().trim());
		}
		
		if (iswcReqDateNode != null) {
			titleDetail.setIswcReqDate(iswcReqDateNode.getTextValue().trim());
		}

		// Each array below is converted element by element, in order, by its own helper; rollups
		// use RollupTitle's static parser instead of a helper class.
		if (node.has("interestedPartySongAffiliation")) {
			Iterator<JsonNode> interestedPartiesNode = node.get("interestedPartySongAffiliation").getElements();
			while(interestedPartiesNode.hasNext()) {
				JsonNode interestedPartyNode = interestedPartiesNode.next();
				InterestedParty interestedParty = InterestedPartyHelper.createInterestedPartyObject(interestedPartyNode);
				interestedParties.add(interestedParty);
			}
			
			titleDetail.setInterestedParties(interestedParties);
		}

		if (node.has("award")) {
			Iterator<JsonNode> awardsNode = node.get("award").getElements();
			while(awardsNode.hasNext()) {
				JsonNode awardNode = awardsNode.next();
				Award award = AwardHelper.createAwardObject(awardNode);
				awards.add(award);
			}
			
			titleDetail.setAwards(awards);
		}
		
		if (node.has("artistName")) {
			Iterator<JsonNode> artistNamesNode = node.get("artistName").getElements();
			while(artistNamesNode.hasNext()) {
				JsonNode artistNode = artistNamesNode.next();
				Artist artist = ArtistHelper.createArtistObject(artistNode);
				artists.add(artist);
			}
			
			titleDetail.setArtists(artists);
		}
		
		if (node.has("alternateTitles")) {
			Iterator<JsonNode> alternateTitlesNode = node.get("alternateTitles").getElements();
			while(alternateTitlesNode.hasNext()) {
				JsonNode altTitleNode = alternateTitlesNode.next();
				AltTitle altTitle = AltTitleHelper.createAltTitleObject(altTitleNode);
				altTitles.add(altTitle);
			}
			
			titleDetail.setAltTitles(altTitles);
		}

		// The source key is rollUpDetail even though the model field is named rollupTitles.
		if (node.has("rollUpDetail")) {
			Iterator<JsonNode> rollupTitlesNode = node.get("rollUpDetail").getElements();
			while(rollupTitlesNode.hasNext()) {
				JsonNode rollupTitleNode = rollupTitlesNode.next();
				RollupTitle rollupTitle = RollupTitle.parseJSONObject(rollupTitleNode);
				rollupTitles.add(rollupTitle);
			}
			
			titleDetail.setRollupTitles(rollupTitles);
		}

		return titleDetail;
	}
	
	public static String getTitleDetailUrl(Context context, int titleId) {
		// The id is the only query parameter; no encoding is needed for an int.
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.getTitleDetail_url) + "?titleId="+titleId;
		return feedUrl;
	}	
	
	/**
	 * Delegates without filters; rowNum and numRows pass straight through as startRow and numRows.
	 */
	public static List<Title> getBmiLiveTitleList(Context context, int entityId, int rowNum, int numRows) throws Exception {
		return getBmiLiveTitleListSearch(context, entityId, null, null, rowNum, numRows);
	}
	
	/**
	 * Same flow as getManagedTitleListSearch but reads entries under
	 * getBmiLiveTitleListResponse.titles.
	 */
	public static List<Title> getBmiLiveTitleListSearch(Context context, int entityId, String titleName, String artistName, int rowNum, int numRows) throws Exception {
		List<Title> titles = new ArrayList<Title>();
		InputStream inputStream = getAuthenticatedInputStream(getBmiLiveTitleListUrl(context, entityId, titleName, artistName, rowNum, numRows));
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode parentNode = objectMapper.readValue(
			inputStream, JsonNode.class);
		
		if (parentNode != null) {
			Iterator<JsonNode> titlesNode = parentNode.get("getBmiLiveTitleListResponse").get("titles").getElements();
			while(titlesNode.hasNext()) {
				JsonNode titleNode = titlesNode.next();
				
				Title title = createTitleObject(titleNode);
			
				LOG.d(TAG, "add title");
				titles.add(title);
			}
		}
		
		return titles;
	}
	
	public static String getBmiLiveTitleListUrl(Context context, int entityID, String titleName, String artistName, int rowNum, int numRows) throws UnsupportedEncodingException {
		// With rowNum 0, numRows 20 and entityId 7 the query starts
		// "?startRow=0&numRows=20&entityId=7", and any name filters follow.
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_bmi_live_title_list_rest_url) + "?startRow="+rowNum+"&numRows="+numRows+"&entityId="+entityID;
		
		// Names are URL-encoded, so spaces or "&" in them stay inside their values.
		if (titleName != null && titleName.length() > 0) {
			feedUrl += "&titleName="+URLEncoder.encode(titleName, "UTF-8");
		}
		
		if (artistName != null && artistName.length() > 0) {
			feedUrl += "&artistName="+URLEncoder.encode(artistName, "UTF-8");
		}
		
		return feedUrl;
	}

	
	/**
	 * Sends no entity or account id, only name filters, and reads entries under
	 * getTitleListResponse.titles.
	 */
	public static ArrayList<Title> getTitleListSearch(Context context, String titleName, String artistName) throws Exception {
		ArrayList<Title> titles = new ArrayList<Title>();
		InputStream inputStream = getAuthenticatedInputStream(getTitleListUrl(context, titleName, artistName));
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode parentNode = objectMapper.readValue(
			inputStream, JsonNode.class);
		
		if (parentNode != null) {
			Iterator<JsonNode> titlesNode = parentNode.get("getTitleListResponse").get("titles").getElements();
			while(titlesNode.hasNext()) {
				JsonNode titleNode = titlesNode.next();
				
				Title title = createTitleObject(titleNode);
			
				LOG.d(TAG, "add title");
				titles.add(title);
			}
		}
		
		return titles;
	}

	
	/**
	 * Shares the getManagedTitleListResponse wrapper with getManagedTitleListSearch, but its URL
	 * comes from the four-argument overload: a begins-with search with an optional entity id, with
	 * no account id or row limit.
	 */
	public static ArrayList<Title> getTitleListSearchByEntityId(Context context, String titleName, String artistName, int entityId) throws Exception {
		ArrayList<Title> titles = new ArrayList<Title>();
		InputStream inputStream = getAuthenticatedInputStream(getManagedTitleListUrl(context, titleName, artistName, entityId));
		ObjectMapper objectMapper = new ObjectMapper();
		JsonNode parentNode = objectMapper.readValue(
			inputStream, JsonNode.class);
		
		if (parentNode != null) {
			Iterator<JsonNode> titlesNode = parentNode.get("getManagedTitleListResponse").get("titles").getElements();
			while(titlesNode.hasNext()) {
				JsonNode titleNode = titlesNode.next();
				
				Title title = createTitleObject(titleNode);
			
				LOG.d(TAG, "add title");
				titles.add(title);
			}
		}
		
		return titles;
	}

	public static String getTitleListUrl(Context context, String titleName, String artistName) throws UnsupportedEncodingException {
		// The query starts with "?" and each parameter is appended with a leading "&"; a title
		// "Blue" alone gives "?&titleName=Blue&includeRollUps=false&searchType=EXACT_BEGINS_WITH".
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_title_list_rest_url) + "?";
		
		// Title and artist names are URL-encoded, so spaces or "&" in them stay inside their values.
		if (titleName != null && titleName.length() > 0) {
			feedUrl += "&titleName="+URLEncoder.encode(titleName, "UTF-8");
			// includeRollUps=false goes out only with a title name; an artist-only search leaves
			// it out.
			feedUrl += "&includeRollUps=false";
		}
		
		if (artistName != null && artistName.length() > 0) {
			feedUrl += "&artistName="+URLEncoder.encode(artistName, "UTF-8");
		}
		
		// The names are already encoded, so this finds no space left to replace.
		feedUrl = feedUrl.replace(" ", "%20");

		// searchType is always appended, so with no names the query is just
		// "?&searchType=EXACT_BEGINS_WITH".
		feedUrl += "&searchType=EXACT_BEGINS_WITH";
		
		return feedUrl;
	}

	/**
	 * Told apart from the five-argument getManagedTitleListUrl by its parameter list; this one
	 * puts the names first and the entity id last.
	 */
	public static String getManagedTitleListUrl(Context context, String titleName, String artistName, int entityId) throws UnsupportedEncodingException {
		String feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_managed_title_list_rest_url) + "?";
		
		// Title and artist names are URL-encoded as in getTitleListUrl.
		if (titleName != null && titleName.length() > 0) {
			feedUrl += "&titleName="+URLEncoder.encode(titleName, "UTF-8");
			feedUrl += "&includeRollUps=false";
		}
		
		if (artistName != null && artistName.length() > 0) {
			feedUrl += "&artistName="+URLEncoder.encode(artistName, "UTF-8");
		}

		feedUrl = feedUrl.replace(" ", "%20");

		feedUrl += "&searchType=EXACT_BEGINS_WITH";
		
		// Any negative id omits the entity filter; 0 is still sent, so entityId 5 appends
		// "&entityId=5" and 0 appends "&entityId=0".
		if (entityId > -1) {
			feedUrl += "&entityId="+Integer.toString(entityId);
		}
		
		return feedUrl;
	}
	
	// Formats an 11-character ISWC without dashes as T-XXX.XXX.XXX-C; other undashed lengths become empty
	public static String formatISWC(String ISWC) {
		// Any string that already contains a dash is returned unchanged, whatever its layout.
		if (!ISWC.contains("-")) {
			StringBuffer sb = new StringBuffer(ISWC);
			if (sb.length() != 11) {
				ISWC = "";
			} else {
				// Each insert index counts the characters added by the earlier inserts. For
				// "T1234567890": "T-1234567890", then "T-123.4567890", then "T-123.456.7890", then
				// "T-123.456.789-0".
				sb.insert(1, "-");
				sb.insert(5, ".");
				sb.insert(9, ".");
				sb.insert(13, "-");
				ISWC = sb.toString();
			}
		}
		return ISWC;
	}
}
