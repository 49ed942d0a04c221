/*
 * Builds the app menu. loadApps fetches the application list through an authenticated request and
 * keeps only entries that are both supported and authorized. It then mixes in local entries for
 * Career Advice, Contact Info and Suggestions. APP holds the numeric ids used by both server and
 * local entries, getAppIcon maps ids to drawables, and getAppByName searches the list stored in
 * BmiApplication. The request URL is cached in a static field on the first getAppUrl call.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class AppHelper extends FeedHelper {
	/**
	 * Logger
	 */
	protected static final Logging	LOG				= Logging.getInstance(Log.ERROR);

	/**
	 * Log tag for this class
	 */
	protected static final String	TAG				= AppHelper.class.getSimpleName();

	/**
	 * Server ids accepted into the menu. The local ids 1000 to 1002 are not listed, so a server
	 * entry carrying one of them is dropped.
	 */
	private final static List<Integer> supportedApps = Arrays.asList(APP.CATALOG.getAppId(),
			APP.ROYALTY_STATEMENTS.getAppId(),APP.PAPERLESS_STATEMENTS.getAppId(),
			APP.DIRECT_DEPOSIT.getAppId(),APP.BMI_LIVE.getAppId(),APP.TAX_STATEMENTS.getAppId());
	
	/**
	 * Set on the first getAppUrl call and never reset, so it keeps whatever SOA_BASE_URL held at
	 * that moment.
	 */
	protected static String appUrl;

	public static List<App> getStaticApps(Context context) {
		final List<App> staticApps = new ArrayList<App>();
		staticApps.add(new App(context.getResources().getString(R.string.suggestion_name),
				R.drawable.menu_icon_suggestions, APP.SUGGESTIONS.getAppId()));
		
		return staticApps;
	}
	
	/**
	 * Ids 2 to 11 are compared with applicationId from the response; ids from 1000 up mark entries
	 * the app adds itself.
	 */
	public enum APP {
		CATALOG(2), ROYALTY_STATEMENTS(3), PAPERLESS_STATEMENTS(8), DIRECT_DEPOSIT(9), BMI_LIVE(10), TAX_STATEMENTS (
				11),
                // Local menu entries: Career Advice, Contact Info, Suggestions
                CAREER_ADVICE(1000), CONTACT_INFO(1001), SUGGESTIONS(1002);

		private int	appId;

		private APP(int appId) {
			this.appId = appId;
		}

		public int getAppId() {
			return this.appId;
		}
	}

	/**
	 * Returns 0 for any id without a case here, including the local ids, which get their drawables
	 * where they are built.
	 */
	public static int getAppIcon(int appId) {
		int appIconId = 0;
		if (appId == APP.CATALOG.getAppId()) {
			appIconId = R.drawable.menu_icon_catalog;
		}
		else if (appId == APP.ROYALTY_STATEMENTS.getAppId()) {
			appIconId = R.drawable.menu_icon_royalty_statements;
		}
		else if (appId == APP.PAPERLESS_STATEMENTS.getAppId()) {
			appIconId = R.drawable.menu_icon_paperless_statements;
		}
		else if (appId == APP.DIRECT_DEPOSIT.getAppId()) {
			appIconId = R.drawable.menu_icon_direct_deposit;
		}
		else if (appId == APP.BMI_LIVE.getAppId()) {
			appIconId = R.drawable.menu_icon_bmi_live;
		}
		else if (appId == APP.TAX_STATEMENTS.getAppId()) {
			appIconId = R.drawable.menu_icon_tax_statements;
		}
		return appIconId;
	}

	/**
	 * Exact, case-sensitive match that returns the first hit, or null if none matches.
	 */
	public static App getAppByName(String name) {
		final List<App> appList = BmiApplication.getAppList();
		for (App app : appList) {
			if (app.getName().equals(name)) {
				return app;
			}
		}
		return null;
	}

	public static List<App> loadApps(Context context) throws Exception {

		final List<App> apps = new ArrayList<App>();

		final InputStream is = getAuthenticatedInputStream(getAppUrl(context));
		final ObjectMapper m = new ObjectMapper();

		final JsonNode rootNode = m.readValue(is, JsonNode.class);
		
		// Without getApplicationListResponse the menu holds only Career Advice and Suggestions;
		// Contact Info is added only in the other branch.
		final JsonNode appListData = rootNode.get("getApplicationListResponse");
		
		if (appListData != null) {
			
			final Iterator<JsonNode> appList = appListData.get("appList").getElements();
			
			while (appList.hasNext()) {
				final JsonNode appNode = appList.next();
				// Each element needs applicationId and applicationAuthorized, or the chained call
				// on the null from get throws.
				final int applicationId = appNode.get("applicationId").getIntValue();
				final boolean isAppAuthorized =  appNode.get("applicationAuthorized").asBoolean();
							
				//check for valid application id and app authorization before adding in list
				if (supportedApps.contains(applicationId) && isAppAuthorized) {
					final App app = new App();
					app.setName(appNode.get("applicationName").asText());
					app.setResourceId(getAppIcon(applicationId));
					app.setAppId(applicationId);
					apps.add(app);
				}
			}
	
			// The static apps are appended before the insert. With no server app the list holds only
			// Suggestions, so the index is capped at the list's size.
			apps.addAll(getStaticApps(context));
			// Add Contact Info app at the third position, or at the end of a shorter list
			apps.add(Math.min(2, apps.size()), new App(context.getResources().getString(R.string.contact_info_name),
					R.drawable.menu_icon_contact_info, APP.CONTACT_INFO.getAppId()));
			// Example: server apps A and B give [A, B, Suggestions], then [A, B, Contact Info,
			// Suggestions] after the insert. Sorting by App's natural order may move Contact Info,
			// and Career Advice is added after the sort so it stays first.
			Collections.sort(apps);
			// Add Career Advice item at the first position
			apps.add(
					0,
					new App(context.getResources().getString(R.string.career_advice_name),
                    R.drawable.menu_icon_career_advice, APP.CAREER_ADVICE.getAppId()));
        }
        else{
			// Add Career Advice item and static apps when the response has no app list
	        apps.add(
					0,
					new App(context.getResources().getString(R.string.career_advice_name),
	                R.drawable.menu_icon_career_advice, APP.CAREER_ADVICE.getAppId()));
        	apps.addAll(getStaticApps(context));
        }
		return apps;
	}

	public static String getAppUrl(Context context) {
		if(appUrl == null)
			appUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_application_list_rest_url);
		
		return appUrl;
	}
}
