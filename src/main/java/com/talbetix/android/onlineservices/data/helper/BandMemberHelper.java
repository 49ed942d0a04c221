/*
 * Reads band members from the band list endpoint and turns each member JSON node into a BandMember
 * with a derived status. loadBandMembers fetches through getBandMemberUrl, takes the first band in
 * the reply and passes each of its bandMember elements to createBandMemberObject. BandHelper uses
 * the same createBandMemberObject when mapping full bands. A member's user details are delegated
 * to EntityHelper.createEntityBaseUserObject.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.BandMember;
import com.talbetix.android.onlineservices.data.model.Entity;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class BandMemberHelper extends FeedHelper {

    protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = EntityHelper.class.getSimpleName();
    public static final String HTTP_RESPONSE = "httpResponse";
    private static String bandMemberUrl;

    /**
     * Returns the members of the band, the first entry of the band list reply.
     */
    public static List<BandMember> loadBandMembers(Context context, int bandId) throws Exception {

        List<BandMember> bandMembers = new ArrayList<BandMember>();

        InputStream inputStream = getAuthenticatedInputStream(getBandMemberUrl(context, bandId));

        ObjectMapper m = new ObjectMapper();
        JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

        if (parentNode != null) {
            // Only band index 0 is read; the URL filters by a single bandId, so that band's
            // members are the ones returned.
            JsonNode bandMembersNode = parentNode.get("getBandListResponse").get("band").get(0)
                    .get("bandMember");
            for (JsonNode bandMemberNode : bandMembersNode) {
                bandMembers.add(createBandMemberObject(bandMemberNode));
            }
        }
        return bandMembers;
    }

    public static String getBandMemberUrl(Context context, int bandId) {
        String url = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.get_band_list_rest_url) + "?bandId=" + bandId;

        // Also stores the URL in the static bandMemberUrl, which each call overwrites.
        bandMemberUrl = url;
        return bandMemberUrl;
    }

    public static BandMember createBandMemberObject(JsonNode node) {
        BandMember bm = new BandMember();
        JsonNode admin = node.get("admin");
        JsonNode relationshipType = node.get("relationshipType");
        JsonNode endDate = node.get("endDate");
        JsonNode pendingId = node.get("pendingId");
        JsonNode bandMemberInfoNode = node.get("baseUser");
        

        Entity ent = EntityHelper.createEntityBaseUserObject(bandMemberInfoNode);
        
        bm.setBaseUser(ent);

        if(admin != null){
            bm.setAdmin(admin.asBoolean());
        }
        // Text values are stored without JSON quotes; a JSON null end date stores no date.
        if(relationshipType != null) {
            bm.setRelationshipType(relationshipType.asText());
        }
        if(endDate != null) {
            bm.setEndDate(endDate.getTextValue());
            bm.setStatus("Inactive");
        }
        if(pendingId != null) {
            // asInt also converts numeric text, e.g. "12" gives 12.
            bm.setPendingId(pendingId.asInt());
        }
        
        // Status precedence: a pendingId means Pending, then an end date means Inactive, then a
        // relationship type containing OWNER in any case means Creator, otherwise Active. This
        // replaces the Inactive set above. E.g. no pendingId, no end date and relationshipType
        // band_owner gives Creator.
        if(bm.getPendingId() != null) {
            bm.setStatus("Pending");
        } else if(bm.getEndDate() != null) {
            bm.setStatus("Inactive");
        } else if(bm.getRelationshipType().toUpperCase().contains("OWNER")){
            bm.setStatus("Creator");
        } else {
            bm.setStatus("Active");
        }

        return bm;
    }

}
