package com.talbetix.android.onlineservices.data.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talbetix.android.onlineservices.BmiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BandHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void searchUrlEncodesTheNameOnce() {
		assertEquals(BmiApplication.SOA_BASE_URL + "get_band_list?bandName=The+Night+Owls&searchByNameContext=EXACT",
				BandHelper.getBandListSearchUrl(context, "The Night Owls"));
	}

	@Test
	public void memberDeleteUrlNamesTheMemberOrTheInvitation() {
		String url = BmiApplication.SOA_BASE_URL + "delete_band_member?bandId=5001";
		assertEquals(url + "&bandMemberId=1003", BandHelper.deleteBandMemberUrl(context, 5001, 1003, null));
		assertEquals(url + "&invitationId=9101", BandHelper.deleteBandMemberUrl(context, 5001, 0, 9101));
	}
}
