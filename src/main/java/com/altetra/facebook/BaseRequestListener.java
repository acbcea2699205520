/*
 * Both failure callbacks write the exception message and stack trace to the error log under the
 * Facebook tag. They ignore state and tell no user or other listener.
 */
package com.altetra.facebook;

import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Request listener that logs failures; subclasses give only onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onIOException(IOException e, Object state) {
		Log.e("Facebook", e.getMessage(), e);
	}

	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.e("Facebook", e.getMessage(), e);
	}
}
