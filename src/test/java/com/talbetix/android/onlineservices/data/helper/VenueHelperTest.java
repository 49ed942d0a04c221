/*
 * Checks VenueHelper and VenueSearchHelper: how the venue-list URL is assembled from an entity id,
 * a position and the name, state and city filters, how a venue's capacity is read from JSON, and
 * how meters are converted to miles. A zero entity, a zero position and null or empty strings each
 * leave their parameters out, and the two helpers are shown to encode and order the same search
 * differently.
 */
package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VenueHelperTest {

	/**
	 * The list endpoint both helpers build on; every expected URL below starts with it.
	 */
	private static final String LIST = "http://www.service-host.example/rest/venue_get_list";

	@Test
	public void listUrlCarriesTheEntityAndThePositionEachWhenGiven() {
		Context context = RuntimeEnvironment.getApplication();
		// Entity 0 and position 0.0, 0.0 add nothing, and null and empty filter strings give the
		// same bare URL.
		assertEquals(LIST, VenueHelper.getVenueListUrl(context, 0, 0.0, 0.0, null, null, null));
		assertEquals(LIST + "?entityId=1001", VenueHelper.getVenueListUrl(context, 1001, 0.0, 0.0, "", "", ""));
		// Whenever a position is given, searchDistanceKm=100 is added after latitude and
		// longitude.
		assertEquals(LIST + "?latitude=35.96&longitude=-83.92&searchDistanceKm=100",
				VenueHelper.getVenueListUrl(context, 0, 35.96, -83.92, null, null, null));
		assertEquals(LIST + "?entityId=1001&latitude=35.96&longitude=-83.92&searchDistanceKm=100",
				VenueHelper.getVenueListUrl(context, 1001, 35.96, -83.92, "", "", ""));
	}

	@Test
	public void listUrlSearchesByNameOrElseByStateEachWithTheCity() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(LIST + "?name=Hall&state=TN&city=Knoxville",
				VenueHelper.getVenueListUrl(context, 0, 0.0, 0.0, "Hall", "TN", "Knoxville"));
		// An empty name drops the name parameter, leaving the state and city search.
		assertEquals(LIST + "?state=TN&city=Knoxville", VenueHelper.getVenueListUrl(context, 0, 0.0, 0.0, "", "TN", "Knoxville"));
	}

	@Test
	public void aSouthernPositionAndASearchWithSpacesOrAmpersandsGoIntoTheUrl() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(LIST + "?latitude=-33.87&longitude=151.21&searchDistanceKm=100",
				VenueHelper.getVenueListUrl(context, 0, -33.87, 151.21, null, null, null));
		// VenueSearchHelper puts state and city first and encodes a space as +, while VenueHelper
		// puts the name first and encodes a space as %20; both turn & into %26.
		assertEquals(LIST + "?state=NY&city=New+York&name=Bar+%26+Grill", VenueSearchHelper.getVenueListUrl(context, "NY", "New York", "Bar & Grill"));
		assertEquals(LIST + "?name=Bar%20%26%20Grill&state=NY&city=New%20York",
				VenueHelper.getVenueListUrl(context, 0, 0.0, 0.0, "Bar & Grill", "NY", "New York"));
	}

	@Test
	public void aVenueCapacityIsReadAsPlainText() throws Exception {
		JsonNode venue = new ObjectMapper().readTree(("{'venueCapacityRange':{'venueCapacityRangeId':2,'description':'101-250'},"
				+ "'address':{'line1':'17 Maple St'},'payable':{'payable':true}}").replace('\'', '"'));
		// Both helpers take the capacity from the range's description text, not from its numeric
		// id.
		assertEquals("101-250", VenueHelper.createVenueListObject(venue).getCapacity());
		assertEquals("101-250", VenueSearchHelper.createVenueListObject(venue).getCapacity());
	}

	@Test
	public void milesAreReadBackUnderACommaDecimalLocale() {
		Locale before = Locale.getDefault();
		// The German default locale writes decimals with a comma; the result must still be 1.24,
		// that is 2000 m ÷ 1609.344 m per mile ≈ 1.2427, kept to two decimals.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(1.24, VenueHelper.getMilesFromMeters(2000f), 0);
		} finally {
			// Restores the default locale so that other tests in the same JVM are not affected.
			Locale.setDefault(before);
		}
	}
}
