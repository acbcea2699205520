// Stand-in for the Facebook Android SDK 1.x class Facebook (sign-in service, re-packaged into
// com.altetra.facebook). No network: the session lives in this object; authorize completes at once.
// Test hooks: userId, firstName, lastName answer request("me"); posts keeps each "me/feed" message.
package com.altetra.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Facebook {
	public static String userId = "100001";
	public static String firstName = "Ann";
	public static String lastName = "Lee";
	public static final List<String> posts = Collections.synchronizedList(new ArrayList<String>());

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = "token-" + userId;
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "3600");
		listener.onComplete(values);
	}

	/**
	 * Empty here, while the SDK's authorizeCallback completes a single sign-on from the activity
	 * result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws MalformedURLException, IOException {
		if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
			posts.add(params.getString("message"));
			return "{\"id\":" + JSONObject.quote(userId + "_" + posts.size()) + "}";
		}
		// Any other path or method gets the profile built from the static hooks, where the SDK
		// would fetch graphPath.
		return "{\"id\":" + JSONObject.quote(userId) + ",\"first_name\":" + JSONObject.quote(firstName)
				+ ",\"last_name\":" + JSONObject.quote(lastName) + "}";
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
		// A fixed "true", where the SDK's logout returns the server's reply.
		return "true";
	}

	/** As the SDK: a token, and an expiry of 0 (never) or in the future. */
	public boolean isSessionValid() {
		return accessToken != null
				&& (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAppId() {
		return appId;
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
