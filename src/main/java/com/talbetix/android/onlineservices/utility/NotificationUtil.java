/*
 * Builds the app's modal dialogs in one dialog style: confirm, error, accept, app-expired,
 * paperless, list-select and forced-logout dialogs, plus date and time pickers. Several helpers
 * start from the five-argument notifyInApp, which inflates the confirm layout and wires OK and
 * Cancel to dismiss. They then hide views or change labels and listeners on the Dialog it returns.
 * Of the methods here only standardErrorInApp calls show(); the rest hand back an unshown dialog
 * for the caller to show. notifyAppExpired keeps its store id in a static field that the store
 * view's click handler reads later.
 */
package com.talbetix.android.onlineservices.utility;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.Option;
import com.talbetix.android.onlineservices.view.activity.LogInActivity;
import com.talbetix.android.onlineservices.view.adapter.OptionAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationUtil
{
	private final static Logging LOG = Logging.getInstance(Log.ERROR);
	private static final String TAG = NotificationUtil.class.getSimpleName();
	/**
	 * Written by each notifyAppExpired call and read only when a store view is clicked, so a later
	 * call replaces the id used by an earlier dialog that is still open.
	 */
	private static String appStoreUrl = "";
    private static LinearLayout appExpiredFooter;

    /**display popup dialog - default cancel button will show
     * 
     * @param context         - activity context
     * @param title           - dialog title
     * @param message         - dialog message
     * @return                - Dialog class 
     */
    public static Dialog notifyInApp(Context context, String title, String message){
        // Passes showCancelButton true, so the Cancel view stays in the layout. errorInApp,
        // okOnlyInApp, acceptInApp and forceLogout rely on this when they look it up by id to hide
        // it or change its listener.
        return notifyInApp(context,title,message,true,false);
    }
    
    /**display standard popup dialog
     * 
     * @param context          - activity context
     * @param title            - dialog title
     * @param message          - dialog message
     * @param showCancelButton - whether or not to include cancel button
     * @param htmlMessage      - whether the message is rendered as html
     * @return                 - Dialog class
     * 
     *                         NB. dialog can be further modified and displayed:
     *
     *                         Dialog dialog = notifyInApp(this, 'Title', 'Message');
     *                         dialog.findViewById(R.id.divider).setVisibility(TextView.GONE);
     *                         dialog.findViewById(R.id.dialog_cancel).setVisibility(TextView.GONE);
     *                                                         
     *                         ((TextView)findViewById(R.id.dialog_ok)).setText("Accept");
     *                                                         
     *                                                         
     *                         dialog.show();
     */
	public static Dialog notifyInApp(final Context context, String title, String message, boolean showCancelButton, boolean htmlMessage) {
        
        // setup modal
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        
        // inflate custom layout
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);

        // set custom layout as dialog content view
        dialog.setContentView(root);
        
        // setup title
        TextView titleView = (TextView)root.findViewById(R.id.dialog_title);
        titleView.setText(title);
        
        // setup message
        TextView messageView = (TextView)root.findViewById(R.id.dialog_message);
       
        // With htmlMessage true the message is parsed as HTML markup, so tags such as <b> render
        // as styling instead of showing as text.
        if(!htmlMessage){
            messageView.setText(message);
        } else {
            messageView.setText(Html.fromHtml(message));
        }
        
        // setup ok listener
        TextView ok = (TextView)root.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){ 
                dialog.dismiss();
            }
        });
        
        TextView cancel = (TextView)root.findViewById(R.id.dialog_cancel);
        // Without a Cancel button the view is removed from its parent, not just hidden, so a later
        // findViewById for dialog_cancel on this dialog finds nothing. The cast needs that parent
        // to be a LinearLayout in dialog_confirm.
        if(!showCancelButton){
            LinearLayout parent = (LinearLayout)cancel.getParent();
            parent.removeView(cancel);
        } else {
            
            cancel.setVisibility(TextView.VISIBLE);
            // setup cancel listener
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){ 
                    dialog.dismiss();
                }
            });
            
        }
        
		return dialog;
	}
	
	/**display app expired popup dialog - user has a link to app store to spur it on
     * 
     * @param context          - activity context
     * @param title            - dialog title
     * @param message          - dialog message
     * @param url              - the app id in the store
     * @return                 - Dialog class
     * 
     */
    public static Dialog notifyAppExpired(final Context context, String title, String message, String url){

        // setup modal
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        // Stored in the static field because the store click listener below reads appStoreUrl at
        // click time, not this parameter.
        appStoreUrl = url;
        // inflate custom layout
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_expired, null);

        // set custom layout as dialog content view
        dialog.setContentView(root);
        
        // Cancelling, by back press or by an outside touch if the dialog allows it, ends the whole
        // process. Pressing OK only dismisses, and dismiss() does not fire this cancel listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                System.exit(0);   //in this case the user has to get the new app version
            }
        });

        // setup title
        TextView titleView = (TextView)root.findViewById(R.id.dialog_title);
        titleView.setText(title);

        // setup message
        TextView messageView = (TextView)root.findViewById(R.id.dialog_message);
        messageView.setText(message);
        
        // setup ok listener
        TextView ok = (TextView)root.findViewById(R.id.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){ 
                dialog.dismiss();
            }
        });

        TextView store = (TextView)root.findViewById(R.id.googlePlay);
            store.setVisibility(TextView.VISIBLE);
            store.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id="+appStoreUrl);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(i);
                }
            });

        root.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);

        return dialog;
    }
    
    /**
     * No click listeners are set on this layout here, so closing it relies on the dialog's own
     * cancel handling or on listeners the caller adds.
     */
    public static Dialog notifyPaperlessInApp(final Context context, boolean paperless, boolean directdeposit){
        
        // setup modal
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        // inflate custom layout
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_paperdeposit, null);

        // set custom layout as dialog content view
        dialog.setContentView(root);
        
        // When exactly one flag is true, that section's instruction text is used and the other
        // section is hidden. When both flags are true or both are false, the layout's own text and
        // both sections stay as inflated.
        if(paperless && !directdeposit){
            TextView instructions = (TextView)root.findViewById(R.id.instructions);
            instructions.setText(R.string.bmilive_paperless_instruction);
            root.findViewById(R.id.directdeposit).setVisibility(LinearLayout.GONE);
        } else if(!paperless && directdeposit){
            TextView instructions = (TextView)root.findViewById(R.id.instructions);
            instructions.setText(R.string.bmilive_directdeposit_instruction);
            root.findViewById(R.id.paperless).setVisibility(LinearLayout.GONE);
        }
        
        return dialog;
    }
    
    /**
     * Hides Cancel and the divider with GONE and keeps OK, which still only dismisses. okOnlyInApp
     * below runs the same steps.
     */
    public static Dialog errorInApp(Context context, String title, String message){
        
        Dialog dialog = notifyInApp(context, title, message);
        dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.divider).setVisibility(View.GONE);
        return dialog;
    }
    
    public static Dialog okOnlyInApp(Context context, String title, String message){
        
        Dialog dialog = notifyInApp(context, title, message);
        dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.divider).setVisibility(View.GONE);
        return dialog;
    }
	
	/**
	 * OK keeps its dismiss listener and is relabelled Accept, and the Cancel listener set here
	 * also only dismisses. Both buttons therefore close the dialog, and a caller that needs to act
	 * on acceptance must set its own listener on dialog_ok.
	 */
	public static Dialog acceptInApp(Context context, String title, String message){
       
        Dialog dialog = notifyInApp(context, title, message);
        TextView acceptText = (TextView)dialog.findViewById(R.id.dialog_ok);
        acceptText.setText("Accept");
        TextView dismiss = (TextView)dialog.findViewById(R.id.dialog_cancel);
        final Dialog finalDialog = dialog;
        dismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){ 
                finalDialog.dismiss();
            }
        });
        return dialog;
    }
    
    public static void standardErrorInApp(Context context){
        
        // The dialog is shown before OK's listener is replaced. The new listener also only
        // dismisses, so it behaves the same as errorInApp's own OK handling.
        final Dialog dialog = errorInApp(context, context.getString(R.string.dialog_error_header), context.getString(R.string.dialog_error_body));
        dialog.show();
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){ 
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Nothing here reacts when a row is picked. Callers find R.id.dialog_list on the returned
     * dialog and set an item-click listener, as ArticleActivity does. Only Cancel is wired, and it
     * dismisses.
     */
    public static Dialog getSelectDialog(Context context, String title, List<Option> options){
        
        // setup modal
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        
        // inflate custom layout
        View root = LayoutInflater.from(context).inflate(R.layout.select_dialog, null);

        // set custom layout as dialog content view
        dialog.setContentView(root);
        
        // setup title
        TextView titleView = (TextView)root.findViewById(R.id.dialog_title);
        titleView.setText(title);
        
        ListView dialogListView = (ListView)root.findViewById(R.id.dialog_list);
        OptionAdapter optionAdapter = new OptionAdapter(context,0,options);
        // An empty options list is only logged; the dialog is still built and returned with an
        // empty list.
        if(optionAdapter.getCount() == 0){
            LOG.d(TAG,"optionAdapter.getCount() == 0");
        }
        dialogListView.setAdapter(optionAdapter);
        
        // setup cancel listener
        TextView cancel = (TextView)root.findViewById(R.id.dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){ 
                dialog.dismiss();
            }
        });
        
        return dialog;
    }
    
    public static Dialog forceLogout(final Context context){
        
        Dialog dialog = notifyInApp(context,context.getString(R.string.session_expired),context.getString(R.string.session_expired_message));

        dialog.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        dialog.findViewById(R.id.divider).setVisibility(View.GONE);
        // Because the dialog is not cancelable, back presses and outside touches are ignored,
        // which leaves OK as the only way out.
        dialog.setCancelable(false);
        
        final Dialog finalDialog = dialog;
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){ 
                finalDialog.dismiss();
                context.startActivity(LogInActivity.createIntent(context));
                // The process exits only after the log-in screen is asked for, as at logout.
                System.exit(0);
            }

        });
        
        return dialog;
        
    }
    
    /**
     * Both bounds are null, so the onDateChanged override below skips all clamping.
     */
    public static DatePickerDialog datePicker(final Context context, DatePickerDialog.OnDateSetListener datePickerListener){
        return datePicker(context, datePickerListener, null, null);
    }
    
    public static DatePickerDialog datePicker(final Context context, DatePickerDialog.OnDateSetListener datePickerListener, Date minDate, Date maxDate){
        
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        final Date finalMinDate = minDate;
        final Date finalMaxDate = maxDate;
        // Opens on today's date. The anonymous subclass overrides onDateChanged to pull the picker
        // back inside the optional bounds it keeps in its own fields.
        return new DatePickerDialog(context, datePickerListener, year, month, day){
            
            private Date minPickerDate = finalMinDate;
            private Date maxPickerDate = finalMaxDate;
        
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day){
                
                if(!(minPickerDate == null && maxPickerDate == null)){
                    
                    Calendar calendar = Calendar.getInstance();
                    // The chosen day is set to midnight, so the bounds are compared including time
                    // of day. For example, a minimum of day D at 14:00 treats day D itself as too
                    // early and resets the picker to D.
                    calendar.set(year, month, day, 0, 0, 0);
                    Date pickerDate = calendar.getTime();
                    
                    if(minPickerDate != null){
                        // Example: with a minimum of March 10 and a user choice of March 5,
                        // pickerDate falls before the minimum, so the picker is reset to March
                        // 10's year, month and day.
                        if(pickerDate.before(minPickerDate)){
                            calendar.setTime(minPickerDate);
                            view.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        }
                    }
                    
                    // The maximum is checked against the same pickerDate; a choice after it is
                    // pulled back to the maximum's year, month and day.
                    if(maxPickerDate != null){
                        if(pickerDate.after(maxPickerDate)){
                            calendar.setTime(maxPickerDate);
                            view.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        }
                    }
                }
                
            }
        
        };

    }
    
    public static Dialog timePicker(Context context, TimePickerDialog.OnTimeSetListener timePickerListener, int currentHour, int currentMin){
        // Use the current time as the default values for the picker
        final Calendar calendar = Calendar.getInstance();
        // Passing -1 for either value uses the current hour or minute; any other number goes to
        // the dialog as given. The false argument below asks for a 12-hour display.
        int hour = (currentHour == -1 ? calendar.get(Calendar.HOUR_OF_DAY) : currentHour);
        int minute = (currentMin == -1 ? calendar.get(Calendar.MINUTE) : currentMin);
    
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(context, timePickerListener, hour, minute, false);
        
    }
}
