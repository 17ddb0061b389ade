// Stand-in for the Facebook SDK 3.x SessionState: the states the Session stand-in passes through.
package com.facebook;

/**
 * The SDK's enum also has CREATED_TOKEN_LOADED and OPENED_TOKEN_UPDATED.
 */
public enum SessionState {
	CREATED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
