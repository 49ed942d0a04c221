/*
 * Queries the venue list service by state, city and name and maps each returned element into a
 * Venue. loadVenues builds the URL with getVenueListUrl, reads it through FeedHelper's
 * authenticated stream, and passes each element of getVenueListResponse.venueResponse to
 * createVenueListObject. Unlike VenueHelper's mapper, this one sets no distance, venue type or
 * payable description, and it keeps no position state.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.util.Log;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Venue;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Performs the query to the Venue Search Service and maps the returned JSON to
 * the appropriate object.
 */
public class VenueSearchHelper extends FeedHelper {
   public static final String HTTP_RESPONSE = "httpResponse";

   private static String venueUrl;

   /**
    * Declared here, so it hides the inherited LOG for code in this class.
    */
   protected static final Logging LOG = Logging.getInstance(Log.ERROR);

   /**
    * Failures in the request or parsing, and a missing getVenueListResponse or venueResponse key,
    * are thrown to the caller; a null root gives an empty list.
    */
   public static List<Venue> loadVenues(Context ctx, String state, String city, String venueName) throws Exception {

      List<Venue> venues = new ArrayList<Venue>();


      InputStream inputStream = getAuthenticatedInputStream(getVenueListUrl(ctx, state, city, venueName));
      ObjectMapper m = new ObjectMapper();
      JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

      if (parentNode != null) {
         Venue venue;
         Integer i = 1;
         JsonNode venueNode;
         Iterator<JsonNode> venueNodes = parentNode.
                                                   get("getVenueListResponse").
                                                   get("venueResponse").getElements();

         while (venueNodes.hasNext()) {
            venueNode = venueNodes.next();
            venue = createVenueListObject(venueNode);
            venues.add(venue);
            i = i + 1;
         }
      }
      return venues;
   }

   
   /**
    * @param node
    * @return venue
    */
   public static Venue createVenueListObject(JsonNode node){
      // As in VenueHelper.createVenueListObject, address and payable must be present in node,
      // since their fields are read with chained get calls; other fields are set only when
      // present.
      Venue venue = new Venue();

      JsonNode venueId       = node.get("venueId");
      JsonNode bmiSourceId   = node.get("bmiSourceId");
      JsonNode editable      = node.get("editable");
      JsonNode entityId      = node.get("entityId");
      JsonNode name          = node.get("name");
      JsonNode phone         = node.get("phone");   
      JsonNode venueStatusDescription = null;
      if(node.has("venueCapacityRange")){
         JsonNode venueCapacityRangeId = node.get("venueCapacityRange").get("venueCapacityRangeId");
         JsonNode capacityDescription =  node.get("venueCapacityRange").get("description");
         if(venueCapacityRangeId != null)
            venue.setCapacityId(venueCapacityRangeId.asInt());
         if(capacityDescription != null)
            venue.setCapacity(capacityDescription.asText());            
      }

      if(node.has("venueStatus")){
         JsonNode venueStatusId = node.get("venueStatus").get("venueStatusId");
         venueStatusDescription = node.get("venueStatus").get("description");
      }

      JsonNode venueAddressId = node.get("address").get("addressId");
      JsonNode venueAddressLine1 = node.get("address").get("line1");
      JsonNode venueAddressLine2 = node.get("address").get("line2");
      JsonNode venueAddressCity = node.get("address").get("city");
      JsonNode venueAddressState = node.get("address").get("state");
      JsonNode venueAddressZip = node.get("address").get("zip");
      JsonNode venueAddressLatitude = node.get("address").get("latitude");
      JsonNode venueAddressLongitude = node.get("address").get("longitude");
      JsonNode venueAddressCountry = node.get("address").get("country");

      JsonNode venuePayable = node.get("payable").get("payable");
      if (venueId != null)
         venue.setVenueId(venueId.asInt());

      if(bmiSourceId != null) 
         venue.setBmiSourceId(bmiSourceId.asInt());
      
      // toString gives the JSON form with its surrounding quotes, and replace removes every
      // double-quote character from that form, including any inside the name.
      if (name != null)
         venue.setName(name.toString().replace("\"", ""));

      if (editable != null)
         venue.setEditable(editable.asBoolean());

      if (entityId != null)
         venue.setEntityId(entityId.asInt());

      if (phone != null)
         venue.setPhone(phone.asText());

      if (venueStatusDescription != null)
         venue.setVenueStatusDescription(venueStatusDescription.asText());

      if (venueAddressId != null)
         venue.setAddressId(venueAddressId.asInt());

      if (venueAddressLine1 != null)
         venue.setAddress1(venueAddressLine1.asText());

      if (venueAddressLine2 != null)
         venue.setAddress2(venueAddressLine2.asText());

      if (venueAddressCity != null)
         venue.setCity(venueAddressCity.asText());

      if (venueAddressState != null)
         venue.setState(venueAddressState.asText());

      if (venueAddressZip != null)
         venue.setZip(venueAddressZip.asText());

      if (venueAddressLatitude!= null)
         venue.setLatitude(venueAddressLatitude.asDouble());

      if (venueAddressLongitude != null)
         venue.setLongitude(venueAddressLongitude.asDouble());

      if (venueAddressCountry != null)
         venue.setCountry(venueAddressCountry.asText());

      if (venuePayable != null)
         venue.setPayable(venuePayable.asBoolean());

      return venue;
   }


   /**
    * @param ctx
    * @param state
    * @param city
    * @param venueName
    * @return the venue list URL
    */
   public static String getVenueListUrl(Context ctx, String state, String city, String venueName) throws UnsupportedEncodingException {

      // All three values are URL-encoded. A null venueName throws a NullPointerException.
      String s =URLEncoder.encode(venueName, "UTF-8");

      // The query always starts with '?', and state and city go through String.valueOf first, so a
      // null state or city is sent as the text null. Example: state OH, city Akron, name Main Hall
      // & Co give ?state=OH&city=Akron&name=Main+Hall+%26+Co.
      return BmiApplication.SOA_BASE_URL + ctx.getString(R.string.venue_get_list_rest_url) + "?state=" + URLEncoder.encode(String.valueOf(state), "UTF-8")
            + "&city=" + URLEncoder.encode(String.valueOf(city), "UTF-8") + "&name=" + s;
   }
}
