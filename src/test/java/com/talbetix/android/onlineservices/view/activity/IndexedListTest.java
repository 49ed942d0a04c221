/*
 * Builds the IndexedList activity in Robolectric from a generated city list and checks its side
 * index. The index should hold one letter per distinct first letter, in order, and a touch on a
 * letter should scroll the list to that letter's first entry. The cities go into MainActivity's
 * static cache before the activity is built.
 */
package com.talbetix.android.onlineservices.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Option;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IndexedListTest {

	@Test
	public void sideIndexShowsEachFirstLetterAndATouchOnOneScrollsToItsFirstEntry() {
		List<Option> cities = new ArrayList<Option>();
		// Stepping by 5 from 'A' gives A, F, K, P, U and Z ('A' + 25; the next step, +30, passes
		// 'Z'). That makes 6 letters with 8 names each, 48 cities in all.
		for (char letter = 'A'; letter <= 'Z'; letter += 5) {
			for (int i = 1; i <= 8; i++) {
				Option city = new Option();
				city.setName(letter + "ton " + i);
				cities.add(city);
			}
		}
		MainActivity.setCachedCitiesOptionsStatic(cities);
		ActivityController<IndexedList> controller = Robolectric.buildActivity(IndexedList.class,
				IndexedList.createIntent(RuntimeEnvironment.getApplication(), "city")).setup();
		controller.windowFocusChanged(true);
		IndexedList activity = controller.get();
		LinearLayout side = (LinearLayout) activity.findViewById(R.id.sideIndex);
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < side.getChildCount(); i++) {
			letters.add(((TextView) side.getChildAt(i)).getText().toString());
		}
		assertEquals("[A, F, K, P, U, Z]", letters.toString());
		// If the six letters share the column's height evenly, y = height * 3 / 6 + 1 lands just
		// inside the fourth slice, which is P. x = 5 keeps the touch inside the column.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, side.getHeight() * 3 / 6 + 1, 0));
		// Runs 100 ms of main-looper time so any posted scroll is done before the first visible
		// row is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// P's first entry is "Pton 1", index 24 (three letters of 8 names come before it).
		assertEquals("Pton 1", ((Option) ((ListView) activity.findViewById(R.id.ListView01)).getItemAtPosition(
				((ListView) activity.findViewById(R.id.ListView01)).getFirstVisiblePosition())).getName());
	}
}
