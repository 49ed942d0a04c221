package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.data.model.Title;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetlistHelperTest {

	/** Each song goes by its number, else its id under the number key, else its owner's number and account. */
	@Test
	public void bodyNamesSongsWithAndWithoutNumbers() throws Exception {
		List<String> bodies = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] reply = "{\"setTemplateResponse\":{\"templateId\":8201}}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		String base = BmiApplication.SOA_BASE_URL;
		BmiApplication.SOA_BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/";
		try {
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
			assertNotNull(SetlistHelper.createSetlist(context, 1001, "Gig", titles));
			assertNotNull(SetlistHelper.updateSetlist(context, 1001, "Gig", 8201, titles));
		} finally {
			BmiApplication.SOA_BASE_URL = base;
			server.stop(0);
		}
		String songs = "\"songList\":[{\"coverIndicator\":false,\"titleNumber\":1200001},"
				+ "{\"coverIndicator\":true,\"titleNumber\":7069},"
				+ "{\"coverIndicator\":false,\"ownerTitleNumber\":501,\"ownerAccount\":300101}]";
		ObjectMapper json = new ObjectMapper();
		assertEquals(json.readTree("{\"template\":{\"templateName\":\"Gig\"," + songs + "},\"entityId\":1001}"),
				json.readTree(bodies.get(0)));
		assertEquals(json.readTree("{\"template\":{\"templateId\":8201,\"templateName\":\"Gig\"," + songs + "},\"entityId\":1001}"),
				json.readTree(bodies.get(1)));
	}
}
