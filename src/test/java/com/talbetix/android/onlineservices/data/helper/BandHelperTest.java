/*
 * Checks the URLs BandHelper builds for a band search and for deleting a member. It then logs in
 * against StandInService and loads one band's members, checking each member's role, end date and
 * status.
 */
package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.data.model.BandMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class BandHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void searchUrlEncodesTheNameOnce() {
		// URL encoding turns spaces into plus signs, and encoding twice would turn each plus into
		// %2B, so the exact match catches a double encoding.
		assertEquals(BmiApplication.SOA_BASE_URL + "get_band_list?bandName=The+Night+Owls&searchByNameContext=EXACT",
				BandHelper.getBandListSearchUrl(context, "The Night Owls"));
	}

	@Test
	public void memberDeleteUrlNamesTheMemberOrTheInvitation() {
		String url = BmiApplication.SOA_BASE_URL + "delete_band_member?bandId=5001";
		// A nonzero member id with a null invitation yields bandMemberId. A zero member id with an
		// invitation id yields invitationId instead.
		assertEquals(url + "&bandMemberId=1003", BandHelper.deleteBandMemberUrl(context, 5001, 1003, null));
		assertEquals(url + "&invitationId=9101", BandHelper.deleteBandMemberUrl(context, 5001, 0, 9101));
	}

	@Test
	public void aBandsMembersLoadWithTheirRoleEndDateAndStatus() throws Exception {
		StandInService.start();
		// logIn must return 1 for this account before the member load is tried.
		assertEquals(1, AuthenticationHelper.logIn(context, "asmith", "secret2"));
		List<String> members = new ArrayList<String>();
		for (BandMember member : BandMemberHelper.loadBandMembers(context, 5002)) {
			members.add(member.getRelationshipType() + " " + member.getEndDate() + " " + member.getStatus());
		}
		// containsAll ignores order and extra members. A missing end date concatenates as the text
		// null, which is why the owner's entry reads OWNER null Creator.
		assertTrue(members.toString(), members.containsAll(Arrays.asList("OWNER null Creator", "MEMBER 2023-01-15 Inactive")));
	}
}
