/*
 * Checks InterestedPartyListAdapter directly, without an activity. Rows are built with getView
 * into a plain FrameLayout parent and read back through their text views. The tests cover grouping
 * and heading placement, that a reused row view drops an earlier party's affiliation, and that a
 * null list gives zero rows.
 */
package com.talbetix.android.onlineservices.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.data.model.InterestedParty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterestedPartyListAdapterTest {

	/**
	 * Only the name and type are set. Every other field keeps its default.
	 */
	private static InterestedParty party(String name, String type) {
		InterestedParty party = new InterestedParty();
		party.setIpName(name);
		party.setInterestedPartyType(type);
		return party;
	}

	/** Writers, then artists, then the rest, each in the given order, with a heading where the type changes. */
	@Test
	public void partiesAreGroupedWritersArtistsThenPublishersWithOneHeadingAGroup() {
		List<InterestedParty> parties = Arrays.asList(party("P1", "PUBLISHER"), party("W1", "WRITER"), party("A1", "ARTIST"),
				party("W2", "WRITER"), party("P2", "PUBLISHER"));
		InterestedPartyListAdapter adapter = new InterestedPartyListAdapter(RuntimeEnvironment.getApplication(),
				R.layout.work_info_list_item, parties);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, parent);
			String name = ((TextView) row.findViewById(R.id.song_writer_publisher)).getText().toString();
			// A row counts as a heading row when its header container is VISIBLE. The header text
			// is then joined to the name with a space.
			boolean heading = row.findViewById(R.id.header_container).getVisibility() == View.VISIBLE;
			rows.add(heading ? ((TextView) row.findViewById(R.id.songwriter_publisher_Header)).getText() + " " + name : name);
		}
		// Input order P1, W1, A1, W2, P2 comes out as W1, W2, A1, P1, P2. Headings appear on W1,
		// A1 and P1 only.
		assertEquals(Arrays.asList("SONGWRITERS/COMPOSERS W1", "W2", "ARTISTS A1", "PUBLISHERS P1", "P2"), rows);
	}

	@Test
	public void aRecycledRowShowsNoAffiliationForAPartyWithout() {
		InterestedParty affiliated = party("W1", "WRITER");
		affiliated.setCurrentAffiliation("MRS");
		InterestedPartyListAdapter adapter = new InterestedPartyListAdapter(RuntimeEnvironment.getApplication(),
				R.layout.work_info_list_item, Arrays.asList(affiliated, party("W2", "WRITER")));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// Row 0's view, which showed the affiliation, is passed as convertView for row 1, as a
		// list reuses it.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertFalse(Screens.texts(row).toString(), Screens.texts(row).contains("Current Affiliation: MRS"));
	}

	@Test
	public void noPartiesGiveNoRows() {
		// The list passed in is null, not empty.
		assertEquals(0, new InterestedPartyListAdapter(RuntimeEnvironment.getApplication(), R.layout.work_info_list_item, null).getCount());
	}
}
