/*
 * Returns the REST base URL held in the rest_base_url string resource of the given Context,
 * reading it again on each call.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.Logging;

public class ServiceHelper {

    protected static final Logging LOG = Logging
            .getInstance(Log.ERROR);
    protected static final String TAG = ServiceHelper.class.getSimpleName();

    public static String getSoaBaseUrl(Context context) {
        return context.getString(R.string.rest_base_url);
    }

}
