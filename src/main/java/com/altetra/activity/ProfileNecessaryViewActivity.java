/*
 * Shows the screen that offers sign-up, login and, when allowed, Facebook login inside the parent
 * tab group. onCreate loads the web settings first. It builds the Facebook objects and registers
 * session listeners only when both the server setting and the launching intent's flag (default
 * true) allow it. A successful auth sets facebookLogged, and the next time the window gains focus
 * the screen backs out through the tab group. The sign-up and login buttons push their screens
 * onto the same tab group.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.facebook.AsyncFacebookRunner;
import com.altetra.facebook.Facebook;
import com.altetra.facebook.LoginButton;
import com.altetra.facebook.SessionEvents;
import com.altetra.facebook.SessionStore;
import com.altetra.model.FacebookAccount;
import com.altetra.util.Configurations;

/**
 * Activity para cargar el Layout para login, signup y login facebook
 * 
 */
public class ProfileNecessaryViewActivity extends ActivityGroup implements
		View.OnClickListener {

	private Button btnSignUp;
	private Button btnLoginEdirectory;
	private LoginButton btnLoginFacebook;
	/**
	 * Assigned only on the Facebook-enabled path in onCreate, together with mFacebookAccount and
	 * mAsyncRunner.
	 */
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Held as fields so the same instances registered in onCreate can be removed in onDestroy.
	 */
	private LocalAuthListener authListener = new LocalAuthListener();
	private LocalLogoutListener logoutListener = new LocalLogoutListener();
	private FacebookAccount mFacebookAccount;
	/**
	 * Written by LocalAuthListener and read in onWindowFocusChanged.
	 */
	private boolean facebookLogged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_necessary_view);

		// Cargar los datos de la API
		Configurations config = new Configurations(getContentResolver(),
				getParent());
		// Must run before getWebSetting() is read below.
		config.loadWebSettings();

		btnLoginFacebook = (LoginButton) findViewById(R.profileNecessaryDialog.btnLoginFacebook);
		// Mostrar o ocultar el boton de Facebook
		if (config.getWebSetting().isFacebookEnabled()
				&& getIntent().getBooleanExtra(getResources().getString(R.string.set_facebookEnabled), true)) {
			btnLoginFacebook.setVisibility(View.VISIBLE);

			// Login Facebook
			mFacebook = new Facebook(config.getWebSetting().getFacebookAppID());
			mFacebookAccount = new FacebookAccount();
			mAsyncRunner = new AsyncFacebookRunner(mFacebook);

			SessionEvents.addAuthListener(authListener);
			SessionEvents.addLogoutListener(logoutListener);
			// Loads any saved session into mFacebook and mFacebookAccount before the login button
			// is initialised with them.
			SessionStore.restore(mFacebook, this, mFacebookAccount);

			btnLoginFacebook.init(getParent(), mFacebook, null,
					mFacebookAccount);
			facebookLogged = false;
		} else
			btnLoginFacebook.setVisibility(View.GONE);

		btnSignUp = (Button) findViewById(R.profileNecessaryDialog.btnSignUp);
		btnSignUp.setOnClickListener(this);

		btnLoginEdirectory = (Button) findViewById(R.profileNecessaryDialog.btnLoginEdirectory);
		btnLoginEdirectory.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// Compares by identity with the stored button references; any other view is ignored.
		if (view == btnSignUp) {
			intent = new Intent(getParent(), SignupViewActivity.class);
			((TabGroupActivity) getParent()).startActivity(intent);
		} else if (view == btnLoginEdirectory) {
			intent = new Intent(getParent(), LoginViewActivity.class);
			((TabGroupActivity) getParent()).startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}

	// Facebook

	@Override
	protected void onDestroy() {
		// The session events keep their listeners until the screen is closed.
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		super.onDestroy();
	}

	public class LocalAuthListener implements SessionEvents.AuthListener {
		@Override
		public void onAuthSucceed() {
			// Only records the outcome. The screen closes later, the next time this window gains
			// focus.
			facebookLogged = true;
		}

		@Override
		public void onAuthFail(String error) {
			facebookLogged = false;
		}
	}

	public class LocalLogoutListener implements SessionEvents.LogoutListener {
		/**
		 * Logout events are received but not acted on.
		 */
		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands activity results to the Facebook object so it can complete the authorisation flow.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// After a successful login, regaining focus triggers onBackPressed, which passes back
		// handling to the tab group.
		if (hasFocus && facebookLogged)
			this.onBackPressed();
	}
}
