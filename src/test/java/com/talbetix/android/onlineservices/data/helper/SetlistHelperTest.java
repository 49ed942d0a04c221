/*
 * Captures the bodies SetlistHelper sends to create and then update a setlist, and compares them
 * as JSON trees. Key order and spacing do not matter, but every key and value must match.
 */
package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.model.Title;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetlistHelperTest {

	/** Each song goes by its number, else its id under the number key, else its owner's number and account. */
	@Test
	public void bodyNamesSongsWithAndWithoutNumbers() throws Exception {
		List<String> bodies = new ArrayList<String>();
		Title numbered = new Title();
		numbered.setTitleNumber(1200001);
		Title idOnly = new Title();
		idOnly.setTitleId(7069);
		idOnly.setCoverIndicator(true);
		Title pending = new Title();
		pending.setOwnerTitleNumber(501);
		pending.setOwnerAccount(300101);
		List<Title> titles = Arrays.asList(numbered, idOnly, pending);
		Context context = RuntimeEnvironment.getApplication();
		// One fixed reply serves both requests, so bodies.get(0) is the create and bodies.get(1)
		// is the update. The outer assertNotNull checks the update's result.
		assertNotNull(Screens.recording("{\"setTemplateResponse\":{\"templateId\":8201}}", bodies, () -> {
			assertNotNull(SetlistHelper.createSetlist(context, 1001, "Gig", titles));
			return SetlistHelper.updateSetlist(context, 1001, "Gig", 8201, titles);
		}));
		// Every song carries coverIndicator, which is false unless set. The id-only title appears
		// under titleNumber as 7069.
		String songs = "\"songList\":[{\"coverIndicator\":false,\"titleNumber\":1200001},"
				+ "{\"coverIndicator\":true,\"titleNumber\":7069},"
				+ "{\"coverIndicator\":false,\"ownerTitleNumber\":501,\"ownerAccount\":300101}]";
		ObjectMapper json = new ObjectMapper();
		assertEquals(json.readTree("{\"template\":{\"templateName\":\"Gig\"," + songs + "},\"entityId\":1001}"),
				json.readTree(bodies.get(0)));
		// The update body differs from the create body only by templateId inside template, here
		// 8201.
		assertEquals(json.readTree("{\"template\":{\"templateId\":8201,\"templateName\":\"Gig\"," + songs + "},\"entityId\":1001}"),
				json.readTree(bodies.get(1)));
	}
}
