/*
 * Lists the bands of the current entity and lets owners delete, deactivate or activate them.
 * onCreateView starts LoadFragmentTask, which loads the bands through BandHelper and builds a
 * BandListAdapter. Only when that adapter exists does its onPostExecute show the list and wire the
 * row and header click listeners. In edit mode, a row tap asks an admin member to confirm an
 * action, sets currentBand and bandId, and starts DeleteFragmentTask, whose onPostExecute reads
 * currentBand and updateSuccess to pick the result dialog. Outside edit mode, a row tap opens
 * BandInfoFragment, and the add icon opens BandAddFragment.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.data.helper.BandHelper;
import com.talbetix.android.onlineservices.data.model.Band;
import com.talbetix.android.onlineservices.data.model.BandMember;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.adapter.BandListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;

public class BandListFragment extends AppFragment implements EditableFragment
{
	private static final String TAG = BandListFragment.class.getSimpleName();

	private List<Band> bands;
	private BandListAdapter bandListAdapter;
	private ListView bandsList;
	/**
	 * Entity id of the band chosen for the pending action, passed to BandHelper by
	 * DeleteFragmentTask.
	 */
	private int bandId;
	private String bandName;
	private List<Integer> deleteList = new ArrayList<Integer>();
	/**
	 * Set by DeleteFragmentTask after a successful delete; its onPostExecute also sets it when a
	 * status change returns a band with performances.
	 */
	private boolean updateSuccess = false;
	private boolean resumed = false;
	/**
	 * Band chosen in the confirm dialog; DeleteFragmentTask replaces it with the band returned by
	 * a status change, or with null on failure.
	 */
	private Band currentBand;
	
	public void onResume() {
		super.onResume();
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(getClass().getSimpleName());
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		root = inflater.inflate(R.layout.band_list, null);
		attachProgressViews();
		bandsList = (ListView) root.findViewById(R.id.bandList);
		root.findViewById(R.id.edit_header).setVisibility(View.GONE);

		showTitle(getString(R.string.band_list_title));
		showEditTitle(getString(R.string.band_list_title));

		// The have-a-code link is shown only when the logged-in user's id equals this entity's id.
		if(AuthenticationHelper.getUser().getUserId() == entity.getEntityId())
			root.findViewById(R.id.band_have_code).setVisibility(View.VISIBLE);

		showEditTrashIcon();
		showAddIcon();
		setAddOnClick();
		// Row and header click listeners are set only after the load succeeds, in
		// LoadFragmentTask.onPostExecute.
		new LoadFragmentTask().execute();

		return root;
	}

	protected void setOnClick()
	{
		bandsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				if(bandListAdapter.getEditMode())
				{
					if(view != null)
					{
						final Band thisRowBand = (Band) bandListAdapter.getItem(position);

						// Only a band where the current entity is an admin member gets a dialog;
						// in edit mode, taps on other rows do nothing.
						if(isOwner(thisRowBand)) {
							int thisBandPerformanceCount = thisRowBand.getPerformanceCount();
							String action;
							// Bands with no performances are deleted and others toggle status. For
							// example, 3 performances and status "Active" gives "Deactivate",
							// while 3 performances and any other status gives "Activate".
							if (thisBandPerformanceCount == 0)
								action = "Delete";
							else if (thisRowBand.getStatus().equals("Active"))
								action = "Deactivate";
							else
								action = "Activate";

							final Dialog dlg = NotificationUtil.acceptInApp(getActivity(),
									action + " Band?",
									"Are you sure you want to "+ action.toLowerCase()+" band '" + thisRowBand.getName() + "' ?");
							dlg.show();
							dlg.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dlg.dismiss();
									// currentBand and bandId must be set before the task starts,
									// since its doInBackground reads both.
									currentBand = thisRowBand;
									bandId = currentBand.getEntityId();
									progressBar.setVisibility(View.VISIBLE);
									new DeleteFragmentTask().execute();
								}
							});
						}
					}
				}
				else
				{
					// Outside edit mode, the tap opens the band's details and passes its name,
					// status and id in the bundle.
					Band band = (Band) bandListAdapter.getItem(position);
					Fragment appFragment = new BandInfoFragment();
					Bundle bundle = new Bundle();
					bundle.putString("BandName", band.getName());
					bundle.putString("BandStatus", band.getStatus());
					bundle.putInt("BandId", band.getEntityId());
					loadNewFragment(appFragment, bundle);
				}
			}

		});

		TextView subButton = (TextView) root.findViewById(R.id.band_have_code);
		subButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				HaveInviteCode();
			}
		});

		ImageView editView = (ImageView) root.findViewById(R.id.header_edit_icon);
		editView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				startEdit();
			}
		});

		RelativeLayout doneView = (RelativeLayout) root.findViewById(R.id.done_editing);
		doneView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				stopEdit();
			}
		});
	}

	public void setAddOnClick()
	{
		View addIcon = root.findViewById(R.id.header_add_icon);

		addIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view)
			{
				Fragment appFragment = new BandAddFragment();
				loadNewFragment(appFragment);
			}
		}
				);
	}

	/*******************************************************************************
	 * 
	 *                          EDIT LOGIC
	 *  
	 *******************************************************************************/

	public void onBackPressed() {

	}

	public void stopEdit()
	{
		navActivity.setAppFragment(this);
		navActivity.setEditing(false);
		switchStandardHeader();

		bandListAdapter.setEditMode(false);
		bandListAdapter.notifyDataSetChanged();
	}

	/**
	 * Registers this fragment with the activity and flags editing; notifyDataSetChanged redraws
	 * the rows in the adapter's new mode.
	 */
	public void startEdit()
	{
		navActivity.setAppFragment(this);
		navActivity.setEditing(true);
		switchEditHeader();

		bandListAdapter.setEditMode(true);
		bandListAdapter.notifyDataSetChanged();

		root.findViewById(R.id.edit_delete_icon).setVisibility(View.GONE);

		System.out.println("END OF BA");
	}

	public void HaveInviteCode()
	{
		Fragment appFragment = new InviteCodeFragment();
		loadNewFragment(appFragment);
	}

	/**
	 * Looks the band up by list index, so it throws if bands is not loaded or the index is out of
	 * range.
	 */
	public boolean isOwner(Integer position) {
		return isOwner(bands.get(position));
	}
	public boolean isOwner(Band selectedBand){
		List<BandMember> bandMembers = selectedBand.getBandMembers();
		int currId = entity.getEntityId();
		boolean isAdmin = false;

		// Checks every member and returns true if any member's user entity id matches the current
		// entity and that member is an admin; an empty member list gives false.
		for (BandMember member : bandMembers) {
			if (currId == member.getBaseUser().getEntityId() && member.getAdmin())
				isAdmin = true;
		}
		return isAdmin;

	}

	/*******************************************************************************
	 * 
	 *                          BACKGROUND TASKS
	 *  
	 *******************************************************************************/


	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]>
	{ 
		protected String[] doInBackground(Void... params) {
			try {
				LOG.d(TAG, "Entity ID: " + entity.getEntityId() + "User: " + entity.getEntityName());
				// Any exception here leaves bandListAdapter unset, so onPostExecute shows the
				// no-bands text instead of the list.
				bands = BandHelper.loadBands(context, entity.getEntityId());


				// Edit mode starts off, so row taps open band details until startEdit is called.
				bandListAdapter = new BandListAdapter(context, R.layout.band_list_item, bands, entity);
				bandListAdapter.setEditMode(false);


			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve bands feed", e);
			}
			return null;
		}

		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);

			if(bandListAdapter != null)
			{
				bandsList.setAdapter(bandListAdapter);
				progressBar.setVisibility(View.GONE);

				root.findViewById(R.id.bandList).setVisibility(View.VISIBLE);

				((TextView) root.findViewById(R.id.entity_name)).setText(entity.getEntityName());
				showEditIcon();
				setOnClick();


			}
			else
			{
				// Only the spinner is hidden, so the progress text stays visible to show the
				// no-bands message.
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.no_bands));
			}
		}

	}

	/**
	 * Carries out the confirmed action on currentBand: it deletes the band when it has no
	 * performances, and otherwise activates or deactivates it through BandHelper.setBand.
	 */
	protected class DeleteFragmentTask extends AsyncTask<Void, Void, String[]>{

		protected String[] doInBackground(Void... params) 
		{
			// Each task reports its own result, not one left from an earlier task.
			updateSuccess = false;
			try
			{
					// The delete path leaves currentBand unchanged, so onPostExecute still holds
					// the band to take out of the list.
					if(currentBand.getPerformanceCount() == 0){
						if(BandHelper.deleteBand(context, bandId)){
							EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/DeleteBand", "Success", 1L);
							updateSuccess = true;
						}
						else {
							EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/DeleteBand", "Unsuccessful", 1L);
							updateSuccess = false;
						}
					}
					else {
						// An "Active" band is deactivated; any other status is activated.
						boolean deactivate = currentBand.getStatus().equals("Active");
						// currentBand is replaced with the helper's result, so a failed status
						// change leaves it null (also when the request throws) and onPostExecute
						// reports failure.
						currentBand = BandHelper.setBand(context, null, bandId, null, deactivate);
						if (currentBand != null){
							EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/"+((deactivate)? "DeactivateBand" : "ActivateBand"), "Success", 1L);
						}
						else {
							EasyTracker.getTracker().trackEvent("Service","OLS/BMI Live/Band/"+((deactivate)? "DeactivateBand" : "ActivateBand"), "Unsuccessful", 1L);
						}
					}
			} catch (Exception e) {
				LOG.e(TAG, "failed to set band status", e);
				// Clearing currentBand makes onPostExecute report failure; in the delete path,
				// updateSuccess also stays false.
				currentBand = null;
			}

			return null;
		}

		protected void onPostExecute(String[] result) 
		{
			super.onPostExecute(result);

				progressBar.setVisibility(View.GONE);
				// bandPerformanceCount stays 0 when currentBand is null, and it then selects
				// between the delete and status-change messages.
				Integer bandPerformanceCount = 0;
				if (currentBand != null) {
					bandPerformanceCount = currentBand.getPerformanceCount();
					// a returned band only signals success for activate/deactivate; deletion reports via updateSuccess
					if (bandPerformanceCount != 0)
						updateSuccess = true;
					bandListAdapter.notifyDataSetChanged();
				}

				if(updateSuccess) {
					deleteList.clear();

					Dialog dlg;
					// Zero performances here means the delete path: the picked band is removed
					// from the list, the activity's cached bands are updated and the rows are
					// redrawn.
					if (bandPerformanceCount == 0) {
						dlg = NotificationUtil.notifyInApp(getActivity(), "Delete Successful",
								"Successfully deleted band.", false, false);

						bands.remove(currentBand);
						((DataHolder) navActivity).setCachedBands(bands);
						bandListAdapter.notifyDataSetChanged();
					} else {
						// The returned band's status drives the text: "Active" gives "Activation
						// Successful", and any other status gives "Deactivation Successful".
						dlg = NotificationUtil.notifyInApp(getActivity(), ((currentBand.getStatus().equals("Active"))?"A":"Dea") + "ctivation Successful",
							"Successfully " + ((currentBand.getStatus().equals("Active"))?"":"de") + "activated band.", false, false);
						bandListAdapter.setEditMode(false);
						// A new BandListFragment is loaded so the bands are fetched again with the
						// changed status.
						loadNewFragment(new BandListFragment());
					}

					dlg.show();
				} else {
					// This dialog is shown for any failure, whether a delete or a status change.
					Dialog dlg = NotificationUtil.notifyInApp(
							getActivity(),
							"Delete failed",
							"Ensure you are the owner/admin of the band."
					);
					dlg.show();
				}

			}
		}

}
