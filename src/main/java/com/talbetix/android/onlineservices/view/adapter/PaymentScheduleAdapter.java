/*
 * Binds a list of PaymentSchedule objects to list rows, each row having four text views. The
 * constructor hands the list to ArrayAdapter and gets the layout inflater. getView then does one
 * of two things. It inflates a new row and caches its text views in a ViewHolder set as the row's
 * tag, or it takes that holder back from a recycled row. It then fills the four views from the
 * schedule at that position, formatting dates with one shared formatter.
 */
package com.talbetix.android.onlineservices.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talbetix.android.onlineservices.R;
import com.talbetix.android.onlineservices.data.model.PaymentSchedule;
import com.talbetix.android.onlineservices.utility.Logging;

import java.text.SimpleDateFormat;
import java.util.List;

public class PaymentScheduleAdapter extends ArrayAdapter {

	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	
	private static final String TAG = ArticleListAdapter.class.getSimpleName();

    ////////////////////////////////////////////////////////////
    // PRIVATE MEMBERS
    ////////////////////////////////////////////////////////////
	
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Static, so every instance shares it. The pattern gives the full month name, a two-digit day
	 * and a four-digit year, so a schedule's range reads as two such dates joined by " AND ", then
	 * upper-cased.
	 */
	protected static SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy");
	
    ////////////////////////////////////////////////////////////
    // SINGLETONS / CONSTRUCTORS / INITIALIZATION
    ////////////////////////////////////////////////////////////
    
    public PaymentScheduleAdapter(Context context, int textViewResourceId, List<PaymentSchedule> schedules) {
    	super(context, textViewResourceId, schedules);
    	// getContext() is already set by super(), so the inflater is ready before the first
    	// getView.
    	this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.context = context;
    }	// constructor()
    
    ////////////////////////////////////////////////////////////
    // OVERRIDDEN METHODS
    ////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		ViewHolder viewHolder;
		
		// A null convertView means there is no row to recycle. The findViewById lookups run only
		// in this branch, so later binds of a recycled row skip them.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.payment_schedule_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.scheduleTypeView = (TextView) rowView.findViewById(R.id.schedule_type);
			viewHolder.scheduleDateView = (TextView) rowView.findViewById(R.id.schedule_date);
			viewHolder.submissionDateView = (TextView) rowView.findViewById(R.id.submission_date);
			viewHolder.paymentDateView = (TextView) rowView.findViewById(R.id.payment_date);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		// If the element at this position is null, no text is set, and the row keeps whatever it
		// showed when inflated or last bound.
		PaymentSchedule paymentSchedule = (PaymentSchedule) getItem(position);
		
		if (paymentSchedule != null) {
			// The upper-cased type and the string resource are joined with no separator, so any
			// spacing must come from the resource.
			viewHolder.scheduleTypeView.setText(paymentSchedule.getScheduleType().toUpperCase() + context.getResources().getString(R.string.performance_between));
			viewHolder.scheduleDateView.setText((df.format(paymentSchedule.getStartDate()) + " AND " + df.format(paymentSchedule.getEndDate())).toUpperCase());
			viewHolder.submissionDateView.setText(context.getResources().getString(R.string.performance_entered_by) + df.format(paymentSchedule.getSubmissionDate()));
			// The payment date is shown as the model returns it and is not passed through df.
			viewHolder.paymentDateView.setText(context.getResources().getString(R.string.performance_payment) + paymentSchedule.getMonthYearPaymentDate());
		}
		
		return rowView;
	}	// getView()

    ////////////////////////////////////////////////////////////
    // NESTED CLASS
    ////////////////////////////////////////////////////////////
	
	private class ViewHolder {
		/**
		 * Filled once per inflated row, so each rebind of a recycled row reaches its views through
		 * the tag.
		 */
		private TextView scheduleTypeView;
		private TextView scheduleDateView;
		private TextView submissionDateView;
		private TextView paymentDateView;
	}
	
}	// class
