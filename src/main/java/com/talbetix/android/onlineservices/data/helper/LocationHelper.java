/*
 * Fetches the fixed locations feed and maps each element of its "locations" array to a Location
 * model. getLocations calls populateLocation, which opens the stream through
 * FeedHelper.getInputStream, parses it into a Jackson tree and copies eight optional text keys
 * into each model. populateLocation logs its failures and returns the list it has built so far, so
 * no exception leaves it.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.data.model.Location;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.EOFException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class LocationHelper extends FeedHelper {
    protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = LocationHelper.class.getSimpleName();

    public static final String HTTP_RESPONSE = "httpResponse";
    private static String LocationUrl = "http://www.feeds.example/api?v=12&r=locations";

    public static ArrayList<Location> getLocations() {

        // This stays an empty list if the call below throws, so callers always receive a non-null
        // list.
        ArrayList<Location> locations = new ArrayList<Location>();
        try {
           locations = populateLocation(LocationUrl);
         } catch (Exception e) {
            LOG.d(TAG, "Exception", e);
          }

        
        return locations;
    }

    private static ArrayList<Location> populateLocation(String url){

	    ArrayList<Location> locations = new ArrayList<Location>();

	    try{
		//get input stream of json
		InputStream feedStream = FeedHelper.getInputStream(url);
	     	ObjectMapper mapper = new ObjectMapper();
	     	JsonNode feedNode = mapper.readValue(feedStream, JsonNode.class);
	     	Iterator<JsonNode> locationsNode = feedNode.get("locations").getElements();
		while (locationsNode.hasNext()) {
		    Location location = new Location();
		    JsonNode locationData = locationsNode.next();
		    
		    JsonNode name = locationData.get("name");
        	    if (name != null) {
                    // Each key is copied only when present, and getTextValue returns null for
                    // non-text JSON values; for example, a numeric "zip_code": 12345 sets zip to
                    // null.
                    location.setName(name.getTextValue());
                    }
        	    
        	    JsonNode address1 = locationData.get("address1");
        	    if (address1 != null) {
                	location.setAddress1(address1.getTextValue());
                    }
        	    
        	    JsonNode address2 = locationData.get("address2");
        	    if (address2 != null) {
                	location.setAddress2(address2.getTextValue());
                    }
        	    
        	    JsonNode city = locationData.get("city");
        	    if(city != null){
 	        	location.setCity(city.getTextValue());
        	    }
        	    
        	    JsonNode state = locationData.get("state");
        	    if(state != null){
  	        	location.setState(state.getTextValue());
        	    }
        	    
        	    JsonNode zip_code = locationData.get("zip_code");
        	    if(zip_code != null){
        		location.setZip(zip_code.getTextValue());
        	    }
        	    
        	    JsonNode email = locationData.get("email");
        	    if(email != null){
        	    location.setEmail(email.getTextValue());
        	    }
        	    
        	    JsonNode phone = locationData.get("phone");
        	    if(phone != null){
	        	location.setPhone(phone.getTextValue());
        	    }
        	    
		    // Every array element is added, even one with none of the keys, which gives a Location
		    // holding only the model's defaults.
		    locations.add(location);
		}
	    } catch (EOFException eofe) {
		// An exception part way through the array keeps the locations already added, so a partial
		// list is returned instead of an empty one.
		LOG.d(TAG, "No Data in feed", eofe);
	    } catch (Exception e) {
		LOG.d(TAG, "Exception", e);
	    }
	    return locations;
    }
}
