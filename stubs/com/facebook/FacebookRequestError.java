// Stand-in for the Facebook SDK 3.x FacebookRequestError: why a Request got no answer.
package com.facebook;

public class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "{FacebookRequestError: " + errorMessage + "}";
	}
}
