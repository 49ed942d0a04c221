/*
 * Combines a one-item-per-flip gallery with a strip of selector bars, one per real item, and
 * advances it on a timer. setAdapter starts the gallery at a far-off position aligned to the real
 * item count, then configGallery builds the bars and mirrors each selection onto them through the
 * adapter's checkPosition. A self-reposting runnable on one shared Handler advances the gallery
 * every 5 seconds while autorotate holds; a touch clears the flag, restartAutoPlay sets it again,
 * and attach and detach resume and cancel the pending runnables.
 */
package com.talbetix.android.onlineservices.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.Logging;
import com.talbetix.android.onlineservices.view.adapter.MiniGalleryAdapter;

public class MiniGallery extends RelativeLayout {

	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	private static final String TAG = MiniGallery.class.getSimpleName();

	private OneFlipGallery gallery;
	private LinearLayout gallerySelectors;
	private MiniGalleryAdapter galleryAdapter;
	/**
	 * Read by the timer runnable on each tick; a touch on the gallery sets it false, which ends
	 * the chain at its next tick.
	 */
	private boolean autorotate = true;
	/**
	 * The one Handler for all timer runnables, so removeCallbacksAndMessages(null) cancels every
	 * pending tick at once.
	 */
	private Handler handler = new Handler();

	private Context context;
	private LayoutInflater inflater;
	private RelativeLayout miniGallery;

	public MiniGallery(Context context, AttributeSet attrs) {

		super(context, attrs);

		this.context = context;

		inflater = LayoutInflater.from(context);
		miniGallery = (RelativeLayout) inflater.inflate(R.layout.mini_gallery, this, true);

		gallery = (OneFlipGallery) miniGallery.findViewById(R.id.gallery);
	}

	public void setAdapter(MiniGalleryAdapter galleryAdapter) {

		this.galleryAdapter = galleryAdapter;

		gallery.setAdapter(galleryAdapter);
		// Starts near the middle at a multiple of the real count: MAX_VALUE/2 is 1073741823, and
		// with 5 items 1073741823 % 5 = 3, giving 1073741820, which maps to item 0. A real count
		// of 0 throws ArithmeticException here.
		gallery.setSelection((Integer.MAX_VALUE / 2) - ((Integer.MAX_VALUE / 2) % galleryAdapter
				.getRealCount()));

		// Each call appends a new set of selector views to the strip.
		configGallery();
	}

	private void configGallery() {

		gallerySelectors = (LinearLayout) miniGallery.findViewById(R.id.gallery_selectors);

		for (int i = 0; i < galleryAdapter.getRealCount(); i++) {

			final View selector = new View(context);

			// The current item's bar fills the strip height, the others get selector_not_selected;
			// weight 1 gives each bar an equal share of the width.
			if (galleryAdapter.getCurrentPosition() == i) {

				selector.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));

			} else {

				selector.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.selector_not_selected), 1));
			}

			selector.setBackgroundColor(Color.rgb(0, 98, 168));

			gallerySelectors.addView(selector);

			LOG.d(TAG, "selector added " + i);
		}

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Shrinks every bar, then enlarges the one whose real index checkPosition derives
				// from the gallery position; the strip needs at least getRealCount() children.
				for (int i = 0; i < galleryAdapter.getRealCount(); i++) {

					final View s = gallerySelectors.getChildAt(i);
					s.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							(int) getResources().getDimension(R.dimen.selector_not_selected), 1));
				}

				final View s = gallerySelectors.getChildAt(galleryAdapter
						.checkPosition(position));
				s.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch stops auto-advance; returning false lets the gallery still handle the
				// touch.
				autorotate = false;
				return (false);
			}
		});
	}

	/**
	 * Each tick advances one past the adapter's current position and reposts itself only while
	 * autorotate is true; a second call without clearing the handler starts a parallel chain.
	 */
	public void startAutoPlay() {

		final Runnable r = new Runnable() {

			@Override
			public void run() {

				if (autorotate) {

					gallery.setSelection(galleryAdapter.getCurrentPosition() + 1);
					handler.postDelayed(this, 5000);
				}
			}
		};

		handler.postDelayed(r, 5000);
	}

	public void restartAutoPlay() {

		// The guard keeps a second runnable chain from starting while one still runs; a chain
		// stopped by a touch may still have its runnable pending, so that one is dropped first.
		if (!autorotate) {

			autorotate = true;
			handler.removeCallbacksAndMessages(null);
			startAutoPlay();
		}
	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		// Auto-advance runs only while the gallery is shown: it starts again when it comes back.
		if (autorotate && galleryAdapter != null) {

			handler.removeCallbacksAndMessages(null);
			startAutoPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

		// Cancels pending ticks but leaves autorotate as it is, so onAttachedToWindow can resume.
		handler.removeCallbacksAndMessages(null);
	}
}
