/*
 * Lets the user build or edit a list of song titles, either as a named setlist (new when setlistId
 * is 0, existing when it is positive) or as a performance's song list, and then save it.
 * onCreateView wires the buttons and starts LoadFragmentTask, which fills titles from the
 * activity's DataHolder or, for an existing setlist, from SetlistHelper, and then draws one
 * checkable row per title. The titles and the indices of checked rows are shared with other
 * screens through DataHolder, and onResume reads them back when the user returns. The done button
 * checks the list and runs createSetlistTask or updateSetListTask, whose result leads either to an
 * error dialog or back to the previous screen.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.SetlistHelper;
import com.talbetix.android.onlineservices.data.model.Setlist;
import com.talbetix.android.onlineservices.data.model.SetlistDetail;
import com.talbetix.android.onlineservices.data.model.Title;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.TitleListAdapter;
import com.talbetix.android.onlineservices.view.widget.RobotoEditText;
import com.talbetix.android.onlineservices.view.widget.RobotoTextView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *         Setlist Edit screen for Setlist and Performance
 */

public class SetlistEditFragment extends AppFragment {

  private static final String TAG = TemplateEditFragment.class.getSimpleName();
  /**
   * Outside performance mode, a positive value loads an existing setlist and 0 starts a new one;
   * any other value ends in the retrieval error shown by LoadFragmentTask.
   */
  private int setlistId;
  private TitleListAdapter titleListAdapter;
  private List<Title> titles;
  private LinearLayout songContainer;
  private List<Integer> checkList = new ArrayList<Integer>();
  /**
   * Positions in titles of the rows whose check is set; the delete icon removes those titles, and
   * the list is parked in DataHolder so the checks survive a visit to the catalog info screen.
   */
  private List<Integer> deleteList = new ArrayList<Integer>();
  /**
   * Set in the background step of the save tasks when SetlistHelper returns a setlist and read in
   * onPostExecute; only a fault message sets it back to false.
   */
  private Boolean updateSetlistSuccessful = false;
  private Setlist setlist;
  private boolean performance;
  private SetlistDetail setlistDetail;
  /**
   * Captured from the name field on the done click and sent by createSetlistTask.
   */
  private String setlistNameEntered = null;

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance().activityStop(getActivity());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    EasyTracker.getInstance().activityStart(getActivity());
    super.onCreate(savedInstanceState);
    // Requires arguments; a missing setlistId reads as 0, the new-setlist case.
    setlistId = getArguments().getInt("setlistId");
    performance = getArguments().getBoolean("performance", false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.setlist_edit, null);
    attachProgressViews();
    if (performance) {
      root.findViewById(R.id.create_performance).setVisibility(View.GONE);
      showEditTitle(getString(R.string.performance_edit_add_songs));
    } else {
      if (setlistId > 0)
        showEditTitle(getString(R.string.setlist_edit));
      else
        showEditTitle(getString(R.string.setlist_add));
    }
    contentList = (ListView) root.findViewById(R.id.list);
    setOnClicks();
    // Runs after the click wiring, so titles can still be null until onPostExecute calls
    // showTitles.
    new LoadFragmentTask().execute();
    return root;
  }

  private void showTitles() {
    // With no titles nothing is added, so the no-songs notice stays visible and the trash icon is
    // not shown.
    if (titles != null && titles.size() > 0) {
      LayoutInflater songInflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      songContainer = (LinearLayout) root.findViewById(R.id.song_container);
      for (int i = 0; i < titles.size(); i++) {
        final LinearLayout songListItem = (LinearLayout) songInflate.inflate(R.layout.checked_song_list_item, null);
        RobotoTextView songName = (RobotoTextView) songListItem.findViewById(R.id.song_name);
        RobotoTextView songPosition = (RobotoTextView) songListItem.findViewById(R.id.song_position);
        RobotoTextView checkedSongPositionView = (RobotoTextView) songListItem.findViewById(R.id.checked_song_position);
        Title title = titles.get(i);
        songName.setText(title.getTitleName());
        // Each row holds its index as hidden text, because the click listeners get only the
        // clicked view and must find the title again; the third row holds "2".
        songPosition.setText(Integer.toString(i));
        checkedSongPositionView.setText(Integer.toString(i));
        songContainer.addView(songListItem);
        CheckedTextView songCheck = (CheckedTextView) songListItem.findViewById(R.id.song_check);
        // Restores checks for indices already in deleteList, such as ones brought back from
        // DataHolder in onResume.
        if (deleteList.contains(i)) {
          songCheck.setChecked(true);
        }
        RelativeLayout checkContainer = (RelativeLayout) songListItem.findViewById(R.id.song_check_container);
        checkContainer.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            CheckedTextView songCheck = (CheckedTextView) view.findViewById(R.id.song_check);
            RobotoTextView checkedSongPositionView = (RobotoTextView) view.findViewById(R.id.checked_song_position);
            // The index is read back from the row's text instead of being captured from the loop.
            Integer checkedSongPosition = Integer.parseInt(checkedSongPositionView.getText().toString());
            Title title = titles.get(checkedSongPosition);
            if (songCheck.isChecked() == false) {
              songCheck.setChecked(true);
              deleteList.add(checkedSongPosition);
            } else {
              songCheck.setChecked(false);
              // indexOf finds the value and remove(int) drops that slot: with deleteList [4, 1],
              // unchecking row 1 finds slot 1 and leaves [4].
              int deleteListItemIndex = deleteList.indexOf(checkedSongPosition);
              deleteList.remove(deleteListItemIndex);
            }
          }
        });
        RelativeLayout song_name_container = (RelativeLayout) songListItem.findViewById(R.id.song_name_container);
        song_name_container.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            final Fragment appFragment;
            final Bundle bundle;
            final RobotoTextView songNameView = (RobotoTextView) view.findViewById(R.id.song_name);
            final RobotoTextView songPositionView = (RobotoTextView) view.findViewById(R.id.song_position);
            final Integer songPosition = Integer.parseInt(songPositionView.getText().toString());
            final Title title = titles.get(songPosition);
            final String songName = songNameView.getText().toString();
            final Title works = new Title();
            // The catalog lookup gets the title number when it is 0 or more, otherwise the title
            // id.
            if (title.getTitleNumber() > -1 ) {
              works.setTitleNumber(title.getTitleNumber());
            } else {
              works.setTitleId(title.getTitleId());
            }
            works.setTitleName(songName);
            // Only rows with a non-negative id or number open the info screen; before leaving, the
            // checked indices are stored in DataHolder so onResume can restore them.
            if (title.getTitleId() > -1 || title.getTitleNumber() > -1) {
              ((DataHolder) navActivity).setCheckedTitleList(deleteList);
              appFragment = new CatalogInfoFragment();
              bundle = new Bundle();
              bundle.putSerializable("works", works);
              bundle.putBoolean("fromBMILive", true);
              loadNewFragment(appFragment, bundle);
            }
          }
        });
      }
      root.findViewById(R.id.no_songs).setVisibility(View.GONE);
      showEditTrashIcon();
    }
  }

  public void setOnClicks() {
    // Opens the setlist list in performance mode so songs can be taken from a saved setlist.
    root.findViewById(R.id.add_from_set_list).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        closeKeyboard();
        final Fragment appFragment = new SetlistListFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("performance", true);
        loadNewFragment(appFragment, bundle);
      }
    });
    root.findViewById(R.id.add_available).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        closeKeyboard();
        final Fragment appFragment = new SetlistEditAddAvailableFragment();
        final Bundle bundle = new Bundle();
        // The picker learns the mode from a bundle flag, and the current titles go into the
        // DataHolder slot of that mode.
        if (performance) {
          bundle.putBoolean("performance", true);
          ((DataHolder) navActivity).setPerformanceTitles(titles);
        } else {
          bundle.putBoolean("setlist", true);
          ((DataHolder) navActivity).setSetlistTitles(titles);
        }
        loadNewFragment(appFragment, bundle);
      }
    });
    root.findViewById(R.id.create_performance).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        closeKeyboard();
        // The current titles are handed over as performance titles for the new performance.
        final Fragment appFragment = new PerformanceEditFragment();
        final Bundle bundle = new Bundle();
        ((DataHolder) navActivity).setPerformanceTitles(titles);
        loadNewFragment(appFragment, bundle);
      }
    });
    root.findViewById(R.id.add_cover).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        closeKeyboard();
        final Fragment appFragment = new SetlistEditCoverSearchFragment();
        final Bundle bundle = new Bundle();
        // In performance mode only the flag is passed; setlist mode also stores the current titles
        // in DataHolder.
        if (performance) {
          bundle.putBoolean("performance", true);
        } else {
          bundle.putBoolean("setlist", true);
          ((DataHolder) navActivity).setSetlistTitles(titles);
        }
        loadNewFragment(appFragment, bundle);
      }
    });
    root.findViewById(R.id.done_editing).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setlistNameEntered = ((RobotoEditText) root.findViewById(R.id.setlist_edit_setlist_name)).getText().toString();
        // Saving needs at least one title in every mode.
        if (titles == null || titles.size() == 0) {
          final Dialog dialog = NotificationUtil.errorInApp(getActivity(), "No Titles",
                  "Please add titles before saving");
          dialog.show();
        } else if (setlistDetail == null || performance) {
          if (!performance) {
            if (!setlistNameEntered.equals("")) {
              new createSetlistTask().execute();
            } else {
              final Dialog dialog = NotificationUtil.errorInApp(getActivity(), "Error creating Setlist",
                      "You must enter a setlist name");
              dialog.show();
            }
          } else if (performance && setlistDetail != null) {
            ((DataHolder) navActivity).setPerformanceTitles(titles);
            new updateSetListTask().execute();
          } else {
            ((DataHolder) navActivity).setPerformanceTitles(titles);
            if (getActivity() != null)
              getActivity().onBackPressed();
          }
        } else {
          // The name captured above becomes the template name that the update task sends.
          if (!setlistNameEntered.equals(null)) {
            setlistDetail.setTemplateName(setlistNameEntered);
          }
          new updateSetListTask().execute();
        }
      }
    });

    final ImageView deleteView = (ImageView) root.findViewById(R.id.edit_delete_icon);
    deleteView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // remove from the highest position down so earlier indices stay valid
        final Comparator reverseSort = Collections.reverseOrder();
        // Example: [1, 3] becomes [3, 1]; removing index 3 first leaves index 1 in place, while
        // removing 1 first would shift the intended item 3 to index 2.
        Collections.sort(deleteList, reverseSort);
        for (int index : deleteList) {
          // The loop variable is an int, so this is remove by position, not removal of an Integer
          // value.
          titles.remove(index);
        }
        // The indices are dropped because they no longer match the shortened list.
        deleteList.clear();
        songContainer = (LinearLayout) root.findViewById(R.id.song_container);
        if (songContainer != null) {
          // Old rows are removed before showTitles rebuilds them with fresh positions.
          songContainer.removeAllViews();
        }
        showTitles();
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    EasyTracker.getInstance().activityStart(getActivity());
    EasyTracker.getInstance().setContext(context);
    final Tracker tracker = EasyTracker.getTracker();
    tracker.setAppScreen(getClass().getSimpleName());
    // A performance title list found in DataHolder replaces titles on every resume, in either
    // mode.
    if (((DataHolder) navActivity).getPerformanceTitles() != null)
      titles = ((DataHolder) navActivity).getPerformanceTitles();
    // The checked indices are taken once and then cleared in DataHolder, so a later resume keeps
    // the fragment's own list.
    if (((DataHolder) navActivity).getCheckedTitleList() != null)
      deleteList = ((DataHolder) navActivity).getCheckedTitleList();
    ((DataHolder) navActivity).setCheckedTitleList(null);
  }

  protected class createSetlistTask extends AsyncTask<Void, Void, String[]> {
    @Override
    protected String[] doInBackground(Void... params) {
      try {
        // An exception is logged and leaves the success flag untouched.
        Setlist setlist = SetlistHelper.createSetlist(context, entity.getEntityId(), setlistNameEntered, titles);
        if (setlist != null)
          updateSetlistSuccessful = true;
      } catch (Exception e) {
        LOG.e(TAG, "Error tagging location ", e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
      super.onPostExecute(result);
      // A screen left while saving has nothing to show the outcome on.
      if (!isAdded())
        return;
      // Any non-empty fault text from SetlistHelper is shown as the duplicate-setlist message, and
      // it is checked before the success flag.
      if (!SetlistHelper.faultError.equals("")) {
        Dialog dlg = NotificationUtil.errorInApp(getActivity(),
                getString(R.string.setlist_edit_duplicate_setlist_header),
                getString(R.string.setlist_edit_duplicate_setlist));
        dlg.show();
        updateSetlistSuccessful = false;
      } else {
        // On success the save is tracked and the screen is left.
        if (updateSetlistSuccessful) {
          EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Setlist/SaveNewSetlist",
                  "Success", 1l);
          if (getActivity() != null)
            getActivity().onBackPressed();
        } else {
          EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Setlist/SaveNewSetlist",
                  "Unsuccessful", 1l);
          Dialog dialog = NotificationUtil.errorInApp(getActivity(),
                  getString(R.string.setlist_edit_error_header),
                  getString(R.string.setlist_edit_error));
          dialog.show();
        }
      }
    }
  }

  protected class updateSetListTask extends AsyncTask<Void, Void, String[]> {
    @Override
    protected String[] doInBackground(Void... params) {
      try {
        // Sends setlistDetail's name and id with the current titles and keeps the result in the
        // setlist field.
        setlist =
                SetlistHelper.updateSetlist(context, entity.getEntityId(),
                        setlistDetail.getTemplateName(), setlistDetail.getTemplateId(), titles);
        if (setlist != null)
          updateSetlistSuccessful = true;
      } catch (Exception e) {
        LOG.e(TAG, "Error tagging location ", e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
      super.onPostExecute(result);
      // A screen left while saving has nothing to show the outcome on.
      if (!isAdded())
        return;
      if (!SetlistHelper.faultError.equals("")) {
        Dialog dlg;
        // Only fault text containing "duplicate" gets the duplicate message; other faults get the
        // general error.
        if (SetlistHelper.faultError.contains("duplicate")) {
          dlg = NotificationUtil.errorInApp(getActivity(),
                  getString(R.string.setlist_edit_duplicate_setlist_header),
                  getString(R.string.setlist_edit_duplicate_setlist));
        } else {
          dlg = NotificationUtil.errorInApp(getActivity(),
                  getString(R.string.setlist_edit_error_header),
                  getString(R.string.setlist_edit_error));
        }
        dlg.show();
        updateSetlistSuccessful = false;
      } else {
        if (updateSetlistSuccessful) {
          EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Setlist/SaveUpdateSetlist",
                  "Success", 1l);
          if (getActivity() != null)
            getActivity().onBackPressed();
        } else {
          EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Setlist/SaveUpdateSetlist",
                  "Unsuccessful", 1l);
          // A failure without fault text shows the error dialog and still leaves the screen.
          Dialog dialog = NotificationUtil.errorInApp(getActivity(),
                  getString(R.string.setlist_edit_error_header),
                  getString(R.string.setlist_edit_error));
          dialog.show();
          closeKeyboard();
          if (getActivity() != null)
            getActivity().onBackPressed();
        }
      }
    }
  }

  protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
    @Override
    protected String[] doInBackground(Void... params) {
      if (performance) {
        // Performance titles come only from DataHolder.
        titles = ((DataHolder) navActivity).getPerformanceTitles();
      } else if (setlistId > 0) {
        try {
          setlistDetail = SetlistHelper.loadSetlistDetailById(context, setlistId);
          // Titles in DataHolder take precedence over the saved ones, so edits made on another
          // screen survive the reload; the saved list is the fallback.
          titles = ((DataHolder) navActivity).getSetlistTitles();
          if (titles == null)
            titles = setlistDetail.getTitles();
        } catch (Exception e) {
          // A failed load leaves setlistDetail null, which onPostExecute turns into the error
          // text.
          LOG.e(TAG, "Error retrieving data: ", e);
        }
      } else {
        titles = ((DataHolder) navActivity).getSetlistTitles();
      }
      return null;
    }

    @Override
    protected void onPostExecute(String[] result) {
      super.onPostExecute(result);
      if (performance) {
        showTitles();
        // Performance mode has no name field and offers adding from a saved setlist instead.
        root.findViewById(R.id.setlist_edit_setlist_name).setVisibility(View.GONE);
        root.findViewById(R.id.add_from_set_list).setVisibility(View.VISIBLE);
        root.findViewById(R.id.add_set_list_spacer).setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
      } else if (setlistDetail != null) {
        final EditText setlistName = ((EditText) root.findViewById(R.id.setlist_edit_setlist_name));
        setlistName.setText(setlistDetail.getTemplateName());
        showTitles();
        progressBar.setVisibility(View.GONE);
      } else if (setlistId == 0) {
        if (titles != null)
          showTitles();
        progressBar.setVisibility(View.GONE);
      } else if (isAdded()) {
        progressSpinner.setVisibility(View.GONE);
        progressText.setText(getString(R.string.error_retrieving_setlist));
      }
    }
  }
}
