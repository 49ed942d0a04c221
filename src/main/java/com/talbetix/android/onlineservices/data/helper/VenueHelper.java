/*
 * Fetches venue lists from the service, maps each JSON venue into a Venue, and posts venue tags
 * and new or edited venues. getVenuesByLatLongAndName and getLocality store the caller's position
 * in the static currLat and currLong. createVenueListObject later reads that position to set each
 * venue's distance, so a position should be stored before venues are mapped; otherwise distances
 * are measured from the previous position, or from 0,0 at start. loadVenues builds its URL with
 * getVenueListUrl, reads the response through the inherited authenticated stream and hands each
 * element to createVenueListObject. submitVenue reuses the same mapper on the save response.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Venue;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network calls, LOG and TAG come from FeedHelper, and every member here is static, so no
 * per-instance state exists.
 */
public class VenueHelper extends FeedHelper {

   /**
    * Stores the position, then asks for venues near it with empty name, state and city, so the URL
    * filters only by entityId and position. Any exception is swallowed and null is returned,
    * whereas a successful query with no venues gives an empty list.
    */
   public static ArrayList<Venue> getVenuesByLatLongAndName(Context ctx, int entityId, double lat, double lon, String name){
      currLong = lon;
      currLat = lat;
      ArrayList<Venue> venues = null;
      try{
         venues = loadVenues(ctx, entityId, lat, lon, "", "", "");
      }catch(Exception e){}
      return venues;
   }
   
   /**
    * Besides reverse-geocoding, this records lat and lon as the position later used for venue
    * distances. It returns the locality of the first Geocoder match, or null when the lookup
    * throws, finds nothing, or the match has no locality.
    */
   public static String getLocality(Context ctx, double lat, double lon){
      currLat = lat;
      currLong = lon;
      Geocoder gcd = new Geocoder(ctx, Locale.getDefault());
      List<Address> addresses = null;
      try {
          addresses = gcd.getFromLocation(lat, lon, 1);
      } catch (Exception e) {
      }
      String city = null;
      if (addresses != null && addresses.size() > 0) {
          String address = addresses.get(0).getLocality();
          if (address != null)
             city = address;
      }
      return city;
   }
   
   public static Double getMilesFromMeters(float meters){
      // The pattern keeps at most two decimals. For 1609.344 m the product is about 1.0000 and
      // formats to "1". The format always uses a point as decimal separator, whatever the default
      // locale, so Double.valueOf can read it back.
      DecimalFormat newFormat = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
      Double miles = Double.valueOf(newFormat.format(meters * 0.00062137119));
      LOG.d(TAG, "getMilesFromMeters.. meters: " + meters + " miles: " + miles );
      return miles;
   }

   
   /**
    * Last position stored by getVenuesByLatLongAndName or getLocality, shared by every caller on
    * every thread; 0.0 until one of them runs.
    */
   private static double currLong = 0.0;
   private static double currLat = 0.0;



   /**
    * Network and parse failures are thrown to the caller. The response must hold
    * getVenueListResponse.venueResponse; if either key is missing, get returns null and the
    * chained call throws a NullPointerException. Distances on the mapped venues use the stored
    * position, not the lat and lon passed here.
    */
   public static ArrayList<Venue> loadVenues(Context ctx, int entityId, double lat, double lon, String name, String state, String city) throws Exception {
      ArrayList<Venue> venues = new ArrayList<Venue>();
      Venue venue;
      Integer i = 1;
      
      InputStream inputStream = getAuthenticatedInputStream(getVenueListUrl(ctx, entityId, lat, lon, name, state, city));
      
      ObjectMapper m = new ObjectMapper();
      JsonNode parentNode = m.readValue(inputStream, JsonNode.class);

      if (parentNode != null) {
         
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
    * Needs address and payable objects in node: without either, get returns null and the next
    * chained get throws. Every other field is optional and is set only when present, so a missing
    * field leaves the Venue default; venueCapacityRange and venueStatus are read only when node
    * has them.
    */
   public static Venue createVenueListObject(JsonNode node){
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
      JsonNode venuePayableDescription = node.get("payable").get("description");
      
      JsonNode venueType = node.get("venueType");
      JsonNode venueTypeId = venueType == null ? null : venueType.get("venueTypeId");
      JsonNode venueTypeDescription = venueType == null ? null : venueType.get("description");
      
      
      if(bmiSourceId != null) 
         venue.setBmiSourceId(bmiSourceId.asInt());
  
      if(venueId != null)
         venue.setVenueId(venueId.asInt());
      
      if(name != null)
         venue.setName(name.asText());
      
      if(editable != null)
         venue.setEditable(editable.asBoolean());
      
      if(entityId != null)
         venue.setEntityId(entityId.asInt());
      
      if(phone != null)
         venue.setPhone(phone.asText());
      
      if(venueStatusDescription != null)
         venue.setVenueStatusDescription(venueStatusDescription.asText());
      
      if(venueAddressId != null)
         venue.setAddressId(venueAddressId.asInt());
      
      if(venueAddressLine1 != null)
         venue.setAddress1(venueAddressLine1.asText());
      
      if(venueAddressLine2 != null)
         venue.setAddress2(venueAddressLine2.asText());
      
      if(venueAddressCity != null)
         venue.setCity(venueAddressCity.asText());
      
      if(venueAddressState != null)
         venue.setState(venueAddressState.asText());
      
      if(venueAddressZip != null)
         venue.setZip(venueAddressZip.asText());
      
      if(venueAddressLatitude!= null)
         venue.setLatitude(venueAddressLatitude.asDouble());
      
      if(venueAddressLongitude != null)
         venue.setLongitude(venueAddressLongitude.asDouble());
      
      if(venueAddressCountry != null)
         venue.setCountry(venueAddressCountry.asText());
      
      if(venuePayable != null)
         venue.setPayable(venuePayable.asBoolean());
      
      if(venuePayableDescription != null)
         venue.setPayableDescription(venuePayableDescription.asText());
      
      // Set only when both coordinates are present; a venue missing either keeps its default
      // distance.
      if(venueAddressLatitude != null && venueAddressLongitude != null){
         venue.setVenueDistance(distance(currLat, currLong, venueAddressLatitude.asDouble(), venueAddressLongitude.asDouble(), "M"));
      }
      
      if(venueTypeId != null)
         venue.setVenueTypeId(venueTypeId.asInt());
      
      if(venueTypeDescription != null)
         venue.setVenueType(venueTypeDescription.asText());
      
      return venue;
   }

   
   /**
    * Each parameter is added only when it is meaningful. entityId must be positive, and a
    * non-blank name takes precedence over state. The "?" check chooses the separator. Name, state
    * and city are URL-encoded.
    */
   public static String getVenueListUrl(Context ctx,int entityId, double lat, double lon, String name, String state, String city) {

      // Each parameter below checks for '?', so the first one added opens the query string and the
      // rest are joined with '&', whether or not the resource string already carries parameters.
      String feedUrl = BmiApplication.SOA_BASE_URL + ctx.getString(R.string.venue_get_list_rest_url);

      //entityID
      if (entityId > 0) {
         if (feedUrl.contains("?")) {
            feedUrl += "&entityId=" + entityId;
         } else {
            feedUrl += "?entityId=" + entityId;
         }
      }
      //if name is not blank
      if (name != null && !name.equals("")) {
         if (feedUrl.contains("?")) {
            feedUrl += "&name=" + Uri.encode(name);
         } else {
            feedUrl += "?name=" + Uri.encode(name);
         }      
         // Once a name is added, state and city follow it even if they are empty.
         feedUrl += "&state=" + Uri.encode(state);
         feedUrl += "&city=" + Uri.encode(city);
         
      } else if (state != null && !state.equals("")) { //if name is blank and state is not blank
         
         if (feedUrl.contains("?")) {
            feedUrl += "&state=" + Uri.encode(state);
         } else {
            feedUrl += "?state=" + Uri.encode(state);
         }
         // City is sent only alongside a name or a state; with both blank, a city is dropped.
         feedUrl += "&city=" + Uri.encode(city);
      }
      //lat long search within 100 km; 0.0 means no position
      if (lat != 0) {
         if (feedUrl.contains("?")) {
            feedUrl += "&latitude=" + lat;
         } else {
            feedUrl += "?latitude=" + lat;
         }  
         feedUrl += "&longitude=" + lon;
         feedUrl += "&searchDistanceKm=100";
      }
      
      return feedUrl;
   }
   
   /**
    * Great-circle distance by the spherical law of cosines: acos gives the central angle,
    * converted to degrees, each degree counted as 60 nautical miles, and 1.1515 turns those into
    * statute miles. "K" rescales to kilometres and "N" to nautical miles; any other unit, such as
    * the "M" passed by createVenueListObject, keeps statute miles. Example: (40, -80) to (41, -80)
    * gives theta 0, an angle of 1 degree, and 1 * 60 * 1.1515 = 69.09 miles.
    */
   private static double distance(double lat1, double lon1,
         double lat2, double lon2, String unit) {
      double theta = lon1 - lon2;
      double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
            + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                  * Math.cos(deg2rad(theta));
      dist = Math.acos(dist);
      dist = rad2deg(dist);
      dist = dist * 60 * 1.1515;
      if ("K".equals(unit)) {
         dist = dist * 1.609344;
      } else if ("N".equals(unit)) {
         dist = dist * 0.8684;
      }
      return (dist);
   }

   /* This function converts decimal degrees to radians */
   private static double deg2rad(double deg) {
      return (deg * Math.PI / 180.0);
   }

   /* This function converts radians to decimal degrees */
   private static double rad2deg(double rad) {
      return (rad * 180.0 / Math.PI);
   }
   
   /**
    * Posts a hand-built body to the save URL; entityID 5 and venueID 9 give {"entityId":
    * 5,"tagVenue": "true","venueId": 9}, with tagVenue as a string. Returns doAuthenticatedPost's
    * result, or false if it throws.
    */
   public static Boolean tagVenue(Context ctx, int entityID, int venueID){

      boolean successfullyTagged = false;
      String json = " {\"entityId\": " + entityID + ",\"tagVenue\": \"true\",\"venueId\": " + venueID;
      json += "}";
      String url = setVenueURL(ctx);
      try {
         
         successfullyTagged = doAuthenticatedPost(url, json);
      } catch (Exception ex) {
         LOG.e(TAG, "Error tagging location " + ex.getMessage());
      }
      
      return successfullyTagged;
   }
   
   /**
    * Same as submitVenue with a null venueId, so the body carries no venueId key.
    */
   public static Venue submitNewVenue(Context ctx, int entityID, int bmiSourceID, String locationName, String address1, String address2, String city, String state, String zip, String phone, int capacity, int venueType){
      return submitVenue(ctx, null, entityID, bmiSourceID, locationName, address1, address2, city, state, zip, phone, capacity, venueType);
   }
   
   
   /**
    * Builds the save body, posts it and maps setVenueResponse back through createVenueListObject,
    * so the returned distance uses the stored position. Returns null when posting or parsing
    * throws, including when setVenueResponse or its address or payable part is missing.
    */
   public static Venue submitVenue(Context ctx,Integer venueId, int entityID,int bmiSourceID, String locationName, String address1, String address2, String city, String state, String zip, String phone, int capacity, int venueType){
         

         JSONObject json  = new JSONObject();
         JSONObject jsonAddress = new JSONObject();
         InputStream jsonReturn;
         Venue venue = null;

         try {
            if(venueId != null)
               json.put("venueId", venueId.intValue());
            
            // bmiSourceId replaces entityId only when entityID is below 1 and bmiSourceID is
            // positive; otherwise entityId is sent even if it is 0 or negative.
            if (entityID < 1 && bmiSourceID >0)
               json.put("bmiSourceId", bmiSourceID);
            else
               json.put("entityId", entityID);
            


           
            // Name, phone, type, capacity and address are sent only for a positive entityID, so a
            // body keyed by bmiSourceId carries just the ids. address2 must not be null here, and
            // a line2 shorter than two characters is left out.
            if (entityID > 0) {
               json.put("name", locationName);
               json.put("phone", phone);
               json.put("venueTypeId", venueType);
               json.put("venueCapacityRangeId", capacity);

               jsonAddress.put("line1", address1);

               if (address2.length() > 1) {
                  jsonAddress.put("line2", address2);
               }
               jsonAddress.put("city", city);
               jsonAddress.put("state", state);
               jsonAddress.put("zip", zip);
               json.put("address", jsonAddress);
               
            }


         } catch (JSONException e) {
            // A JSON error is only printed; the request still goes out with whatever keys were put
            // before it.
            e.printStackTrace();
         }


         String url = setVenueURL(ctx);
         try {
            jsonReturn = getAuthenticatedPostInputStream(url, json.toString());

            ObjectMapper m = new ObjectMapper();
            JsonNode parentNode = m.readValue(jsonReturn, JsonNode.class);
            if (parentNode != null) {
               JsonNode venueNode = parentNode.get("setVenueResponse");
               venue = createVenueListObject(venueNode);
            }
         } catch (Exception ex) {
            LOG.e(TAG, "Error tagging location " + ex.getMessage());
         }
         return venue;
   }


   /**
    * Save endpoint shared by tagVenue and submitVenue: base URL plus the venue_set_rest_url
    * resource string.
    */
   private static String setVenueURL(Context ctx) {

      return BmiApplication.SOA_BASE_URL + ctx.getString(R.string.venue_set_rest_url);

   }
  
  
  
}
