package com.talbetix.android.onlineservices.data.helper;

import com.talbetix.android.onlineservices.data.model.InterestedParty;
import com.talbetix.android.onlineservices.utility.Logging;

import org.codehaus.jackson.JsonNode;

public class InterestedPartyHelper  extends FeedHelper {
    protected static final Logging LOG = Logging.getInstance(6);
    protected static final String TAG = InterestedPartyHelper.class.getSimpleName();

    public static final String HTTP_RESPONSE = "httpResponse";

    /**
     * Copies only the fields present in the node. Absent fields keep the model's defaults, and
     * text values are trimmed.
     */
    public static InterestedParty createInterestedPartyObject(JsonNode node) {
    	InterestedParty interestedParty = new InterestedParty();
        
        JsonNode ipNameNode = node.get("ipName");
        JsonNode participantShareNode = node.get("participantShare");
        JsonNode ipiNameNumberNode = node.get("ipiNameNumber");
        JsonNode currentAffiliationNode = node.get("currentAffiliation");
        JsonNode accountNumberNode = node.get("accountNumber");
        JsonNode interestedPartyTypeNode = node.get("interestedPartyType");

        if (ipNameNode != null) {
            // A present but JSON-null or non-text field gives a null text value here, and trim()
            // then throws.
            interestedParty.setIpName(ipNameNode.getTextValue().trim());
        }
        
        if (participantShareNode != null) {
            // getDoubleValue yields 0.0 for non-numeric nodes rather than failing.
            interestedParty.setParticipantShare(participantShareNode.getDoubleValue());
        }
        
        if (ipiNameNumberNode != null) {
            interestedParty.setIpNameNumber(ipiNameNumberNode.getTextValue().trim());
        }
        
        if (currentAffiliationNode != null) {
            interestedParty.setCurrentAffiliation(currentAffiliationNode.getTextValue().trim());
        }
        
        if (accountNumberNode != null) {
            interestedParty.setAccountNumber(accountNumberNode.getTextValue().trim());
        }
        
        if (interestedPartyTypeNode != null) {
            interestedParty.setInterestedPartyType(interestedPartyTypeNode.getTextValue().trim());
        }
        
       
        return interestedParty;
     }
}
