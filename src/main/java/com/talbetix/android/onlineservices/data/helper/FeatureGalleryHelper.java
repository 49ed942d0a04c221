/*
 * Downloads a fixed gallery feed, parses it into a Jackson tree and turns each element of its
 * "gallery" array into a GalleryItem. loadGalleryItem opens the stream through
 * FeedHelper.getInputStream, then sends each entry to one of the two static mappers according to
 * its "type" text; each mapper copies fields into a new model. Entries of any other type are
 * skipped. Nothing here catches exceptions, so network or parse failures reach the caller.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.data.model.GalleryItem;
import com.talbetix.android.onlineservices.utility.Logging;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class FeatureGalleryHelper extends FeedHelper {

    protected static final Logging LOG = Logging.getInstance(Log.ERROR);
    protected static final String TAG = AppHelper.class.getSimpleName();

    /**
     * Returns items in feed order; for example, entries of type video, text and photo_event give a
     * two-item list, because galleryItem stays null for the text entry and it is never added.
     */
    public static List<GalleryItem> loadGalleryItem() throws Exception {
        List<GalleryItem> galleryList = new ArrayList<GalleryItem>();
        String feedUrl = "http://www.feeds.example/api?v=12&r=gallery&detail=yes&caption_length=200&limit=5&offset=&thumb_width=6000";
        InputStream stream = FeedHelper.getInputStream(feedUrl);
        ObjectMapper mapper = new ObjectMapper();

        JsonNode jsonRoot = mapper.readValue(stream, JsonNode.class);

        Iterator<JsonNode> featuresNodes = jsonRoot.get("gallery").getElements();
        while (featuresNodes.hasNext()) {
        	GalleryItem galleryItem = null;

            JsonNode galleryData = featuresNodes.next();

            if (galleryData.get("type").getTextValue().equals("video")) {
            	galleryItem = getVideoGalleryItem(galleryData);
            }
            
            else if (galleryData.get("type").getTextValue().equals("photo_event")) {
            	galleryItem = getFeaturedEventGallery(galleryData);
            }

            if(galleryItem != null){
            	galleryList.add(galleryItem);
            }

        }
        return galleryList;
    }
    
    public static  GalleryItem getFeaturedEventGallery(JsonNode galleryData){
        GalleryItem galleryItem = new GalleryItem();
            galleryItem.setTitle(galleryData.get("event").getTextValue().trim());
            // The photo_thumb value is a path, so the feed host is prepended to make a full image
            // URL; for events the title comes from "event" and is trimmed.
            galleryItem.setImage("http://www.feeds.example" + galleryData.get("photo_thumb").getTextValue());
            galleryItem.setType(galleryData.get("type").getTextValue());
            galleryItem.setEntryId(galleryData.get("entry_id").getTextValue());
            galleryItem.setCaption(galleryData.get("caption").getTextValue());
        
        LOG.d(TAG, "photo_thumb: " + galleryItem.getTitle());
        
        return galleryItem;
        
    }
    
    public static  GalleryItem getVideoGalleryItem(JsonNode galleryData){
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.setTitle(galleryData.get("title").getTextValue());
        galleryItem.setImage("http://www.feeds.example" + galleryData.get("photo_thumb").getTextValue());
        galleryItem.setType(galleryData.get("type").getTextValue());
        galleryItem.setCaption(galleryData.get("summary").getTextValue());
        // For videos the entry id comes from youtube_id and the caption from summary, so the two
        // mappers read different keys into the same model fields.
        galleryItem.setEntryId(galleryData.get("youtube_id").getTextValue());
    
    return galleryItem;
    
}
}
