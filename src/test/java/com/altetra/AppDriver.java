/*
 * Runs the app's screens under Robolectric for tests to extend. DirectoryServer is started before
 * each test and stopped after it, so the app's requests get answers. A test starts Main, shows a
 * tab, clicks or presses back, and then reads whichever screen is on top of that tab's
 * TabGroupActivity. Every action ends with settle(), which idles the main looper until the app's
 * background threads go quiet, so the screen being read already shows loaded data. The main field
 * is the shared state: openTab starts Main on demand, while group, current and back assume it
 * already exists.
 */
package com.altetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altetra.stub.server.DirectoryServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Stack;
import java.util.function.BooleanSupplier;

/** Drives the app as a person would: starts Main against the directory server stand-in, shows tabs, clicks, waits. */
public abstract class AppDriver {
	/**
	 * Positions in Main's tab host, passed to openTab; startMain leaves NEARBY (0) shown.
	 */
	public static final int NEARBY = 0, SEARCH = 1, LISTING = 2, SETTING = 3, MORE = 4;
	/**
	 * Null until startMain runs; only openTab starts Main on demand, and the other helpers
	 * dereference this directly.
	 */
	protected Main main;

	@Before
	public void startServer() {
		// JUnit runs this before a subclass's own @Before methods, so setup written there can
		// already reach the server.
		DirectoryServer.start();
	}

	@After
	public void stopServer() {
		DirectoryServer.stop();
	}

	/** Starts Main by the action that SplashScreenActivity sends; Nearby is shown. */
	protected Main startMain() {
		// setup() takes the activity through create, start and resume, so the tab host and its
		// first group exist before settle runs the loads they started.
		main = Robolectric.buildActivity(Main.class, new Intent("com.altetra.Main")).setup().get();
		settle();
		return main;
	}

	/** Shows a tab and returns the screen on top of its group. */
	protected Activity openTab(int index) {
		if (main == null)
			startMain();
		main.getTabHost().setCurrentTab(index);
		settle();
		return current();
	}

	protected TabGroupActivity group() {
		// Main's current local activity is the shown tab's TabGroupActivity, which in turn hosts a
		// stack of screens.
		return (TabGroupActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** The screen on top of the shown tab's group. */
	protected Activity current() {
		// mIds is the group's private stack of the ids it started screens under, read by
		// reflection; its top names the visible screen, and an empty stack makes peek throw
		// EmptyStackException.
		Stack<?> ids = ReflectionHelpers.getField(group(), "mIds");
		return group().getLocalActivityManager().getActivity((String) ids.peek());
	}

	protected Activity click(Activity screen, int id) {
		// Throws NullPointerException when the id is not in this screen's layout.
		screen.findViewById(id).performClick();
		settle();
		return current();
	}

	/** Back as the hosted screen gets it. */
	protected Activity back() {
		// The hosted screen's onBackPressed is called directly rather than sending a key through
		// Main, so the screen's own back handling is what runs.
		current().onBackPressed();
		settle();
		return current();
	}

	/** The next activity the app asked the system to start. */
	protected static Intent started() {
		// Pops from the shadow application's queue, so each intent is returned once and null comes
		// back when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Every text a view tree shows, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A hidden or gone view adds nothing, and neither do its children, because the recursion
		// stops here.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// Empty texts are skipped so they add no blank lines; a title "Bars" above an empty
		// subtitle gives just "Bars\n".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/** Runs the main looper until the app's worker threads are done (or the condition holds). */
	protected static void settle() {
		// The condition never holds, so only three quiet rounds or the 20 second limit ends the
		// wait, and reaching the limit is not an error here.
		waitFor(() -> false, 20000, false);
	}

	protected static void waitFor(BooleanSupplier condition) {
		// With must set, quiet threads do not end the wait: it returns only once the condition
		// holds and fails the test after 20 seconds.
		waitFor(condition, 20000, true);
	}

	private static void waitFor(BooleanSupplier condition, long millis, boolean must) {
		long end = System.currentTimeMillis() + millis;
		// Counts consecutive rounds with no busy thread; settle needs three (quiet > 2), so a
		// thread started by a task that the last idle pass ran is still seen.
		int quiet = 0;
		while (true) {
			// Runs every task queued on the main looper, including results that worker threads
			// posted back to it.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (busy())
				quiet = 0;
			else if (!must && ++quiet > 2)
				return;
			// The deadline is checked after the condition, so a condition that first holds on the
			// last round still passes.
			if (System.currentTimeMillis() > end) {
				if (must)
					throw new AssertionError("timed out waiting");
				return;
			}
			try {
				// About 20 ms between rounds lets worker threads really run; 20 seconds is roughly
				// a thousand rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** True while a thread the app started is working. */
	private static boolean busy() {
		// Scans every live thread in the JVM by name: plain new Thread() objects are named
		// "Thread-N", and AsyncTask pool threads have names starting with "AsyncTask".
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			Thread.State state = t.getState();
			// A "Thread-" thread counts unless it is WAITING, so TIMED_WAITING or BLOCKED still
			// count as busy; an AsyncTask thread counts only while RUNNABLE, since idle pool
			// threads wait for work.
			if ((name.startsWith("Thread-") && state != Thread.State.WAITING)
					|| (name.startsWith("AsyncTask") && state == Thread.State.RUNNABLE))
				return true;
		}
		return false;
	}
}
