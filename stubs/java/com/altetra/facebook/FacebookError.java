// Stand-in for the Facebook Android SDK 1.x class FacebookError (re-packaged into com.altetra.facebook).
package com.altetra.facebook;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
