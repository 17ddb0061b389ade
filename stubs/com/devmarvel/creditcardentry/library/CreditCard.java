// Small replacement for CreditCardEntry's CreditCard: the card as typed into CreditCardForm.
package com.devmarvel.creditcardentry.library;

public class CreditCard {
	private final String cardNumber;
	private final String expDate;
	private final String securityCode;

	CreditCard(String cardNumber, String expDate, String securityCode) {
		this.cardNumber = cardNumber;
		this.expDate = expDate;
		this.securityCode = securityCode;
	}

	/** The digits only. */
	public String getCardNumber() {
		return cardNumber;
	}

	/** "MM/YY". */
	public String getExpDate() {
		return expDate;
	}

	public String getSecurityCode() {
		return securityCode;
	}
}
