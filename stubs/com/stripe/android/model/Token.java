package com.stripe.android.model;

/**
 * Stand-in for the Stripe Token: only its id is read.
 */
public class Token {

	private final String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
