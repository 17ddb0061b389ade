package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Stand-in for the Stripe callback: the answer to Stripe.createToken, on the UI thread.
 */
public abstract class TokenCallback {

	public abstract void onError(Exception error);

	public abstract void onSuccess(Token token);
}
