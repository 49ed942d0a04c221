/*
 * Runs the login screen: a fresh start shows an animated splash dialog, the stored user name is
 * filled in, and the Done key or the login button starts a background login. ExecuteLogin calls
 * the authentication helper, records analytics, saves the user name after a positive result and
 * loads the app list. On a non-zero status it sets up GCM, opens MainActivity and clears the
 * fields; otherwise it shows an error and clears the password. Each onStart checks for a
 * connection, then runs CheckAppStatus, which may show an app-expired dialog. The tasks share
 * state through the activity's fields: user, pass, status, AppUpToDate and context, written in the
 * background and read in onPostExecute.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.BmiApplication;
import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AppHelper;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.data.helper.GCMHelper;
import com.talbetix.android.onlineservices.data.helper.StatementHelper;
import com.talbetix.android.onlineservices.utility.Connectivity;
import com.talbetix.android.onlineservices.utility.GCMUtil;
import com.talbetix.android.onlineservices.utility.Logging;
import com.talbetix.android.onlineservices.utility.NotificationUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class LogInActivity extends FragmentActivity {
    /**
     * Shared with the inner tasks for their debug and error messages; it is built with Log.ERROR
     * as its level.
     */
    protected static final Logging LOG = Logging.getInstance( Log.ERROR );

    private static final String TAG = LogInActivity.class.getSimpleName();

    /**
     * Holds the application context after onCreate, then the activity itself from onStart onward,
     * so dialogs built later get an activity.
     */
    private Context context;
    /**
     * Set by CheckAppStatus in the background, forced to true if the check throws, and read once
     * that task finishes.
     */
    private Boolean AppUpToDate;

    private TextView errorLogin;

    /**
     * Copied from the fields in processLogin, read by ExecuteLogin off the main thread, and
     * blanked after a successful login.
     */
    private String user, pass;
    /**
     * Result of AuthenticationHelper.logIn. A value above zero logs success and saves the user
     * name, while onPostExecute treats any non-zero value as success and zero as failure.
     */
    private int status;

    private EditText userText, passText;
    private View processing;
    
    /**
     * Non-null only while the splash is shown; removeSplashScreen nulls it so a second dismissal
     * does nothing.
     */
    protected Dialog mSplashDialog;

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so the app status check repeats on every
        // return; with no connection only the connection error is shown.
        super.onStart();
        // Replaces the application context set in onCreate, so the dialogs in processLogin and
        // CheckAppStatus are built on this activity.
        this.context = this;

        if ( Connectivity.isOnline( this.context ) )
            new CheckAppStatus().execute();
        else
            Connectivity.displayConnectionError( this.context );
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.context = getApplication();        // => get a hold on App Context

        // The splash appears only on a first creation; a recreate with saved state skips it. It is
        // shown before super.onCreate and before the layout is set.
        if  ( savedInstanceState == null ) {
            showSplashScreen();
        }
        super.onCreate( savedInstanceState );

        EasyTracker.getInstance().activityStart(this);

        EasyTracker.getTracker().trackView("OLS/Login");

        setContentView( R.layout.log_in_screen );

        this.errorLogin = (TextView) findViewById(R.id.error_login);
        this.processing = findViewById(R.id.progress_bar);
        this.processing.setVisibility( View.GONE );

        // Same preference file and key that ExecuteLogin writes after a positive login, so the
        // last user name to log in is filled in here.
        SharedPreferences settings = this.context.getSharedPreferences( "BmiSharedPrefs", Context.MODE_PRIVATE );
        String storedUserName = settings.getString( "loginUserName", null );

        this.userText = (EditText) findViewById(R.id.txtUsername);
        this.passText = (EditText) findViewById(R.id.txtPassword);
        this.userText.setText(storedUserName);

        // The Done key on the password field submits just like the button; returning false leaves
        // the event unconsumed so the default handling still runs.
        passText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    processLogin();
                }
                return false;
            }
        });

        Button loginButton = (Button) findViewById(R.id.btnLogin);

        BmiApplication.ENVIRONMENT currentEnvironment = BmiApplication.getEnvironment();
        // Outside production the button is marked, for example an environment value E turns the
        // button text T into "E :  T  : E", drawn in red.
        if (!currentEnvironment.equals(BmiApplication.ENVIRONMENT.PRODUCTION)) {
            loginButton.setText(currentEnvironment + " :  " + loginButton.getText().toString() + "  : " + currentEnvironment);
            loginButton.setTextColor(Color.RED);
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                processLogin();
            }
        });

        // Opens the sign-up link from string resources in whatever app handles ACTION_VIEW for
        // that URI.
        findViewById(R.id.login_notamember_layout).setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                EasyTracker.getTracker().trackView("OLS/Login/Not A Member");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.login_notamember_link)));
                startActivity(i);
            }
        });

        findViewById( R.id.btnPwdRetrieval ).setOnClickListener( new View.OnClickListener() {
            public void onClick( View v ) {
                EasyTracker.getTracker().trackView("OLS/Login/Forgot User Name-Password");
                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( getString( R.string.login_forgot_url ) ) );
                startActivity( i );
            }
        });

        showInfo();
    }
    
    protected void showSplashScreen() {
        // A translucent, non-cancelable dialog covers the screen, so the logo animation ending and
        // a tap on the logo are the only ways the splash goes away.
        mSplashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mSplashDialog.setContentView(R.layout.main_splash);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();

        // Passing false lets each child animation keep its own interpolator instead of sharing
        // one.
        final AnimationSet logoSplashAnimationSet = new AnimationSet(false);

        final ImageView bmiLogoSplashImageView = (ImageView) mSplashDialog.findViewById(R.id.imageView_splash);

        // calc how much the logo moves while it is scaled up, so it stays centred

        Drawable bmiLogoSplashDrawable = bmiLogoSplashImageView.getDrawable();

        // With no pivot given, ScaleAnimation grows from the top-left corner, so the logo drifts
        // right and down unless it is shifted back. For a 200 by 100 logo the scaled size is 220
        // by 110, half differences 10 and 5, and translating by -10 and -5 keeps its centre in
        // place.
        float ratioOfScalingAtSplashEnd = 1.1f;

        final int intrinsicWidth = bmiLogoSplashDrawable.getIntrinsicWidth();
        final int intrinsicHeight = bmiLogoSplashDrawable.getIntrinsicHeight();
        final float widthOfImageAfterScaling = ratioOfScalingAtSplashEnd * intrinsicWidth;
        final float heightOfImageAfterScaling = ratioOfScalingAtSplashEnd * intrinsicHeight;
        final float halfWidthDifference = (widthOfImageAfterScaling - intrinsicWidth) / 2;
        final float halfHeightDifference = (heightOfImageAfterScaling - intrinsicHeight) / 2;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final AlphaAnimation logoAlphaInAnimation = new AlphaAnimation(0, 1);
        logoAlphaInAnimation.setInterpolator(new DecelerateInterpolator());
        logoAlphaInAnimation.setStartOffset( 0 );
        // Timeline: fade-in 0 to 500 ms, scale and shift 0 to 3000 ms, slide-off 2500 to 2750 ms.
        logoAlphaInAnimation.setDuration( 500 ); // 500ms for alpha fadein

        logoSplashAnimationSet.addAnimation( logoAlphaInAnimation );

        final ScaleAnimation scaleUpMoreAnimation = new ScaleAnimation(1, ratioOfScalingAtSplashEnd, 1, ratioOfScalingAtSplashEnd);
        scaleUpMoreAnimation.setInterpolator(new LinearInterpolator());
        scaleUpMoreAnimation.setStartOffset( 0 );
        scaleUpMoreAnimation.setDuration( 3000 ); // 3000ms for Scaling

        logoSplashAnimationSet.addAnimation( scaleUpMoreAnimation );

        final TranslateAnimation translateAnimation = new TranslateAnimation(0, -1 * halfWidthDifference, 0, -1 * halfHeightDifference );
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setStartOffset( 0 );
        translateAnimation.setDuration( 3000 ); // 3000ms  for Translating

        logoSplashAnimationSet.addAnimation( translateAnimation );

        // Moves the logo 1000 pixels left, accelerating. Its end callback dismisses the dialog at
        // about 2750 ms, before the 3000 ms scale and shift finish.
        final TranslateAnimation translateOffscreenAnimation = new TranslateAnimation(0, -1000, 0, 0);
        translateOffscreenAnimation.setInterpolator(new AccelerateInterpolator());
        translateOffscreenAnimation.setStartOffset( 2500 );
        translateOffscreenAnimation.setDuration( 250 ); // 250ms  for Translating

        logoSplashAnimationSet.addAnimation( translateOffscreenAnimation );

        translateOffscreenAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("animation complete");

                removeSplashScreen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bmiLogoSplashImageView.setAnimation(logoSplashAnimationSet);

        bmiLogoSplashImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the animation first stops the set before the dialog is removed on a
                // tap.
                bmiLogoSplashImageView.setAnimation(null);
                removeSplashScreen();
            }
        });

    }

    /**
     * Safe to call twice, because both the slide-off end and a tap on the logo can reach it.
     */
    protected void removeSplashScreen() {
        
        if (mSplashDialog != null) {
            mSplashDialog.dismiss();
            mSplashDialog = null;
        }
        
    }

    public static Intent createIntent( Context context ) {
        Intent intent = new Intent( context, LogInActivity.class );
        // CLEAR_TOP finishes activities stacked above an existing login screen in the task.
        // NEW_TASK lets callers start it from a non-activity context such as the application.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        return intent;
    }

    protected void showInfo() {
        ImageView header = (ImageView) findViewById( R.id.header_info_logo );

        header.setVisibility( View.VISIBLE );

        header.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                EasyTracker.getTracker().trackView("OLS/Login/Information Page");
                // The flag is set before opening the information screen; ExecuteLogin sets it back
                // to false after a login.
                AuthenticationHelper.isInfo = true;
                LogInActivity.this.startActivity( InformationActivity.createIntent( getApplication() ) );
            }
        } );
    }


    @Override
    public void onResume() {
        super.onResume();
        // If the user is already authenticated, the default back handling is used to leave the
        // login screen.
        if ( AuthenticationHelper.isAuthenticated( this.context ) ) {
            super.onBackPressed();
        }

        EasyTracker.getInstance().activityStart( this );
        EasyTracker.getInstance().setContext(this.context);
        Tracker t = EasyTracker.getTracker();
        t.setAppScreen(this.getClass().getSimpleName());

        // Deletes saved statements whenever the login screen comes to the front.
        StatementHelper.cleanStatementsDir( getApplication() );

        SharedPreferences settings  = this.context.getSharedPreferences( "BmiSharedPrefs", Context.MODE_PRIVATE );
        // Re-reads the stored name on each resume, so any name typed before leaving the screen is
        // replaced by the last one saved.
        String  storedUserName = settings.getString( "loginUserName", null );

        this.userText = (EditText) findViewById(R.id.txtUsername);
        this.userText.setText(storedUserName);
    }

    private void processLogin() {
        // The user name is trimmed before sending; the password is sent as typed but checked
        // trimmed. So "  bob " goes out as "bob", and a password of only spaces is refused with a
        // dialog.
        this.user = this.userText.getText().toString().trim();
        this.pass = this.passText.getText().toString();

        if ( this.user.trim().length() == 0 || this.pass.trim().length() == 0 ) {
            Dialog dlg = NotificationUtil.okOnlyInApp( this.context, "Login Info", "Please enter login info" );
            dlg.show();
        }
        else {
            // The spinner is shown before the task starts; only the failure branch of ExecuteLogin
            // hides it again.
            this.processing.setVisibility( View.VISIBLE );
            new ExecuteLogin().execute();
        }

    }

    /**
     * Sends the GCM id and registered flag held in GCMUtil's static fields; any exception is only
     * logged, and no result is returned.
     */
    protected class RegisterDevice extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground( Void... params ) {

            try {
                System.out.println("Calling setDeviceRegistration(" + context + "," + GCMUtil.gcmId + "," + GCMUtil.registered + ")");
                GCMHelper.setDeviceRegistration( context, GCMUtil.gcmId, GCMUtil.registered );

            } catch( Exception e ) {
                LOG.e(TAG, "Error while registering for GCM: " + e.getMessage() );
            }
            return null;
        }

        protected void onPostExecute( String[] result ) {
            super.onPostExecute( result );
        }
    }

    /**
     * Any exception during the check counts as up to date, so a failed lookup never shows the
     * expired dialog.
     */
    protected class CheckAppStatus extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {

            try {
                AppUpToDate = AuthenticationHelper.getApplicationUpToDate(context);
            } catch( Exception e ) {
                AppUpToDate = true;
            }
            return null;
        }

        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            if ( ! AppUpToDate ) {
                // Shown with the activity context set in onStart; the dialog gets the expired
                // header and body strings plus the helper's store URL.
                Dialog dlg = NotificationUtil.notifyAppExpired(context, LogInActivity.this.getString(R.string.bmilive_expired_header), LogInActivity.this.getString(R.string.bmilive_expired_body), AuthenticationHelper.googleAppUrl);
                dlg.show();
            }
        }
    }

    protected class ExecuteLogin extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground( Void... params ) {

            try {
                LOG.d( TAG, "get authentication" );

                // Any exception in this try block, including one from loading apps after a good
                // login, resets status to 0 and counts as a failed login.
                status = AuthenticationHelper.logIn( context, user, pass );

                /**
                 * ANALYTICS
                 */
                if(status > 0) {
                    EasyTracker.getTracker().trackEvent("Service", "OLS/Log In", "Success", (long) 1);
                    // The user name is stored only when status is above zero; onCreate and
                    // onResume read it back.
                    SharedPreferences settings = context.getSharedPreferences("BmiSharedPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("loginUserName", user);
                    editor.commit();
                }
                else
                    EasyTracker.getTracker().trackEvent("Service", "OLS/Log In", "Unsuccessful", (long) 1);

                LOG.d( TAG, "get appList" );
                // The app list is loaded whatever logIn returned, as long as nothing throws.
                BmiApplication.setAppList( AppHelper.loadApps( context ) );

            }catch( Exception e) {
                EasyTracker.getTracker().trackEvent("Service", "OLS/Log In", "Unsuccessful", (long)1);
                LOG.e( TAG, "Failed to login", e );
                status = 0;
            }
            return null;
        }

        protected void onPostExecute( String[] result ) {
            super.onPostExecute( result );

            if ( status != 0 )  {
                LOG.d( TAG, "GCMUtil.registerGCM" );
                // GCM registration is requested first; the device is registered with the server
                // only when a non-empty device id is already available.
                GCMUtil.registerGCM( context );

                if ( !GCMUtil.getGCMDeviceId(context).equals("") ) {
                    new RegisterDevice().execute();        // Register the gcmId
                }

                LOG.d( TAG, "startActivity" );
                // MainActivity is started from the application context, which is why createIntent
                // there can take it.
                startActivity( MainActivity.createIntent( getApplication() ) );

                errorLogin.setVisibility(View.INVISIBLE);

                // Clears the credentials in the fields and on screen so returning to this screen
                // shows no password.
                user = "";
                pass = "";
                userText.setText("");
                passText.setText("");

                AuthenticationHelper.isInfo = false;
            }
            else {
                processing.setVisibility( View.GONE );
                errorLogin.setVisibility( View.VISIBLE );
                errorLogin.setText( "Log in failed, try again" );

                // Only the password is cleared on failure; the user name stays for another try.
                EditText passText = (EditText) findViewById(R.id.txtPassword);
                passText.setText("");

                LOG.d( TAG, "BAD user = " + user );
            }
        }
    }

}
