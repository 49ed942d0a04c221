/*
 * Registers or unregisters this device for push messages by posting a hand-built JSON description
 * of it to a URL made from the app's base URL and a string resource.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.Logging;

public class GCMHelper extends FeedHelper {

	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = AccountHelper.class.getSimpleName();
    
    public static final String HTTP_RESPONSE = "httpResponse";
    
    protected static String feedUrl;

    public static boolean setDeviceRegistration(Context context, String deviceId, boolean enable) throws Exception {
    	// The JSON is concatenated by hand, so enable prints as a bare true or false and deviceId
    	// is inserted as given; for example, "abc" with enable false gives
    	// "registrationId":"abc","activate":false.
    	String json = "{\"deviceInfo\":{" +
    					"\"registrationId\":\"" + deviceId + "\"," +
    					"\"activate\":" + enable + "," +
    					"\"operatingSystem\": {" +
    						"\"vendor\":\"Google\"," +
    						"\"version\":\"" + Build.VERSION.RELEASE + "\"," +
    						"\"name\":\"Android\"" +
    					"}" +
    				"}}";
    	String url = setAppUrlForDeviceRegistration(context);
    	return FeedHelper.doAuthenticatedPost(url, json);
    }
    
    public static String setAppUrlForDeviceRegistration(Context context) {
    	// Also stores the URL in the shared static feedUrl before returning it.
    	feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.set_gcm_device_rest_url);
		return feedUrl;
	}
}
