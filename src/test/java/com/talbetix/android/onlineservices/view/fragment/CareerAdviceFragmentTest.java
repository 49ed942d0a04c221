/*
 * Robolectric tests that log a member in, reach the home screen's article list and check its
 * header gallery, article rows and image loading, the article page and its share intent, the
 * gallery's video and photo-event items, a gallery feed that fails or is empty, and the gallery's
 * auto-play scheduling. Each test starts from home(), which logs in, waits for the list's adapter
 * and closes the menu with Back. Gallery tests walk the items with clickGalleryItem, which uses
 * the adapter's getRealCount and checkPosition to find the raw position of the first real item.
 * autoPlaySteps reads the main looper's queue by reflection and counts messages aimed at the
 * MiniGallery's private handler, so it depends on those private field names.
 */
package com.talbetix.android.onlineservices.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilin.utils.managers.ImageManager;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.Screens;
import com.talbetix.android.onlineservices.view.activity.ArticleActivity;
import com.talbetix.android.onlineservices.view.activity.GalleryActivity;
import com.talbetix.android.onlineservices.view.activity.MainActivity;
import com.talbetix.android.onlineservices.view.adapter.MiniGalleryAdapter;
import com.talbetix.android.onlineservices.view.adapter.PhotoGalleryAdapter;
import com.talbetix.android.onlineservices.view.widget.MiniGallery;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

/** J6-J8: the home feed, an article and the featured gallery. */
@RunWith(RobolectricTestRunner.class)
public class CareerAdviceFragmentTest {

	@Test
	public void homeShowsGalleryAndArticlesWithTheirImages() throws Exception {
		ListView list = home();
		Gallery gallery = (Gallery) list.findViewById(R.id.gallery);
		// getRealCount is checked rather than getCount, because clickGalleryItem treats raw
		// adapter positions as mapping back onto real items through checkPosition.
		assertEquals(4, ((MiniGalleryAdapter) gallery.getAdapter()).getRealCount());
		// The gallery sits in a list header, so headers are subtracted to count only article rows.
		assertEquals(5, list.getCount() - list.getHeaderViewsCount());
		assertTrue(Screens.texts(list).contains("Five Habits of Working Songwriters"));
		assertTrue(Screens.texts(list).contains("Getting Paid for Live Shows"));
		// Row 0 is the gallery header, which holds its picture under gallery_image while article
		// rows use image. The wait ends only when every visible child has a bitmap and more than
		// two children are laid out, so a list showing just the header and one row keeps waiting.
		Screens.waitUntil("the images", () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				ImageView image = (ImageView) row.findViewById(i == 0 ? R.id.gallery_image : R.id.image);
				if (!(image.getDrawable() instanceof BitmapDrawable)) {
					return false;
				}
			}
			return list.getChildCount() > 2;
		});
		// The application object must implement ImageManager.ImageManagerContainer. These lookups
		// confirm that both an article thumbnail and a gallery image ended up in the image
		// manager.
		ImageManager images = ((ImageManager.ImageManagerContainer) RuntimeEnvironment.getApplication()).getImageManager();
		assertNotNull(images.get("http://www.service-host.example/images/stories/3101-thumb.png", true));
		assertNotNull(images.get("http://www.feeds.example/images/gallery/2201.png", true));
	}

	@Test
	public void articleShowsItsTextAndShares() throws Exception {
		ListView list = home();
		// Position 1 is the first article because position 0 is the gallery header. The started
		// activity is recorded by the shadow rather than launched, so it is read back next.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		// The recorded intent builds a fresh ArticleActivity, so the page is made from the same
		// extras the list passed.
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, next).setup().get();
		// The article is rendered through loadDataWithBaseURL, so the HTML is read straight from
		// the shadow's last call.
		String page = shadowOf((WebView) article.findViewById(R.id.myWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("Five Habits of Working Songwriters"));
		assertTrue(page.contains("Write every day, even for ten minutes."));
		assertTrue(page.contains("/images/stories/3101-full.png"));
		// The date is expected two days before today, in US month abbreviations with the day of
		// month unpadded.
		assertTrue(page.contains(LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US))));

		// Sharing wraps an ACTION_SEND intent inside a chooser; the inner intent is read from the
		// chooser's EXTRA_INTENT.
		article.findViewById(R.id.header_share_icon).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Five Habits of Working Songwriters", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.service-host.example/news/3101"));
	}

	@Test
	public void galleryOpensTheVideoAndTheEventPhotos() throws Exception {
		ListView list = home();
		Gallery gallery = (Gallery) list.findViewById(R.id.gallery);
		Intent video = clickGalleryItem(gallery, "Meet the Writers");
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// A video item leaves the app with a VIEW intent on the video's URL instead of opening an
		// in-app screen.
		assertEquals("http://www.youtube.com/watch?v=vid-meet-writers", video.getDataString());

		Intent photos = clickGalleryItem(gallery, "Summer Awards Night");
		// The event's intent builds a GalleryActivity whose photo adapter is set only after its
		// feed arrives, hence the wait before reading it.
		GalleryActivity event = Robolectric.buildActivity(GalleryActivity.class, photos).setup().get();
		Gallery flip = (Gallery) event.findViewById(R.id.gallery);
		Screens.waitUntil("the event photos", () -> flip.getAdapter() != null);
		assertEquals(2, ((PhotoGalleryAdapter) flip.getAdapter()).getRealCount());
		// Each check moves the main looper 100 ms on so that selection layout and image delivery
		// can run before the selected view is read.
		Screens.waitUntil("the photo", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			View shown = flip.getSelectedView();
			return shown != null && ((ImageView) shown.findViewById(R.id.gallery_image)).getDrawable() instanceof BitmapDrawable;
		});
		// "1/2" is the position counter for the first of the event's two photos.
		assertTrue(Screens.texts(event.getWindow().getDecorView()).containsAll(Arrays.asList("Summer Awards Night", "Red carpet", "1/2")));
	}

	@Test
	public void anEmptyOrFailedGalleryFeedLeavesTheArticles() throws Exception {
		// a feed that fails with no copy saved yet, then a feed with no items
		for (JsonNode rows : new JsonNode[] {JsonNodeFactory.instance.objectNode(), JsonNodeFactory.instance.arrayNode()}) {
			// With either feed the gallery header is not added at all, so the header count is zero
			// while the articles still load.
			ListView list = Screens.seeded("gallery", rows, CareerAdviceFragmentTest::home);
			assertEquals(0, list.getHeaderViewsCount());
			assertTrue(Screens.texts(list).contains("Five Habits of Working Songwriters"));
		}
	}

	@Test
	public void autoPlayStopsWhenTheScreenIsClosedAndRunsOnceAfterATouchAndReturn() throws Exception {
		ListView list = home();
		Gallery gallery = (Gallery) list.findViewById(R.id.gallery);
		// a touch that moves sideways, which the gallery takes over from the item, and back
		int[][] touch = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_CANCEL, 300}};
		// Each pair is an action and its x coordinate; y stays 10 and both event times are 0.
		for (int[] event : touch) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], 10, 0));
		}
		MainActivity main = (MainActivity) list.getContext();
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Pausing and resuming restarts auto-play. After 12 s of looper time exactly one step must
		// be waiting, so neither the touch nor the pause and resume may leave extra steps queued.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(1, autoPlaySteps(gallery));

		// Switching to another app detaches the list, and after that no auto-play messages may
		// remain for the gallery's handler.
		LiveJobsTest.menu(main, "Suggestions");
		assertFalse(list.isAttachedToWindow());
		assertEquals(0, autoPlaySteps(gallery));
	}

	/** The gallery's auto-play steps waiting on the main looper. */
	private static int autoPlaySteps(Gallery gallery) throws Exception {
		// The Gallery is nested inside a MiniGallery, so the loop climbs through parents. Without
		// such an ancestor it reaches a null parent and throws.
		View mini = gallery;
		while (!(mini instanceof MiniGallery)) {
			mini = (View) mini.getParent();
		}
		// handler is private to MiniGallery, and mMessages and next are private platform fields,
		// so renaming any of them breaks this count.
		Field handler = MiniGallery.class.getDeclaredField("handler");
		handler.setAccessible(true);
		Field messages = MessageQueue.class.getDeclaredField("mMessages");
		messages.setAccessible(true);
		Field next = Message.class.getDeclaredField("next");
		next.setAccessible(true);
		int steps = 0;
		// The queue is a linked list walked from its head, and targets are compared by identity.
		// For example, two queued steps plus one unrelated message give 2.
		for (Message m = (Message) messages.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			if (m.getTarget() == handler.get(mini)) {
				steps++;
			}
		}
		return steps;
	}

	/** Logs in and waits for the home screen's article list. */
	private static ListView home() throws Exception {
		MainActivity main = Screens.logIn("bwong", "secret3");
		ListView list = (ListView) main.findViewById(R.id.article_list);
		Screens.waitUntil("the articles", () -> list.getAdapter() != null);
		// the menu opens by itself over the home screen: Back closes it
		main.onBackPressed();
		// Back only starts the menu's closing, so the looper is moved 100 ms on per check until
		// the list is on screen.
		Screens.waitUntil("the menu to close", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.isShown();
		});
		return list;
	}

	/** Moves the gallery to the item with that title, taps its image and returns the intent it starts. */
	private static Intent clickGalleryItem(Gallery gallery, String title) {
		MiniGalleryAdapter adapter = (MiniGalleryAdapter) gallery.getAdapter();
		// The raw position of the real item that the current selection maps to is subtracted to
		// find the first real item. For example, if the selection is 10 and checkPosition(10)
		// returns 2, base is 8, and positions 8 to 11 cover real items 0 to 3 for a count of 4.
		int base = gallery.getSelectedItemPosition() - adapter.checkPosition(gallery.getSelectedItemPosition());
		for (int i = 0; i < adapter.getRealCount(); i++) {
			gallery.setSelection(base + i);
			// The looper is moved on so the new selection is laid out before getSelectedView is
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			View shown = gallery.getSelectedView();
			// Captions are trimmed before the exact comparison with the title.
			if (((TextView) shown.findViewById(R.id.caption)).getText().toString().trim().equals(title)) {
				shown.findViewById(R.id.gallery_image).performClick();
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		// Reached after one full pass over the real items found no caption equal to the title.
		throw new AssertionError("no gallery item " + title);
	}
}
