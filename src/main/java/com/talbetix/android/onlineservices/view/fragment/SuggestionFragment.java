/*
 * Shows a web page in an embedded WebView, with JavaScript enabled, after checking on each resume
 * that the user is still logged in. onAttach keeps the hosting NavActivity and the application
 * context, and onCreate reads the "launch" argument. onCreateView inflates the layout, sets the
 * header and title, then starts LoadFragmentTask. That task reads the address from the
 * suggestion_url string resource in the background and, back on the main thread, passes it to
 * loadBmiWebView. Links the user follows afterwards load in the same WebView, because its client
 * reloads them there.
 */
package com.talbetix.android.onlineservices.view.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.talbetix.android.onlineservices.view.activity.NavActivity;

public class SuggestionFragment extends AppFragment
{
    private static final String TAG = CareerAdviceFragment.class.getSimpleName();

    private String url;
    private boolean launch;

    private LinearLayout progressBar;
    private WebView suggestionUrl;
    private WebView webView;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast assumes the host is a NavActivity and throws ClassCastException otherwise; the
        // application context is kept rather than the activity itself.
        navActivity = (NavActivity)activity;
        context = activity.getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // arguments
        launch = getArguments().getBoolean("launch");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not only on first display, so coming back to this screen after the
        // session has ended also raises the forced-logout dialog.
        if(!AuthenticationHelper.isAuthenticated(context))
        {
            NotificationUtil.forceLogout(getActivity()).show();
        }
    }

    private void checkInitLoad()
    {
        // Clearing launch after one registration means the open animation is requested at most
        // once per fragment instance, on the next layout pass.
        if(launch)
        {
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    navActivity.startOpenAnim();
                    // The listener removes itself on its first call, so later layout passes do not
                    // restart the animation.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            launch = false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the framework attaches the returned view itself.
        root = inflater.inflate(R.layout.new_suggestion, null);
        suggestionUrl = (WebView)root.findViewById(R.id.url_body);
        TextView appNameView = (TextView)root.findViewById(R.id.main_header_text);
        appNameView.setText(app.getName());
        showTitle(getString(R.string.suggestion_name));
        addShowMenuOnClick();
        // The task runs asynchronously, so the page starts loading only after onCreateView has
        // returned root.
        new LoadFragmentTask().execute();

        return root;
    }

    protected void setOnClick()
    {

    }

    private class bmiWebViewClient extends WebViewClient { @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL here tells the WebView the app handled the
        // navigation, so links stay in this view.
        view.loadUrl(url);
        return true;
    }

    }
    private void loadBmiWebView(String url) {
        // Looks the view up from root, so root must already be inflated; this holds because the
        // task is only started from onCreateView.
        webView = (WebView) root.findViewById(R.id.myWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new bmiWebViewClient());
    }
    /**
     * Async task for retrieving data
     */
    protected class LoadFragmentTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... args)
        {
            // The address is stored in the url field rather than returned, so the null result
            // passed to onPostExecute carries nothing.
            url = getString(R.string.suggestion_url);
            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where WebView calls must be made.
            loadBmiWebView(url);
        }
    }
}
