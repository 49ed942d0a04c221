/*
 * Shows a paginated list of title search results for a catalog entity and lets the user tick
 * titles to append to the setlist or performance title list kept by the activity's DataHolder.
 * LoadFragmentTask fetches the first page, LoadNextResultSetTask appends later pages to the list
 * cached in DataHolder, and showWorkList rebuilds every row from currentTitles. Ticks are held as
 * row positions in addList; because a new search replaces the rows, startSearch first turns those
 * positions into Title objects in previousListCheckedTitles. The Done button merges both
 * collections into the chosen DataHolder list and closes the screen.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.TitleHelper;
import com.talbetix.android.onlineservices.data.model.InterestedParty;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.widget.RobotoEditText;
import com.talbetix.android.onlineservices.view.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

public class SetlistEditAddAvailableFragment extends AppFragment {
	private static final String TAG = SetlistEditCoverResultsFragment.class.getSimpleName();
	private String title;
	private String artist;
	private List<Title> titles;
	private List<Title> currentTitles;
	private List<Title> previousListCheckedTitles;
	private LinearLayout workItemContainer;
	/**
	 * Row positions (indices into currentTitles) of the rows that are currently ticked; these are
	 * positions, not titles, so they are only valid until currentTitles is replaced by a new
	 * search.
	 */
	private List<Integer> addList = new ArrayList<Integer>();
	private ListView worksList;
	// by default, we're doing setlist editing (vs. performance editing)
	private boolean setlist = false;
	/**
	 * When true, Done appends the ticked titles to DataHolder's performance titles; otherwise it
	 * appends them to the setlist titles.
	 */
	private boolean performance = false;
	private ScrollView workItems;
	/**
	 * rowNum and numRows are the start and count passed to each search request; each footer tap
	 * advances rowNum by numRows (0, 50, 100, ...) and startSearch resets it to 0.
	 */
	private int rowNum = 0;
	private int numRows = 50;
	private List<InterestedParty> songWriters = new ArrayList<InterestedParty>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		setlist = getArguments().getBoolean("setlist", false);
		performance = getArguments().getBoolean("performance", false);

		// Retaining the instance keeps addList, the title lists and rowNum alive across
		// configuration changes.
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.setlist_add_available_songs, null);

		attachProgressViews();
		showEditTitle(getString(R.string.setlist_edit_add_available_song));

		setRetainInstance(true);
		// The search bar starts hidden; the icon set up below toggles it.
		root.findViewById(R.id.catalog_songlist_header)
				.setVisibility(View.GONE);
		ImageView searchIconView = (ImageView) root
				.findViewById(R.id.edit_delete_icon);
		searchIconView.setImageResource(R.drawable.search_icon_dark);
		searchIconView.setVisibility(View.VISIBLE);

		setOnClicks();

		new LoadFragmentTask().execute();

		return root;
	}

	/**
	 * Appends in place and returns the same currTitles object; a null argument throws, which the
	 * calling task's catch block handles.
	 */
	private List<Title> addNewTitlesToCurrent(List<Title> newTitles,
			List<Title> currTitles) {

		for (Title thisTitle : newTitles) {
			currTitles.add(thisTitle);
		}

		return currTitles;
	}

	/**
	 * Rebuilds every row from currentTitles, not only the latest page, so positions always match
	 * list indices. The guard tests titles, which holds just the latest page: when that page is
	 * empty the rows stay as they are and no footer is added back.
	 */
	private void showWorkList() {
		if (titles != null && titles.size() > 0) {

			LayoutInflater workInflate = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			workItemContainer = (LinearLayout) root
					.findViewById(R.id.checked_work_item_container);
			workItems = (ScrollView) root
					.findViewById(R.id.setlist_work_item_scrollview);
			workItems.setSmoothScrollingEnabled(true);
			
			if (workItemContainer != null) {
				workItemContainer.removeAllViews();
			}
			
			// Each row's index is written into hidden position views, and the click listeners
			// parse it back from there instead of capturing i.
			for (int i = 0; i < currentTitles.size(); i++) {
				RelativeLayout checkedWorkListItem = (RelativeLayout) workInflate
						.inflate(R.layout.checked_work_list_item, null);
				RobotoTextView workNameView = (RobotoTextView) checkedWorkListItem
						.findViewById(R.id.work_name);
				RobotoTextView workWritersView = (RobotoTextView) checkedWorkListItem
						.findViewById(R.id.work_writers);
                workWritersView.setLines(1);
                workWritersView.setEllipsize(TextUtils.TruncateAt.END);

				RobotoTextView workPositionView = (RobotoTextView) checkedWorkListItem
						.findViewById(R.id.work_position);
				RobotoTextView checkedWorkPositionView = (RobotoTextView) checkedWorkListItem
						.findViewById(R.id.checked_work_position);

				Title title = currentTitles.get(i);
				workNameView.setText(title.getTitleName());

				String workWriters = getString(R.string.works_writers);
				String pendingString = getString(R.string.pendingRegistration);

				// A positive title id or number marks a registered work, which gets a writer line;
				// otherwise the pending-registration text is shown in italics.
				if (title.getTitleId() > 0 || title.getTitleNumber() > 0) {
					List<InterestedParty> parties = title.getParties();
					if (parties != null) {
						for (InterestedParty party : parties) {
							// The type check ignores case. For parties A (writer), B (publisher)
							// and C (WRITER), the loop builds the prefix followed by "A,C," and
							// the trailing comma is cut below.
							if ("WRITER".equals(party
									.getInterestedPartyType().toUpperCase())) {
								workWriters += party.getIpName() + ",";
								songWriters.add(party);
							}
						}
						// remove last comma, if any writer was listed
						if (workWriters.endsWith(",")) {
							workWriters = workWriters.substring(0,
									workWriters.lastIndexOf(","));
						}
					} else {
						// With no party list the writer line is hidden but still given the bare
						// prefix text.
						workWritersView.setVisibility(View.INVISIBLE);
					}
					workWritersView.setText(workWriters);
				} else {
					workWritersView.setText(pendingString);
					workWritersView.setTypeface(
							workWritersView.getTypeface(), Typeface.ITALIC);
				}

				// keep list reference to hotspot areas to activate song
				// detail
				// and song checkbox selection
				workPositionView.setText(Integer.toString(i));
				checkedWorkPositionView.setText(Integer.toString(i));
				workItemContainer.addView(checkedWorkListItem);

				CheckedTextView songCheck = (CheckedTextView) checkedWorkListItem
						.findViewById(R.id.work_check);
				if (addList.contains(i)) {
					songCheck.setChecked(true);
				} else {
					// IF coming back from search results, need to present the
					// checkbox
					// as 'checked' for titles selected before the search began.
					if (previousListCheckedTitles != null
							&& previousListCheckedTitles.contains(title)) {
						songCheck.setChecked(true);
						// The title becomes ticked again through its new position, and the next
						// statement moves it out of the pre-search list.
						addList.add(i);

						// don't allow the possibility where pre-search title
						// might be
						// added twice
						previousListCheckedTitles.remove(title);
					}
				}

				final RelativeLayout workCheckContainer = (RelativeLayout) checkedWorkListItem
						.findViewById(R.id.work_check_container);

				// Toggles a row's tick by its parsed position. Unticking also drops the title from
				// the pre-search list, so Done will not add it back.
				OnClickListener checkViewListener = new OnClickListener() {
					@Override
					public void onClick(View view) {
						CheckedTextView workCheck = (CheckedTextView) workCheckContainer
								.findViewById(R.id.work_check);
						RobotoTextView checkedWorkPositionView = (RobotoTextView) workCheckContainer
								.findViewById(R.id.checked_work_position);
						int checkedWorkPosition = Integer
								.parseInt(checkedWorkPositionView.getText()
										.toString());

						if (!workCheck.isChecked()) {
							addList.add(checkedWorkPosition);
							workCheck.setChecked(true);
						} else {
							// get the index location
							int addListItemIndex = addList.indexOf(checkedWorkPosition);
							addList.remove(addListItemIndex);
							
							Title uncheckedTitle = currentTitles.get(checkedWorkPosition);
							if (previousListCheckedTitles != null && previousListCheckedTitles.contains(uncheckedTitle)) {
								previousListCheckedTitles.remove(uncheckedTitle);
							}
							
							workCheck.setChecked(false);
						}
					}
				};

				workCheckContainer.setOnClickListener(checkViewListener);

				final RelativeLayout work_name_container = (RelativeLayout) checkedWorkListItem
						.findViewById(R.id.work_name_container);

				OnClickListener detailsViewListener = new OnClickListener() {
					@Override
					public void onClick(View view) {
						RobotoTextView workNameView = (RobotoTextView) work_name_container
								.findViewById(R.id.work_name);
						RobotoTextView workPositionView = (RobotoTextView) work_name_container
								.findViewById(R.id.work_position);
						int workPosition = Integer.parseInt(workPositionView
								.getText().toString());

						// Saves the row's vertical offset as the current work id so focusOnView
						// can scroll back to it after the details screen; getY is used above API
						// 10 and getTop on older versions.
						if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
							((DataHolder) navActivity)
									.setCurrentWorkId((int) workItemContainer
											.getChildAt(workPosition).getY());
						} else {
							((DataHolder) navActivity)
									.setCurrentWorkId(workItemContainer
											.getChildAt(workPosition).getTop());
						}

						Title title = currentTitles.get(workPosition);
						String workName = workNameView.getText().toString();

						// The details fragment receives a new Title carrying only the number and
						// the displayed name.
						Title works = new Title();
						works.setTitleNumber(title.getTitleNumber());
						works.setTitleName(workName);

						((DataHolder) navActivity).setCheckedTitleList(addList);

						// CatalogInfoFragment initialized with title number and name
						Fragment appFragment = new CatalogInfoFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("fromBMILive", true);
						bundle.putSerializable("works", works);

						loadNewFragment(appFragment, bundle);
					}
				};

				// A title number of -1 has no details screen, so tapping the name toggles the tick
				// instead.
				if (title.getTitleNumber() != -1) {
					// only make positions with full work info links to more
					// information
					work_name_container.setOnClickListener(detailsViewListener);
				} else {
					work_name_container.setOnClickListener(checkViewListener);
				}
			}

			// add footer to allow for loading additional items
			final LinearLayout paginationFooterView = (LinearLayout) workInflate
					.inflate(R.layout.pagination_footer, null);

			// Tapping the footer removes it and loads the next page; showWorkList adds a fresh
			// footer at the end after the redraw.
			paginationFooterView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					workItemContainer.removeView(paginationFooterView);

					new LoadNextResultSetTask().execute();
				}
			});

			workItemContainer.addView(paginationFooterView);
		}

		progressBar.setVisibility(View.GONE);
	}

	protected class LoadNextResultSetTask extends
			AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				String searchText = ((RobotoEditText) root
						.findViewById(R.id.catalog_list_search_text))
						.getText().toString();

				// rowNum is advanced before the fetch and undone in the catch block if the fetch
				// fails.
				rowNum += numRows;
				
				// The page is appended to the list cached in DataHolder, and the result is stored
				// back there so onResume and later pages see every loaded row.
				currentTitles = ((DataHolder) navActivity).getCachedTitles();
				
				// searching on titles in BMI Live within a catalog entity
				titles = TitleHelper.getBmiLiveTitleListSearch(context,
						entity.getEntityId(), searchText, null, rowNum, numRows);

				currentTitles = addNewTitlesToCurrent(titles, currentTitles);

				((DataHolder) navActivity).setCachedTitles(currentTitles);

			} catch (Exception e) {
				LOG.e(TAG, "Error retrieving data: ", e);
				// The page was not added, so the footer's next tap asks for it again.
				rowNum -= numRows;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// getString needs an attached fragment, so results that arrive after the fragment is
			// detached are dropped.
			if (isAdded()) {
				if (currentTitles != null) {
					showWorkList();
				} else {
					progressSpinner.setVisibility(View.GONE);
					progressText
							.setText(getString(R.string.catalog_search_no_results));
				}
			}
		}
	}

	/**
	 * Queries only when both currentTitles and titles are null, which happens on first creation
	 * and after startSearch; otherwise the retained rows are just redrawn.
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				
				if (currentTitles == null) {
					String searchText = ((RobotoEditText) root
							.findViewById(R.id.catalog_list_search_text))
							.getText().toString();

					((DataHolder) navActivity).setCurrentWorkId(-1);

					if (titles == null) {
						// searching on titles in BMI Live within a catalog
						// entity
						titles = TitleHelper.getBmiLiveTitleListSearch(context,
								entity.getEntityId(), searchText, null, rowNum,
								numRows);

						currentTitles = titles;

						((DataHolder) navActivity).setCachedTitles(titles);
						((DataHolder) navActivity).setCheckedTitleList(null);
					}
				}

			} catch (Exception e) {
				LOG.e(TAG, "Error retrieving data: ", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (isAdded()) {
				if (titles != null && titles.size() > 0) {
					showWorkList();
					// An offset of 0 (first row) or -1 (no row) needs no scroll.
					if (((DataHolder) navActivity).getCurrentWorkId() > 0) {
						focusOnView();
					}
				} else {
					// Brings the message text to the front so it is not hidden behind the list
					// views.
					progressText.getParent().bringChildToFront(progressText);
					progressSpinner.setVisibility(View.GONE);
					progressText
							.setText(getString(R.string.catalog_search_no_results));
				}
			}
		}
	}

	public void setOnClicks() {
		root.findViewById(R.id.edit_delete_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View catalogSonglistHeader = root
								.findViewById(R.id.catalog_songlist_header);
						// Hiding the search bar also closes the keyboard; showing it focuses the
						// text field and forces the keyboard open.
						if (catalogSonglistHeader.getVisibility() == View.VISIBLE) {
							catalogSonglistHeader.setVisibility(View.GONE);
							closeKeyboard();
						} else {
							catalogSonglistHeader.setVisibility(View.VISIBLE);

							// bring up keyboard and focus on search EditText
							RobotoEditText catalogListSearchText = (RobotoEditText) root
									.findViewById(R.id.catalog_list_search_text);
							catalogListSearchText.requestFocus();

							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
									0);

						}
					}
				});

		root.findViewById(R.id.done_editing).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeKeyboard();

						// if either of these lists has contents, process those
						// items checked before and after the search, and add
						// them to the setlist or performance titles
						if ((addList != null && addList.size() > 0)
								|| previousListCheckedTitles != null
								&& previousListCheckedTitles.size() > 0) {
							// Merges pre-search titles with the currently ticked rows and skips
							// duplicates by Title equality. Example: previous list [A],
							// currentTitles [A, B, C] and addList [0, 2] give [A, C].
							List<Title> allCurrentAndPreviousListCheckedItems = new ArrayList<Title>();
							if (previousListCheckedTitles != null) {
								allCurrentAndPreviousListCheckedItems
										.addAll(previousListCheckedTitles);
							}

							for (int index : addList) {
								Title thisTitle = currentTitles.get(index);
								// evaluate list for title in question and if
								// not in
								// previous search results, add it
								if (!allCurrentAndPreviousListCheckedItems
										.contains(thisTitle)) {
									allCurrentAndPreviousListCheckedItems
											.add(thisTitle);
								}
							}

							// get the appropriate current list to update
							List<Title> listInWhichToSaveTitles;

							if (performance) {
								listInWhichToSaveTitles = ((DataHolder) navActivity)
										.getPerformanceTitles();
							} else {
								listInWhichToSaveTitles = ((DataHolder) navActivity)
										.getSetlistTitles();
							}

							// just in case...
							if (listInWhichToSaveTitles == null) {
								// When the holder has no list yet, a new one is created, and the
								// setter call below stores it.
								listInWhichToSaveTitles = new ArrayList<Title>();
							}

							// append the items to the list
							listInWhichToSaveTitles
									.addAll(allCurrentAndPreviousListCheckedItems);

							// save the updated list back to the data holder
							if (performance) {
								((DataHolder) navActivity)
										.setPerformanceTitles(listInWhichToSaveTitles);
							} else {
								((DataHolder) navActivity)
										.setSetlistTitles(listInWhichToSaveTitles);
							}
						}
						
						if (getActivity() != null) {
							// Closes this screen once the selection has been saved, whether or not
							// anything was ticked.
							getActivity().onBackPressed();
						}
					}
				});

		root.findViewById(R.id.search_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startSearch();
					}
				});

		RobotoEditText catalogListSearchText = (RobotoEditText) root
				.findViewById(R.id.catalog_list_search_text);

		catalogListSearchText
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean keyConsumed = false;

						// Only the Done action starts a search and is consumed; any other action
						// returns false so the default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							startSearch();
							keyConsumed = true;
						}

						return keyConsumed;
					}
				});
	}

	/**
	 * Ticked positions will not match the new result rows, so they are turned into Title objects
	 * first. Example: addList [1] with currentTitles [A, B] adds B to previousListCheckedTitles,
	 * and showWorkList ticks B again if it appears in the new results.
	 */
	private void startSearch() {
		if (addList != null && addList.size() > 0) {
			if (previousListCheckedTitles == null) {
				previousListCheckedTitles = new ArrayList<Title>();
			}

			// need to keep track of selected (previous) Titles from pre-search,
			// any new titles selected from post-search, and items entered
			// during search bar entry. All will be added to the setlist on
			// fragment / activity close.
			for (int index : addList) {
				Title thisTitle = currentTitles.get(index);
				// evaluate list for title in question and if not in previous
				// search results, add it
				if (!previousListCheckedTitles.contains(thisTitle)) {
					previousListCheckedTitles.add(thisTitle);
				}
			}

			addList.clear();
		}
		closeKeyboard();
		progressBar.setVisibility(View.VISIBLE);
		// Both lists are nulled so LoadFragmentTask performs a new query instead of redrawing
		// cached rows, and the new query starts again at the first row.
		titles = null;
		currentTitles = null;
		rowNum = 0;
		if (workItemContainer != null) {
			workItemContainer.removeAllViews();
		}
		// The new task sees both lists as null and runs a fresh query from row 0 with the current
		// search text.
		new LoadFragmentTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// restore the checked title list when returning from the details
		// screen
		if (((DataHolder) navActivity).getCheckedTitleList() != null) {
			// This restores the ticked positions saved just before the details screen opened.
			addList = ((DataHolder) navActivity).getCheckedTitleList();
		}
		// clear / reset these references
		((DataHolder) navActivity).setCheckedTitleList(null);

		if (((DataHolder) navActivity).getCachedTitles() != null) {
			// The cached list holds every page loaded so far, so the rows match the positions
			// restored above.
			currentTitles = ((DataHolder) navActivity).getCachedTitles();
		}
	}
	
	// scroll to the last song title viewed
	private void focusOnView() {
		// Posting the scroll delays it until the current message finishes, which gives the rows
		// just added in showWorkList a chance to be laid out first.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				int lastSelected = ((DataHolder) navActivity).getCurrentWorkId();
				// The stored work id is a pixel offset within the scroll view, recorded when the
				// row was tapped.
				workItems.scrollTo(0, lastSelected);
			}
		});
	}
}
