/*
 * Checks app start-up end to end under Robolectric: the splash screen hands over to the main tab
 * screen through an intent whose action resolves to Main, with the Nearby tab shown first. It also
 * covers start-up without a network and the exit prompt shown when back is pressed on a tab's
 * first screen.
 */
package com.altetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.altetra.activity.NearbyViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/**
 * Native graphics mode lets the launch test draw real pixels into the saved screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppDriver {

	/** Also the README's start command: prints the shown screen's texts and saves it as target/screen.png. */
	@Test
	public void launch() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertNotNull(splash.findViewById(android.R.id.content));
		// The splash finishes on its own; the test waits for that and then reads which activity it
		// asked to start.
		waitFor(splash::isFinishing);
		settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.altetra.Main", next.getAction());
		// The intent names Main only by its action, so the package manager must resolve that
		// action to the Main class.
		assertEquals(Main.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
		// Main is built from that same intent, so it starts as the splash launched it.
		main = Robolectric.buildActivity(Main.class, next).setup().get();
		settle();

		TabWidget tabs = main.getTabWidget();
		String[] titles = { "Nearby", "Search", "Listing", "Setting", "More" };
		int[] ids = { R.string.tabNearBy, R.string.tabSearch, R.string.tabListing, R.string.tabSetting, R.string.tabMore };
		// The five tab labels come from string resources and are checked in order against each
		// tab's title view.
		assertEquals(5, tabs.getTabCount());
		for (int i = 0; i < 5; i++)
			assertEquals(main.getString(ids[i]),
					((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertTrue(group() instanceof NearbyGroupActivity);
		assertTrue(current() instanceof NearbyViewActivity);

		// The decor view is measured and laid out at exactly 480 by 800 before it is drawn, and
		// the bitmap is written as PNG at full quality.
		View decor = main.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen shown:\n" + texts(decor));
	}

	@Test
	public void withoutNetworkTheSplashWarnsAndMainDoesNotOpen() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection: the splash toasts the failure, finishes and
		// starts no activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(splash.getString(R.string.msg_internet_check_fail), toast());
		waitFor(splash::isFinishing);
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void backAtATabsFirstScreenAsksToExit() {
		startMain();
		// Back on the Nearby first screen asks to exit and names the app; the negative button
		// keeps Main on the current screen, and the positive one finishes Main.
		back();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(String.format(main.getString(R.string.msg_app_will_exit), main.getString(R.string.applicationName)),
				shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(main.isFinishing());
		assertTrue(current() instanceof NearbyViewActivity);

		back();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}
}
