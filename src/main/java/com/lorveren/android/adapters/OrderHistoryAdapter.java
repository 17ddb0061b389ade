/*
 * Feeds a list view with past orders, each held as a Hashtable of strings keyed by the constants
 * below. getView fills a recycled or newly inflated order_view row with a month-and-year label
 * derived from the order's seconds timestamp, a status label, the recipient name, and either the
 * refund state text or a refund button. Tapping the button shows a KindredAlertDialog, and
 * cancelling that dialog opens the server's refund page for the order's payment id through an
 * ACTION_VIEW intent.
 */
package com.lorveren.android.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorveren.android.R;
import com.lorveren.android.customviews.KindredAlertDialog;
import com.lorveren.android.helpers.PrefHelper;
import com.lorveren.android.remote.KindredRemoteInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class OrderHistoryAdapter extends BaseAdapter
{
	/**
	 * Keys into each order's Hashtable; getView reads DATE_KEY, STATUS_KEY, NAME_KEY,
	 * REFUND_STATUS_KEY and PAYMENT_ID_KEY, and the other keys are not read in this class.
	 */
	public final static String	ADDRESS_ID_KEY			= "address_id";
	public final static String	REFUND_STATUS_KEY		= "refunded_status";
	public final static String	PAYMENT_ID_KEY			= "payment_id";
	public final static String	NAME_KEY				= "to_name";
	public final static String	STREET_KEY				= "to_street_address";
	public final static String	CITY_KEY				= "to_city";
	public final static String	PROD_TYPE_KEY			= "product_type";
	public final static String	STATUS_KEY				= "order_status";
	public final static String	DATE_KEY				= "date";
	public final static String	PRICE_KEY				= "price";
	public final static String	BOOKLET_ID_KEY			= "booklet_id";
	public final static String	SHIPMENT_ID_KEY			= "shipment_id";

	FragmentActivity			context;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show through
	 * getCount and getView.
	 */
	ArrayList<Hashtable<String, String>>	orderHistory;
	KindredRemoteInterface		kri;
	PrefHelper					pHelper;

	public OrderHistoryAdapter(FragmentActivity cxt, ArrayList<Hashtable<String, String>> order_history)
	{
		this.context = cxt;
		this.orderHistory = order_history;

		this.kri = new KindredRemoteInterface();
		this.pHelper = new PrefHelper(context);
	}

	@Override
	public int getCount()
	{
		return orderHistory.size();
	}

	@Override
	public Object getItem(int position)
	{
		return orderHistory.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as its id, so ids shift when orders are added to or removed
		// from the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Rows are inflated only when the list has no view to recycle; a recycled view keeps its
		// old text, visibility and click listener until the lines below overwrite them.
		if (convertView == null)
		{
			// if the view needs to be created
			LayoutInflater li = context.getLayoutInflater();
			convertView = li.inflate(R.layout.order_view, null, true);
		}
		// if a view already exists, not much to do here, except wrap up some
		// refs
		final Hashtable<String, String> order = orderHistory.get(position);

		TextView txtBookLabel = (TextView) convertView.findViewById(R.id.txtBookletLabel);
		TextView txtBookStatus = (TextView) convertView.findViewById(R.id.txtBookletStatus);
		ImageView view = (ImageView) convertView.findViewById(R.id.imgPreview);
		TextView txtRequestSent = (TextView) convertView.findViewById(R.id.txtStatus);
		TextView txtRecip = (TextView) convertView.findViewById(R.id.txtRecipients);
		LinearLayout cmdRefund = (LinearLayout) convertView.findViewById(R.id.cmdRefund);

		//convert date into booklettitle
		long ms = (long) (Double.parseDouble(order.get(DATE_KEY)) * 1000);
        // The line above reads DATE_KEY as seconds, possibly fractional, and scales to
        // milliseconds, so "2.5" becomes 2500; a missing or non-numeric value makes parsing throw.
        // The calendar then uses the device's default time zone for the month and year.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
		txtBookLabel.setText(get_formatted_date(c));
		
		//convert order status to booklet status
		txtBookStatus.setText(get_formatted_status(Integer.parseInt(order.get(STATUS_KEY))));

		// calculate recipient names
		txtRecip.setText("Recipient: " + order.get(NAME_KEY));

		// figure out refund issues
		if (Integer.parseInt(order.get(REFUND_STATUS_KEY)) > 0)
		{
			// Any positive refund status hides the refund button and shows the status text
			// instead; 1 and 2 choose its wording below.
			cmdRefund.setVisibility(View.INVISIBLE);
			txtRequestSent.setVisibility(View.VISIBLE);
			// Only 1 and 2 have wording; the switch has no default.
			switch (Integer.parseInt(order.get(REFUND_STATUS_KEY)))
			{
				case 1:
					txtRequestSent.setText(context.getResources().getString(R.string.account_refunding));
					break;
				case 2:
					txtRequestSent.setText(context.getResources().getString(R.string.account_refunded));
					break;
			}
		}
		else
		{
			// Status zero or below shows the button; both visibilities are set on each branch
			// because the row may be recycled from an order in the other state.
			cmdRefund.setVisibility(View.VISIBLE);
			txtRequestSent.setVisibility(View.INVISIBLE);

			// Copied into a final local so the anonymous listener can use it; setting a new
			// listener here replaces any listener a recycled row had.
			final String payment_id = order.get(PAYMENT_ID_KEY);
			cmdRefund.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					KindredAlertDialog kad = new KindredAlertDialog(context, "Are you sure you want to ask for a refund?", true);
					kad.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							// Cancelling the dialog is what opens the refund page: the base server
							// address, then "refund/", then the payment id, so payment id 42 gives
							// the base followed by "refund/42".
							Intent refundPage = new Intent(Intent.ACTION_VIEW, Uri.parse(KindredRemoteInterface.getBaseServer() + "refund/"
									+ payment_id));
							context.startActivity(refundPage);
						}
					});
					kad.show();
				}
			});
		}

		return convertView;
	}

	private String get_formatted_status(int status)
	{
		// Each label starts with "- "; status 3 gives "- shipped", while any value outside 1 to 4
		// leaves just "- ".
		String status_label = "- ";
		switch (status)
		{
			case 1:
				status_label += "order received";
				break;

			case 2:
				status_label += "printing";
				break;

			case 3:
				status_label += "shipped";
				break;

			case 4:
				status_label += "delivered";
				break;
		}

		return status_label;

	}
	
	/**
	 * The result is the month's label, a space and the four-digit year.
	 */
	private String get_formatted_date(Calendar c)
    {
            String formatted_date = "";
            // Each of the twelve Gregorian month constants has a case, so the label is filled for
            // every month; the labels are abbreviations except MARCH through JULY, which are
            // spelled out.
            switch (c.get(Calendar.MONTH))
            {
                    case Calendar.JANUARY:
                            formatted_date = "JAN";
                            break;
                    case Calendar.FEBRUARY:
                            formatted_date = "FEB";
                            break;
                    case Calendar.MARCH:
                            formatted_date = "MARCH";
                            break;
                    case Calendar.APRIL:
                            formatted_date = "APRIL";
                            break;
                    case Calendar.MAY:
                            formatted_date = "MAY";
                            break;
                    case Calendar.JUNE:
                            formatted_date = "JUNE";
                            break;
                    case Calendar.JULY:
                            formatted_date = "JULY";
                            break;
                    case Calendar.AUGUST:
                            formatted_date = "AUG";
                            break;
                    case Calendar.SEPTEMBER:
                            formatted_date = "SEPT";
                            break;
                    case Calendar.OCTOBER:
                            formatted_date = "OCT";
                            break;
                    case Calendar.NOVEMBER:
                            formatted_date = "NOV";
                            break;
                    case Calendar.DECEMBER:
                            formatted_date = "DEC";
                            break;
            }

            // YEAR is appended as a plain number, so a calendar set to AUGUST gives "AUG "
            // followed by its year.
            formatted_date += " " + c.get(Calendar.YEAR);

            return formatted_date;
    }

}
