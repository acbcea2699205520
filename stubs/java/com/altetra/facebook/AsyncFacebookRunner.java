// Stand-in for the Facebook Android SDK 1.x class AsyncFacebookRunner (re-packaged into
// com.altetra.facebook). logout runs at once on the caller's thread.
package com.altetra.facebook;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void logout(Context context, RequestListener listener) {
		try {
			listener.onComplete(fb.logout(context), null);
		} catch (MalformedURLException e) {
			listener.onMalformedURLException(e, null);
		} catch (IOException e) {
			listener.onIOException(e, null);
		}
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);
	}
}
