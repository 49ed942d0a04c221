/*
 * Keeps one process-wide login session in static state: a cookie store, the parsed user, and an
 * "auth_time" timestamp in SharedPreferences. logIn sends a GET with a preemptive Basic
 * Authorization header; on a 200 reply that set cookies it copies them into a fresh store, parses
 * the user from the body and records the time. isAuthenticated needs both a timestamp younger than
 * ten minutes and a non-empty store, and each passing check restarts the window.
 * checkAuthenticationResponse drops the session on 401 or 403. getApplicationUpToDate fetches
 * application info without credentials and checks the installed versionName against the listed
 * versions.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.User;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class AuthenticationHelper extends FeedHelper {

    protected final static Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = AuthenticationHelper.class.getSimpleName();
    /**
     * Milliseconds: 10 × 60 × 1000 = 600000, compared in checkAuthTime with the elapsed time
     * between two Date.getTime() values.
     */
    private static final long authenticationTimeOut = 600000; //10 minutes
    /**
     * getCookies hands out this live instance; logOut clears it in place, but a successful login
     * replaces it, so a reference taken earlier keeps the old cookies.
     */
    private static BasicCookieStore cookieStore = new BasicCookieStore();
    private static BasicClientCookie clientCookie;
    /**
     * Starts as an empty User and goes back to one on logOut; only a fully parsed response
     * replaces it.
     */
    private static User authenticatedUser = new User();
    /**
     * Cleared at the start of each getApplicationUpToDate call and filled from "storeURL" when the
     * info response parses.
     */
    public static String googleAppUrl = "";
    public static boolean isInfo = false;

    public static CookieStore getCookies() {
        return cookieStore;
    }
    /**
     * Returns 1 on success and 0 on any handled failure. Being static synchronized, it shares the
     * class lock with getApplicationInfo and getApplicationUpToDate, so these calls run one at a
     * time.
     */
    public static synchronized int logIn(Context context, String username, String password){

        UsernamePasswordCredentials authCredentials = new UsernamePasswordCredentials(username, password);
        String authUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.authentication_rest_url);

        try{
            DefaultHttpClient client = getAuthenticatedHttpClient();
            HttpGet get = new HttpGet(authUrl);
            BasicScheme scheme = new BasicScheme();
            // BasicScheme builds the Basic header up front, so the credentials go out on the first
            // request without waiting for a challenge.
            Header authorizationHeader = scheme.authenticate(authCredentials, get);
        	get.addHeader(authorizationHeader);
            get.addHeader("ApplicationId", "YOUR_APPLICATION_ID");

            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();     
            LOG.d(TAG, "Return Status code: " + statusLine.getStatusCode() + " "  +statusLine.getReasonPhrase());
            // Any status other than 200 is a failed login, even when the reply sets cookies (a
            // load balancer's, for example).
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            	return 0;
            }
            else {            
            	CookieStore store = client.getCookieStore();
            	// A 200 with no cookies still counts as a failure, because isAuthenticated treats
            	// an empty store as logged out.
            	if (store.getCookies().size() > 0 ) {
            		// The old session is replaced only here; on every failure path the previous
            		// cookies and user stay in place.
            		cookieStore = new BasicCookieStore();
            		for(Cookie cookie: store.getCookies()) {
            			LOG.d(TAG, cookie.getName() + " : " + cookie.getExpiryDate());
            			clientCookie = (BasicClientCookie) cookie;
            			// Setting the path to "/" makes the cookie match every path on the host,
            			// not only the authentication resource.
            			clientCookie.setPath("/");
            			cookieStore.addCookie(clientCookie);
            		}
            		HttpEntity entity = response.getEntity();
            		InputStream content = entity.getContent();
                    // setUser catches its own errors, so a body that fails to parse still returns
                    // 1 and keeps the previous user.
                    setUser(content);
                    // Written last, after cookies and user, so the ten-minute window starts only
                    // for a session that has been stored.
                    setAuthTime(context);
            		return 1;
            	} else {
            		return 0;
            	}
            }

        } catch (AuthenticationException ae) {
        	LOG.d(TAG, "AuthenticationException: " + ae);
        	return 0;
        } catch (ClientProtocolException cpe) {
        	 LOG.d(TAG, "ClientProtocolException Executing getAuthentication: " + cpe);
        	 return 0;
        } catch (IOException re) {
        	 LOG.d(TAG, "IOException Executing getAuthentication: " + re);
        	return 0;
        }
    }

    /**
     * Does not reset "auth_time", but isAuthenticated also needs a non-empty store, so it returns
     * false after this.
     */
    public static void logOut() {
    	cookieStore.clear();
    	authenticatedUser = new User();
    }
    /**
     * Expects {"getAuthenticationResponse": {"entityId": n, ...}}. A missing root node or entityId
     * throws inside the try and is only logged; the other four fields are set only when present.
     */
    public static void setUser(InputStream inputStream) {
        User newUser;
    	try {
    		newUser = new User();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode rootNode = mapper.readValue(inputStream, JsonNode.class);
            JsonNode baseNode = rootNode.get("getAuthenticationResponse");
            newUser.setUserId(baseNode.get("entityId").getIntValue());
            if (baseNode.has("entityName"))
            	newUser.setUserName(baseNode.get("entityName").asText());
            if (baseNode.has("firstName"))
            	newUser.setFirstName(baseNode.get("firstName").asText());
            if (baseNode.has("lastName"))
            	newUser.setLastName(baseNode.get("lastName").asText());
            if (baseNode.has("emailAddress"))
            	newUser.setEmailAddress(baseNode.get("emailAddress").asText());
            // Assigned only after every read succeeds, so a partly parsed user is never published.
            authenticatedUser = newUser;
    	} catch (Exception e) {
    		LOG.d(TAG, "Unable to create user object");
    	}
    }

    public static User getUser() {
    	return authenticatedUser;
    }
    
    /**
     * checkAuthTime runs first and refreshes the timestamp whenever it passes, even if the store
     * then proves empty. Example: login at minute 0, check at minute 9 returns true and resets the
     * time, so a check at minute 18 also passes.
     */
    public static boolean isAuthenticated(Context context) {
    	if (checkAuthTime(context) && (cookieStore != null && cookieStore.getCookies().size() > 0) ){ 
    		LOG.d(TAG, "Cookie size" + cookieStore.getCookies().size());
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public static void checkAuthenticationResponse(HttpResponse httpResponse) {
    	LOG.d(TAG, "getAuthenticatedInputStream return status code: " + httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase());
        //Drop the session when the server rejects the credentials
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
        	logOut();
        }
    }
    
    private static boolean checkAuthTime(Context context){
        boolean authenticated = false;
        SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
        // A missing key reads as 0, so the elapsed time is the whole epoch offset and the check
        // fails until setAuthTime has run once.
        long oldTime = settings.getLong("auth_time", 0);
        long currentTime = new Date().getTime();
        LOG.d(TAG, "Seconds since last Auth check: " + ((currentTime - oldTime)/1000));
        // The comparison is inclusive: exactly 600000 ms after the last write still passes.
        if((currentTime - oldTime) <= authenticationTimeOut) {
            setAuthTime(context);
            authenticated = true;
        } 
     
        return authenticated;

    }

    private static void setAuthTime(Context context){
        SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("auth_time", new Date().getTime());
        // Commit the edits!
        editor.commit();
    }
    
    /**
     * Same request, cookie and session steps as logIn, against the app-info resource. The body
     * still goes through setUser, so if it lacks "getAuthenticationResponse" the current user is
     * kept while 1 is returned.
     */
    public static synchronized int getApplicationInfo(Context context, String username, String password){

        UsernamePasswordCredentials authCredentials = new UsernamePasswordCredentials(username, password);
        String authUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.app_info_rest_url);

        try{
            DefaultHttpClient client = getAuthenticatedHttpClient();
            HttpGet get = new HttpGet(authUrl);
            BasicScheme scheme = new BasicScheme();
            Header authorizationHeader = scheme.authenticate(authCredentials, get);
        	get.addHeader(authorizationHeader);
            get.addHeader("ApplicationId", "YOUR_APPLICATION_ID");

            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();     
            LOG.d(TAG, "Return Status code: " + statusLine.getStatusCode() + " "  +statusLine.getReasonPhrase());
            if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            	return 0;
            }
            else {            
            	CookieStore store = client.getCookieStore();
            	if (store.getCookies().size() > 0 ) {
            		cookieStore = new BasicCookieStore();
            		for(Cookie cookie: store.getCookies()) {
            			LOG.d(TAG, cookie.getName() + " : " + cookie.getExpiryDate());
            			clientCookie = (BasicClientCookie) cookie;
            			clientCookie.setPath("/");
            			cookieStore.addCookie(clientCookie);
            		}
            		HttpEntity entity = response.getEntity();
            		InputStream content = entity.getContent();
                    setUser(content);
                    setAuthTime(context);
            		return 1;
            	} else {
            		return 0;
            	}
            }

        } catch (AuthenticationException ae) {
        	LOG.d(TAG, "AuthenticationException: " + ae);
        	return 0;
        } catch (ClientProtocolException cpe) {
        	 LOG.d(TAG, "ClientProtocolException Executing getAuthentication: " + cpe);
        	 return 0;
        } catch (IOException re) {
        	 LOG.d(TAG, "IOException Executing getAuthentication: " + re);
        	return 0;
        }
    }
    
    /**
     * Returns false only on a 401 or when isAppSupported finds the version unsupported or
     * unlisted. Every other status is parsed as a body, and any exception, including a failed
     * request or package lookup, returns true.
     */
    public  synchronized static boolean getApplicationUpToDate(Context context){
    	googleAppUrl = "";
        String authUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.app_info_rest_url);

        try{
            DefaultHttpClient client = getDevHttpClient();
            HttpGet get = new HttpGet(authUrl);
            get.addHeader("ApplicationId", "YOUR_APPLICATION_ID");

            HttpResponse response = client.execute(get);
            StatusLine statusLine = response.getStatusLine();     
            LOG.d(TAG, "Return Status code: " + statusLine.getStatusCode() + " "  +statusLine.getReasonPhrase());
            if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
            	return false;
            }
            else {            
            	HttpEntity entity = response.getEntity();
        		InputStream content = entity.getContent();
        		// The installed versionName is later matched as an exact string, so "2.1" does not
        		// match "2.1.0".
        		PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);       	
        		String version = pinfo.versionName;
                return isAppSupported(content, version);
            }

        } catch (Exception ae) {
        	LOG.d(TAG, "AuthenticationException: " + ae);
        	return true;
        } 
    }
    
    /**
     * Reads getApplicationInfoResponse.applicationInfo, storing storeURL before scanning
     * versionInfo. Returns true at the first entry whose version equals the given one with
     * isSupported true. Example: "2.1" against
     * [{"version":"2.1","isSupported":false},{"version":"2.1","isSupported":true}] returns true.
     * An absent or unsupported version returns false, and a parse error returns true.
     */
    private static boolean isAppSupported(InputStream inputStream, String version) {
        ObjectMapper mapper = new ObjectMapper();
        try {
        	JsonNode rsNode = mapper.readValue(inputStream, JsonNode.class);
        	// A null root skips the scan and falls through to false.
        	if ( rsNode != null ) {
        		googleAppUrl = rsNode.get("getApplicationInfoResponse").get("applicationInfo").get("storeURL").asText();
        		for (Iterator<JsonNode> iter = rsNode.get("getApplicationInfoResponse").get("applicationInfo").get("versionInfo").getElements(); iter.hasNext();) {
        			JsonNode node = iter.next();
        			String appVersion = node.get("version").asText();
        			if (appVersion.equals(version)) {
        				if (node.get("isSupported").asBoolean())	{
        					return true;
        				}
        			}
        		}
        	}
        } catch (Exception e) {
            LOG.e(TAG, "Error getting application version");
            return true;
        }
        return false;
    }
}
