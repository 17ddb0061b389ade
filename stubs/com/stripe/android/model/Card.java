package com.stripe.android.model;

import java.util.Calendar;

/**
 * Stand-in for the Stripe Card: holds the card and checks it (number by length and Luhn sum, expiry
 * not past, 3- or 4-digit CVC).
 */
public class Card {

	private final String number;
	private final Integer expMonth;
	private final Integer expYear;
	private final String cvc;

	public Card(String number, Integer expMonth, Integer expYear, String cvc) {
		// Spaces and dashes are dropped, as in "4242 4242-4242 4242".
		this.number = (number == null) ? null : number.replaceAll("[\\s-]", "");
		this.expMonth = expMonth;
		// Two-digit years are taken as 20xx.
		this.expYear = (expYear != null && expYear < 100) ? Integer.valueOf(2000 + expYear) : expYear;
		this.cvc = cvc;
	}

	public boolean validateCard() {
		return validateNumber() && validateExpiryDate() && validateCVC();
	}

	public boolean validateNumber() {
		if (number == null || !number.matches("\\d{13,19}")) return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) digit -= 9;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	public boolean validateExpiryDate() {
		if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		return expYear > year || (expYear == year && expMonth >= now.get(Calendar.MONTH) + 1);
	}

	/**
	 * Any 3 or 4 digits pass whatever the brand; Stripe's Card requires 4 digits for American
	 * Express and 3 for other known brands.
	 */
	public boolean validateCVC() {
		return cvc != null && cvc.trim().matches("\\d{3,4}");
	}
}
