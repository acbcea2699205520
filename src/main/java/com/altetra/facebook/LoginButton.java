/*
 * A login/logout button for Facebook. init stores the Facebook object, permissions and account,
 * picks the background from the current session and hooks mSessionListener into SessionEvents. A
 * click on a valid session starts an asynchronous logout; otherwise it opens the authorize dialog.
 * When that dialog completes, getAuthentication fetches "me", checkProfile asks the server for a
 * member id, and on success the account is filled in and saved through SessionStore. Logout
 * completion is posted back through mHandler, and SessionListener then clears the store and swaps
 * the background.
 */
package com.altetra.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.facebook.Facebook.DialogListener;
import com.altetra.facebook.SessionEvents.AuthListener;
import com.altetra.facebook.SessionEvents.LogoutListener;
import com.altetra.logic.FacebookCreateProfile;
import com.altetra.model.FacebookAccount;
import com.altetra.model.FacebookAccountCheck;

import org.json.JSONObject;

public class LoginButton extends Button {

	/**
	 * Set only by init; the click handler dereferences mFb and mActivity, so init must run before
	 * the first click.
	 */
	private Activity mActivity;
	private Facebook mFb;
	private String[] mPermissions;
	private Handler mHandler;
	/**
	 * The same instance is added in init and removed in onDetachedFromWindow, so it must not be
	 * replaced in between.
	 */
	private SessionListener mSessionListener = new SessionListener();

	/**
	 * checkProfile writes into this object, so a non-null account must reach init before a login
	 * completes.
	 */
	private FacebookAccount facebookAccount = null;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null permissions array falls back to the four defaults. An already valid session is
	 * reported through SessionEvents.onLoginSuccess before mSessionListener is added at the end.
	 */
	public void init(Activity activity, Facebook fb, String[] permissions,
			FacebookAccount account) {
		mActivity = activity;
		mFb = fb;
		facebookAccount = account;
		if (permissions != null) {
			mPermissions = permissions;
		} else {
			mPermissions = new String[] { "offline_access", "publish_stream",
					"share_item", "read_stream" };
		}
		// Created on the thread that calls init, so runnables posted to it later run on that
		// thread's looper.
		mHandler = new Handler();
		setBackgroundColor(Color.TRANSPARENT);
		setBackgroundResource(fb.isSessionValid() ? R.drawable.logout_button
				: R.drawable.login_button);
		if (fb.isSessionValid()) {
			SessionEvents.onLoginSuccess();
		}

		this.drawableStateChanged();

		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		setOnClickListener(new ButtonOnClickListener());
	}

	/**
	 * The screen holding the button is closed: SessionEvents lets go of its listener.
	 */
	@Override
	protected void onDetachedFromWindow() {
		SessionEvents.removeAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(mSessionListener);
		super.onDetachedFromWindow();
	}

	private final class LoginDialogListener implements DialogListener {
		public void onComplete(Bundle values) {
			// getAuthentication makes the "me" request and the profile check before login success
			// or error is reported.
			if (getAuthentication()) {
				SessionEvents.onLoginSuccess();
			} else {
				SessionEvents.onLoginError("Authentication error.");
			}
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {

			// The logout result comes from the async runner; posting moves onLogoutFinish, and the
			// view changes it triggers, onto mHandler's thread.
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}

	private final class ButtonOnClickListener implements OnClickListener {
		public void onClick(View view) {
			// Clicks are ignored when the app id is empty. A valid session means this click logs
			// out; otherwise it opens the authorize dialog with mPermissions.
			if (!mFb.getAppId().toString().equals("")) {
				if (mFb.isSessionValid()) {
					SessionEvents.onLogoutBegin();
					AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(
							mFb);
					asyncRunner.logout(getContext(),
							new LogoutRequestListener());
				} else {
					mFb.authorize(mActivity, mPermissions,
							new LoginDialogListener());
				}
			}
		}
	}

	private class SessionListener implements AuthListener, LogoutListener {
		public void onAuthSucceed() {
			LoginButton.this.setBackgroundResource(R.drawable.logout_button);
		}

		public void onAuthFail(String error) {
			Toast.makeText(mActivity,
					getContext().getString(R.string.msg_facebook_auth_fail), Toast.LENGTH_SHORT)
					.show();
		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			// Erasing the saved preferences makes SessionStore.isLogged report false afterwards.
			SessionStore.clear(getContext());
			LoginButton.this.setBackgroundResource(R.drawable.login_button);
		}
	}

	/**
	 * Returns true only when the session is valid and the "me" response parses with a non-empty
	 * id. Any throwable, such as JSONObject.getString failing on a missing first_name or
	 * last_name, shows a toast and yields false.
	 */
	private boolean getAuthentication() {
		boolean authenticated = false;
		if (mFb.isSessionValid()) {
			try {
				String me = mFb.request("me");
				JSONObject object = Util.parseJson(me);

				if (object.getString("id") == null
						|| object.getString("id").equals("")) {
					Toast.makeText(
							mActivity,
							getContext().getString(
									R.string.msg_facebook_request_fail), Toast.LENGTH_SHORT)
							.show();
				} else {
					checkProfile(object.getString("id"),
							object.getString("first_name"),
							object.getString("last_name"));
					// Set even when the profile check fails, because checkProfile shows its own
					// toast instead of throwing.
					authenticated = true;
				}
			} catch (Throwable error) {
				Toast.makeText(
						mActivity,
						getContext().getString(
								R.string.msg_facebook_request_problem), Toast.LENGTH_SHORT)
						.show();
				error.printStackTrace();
			}
		}
		return authenticated;
	}

	/**
	 * Only a nonzero member id copies the identity, token, expiry and app id into facebookAccount
	 * and saves it. Example: first name " First ", last name "Last", id "42" gives user name
	 * "facebook::firstlast_42".
	 */
	private void checkProfile(String id, String firstName, String lastName) {
		try {
			FacebookCreateProfile server = new FacebookCreateProfile(mActivity,
					id, firstName, lastName);
			FacebookAccountCheck account = server.check();
			if (account.getMemberId() != 0) {
				facebookAccount.setId(account.getMemberId());
				facebookAccount.setFacebookId(id);
				facebookAccount.setName(firstName + " " + lastName);
				facebookAccount.setAccessToken(mFb.getAccessToken());
				facebookAccount.setExpirationDate(mFb.getAccessExpires());
				facebookAccount.setUserName("facebook::"
						+ firstName.trim().toLowerCase()
						+ lastName.trim().toLowerCase() + "_" + id);
				facebookAccount.setAppId(mFb.getAppId());
				SessionStore.save(mFb, getContext(), facebookAccount);
			}
		} catch (Exception exception) {
			Toast.makeText(
					mActivity,
					getContext().getString(
							R.string.msg_facebook_create_profile_fail), Toast.LENGTH_SHORT)
					.show();
			exception.printStackTrace();
		}
	}

	public FacebookAccount getFacebookAccount() {
		return facebookAccount;
	}

	public void setFacebookAccount(FacebookAccount facebookAccount) {
		this.facebookAccount = facebookAccount;
	}
}
