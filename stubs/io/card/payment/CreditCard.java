package io.card.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * Stand-in for card.io's CreditCard: the card typed into DataEntryActivity, handed back as a Parcelable.
 */
public class CreditCard implements Parcelable {

	public String cardNumber;
	public int expiryMonth;
	/** Four-digit year. */
	public int expiryYear;
	/** Null when none was given. */
	public String cvv;

	public CreditCard(String cardNumber, int expiryMonth, int expiryYear, String cvv) {
		this.cardNumber = cardNumber;
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.cvv = cvv;
	}

	/** The number in groups of four, as "4111 1111 1111 1111". */
	public String getFormattedCardNumber() {
		// Groups of four whatever the brand; card.io's CreditCard formats by card type, spacing an
		// American Express number 4-6-5.
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < cardNumber.length(); i++) {
			if (i > 0 && i % 4 == 0) formatted.append(' ');
			formatted.append(cardNumber.charAt(i));
		}
		return formatted.toString();
	}

	/** A month 1-12 that is not past. */
	public boolean isExpiryValid() {
		if (expiryMonth < 1 || expiryMonth > 12) return false;
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		return expiryYear > year || (expiryYear == year && expiryMonth >= now.get(Calendar.MONTH) + 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cardNumber);
		dest.writeInt(expiryMonth);
		dest.writeInt(expiryYear);
		dest.writeString(cvv);
	}

	public static final Parcelable.Creator<CreditCard> CREATOR = new Parcelable.Creator<CreditCard>() {
		public CreditCard createFromParcel(Parcel in) {
			return new CreditCard(in.readString(), in.readInt(), in.readInt(), in.readString());
		}

		public CreditCard[] newArray(int size) {
			return new CreditCard[size];
		}
	};
}
