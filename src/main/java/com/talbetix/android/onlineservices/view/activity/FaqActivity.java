/*
 * Shows a list of question-and-answer pairs as one HTML page in a WebView, under a header text
 * taken from the launching intent. createIntent packs the list and heading into extras under
 * "faqs" and "faqHeading", and onCreate reads them back and calls buildFAQBody. buildFAQBody turns
 * the list into markup and hands it to loadBmiWebView. The nested GetFaq task can instead fill the
 * shared faqs field from FaqHelper by category and then rebuild the page on the UI thread.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.FaqHelper;
import com.talbetix.android.onlineservices.data.model.Faq;
import com.talbetix.android.onlineservices.utility.Logging;

import java.util.ArrayList;

public class FaqActivity extends BmiActivity {
	private static final String TAG = FaqActivity.class.getSimpleName();

	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	private ArrayList<Faq> faqs;
	private String body;
	private String faqType;
	private LinearLayout progressBar;
	private TextView progressText;
	private ProgressBar progressSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_web_layout);
		TextView tv = (TextView) findViewById(R.id.main_header_text);
		tv.setVisibility(View.VISIBLE);
		// Reads the keys written by createIntent, so this activity expects to be started through
		// that method with both extras present.
		String heading = (String) getIntent().getExtras().getSerializable(
				"faqHeading");
		tv.setText(heading);
		this.faqs = (ArrayList<Faq>) getIntent().getExtras().getSerializable(
				"faqs");

		this.progressBar = (LinearLayout) findViewById(R.id.generic_progress_bar);
		this.progressText = (TextView) findViewById(R.id.generic_progress_text);
		this.progressSpinner = (ProgressBar) findViewById(R.id.generic_progress_spinner);

		WebView wv = (WebView) findViewById(R.id.genericWebView);
		wv.setVisibility(View.VISIBLE);
		buildFAQBody();

	}

	private void buildFAQBody() {
		if (faqs != null) {
			String body = null;
			// Each entry becomes a bold question followed by its answer as raw HTML, appended in
			// list order; the first entry starts the string instead of being joined to the initial
			// null.
			for (Faq faq : faqs) {
				String faqHtml = "<body>\n" + " <b>" + faq.getQuestion()
						+ "</b> " + faq.getAnswer();
				body = (body == null) ? faqHtml : body + faqHtml;
			}
			// The closing tags are appended once after the loop; a null list skips all of this and
			// only logs.
			body = body + "</body> </html>";
			loadBmiWebView(body);
		} else {
			LOG.e(TAG, "failed to retrieve faq");
		}
	}

	protected class GetFaq extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... category) {
			try {
				// Runs off the UI thread; an exception is logged and leaves faqs unchanged, so
				// onPostExecute rebuilds from the earlier list, or only logs if it is still null.
				faqs = FaqHelper.loadFAQs(category[0]);
			} catch (Exception e) {
				LOG.e(TAG, "failed to retrieve article feed", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] articles) {
			super.onPostExecute(articles);
			progressBar.setVisibility(View.GONE);
			WebView wv = (WebView) findViewById(R.id.genericWebView);
			wv.setVisibility(View.VISIBLE);
			// buildFAQBody reads the faqs field written in doInBackground; AsyncTask calls
			// onPostExecute on the UI thread after that method has returned.
			buildFAQBody();

		}
	}

	private class bmiWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private void loadBmiWebView(String html) {
		WebView aboutwebView = (WebView) findViewById(R.id.genericWebView);
		WebSettings aboutwebSettings = aboutwebView.getSettings();
		aboutwebSettings.setJavaScriptEnabled(true);
		// The fixed base URL lets relative links and resources in the HTML resolve against it, and
		// "about:blank" is recorded as the history URL.
		aboutwebView.loadDataWithBaseURL("http://www.musicrights.example", html,
				"text/html", "utf-8", "about:blank");
		aboutwebView.setWebViewClient(new bmiWebViewClient());
	}

	public static Intent createIntent(Context context,
			ArrayList<Faq> faqs, String faqHeading) {
		Intent intent = new Intent(context, FaqActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("faqs", faqs);
		b.putSerializable("faqHeading", faqHeading);
		intent.putExtras(b);
		return intent;
	}
}
