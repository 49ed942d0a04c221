package com.talbetix.android.onlineservices.data.helper;

import com.talbetix.android.onlineservices.data.model.Artist;
import com.talbetix.android.onlineservices.utility.Logging;

import org.codehaus.jackson.JsonNode;

public class ArtistHelper extends FeedHelper {
	/**
	 * Logger
	 */
	protected static final Logging	LOG			= Logging.getInstance(6);

	/**
	 * Log tag for this class
	 */
	protected static final String	TAG			= ArtistHelper.class.getSimpleName();

	public final static String		HTTP_RESPONSE	= "httpResponse";

	/**
	 * Each field is optional; names are trimmed, and the artist id comes from entityId.
	 */
	public static Artist createArtistObject(JsonNode node) {
		final Artist artist = new Artist();

		final JsonNode lastName = node.get("lastName");
		final JsonNode firstName = node.get("firstName");
		final JsonNode artistId = node.get("entityId");

		if (lastName != null)
			artist.setLastName(lastName.getTextValue().trim());

		if (firstName != null)
			artist.setFirstName(firstName.getTextValue().trim());

		if (artistId != null)
			artist.setArtistId(artistId.getIntValue());

		return artist;
	}
}
