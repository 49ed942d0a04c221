/*
 * Turns one JSON node into an AltTitle, setting only the fields the node contains.
 */
package com.talbetix.android.onlineservices.data.helper;

import android.util.Log;

import com.talbetix.android.onlineservices.data.model.AltTitle;
import com.talbetix.android.onlineservices.utility.Logging;

import org.codehaus.jackson.JsonNode;

public class AltTitleHelper extends FeedHelper {
	/**
	 * Logger
	 */
	protected static final Logging	LOG			= Logging.getInstance(Log.ERROR);

	/**
	 * Log tag for this class
	 */
	protected static final String	TAG			= AltTitleHelper.class.getSimpleName();

	public final static String		HTTP_RESPONSE	= "httpResponse";

	public static AltTitle createAltTitleObject(JsonNode node) {
		final AltTitle altTitle = new AltTitle();

		final JsonNode akaSequenceNumberNode = node.get("akaSequenceNumber");
		final JsonNode alternateTitleNameNode = node.get("alternateTitleName");

		// Fields that are absent keep AltTitle's defaults. The name is trimmed, so " Title " is
		// stored as "Title".
		if (akaSequenceNumberNode != null)
			altTitle.setAkaSequenceNumber(akaSequenceNumberNode.getIntValue());

		if (alternateTitleNameNode != null)
			altTitle.setAlternateTitleName(alternateTitleNameNode.getTextValue().trim());

		return altTitle;
	}
}
