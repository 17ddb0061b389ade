package com.lorveren.android.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorveren.android.R;

/**
 * Message box with one or two buttons. The OK (first) button cancels, so the cancel listener runs
 * and then the dismiss listener; the other button, or the only one, just dismisses. Back and a
 * touch outside do nothing, so they never count as OK.
 */
public class KindredAlertDialog extends Dialog {

	public KindredAlertDialog(Context context, String message, boolean choice) {
		this(context, message, "OK", "Cancel", choice);
	}

	/**
	 * choice true gives the two-button layout, false the one-button layout labelled okLabel.
	 */
	public KindredAlertDialog(Context context, String message, String okLabel, String otherLabel, boolean choice) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(choice ? R.layout.dialog_choice : R.layout.dialog_no_choice);
		// cancel() still works when not cancelable; only Back and outside touches are blocked.
		setCancelable(false);

		((TextView) findViewById(R.id.txtMessage)).setText(message);
		Button cmdOK = (Button) findViewById(R.id.cmdOK);
		cmdOK.setText(okLabel);

		if (choice) {
			cmdOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});
			Button cmdCancel = (Button) findViewById(R.id.cmdCancel);
			cmdCancel.setText(otherLabel);
			cmdCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			cmdOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
