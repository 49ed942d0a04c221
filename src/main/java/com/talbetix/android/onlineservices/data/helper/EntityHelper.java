/*
 * Loads and updates entity records on the REST service. getEntityList fetches through
 * getEntityUrl, whose entityContext depends on the app, and maps each element of
 * getEntityListResponse.entities through createEntityObject. createEntityBaseUserObject is the
 * lighter mapper that BandMemberHelper uses for a member's baseUser node. setEntityPreference and
 * setEntityEmail post small JSON bodies to URLs from setAppUrl and setAppUrlForEmailUpdate, and
 * both builders also store their result in the shared static feedUrl. PopulateEntity returns fixed
 * sample entities without any network call.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.App;
import com.talbetix.android.onlineservices.data.model.Entity;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class EntityHelper extends FeedHelper {

    protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = EntityHelper.class.getSimpleName();
    public static final String HTTP_RESPONSE = "httpResponse";
    protected static String feedUrl;

    public static List<Entity> getEntityList(Context context, int entityID, App app)
            throws Exception{

        // Entities keep reply order; a null parse result yields an empty list, and a reply without
        // getEntityListResponse.entities throws.
        List<Entity> entities = new ArrayList<Entity>();

        InputStream inputStream = getAuthenticatedInputStream(getEntityUrl(context, entityID, app));

        ObjectMapper mapper = new ObjectMapper();
        JsonNode parentNode = mapper.readValue(inputStream, JsonNode.class);

        if (parentNode != null) {

            Iterator<JsonNode> entitiesNode = parentNode.get("getEntityListResponse")
                    .get("entities").getElements();

            while (entitiesNode.hasNext()) {
                JsonNode entityNode = entitiesNode.next();
                Entity entity = createEntityObject(entityNode);
                LOG.d(TAG, "add entity");

                entities.add(entity);
            }

        }
        return entities;
    }

    public static String getEntityUrl(Context context, int entityID, App app) {

    	// Maps the app to the service's entityContext value by comparing app ids. An app matching
    	// none of the three leaves it empty, so the URL ends in entityContext= with no value; e.g.
    	// the CATALOG app gives &entityContext=CATALOG.
    	String domainContext = "";
    	if(app.getAppId() == AppHelper.APP.BMI_LIVE.getAppId()) {
    		domainContext = "BMI_LIVE";
    	} else if(app.getAppId() == AppHelper.APP.CATALOG.getAppId()) {
    		domainContext = "CATALOG";
    	} else if(app.getAppId() == AppHelper.APP.PAPERLESS_STATEMENTS.getAppId()) {
    		domainContext = "PAPERLESS_STATEMENT";
    	}

        String url = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.get_entity_list_rest_url) + "?entityId=" + entityID
                + "&entityContext=" + domainContext;

        return url;
    }

    public static Entity createEntityObject(JsonNode node) {
        Entity entity = new Entity();

        JsonNode id = node.get("entityId");
        JsonNode emailAddress = node.get("emailAddress");
        JsonNode name = node.get("name");
        JsonNode firstName = node.get("firstName");
        JsonNode middleName = node.get("middleName");
        JsonNode lastName = node.get("lastName");
        JsonNode bmiLiveElectronicPaymentEnabled = node.get("bmiLiveElectronicPaymentEnabled");
        JsonNode paperlessStatementEnabled = node.get("paperlessStatementEnabled");
        JsonNode entityType = node.get("entityType");

        // entityId is required here: with no such key, get returns null and this line throws. The
        // text fields below use getTextValue, which gives null for non-text nodes such as numbers
        // or JSON null.
        entity.setEntityId(id.getIntValue());

        if (name != null) {
            entity.setName(name.getTextValue());
        }

        if (firstName != null) {
            entity.setFname(firstName.getTextValue());
        }
        
        if (middleName != null) {
        	entity.setMiddleName(middleName.getTextValue());
        }
        
        if (lastName != null) {
            entity.setLname(lastName.getTextValue());
        }
        
        if (entityType != null) {
        	entity.setEntityType(entityType.getTextValue());
        }

        if (emailAddress != null) {
            entity.setEmailAddress(emailAddress.getTextValue());
        }

        if (bmiLiveElectronicPaymentEnabled != null) {
            // getBooleanValue gives false for any non-boolean node, including JSON null.
            entity.setDirectDepositEnabled(bmiLiveElectronicPaymentEnabled.getBooleanValue());
        }

        if (paperlessStatementEnabled != null) {
            entity.setPaperlessStatementEnabled(paperlessStatementEnabled.getBooleanValue());
        }

        return entity;
    }
    
    /**
     * Same mapping for a member's baseUser node, but the name comes from entityName rather than
     * name, entityId is optional, and no type or flags are read.
     */
    public static Entity createEntityBaseUserObject(JsonNode node) {
        Entity entity = new Entity();

        JsonNode id = node.get("entityId");
        JsonNode emailAddress = node.get("emailAddress");
        JsonNode name = node.get("entityName");
        JsonNode firstName = node.get("firstName");
        JsonNode middleName = node.get("middleName");
        JsonNode lastName = node.get("lastName");

        if(id != null){
        entity.setEntityId(id.getIntValue());
        }

        if (name != null) {
            entity.setName(name.getTextValue());
        }

        if (firstName != null) {
            entity.setFname(firstName.getTextValue());
        }
        
        if (middleName != null) {
        	entity.setMiddleName(middleName.getTextValue());
        }
        
        if (lastName != null) {
            entity.setLname(lastName.getTextValue());
        }

        if (emailAddress != null) {
            entity.setEmailAddress(emailAddress.getTextValue());
        }

        return entity;
    }

    // Populate Entity stub data
    public static List<Entity> PopulateEntity() {
        // Fixed sample data built in memory; nothing is fetched.
        List<Entity> entity = new ArrayList<Entity>();
        Entity firstEntity = new Entity();
        firstEntity.setName("Alex Sample");
        firstEntity.setEntityId(40416);
        firstEntity.setEmailAddress("alex.sample@mail.example");
        firstEntity.setFname("ALEX");
        firstEntity.setLname("SAMPLE");
        firstEntity.setMiddleName("CCCC");
        firstEntity.setPrefix("MR");
        firstEntity.setSuffix("");
        firstEntity.setUserName("ASAMPLE");
        firstEntity.setUserType("NO IDEA?");
        firstEntity.setDirectDepositEnabled(false);
        firstEntity.setPaperlessStatementEnabled(false);
        firstEntity.setSeenTutorial(false);
        entity.add(firstEntity);

        Entity secondEntity = new Entity();
        secondEntity.setName("Example Management Group");
        secondEntity.setEntityId(4454);
        secondEntity.setEmailAddress("JORDANTEST@MAIL.EXAMPLE");
        secondEntity.setFname("JORDAN");
        secondEntity.setLname("TEST");
        secondEntity.setMiddleName("");
        secondEntity.setPrefix("MR");
        secondEntity.setSuffix("");
        secondEntity.setUserName("JORDANTEST");
        secondEntity.setUserType("NO IDEA?");
        secondEntity.setDirectDepositEnabled(true);
        secondEntity.setPaperlessStatementEnabled(true);
        secondEntity.setSeenTutorial(true);
        entity.add(secondEntity);

        return entity;
    }

    public static boolean setEntityPreference(Context context, int entityId, Boolean isEnabled)
            throws Exception {
        // isEnabled is concatenated as true, false or, when null, the literal null.
        String json = "{\"entityId\":" + entityId + ",\"setPaperlessStatementEnabled\":"
                + isEnabled + "}";
        String url = setAppUrl(context);
        return doAuthenticatedPost(url, json);

    }

    public static boolean setEntityEmail(Context context, int entityId, String emailAddress)
            throws Exception {
        // The address is escaped with BandHelper.escapeJson so a quote inside it keeps the body
        // valid JSON.
        String json = "{\"entityId\":" + entityId + ",\"emailAddress\":\""
                + BandHelper.escapeJson(emailAddress) + "\"}";
        String url = setAppUrlForEmailUpdate(context);
        return doAuthenticatedPost(url, json);
    }

    public static String setAppUrl(Context context) {
        // Writes the shared static feedUrl, so it holds whichever of the two URL builders ran
        // last.
        feedUrl = BmiApplication.SOA_BASE_URL + context.getString(R.string.set_entity_preference_rest_url);
        return feedUrl;
    }
    
    public static String setAppUrlForEmailUpdate(Context context) {
        feedUrl = BmiApplication.SOA_BASE_URL
                + context.getString(R.string.set_entity_preference_rest_url_update_email);
        return feedUrl;
    }
}
