/*
 * Converts one parsed JSON object into an InterestedParty model by looking up six keys and passing
 * each usable value to the matching setter. It makes no network calls and keeps no state between
 * calls.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.data.model.InterestedParty;
import com.talbetix.android.onlineservices.utility.Logging;

import org.codehaus.jackson.JsonNode;

public class InterestedPartyHelper  extends FeedHelper {
    protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = InterestedPartyHelper.class.getSimpleName();

    public static final String HTTP_RESPONSE = "httpResponse";

    /**
     * Copies only the fields present in the node. Absent or JSON null fields keep the model's
     * defaults, and text values are read as text (a number too) and trimmed.
     */
    public static InterestedParty createInterestedPartyObject(JsonNode node) {
    	InterestedParty interestedParty = new InterestedParty();
        
        // All lookups are done first; get returns null for a missing key, and the checks below
        // treat that as absent.
        JsonNode ipNameNode = node.get("ipName");
        JsonNode participantShareNode = node.get("participantShare");
        JsonNode ipiNameNumberNode = node.get("ipiNameNumber");
        JsonNode currentAffiliationNode = node.get("currentAffiliation");
        JsonNode accountNumberNode = node.get("accountNumber");
        JsonNode interestedPartyTypeNode = node.get("interestedPartyType");

        if (ipNameNode != null && !ipNameNode.isNull()) {
            interestedParty.setIpName(ipNameNode.asText().trim());
        }
        
        // participantShare is guarded only against a missing key, not against JSON null, and it is
        // read with getDoubleValue instead of as trimmed text, unlike the five string fields.
        if (participantShareNode != null) {
            interestedParty.setParticipantShare(participantShareNode.getDoubleValue());
        }
        
        // The feed key ipiNameNumber fills the model's IpNameNumber property; for example, " 00123
        // " is stored as "00123".
        if (ipiNameNumberNode != null && !ipiNameNumberNode.isNull()) {
            interestedParty.setIpNameNumber(ipiNameNumberNode.asText().trim());
        }
        
        if (currentAffiliationNode != null && !currentAffiliationNode.isNull()) {
            interestedParty.setCurrentAffiliation(currentAffiliationNode.asText().trim());
        }
        
        if (accountNumberNode != null && !accountNumberNode.isNull()) {
            interestedParty.setAccountNumber(accountNumberNode.asText().trim());
        }
        
        if (interestedPartyTypeNode != null && !interestedPartyTypeNode.isNull()) {
            interestedParty.setInterestedPartyType(interestedPartyTypeNode.asText().trim());
        }
        
       
        return interestedParty;
     }
}
