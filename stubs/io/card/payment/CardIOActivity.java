package io.card.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Stand-in for card.io's scan screen (a device: the camera scanner): there is no camera, so a dialog
 * says so; cancel runs ResultCancelListener, the other button StartDataEntryRunnable into
 * DataEntryActivity, whose typed card comes back under io.card.payment.scanResult.
 */
public class CardIOActivity extends Activity {

	static int DATA_ENTRY_REQUEST_ID = 100;
	static Bitmap cachedBitmap;
	/** Stays null: no camera. */
	CardScanner scanner;
	/** Stays null: nothing is scanned. */
	CreditCard scanResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras such as card.io's EXTRA_REQUIRE_CVV are not read here; card.io uses them to
		// choose which fields its entry form asks for.
		new AlertDialog.Builder(this)
			.setMessage("There is no camera card scanner here. Type the card in instead?")
			.setCancelable(false)
			.setNegativeButton("Cancel", new ResultCancelListener(this))
			.setPositiveButton("Type card", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new StartDataEntryRunnable(CardIOActivity.this).run();
				}
			})
			.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DATA_ENTRY_REQUEST_ID) {
			setResultAndFinish(resultCode, data);
		}
	}

	void setResultAndFinish(int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
