/*
 * Makes a Gallery move exactly one item per fling by turning the fling direction into a D-pad key
 * press rather than a momentum scroll. onInterceptTouchEvent takes a gesture away from child views
 * only once it has moved horizontally past a density-scaled threshold, and locks onto vertical
 * movement first when that bound is crossed. onScroll records a timestamp that onLayout checks, so
 * layout passes are skipped within 250 ms of a scroll.
 */
package com.talbetix.android.onlineservices.view.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.talbetix.android.onlineservices.utility.Logging;

public class OneFlipGallery extends Gallery {

	private static final Logging LOG = Logging.getInstance(Log.ERROR);
	public static final String TAG = OneFlipGallery.class.getSimpleName();

	private final static int DRAG_BOUNDS_IN_DP = 20;

	private final static int SCROLL_LOCK_NONE = 0;
	private final static int SCROLL_LOCK_VERTICAL = 1;
	private final static int SCROLL_LOCK_HORIZONTAL = 2;

	/**
	 * Drag threshold in pixels: 20 dp times density plus 5, truncated; density 2.0 gives 45 px and
	 * density 1.5 gives 35 px.
	 */
	private int mDragBoundsInPx = 0;
	private int mScrollLock = SCROLL_LOCK_NONE;
	private float mTouchStartX;
	private float mTouchStartY;

	private long mLastScrollEvent;

	public OneFlipGallery(Context context) {

		super(context);

		initCustomGallery(context);
	}

	public OneFlipGallery(Context context, AttributeSet attrs) {

		super(context, attrs);

		initCustomGallery(context);
	}

	public OneFlipGallery(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initCustomGallery(context);
	}

	private void initCustomGallery(Context context) {

		final float scale = context.getResources().getDisplayMetrics().density;
		mDragBoundsInPx = (int) (DRAG_BOUNDS_IN_DP * scale + 5.0f);

		setSoundEffectsEnabled(false);
		setHapticFeedbackEnabled(false);
	}

	@Override()
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// A negative velocity (finger moving left) shows the next item, a positive one the
		// previous; zero moves nothing.
		if (velocityX < 0.0f) {

			shiftNext();
		}

		if (velocityX > 0.0f) {

			shiftPrevious();
		}

		return (false);
	}

	@Override()
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		boolean isOnTop = false;

		switch (action) {

			case MotionEvent.ACTION_DOWN:
				mTouchStartX = ev.getX();
				mTouchStartY = ev.getY();
				mScrollLock = SCROLL_LOCK_NONE;
				// Passes the down event to the gallery's own handler so its gesture state starts
				// even when a child ends up taking the touch.
				super.onTouchEvent(ev);
				break;

			case MotionEvent.ACTION_MOVE:
				// Once vertical is locked, moves are ignored until the next down; the vertical
				// bound is tested first, so a diagonal drag past both bounds locks vertical.
				if (mScrollLock != SCROLL_LOCK_VERTICAL) {

					final float touchDistanceX = ev.getX() - mTouchStartX;
					final float touchDistanceY = ev.getY() - mTouchStartY;

					if (Math.abs(touchDistanceY) > mDragBoundsInPx) {

						mScrollLock = SCROLL_LOCK_VERTICAL;

					} else if (Math.abs(touchDistanceX) > mDragBoundsInPx) {

						mScrollLock = SCROLL_LOCK_HORIZONTAL;
						isOnTop = true;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				super.onTouchEvent(ev);
				break;
		}

		return (isOnTop);
	}

	public void shiftNext() {

		// Moves one item through Gallery's own D-pad key handling, with a null KeyEvent.
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}

	public void shiftPrevious() {

		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	@Override()
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		long now = SystemClock.uptimeMillis();

		// Skips layout within 250 ms of the last scroll; for example, a scroll at 1000 ms
		// suppresses a layout at 1200 ms but allows one at 1300 ms.
		if (Math.abs(now - mLastScrollEvent) > 250) {

			super.onLayout(changed, l, t, r, b);
		}
	}

	@Override()
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		mLastScrollEvent = SystemClock.uptimeMillis();

		return (super.onScroll(e1, e2, distanceX, distanceY));
	}
}
