/*
 * Downloads an HTML body chosen by a type string from the launching intent and shows it in a
 * WebView. The same string is the screen title and the key passed to GenericWebViewHelper.
 * DownloadTask fetches the body into the Body field off the UI thread. onPostExecute then hides
 * the progress layout, reveals the WebView and calls populateWebView.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.GenericWebViewHelper;

public class GenericWebviewActivity extends BmiActivity {
	private String Body = null;
	private String webViewType;
	private static final String TAG = GenericWebviewActivity.class
			.getSimpleName();
	private LinearLayout progressBar;
	private TextView progressText;
	private ProgressBar progressSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_web_layout);
		// createIntent stores the type under "webViewType", and this line expects that extra to be
		// present.
		webViewType = (String) getIntent().getExtras().getSerializable(
				"webViewType");
		showTitle(webViewType);

		progressBar = (LinearLayout) findViewById(R.id.generic_progress_bar);
		progressText = (TextView) findViewById(R.id.generic_progress_text);
		progressSpinner = (ProgressBar) findViewById(R.id.generic_progress_spinner);

		DownloadTask dloadTask = new DownloadTask();
		dloadTask.execute();
	}

	private class DownloadTask extends AsyncTask<Void, Void, Byte> {

		@Override
		protected Byte doInBackground(Void... params) {
			GenericWebViewHelper gwv = new GenericWebViewHelper();
			// Body is written here on the worker thread and read only by populateWebView, which
			// runs from onPostExecute after this returns.
			Body = gwv.getGenericWebview(webViewType, "");
			return null;
		}

		@Override
		protected void onPostExecute(Byte test) {
			progressBar.setVisibility(View.GONE);
			WebView wv = (WebView) findViewById(R.id.genericWebView);
			wv.setVisibility(View.VISIBLE);
			populateWebView();

		}
	}

	private class bmiWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Tapped links load in this same WebView, and returning true keeps the system from
			// opening them elsewhere.
			view.loadUrl(url);
			return true;
		}
	}

	private void populateWebView() {
		WebView aboutwebView = (WebView) findViewById(R.id.genericWebView);
		// Body is loaded with no base URL and with "about:blank" as its history entry.
		aboutwebView.loadDataWithBaseURL(null, Body, "text/html", "utf-8",
				"about:blank");
		WebSettings aboutwebSettings = aboutwebView.getSettings();
		aboutwebSettings.setJavaScriptEnabled(true);
		aboutwebView.setWebViewClient(new bmiWebViewClient());
	}

	public static Intent createIntent(Context context, String webViewType) {
		Intent intent = new Intent(context, GenericWebviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("webViewType", webViewType);
		intent.putExtras(bundle);

		return intent;
	}

}
