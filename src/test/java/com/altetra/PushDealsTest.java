/*
 * Tests the push-deals feature under Robolectric. The settings toggle schedules or cancels a
 * repeating alarm, and poll replays one run of that alarm: the LocationPoller broadcast, its
 * service, a network fix or a timeout, then LocationReceiver asking push/notifications.php and
 * posting a notification. Before each test, LocationReceiver's static hold fields are reset by
 * reflection. Polling needs togglePushDeals first, because poll reads the alarms field that
 * togglePushDeals sets.
 */
package com.altetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ToggleButton;

import com.altetra.activity.DealNotificationViewActivity;
import com.altetra.activity.DealViewActivity;
import com.altetra.activity.SettingViewActivity;
import com.altetra.activity.TermsAndConditionsViewActivity;
import com.altetra.facebook.Facebook;
import com.altetra.facebook.SessionStore;
import com.altetra.logic.SettingLogic;
import com.altetra.model.FacebookAccount;
import com.altetra.model.Setting;
import com.altetra.service.LocationReceiver;
import com.altetra.stub.server.DirectoryServer;
import com.altetra.util.Configurations;
import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushDealsTest extends AppDriver {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by togglePushDeals or by a test itself; poll reads it, so it must be set before any
	 * poll.
	 */
	private AlarmManager alarms;
	private final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void forgetLastPolls() {
		// LocationReceiver keeps the last position, last listing id and two warning flags in
		// static fields, which outlive a test. Zeroing them makes each test's first poll act as
		// the first ever, so skipped nearby positions, repeat-listing silence and one-time
		// warnings don't carry over.
		ReflectionHelpers.setStaticField(LocationReceiver.class, "holdLatitude", 0d);
		ReflectionHelpers.setStaticField(LocationReceiver.class, "holdLongitude", 0d);
		ReflectionHelpers.setStaticField(LocationReceiver.class, "holdLastListingId", 0);
		ReflectionHelpers.setStaticField(LocationReceiver.class, "holdGPSDisabled", false);
		ReflectionHelpers.setStaticField(LocationReceiver.class, "holdInternetUnavailable", false);
	}

	private Activity togglePushDeals() {
		Activity setting = openTab(SETTING);
		// Taken before the click, so the test can inspect what the click schedules.
		alarms = (AlarmManager) setting.getSystemService(Context.ALARM_SERVICE);
		return click(setting, R.id.togglePushDeals);
	}

	private int storedPushDeals() {
		// A fresh SettingLogic reads the stored row, so this checks what was saved rather than
		// Configurations.currentSetting; the tests expect 1 for on and 0 for off.
		return new SettingLogic(app.getContentResolver()).getSetting().getPushDeals();
	}

	/** One poll as the alarm runs it: LocationPoller, its service, a fix (or none) and LocationReceiver. */
	private void poll(double latitude, double longitude) {
		// Fires the pending alarm by hand, so an alarm must already be scheduled, as
		// togglePushDeals leaves one.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		settle();
		// The broadcast's work appears as a recorded started service, which must be
		// LocationPollerService; the test then builds and starts that service itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LocationPollerService.class.getName(), service.getComponent().getClassName());
		LocationPollerService poller = Robolectric.buildService(LocationPollerService.class, service).create().get();
		LocationManager locations = (LocationManager) poller.getSystemService(Context.LOCATION_SERVICE);
		// The alarm asks for the network provider, so it is switched on before the service looks
		// for it.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		poller.onStartCommand(service, 0, 1);
		// Waits until the service has registered for network updates, so a simulated fix or the
		// timeout has a listener to reach.
		waitFor(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		// A NaN latitude means no fix. Instead, three minutes pass on the main looper's clock, and
		// withoutAFixOrANetworkItWarnsOnce shows that this ends in the location poll timeout
		// warning.
		if (Double.isNaN(latitude)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		} else {
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			shadowOf(locations).simulateLocation(fix);
		}
		// The poll is over once the service has stopped itself; one more settle comes before the
		// caller reads notifications or server requests.
		waitFor(() -> shadowOf(poller).isStoppedBySelf());
		settle();
	}

	private Notification shown() {
		// Reads the notification posted under the id R.string.app_name. After cancelAll it is
		// null, which the tests use to show that a poll posted nothing.
		return shadowOf(notes).getNotification(R.string.app_name);
	}

	@Test
	public void pushDealsToggleStartsAndStopsThePoller() {
		Activity setting = togglePushDeals();
		assertTrue(setting instanceof SettingViewActivity);
		// One repeating elapsed-realtime wakeup alarm every 60000 ms, one minute. Its broadcast
		// goes to LocationPoller, asks for the network provider and names LocationReceiver for the
		// result.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(60000, alarm.getIntervalMs());
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LocationPoller.class.getName(), poll.getComponent().getClassName());
		assertEquals(LocationManager.NETWORK_PROVIDER, poll.getStringExtra(LocationPoller.EXTRA_PROVIDER));
		assertEquals(new ComponentName(app, LocationReceiver.class),
				((Intent) poll.getParcelableExtra(LocationPoller.EXTRA_INTENT)).getComponent());
		assertEquals(1, storedPushDeals());

		click(setting, R.id.togglePushDeals);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(0, storedPushDeals());

		// Storing 1 directly and reopening the tab checks the toggle but schedules nothing: only a
		// click starts the poller.
		openTab(MORE);
		Configurations.currentSetting.setPushDeals(1);
		Configurations.saveCurrent(app.getContentResolver());
		setting = openTab(SETTING);
		assertTrue(((ToggleButton) setting.findViewById(R.id.togglePushDeals)).isChecked());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}

	@Test
	public void switchingOffInANewProcessCancelsTheEarlierRunsAlarm() {
		SettingLogic logic = new SettingLogic(app.getContentResolver());
		Setting stored = logic.getSetting();
		stored.setPushDeals(1);
		logic.save(stored);
		Activity setting = openTab(SETTING);
		ToggleButton toggle = (ToggleButton) setting.findViewById(R.id.togglePushDeals);
		assertTrue(toggle.isChecked());
		// The alarm an earlier run set; this process has set none.
		alarms = (AlarmManager) setting.getSystemService(Context.ALARM_SERVICE);
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, 60000,
				PendingIntent.getBroadcast(setting, 0, new Intent(setting, LocationPoller.class), 0));

		// The list is empty afterwards, so switching off cancels this alarm even though this
		// process never set it.
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(0, storedPushDeals());
	}

	@Test
	public void aFixNearADealShowsItsNotification() {
		togglePushDeals();
		poll(42.6510, -73.7550);
		assertEquals("42.651000000", DirectoryServer.lastParams("push/notifications.php").get("latitude"));
		Notification note = shown();
		assertEquals(R.drawable.edirlogo, note.icon);
		assertEquals("New deal!", shadowOf(note).getContentTitle().toString());
		assertEquals("2 for 1 pizza", shadowOf(note).getContentText().toString());
	}

	@Test
	public void aProcessStartedByTheAlarmAsksWithTheStoredDistance() {
		togglePushDeals();
		Configurations.currentSetting.setDistance(7);
		Configurations.saveCurrent(app.getContentResolver());
		Configurations.currentSetting = null; // a new process, where no screen has loaded the settings
		poll(42.6510, -73.7550);
		// The 7 must come from storage, since currentSetting was emptied before the poll.
		assertEquals("7", DirectoryServer.lastParams("push/notifications.php").get("distance"));
		assertEquals("New deal!", shadowOf(shown()).getContentTitle().toString());
		assertEquals("2 for 1 pizza", shadowOf(shown()).getContentText().toString());
	}

	@Test
	public void tappingTheNotificationOpensTheDealAndBackAsksToLeave() throws Exception {
		togglePushDeals();
		poll(42.6510, -73.7550);
		// The started activity is only recorded, so it is built here as
		// DealNotificationGroupActivity, whose LocalActivityManager holds the DealViewActivity.
		shown().contentIntent.send();
		Intent open = shadowOf(app).getNextStartedActivity();
		DealNotificationGroupActivity deals = Robolectric.buildActivity(DealNotificationGroupActivity.class, open).setup().get();
		settle();
		Activity deal = deals.getLocalActivityManager().getCurrentActivity();
		assertTrue(deal instanceof DealViewActivity);
		assertEquals("1", DirectoryServer.lastParams("listing/getlisting.php").get("listingID"));
		assertEquals("2 for 1 pizza", text(deal, R.dealActivity.promotionName));
		assertEquals("$10.00", text(deal, R.dealActivity.dealValue));

		// Back from the deal asks to leave; the positive button finishes the whole group, not just
		// the deal.
		deal.onBackPressed();
		settle();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("City Directory will exit", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(deals.isFinishing());
	}

	/** The notification's own deal screen: the deal of the listing the intent names, its terms, and a redeem. */
	@Test
	public void theNotificationDealScreenShowsTheNotifiedListingsDealAndRedeemsIt() {
		// Facebook is switched on in the setting record and a session is stored, so the redeem can
		// post; posts are cleared so only this test's post is counted.
		Map<String, String> web = DirectoryServer.records("setting").get(0);
		web.put("facebook_enabled", "true");
		web.put("facebook_appid", "123");
		Facebook fb = new Facebook("123");
		fb.setAccessToken("token");
		FacebookAccount account = new FacebookAccount();
		account.setUserName("facebook::cyfox_100003");
		SessionStore.save(fb, app, account);
		Facebook.posts.clear();
		Activity deal = Robolectric.buildActivity(DealNotificationViewActivity.class,
				new Intent(app, DealNotificationViewActivity.class).putExtra("item_id", 1)).setup().get();
		settle();
		assertEquals("1", DirectoryServer.lastParams("listing/getlisting.php").get("listingID"));
		assertEquals("2 for 1 pizza", text(deal, R.dealActivity.promotionName));
		deal.findViewById(R.dealActivity.btnInfo).performClick();
		assertEquals(TermsAndConditionsViewActivity.class.getName(), started().getComponent().getClassName());
		deal.findViewById(R.dealActivity.btnRedeem).performClick();
		settle();
		assertEquals("facebook::cyfox_100003 7", DirectoryServer.redeems().get(0).get("user_name") + " "
				+ DirectoryServer.redeems().get(0).get("promotion_id"));
		// The ticket shows code 7-1001, and the deals left drop to 4, one fewer than the 5 a fresh
		// deal screen shows.
		assertEquals("7-1001 4", text(deal, R.dealActivity.ticketCode) + " " + text(deal, R.dealActivity.promotionDealsLeft));
		assertEquals(1, Facebook.posts.size());
	}

	@Test
	public void onlyANewDealFarEnoughAwayIsNotifiedAndItsTapOpensIt() {
		togglePushDeals();
		poll(43.6430, -79.3770);
		assertEquals("Push deals enabled", shadowOf(shown()).getContentTitle().toString());
		// A move of 0.0005 degrees of latitude, about 55 m, sends no request at all.
		int asked = DirectoryServer.received().size();
		poll(43.6435, -79.3770);
		assertEquals(asked, DirectoryServer.received().size());

		poll(42.6510, -73.7550);
		Notification first = shown();
		// Cancelled so that a null shown() below means the next poll posted nothing.
		notes.cancelAll();
		asked = DirectoryServer.received().size();
		// About 185 m away (0.0015 degrees south, 0.001 east), the request is sent, yet the same
		// deal is not notified again.
		poll(42.6495, -73.7540);
		assertEquals(asked + 1, DirectoryServer.received().size());
		assertNull(shown());

		poll(40.7130, -74.0050);
		assertEquals("Free soda with a slice", shadowOf(shown()).getContentText().toString());
		// The notification kept from the earlier poll now carries item_id 8, the newest deal's
		// listing, so its tap opens that deal.
		assertEquals(8, shadowOf(first.contentIntent).getSavedIntent().getIntExtra("item_id", 0));
	}

	@Test
	public void withoutAFixOrANetworkItWarnsOnce() {
		togglePushDeals();
		poll(Double.NaN, 0);
		assertEquals("Location not found", shadowOf(shown()).getContentTitle().toString());
		assertEquals("Location poll timeout", shadowOf(shown()).getContentText().toString());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		poll(42.6510, -73.7550);
		assertEquals("Connection failed", shadowOf(shown()).getContentTitle().toString());
		// A second poll without a network posts nothing, and no poll in the whole test reached
		// push/notifications.php.
		notes.cancelAll();
		poll(42.6510, -73.7550);
		assertNull(shown());
		assertFalse(DirectoryServer.received().contains("push/notifications.php"));
	}
}
