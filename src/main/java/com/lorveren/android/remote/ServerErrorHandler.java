/*
 * Turns a server status code into a message for the user. 200 maps to a success text, and each
 * code from 418 to 450 maps to a specific account, address, image, booklet, notification or
 * payment error. Any other code gets a generic unknown-error text.
 */
package com.lorveren.android.remote;

public class ServerErrorHandler {

	/**
	 * Pure lookup with no state: for example, 419 returns the log-in-again text, while 404 or 451
	 * fall through to the default branch. Several texts contain a newline, so they show on two
	 * lines.
	 */
	static String message_interpreter(int serverResponseErrorCode) {
		String errorMessage;
		switch (serverResponseErrorCode) {
		// 200 is the same httpcode value that callers in this package compare against for success.
		case 200:
			errorMessage = "Success!";
			break;
		// The application error codes start at 418 and run without gaps up to 450.
		case 418:
			errorMessage = "That user does not exist";
			break;
		case 419:
			errorMessage = "Auth key invalid; need to login again";
			break;
		case 420:
			errorMessage = "Fill in operating system field";
			break;
		case 421:
			errorMessage = "That email address is in use";
			break;
		case 422:
			errorMessage = "The email address field is blank";
			break;
		case 423:
			errorMessage = "That is not a valid email address";
			break;
		case 424:
			errorMessage = "The password field is blank";
			break;
		case 425:
			errorMessage = "There are spaces in the password. \nTry another please.";
			break;
		case 426:
			errorMessage = "Passwords must be greater than 6 characters. \nTry another please.";
			break;
		case 427:
			errorMessage = "That password is too obvious. \nTry another please.";
			break;
		case 428:
			errorMessage = "That email address does not exist. \nTry another please.";
			break;
		case 429:
			errorMessage = "Password incorrect. \nTry again please.";
			break;
		case 430:
			errorMessage = "A name is required for the address.";
			break;
		case 431:
			errorMessage = "A street is required for the address.";
			break;
		case 432:
			errorMessage = "A city is required for the address.";
			break;
		case 433:
			errorMessage = "A state is required for the address.";
			break;
		case 434:
			errorMessage = "A zip code is required for the address.";
			break;
		case 435:
			errorMessage = "That address does not currently exist.";
			break;
		case 436:
			errorMessage = "That image does not currently exist.";
			break;
		case 437:
			errorMessage = "An image taken date is required";
			break;
		case 438:
			errorMessage = "An image location is required";
			break;
		case 439:
			errorMessage = "An image width is required";
			break;
		case 440:
			errorMessage = "An image height is required";
			break;
		case 441:
			errorMessage = "An image title is required";
			break;
		case 442:
			errorMessage = "Image IDs are required in this call";
			break;
		case 443:
			errorMessage = "The image IDs you uploaded are unreadable";
			break;
		case 444:
			errorMessage = "There is no image data present";
			break;
		case 445:
			errorMessage = "An image index is required";
			break;
		case 446: 
			errorMessage = "That booklet does not currently exist";
			break;
		case 447: 
			errorMessage = "No email outstanding to respond to";
			break;
		case 448:
			errorMessage = "No push notification is outstanding to respond to";
			break;
		case 449:
			errorMessage = "A push notification token is required";
			break;
		case 450:
			errorMessage = "A stripe token is required";
			break;
		// Codes outside 200 and 418–450 get this text rather than null, so callers always receive
		// a string.
		default:
			errorMessage = "Unknown error - uh oh";
			break;
		}
		return errorMessage;
	}

}
