package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.data.model.Award;
import com.talbetix.android.onlineservices.utility.Logging;

import org.codehaus.jackson.JsonNode;

/**
 * Builds Award objects from a JSON node that carries the award fields.
 */
public class AwardHelper extends FeedHelper {
  
    public final static String HTTP_RESPONSE = "httpResponse";
    
    protected final static Logging LOG = Logging.getInstance(Log.ERROR);
    
    protected static final String TAG = AwardHelper.class.getSimpleName();

    /**
     * Each field is optional: a missing key or a JSON null leaves the Award's default value. The
     * award type is read as text and trimmed.
     */
    public static Award createAwardObject(JsonNode rsNode) {
        Award award = new Award();
        
        JsonNode awardYear = rsNode.get("awardYear");
        JsonNode awardSequence = rsNode.get("awardSequenceNumber");
        JsonNode awardType = rsNode.get("awardType");

        if (awardYear != null) {
            award.setAwardYear(awardYear.getIntValue());
        }
        if (awardSequence != null) {
            award.setAwardSequenceNumber(awardSequence.getIntValue());
        }
        if (awardType != null && !awardType.isNull()) {
            award.setAwardType(awardType.asText().trim());
        }
        return award;
               
    }
}
