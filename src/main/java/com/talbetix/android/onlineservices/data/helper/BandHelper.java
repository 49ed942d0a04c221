/*
 * Wraps the band endpoints of a REST service. Each call builds its URL from
 * BmiApplication.SOA_BASE_URL plus a string resource, sends a GET, POST or DELETE through the
 * inherited authenticated stream helpers, and parses the JSON reply with Jackson into Band objects
 * through createBandObject. Request bodies are built by string concatenation: text values pass
 * through escapeJson, and query text passes through encodeQueryValue. Every member is static. Most
 * methods declare throws Exception and let failures propagate, while deleteBandMember,
 * acceptBandInvite and deleteBand catch them and report failure as null or false.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.BandMember;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpStatus;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.io.JsonStringEncoder;
import org.codehaus.jackson.map.ObjectMapper;

public class BandHelper extends FeedHelper {

    protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = BandHelper.class.getSimpleName();
    public static final String HTTP_RESPONSE = "httpResponse";
    private static String bandUrl;

    /**
     * Fetches the bands linked to the entity id and maps each element of getBandListResponse.band
     * to a Band, keeping reply order; a null parse result gives an empty list.
     */
    public static List<Band> loadBands(Context context, int id) throws Exception {

        ArrayList<Band> bands = new ArrayList<Band>();

        InputStream inputStream = getAuthenticatedInputStream(getBandListUrl(context, id));

        ObjectMapper m = new ObjectMapper();
        JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

        if (parentNode != null) {
            Integer i = 1;

            // The reply must contain getBandListResponse.band: get returns null for a missing key,
            // so a reply without it throws here.
            Iterator<JsonNode> bandsNode = parentNode.get("getBandListResponse").get("band").getElements();

            while (bandsNode.hasNext()) {
                JsonNode bandNode = bandsNode.next();
                Band band = createBandObject(bandNode);
                bands.add(band);
                i++;
            }

        }
        return bands;
    }

    /**
     * Same parsing as loadBands, but the query asks for bands whose name equals bandName exactly
     * (searchByNameContext=EXACT), with the name URL-encoded first.
     */
    public static ArrayList<Band> getBandListSearch(Context context, String bandName)
            throws Exception {

        ArrayList<Band> bands = new ArrayList<Band>();

        InputStream inputStream = getAuthenticatedInputStream(getBandListSearchUrl(context, bandName));

        ObjectMapper m = new ObjectMapper();
        JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

        if (parentNode != null) {

            Iterator<JsonNode> bandsNode = parentNode.get("getBandListResponse").get("band").getElements();

            while (bandsNode.hasNext()) {
                JsonNode bandNode = bandsNode.next();
                Band band = createBandObject(bandNode);
                bands.add(band);
            }

        }
        return bands;
    }

    /**
     * Method to send a band invite.
     */

    public static Band sendBandInvite(Context context, Integer entityId, Integer bandId,
            String emailAddress, String memberName) throws Exception {
        // Stays null unless a reply stream comes back and parses; the band under
        // inviteBandMemberResponse.band is returned as the reply describes it.
        Band band = null;
        ObjectMapper m = new ObjectMapper();
        String url;

        url = sendBandInvitationUrl(context);

        // Ids are concatenated as JSON numbers, so a null Integer becomes the literal null. The
        // two text values are escaped so a quote or backslash in them cannot break the body, e.g.
        // O"Neil is sent as O\"Neil.
        String json = "{\"entityId\":" + entityId + ",\"bandId\":" + bandId + ",\"emailAddress\":\"" + escapeJson(emailAddress) + "\",\"memberName\":\"" + escapeJson(memberName) + "\"}";

        InputStream inputStream = getAuthenticatedPostInputStream(url, json);

        if (inputStream != null) {
            JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

            if (parentNode != null) {

                JsonNode bandNode = parentNode.get("inviteBandMemberResponse").get("band");

                band = createBandObject(bandNode);
                LOG.d(TAG,  "Inviting band member");
            }

        }

        return band;

    }

    /**
     * Posts only the entity and band ids; the result is whatever doAuthenticatedPost reports, and
     * no reply body is parsed.
     */
    public static Boolean sendBandInviteRequest(Context context, Integer entityId, Integer bandId)
            throws Exception {

        String url = sendBandInvitationRequestUrl(context);

        String json = "{\"entityId\":" + entityId + ",\"bandId\":" + bandId + "}";

        return doAuthenticatedPost(url, json);

    }

    /**
     * Gets a band by bandId
     */


    public static Band getBandByBandId(Context context, Integer bandId) throws Exception {

        // Uses the band list endpoint filtered by bandId. Each element overwrites band, so the
        // last one in the reply wins, and an empty band array leaves null.
        Band band = null;

        InputStream inputStream = getAuthenticatedInputStream(getBandByBandIdUrl(context, bandId));

        ObjectMapper m = new ObjectMapper();
        JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

        if (parentNode != null) {

            Iterator<JsonNode> bandsNode = parentNode.get("getBandListResponse").get("band").getElements();

            while (bandsNode.hasNext()) {
                JsonNode bandNode = bandsNode.next();
                band = createBandObject(bandNode);
            }

        }
        return band;
    }

    /**
     * Sets a band, rename or inactive
     */
    public static Band setBand(Context context, Integer entityId, Integer bandId, String bandName,
            boolean deactivate) throws Exception {
        Band band = null;

        InputStream inputStream;

        ObjectMapper m = new ObjectMapper();
        String url;

        url = setNewBandUrl(context);

        // Chooses the body shape. A bandId that is null or 0 creates a band from the name alone.
        // With a bandId and no entityId, the band is renamed and/or deactivated. With an entityId,
        // the fields are wrapped in a setBand object. E.g. bandId 7, entityId null, name X,
        // deactivate false sends {"bandId": 7,"bandName": "X","deactivate": false}.
        if (bandId != null && bandId != 0) {

            if (entityId == null && bandName != null) {

                String json = "{ \"bandId\": " + bandId + ",\"bandName\": \"" + escapeJson(bandName) + "\","
                        + "\"deactivate\": " + deactivate + "}";
                inputStream = getAuthenticatedPostInputStream(url, json);

            } else if (entityId == null) {

                // Reached when bandName is null, so only the deactivate flag is sent for the band.
                String json = "{ \"bandId\": " + bandId + ",\"deactivate\": " + deactivate + "}";
                inputStream = getAuthenticatedPostInputStream(url, json);

            } else {

                String json = "{\"setBand\": {\"entityId\": " + entityId + ",\"bandId\":" + bandId
                        + ",\"bandName\": " + "\"" + escapeJson(bandName) + "\"," + "\"deactivate\": "
                        + deactivate + "}}";
                inputStream = getAuthenticatedPostInputStream(url, json);

            }

        } else {

            String json = "{\"bandName\": " + "\"" + escapeJson(bandName) + "\"," + "\"deactivate\": "
                    + deactivate + "}";
            inputStream = getAuthenticatedPostInputStream(url, json);

        }

        if (inputStream != null) {
            JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

            if (parentNode != null) {

                // Every branch expects the reply under setBandResponse.band.
                JsonNode bandNode = parentNode.get("setBandResponse").get("band");
                band = createBandObject(bandNode);
                LOG.d(TAG,  "creating band");
            }

        }

        return band;

    }

    /**
     * Creates a new band
     */
    public static Band createBand(Context context, Integer entityId, Integer bandId,
            String bandName, boolean deactivate) throws Exception {
        // Unlike setBand, the body here never carries a bandId: it always uses the wrapped setBand
        // shape with the given entityId and name.
        Band band = null;

        ObjectMapper m = new ObjectMapper();
        String url = setNewBandUrl(context);
        String json = "{\"setBand\": {\"entityId\": " + entityId + ",\"bandName\": " + "\""
                + escapeJson(bandName) + "\"," + "\"deactivate\": " + deactivate + "}}";
        InputStream inputStream = getAuthenticatedPostInputStream(url, json);

        if (inputStream != null) {
            JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

            if (parentNode != null) {

                JsonNode bandNode = parentNode.get("setBandResponse").get("band");
                band = createBandObject(bandNode);
                LOG.d(TAG,  "creating band");
            }

        }

        return band;

    }

    /**
     * Sends a DELETE for one member or invitation and returns the band as the reply describes it.
     * Errors in the request or parse step are logged instead of thrown, and null is returned when
     * nothing parses. If the reply lists several bands, the last one is returned.
     */
    public static Band deleteBandMember(Context context, Integer bandId, Integer bandMemberId, Integer invitationId) {
        Band band = null;
        InputStream inputStream = null;
        JsonNode parentNode = null;

        try {
            inputStream = getAuthenticatedInputStreamForDelete(deleteBandMemberUrl(context, bandId, bandMemberId, invitationId));
        } catch (Exception ex) {
            LOG.e(TAG, "Error deleting band: " + ex.getMessage());
        }

        ObjectMapper m = new ObjectMapper();

        try {
            parentNode = m.readValue(inputStream, JsonNode.class);
        } catch (Exception ex) {
            LOG.e(TAG, "Error parsing band json object: " + ex.getMessage());
        }

        if (parentNode != null) {
            Iterator<JsonNode> bandsNode = parentNode.get("deleteBandMemberResponse").get("band").getElements();

            while (bandsNode.hasNext()) {
                JsonNode bandNode = bandsNode.next();
                band = createBandObject(bandNode);
            }
        }

        return band;
    }

    /**
     * Maps one band JSON node to a Band; every key is optional, and absent ones leave the Band's
     * defaults untouched.
     */
    public static Band createBandObject(JsonNode node) {
        Band band = new Band();
        ArrayList<BandMember> bmList = new ArrayList<>();

        JsonNode bandId = node.get("bandId");
        JsonNode bandName = node.get("bandName");
        JsonNode bandDeleteDate = node.get("bandDeleteDate");
        JsonNode performanceCount = node.get("performanceCount");
        JsonNode paidPerformanceCount = node.get("paidPerformanceCount");
        JsonNode modifiedDate = node.get("modifiedDate");
        JsonNode modifiedUserId = node.get("modifiedUserId");
        JsonNode modifiedUserName = node.get("modifiedUserName");
        JsonNode createdDate = node.get("createdDate");
        JsonNode createdUserId = node.get("createdUserId");
        JsonNode createdUserName = node.get("createdUserName");
        JsonNode entityId = node.get("entityId");
        JsonNode entityName = node.get("entityName");
        
        // Members are set only when a bandMember key exists, each built by
        // BandMemberHelper.createBandMemberObject; an empty array sets an empty list.
        if (node.has("bandMember")) {
            Iterator<JsonNode> bandMembersNode = node.get("bandMember").getElements();

            while (bandMembersNode.hasNext()) {
                JsonNode bandMemberNode = bandMembersNode.next();
                BandMember bm = BandMemberHelper.createBandMemberObject(bandMemberNode);
                bmList.add(bm);
            }
            band.setBandMembers(bmList);
        }
        // bandId takes precedence over entityId for the id, and bandName over entityName for the
        // name; e.g. a node with only entityId 12 and entityName Trio gives id 12 and name Trio.
        if (bandId != null) {
            band.setEntityId(bandId.getIntValue());
        } else if(entityId != null) {
            band.setEntityId(entityId.getIntValue());
        }
        if (bandName != null) {
            band.setName(bandName.asText());
        } else if (entityName != null) {
            band.setName(entityName.asText());
        }
        // Any bandDeleteDate key marks the band Inactive, even one holding JSON null, because get
        // returns a NullNode for it rather than null; otherwise the band is Active.
        if (bandDeleteDate != null) {
            band.setBandDeleteDate(bandDeleteDate.toString());
            band.setStatus("Inactive");
        } else {
            band.setStatus("Active");
        }
        if (performanceCount != null) {
            band.setPerformanceCount(performanceCount.getIntValue());
        }
        if (paidPerformanceCount != null) {
            band.setPaidPerformanceCount(paidPerformanceCount.getIntValue());
        }
        if (modifiedDate != null) {
            band.setModifiedDate(modifiedDate.toString());
        }
        if (modifiedUserId != null) {
            band.setModifiedUserId(modifiedUserId.getIntValue());
        }
        if (modifiedUserName != null) {
            band.setModifiedUserName(modifiedUserName.toString());
        }
        if (createdDate != null) {
            band.setCreatedDate(createdDate.toString());
        }
        if (createdUserId != null) {
            band.setCreatedUserId(createdUserId.getIntValue());
        }
        if (createdUserName != null) {
            band.setCreatedUserName(createdUserName.toString());
        }
        return band;

    }

    /**
     * Each URL builder joins SOA_BASE_URL with a path from string resources and adds query
     * parameters where the call needs them.
     */
    public static String sendBandInvitationUrl(Context context) {

        String url = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.send_invitation_rest_url);

        return url;
    }

    public static String sendBandInvitationRequestUrl(Context context) {

        String url = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.send_invitation_request_rest_url);

        return url;
    }

    public static String getBandListSearchUrl(Context context, String bandName) {

        // The name is URL-encoded, e.g. The Band becomes The+Band.
        String url = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.get_band_list_rest_url) + "?bandName=" + encodeQueryValue(bandName)
                + "&searchByNameContext=EXACT";

        return url;
    }

    public static String getBandByBandIdUrl(Context context, Integer bandId) {

        // bandId must not be null, because toString() is called on it; the other builders
        // concatenate the id directly.
        String url = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.get_band_list_rest_url) + "?bandId=" + bandId.toString();

        return url;
    }

    public static String getBandListUrl(Context context, Integer entityId) {

        String url = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.get_band_list_rest_url) + "?entityId=" + entityId;

        return url;
    }

    public static String getAcceptInviteUrl(Context context) {
        String url = BmiApplication.SOA_BASE_URL + context.getString(R.string.band_accept_invitation_rest_url);
        return url;
    }

    public static String setNewBandUrl(Context context) {

        String url = BmiApplication.SOA_BASE_URL + context.getString(R.string.set_band_rest_url);

        return url;
    }

    public static String deleteBandUrl(Context context, Integer bandId) {

        String url = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.delete_band_rest_url) + "?bandId=" + bandId;

        return url;
    }

    public static String deleteBandMemberUrl(Context context, Integer bandId, Integer bandMemberId, Integer invitationId) {
        String feedUrl = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.delete_band_member_rest_url) + "?bandId=" + bandId;

        // bandMemberId is added only when positive, and invitationId whenever it is non-null; e.g.
        // bandId 5, bandMemberId 0, invitationId 9 gives ?bandId=5&invitationId=9.
        if (bandMemberId != null && bandMemberId > 0) {
            feedUrl += "&bandMemberId=" + bandMemberId;
        }

        if (invitationId != null) {
            feedUrl += "&invitationId=" + invitationId;
        }

        return feedUrl;

    }

    public static boolean acceptBandInvite(Context context, String inviteCode) {

        // Posts the escaped invitation code; any exception is swallowed and reported as false.
        String json = "{\"invitationCode\":\"" + escapeJson(inviteCode) + "\"}";
        String url = getAcceptInviteUrl(context);
        boolean success = false;

        try {
            success = doAuthenticatedPost(url, json);
        } catch (Exception e) {
        }

        return success;
    }

    public static boolean deleteBand(Context context, Integer bandId) {
        String feedurl = deleteBandUrl(context, bandId);
        boolean deleted = false;

        try {
            // True only when the DELETE returns HTTP 200; any other status, or an exception, gives
            // false.
            if (getAuthenticatedResponseForDelete(feedurl) == HttpStatus.SC_OK) {
                deleted = true;
            }
        } catch (Exception e) {
        }

        return deleted;
    }

    // Escapes a value for use inside a JSON string literal; null stays null
    static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // quoteAsString escapes quotes, backslashes and control characters but adds no outer
        // quotes, e.g. a"b becomes a\"b, so callers write the surrounding quotes themselves.
        return new String(JsonStringEncoder.getInstance().quoteAsString(value));
    }

    // Encodes a value for use as a URL query parameter; null stays null
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Form-style UTF-8 encoding: spaces become + and reserved characters become %XX
            // escapes.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

}
