package com.talbetix.android.onlineservices.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws one view of an activity into a bitmap.
 */
public class ScreenShot {

	private final Activity activity;
	private final int viewId;

	public ScreenShot(Activity activity, int viewId) {
		this.activity = activity;
		this.viewId = viewId;
	}

	/**
	 * Returns a new bitmap of the view on each call, which the caller owns and may recycle, or null
	 * when the view is missing or has no size yet.
	 */
	public Bitmap snap() {
		View view = activity.findViewById(viewId);
		// A view that is not yet laid out has zero width or height, and createBitmap throws on a
		// zero size, so null is returned instead.
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		// ARGB_8888 takes four bytes per pixel: a 100 × 200 view needs 80,000 bytes.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
