// Stand-in for TwitterApp (Twitter sign-in and posting). No network: authorize succeeds at once
// as screenName. The token is static, so it outlives instances as a stored one would.
// Test hooks: screenName, statuses (every updateStatus text).
package com.altetra.twitter;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwitterApp {
	public static String screenName = "tester";
	public static final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	private static String accessToken;
	private static String username = "";
	private TwDialogListener listener;

	public TwitterApp(Context context, String consumerKey, String secretKey) {
	}

	public TwitterApp(Context context, String consumerKey, String secretKey, Handler handler) {
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public boolean hasAccessToken() {
		return accessToken != null;
	}

	public String getUsername() {
		return username;
	}

	public void authorize() {
		accessToken = "token-" + screenName;
		username = screenName;
		listener.onComplete("");
	}

	public void resetAccessToken() {
		accessToken = null;
		username = "";
	}

	public void updateStatus(String status) throws Exception {
		statuses.add(status);
	}

	public interface TwDialogListener {
		public void onComplete(String value);

		public void onError(String value);
	}
}
