// Stand-in for the Facebook Android SDK 1.x class DialogError (re-packaged into com.altetra.facebook).
package com.altetra.facebook;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
