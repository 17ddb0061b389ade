// Small replacement for CreditCardEntry's CreditCardForm: a form built in code with fields for
// the card number, the expiry (MM/YY) and the security code, and the checks its caller relies on.
package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CreditCardForm extends LinearLayout {
	private final EditText txtNumber;
	private final EditText txtExpiry;
	private final EditText txtCode;

	public CreditCardForm(Context context) {
		super(context);
		setOrientation(VERTICAL);
		txtNumber = addField(context, "Card number", InputType.TYPE_CLASS_NUMBER);
		txtExpiry = addField(context, "MM/YY", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		txtCode = addField(context, "Security code", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	}

	private EditText addField(Context context, String hint, int inputType) {
		EditText field = new EditText(context);
		field.setHint(hint);
		field.setInputType(inputType);
		field.setSingleLine(true);
		addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return field;
	}

	/** Number with 13-19 digits passing the Luhn sum, expiry a month not yet past, code of 3 or 4 digits. */
	public boolean isCreditCardValid() {
		return isNumberValid(number()) && isExpiryValid(expiry()) && code().matches("\\d{3,4}");
	}

	public CreditCard getCreditCard() {
		return new CreditCard(number(), expiry(), code());
	}

	// Spaces and dashes typed between digit groups are dropped.
	private String number() {
		return txtNumber.getText().toString().replaceAll("[ -]", "");
	}

	private String expiry() {
		return txtExpiry.getText().toString().trim();
	}

	private String code() {
		return txtCode.getText().toString().trim();
	}

	private static boolean isNumberValid(String number) {
		if (!number.matches("\\d{13,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			// Every second digit from the right is doubled; for example 8 gives 16, counted as 7.
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9)
					d -= 9;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	// The card is good through the last day of its month; "04/27" is April 2027.
	private static boolean isExpiryValid(String expiry) {
		if (!expiry.matches("\\d{2}/\\d{2}"))
			return false;
		int month = Integer.parseInt(expiry.substring(0, 2));
		int year = 2000 + Integer.parseInt(expiry.substring(3));
		if (month < 1 || month > 12)
			return false;
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
	}
}
