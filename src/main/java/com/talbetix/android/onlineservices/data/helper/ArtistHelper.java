package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.data.model.Artist;
import com.talbetix.android.onlineservices.utility.Logging;

import org.codehaus.jackson.JsonNode;

public class ArtistHelper extends FeedHelper {
	/**
	 * Logger
	 */
	protected static final Logging	LOG			= Logging.getInstance(Log.ERROR);

	/**
	 * Log tag for this class
	 */
	protected static final String	TAG			= ArtistHelper.class.getSimpleName();

	public final static String		HTTP_RESPONSE	= "httpResponse";

	/**
	 * Each field is optional, and a JSON null name counts as missing; names are trimmed, and the
	 * artist id comes from entityId.
	 */
	public static Artist createArtistObject(JsonNode node) {
		final Artist artist = new Artist();

		final JsonNode lastName = node.get("lastName");
		final JsonNode firstName = node.get("firstName");
		final JsonNode artistId = node.get("entityId");

		if (lastName != null && !lastName.isNull())
			artist.setLastName(lastName.asText().trim());

		if (firstName != null && !firstName.isNull())
			artist.setFirstName(firstName.asText().trim());

		if (artistId != null)
			artist.setArtistId(artistId.getIntValue());

		return artist;
	}
}
