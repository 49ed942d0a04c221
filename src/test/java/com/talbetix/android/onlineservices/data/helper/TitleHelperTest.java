/*
 * Checks TitleHelper's mapping from Jackson JsonNode trees to Title and TitleDetail objects, and
 * its building of title-search URLs. Each JSON text is written with single quotes, turned into
 * real JSON and parsed, and the tests then assert trimming, ISWC formatting, -1 defaults for
 * absent ids, the skipping of JSON nulls, the reading of numbers as text, URL encoding, and
 * equality between titles built from the same JSON.
 */
package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.data.model.TitleDetail;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** Runs under Robolectric: the helpers' logging calls android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class TitleHelperTest {

	private static Title parse(String json) throws Exception {
		// Single quotes are swapped for double quotes so that the JSON can be written inside Java
		// strings without escapes.
		return TitleHelper.createTitleObject(new ObjectMapper().readTree(json.replace('\'', '"')));
	}

	@Test
	public void aTitleIsReadTrimmedWithItsIswcReformattedAndItsParties() throws Exception {
		// Spaces around the name, the ISWC and the party name are all given here so that the
		// assertions below show each one trimmed.
		Title title = parse("{'titleId':7001,'titleNumber':1200001,'titleName':' Across The Water ','iswcNumber':'T0700000008 ',"
				+ "'registrationDate':'2015-02-02','coverIndicator':true,"
				+ "'interestedPartySongAffiliation':[{'ipName':' DOE JOHN ','interestedPartyType':'WRITER','participantShare':50.0}]}");
		assertEquals(7001, title.getTitleId());
		assertEquals(1200001, title.getTitleNumber());
		assertEquals("Across The Water", title.getTitleName());
		// The trimmed 11 characters "T0700000008" are regrouped as T, a dash, 070.000.000, a dash,
		// then the last digit 8.
		assertEquals("T-070.000.000-8", title.getIswcNumber());
		assertEquals("2015-02-02", title.getRegistrationDate());
		assertEquals(true, title.getCoverIndicator());
		assertEquals("DOE JOHN", title.getParties().get(0).getIpName());
		assertEquals(50.0, title.getParties().get(0).getParticipantShare(), 0);
	}

	@Test
	public void anIswcAlreadyDashedStaysAndAnotherUndashedLengthBecomesEmpty() throws Exception {
		// Input that already has dashes is kept as is, even the short "T-1"; an undashed value of
		// any length other than 11, such as the 9 characters of "T07000000", becomes the empty
		// string.
		assertEquals("T-070.000.000-8", parse("{'iswcNumber':'T-070.000.000-8'}").getIswcNumber());
		assertEquals("T-1", parse("{'iswcNumber':'T-1'}").getIswcNumber());
		assertEquals("", parse("{'iswcNumber':'T07000000'}").getIswcNumber());
	}

	@Test
	public void aPendingWorkKeepsMinusOneIdsAndReadsItsOwnerKeys() throws Exception {
		// With no titleId or titleNumber both read as -1; ownerTitleNumber arrives as the text
		// "501" and is read as the int 501.
		Title title = parse("{'ownerTitleNumber':'501','ownerAccount':300101,'titleName':'Untitled Demo Waltz'}");
		assertEquals(-1, title.getTitleId());
		assertEquals(-1, title.getTitleNumber());
		assertEquals(501, title.getOwnerTitleNumber());
		assertEquals(300101, title.getOwnerAccount());
		// An absent ISWC and an absent party list stay null instead of becoming empty values.
		assertNull(title.getIswcNumber());
		assertNull(title.getParties());
	}

	@Test
	public void aNullOrNumericTextFieldIsSkippedOrReadAsText() throws Exception {
		// A JSON null leaves the party field null, and the number 300101 is kept as the text
		// "300101".
		Title title = parse("{'titleName':'Across The Water','interestedPartySongAffiliation':[{'ipName':'DOE JOHN','currentAffiliation':null,'accountNumber':300101}]}");
		assertNull(title.getParties().get(0).getCurrentAffiliation());
		assertEquals("300101", title.getParties().get(0).getAccountNumber());
		TitleDetail detail = TitleHelper.createTitleDetailObject(new ObjectMapper().readTree(
				"{'award':[{'awardYear':2015,'awardType':null}],'artistName':[{'firstName':'Jane','lastName':null}]}".replace('\'', '"')));
		assertEquals(2015, detail.getAwards().get(0).getAwardYear());
		// A null lastName is skipped, so the full name is just the first name, with no "null"
		// appended.
		assertEquals("Jane", detail.getArtists().get(0).getFullName());
		Title unassigned = parse("{'titleId':7002,'iswcNumber':null,'titleName':null}");
		assertEquals(7002, unassigned.getTitleId());
		assertNull(unassigned.getIswcNumber());
		// A JSON null ISWC leaves getISWC null on the detail object as well.
		assertNull(TitleHelper.createTitleDetailObject(new ObjectMapper().readTree("{\"iswcNumber\":null}")).getISWC());
	}

	@Test
	public void searchUrlsEncodeTheTitleAndTheArtist() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String base = BmiApplication.SOA_BASE_URL;
		// Values are form-encoded: a space becomes + and & becomes %26, so "Rock & Roll" turns
		// into Rock+%26+Roll.
		assertEquals(base + "get_managed_title_list?entityId=1001&accountId=300101&titleName=Rock+%26+Roll&artistName=Doe+Jane&numRows=5000",
				TitleHelper.getManagedTitleListUrl(context, 1001, 300101, "Rock & Roll", "Doe Jane"));
		assertEquals(base + "get_title_list?&titleName=Rock+%26+Roll&includeRollUps=false&artistName=Doe+Jane&searchType=EXACT_BEGINS_WITH",
				TitleHelper.getTitleListUrl(context, "Rock & Roll", "Doe Jane"));
		assertEquals(base + "get_managed_title_list?&titleName=Rock+%26+Roll&includeRollUps=false&artistName=Doe+Jane&searchType=EXACT_BEGINS_WITH&entityId=1001",
				TitleHelper.getManagedTitleListUrl(context, "Rock & Roll", "Doe Jane", 1001));
		// The artist is passed as an empty string, so no artistName parameter appears in the URL.
		assertEquals(base + "get_bmi_live_title_list?startRow=0&numRows=20&entityId=1001&titleName=Rock+%26+Roll",
				TitleHelper.getBmiLiveTitleListUrl(context, 1001, "Rock & Roll", "", 0, 20));
	}

	@Test
	public void equalTitlesAreOneEntryInAHashSet() throws Exception {
		String json = "{'titleId':7001,'titleNumber':1200001,'titleName':'Across The Water'}";
		// Two separately parsed titles must collapse into one HashSet entry, so equals and
		// hashCode have to agree for them.
		assertEquals(1, new HashSet<Title>(Arrays.asList(parse(json), parse(json))).size());
	}
}
