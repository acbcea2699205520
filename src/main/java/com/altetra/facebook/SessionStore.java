/*
 * Persists a Facebook session and its local account in one private SharedPreferences file named by
 * KEY, and reads them back. save and clear write to it. restore fills both a Facebook session and
 * an account, while restoreFacebookAccount builds a fresh account on its own. isLogged checks only
 * whether a token is stored.
 */
package com.altetra.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.altetra.model.FacebookAccount;

/* Util class to save the session parameters */
public class SessionStore {
	/**
	 * save and both restore methods must use the same key names, or the stored values come back as
	 * defaults.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-session";
	private static final String LOCAL_ID = "local_id";
	private static final String FACEBOOK_ID = "facebook_id";
	private static final String USER = "session_user";
	private static final String USERNAME = "username";
	private static final String APP_ID = "facebook_app_id";

	/**
	 * Token and expiry come from the Facebook session, not the account; the other five fields come
	 * from the account. Returns commit's result, which is false when the write failed.
	 */
	public static boolean save(Facebook session, Context context,
			FacebookAccount account) {
		Editor editor = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.putLong(EXPIRES, session.getAccessExpires());
		editor.putInt(LOCAL_ID, account.getId());
		editor.putString(FACEBOOK_ID, account.getFacebookId());
		editor.putString(USER, account.getName());
		editor.putString(USERNAME, account.getUserName());
		editor.putString(APP_ID, account.getAppId());
		return editor.commit();
	}

	/**
	 * Missing keys give null strings and 0 for the expiry and local id. The result is the
	 * session's validity after loading.
	 */
	public static boolean restore(Facebook session, Context context,
			FacebookAccount account) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);

		session.setAccessToken(savedSession.getString(TOKEN, null));
		session.setAccessExpires(savedSession.getLong(EXPIRES, 0));

		account.setAccessToken(savedSession.getString(TOKEN, null));
		account.setExpirationDate(savedSession.getLong(EXPIRES, 0));
		account.setId(savedSession.getInt(LOCAL_ID, 0));
		account.setFacebookId(savedSession.getString(FACEBOOK_ID, null));
		account.setName(savedSession.getString(USER, null));
		account.setUserName(savedSession.getString(USERNAME, null));
		account.setAppId(savedSession.getString(APP_ID, null));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		Editor editor = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE).edit();
		// commit writes the emptied file synchronously, so a following isLogged sees no token.
		editor.clear();
		editor.commit();
	}

	/**
	 * Only the token's presence counts, so an expired stored token still reports true.
	 */
	public static boolean isLogged(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);

		return savedSession.getString(TOKEN, null) == null ? false : true;
	}

	/**
	 * Reads the same fields as restore into a new account without touching any Facebook session.
	 * With nothing stored, every string is null and both numbers are 0.
	 */
	public static FacebookAccount restoreFacebookAccount(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE);

		FacebookAccount account = new FacebookAccount();

		account.setAccessToken(savedSession.getString(TOKEN, null));
		account.setExpirationDate(savedSession.getLong(EXPIRES, 0));
		account.setId(savedSession.getInt(LOCAL_ID, 0));
		account.setFacebookId(savedSession.getString(FACEBOOK_ID, null));
		account.setName(savedSession.getString(USER, null));
		account.setUserName(savedSession.getString(USERNAME, null));
		account.setAppId(savedSession.getString(APP_ID, null));

		return account;
	}

}
