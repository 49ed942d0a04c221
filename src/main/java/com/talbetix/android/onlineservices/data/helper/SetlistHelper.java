/*
 * Fetches, creates, updates and deletes setlists (server-side "templates") for an entity through
 * authenticated REST calls, and maps the JSON replies onto Setlist and SetlistDetail models. The
 * load methods build a GET URL, parse the reply into a Jackson tree and pass each node to a
 * create…Object mapper, which copies only the fields that are present. The create and update
 * methods build a request body with org.json and post it to the same set-template URL. They report
 * a server fault through the shared static faultError and return null. Delete reports success only
 * for an HTTP 200.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Setlist;
import com.talbetix.android.onlineservices.data.model.SetlistDetail;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetlistHelper extends FeedHelper {

	protected final static Logging LOG = Logging.getInstance(Log.ERROR);
	protected final static String TAG = SetlistHelper.class.getSimpleName();
	protected static String feedUrl;
	/**
	 * Shared across calls and threads: createSetlist and updateSetlist reset it to "" on entry and
	 * set it from a fault reply, so callers must read it right after the call that returned null;
	 * it holds "duplicate" when the fault detail mentions duplicates, else the raw fault detail.
	 */
	public static String faultError;
	
	
	/**
	 * Load the setlists of an entity from the server.
	 * @param context
	 * @param entityId
	 * @return
	 * @throws Exception
	 */
	
	public static List<Setlist> loadSetlistList(Context context, int entityId) throws Exception {
		// Stays empty when the reply parses to null; a reply lacking getTemplateListResponse or
		// templateList throws instead, and that exception, like network and parse errors, reaches
		// the caller.
		List<Setlist> setlists= new ArrayList<Setlist>();
		InputStream inputStream = FeedHelper.getAuthenticatedInputStream(getTemplateListUrl(context,entityId));
		ObjectMapper m = new ObjectMapper();
		JsonNode parentNode = m.readValue(inputStream, JsonNode.class);
		if (parentNode != null) {
			Iterator<JsonNode> templatesNode = parentNode.get("getTemplateListResponse")
					.get("templateList").getElements();
	
			while (templatesNode.hasNext()) {
				JsonNode templateNode = templatesNode.next();
				// Each array element becomes one Setlist in server order, so the list keeps the
				// order of templateList.
				Setlist setlist = createSetlistObject(templateNode);
				setlists.add(setlist);
			}
		}
		return setlists;
	}
	
	/**
	 * Create a new setlist object
	 * @param node
	 * @return
	 */
	public static Setlist createSetlistObject(JsonNode node) {
		// Each field is copied only when its key exists, so a partial node yields a Setlist with
		// the rest left unset; text values are trimmed and numeric ones read as int.
		final Setlist setlist = new Setlist();

		JsonNode modifiedDateNode = node.get("modifiedDate");
		JsonNode modifiedUserIdNode = node.get("modifiedUserId");
		JsonNode createdDateNode = node.get("createdDate");
		JsonNode createdUserIdNode = node.get("createdUserId");
		JsonNode templateIdNode = node.get("templateId");
		JsonNode templateNameNode = node.get("templateName");
		JsonNode titleCountNode = node.get("titleCount");

		if (modifiedDateNode != null) {
			setlist.setModifiedDate(modifiedDateNode.getTextValue().trim());
		}

		if (modifiedUserIdNode != null) {
			setlist.setModifiedUserId(modifiedUserIdNode.getIntValue());
		}

		if (createdDateNode != null) {
			setlist.setCreatedDate(createdDateNode.getTextValue().trim());
		}

		if (createdUserIdNode != null) {
			setlist.setCreatedUserId(createdUserIdNode.getIntValue());
		}
		
		if (templateIdNode != null) {
			setlist.setTemplateId(templateIdNode.getIntValue());
		}
		
		if (templateNameNode != null) {
			setlist.setTemplateName(templateNameNode.getTextValue().trim());
		}
		
		if (titleCountNode != null) {
			setlist.setTitleCount(titleCountNode.getIntValue());
		}
		return setlist;
	}
	
	public static String getTemplateListUrl(Context context, int entityId)
	{

		// For example, entityId 42 gives SOA_BASE_URL + the get-template-list resource string +
		// "?entityId=42".
		String baseUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_template_list_rest_url) + "?entityId=" + entityId;
		return baseUrl;
	}
	
	public static SetlistDetail loadSetlistDetailById(Context context, int templateId) throws Exception {

		// Returned as-is, with nothing filled in, when the reply parses to null.
		SetlistDetail setlistDetail = new SetlistDetail();
				
		InputStream inputStream = FeedHelper.getAuthenticatedInputStream(getTemplateDetailUrl(context, templateId));
		
		ObjectMapper m = new ObjectMapper();
		JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

		if (parentNode != null){
			// Only the single templateDetail object is mapped; its songList, if any, is expanded
			// by createSetlistDetailObject.
			JsonNode setlistNode = parentNode.get("getTemplateDetailResponse").get("templateDetail");
			setlistDetail = createSetlistDetailObject(setlistNode);
			LOG.d(TAG, "add title detail");
		}
		return setlistDetail;
	}
	
	public static SetlistDetail createSetlistDetailObject(JsonNode node) {
		final SetlistDetail setlistDetail = new SetlistDetail();
		
		JsonNode templateIdNode = node.get("templateId");
		JsonNode templateNameNode = node.get("templateName");
		JsonNode titleCountNode = node.get("titleCount");
		JsonNode createdUserIdNode = node.get("createdUserId");
		JsonNode createdUserNameNode = node.get("createdUserName");
		JsonNode createdDateNode = node.get("createdDate");
		JsonNode modifiedUserIdNode = node.get("modifiedUserId");
		JsonNode modifiedUserNameNode = node.get("modifiedUserName");
		JsonNode modifiedDateNode = node.get("modifiedDate");
		final List<Title> titles = new ArrayList<Title>();
		
		
		if (templateIdNode != null) {
			setlistDetail.setTemplateId(templateIdNode.getIntValue());
		}
		if (templateNameNode != null) {
			setlistDetail.setTemplateName(templateNameNode.getTextValue().trim());
		}
		if (titleCountNode != null) {
			setlistDetail.setTitleCount(titleCountNode.getIntValue());
		}
		if (createdUserIdNode != null) {
			setlistDetail.setCreatedUserId(createdUserIdNode.getIntValue());
		}
		if (createdUserNameNode != null) {
			setlistDetail.setCreatedUserName(createdUserNameNode.getTextValue().trim());
		}
		if (createdDateNode != null) {
			setlistDetail.setCreatedDate(createdDateNode.getTextValue().trim());
		}
		if (modifiedUserIdNode != null) {
			setlistDetail.setModifiedUserId(modifiedUserIdNode.getIntValue());
		}
		if (modifiedUserNameNode != null) {
			setlistDetail.setModifiedUserName(modifiedUserNameNode.getTextValue().trim());
		}
		if (modifiedDateNode != null) {
			setlistDetail.setModifiedDate(modifiedDateNode.getTextValue().trim());
		}
		// setTitles runs only when songList exists, so a detail without that key never has its
		// titles set, while an empty songList sets an empty list.
		if (node.has("songList")) {
			Iterator<JsonNode> songsNode = (node.get("songList")).getElements();
			while (songsNode.hasNext())
			{
				JsonNode songNode = songsNode.next();
				
				// Song nodes are turned into Title objects by TitleHelper, keeping server order.
				Title title = TitleHelper.createTitleObjectFromSong(songNode);
				
				titles.add(title);
			}
			setlistDetail.setTitles(titles);
		}
			
		return setlistDetail;

	}
	
	public static String getTemplateDetailUrl(Context context, int templateId)
	{
		String baseUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_template_detail_rest_url) + "?templateId=" + templateId;
		return baseUrl;
	}
	
	/**
	 * Posts {"template": {"templateId", "templateName", "songList"}, "entityId"} to the
	 * set-template URL. It returns the Setlist from setTemplateResponse, or null after a fault
	 * reply, a null parse or any exception; only the fault case leaves faultError non-empty.
	 */
	public static Setlist updateSetlist(Context context, int entityID, String templateName, int templateID, List<Title> titles) {
		faultError = "";
		JSONObject templateJson = new JSONObject();
		JSONObject mainJson = new JSONObject();
		JSONObject titleJson = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		Setlist setlist = null;

		try{
			// Get send parameters
			templateJson.put("templateId", templateID);
			templateJson.put("templateName", templateName);

			// A null titles list still sends an empty songList array.
			if (titles != null) {
				for(Title title : titles) {
					JSONObject songJson = new JSONObject();
					songJson.put("coverIndicator", title.getCoverIndicator());
					// -1 marks an absent id: titleNumber wins, then titleId is sent under the same
					// "titleNumber" key, and only when both are -1 are the owner number and
					// account sent. For example titleNumber -1 and titleId 77 give
					// {"coverIndicator": …, "titleNumber": 77}.
					if (title.getTitleNumber() != -1)
						songJson.put("titleNumber", title.getTitleNumber());
					else if (title.getTitleId() != -1)
						songJson.put("titleNumber", title.getTitleId());
					else
					{
						songJson.put("ownerTitleNumber", title.getOwnerTitleNumber());
						songJson.put("ownerAccount", title.getOwnerAccount());
					}
					jsonArray.put(songJson);
				}
				
				
			}
			templateJson.put("songList", jsonArray);
		}
		catch (JSONException e) {
			// A JSONException here is only printed; the request is still built from whatever keys
			// were put before it.
			e.printStackTrace();
		}

		try{
			mainJson.put("template", templateJson);
			mainJson.put("entityId", entityID);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}


		String url = setTemplateURL(context);
		try {
			InputStream jsonReturn = FeedHelper.getAuthenticatedPostInputStream(url,mainJson.toString());
			ObjectMapper m = new ObjectMapper();
			JsonNode parentNode = m.readValue(jsonReturn, JsonNode.class);
			if (parentNode != null){

				// A fault reply carries faultcode and faultdetail instead of setTemplateResponse;
				// setlist then stays null.
				if (parentNode.has("faultcode"))
				{
					String error = parentNode.get("faultdetail").asText();
					faultError = error;
					if (error.contains("duplicate"))
						faultError = "duplicate";
				}
				else
				{
					JsonNode templateNode = parentNode.get("setTemplateResponse");
					setlist = SetlistHelper.createSetlistObject(templateNode);	
				}
			}
		} catch (Exception ex) {
			// Network, parse and mapping errors are logged and turn into a null result with
			// faultError still "".
			LOG.e(TAG, "Error updating setlist " + ex.getMessage());
		}
		return setlist;
	}
	
	/**
	 * Same request and reply handling as updateSetlist, but the template carries no templateId,
	 * which is the only difference in the body sent to the shared set-template URL.
	 */
	public static Setlist createSetlist(Context context, int entityID, String templateName, List<Title> titles) {
		faultError = "";
		JSONObject templateJson = new JSONObject();
		JSONObject mainJson = new JSONObject();
		JSONObject titleJson = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		Setlist setlist = null;

		try{
			// Get send parameters
			templateJson.put("templateName", templateName);

			if (titles != null) {
				for(Title title : titles) {
					JSONObject songJson = new JSONObject();
					songJson.put("coverIndicator", title.getCoverIndicator());
					// Same id choice as in updateSetlist: titleNumber, then titleId, then owner
					// number and account, with -1 meaning absent.
					if (title.getTitleNumber() != -1)
						songJson.put("titleNumber", title.getTitleNumber());
					else if (title.getTitleId() != -1)
						songJson.put("titleNumber", title.getTitleId());
					else
					{
						songJson.put("ownerTitleNumber", title.getOwnerTitleNumber());
						songJson.put("ownerAccount", title.getOwnerAccount());
					}
					jsonArray.put(songJson);
				}
				
				
			}
			templateJson.put("songList", jsonArray);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		try{
			mainJson.put("template", templateJson);
			mainJson.put("entityId", entityID);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}


		String url = setTemplateURL(context);
		try {
			InputStream jsonReturn = FeedHelper.getAuthenticatedPostInputStream(url,mainJson.toString());
			ObjectMapper m = new ObjectMapper();
			JsonNode parentNode = m.readValue(jsonReturn, JsonNode.class);
			if (parentNode != null){

				// A fault sets faultError (normalised to "duplicate" when the detail contains that
				// word) and leaves the result null.
				if (parentNode.has("faultcode"))
				{
					String error = parentNode.get("faultdetail").asText();
					faultError = error;
					if (error.contains("duplicate"))
						faultError = "duplicate";
				}
				else
				{
					JsonNode templateNode = parentNode.get("setTemplateResponse");
					setlist = SetlistHelper.createSetlistObject(templateNode);	
				}
			}
		} catch (Exception ex) {
			LOG.e(TAG, "Error updating setlist " + ex.getMessage());
		}
		return setlist;
	}
	
	private static String setTemplateURL(Context context) {
		return BmiApplication.SOA_BASE_URL + context.getString(R.string.set_template_rest_url);
	}
	
	/**
	 * Returns true only when the delete call answers with status 200; any other status or any
	 * exception gives false, without logging or setting faultError.
	 */
	public static boolean deleteSetlist(Context context, Integer templateId) {
		boolean result = false;
		String feedurl = deleteTemplateURL(context,templateId);
		try {
			if (FeedHelper.getAuthenticatedResponseForDelete(feedurl).intValue() == HttpStatus.SC_OK) {
				result = true;
			}
		} catch (Exception ex) {
		}

		return result;
	}
	
	private static String deleteTemplateURL(Context context, Integer templateID) {
		return BmiApplication.SOA_BASE_URL + context.getString(R.string.delete_template_rest_url) +"?templateId=" + templateID;
	}
}
