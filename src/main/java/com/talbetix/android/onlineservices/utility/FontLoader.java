package com.talbetix.android.onlineservices.utility;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets typefaces from the app's assets. Each asset is loaded once and kept for the life of the
 * process.
 */
public class FontLoader {

	/**
	 * Logs at error level, so a font that fails to load is reported with its asset path.
	 */
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	private static final String TAG = FontLoader.class.getSimpleName();

	/**
	 * Keyed by asset path and never cleared. It is not synchronized, so loadFont must be called
	 * from one thread only.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * Sets the typeface at assetPath (e.g. "fonts/Roboto-Bold.ttf") on the view. If it cannot be
	 * loaded, the view keeps its current typeface.
	 */
	public static void loadFont(TextView view, String assetPath) {
		Typeface typeface = typefaces.get(assetPath);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(view.getContext().getAssets(), assetPath);
				// Only successful loads are cached. A failing path is retried and logged again on
				// every call.
				typefaces.put(assetPath, typeface);
			} catch (Exception e) {
				LOG.e(TAG, "Could not load font " + assetPath + ": " + e.getMessage());
				return;
			}
		}
		view.setTypeface(typeface);
	}
}
