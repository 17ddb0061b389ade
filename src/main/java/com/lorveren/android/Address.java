package com.lorveren.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shipping address as the server keeps it, plus the number of copies to send there. Passed
 * between the shipping and summary screens as a Parcelable.
 */
public class Address implements Parcelable {

	public String id;
	public String name;
	public String street1;
	public String street2;
	public String city;
	public String state;
	public String zip;
	public String country;
	public String email;
	public String number;
	// true once the recipient's address is filled in
	public boolean completed;
	// time of the last request sent to the recipient
	public long last_request;
	// copies to send to this address
	public int quantity;

	public Address(String id, String name, String street1, String street2, String city, String state, String zip,
			String country, String email, String number, boolean completed, long last_request) {
		this.id = id;
		this.name = name;
		this.street1 = street1;
		this.street2 = street2;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.country = country;
		this.email = email;
		this.number = number;
		this.completed = completed;
		this.last_request = last_request;
		this.quantity = 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order and types must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(name);
		out.writeString(street1);
		out.writeString(street2);
		out.writeString(city);
		out.writeString(state);
		out.writeString(zip);
		out.writeString(country);
		out.writeString(email);
		out.writeString(number);
		out.writeInt(completed ? 1 : 0);
		out.writeLong(last_request);
		out.writeInt(quantity);
	}

	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	/**
	 * Mirror of writeToParcel.
	 */
	private Address(Parcel in) {
		id = in.readString();
		name = in.readString();
		street1 = in.readString();
		street2 = in.readString();
		city = in.readString();
		state = in.readString();
		zip = in.readString();
		country = in.readString();
		email = in.readString();
		number = in.readString();
		completed = in.readInt() == 1;
		last_request = in.readLong();
		quantity = in.readInt();
	}
}
