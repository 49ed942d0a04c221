package com.talbetix.android.onlineservices.view.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talbetix.android.onlineservices.view.adapter.BandMemberListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class is responsible for:
 * 		- showing band information
 * 		- reactivate inactive band
 * 		- delete band members
 * 		- edit band name
 * 
 */
public class BandInfoFragment extends AppFragment implements EditableFragment {
	private static final String TAG = BandInfoFragment.class.getSimpleName();

	private List<BandMember> bandMembers = new ArrayList<BandMember>();
	private ListView bandMembersList;
	private BandMemberListAdapter bandMemberListAdapter;

	/**
	 * Positions in bandMembers of the members marked for deletion.
	 */
	private List<Integer> deleteList = new ArrayList<Integer>();
	/**
	 * The check views for the entries in deleteList, in the same order.
	 */
	private List<CheckedTextView> checkList = new ArrayList<CheckedTextView>();
	private String bandName = null;
	private String bandStatus = null;
	private Integer bandId = null;
	private Integer fromExisting;
	private boolean complete = false;
	private boolean deleteSuccess = true;
	private boolean bandCreateSuccess = true;
	private LinearLayout bandInfoFooter;
	private Band postDeleteBand;
	private Integer delBandId;
	private Integer delPendingId;
	private String newBandName = "";// holder for EditText
	private Integer delEntityId;// track delete entity
	/**
	 * Stays 0 until a member whose relationship type contains OWNER is found.
	 */
	private int bandOwner = 0;// band owner ID

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talbetix.android.onlineservices.view.fragment.AppFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(this.getClass().getSimpleName());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talbetix.android.onlineservices.view.fragment.AppFragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talbetix.android.onlineservices.view.fragment.AppFragment#onCreateView(
	 * android.view.LayoutInflater, android.view.ViewGroup,
	 * android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its layout params are not taken from the
		// container.
		root = inflater.inflate(R.layout.band_info, null);
		attachProgressViews();

		bandMembersList = (ListView) root.findViewById(R.id.band_member_list);
		root.findViewById(R.id.edit_header).setVisibility(View.GONE);	//remove edit header
		root.findViewById(R.id.loading).setVisibility(View.GONE);

		// set title header accordingly
		showTitle(getString(R.string.band_info_name));

		//set title for edit mode
		showEditTitle(getString(R.string.band_info_name));
		
		// set from flag
		if (getArguments().containsKey("FromExisting"))
			fromExisting = getArguments().getInt("FromExisting");
		else
			fromExisting = 0;

		// get Info from incoming bundle
		bandName = (String) getArguments().get("BandName");
		bandStatus = (String) getArguments().get("BandStatus");
		bandId = (Integer) getArguments().get("BandId");

		// inflate BandInfoFooter
		bandInfoFooter = (LinearLayout) inflater.inflate(
				R.layout.band_info_footer, null);

		// show return to band list button if user coming from existing or new/invite
		if (fromExisting.intValue() > 0) {
			root.findViewById(R.id.return_band_list).setVisibility(View.VISIBLE);
		}

		// show trash icon on band members list
		showEditTrashIcon();

		// Set onclick listener for members delete and footer
		setOnClick();

		new LoadFragmentTask().execute();
		return root;
	}


	/*
	 * set click listeners for band member list, header clicks and footer clicks
	 */
	protected void setOnClick() {
		bandMembersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View listView,
					int position, long id) {

				// check if adapter is in edit mode
				if (bandMemberListAdapter.getEditMode() == true) {
					// use if/else to set check mark; only one non-admin member can be selected
					if (deleteList.size() == 0
							&& bandMembers.get(position).getAdmin() == false) {
						deleteList.add(new Integer(position));
						CheckedTextView checked = (CheckedTextView) listView
								.findViewById(R.id.band_member_check);
						checked.setChecked(true);
						checkList.add(checked);
					} else if (deleteList.size() == 1
							&& bandMembers.get(position).getAdmin() == false) {
						CheckedTextView checked = (CheckedTextView) listView
								.findViewById(R.id.band_member_check);
						deleteList.remove(0);
						// Tapping the row that is already checked clears the selection. Tapping
						// another non-admin row moves the check mark to that row.
						if (checked.isChecked()) {
							checkList.get(0).setChecked(false);
							checkList.remove(0);
						} else {
							checkList.get(0).setChecked(false);
							checkList.remove(0);
							checked.setChecked(true);
							checkList.add(checked);
							deleteList.add(new Integer(position));
						}
					}
				}
			}
		});

		// edit existing band (on header) OnClick
		ImageView editView = (ImageView) root
				.findViewById(R.id.header_edit_icon);
		editView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startEdit();
			}
		});

		// edit delete band member OnClick
		ImageView deleteView = (ImageView) root
				.findViewById(R.id.edit_delete_icon);
		deleteView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			root.findViewById(R.id.loading).setVisibility(View.GONE);
			// Sort positions in descending order so that removing one member never shifts the
			// index of a later one. For positions 1 and 3, index 3 is removed first and index 1
			// still points at the same member.
			Comparator reverse=Collections.reverseOrder(); 
			Collections.sort(deleteList, reverse);
			// This is the same list object as bandMembers, not a copy, so each removal below also
			// changes members.
			List<BandMember> members = bandMembers;
			delBandId=bandId;
			int size = deleteList.size();
				for (Integer memberIndex : deleteList) {
					// size counts down from the number of selected positions, so complete becomes
					// true on the last one. With one selection, 1 goes to 0 on the first pass.
					if (--size == 0) {
						complete = true;
					}
					BandMember bm = members.get(memberIndex);
					try {
						// The delete task reads delBandId, delEntityId and delPendingId from the
						// fields, so they are set before execute is called.
						delPendingId = bm.getPendingId();
						delEntityId = bm.getBaseUser().getEntityId();
						new LoadDeleteBandFragmentTask().execute();
						// intValue() selects remove(int), which removes by position. Passing the
						// Integer itself would call remove(Object) and look for an equal
						// BandMember.
						bandMembers.remove(memberIndex.intValue());
					} catch (Exception ex) {
						LOG.e(TAG, ex.getMessage());
						Dialog dlg = NotificationUtil.errorInApp(
								getActivity(),
								"Error", "Failed to delete band member\n");
						dlg.show();
					}
				}
				//after deleting if complete flag true refresh list
				if(complete){
					deleteList.clear();
					bandMembers = members;
					bandMemberListAdapter.notifyDataSetChanged();
				}
			}
		});

		// Done editing onClick
		RelativeLayout doneView = (RelativeLayout) root
				.findViewById(R.id.done_editing);
		doneView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (checkRequiredfields()) {
					stopEdit();
				} else {
					Dialog dialog = NotificationUtil.errorInApp(
							getActivity(), "Required Fields",
							"Please enter all required fields to submit");
					dialog.show();
				}
			}
		});

		// make footer invite button clickable
		TextView invite = (TextView) bandInfoFooter.findViewById(R.id.invite);
		invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				// The loading view is shown while the invite screen loads.
				root.findViewById(R.id.loading).setVisibility(View.VISIBLE);;
				bundle.putSerializable("BandName", bandName);
				bundle.putSerializable("BandId", bandId);
				bundle.putSerializable("EntityId", entity.getEntityId());
				loadNewFragment(new BandInviteFragment(), bundle);
			}
		});

		TextView reactivate = (TextView) bandInfoFooter
				.findViewById(R.id.reactivate);
		reactivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				root.findViewById(R.id.loading).setVisibility(View.VISIBLE);
				new ReactivateFragmentTask().execute();
			}
		});

		// make return to existing band list button clickable
		TextView returnBandList = (TextView) root.findViewById(R.id.return_band_list);
		returnBandList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((DataHolder) navActivity).setReturnBandList(true);
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				// fromExisting is the number of back stack entries to pop. With 2, two pops return
				// to the fragment that opened the band flow.
				for (int i = 0; i < fromExisting.intValue(); i++) {
					// pop all the way back to the beginning fragment
					fm.popBackStack();
				}
			}
		});
	}

	/**
	 * check if required fields are filled out & set color to red for attention
	 * 
	 * @return boolean
	 */
	private boolean checkRequiredfields() {
		boolean formFilledOut = true;
		final int redColor = getResources().getColor(
				com.talbetix.android.onlineservices.R.color.red);

		// A name made only of whitespace counts as empty.
		if (((EditText) root.findViewById(R.id.edit_band_name)).getText()
				.toString().trim().equals("")) {
			((TextView) root.findViewById(R.id.edit_band_name))
					.setHintTextColor(redColor);
			formFilledOut = false;
		}
		return formFilledOut;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talbetix.android.onlineservices.view.fragment.EditableFragment#
	 * stopEdit()
	 */
	@Override
	public void stopEdit() {
		// override back button click when editing
		navActivity.setAppFragment(this);
		// Edit mode is cleared before the header and views switch back to their standard display.
		navActivity.setEditing(false);

		switchStandardHeader();

		root.findViewById(R.id.band_name).setVisibility(View.VISIBLE);
		root.findViewById(R.id.band_status).setVisibility(View.VISIBLE);
		root.findViewById(R.id.edit_band_name).setVisibility(View.GONE);

		bandMemberListAdapter.setEditMode(false);
		bandMemberListAdapter.notifyDataSetChanged();

		newBandName = ((EditText) root.findViewById(R.id.edit_band_name))
				.getText().toString();
		// The rename request is sent only when the edited text differs from the current name.
		if(!bandName.equals(newBandName)){
			try{
				new LoadEditBandFragmentTask().execute();
			}catch (Exception ex){
				Dialog dialog = NotificationUtil.errorInApp(
						getActivity(), "Error", "Unable to change band name: \n" + ex.getMessage());
				dialog.show();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talbetix.android.onlineservices.view.fragment.EditableFragment#
	 * startEdit()
	 */
	@Override
	public void startEdit() {
		// override back button click when editing
		navActivity.setAppFragment(this);
		// The fragment registers itself with the activity before entering edit mode, so the
		// activity's back handling reaches this fragment while editing.
		navActivity.setEditing(true);

		switchEditHeader();

		root.findViewById(R.id.band_name).setVisibility(View.GONE);
		root.findViewById(R.id.band_status).setVisibility(View.GONE);
		EditText editBand = (EditText) root.findViewById(R.id.edit_band_name);
		editBand.setVisibility(View.VISIBLE);
		// The edit field starts with the current name, so leaving it unchanged sends no rename.
		editBand.setText(bandName);

		bandMemberListAdapter.setEditMode(true);
		bandMemberListAdapter.notifyDataSetChanged();
	}

	/********************** ASYNC TASKS **************************/
	/**
	 * Async task that deletes a band member
	 * 
	 */
	protected class LoadDeleteBandFragmentTask extends
	AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Each delete starts out as a success, so an earlier failure is not reported again; a
			// failure sets deleteSuccess to false.
			deleteSuccess = true;
			try {
				postDeleteBand = BandHelper.deleteBandMember(context,delBandId, delEntityId, delPendingId);
				EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Band/DeleteBandMember", "Success", 1L);
			} catch (Exception e) {
				EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Band/DeleteBandMember", "Unsuccessful", 1L);					
				LOG.e(TAG, "failed to delete band member", e);
				deleteSuccess = false;						
			}
			return null;
		}
		protected void onPostExecute(String[] result) {
			//after delete operation set loading icon to gone
			root.findViewById(R.id.loading).setVisibility(View.GONE);			
			((TextView) root.findViewById(R.id.band_name)).setText(bandName);
			if (!deleteSuccess) {
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to delete band member\n");
				dlg.show();
			}
		}
	}

	/**
	 * Async task that reactivate band
	 * 
	 */
	protected class ReactivateFragmentTask extends
	AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				postDeleteBand = BandHelper.setBand(context, null, bandId,null, false);
			} catch (Exception e) {
				LOG.e(TAG, "failed to set band status", e);
			}
			return null;
		}

		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			root.findViewById(R.id.loading).setVisibility(View.GONE);

			// A non-null Band from setBand counts as a successful reactivation. Success switches
			// the footer from reactivate to invite.
			if (postDeleteBand != null) {
				EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Band/ReactivateBand", "Success", 1L);
				((TextView) root.findViewById(R.id.band_status)).setText("Active");
				bandInfoFooter.findViewById(R.id.invite).setVisibility(View.VISIBLE);
				bandInfoFooter.findViewById(R.id.reactivate).setVisibility(View.GONE);
				Dialog dlg = NotificationUtil.okOnlyInApp(getActivity(),"Success","Band Reactivated");
				dlg.show();
			} else {
				EasyTracker.getTracker().trackEvent("Service", "OLS/BMI Live/Band/ReactivateBand", "Unsuccessful", 1L);
				Dialog dlg = NotificationUtil.okOnlyInApp(getActivity(),"Reactivate Failed","Ensure you are the owner/admin of the band.");
				dlg.show();
			}
		}
	}

	/**
	 * Async task that edit band name
	 */
	protected class LoadEditBandFragmentTask extends
	AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			bandCreateSuccess = true;
			try {
				changeBandName();
			} catch (Exception e) {
				LOG.e(TAG, "failed to create new band", e);
				bandCreateSuccess = false;
			}
			return null;
		}
		//change band name
		protected void changeBandName(){
			// The same check is repeated here because newBandName is read when the task runs.
			if(!bandName.equals(newBandName)){
				try {
					BandHelper.setBand(context, entity.getEntityId(), bandId, newBandName, false);
				} catch (Exception e) {
					Dialog dlg = NotificationUtil.errorInApp(getActivity(),"Error", "Band name change failed\n");
					dlg.show();
				}
			}
		}

		protected void onPostExecute(String[] result) {
			// A failed rename keeps the name the band still has.
			if (bandCreateSuccess) {
				bandName = newBandName;
			}
			((TextView) root.findViewById(R.id.band_name)).setText(bandName);
			if (!bandCreateSuccess) {
				Dialog dlg = NotificationUtil.errorInApp(getActivity(), "Error", "Failed to create new band\n");
				dlg.show();
			}
		}
	}

	/**
	 * Async task to load the band and its active members
	 * 
	 */
	protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			try {
				LOG.d(TAG, "Entity ID: " + entity.getEntityId() + "User: " + entity.getEntityName());
				if (bandMembers != null)
					bandMembers.clear();					
				Band band = BandHelper.getBandByBandId(context, bandId);
				//check if band inactive if so display reactivate button
				if(band.getStatus().toUpperCase().equals("INACTIVE")){
					bandInfoFooter.findViewById(R.id.invite).setVisibility(View.GONE);
					bandInfoFooter.findViewById(R.id.reactivate).setVisibility(View.VISIBLE);
				}else{
					bandInfoFooter.findViewById(R.id.invite).setVisibility(View.VISIBLE);
					bandInfoFooter.findViewById(R.id.reactivate).setVisibility(View.GONE);
				}
				//start to create band member list
				List<BandMember> allMembers = band.getBandMembers();
				// The owner is taken from any member, including inactive ones. Only members whose
				// status is not INACTIVE are listed.
				for (BandMember member : allMembers) {
					// get current band owner id
					if(member.getRelationshipType().contains("OWNER"))
						bandOwner = member.getBaseUser().getEntityId();
					// keep only members that are not inactive
					if (!"INACTIVE".equals(member.getStatus().toUpperCase()))
						bandMembers.add(member);
				}
				// The adapter wraps the bandMembers list itself, so removals from that list appear
				// after notifyDataSetChanged.
				bandMemberListAdapter = new BandMemberListAdapter(context,R.layout.band_info_list_item, bandMembers);
				bandMemberListAdapter.setEditMode(false); 
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve bandMembers feed", e);
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);	
			// A null adapter means the load in doInBackground failed.
			if (bandMemberListAdapter!= null) {
				root.findViewById(R.id.loading).setVisibility(View.GONE);

				// make clickable in Class
				bandMembersList.addFooterView(bandInfoFooter, null, false);
				bandMembersList.setAdapter(bandMemberListAdapter);
				root.findViewById(R.id.band_member_list).setVisibility(
						View.VISIBLE);

				// change band name
				((TextView) root.findViewById(R.id.band_name))
				.setText(bandName);
				// change band status
				((TextView) root.findViewById(R.id.band_status))
				.setText(bandStatus);

				ListView lv = (ListView) root.findViewById(R.id.band_member_list);
				lv.setAdapter(bandMemberListAdapter);

				// hide invite and bottom line if not band owner, otherwise show edit icon
				if (entity.getEntityId() != bandOwner && AuthenticationHelper.getUser().getUserId() != bandOwner) {
					bandInfoFooter.findViewById(R.id.invite).setVisibility(View.GONE);
					bandInfoFooter.findViewById(R.id.bottomline).setVisibility(View.GONE);
				} else {
					showEditIcon();
				}

				// setOnClick is called again now that the adapter exists, and the new listeners
				// replace the ones set in onCreateView.
				setOnClick();
			} else {
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.no_band_members));
			}
		}
	}
}
