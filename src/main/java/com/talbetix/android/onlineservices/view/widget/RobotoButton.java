/*
 * Button whose typeface comes from the fontType attribute of the RobotoTextView styleable. The
 * constructors that take attributes load one of four bundled Roboto font files through FontLoader;
 * the context-only constructor loads none.
 */
package com.talbetix.android.onlineservices.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.FontLoader;
import com.talbetix.android.onlineservices.utility.Logging;

public class RobotoButton extends Button {

	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	/**
	 * Uses RobotoTextView's simple name, so log lines from this button are tagged as
	 * RobotoTextView.
	 */
	private static final String TAG = RobotoTextView.class.getSimpleName();

	public RobotoButton(Context context) {

		super(context);

	}

	public RobotoButton(Context context, AttributeSet attrs) {

		super(context, attrs);

		loadFont(context, attrs);
	}

	public RobotoButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		loadFont(context, attrs);
	}

	/**
	 * "bold", "bold-italic" and "italic" pick their font files; a missing attribute or any other
	 * value falls back to Roboto-Regular. Matching is exact and case-sensitive, so "Bold" gets the
	 * regular font.
	 */
	private void loadFont(Context context, AttributeSet attrs) {

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
		final CharSequence s = a.getString(R.styleable.RobotoTextView_fontType);

		if ((s != null) && s.toString().equals("bold")) {

			FontLoader.loadFont(this, "fonts/Roboto-Bold.ttf");
			LOG.d(TAG, "Set font to bold");

		} else if ((s != null) && s.toString().equals("bold-italic")) {

			FontLoader.loadFont(this, "fonts/Roboto-BoldItalic.ttf");

		} else if ((s != null) && s.toString().equals("italic")) {

			FontLoader.loadFont(this, "fonts/Roboto-Italic.ttf");

		} else {

			FontLoader.loadFont(this, "fonts/Roboto-Regular.ttf");
			LOG.d(TAG, "Set font to regular");
		}
	}
}
