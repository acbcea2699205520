/*
 * A toggle button for Facebook posting, whose checked flag is shown with the caller's on and off
 * drawables. Turning it on needs a valid session. Without one, a click opens the authorize dialog,
 * and the button only turns on when onAuthSucceed arrives through SessionEvents. Turning it off
 * changes only the local flag and does not log out. A finished login dialog goes through
 * getAuthentication and checkProfile, which fetch "me", ask the server for a member id and save
 * the account with SessionStore. isChecked exposes the flag to callers.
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

public class PostButton extends Button {

	private Activity mActivity;
	private Facebook mFb;
	private String[] mPermissions;
	private Handler mHandler;
	/**
	 * Where the background is set, true goes with onResource and false with offResource.
	 */
	private boolean checked;
	private SessionListener mSessionListener = new SessionListener();

	private FacebookAccount facebookAccount = null;

	/**
	 * Drawable ids from init for the checked and unchecked looks.
	 */
	private int onResource;
	private int offResource;

	public PostButton(Context context) {
		super(context);
	}

	public PostButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PostButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * checked starts equal to the session's validity, so an existing session shows the button
	 * already on. A null permissions array falls back to the four defaults.
	 */
	public void init(Activity activity, Facebook fb, String[] permissions,
			FacebookAccount account, int onResource, int offResource) {
		mActivity = activity;
		mFb = fb;
		facebookAccount = account;
		this.onResource = onResource;
		this.offResource = offResource;
		if (permissions != null) {
			mPermissions = permissions;
		} else {
			mPermissions = new String[] { "offline_access", "publish_stream",
					"share_item", "read_stream" };
		}
		mHandler = new Handler();
		setBackgroundColor(Color.TRANSPARENT);
		setBackgroundResource(fb.isSessionValid() ? onResource : offResource);
		checked = fb.isSessionValid();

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

	private final class ButtonOnClickListener implements OnClickListener {
		public void onClick(View view) {

			// An unchecked button with no session starts a login and stays unchecked until
			// onAuthSucceed. With a session it turns on at once.
			if (!checked) {
				// not checked

				if (!mFb.isSessionValid()) {
					// not logged in
					mFb.authorize(mActivity, mPermissions,
							new LoginDialogListener());
				} else {
					// logged
					checked = true;
					PostButton.this.setBackgroundResource(onResource);
				}

			} else {
				// is checked
				checked = false;
				PostButton.this.setBackgroundResource(offResource);
			}

		}
	}

	private final class LoginDialogListener implements DialogListener {
		public void onComplete(Bundle values) {
			// getAuthentication does the "me" request and profile check before success or error is
			// reported.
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

			// Moves onLogoutFinish onto the thread that created mHandler in init.
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}

	private class SessionListener implements AuthListener, LogoutListener {
		public void onAuthSucceed() {
			// Completes a click that started authorize: the button turns on once login succeeds.
			PostButton.this.setBackgroundResource(onResource);
			checked = true;
		}

		public void onAuthFail(String error) {
			Toast.makeText(
					mActivity,
					PostButton.this.getResources().getString(
							R.string.msg_facebook_auth_fail), Toast.LENGTH_SHORT).show();
			// A failed login leaves the flag off; the background is not changed here.
			checked = false;
		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			// A logout anywhere resets this button to off and erases the stored session.
			SessionStore.clear(PostButton.this.getContext());
			PostButton.this.setBackgroundResource(offResource);
			checked = false;
		}
	}

	/**
	 * Returns true only for a valid session whose "me" response parses with a non-empty id. Any
	 * throwable, such as getString failing on a missing name field, shows a toast and yields
	 * false.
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
							PostButton.this
									.getResources()
									.getString(R.string.msg_facebook_request_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					checkProfile(object.getString("id"),
							object.getString("first_name"),
							object.getString("last_name"));
					// Set even if the profile check failed, since checkProfile catches and reports
					// its own exceptions.
					authenticated = true;
				}
			} catch (Throwable error) {
				Toast.makeText(
						mActivity,
						PostButton.this
								.getResources()
								.getString(
										R.string.msg_facebook_request_problem),
						Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		}
		return authenticated;
	}

	/**
	 * Only a nonzero member id fills facebookAccount and saves it. Example: " First ", "Last", id
	 * "42" gives user name "facebook::firstlast_42".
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
				SessionStore.save(mFb, getContext(), facebookAccount);
			}
		} catch (Exception exception) {
			Toast.makeText(
					mActivity,
					PostButton.this
							.getResources().getString(
									R.string.msg_facebook_create_profile_fail),
					Toast.LENGTH_SHORT).show();
			exception.printStackTrace();
		}
	}

	public FacebookAccount getFacebookAccount() {
		return facebookAccount;
	}

	public void setFacebookAccount(FacebookAccount facebookAccount) {
		this.facebookAccount = facebookAccount;
	}

	/**
	 * The flag is not re-derived from the session on each call.
	 */
	public boolean isChecked() {
		return checked;
	}

}
