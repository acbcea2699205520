/*
 * Process-wide static registry of login and logout listeners. Screens register themselves, the
 * Facebook session code calls the on* methods, and each event is delivered to the current
 * listeners in the order they registered.
 */
package com.altetra.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered listener about Facebook login and logout, on the caller's thread.
 */
public class SessionEvents {

	/**
	 * CopyOnWriteArrayList lets a listener remove itself or another one during delivery without a
	 * ConcurrentModificationException. Each loop walks the snapshot that existed when it began.
	 */
	private static List<AuthListener> mAuthListeners = new CopyOnWriteArrayList<AuthListener>();
	private static List<LogoutListener> mLogoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	/**
	 * A listener already registered, as when a button's init runs again, is not added twice.
	 */
	public static void addAuthListener(AuthListener listener) {
		if (!mAuthListeners.contains(listener))
			mAuthListeners.add(listener);
	}

	/**
	 * The lists are static and hold strong references. A listener that is never removed keeps
	 * receiving events after its screen has closed.
	 */
	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		if (!mLogoutListeners.contains(listener))
			mLogoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : mLogoutListeners) {
			listener.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
