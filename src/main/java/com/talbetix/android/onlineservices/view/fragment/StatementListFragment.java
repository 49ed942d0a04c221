/*
 * Lists statements for the current app and account, and opens a tapped statement as a PDF.
 * LoadFragmentTask first calls checkAccounts when no account is chosen, then loads statements for
 * the account. Its onPostExecute then shows the account list, a no accounts message, the
 * statements or a no statements message, checked in that order. Tapping a statement stores it in a
 * field, and DownloadPDFTask fetches that document through StatementHelper into the uri field
 * before viewPdf hands it to a viewer.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AppHelper;
import com.talbetix.android.onlineservices.data.helper.StatementHelper;
import com.talbetix.android.onlineservices.data.model.Statement;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.adapter.StatementListAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class StatementListFragment extends AppFragment {
	private static final String TAG = StatementListFragment.class.getSimpleName();

	private StatementListAdapter statementListAdapter;
	private ArrayList<Statement> statements;
	
	/**
	 * The statement last tapped; DownloadPDFTask reads it, so it must be set before that task
	 * runs.
	 */
	private Statement statement = null;
	
	/**
	 * Location of the downloaded PDF, written on DownloadPDFTask's background thread and read in
	 * its onPostExecute; null when no document came back.
	 */
	private Uri uri;

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance().activityStart(getActivity());

		// No account chosen yet, so start with the top level layout
		if (account == null) {
			firstView = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Records the screen under a view name chosen by app id; any other app records no view
		// here.
		if (app.getAppId() == AppHelper.APP.TAX_STATEMENTS.getAppId()) {
			EasyTracker.getTracker().trackView("OLS/Tax Statements");
		} else if (app.getAppId() == AppHelper.APP.ROYALTY_STATEMENTS.getAppId()) {
			EasyTracker.getTracker().trackView("OLS/Royalty Statements");
		}

		root = inflater.inflate(R.layout.statement_list, null);

		attachProgressViews();

		contentContainer = root.findViewById(R.id.content_container);
		contentList = (ListView) root.findViewById(R.id.list);
		
		// firstView, set in onCreate when no account is chosen, selects the top level layout
		// instead of the one for a chosen account.
		if (firstView)
			setupTopListDisplay();
		else
			setupSecondListDisplay();

		new LoadFragmentTask().execute();
		return root;
	}
	
    private void viewPdf(Uri uri){ 
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Asks the system for any activity that can show a PDF; when none exists, startActivity
        // throws ActivityNotFoundException, and the dialog below offers to open the market listing
        // for a reader.
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
 
            builder.setTitle("No Application Found");
            builder.setMessage("We could not find an application to view PDFs. Would you like to download one from Android Market?");
            builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                            startActivity(marketIntent);
                        }
            });
            builder.setNegativeButton("No, Thanks", null);
            builder.create().show();
        }
    }
    
    public String getPDFUrl(int documentID) {
    	// Joins the service base, a string resource path and the id; e.g. documentID 42 makes the
    	// address end with ?documentId=42.
    	return BmiApplication.SOA_BASE_URL + getString(R.string.get_PDF_rest_url) + "?documentId=" + documentID;
    }

    private void setOnClick() {
		contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped statement is kept in a field for DownloadPDFTask, and the progress
				// bar stays visible until that task finishes.
				statement = (Statement) statementListAdapter.getItem(position);	
				progressBar.setVisibility(View.VISIBLE);	
				
				DownloadPDFTask task = new DownloadPDFTask();
				task.execute();
			}
		});
	}

    @Override
	public void onResume() {
    	super.onResume();

		EasyTracker.getInstance().activityStart(getActivity());
		EasyTracker.getInstance().setContext(context);
		@SuppressWarnings("static-access")
		Tracker tracker = EasyTracker.getTracker();
		tracker.setAppScreen(this.getClass().getSimpleName());
		
		// Cleans the statements directory each time the fragment resumes, including when the user
		// comes back from the PDF viewer.
		StatementHelper.cleanStatementsDir(context);
	}

    private class LoadFragmentTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// checkAccounts runs only while no account is chosen, and statements are loaded only
			// if an account is set after it.
			if (account == null) {
				checkAccounts();
			}
			
			if (account != null) {
				LOG.d(TAG, "Account not null, get statements");
				// If we have the account get statements
				try {
					statements = StatementHelper.loadStatements(getActivity(), app, account.getAccountId());
					statementListAdapter = new StatementListAdapter(context, R.layout.statement_list_item, statements);
				} catch (Exception e) {
					// On failure statements and statementListAdapter keep their earlier values; if
					// statements is still null, onPostExecute shows the no statements text.
					LOG.e(TAG, "failed to retrieve statement feed", e);
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// A screen left before the load finished has nothing to show it on.
			if (!isAdded()) {
				return;
			}

			// The account adapter takes priority: when it exists, the account list is shown even
			// if an account is set.
			if (accountListAdapter != null) {
				LOG.d(TAG, "show accounts");
				((TextView) root.findViewById(R.id.list_header_text)).setText(getString(R.string.accounts_heading));
				showAccountList();
				
				// Remove the progress spinner
				contentContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

			} else if (account == null) {
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.no_accounts));
				
			} else if (statements != null && statements.size() > 0) {
				contentList.setAdapter(statementListAdapter);
				((TextView) root.findViewById(R.id.list_header_text)).setText(account.getAccountName());
				setOnClick();
				
				// Remove the progress spinner
				contentContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

			} else {
				progressSpinner.setVisibility(View.GONE);
				progressText.setText(getString(R.string.no_statements));
			}				
		}
	}

    private class DownloadPDFTask extends AsyncTask<Void, Void, Byte> {
		@Override
		protected Byte doInBackground(Void... params) {
			// loadPdf is only called while the fragment is attached, because getPDFUrl needs
			// getString; otherwise uri keeps its earlier value.
			if (isAdded())
				uri = StatementHelper.loadPdf(context, getPDFUrl(statement.getDocumentId()), statement.getStatementName());
			return null;
		}

		@Override
		protected void onPostExecute(Byte test) {
			// The progress bar is hidden before the isAdded check, so this happens even after the
			// fragment has been detached.
			progressBar.setVisibility(View.GONE);
			if (isAdded()) {
				if (uri != null){
					viewPdf(uri);
				}
				else { 
					//No document was returned by the back end, notify the user.
		    		Dialog dialog = NotificationUtil.errorInApp(getActivity(), getString(R.string.dialog_form_performer_invalid_document), getString(R.string.dialog_form_performer_invalid_document_body));
		    		dialog.show();
				}
			}
		}
	}
}
