/*
 * Builds the performance-header list URL for an entity and supplies a fixed sample list of bands.
 * getBandUrl appends the entity id and a fixed STATEMENT domain context to the base URL and
 * resource path, and keeps the last URL it built in a static field. loadMockBands returns six
 * hand-built Band objects whose editable and status values are plain strings.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.utility.Logging;

import java.util.ArrayList;
import java.util.List;

public class BandArtistHelper extends FeedHelper {

	public final static String HTTP_RESPONSE = "httpResponse";
	protected final static Logging LOG = Logging.getInstance(Log.ERROR);
	protected static final String TAG = EntityHelper.class.getSimpleName();

	private static String bandUrl;

	/**
	 * Example: entityId 42 gives SOA_BASE_URL + resource path +
	 * "?entityId=42&domainContext=STATEMENT"; the same string is stored in bandUrl, overwriting
	 * the previous call's value.
	 */
	public static String getBandUrl(Context context, int entityId) {
        bandUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.get_performance_header_list_rest_url) + "?entityId=" + entityId + "&domainContext=STATEMENT";
        return bandUrl;
    }
	
    /**
     * Builds a new list on every call, so callers may change it freely; editable is "true" or
     * "false" text and status is "Active" or "Inactive".
     */
    public static List<Band> loadMockBands() {
        List<Band> mockBands = new ArrayList<Band>();
        
        Band band1 = new Band();
        band1.setName("DAVIE ALLEN");
        band1.setEditable("true");
        band1.setStatus("Inactive");
        mockBands.add(band1);
     
        Band band2 = new Band();
        band2.setName("JP PLACE");
        band2.setEditable("true");
        band2.setStatus("Active");
        mockBands.add(band2);
        
        Band band3 = new Band();
        band3.setName("BOBO FETT");
        band3.setEditable("false");
        band3.setStatus("Inactive");
        mockBands.add(band3);
        
        Band band4 = new Band();
        band4.setName("THE BAND");
        band4.setEditable("false");
        band4.setStatus("Active");
        mockBands.add(band4);
        
        Band band5 = new Band();
        band5.setName("FIVE FOR FIGHTING");
        band5.setEditable("false");
        band5.setStatus("Active");
        mockBands.add(band5);
        
        Band band6 = new Band();
        band6.setName("KEITH BAND");
        band6.setEditable("false");
        band6.setStatus("Active");
        mockBands.add(band6);
        return mockBands;
        
    }
	

}
