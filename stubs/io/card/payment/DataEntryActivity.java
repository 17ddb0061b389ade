package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for card.io's card entry screen: a small form (number, expiry month and year, CVV) whose
 * Done returns the card under io.card.payment.scanResult; back returns RESULT_CANCELED.
 */
public class DataEntryActivity extends Activity implements View.OnClickListener {

	private EditText number, expiryMonth, expiryYear, cvv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		number = addField(layout, "Card number", 19);
		expiryMonth = addField(layout, "Expiry month (MM)", 2);
		expiryYear = addField(layout, "Expiry year (YY)", 4);
		cvv = addField(layout, "CVV", 4);
		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(this);
		layout.addView(done);
		setContentView(layout);
	}

	private EditText addField(LinearLayout layout, String hint, int maxDigits) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(InputType.TYPE_CLASS_NUMBER);
		field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxDigits) });
		layout.addView(field);
		return field;
	}

	private static int digits(EditText field) {
		String text = field.getText().toString();
		return (text.length() == 0) ? 0 : Integer.parseInt(text);
	}

	@Override
	public void onClick(View v) {
		// Done returns whatever was typed, unchecked; card.io's entry screen enables Done only
		// once the number, expiry and any requested CVV are valid.
		int year = digits(expiryYear);
		// A two-digit year is taken as 20xx.
		if (year > 0 && year < 100) year += 2000;
		String code = cvv.getText().toString();
		CreditCard card = new CreditCard(number.getText().toString(), digits(expiryMonth), year,
				(code.length() == 0) ? null : code);
		Intent result = new Intent();
		result.putExtra("io.card.payment.scanResult", card);
		setResult(RESULT_OK, result);
		finish();
	}
}
