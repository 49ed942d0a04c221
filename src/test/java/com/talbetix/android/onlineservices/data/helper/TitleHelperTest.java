package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talbetix.android.onlineservices.data.model.Title;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs under Robolectric: the helpers' logging calls android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class TitleHelperTest {

	private static Title parse(String json) throws Exception {
		return TitleHelper.createTitleObject(new ObjectMapper().readTree(json.replace('\'', '"')));
	}

	@Test
	public void aTitleIsReadTrimmedWithItsIswcReformattedAndItsParties() throws Exception {
		Title title = parse("{'titleId':7001,'titleNumber':1200001,'titleName':' Across The Water ','iswcNumber':'T0700000008 ',"
				+ "'registrationDate':'2015-02-02','coverIndicator':true,"
				+ "'interestedPartySongAffiliation':[{'ipName':' DOE JOHN ','interestedPartyType':'WRITER','participantShare':50.0}]}");
		assertEquals(7001, title.getTitleId());
		assertEquals(1200001, title.getTitleNumber());
		assertEquals("Across The Water", title.getTitleName());
		assertEquals("T-070.000.000-8", title.getIswcNumber());
		assertEquals("2015-02-02", title.getRegistrationDate());
		assertEquals(true, title.getCoverIndicator());
		assertEquals("DOE JOHN", title.getParties().get(0).getIpName());
		assertEquals(50.0, title.getParties().get(0).getParticipantShare(), 0);
	}

	@Test
	public void anIswcAlreadyDashedStaysAndAnotherUndashedLengthBecomesEmpty() throws Exception {
		assertEquals("T-070.000.000-8", parse("{'iswcNumber':'T-070.000.000-8'}").getIswcNumber());
		assertEquals("T-1", parse("{'iswcNumber':'T-1'}").getIswcNumber());
		assertEquals("", parse("{'iswcNumber':'T07000000'}").getIswcNumber());
	}

	@Test
	public void aPendingWorkKeepsMinusOneIdsAndReadsItsOwnerKeys() throws Exception {
		Title title = parse("{'ownerTitleNumber':'501','ownerAccount':300101,'titleName':'Untitled Demo Waltz'}");
		assertEquals(-1, title.getTitleId());
		assertEquals(-1, title.getTitleNumber());
		assertEquals(501, title.getOwnerTitleNumber());
		assertEquals(300101, title.getOwnerAccount());
		assertNull(title.getIswcNumber());
		assertNull(title.getParties());
	}
}
