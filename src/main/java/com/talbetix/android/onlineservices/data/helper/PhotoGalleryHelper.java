/*
 * Fetches the photos for an event from an external JSON photo feed and turns each entry into a
 * GalleryItem of type gallery. The full-size image path is prefixed with the feed's host.
 * getPhotoList does the same mapping for an iterator the caller already holds.
 */
package com.talbetix.android.onlineservices.data.helper;

import com.talbetix.android.onlineservices.data.model.GalleryItem;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class PhotoGalleryHelper extends FeedHelper {

	protected static final String TAG = PhotoGalleryHelper.class.getSimpleName();

	/**
	 * Removes every ... from the event name, URL-encodes it and asks for at most 25 photos with
	 * fixed thumb and full widths. Each item keeps the unchanged event string as its title. A
	 * photo with missing fields fails inside the loop and is logged and skipped, while errors
	 * opening or reading the feed are thrown to the caller.
	 */
	public static List<GalleryItem> loadPhotoGalleryItems(String event) throws Exception {

		String eventUrl = event.replace("...","");

		String url_prefix = "http://www.media-feed.example/api?v=12&r=photos&detail=yes&caption_length=200&event=";
		String url_suffix = "&limit=25&thumb_width=85&full_width=800";
		URL url = new URL(url_prefix+URLEncoder.encode(eventUrl, "UTF-8")+url_suffix);
		InputStream stream = url.openStream();

		ObjectMapper m = new ObjectMapper();
		JsonNode parentNode = m.readValue(stream, JsonNode.class);
		JsonNode photosArray = parentNode.get("photos");
		Iterator<JsonNode> photosNode = photosArray.getElements();
		List<GalleryItem> photoList = new ArrayList<GalleryItem>();
		while (photosNode.hasNext()) {
			try {
				GalleryItem galleryItem = new GalleryItem();
				JsonNode galleryData = photosNode.next();

				galleryItem.setTitle(event);

				galleryItem.setImage("http://www.media-feed.example"
						+ galleryData.get("photo_full").getTextValue());
				LOG.d(TAG, galleryData.get("photo_full").getTextValue());
				galleryItem.setType("gallery");
				galleryItem.setCaption(galleryData.get("caption").getTextValue());
				galleryItem.setEntryId(galleryData.get("entry_id").getTextValue());
				LOG.d(TAG, "photo: " + galleryItem.getTitle());
				photoList.add(galleryItem);
			} catch (Exception e) {
				LOG.d(TAG, "create gallery item failed", e);
			}
		}
		return photoList;
	}

	/**
	 * Here the title comes from each element's event field, and nothing is caught. One element
	 * lacking event, photo_full, entry_id or caption ends the whole call with an exception.
	 */
	public static List<GalleryItem> getPhotoList(
			Iterator<JsonNode> photosNode) {
		List<GalleryItem> photoList = new ArrayList<GalleryItem>();
		while (photosNode.hasNext()) {
			GalleryItem galleryItem = new GalleryItem();
			JsonNode galleryData = photosNode.next();

			galleryItem.setTitle(galleryData.get("event")
					.getTextValue());
			galleryItem.setImage("http://www.media-feed.example"
					+ galleryData.get("photo_full").getTextValue());
			galleryItem.setType("gallery");
			galleryItem.setEntryId(galleryData.get("entry_id")
					.getTextValue());
			galleryItem.setCaption(galleryData.get("caption")
					.getTextValue());
			LOG.d(TAG, "photo: " + galleryItem.getTitle());
			photoList.add(galleryItem);
		}
		return photoList;
	}
}
