/*
 * Lets the user pick a state or city from an option list cached in MainActivity, with a letter
 * strip for jumping through the list. The "list type" extra chooses which cache is shown, and a
 * pick writes the choice back through MainActivity's static setters and closes the screen. Once
 * the window has focus, createIndex groups the options by first letter and the strip is filled
 * with as many letters as fit. Touches on the strip and scrolls on the activity both update
 * sideIndexX and sideIndexY, and displayListItem maps the vertical offset to a list position.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.view.adapter.OptionAdapter;

import java.util.ArrayList;
import java.util.List;

public class IndexedList extends Activity {
	private static final String TAG = IndexedList.class.getSimpleName();
	private List<Option> options;
	private String listType = null;

	private static float sideIndexX;
	private static float sideIndexY;

	private int indexListSize;

	private int sideIndexHeight;

	/**
	 * Each entry holds a letter, the index of its first option and the index of its last option,
	 * in that order.
	 */
	private ArrayList<Object[]> indexList = null;
	private GestureDetector mGestureDetector;

	public static Intent createIntent(Context context, String stateCity) {
		Intent intent = new Intent(context, IndexedList.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list type", stateCity);
		intent.putExtras(bundle);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indexed_list);

		Bundle bundle = getIntent().getExtras();

		// Hide checkmark and done text.
		findViewById(R.id.header_checkmark_icon)
				.setVisibility(View.GONE);
		findViewById(R.id.done_text)
				.setVisibility(View.GONE);
		TextView tv = (TextView) findViewById(R.id.edit_header_text);
		if (tv != null) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(R.string.venue_search);
		}

		this.listType = (String) bundle.getSerializable("list type");

		if (listType.equals("state")) {
			this.options = MainActivity.getCachedStaticStatesOptions();
			((TextView) findViewById(R.id.textViewOptionSelect))
					.setText("Select State");
		} else if (listType.equals("city")) {
			this.options = MainActivity.getCachedCitiesOptionsStatic();
			((TextView) findViewById(R.id.textViewOptionSelect))
					.setText("Select City");
		}

		OptionAdapter oa = new OptionAdapter(this, 0, options);

		ListView lv1 = (ListView) findViewById(R.id.ListView01);
		lv1.setAdapter(oa);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				if (listType.equals("state")) {
					Option tempState = options.get(i);
					MainActivity.setSearchStateStatic(tempState);
					MainActivity.setSearchStateCodeStatic(tempState.getKey());
					// Clear city when new state is chosen.
					MainActivity.setSearchCityStatic(null);
					// Reset city options.
					MainActivity.setCachedCitiesOptionsStatic(null);
					finish();
				} else if (listType.equals("city")) {
					Option tempCity = options.get(i);
					MainActivity.setSearchCityStatic(tempCity);
					finish();
				}

			}
		});

		mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// distanceX and distanceY are the previous position minus the current one, so
			// subtracting them moves the stored point with the finger.
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			if (sideIndexX >= 0 && sideIndexY >= 0) {
				displayListItem();
			}

			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	private ArrayList<Object[]> createIndex(List<Option> options) {
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
		Object[] tmpIndexItem = null;

		int tmpPos = 0;
		String tmpLetter = "";
		String currentLetter;
		Option currentOption;

		for (int j = 0; j < options.size(); j++) {
			currentOption = options.get(j);

			// Needs every name to have at least one character, and groups correctly only when
			// names sharing a first letter are adjacent.
			currentLetter = currentOption.getName().substring(0, 1);

			// Each change of letter closes the group before it; e.g. Apple, Avocado, Banana,
			// Cherry give a placeholder for "" at j=0, A spanning 0 to 1 at j=2, B spanning 2 to 2
			// at j=3, and C spanning 3 to 3 after the loop.
			if (!currentLetter.equals(tmpLetter)) {

				tmpIndexItem = new Object[3];
				tmpIndexItem[0] = tmpLetter;
				tmpIndexItem[1] = tmpPos - 1;
				tmpIndexItem[2] = j - 1;

				tmpLetter = currentLetter;
				tmpPos = j + 1;

				tmpIndexList.add(tmpIndexItem);
			}
		}

		tmpIndexItem = new Object[3];
		tmpIndexItem[0] = tmpLetter;
		tmpIndexItem[1] = tmpPos - 1;
		tmpIndexItem[2] = options.size() - 1;
		tmpIndexList.add(tmpIndexItem);

		// Drops the placeholder made by the first letter change; with no options only the trailing
		// placeholder exists, so the result is empty.
		if (tmpIndexList != null && tmpIndexList.size() > 0)
			tmpIndexList.remove(0);

		return tmpIndexList;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		ListView view1 = (ListView) findViewById(R.id.ListView01);
		LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);

		// The strip's height is known only after layout, which is why the index is built here
		// rather than in onCreate.
		sideIndexHeight = sideIndex.getHeight();

		if (sideIndex != null)
			sideIndex.removeAllViews();

		// create a index
		indexList = createIndex(options);
		indexListSize = indexList.size();

		// Calculate maximum size of the list.
		int indexMaxSize = (int) Math
				.floor(sideIndex.getHeight() / 20);

		// reduce the size of the list until it fits on the screen
		int tmpIndexListSize = indexListSize;
		// Allows one letter per 20 pixels of strip height and halves the shown count until it
		// fits; e.g. 26 groups in a 200-pixel strip give a limit of 10, and 26 halves to 13, then
		// 6.
		while (tmpIndexListSize > indexMaxSize) {
			tmpIndexListSize = tmpIndexListSize / 2;
		}

		// if reduced size is zero, the index list is empty,
		// so return to the previous screen
		if (tmpIndexListSize == 0) {
			// finish() does not end this method; with an empty index the letter loop below runs
			// zero times.
			finish();
		}

		double delta;
		if (tmpIndexListSize > 0) {
			// Integer division, then widened to double; in the example 26 / 6 gives 4, so the
			// strip shows the groups at positions 1, 5, 9 and so on up to 25, seven in all.
			delta = indexListSize / tmpIndexListSize;
		} else {
			delta = 1;
		}

		String tmpLetter;
		TextView tmpTV;
		// The counter is one-based, and (int) i - 1 turns it into an index into indexList.
		for (double i = 1; i <= indexListSize; i = i + delta) {
			tmpLetter = indexList.get((int) i - 1)[0].toString();
			tmpTV = new TextView(this);
			tmpTV.setText(tmpLetter);
			tmpTV.setGravity(Gravity.CENTER);
			tmpTV.setTextSize(15);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			tmpTV.setLayoutParams(params);
			sideIndex.addView(tmpTV);
		}

		sideIndex.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				sideIndexX = event.getX();
				sideIndexY = event.getY();
				displayListItem();
				return false;
			}
		});

	}

	public void displayListItem() {
		// compute number of pixels for every side index item
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

		// compute the item index for given event position belongs to
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

		// get the item (we can do it since we know item index)
		if (itemPosition >= 0 && itemPosition < indexList.size()) {
			ListView listView = (ListView) findViewById(R.id.ListView01);

			// compute number of pixel for every side index item
			double pixelPerItem = pixelPerIndexItem;

			int minPosition = (int) (itemPosition * pixelPerItem);
			Object[] indexItem = indexList.get(itemPosition);
			int indexMin = Integer.parseInt(indexItem[1].toString());
			int indexMax = Integer.parseInt(indexItem[2].toString());
			// Math.max keeps a group with a single option from dividing by zero below.
			int delta = Math.max(1, indexMax - indexMin);

			// compute the pixels per subitem
			double pixelPerSubitem = pixelPerItem / delta;

			// The offset inside the group is spread across its span; e.g. y = 150 falls in group 1
			// (B, 2 to 2), so minPosition is 100, pixelPerSubitem is 100, and 2 + 50 / 100 = 2.5
			// truncates to position 2.
			int subitemPosition = (int) (indexMin + (sideIndexY - minPosition)
					/ pixelPerSubitem);
			listView.setSelection(subitemPosition);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
