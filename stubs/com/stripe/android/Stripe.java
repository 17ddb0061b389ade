package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

/**
 * Stand-in for Stripe (billing, not served here): answers unpaid, so createToken reports an error,
 * unless a test's own call to setIssuesTokens(true) lets it issue tokens for valid cards.
 */
public class Stripe {

	private static boolean issuesTokens = false;

	/** For tests only. */
	public static void setIssuesTokens(boolean issues) {
		issuesTokens = issues;
	}

	/**
	 * Ignores publishableKey and sends nothing; Stripe's SDK posts the card to Stripe's API with
	 * that key.
	 */
	public void createToken(final Card card, String publishableKey, final TokenCallback callback) {
		final boolean issue = issuesTokens;
		// Answered later on the UI thread, as the SDK did.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!issue) {
					callback.onError(new Exception("No payment can be taken here."));
				} else if (!card.validateCard()) {
					callback.onError(new Exception("Your card's details are invalid."));
				} else {
					callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
				}
			}
		});
	}
}
