/*
 * Collects a performer band name: the Done view checks that the name is not blank, hands it to the
 * holder activity through setPerformerBandName, and goes back. A blank name turns the field's hint
 * red and shows the invalid-performer dialog.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.DataHolder;
import com.talbetix.android.onlineservices.view.activity.NavActivity;

public class BandArtistEditFragment extends AppFragment {

	private static final String TAG = BandArtistEditFragment.class.getSimpleName();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity must be a NavActivity for this cast and must also implement DataHolder for
		// the cast in the Done handler.
		navActivity = (NavActivity) activity;	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.band_artist_edit, null);

		showTitle(getString(R.string.add_performer_title));
		
		setOnClick();

		return root;
	}

	protected void setOnClick() {
		
		RelativeLayout doneView = (RelativeLayout) root.findViewById(R.id.done_editing);
		doneView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if(checkRequiredfields()){
					// The name is stored as typed; the check trims only to test for blank, so " Ab
					// " is saved with its spaces.
					String name = ((EditText)root.findViewById(R.id.band_artist_edit_band_artist_name)).getText().toString();
					
					((DataHolder) navActivity).setPerformerBandName(name);
					
					// Goes back only while attached; the name has already been stored either way.
					if (getActivity() != null) {
					getActivity().onBackPressed();
					}
				}else{
					
					Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.
                            dialog_form_performer_invalid_performer_header), getString(R.string.dialog_form_performer_invalid_performer_body));
					dialog.show();
					
				}
			}
		});
	}

	private boolean checkRequiredfields() {
		boolean formFilledOut = true;
		
		// check the fields are not left blank and mark as red
		
		int redColor = getResources().getColor(R.color.red);
		// A name of only spaces fails this check, for example "   " trims to "".
		if (((EditText)root.findViewById(R.id.band_artist_edit_band_artist_name)).getText().toString().trim().equals("")){
			((TextView)root.findViewById(R.id.band_artist_edit_band_artist_name)).setHintTextColor(redColor);
			formFilledOut = false;
		}		
		
		return formFilledOut;
	}
	
}
