/*
 * Base activity for the app's screens. On every resume it checks the session and shows the
 * forced-logout dialog when the check fails. showTitle fills the shared header title and needs a
 * layout containing main_header_text.
 */
package com.talbetix.android.onlineservices.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.helper.AuthenticationHelper;
import com.talbetix.android.onlineservices.utility.Logging;
import com.talbetix.android.onlineservices.utility.NotificationUtil;

public class BmiActivity extends FragmentActivity {
    
    protected final static Logging LOG = Logging.getInstance(Log.ERROR);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public void showTitle(String title){
        
        TextView titleView = (TextView) findViewById(R.id.main_header_text);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // The dialog appears unless the user is authenticated or AuthenticationHelper.isInfo is
        // true. Since the dialog cannot be cancelled, its OK handler is the only way out.
        if(!(AuthenticationHelper.isAuthenticated(this) || AuthenticationHelper.isInfo)){
            NotificationUtil.forceLogout(this).show();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
