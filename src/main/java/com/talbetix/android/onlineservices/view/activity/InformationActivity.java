package com.talbetix.android.onlineservices.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.Calendar;

public class InformationActivity extends BmiActivity
{
    private static final String TAG = LogInActivity.class.getSimpleName();

    /**
     * Manages GA Tracking
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        // Ends the analytics activity session that onResume and onCreate start, so time off screen
        // is not counted.
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Tracks screenview on resume
     */
    @Override
    public void onResume() {
        super.onResume();
        EasyTracker.getInstance().activityStart(this);

        Tracker myTracker = EasyTracker.getTracker();
        // The screen name comes from the runtime class, so a subclass would report its own simple
        // name instead of this one.
        myTracker.setAppScreen(this.getClass().getSimpleName());
    }
    //End GA

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // begin tracking
        EasyTracker.getInstance().activityStart(this);
        // Logs a fixed named view once for each creation, separate from the screen name that
        // onResume sets on each return to the foreground.
        EasyTracker.getTracker().trackView("OLS/Information");
        setContentView(R.layout.information_main);

        showTitle(getString(R.string.information_name));

        // This must come after setContentView, because every row is looked up in the inflated
        // information_main layout.
        setOnClicks();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // The year is read each time onCreate runs and is placed between the prefix and suffix
        // string resources, so the text needs no yearly change.
        String copywrite = getString(R.string.app_copywrite_pre) + year + getString(R.string.app_copywrite_post);
        ((TextView)findViewById(R.id.copywrite)).setText(copywrite);

        try
        {
            // A flags value of 0 asks for no extra package details; only versionName is read.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pinfo.versionName;
            ((TextView)findViewById(R.id.version)).setText(getString(R.string.app_version_pre)+version);
        }
        catch (Exception e)
        {
            // Any exception in the lookup or the text update lands here. The error is reported
            // without finishing the activity, so the version text keeps its layout default.
            LOG.e(TAG, "Failed to get Version number", e);
            Dialog dlg = NotificationUtil.errorInApp(this, "Error", "Failed to retrieve version number\n");
            dlg.show();
        }
    }

    private void setOnClicks()
    {


        // Each row follows the same pattern: find the view, then attach a listener. If the layout
        // lacks the id, findViewById returns null and setOnClickListener throws.
        View aboutLayout = findViewById(R.id.about_layout);
        aboutLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EasyTracker.getTracker().trackView("OLS/Information/About");
                // GenericWebviewActivity is reused for several rows, and the key passed here
                // ("About") is what tells it which page to show; "Terms" and "Privacy" below work
                // the same way.
                startActivity(GenericWebviewActivity.createIntent(getApplication(), "About"));
            }
        });

        View faqLayout = findViewById(R.id.faq_layout);
        faqLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EasyTracker.getTracker().trackView("OLS/Information/About/FAQs");
                startActivity(FaqListActivity.createIntent(getApplication()));
            }
        });

        View paymentDateLayout = findViewById(R.id.payment_date_layout);
        paymentDateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // This row sends no analytics view before opening its screen.
                startActivity(PaymentDatesActivity.createIntent(getApplication()));
            }
        });

        View locationsLayout = findViewById(R.id.location_layout);
        locationsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EasyTracker.getTracker().trackView("OLS/Information/About/Acme Office Locations");
                startActivity(LocationActivity.createIntent(getApplication()));
            }
        });

        View bmiWebLayout = findViewById(R.id.bmicom_layout);
        bmiWebLayout.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View view)
              {
                  EasyTracker.getTracker().trackView("OLS/Information/acme.example/Visit acme.example");
                  // The target address comes from a string resource, and ACTION_VIEW lets the
                  // system pick an app that can open it, so changing the link needs no code
                  // change.
                  String url = getString(R.string.bmi_url);
                  Intent mybmiIntent = new Intent(Intent.ACTION_VIEW);
                  mybmiIntent.setData(Uri.parse(url));
                  startActivity(mybmiIntent);
              }
          });

        View facebookWebLayout = findViewById(R.id.facebook_layout);
        facebookWebLayout.setOnClickListener(new View.OnClickListener()
          {
              @Override
              public void onClick(View view)
              {
                  EasyTracker.getTracker().trackView("OLS/Information/acme.example/Facebook");
                  // Same pattern as the row above, with the address taken from the facebook_url
                  // resource.
                  String url = getString(R.string.facebook_url);
                  Intent myFaceBookIntent = new Intent(Intent.ACTION_VIEW);
                  myFaceBookIntent.setData(Uri.parse(url));
                  startActivity(myFaceBookIntent);
              }
          });

        View TwitterWebLayout = findViewById(R.id.twitter_layout);
        TwitterWebLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EasyTracker.getTracker().trackView("OLS/Information/acme.example/Twitter");
                // Same pattern again, reading the twitter_url resource.
                String url = getString(R.string.twitter_url);
                Intent myTwitterIntent = new Intent(Intent.ACTION_VIEW);
                myTwitterIntent.setData(Uri.parse(url));
                startActivity(myTwitterIntent);
            }
        });


        View termsLayout = findViewById(R.id.terms_layout);
        termsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EasyTracker.getTracker().trackView("OLS/Information/acme.example/Terms Of Service");
                // The "Terms" key selects the terms page inside the shared web view screen.
                startActivity(GenericWebviewActivity.createIntent(getApplication(), "Terms"));
            }
        });

        View privacyLayout = findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EasyTracker.getTracker().trackView("OLS/Information/acme.example/Privacy Policy");
                // The "Privacy" key selects the privacy page inside the same web view screen.
                startActivity(GenericWebviewActivity.createIntent(getApplication(), "Privacy"));
            }
        });

        View settingsLayout = findViewById(R.id.settings_layout);
        settingsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EasyTracker.getTracker().trackView("OLS/Information/acme.example/Settings");
                // Settings opens through its own factory method, like every screen reached from
                // this list.
                startActivity(SettingsActivity.createIntent(getApplication()));
            }
        });
    }

    public static Intent createIntent(Context context)
    {
        // The intent carries no extras, so this screen needs no input to open.
        return new Intent(context, InformationActivity.class);
    }
}
