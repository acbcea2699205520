/*
 * Robolectric tests that drive the account screens end to end through AppDriver against a stub
 * directory server: directory login and sign-up, logout, and connecting Facebook and Twitter from
 * Settings and from the profile screen. Each test opens tabs, types into fields and clicks, then
 * checks both what the screen shows and what the stub server received or stored. The stub's
 * setting record switches services on, so tests edit it before opening screens. forgetSessions
 * resets the static state the app keeps between tests.
 */
package com.altetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.altetra.activity.DealViewActivity;
import com.altetra.activity.LoginViewActivity;
import com.altetra.activity.ProfileNecessaryViewActivity;
import com.altetra.activity.SettingViewActivity;
import com.altetra.activity.SignupViewActivity;
import com.altetra.facebook.Facebook;
import com.altetra.facebook.SessionEvents;
import com.altetra.facebook.SessionStore;
import com.altetra.logic.LoginLogic;
import com.altetra.model.Account;
import com.altetra.model.FacebookAccount;
import com.altetra.stub.server.DirectoryServer;
import com.altetra.twitter.TwitterApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * Robolectric supplies the Android framework on the JVM; AppDriver supplies main and the openTab,
 * click, text, toast, settle, waitFor and back helpers used below.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppDriver {

	@Before
	public void forgetSessions() {
		// Listeners of screens from earlier tests would hear this test's Facebook events.
		for (String f : new String[] { "mAuthListeners", "mLogoutListeners" })
			((List<?>) ReflectionHelpers.getStaticField(SessionEvents.class, f)).clear();
		// Clears any Twitter token an earlier test may have stored, so every test starts
		// disconnected.
		new TwitterApp(null, null, null).resetAccessToken();
		// These static fields feed the Facebook sign-in the app performs. facebookInSettings
		// expects uid 100001 and the last name at the server, and an empty userId makes the
		// sign-in fail.
		Facebook.userId = "100001";
		Facebook.firstName = "Ann";
		Facebook.lastName = "Lee";
	}

	/**
	 * The stub server's first setting record. A put before a screen opens changes the settings
	 * that screen receives.
	 */
	private static Map<String, String> serverSetting() {
		return DirectoryServer.records("setting").get(0);
	}

	/**
	 * Sets the text directly; no key events are sent.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Reads the account back through LoginLogic, so assertions see what was saved to the login
	 * table; null means no one is logged in.
	 */
	private Account stored() {
		return new LoginLogic(main.getContentResolver()).getAccount();
	}

	private String s(int id) {
		return main.getString(id);
	}

	/**
	 * While logged out, the directory login button on Settings opens the profile-choice screen.
	 */
	private Activity profileFromSettings() {
		Activity profile = click(openTab(SETTING), R.id.btnDirectoryLogin);
		assertTrue(profile instanceof ProfileNecessaryViewActivity);
		return profile;
	}

	/**
	 * Fills every sign-up field at once, and tests then correct fields one by one.
	 */
	private Activity signupForm(String first, String last, String email, String pass, String retype) {
		Activity signup = click(profileFromSettings(), R.profileNecessaryDialog.btnSignUp);
		assertTrue(signup instanceof SignupViewActivity);
		type(signup, R.signupView.txtFirstName, first);
		type(signup, R.signupView.txtLastName, last);
		type(signup, R.signupView.txtEmail, email);
		type(signup, R.signupView.txtPassword, pass);
		type(signup, R.signupView.txtRetypePassword, retype);
		return signup;
	}

	@Test
	public void logInFromSettings() {
		Activity settings = openTab(SETTING);
		assertEquals(s(R.string.text_login), text(settings, R.id.btnDirectoryLogin));
		Activity login = click(profileFromSettings(), R.profileNecessaryDialog.btnLoginEdirectory);
		assertTrue(login instanceof LoginViewActivity);
		type(login, R.loginView.txtEmail, "ann@example.com");
		type(login, R.loginView.txtPassword, "secret1");

		// Logging in returns to the same Settings instance, because click returns whichever screen
		// is shown next.
		assertSame(settings, click(login, R.loginView.btnLogIn));
		// The status fills in asynchronously after the server answers, so the test waits instead
		// of checking at once.
		waitFor(() -> text(settings, R.id.txtDirectoryLoginStatus).equals("Ann Lee"));
		// The e-mail is sent as the username parameter of login.php.
		assertEquals("ann@example.com", DirectoryServer.lastParams("profile/login.php").get("username"));
		assertEquals("secret1", DirectoryServer.lastParams("profile/login.php").get("password"));
		// The stub's first account has member_id 1, which the parser binds to the account id.
		assertEquals(1, stored().getId());
		assertEquals("Ann Lee", stored().getName());
		assertEquals(s(R.string.text_logout), text(settings, R.id.btnDirectoryLogin));
	}

	@Test
	public void loginRefusedShowsWhy() {
		Activity login = click(profileFromSettings(), R.profileNecessaryDialog.btnLoginEdirectory);
		type(login, R.loginView.txtEmail, "ann@example.com");
		type(login, R.loginView.txtPassword, "wrong");
		// A refused login stays on the login screen, shows the server's message as a toast and
		// stores nothing.
		assertSame(login, click(login, R.loginView.btnLogIn));
		assertEquals("Wrong password.", toast());
		assertNull(stored());

		// A blank password is refused locally: the count of server requests is the same before and
		// after the click.
		type(login, R.loginView.txtPassword, "  ");
		int asked = DirectoryServer.received().size();
		assertSame(login, click(login, R.loginView.btnLogIn));
		assertEquals(s(R.string.msg_login_incorrect), toast());
		assertEquals(asked, DirectoryServer.received().size());
	}

	@Test
	public void signUpCreatesTheAccountAndLogsIn() {
		Activity signup = signupForm("Carl", "Moss", "carl@example.com", "pass4", "pass4");
		// Opening the form has already fetched the language list.
		assertTrue(DirectoryServer.received().contains("profile/languages.php"));
		signup.findViewById(R.signupView.btnSelectLanguage).performClick();
		settle();
		AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists language names in the server's order, and item 1 is chosen.
		assertEquals("English,Português,Español", String.join(",", shadowOf(languages).getItems()));
		shadowOf(languages).clickOnItem(1);
		settle();
		assertEquals("Português", text(signup, R.signupView.btnSelectLanguage));

		// A successful sign-up moves to Settings, shows the success toast and logs the new user
		// in.
		Activity shown = click(signup, R.signupView.btnSignUp);
		assertTrue(shown instanceof SettingViewActivity);
		assertEquals(s(R.string.msg_create_profile_success), toast());
		waitFor(() -> text(shown, R.id.txtDirectoryLoginStatus).equals("Carl Moss"));
		// The stub starts with two accounts, so the new one is at index 2 and is stored with
		// member id 3.
		Map<String, String> created = DirectoryServer.accounts().get(2);
		assertEquals("carl@example.com", created.get("username"));
		assertEquals("pass4", created.get("_password"));
		// Choosing the second language sends its code as _lang.
		assertEquals("pt_br", created.get("_lang"));
		assertEquals(3, stored().getId());
		assertEquals(s(R.string.text_logout), text(shown, R.id.btnDirectoryLogin));
	}

	@Test
	public void signUpChecksEachFieldThenTheServer() {
		// Each field is given a value that fails its check, and the retype will not match the
		// fixed password.
		Activity signup = signupForm("ab ", "Mo", "c@", "  pa", "pass5");
		int[][] fixes = { { R.string.msg_signup_check_fistname, R.signupView.txtFirstName },
				{ R.string.msg_signup_check_lastname, R.signupView.txtLastName },
				{ R.string.msg_signup_check_email, R.signupView.txtEmail },
				{ R.string.msg_signup_check_password, R.signupView.txtPassword },
				{ R.string.msg_signup_check_passwordmatch, R.signupView.txtRetypePassword } };
		String[] good = { "Carl", "Moss", "ann@example.com", "pass4", "pass4" };
		// Each click reports only the first failing field in form order. Fixing that field exposes
		// the next one, so the toasts arrive in the order of fixes.
		for (int i = 0; i < fixes.length; i++) {
			assertSame(signup, click(signup, R.signupView.btnSignUp));
			assertEquals(s(fixes[i][0]), toast());
			type(signup, fixes[i][1], good[i]);
		}
		// With every field valid the language is still required, and no add.php request goes out
		// before one is chosen.
		assertSame(signup, click(signup, R.signupView.btnSignUp));
		assertEquals(s(R.string.msg_signup_check_defaultlanguage), toast());
		assertFalse(DirectoryServer.received().contains("profile/add.php"));

		signup.findViewById(R.signupView.btnSelectLanguage).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The e-mail belongs to an existing stub account, so the server refuses. Its message is
		// appended to the failure text, and the account count stays at two.
		assertSame(signup, click(signup, R.signupView.btnSignUp));
		assertEquals(s(R.string.msg_create_profile_fail) + " This username is already in use.", toast());
		assertEquals(2, DirectoryServer.accounts().size());
		assertNull(stored());
	}

	@Test
	public void logOutFromSettings() {
		Account ann = new Account();
		ann.setId(1);
		ann.setName("Ann Lee");
		// Saving needs main's content resolver, so the app starts first; saving before Settings
		// opens lets that screen show the stored name.
		startMain();
		new LoginLogic(main.getContentResolver()).save(ann);
		Activity settings = openTab(SETTING);
		assertEquals("Ann Lee", text(settings, R.id.txtDirectoryLoginStatus));

		// While logged in, the same button logs out at once, with no confirmation.
		click(settings, R.id.btnDirectoryLogin);
		assertNull(stored());
		assertEquals(s(R.string.text_notlogged), text(settings, R.id.txtDirectoryLoginStatus));
		assertEquals(s(R.string.text_login), text(settings, R.id.btnDirectoryLogin));
	}

	@Test
	public void facebookInSettings() {
		// Facebook shows only when the server both enables it and gives an app id.
		serverSetting().put("facebook_enabled", "true");
		serverSetting().put("facebook_appid", "4242");
		Activity settings = openTab(SETTING);
		assertEquals(View.VISIBLE, settings.findViewById(R.settingView.layoutFacebook).getVisibility());

		// Signing in sends the Facebook user id and names to facebookauth.php and stores the
		// session with the member id the server returns.
		click(settings, R.id.btnFacebookLogin);
		Map<String, String> asked = DirectoryServer.lastParams("profile/facebookauth.php");
		assertEquals("100001", asked.get("uid"));
		assertEquals("Lee", asked.get("last_name"));
		FacebookAccount session = SessionStore.restoreFacebookAccount(main);
		assertEquals(3, session.getId());
		assertEquals("facebook::annlee_100001", session.getUserName());
		assertEquals("Ann Lee", text(settings, R.id.txtFacebookLoginStatus));
		// The button's background swaps between the logout and login drawables to match the state.
		assertEquals(R.drawable.logout_button, background(settings.findViewById(R.id.btnFacebookLogin)));

		// A second click signs out and clears the stored session.
		click(settings, R.id.btnFacebookLogin);
		assertFalse(SessionStore.isLogged(main));
		assertEquals(s(R.string.text_notlogged), text(settings, R.id.txtFacebookLoginStatus));
		assertEquals(R.drawable.login_button, background(settings.findViewById(R.id.btnFacebookLogin)));
	}

	/** Buttons of closed screens, and one set up again on each resume, tell a failed login once. */
	@Test
	public void aFailedFacebookLoginIsToldOnceByTheButtonStillShown() {
		serverSetting().put("facebook_enabled", "true");
		serverSetting().put("facebook_appid", "4242");
		openTab(LISTING);
		// Deal and profile screens are opened and closed first, so their Facebook buttons have
		// been set up and gone before Settings signs in.
		for (Class<?> screen : new Class<?>[] { DealViewActivity.class, ProfileNecessaryViewActivity.class }) {
			group().startActivity(new Intent(group(), screen).putExtra(s(R.string.item_id), 1));
			settle();
			back();
		}
		Activity settings = openTab(SETTING);
		// Switching away and back resumes the same Settings instance, so its button is set up a
		// second time.
		openTab(MORE);
		assertSame(settings, openTab(SETTING));

		// An empty user id makes the stubbed sign-in fail.
		Facebook.userId = "";
		ShadowToast.reset();
		click(settings, R.id.btnFacebookLogin);
		// Two toasts in all: the request failure and a single auth failure, the auth failure shown
		// last.
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast(s(R.string.msg_facebook_request_fail)));
		assertEquals(s(R.string.msg_facebook_auth_fail), toast());
	}

	/**
	 * Resource id the view's background drawable was created from, read through Robolectric's
	 * shadow.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void facebookOnTheProfileScreenWhereTheCallerAndServerAllow() {
		serverSetting().put("facebook_enabled", "true");
		serverSetting().put("facebook_appid", "4242");
		Activity fromSettings = profileFromSettings();
		// Opened from Settings, the profile screen hides Facebook even though the server enables
		// it, because the caller did not ask for it.
		assertEquals(View.GONE, fromSettings.findViewById(R.profileNecessaryDialog.btnLoginFacebook).getVisibility());
		back();

		openTab(LISTING);
		// The caller asks for the Facebook button through this extra.
		Intent asListing = new Intent(group(), ProfileNecessaryViewActivity.class)
				.putExtra(s(R.string.set_facebookEnabled), true);
		group().startActivity(asListing);
		settle();
		Activity profile = current();
		assertEquals(View.VISIBLE, profile.findViewById(R.profileNecessaryDialog.btnLoginFacebook).getVisibility());
		click(profile, R.profileNecessaryDialog.btnLoginFacebook);
		assertEquals("100001", DirectoryServer.lastParams("profile/facebookauth.php").get("uid"));
		assertEquals("Ann Lee", SessionStore.restoreFacebookAccount(main).getName());
		// Its window regains focus as the sign-in dialog closes.
		profile.onWindowFocusChanged(true);
		settle();
		// Once signed in, the profile screen closes itself on regaining focus.
		assertFalse(current() instanceof ProfileNecessaryViewActivity);
		assertEquals("Ann Lee", text(openTab(SETTING), R.id.txtFacebookLoginStatus));

		// With the server switch off, the button stays hidden even though the caller asks for it.
		serverSetting().put("facebook_enabled", "false");
		openTab(LISTING);
		group().startActivity(asListing);
		settle();
		assertEquals(View.GONE, current().findViewById(R.profileNecessaryDialog.btnLoginFacebook).getVisibility());
	}

	@Test
	public void servicesWithoutTheirKeysAreHiddenAndAStoredFacebookSessionIsCleared() {
		serverSetting().put("facebook_enabled", "true");
		// A blank app id counts as missing and hides Facebook even though it is enabled.
		serverSetting().put("facebook_appid", " ");
		// Only the Twitter key is given, and Twitter's title is expected to be hidden.
		serverSetting().put("twitter_edir_apikey", "key");
		startMain();
		Facebook old = new Facebook("4242");
		old.setAccessToken("token");
		FacebookAccount account = new FacebookAccount();
		account.setAppId("4242");
		// A session saved earlier under app 4242 has to be dropped when the server gives no usable
		// app id.
		SessionStore.save(old, main, account);

		Activity settings = openTab(SETTING);
		assertEquals(View.GONE, settings.findViewById(R.settingView.layoutFacebook).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.settingView.titleTwitter).getVisibility());
		assertFalse(SessionStore.isLogged(main));
		assertEquals(s(R.string.text_notlogged), text(settings, R.id.txtFacebookLoginStatus));
	}

	@Test
	public void twitterConnectsAndAsksBeforeDisconnecting() {
		serverSetting().put("twitter_edir_apikey", "key");
		serverSetting().put("twitter_edir_apisecret", "secret");
		Activity settings = openTab(SETTING);
		assertEquals(View.VISIBLE, settings.findViewById(R.settingView.layoutTwitter).getVisibility());

		// The stubbed authorization succeeds at once, and the status shows the screen name.
		click(settings, R.id.btnTwitterAuthorize);
		assertEquals(TwitterApp.screenName, text(settings, R.id.txtTwitterAuthorizeStatus));
		assertEquals(s(R.string.text_settings_twitter_unauthorize), text(settings, R.id.btnTwitterAuthorize));

		// Disconnecting asks first; the negative button keeps both the token and the status.
		click(settings, R.id.btnTwitterAuthorize);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(s(R.string.msg_twitter_delete_connection), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(new TwitterApp(null, null, null).hasAccessToken());
		assertEquals(TwitterApp.screenName, text(settings, R.id.txtTwitterAuthorizeStatus));

		// The positive button clears the token and resets both labels.
		click(settings, R.id.btnTwitterAuthorize);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(new TwitterApp(null, null, null).hasAccessToken());
		assertEquals(s(R.string.text_notlogged), text(settings, R.id.txtTwitterAuthorizeStatus));
		assertEquals(s(R.string.text_settings_twitter_authorize), text(settings, R.id.btnTwitterAuthorize));
	}
}
