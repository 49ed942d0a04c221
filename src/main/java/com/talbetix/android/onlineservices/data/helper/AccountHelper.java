/*
 * Builds account-list request URLs from SOA_BASE_URL plus a string resource, with an
 * accountContext picked from an app id, then fetches and parses the response. Each loadAccounts
 * overload differs only in how it picks the URL. Each one opens the URL through FeedHelper's
 * authenticated stream, reads the body into a Jackson tree, walks getAccountListResponse.accounts
 * and turns each element into an Account with createAccountObject. SOA_BASE_URL must already be
 * set by BmiApplication.onCreate before any URL is built.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Account;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class AccountHelper extends FeedHelper {
	/**
	 * Logger
	 */
	protected static final Logging	LOG			= Logging.getInstance(Log.ERROR);

	/**
	 * Log tag for this class
	 */
	protected static final String	TAG			= AccountHelper.class.getSimpleName();

	public final static String		HTTP_RESPONSE	= "httpResponse";

	/**
	 * Picks the accountContext from the given App through the App overload of getAccountUrl.
	 */
	public static ArrayList<Account> loadAccounts(Context context, int entityID, App app) throws Exception {

		final ArrayList<Account> resultList = new ArrayList<Account>();

		// The whole body is read into one Jackson tree before any Account is built.
		final InputStream inputStream = getAuthenticatedInputStream(getAccountUrl(context, entityID, app));
		final ObjectMapper m = new ObjectMapper();

		final JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

		// A null root leaves the list empty. Below it, both getAccountListResponse and accounts
		// must exist, since JsonNode.get returns null for a missing field and the chained call
		// would then throw NullPointerException.
		if (parentNode != null) {
			final Iterator<JsonNode> getAccountListResponse = parentNode.get("getAccountListResponse").get("accounts")
					.getElements();
			while (getAccountListResponse.hasNext()) {
				final JsonNode accountNode = getAccountListResponse.next();
				final Account account = createAccountObject(accountNode);
				LOG.d(TAG, "add account");
				resultList.add(account);
			}
		}
		return resultList;
	}

	/**
	 * Always queries with accountContext DIRECT_DEPOSIT, through the two-argument getAccountUrl.
	 */
	public static ArrayList<Account> loadAccounts(Context context, int entityID) throws Exception {

		final ArrayList<Account> resultList = new ArrayList<Account>();

		final InputStream inputStream = getAuthenticatedInputStream(getAccountUrl(context, entityID));
		final ObjectMapper m = new ObjectMapper();

		final JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

		if (parentNode != null) {
			final Iterator<JsonNode> getAccountListResponse = parentNode.get("getAccountListResponse").get("accounts")
					.getElements();
			while (getAccountListResponse.hasNext()) {
				final JsonNode accountNode = getAccountListResponse.next();
				final Account account = createAccountObject(accountNode);
				LOG.d(TAG, "add account");
				resultList.add(account);
			}
		}
		return resultList;
	}
	
	/**
	 * Same as the App overload, but keyed by a raw app id for callers that hold no App object.
	 */
	public static ArrayList<Account> loadAccountsByAppId(Context context, int entityID, int appId) throws Exception {

		final ArrayList<Account> resultList = new ArrayList<Account>();

		final InputStream inputStream = getAuthenticatedInputStream(getAccountUrl(context, entityID, appId));
		final ObjectMapper m = new ObjectMapper();

		final JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

		if (parentNode != null) {
			final Iterator<JsonNode> getAccountListResponse = parentNode.get("getAccountListResponse").get("accounts")
					.getElements();
			while (getAccountListResponse.hasNext()) {
				final JsonNode accountNode = getAccountListResponse.next();
				final Account account = createAccountObject(accountNode);
				LOG.d(TAG, "add account");
				resultList.add(account);
			}
		}
		return resultList;
	}

	/**
	 * Maps the app id to an accountContext: 3 and 11 give STATEMENT, 2 gives CATALOG, 8 gives
	 * PAPERLESS_STATEMENT and 9 gives DIRECT_DEPOSIT. Any other id, such as 10, leaves the value
	 * empty, so the query ends in accountContext= with nothing after it.
	 */
	public static String getAccountUrl(Context context, int entityID, int appid) {
		String domainContext = "";

		if (appid == AppHelper.APP.ROYALTY_STATEMENTS.getAppId()
				|| appid == AppHelper.APP.TAX_STATEMENTS.getAppId())
			domainContext = "STATEMENT";
		else if (appid == AppHelper.APP.CATALOG.getAppId())
			domainContext = "CATALOG";
		else if (appid == AppHelper.APP.PAPERLESS_STATEMENTS.getAppId())
			domainContext = "PAPERLESS_STATEMENT";
		else if (appid == AppHelper.APP.DIRECT_DEPOSIT.getAppId())
			domainContext = "DIRECT_DEPOSIT";

		// If this runs before BmiApplication.onCreate, string concatenation turns the unset base
		// URL into the text "null".
		String appUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_account_list_rest_url);
		
		// Example: entityID 42 and appid 8 give
		// ...?entityId=42&accountContext=PAPERLESS_STATEMENT. Both values are an int and a fixed
		// constant, appended as they are.
		appUrl = appUrl + "?entityId=" + entityID + "&accountContext=" + domainContext;

		return appUrl;
	}

	public static String getAccountUrl(Context context, int entityID) {
		String domainContext = "DIRECT_DEPOSIT";

		String appUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_account_list_rest_url);
		
		appUrl = appUrl + "?entityId=" + entityID + "&accountContext=" + domainContext;

		return appUrl;
	}
	
	/**
	 * Uses the same mapping as the int overload, read from app.getAppId(). A null app throws
	 * NullPointerException.
	 */
	public static String getAccountUrl(Context context, int entityID, App app) {
		String domainContext = "";

		if (app.getAppId() == AppHelper.APP.ROYALTY_STATEMENTS.getAppId()
				|| app.getAppId() == AppHelper.APP.TAX_STATEMENTS.getAppId())
			domainContext = "STATEMENT";
		else if (app.getAppId() == AppHelper.APP.CATALOG.getAppId())
			domainContext = "CATALOG";
		else if (app.getAppId() == AppHelper.APP.PAPERLESS_STATEMENTS.getAppId())
			domainContext = "PAPERLESS_STATEMENT";
		else if (app.getAppId() == AppHelper.APP.DIRECT_DEPOSIT.getAppId())
			domainContext = "DIRECT_DEPOSIT";

		String appUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_account_list_rest_url);
		
		appUrl = appUrl + "?entityId=" + entityID + "&accountContext=" + domainContext;

		return appUrl;
	}

	/**
	 * Both accountId and accountName are required. A missing one makes get return null, and the
	 * getter call then throws NullPointerException.
	 */
	public static Account createAccountObject(JsonNode node) {
		final Account account = new Account();

		final JsonNode id = node.get("accountId");
		final JsonNode name = node.get("accountName");

		account.setAccountId(id.getIntValue());
		account.setAccountName(name.getTextValue());

		return account;
	}
}
