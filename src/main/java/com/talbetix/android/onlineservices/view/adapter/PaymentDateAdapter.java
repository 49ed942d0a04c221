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

/*
 * Individual list items for the payment dates.
 */
public class PaymentDateAdapter extends ArrayAdapter {

	// paymentTypeDesc is used for the heading, in this case "Last Payment
	// Date" and "Upcoming Payment Dates"

	private final static String TAG = ArticleListAdapter.class.getSimpleName();
	protected static final Logging LOG = Logging.getInstance(Log.ERROR);
	protected static SimpleDateFormat df = new SimpleDateFormat("MMMM dd, yyyy");
	/*
	 * The "Last Payment Date" label goes on the first row, and the upcoming heading on the first
	 * "future" row; each row is set from its position, since rows are recycled.
	 */

	private Context context;

	private LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public PaymentDateAdapter(final Context context,
			final int textViewResourceId,
			final List<PaymentSchedule> paymentSchedules) {

		super(context, textViewResourceId, paymentSchedules);
		this.context = context;
	}

	/*
	 * getView method displays payment dates and descriptions in list item view
	 */
	@Override
	public View getView(int _pos, View itemView, ViewGroup parent) {

		final ViewHolder holder;

		if (itemView == null) {
			itemView = inflater.inflate(R.layout.payment_date_list_item, null);

			holder = new ViewHolder();

			holder.paymentTypeDescView = (TextView) itemView
					.findViewById(R.id.payment_type_desc);
			holder.paymentDateView = (TextView) itemView
					.findViewById(R.id.payment_date);
			holder.paymentDescView = (TextView) itemView
					.findViewById(R.id.payment_desc);
			holder.separatorView = itemView.findViewById(R.id.separator);
			itemView.setTag(holder);
		} else {

			holder = (ViewHolder) itemView.getTag();
		}

		// Reads through the superclass, so rows follow the list passed to the constructor.
		PaymentSchedule paymentSchedule = (PaymentSchedule) getItem(_pos);

		if (paymentSchedule != null) {

			// A recycled row may still show a heading or separator from another position.
			holder.paymentTypeDescView.setVisibility(View.GONE);
			holder.separatorView.setVisibility(View.GONE);
			if (_pos == 0) {
				// NB: First position is the last payment date. Labels need to
				// change
				// if the order of payment dates are changed
				holder.paymentTypeDescView.setVisibility(View.VISIBLE);
				holder.paymentTypeDescView.setText("Last Payment Date");
			}

			holder.paymentDateView
					.setText(paymentSchedule.getPaymentDateString());

			holder.paymentDescView.setText(paymentSchedule.getSchedDesc());

			// A null schedule type throws here.
			if (paymentSchedule.getScheduleType().equals("future")
					&& (_pos == 0 || !"future".equals(((PaymentSchedule) getItem(_pos - 1)).getScheduleType()))) {
				holder.separatorView.setVisibility((View.VISIBLE));
				holder.paymentTypeDescView.setVisibility((View.VISIBLE));
				holder.paymentTypeDescView.setText("Upcoming Payment Dates");
			}
		}

		return itemView;

	}

	private class ViewHolder {
		private TextView paymentTypeDescView;
		private TextView paymentDateView;
		private TextView paymentDescView;
		private View separatorView;
	}

}
